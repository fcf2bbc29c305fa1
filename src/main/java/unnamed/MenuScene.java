package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The curtain drawn around a map change. A closing curtain draws black bars in from the screen
 * edges until the screen is black, and stays black; an opening one draws them back out. Style 0
 * closes from the top and bottom, style 1 from the sides. MainCanvas closes the curtain, loads the
 * next map while the curtain no longer moves, then opens it again over the new map.
 */
public final class MenuScene {
   /**
    * 0 while no map change runs; MainCanvas sets 1 once it has closed the curtain, and the end of
    * the opening curtain sets it back to 0.
    */
   public static int phase = 0;
   /**
    * Style of the last closing curtain.
    */
   public static int closedStyle = 0;
   private static final int FRAMES = 8;
   private static int style = 0;
   private static boolean closing = false;
   /**
    * Frames the curtain has moved; FRAMES once it stands still, -1 when there is none.
    */
   private static int frame = -1;

   public static void open(int newStyle, boolean close) {
      style = newStyle;
      closing = close;
      frame = 0;
      if (close) {
         closedStyle = newStyle;
      }
   }

   /**
    * True while a curtain still moves.
    */
   public static boolean isRunning() {
      return frame >= 0 && frame < FRAMES;
   }

   /**
    * The opening style that answers a closing style: the same one.
    */
   public static int openingStyle(int closingStyle) {
      return closingStyle;
   }

   /**
    * Draws the curtain and moves it one frame on.
    */
   public static void draw(Graphics g) {
      if (frame < 0) {
         return;
      }
      int shown = closing ? frame : FRAMES - frame;
      g.setClip(0, 0, Screen.width, Screen.height);
      g.setColor(0);
      if (style == 1) {
         int w = (Screen.width / 2 + 1) * shown / FRAMES;
         g.fillRect(0, 0, w, Screen.height);
         g.fillRect(Screen.width - w, 0, w, Screen.height);
      } else {
         int h = (Screen.height / 2 + 1) * shown / FRAMES;
         g.fillRect(0, 0, Screen.width, h);
         g.fillRect(0, Screen.height - h, Screen.width, h);
      }
      if (frame < FRAMES) {
         frame++;
      } else if (!closing) {
         frame = -1;
         phase = 0;
      }
   }
}
