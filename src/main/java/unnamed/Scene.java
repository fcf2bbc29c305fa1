package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the canvas runs in its state 3 (the title or the game): entered once its load is
 * done, left before the next scene loads; update reads the keys (skipped while an event or a
 * dialog runs), tick and render run every frame.
 */
public interface Scene {
   void enter();

   void exit();

   void update();

   void tick(long time);

   void render(Graphics g);
}
