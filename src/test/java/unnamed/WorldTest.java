package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the real MIDlet headless, starts a new game from the title and walks the shipped levels.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
   private static boolean sawLoading;

   @BeforeClass
   public static void startANewGame() throws Exception {
      if (com.hf.base.GameMidlet.instance == null) {
         // drop what a test that ran the game without the MIDlet left behind
         Mover.focus = null;
         SpiritManager.hero = null;
         SpiritManager.sprites.removeAllElements();
         org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "com.hf.base.GameMidlet"});
      }
      for (int i = 0; i < 50 && state() == 5; i++) {
         press(-6); // sound prompt: yes
      }
      for (int i = 0; i < 400 && state() != 3; i++) {
         Thread.sleep(50); // logos and loading, then the title
      }
      if (SpiritManager.hero != null) {
         // a game another test started: end its events and quit to the title as the system menu does
         EventManager.activeEvents.removeAllElements();
         EventManager.INSTANCE.dialogManager.visible = false;
         GameManager.exitRequested = true;
         MainCanvas.showTipScreen(1);
         for (int i = 0; i < 400 && (state() != 3 || SpiritManager.hero != null); i++) {
            Thread.sleep(50);
         }
      }
      for (int i = 0; i < 20 && state() == 3; i++) {
         press(-5); // title entry 0: new game
      }
      waitFor("1");
   }

   @Test
   public void a_newGameOpensLevelOneWithTheHeroAtItsStartAndTheCameraOnHim() throws Exception {
      assertEquals(24, TileMap.getColumns());
      assertEquals(192, SpiritManager.hero.player.anchorX);
      assertEquals(240, SpiritManager.hero.player.anchorY);
      Thread.sleep(1000);
      assertEquals(Screen.width / 2, SpiritManager.hero.getX());
   }

   @Test
   public void b_theHouseWallStopsTheHeroWalkingUp() throws Exception {
      SpiritManager.hero.setX(64, false);
      SpiritManager.hero.setY(170, false);
      GameFlags.setKeyDown(-1);
      Thread.sleep(2500);
      GameFlags.setKeyUp(-1);
      int y = SpiritManager.hero.player.anchorY;
      assertTrue("walked up to the wall, y=" + y, y < 150 && y - 6 >= 8 * 16);
   }

   @Test
   public void c_theTravelEventOpensLevelTwoAndLevelOneKeepsItsSwitches() throws Exception {
      SpriteLayer stone = SpriteLayer.findById(110);
      stone.priority = 7;
      sawLoading = false;
      SpiritManager.hero.setX(192, false);
      SpiritManager.hero.setY(460, false);
      waitFor("2");
      assertEquals(15, TileMap.getColumns());
      assertEquals(7 * 16, SpiritManager.hero.player.anchorX);
      assertEquals(4 * 16, SpiritManager.hero.player.anchorY);

      sawLoading = false;
      SpiritManager.hero.setX(120, false);
      SpiritManager.hero.setY(30, false);
      waitFor("1");
      assertEquals(12 * 16, SpiritManager.hero.player.anchorX);
      assertEquals(26 * 16, SpiritManager.hero.player.anchorY);
      assertNotSame(stone, SpriteLayer.findById(110));
      assertEquals(7, SpriteLayer.findById(110).priority);
   }

   @Test
   public void d_coveredCellsLoseTheirWallUntilUncoveredButASetTileStays() {
      assertTrue(TileMap.isWall(3, 4));
      assertTrue(TileMap.isWall(-1, 10));
      TileMap.hide(true, 3, 4, 4, 4, (byte) 0);
      assertFalse(TileMap.isWall(3, 4));
      TileMap.show(true, 3, 4, 4, 4, (byte) 0);
      assertTrue(TileMap.isWall(4, 4));
      TileMap.setTileAt(3, 4, (byte) 0);
      TileMap.setTile(4, 4, (byte) 0);
      TileMap.show(true, 3, 4, 4, 4, (byte) 0);
      assertTrue(TileMap.isWall(3, 4));
      assertFalse(TileMap.isWall(4, 4));
      TileMap.setTile(4, 4, (byte) -127); // the house wall back
   }

   @Test
   public void e_theCurtainHoldsTheLoadUntilClosedAndEndsTheMapChangeWhenOpen() {
      Image screen = Image.createImage(Screen.width, Screen.height);
      Graphics g = screen.getGraphics();
      MenuScene.open(1, true);
      MenuScene.phase = 1;
      assertTrue(MenuScene.isRunning());
      for (int i = 0; i < 8; i++) {
         MenuScene.draw(g);
      }
      assertFalse(MenuScene.isRunning());
      MenuScene.draw(g);
      int[] pixel = new int[1];
      screen.getRGB(pixel, 0, 1, Screen.width / 2 - 1, Screen.height / 2, 1, 1);
      assertEquals(0, pixel[0] & 0xFFFFFF);
      MenuScene.open(MenuScene.lookup(MenuScene.targetId), false);
      for (int i = 0; i <= 8; i++) {
         MenuScene.draw(g);
      }
      assertEquals(0, MenuScene.phase);
   }

   private static void press(int key) throws InterruptedException {
      GameFlags.setKeyDown(key);
      Thread.sleep(150);
      GameFlags.setKeyUp(key);
      Thread.sleep(150);
   }

   /** Waits until the loading screen has come and the game runs the given level (state 3). */
   private static void waitFor(String level) throws Exception {
      for (int i = 0; i < 300; i++) {
         if (state() == 2) {
            sawLoading = true;
         } else if (sawLoading && state() == 3 && level.equals(Config.levelId) && SpiritManager.hero != null) {
            Thread.sleep(300);
            return;
         }
         Thread.sleep(50);
      }
      throw new AssertionError("level " + level + " did not open");
   }

   private static int state() throws Exception {
      Field f = MainCanvas.class.getDeclaredField("state");
      f.setAccessible(true);
      return f.getInt(null);
   }
}
