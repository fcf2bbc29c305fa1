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
      assertTrue(GameFlags.isKeyPressed(GameFlags.LEFT_SOFT_KEY));
      assertTrue(GameFlags.isKeyPressed(GameFlags.UP | GameFlags.NUM2));
      assertFalse(GameFlags.isKeyPressed(GameFlags.RIGHT_SOFT_KEY | GameFlags.NUM5));

      GameFlags.setKeyUp(-6);
      GameFlags.update();
      assertFalse(GameFlags.isKeyPressed(GameFlags.NUM2));
      assertTrue(GameFlags.isKeyDown(GameFlags.NUM2));
      assertTrue(GameFlags.keyReleased(GameFlags.LEFT_SOFT_KEY));

      GameFlags.clear();
      assertFalse(GameFlags.isKeyDown(GameFlags.NUM2));
   }
}
