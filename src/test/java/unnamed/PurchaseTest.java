package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameHarness.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The revival offered on death in the real MIDlet running headless, with the billing stand-in
 * answering unpaid (and paid where a test sets it so). The offers screen and the story gate are
 * played in EventManagerTest, where the story opens them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
   @BeforeClass
   public static void startTheGameOnLevelOne() throws Exception {
      startANewGame();
   }

   @Test
   public void b_dyingOffersARevivalAndUnpaidItStaysGameOver() throws Exception {
      die();
      assertEquals(11, MessageBox.getType());
      press(FIRE);
      assertEquals(0, MessageBox.getType());
      assertEquals(20, GameManager.getMode());
      assertEquals(0, SpiritManager.hero.getStat(0, true));
   }

   @Test
   public void c_aPaidRevivalRefillsLifeAndGoesBackToTheField() throws Exception {
      die();
      SmsBilling.paid = true;
      press(FIRE);
      SmsBilling.paid = false;
      assertEquals(0, GameManager.getMode());
      assertEquals(SpiritManager.hero.getStat(0, false), SpiritManager.hero.getStat(0, true));
   }

   private static void die() throws Exception {
      SpiritManager.hero.changeStat(true, false, 0, 0);
      Method death = SpiritManager.class.getDeclaredMethod("checkHeroDeath");
      death.setAccessible(true);
      death.invoke(null);
   }
}
