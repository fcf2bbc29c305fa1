/*
 * Starts one headless game for the whole class, then checks two screens by their pixels. First, a
 * cover animation is loaded from its .ani file and its action and frame-rect counts are checked;
 * drawn at (130, 160) on a white 240x320 image, it must leave one corner white and blacken others.
 * Second, the world map is opened from the field with key 35 and judged by the colour of each
 * room's border. It is checked again after scrolling and after the hero has travelled to the road
 * and the forest and back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title's cover animation and the world map screen, in the real MIDlet run headless.
 */
public class AnimationTest {
   @BeforeClass
   public static void startTheGame() throws Exception {
      startANewGame();
   }

   @Test
   public void theCoverAnimationDrawsItsPartsAndKeepsTheLoadSlotBoxes() {
      SpritePlayer cover = SpritePlayer.loadPlayer("fengmian.ani", (byte) 1);
      cover.setAction(1, 0);
      assertEquals(4, cover.getActionCount());
      assertEquals(3, cover.getFrameRectCount());
      // Frame rect 2 comes back as an array; only its entries at index 1 (40) and index 3 (2) are
      // checked.
      assertEquals(40, cover.getFrameRect(2)[1]);
      assertEquals(2, cover.getFrameRect(2)[3]);

      Image screen = Image.createImage(240, 320);
      Graphics g = screen.getGraphics();
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, 240, 320);
      cover.draw(g, 130, 160);
      // Near the top-left corner (5, 5) stays white while (15, 5) and the far corner (239, 319)
      // turn black.
      assertEquals(0xFFFFFF, pixel(screen, 5, 5));
      assertEquals(0x000000, pixel(screen, 15, 5));
      assertEquals(0x000000, pixel(screen, 239, 319));
   }

   @Test
   public void theWorldMapOpensFromTheFieldScrollsAndShowsTheRoomsVisited() throws Exception {
      // Read before key 35 is pressed, so the index is the field's own.
      int area = Config.world.mapIndex;
      press(35);
      // Mode 18 is the map opened here; FIRE later brings the game back to mode 0.
      assertEquals(18, GameManager.getMode());

      GameManager game = ((MainCanvas) Display.getDisplay(com.hf.base.GameMidlet.instance).getCurrent()).game;
      Image screen = Image.createImage(240, 320);
      game.render(screen.getGraphics());
      // Rooms of the current map index sit at (20, 60) + their map.ani position; the inner border tells
      // the kind: explored green, unexplored grey, boss red.
      assertEquals(1, area);
      assertEquals(0x009900, pixel(screen, 29, 90)); // the village
      assertEquals(0x777777, pixel(screen, 99, 90)); // the road (2)
      assertEquals(0x777777, pixel(screen, 99, 140)); // the forest (61)

      press(RIGHT);
      press(RIGHT);
      game.render(screen.getGraphics());
      // Two RIGHT presses move the grey border 8 pixels, from x 99 to x 107.
      assertEquals(0x777777, pixel(screen, 107, 90));
      assertTrue(pixel(screen, 99, 90) != 0x777777);

      press(FIRE);
      assertEquals(0, GameManager.getMode());

      // Visiting 2 and 61 and coming back to level 1 turns their borders from grey to green on
      // reopening.
      travel(192, 470, "2");
      travel(216, 312, "61");
      travel(160, 8, "2");
      travel(120, 30, "1");
      press(35);
      game.render(screen.getGraphics());
      assertEquals(0x009900, pixel(screen, 99, 90)); // reopened unscrolled
      assertEquals(0x009900, pixel(screen, 99, 140));
   }

   private static int pixel(Image image, int x, int y) {
      int[] argb = new int[1];
      image.getRGB(argb, 0, 1, x, y, 1, 1);
      // getRGB gives ARGB, so the mask drops alpha and the asserts compare plain RGB.
      return argb[0] & 0xFFFFFF;
   }
}
