package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameHarness.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The purchase prompts in the real MIDlet running headless, with the billing stand-in answering
 * unpaid (and paid where a test sets it so).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
   @BeforeClass
   public static void startTheGameOnLevelOne() throws Exception {
      startANewGame();
      EventManager.systemIntValues[0] = 16;
   }

   @Test
   public void a_onMap61AtStep16TheTravelEventAsksToBuyAndUnpaidStays() throws Exception {
      Config.levelId = "61";
      promptAtTheGate();
      press(FIRE);
      assertEquals(0, MessageBox.getType());
      assertEquals("\u8d2d\u4e70\u672a\u6210\u529f\u3002", Game.messages.elementAt(0));
      Thread.sleep(1000);
      assertEquals("61", Config.levelId);
      assertEquals(3, state());
      assertEquals(0, PlayerData.values[6]);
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

   @Test
   public void d_theOffersScreenPromptsSellsNothingUnpaidAndABoughtOneTimeOfferSaysSo() throws Exception {
      press(SOFT_LEFT);
      press(FIRE); // the system menu opens on entry 4, the offers
      assertEquals(21, GameManager.getMode());
      press(FIRE);
      assertEquals(1, MessageBox.getType());
      press(SOFT_RIGHT);
      assertEquals(0, MessageBox.getType());
      press(DOWN);
      press(FIRE);
      assertEquals(3, MessageBox.getType());
      int gospels = ConfigLoader.countItem(153);
      press(FIRE);
      assertEquals(gospels, ConfigLoader.countItem(153));
      assertEquals(0, PlayerData.values[1]);

      PlayerData.values[0] = 1;
      press(UP);
      press(FIRE);
      assertEquals(0, MessageBox.getType());
      assertEquals(Messages.get(-28), Game.messages.elementAt(0));
      press(SOFT_RIGHT);
      press(SOFT_RIGHT);
   }

   @Test
   public void e_onceTheGateIsPaidTheTravelEventGoesOn() throws Exception {
      GameManager.setMode((byte) 0);
      Config.levelId = "61";
      promptAtTheGate();
      SmsBilling.paid = true;
      press(FIRE);
      SmsBilling.paid = false;
      assertEquals(1, PlayerData.values[6]);
      stepOn(192, 460);
      waitForLevel("2");
   }

   private static void promptAtTheGate() throws Exception {
      stepOn(192, 460);
      for (int i = 0; i < 60 && MessageBox.getType() == 0; i++) {
         Thread.sleep(50);
      }
      assertEquals(13, MessageBox.getType());
      stepOn(192, 240);
   }

   private static void die() throws Exception {
      SpiritManager.hero.changeStat(true, false, 0, 0);
      Method death = SpiritManager.class.getDeclaredMethod("checkHeroDeath");
      death.setAccessible(true);
      death.invoke(null);
   }
}
