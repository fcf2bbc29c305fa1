package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable items with per-frame update and reset.
 */
public abstract class Widget {
   public byte type;
   public int index;
   public static int screenWidth;
   public static int screenHeight;

   public abstract void render(Graphics g);

   public abstract void update();

   public abstract void reset();
}
