package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The notices the menus queue (newest at index 0), drawn over the game scene; each stays about
 * two seconds, the oldest leaving first.
 */
public final class Game {
   public static Vector messages = new Vector();
   /** Cleared when the player quits to the title. */
   public static boolean running = true;
   private static int shownTicks = 0;

   private Game() {
   }

   /**
    * Draws up to three notices in a band across the middle of the screen, the newest on top.
    */
   public static void paint(Graphics g) {
      if (messages.size() == 0) {
         return;
      }

      if (++shownTicks > 30) {
         shownTicks = 0;
         messages.removeElementAt(messages.size() - 1);
         if (messages.size() == 0) {
            return;
         }
      }

      int lines = Math.min(3, messages.size());
      int top = Screen.height / 2 - lines * 9;
      g.setClip(0, 0, Screen.width, Screen.height);
      g.setColor(0x000000);
      g.fillRect(0, top - 3, Screen.width, lines * 18 + 6);
      Screen.setColors(0xFFFF00, -1);
      for (int i = 0; i < lines; ++i) {
         Screen.drawString(g, (String) messages.elementAt(i), Screen.width / 2, top + i * 18 + 3, Graphics.TOP | Graphics.HCENTER);
      }
      Screen.setColors(0, 0);
   }
}
