package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable items with per-frame update and reset.
 */
public abstract class Widget {
   public byte type;
   public int index;
   /**
    * Where the world's origin falls on the screen; world positions plus these are screen ones.
    */
   public static int originX;
   public static int originY;

   public abstract void render(Graphics g);

   public abstract void update();

   public abstract void reset();
}
