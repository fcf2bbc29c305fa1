/*
 * Key codes set flag bits. update() turns keys that went down since the last update into presses
 * that last one update, while isKeyDown follows a key until setKeyUp, and clear() drops every key.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameFlagsTest {
   @Test
   public void aPressCountsForOneFrameWhileTheHeldKeyStaysDown() {
      GameFlags.clear();
      GameFlags.setKeyDown(-6);
      GameFlags.setKeyDown('2');
      GameFlags.update();
      assertTrue(GameFlags.isPressed(GameFlags.confirm));
      assertTrue(GameFlags.isPressed(GameFlags.up | GameFlags.upAlt));
      assertFalse(GameFlags.isPressed(GameFlags.cancel | GameFlags.ok));

      GameFlags.setKeyUp(-6);
      // After -6 is released, upAlt is still held through '2', so it counts as down but no longer
      // as pressed, and confirm reports released.
      GameFlags.update();
      assertFalse(GameFlags.isPressed(GameFlags.upAlt));
      assertTrue(GameFlags.isKeyDown(GameFlags.upAlt));
      assertTrue(GameFlags.keyReleased(GameFlags.confirm));

      GameFlags.clear();
      assertFalse(GameFlags.isKeyDown(GameFlags.upAlt));
   }
}
