/*
 * Checks that Screen.wrapText splits a tip mixing two scripts into lines no wider than the screen
 * width less 24, that joining the lines gives back every character in order, and that this tip
 * takes two lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreenTest {
   @Test
   public void wrapsATipToTheWidthKeepingEveryCharacter() {
      String tip = "\u5bf9\u4ed8Boss\u603b\u662f\u9700\u8981\u7b56\u7565\u7684\uff0c\u786c\u78b0\u786c\u4e00\u5b9a\u4e0d\u662f\u4ec0\u4e48\u660e\u667a\u4e4b\u4e3e\u3002";
      String[] lines = Screen.wrapText(tip, Screen.width - 24, 0);
      StringBuffer joined = new StringBuffer();
      for (int i = 0; i < lines.length; i++) {
         assertTrue(Screen.stringWidth(lines[i]) <= Screen.width - 24);
         joined.append(lines[i]);
      }
      assertEquals(tip, joined.toString());
      assertEquals(2, lines.length);
   }
}
