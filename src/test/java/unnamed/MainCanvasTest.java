/*
 * Starts the MIDlet but leaves the sound prompt (state 5) unanswered, then paints the canvas to an
 * image. Rows are scanned until any non-black pixel shows that the prompt drew text. The right
 * soft key must then mute the sound player, and the title must follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MainCanvasTest {
   @Test
   public void theSoundPromptShowsItsTextAndTheRightSoftKeyTurnsMusicOffBeforeTheTitle() throws Exception {
      startTheMidlet();
      MainCanvas canvas = (MainCanvas) field(com.hf.base.GameMidlet.instance, "canvas");
      assertEquals(5, state());
      Image image = Image.createImage(Screen.width, Screen.height);
      canvas.paint(image.getGraphics());
      int[] row = new int[Screen.width];
      boolean text = false;
      // Stops at the first row that holds a non-black pixel.
      for (int y = 0; y < Screen.height && !text; y++) {
         image.getRGB(row, 0, Screen.width, 0, y, Screen.width, 1);
         for (int x = 0; x < row.length; x++) {
            text |= (row[x] & 0xFFFFFF) != 0;
         }
      }
      assertTrue("the prompt draws text", text);

      // The right soft key answers no; the harness answers yes with the left one.
      press(SOFT_RIGHT);
      assertTrue(canvas.soundPlayer.isMuted());
      waitForTitle();
      assertTrue(scene() instanceof TitleMenu);
   }
}
