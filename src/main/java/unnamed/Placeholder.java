package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A Mover whose input, update and extra drawing do nothing.
 */
public final class Placeholder extends Mover {

   public Placeholder(short type, int id) {
      super(type, id);
   }

   public final void handleInput() {
   }

   protected final void update() {
   }

   protected final void render(Graphics g) {
   }
}
