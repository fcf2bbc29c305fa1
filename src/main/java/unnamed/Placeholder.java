package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A Mover whose activate, deactivate and overlay drawing do nothing.
 */
public final class Placeholder extends Mover {

   public Placeholder(short id, int value) {
      super(id, value);
   }

   public final void activate() {
   }

   protected final void deactivate() {
   }

   protected final void paintOverlay(Graphics g) {
   }
}
