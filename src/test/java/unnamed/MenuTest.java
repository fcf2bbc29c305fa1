package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menus of the real MIDlet running headless, driven with the keys a player presses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
   private static Mover hero;

   @BeforeClass
   public static void startANewGameOnLevelOne() throws Exception {
      startANewGame();
      hero = SpiritManager.hero;
   }

   @Test
   public void a0_theHudDrawsItsLevelAndFractionsWhateverClipItsBarsLeft() throws Exception {
      Image digits = Image.createImage(66, 8);
      Graphics g = digits.getGraphics();
      g.setColor(0xFF00FF);
      g.fillRect(0, 0, 66, 8);
      Field strip = GameManager.class.getDeclaredField("buttonImage");
      strip.setAccessible(true);
      strip.set(scene(), digits); // an opaque digit strip
      for (int i = 0; i < 40 && MenuScene.isRunning(); i++) {
         Thread.sleep(50); // the curtain opening over the new level
      }
      int[] frame = frame();
      int shown = 0;
      for (int i = 0; i < 44 * Screen.width; i++) { // the bands of the level, HP, MP and EXP numbers
         shown += frame[i] == 0xFFFF00FF ? 1 : 0;
      }
      assertTrue(shown > 4 * 6 * 8);
   }

   @Test
   public void a_theSetBoughtInTheEquipmentShopAndWornWholeAddsItsBonusShownOnTheSetScreen() throws Exception {
      assertEquals(0, ConfigLoader.countItem(1) + ConfigLoader.countItem(11) + ConfigLoader.countItem(21));
      int money = hero.getStat(11, false);
      standBelow(3); // the merchant
      press(FIRE); // his greeting
      Thread.sleep(1500);
      press(FIRE);
      Thread.sleep(1500);
      keys(new int[] {DOWN, FIRE}); // 装备
      Thread.sleep(300);
      assertEquals(14, GameManager.getMode());
      // 木剑, 布衣 and 木护符: the first, fourth and seventh of the grid, each bought with fire, fire
      keys(new int[] {FIRE, FIRE, RIGHT, RIGHT, RIGHT, FIRE, FIRE, RIGHT, RIGHT, RIGHT, FIRE, FIRE, SOFT_RIGHT});
      assertEquals(1, ConfigLoader.countItem(1) * ConfigLoader.countItem(11) * ConfigLoader.countItem(21));
      int[] prices = {ConfigLoader.getStats(1, 1)[11], ConfigLoader.getStats(11, 1)[11], ConfigLoader.getStats(21, 1)[11]};
      assertEquals(money - prices[0] - prices[1] - prices[2], hero.getStat(11, false));
      int life = hero.getStat(0, false);
      // character, slots: the weapon (top left), its list, pick, equip; the armour (top right); the
      // accessory (bottom left)
      keys(new int[] {SOFT_RIGHT, FIRE, FIRE, FIRE, FIRE, RIGHT, FIRE, FIRE, FIRE, DOWN, LEFT, FIRE, FIRE, FIRE});
      assertEquals(1, GameManager.getMode());
      assertEquals(11, hero.equipped[1]);
      assertEquals(3, hero.equipped[3]);
      assertEquals(life + Integer.parseInt(MainCanvas.equipmentTable[3][0]), hero.getStat(0, false));
      assertEquals(0, ConfigLoader.countItem(11));
      keys(new int[] {RIGHT, FIRE}); // the set's slot (bottom right) opens its bonuses
      assertEquals(16, GameManager.getMode());
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void b_sellingAWeaponPaysAQuarterOfItsPrice() throws Exception {
      hero.changeItemCount(2, 1, true);
      int money = hero.getStat(11, false);
      keys(new int[] {SOFT_RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE}); // bag, categories (weapons), grid, item, sell
      assertEquals(money + ConfigLoader.getStats(2, 1)[11] / 4, hero.getStat(11, false));
      assertEquals(0, ConfigLoader.countItem(2));
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void c_aSkillUpgradedWithAFuyinGoesOnAShortcut() throws Exception {
      hero.changeItemCount(153, 1, true);
      // magic tab, grid (skill 1), its menu, upgrade; then shortcut, shortcut 2
      keys(new int[] {SOFT_RIGHT, RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE, DOWN, FIRE, DOWN, FIRE});
      assertEquals(0, ConfigLoader.countItem(153));
      assertEquals(12, SpiritManager.hero.slots[1]);
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void d_theShopsSellOneForItsPriceAndNothingOnReturn() throws Exception {
      GameManager.itemSlots[0] = 22; // the stock event 1024 writes
      int money = hero.getStat(11, false);
      keys(new int[] {SOFT_RIGHT, LEFT, FIRE, FIRE}); // shop tab, grid, item
      assertEquals(0xFFC8A060, frame()[140 * Screen.width + 60]); // the edge of the yes/no popup
      press(FIRE); // yes
      assertEquals(Messages.get(-23), Game.messages.elementAt(0));
      assertEquals(money - ConfigLoader.getStats(22, 1)[11], hero.getStat(11, false));
      assertEquals(1, ConfigLoader.countItem(22));
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
      GameManager.equipSlots[0] = 2; // the stock event 1025 writes, as it opens mode 14
      GameManager.setMode((byte) 14);
      keys(new int[] {FIRE, DOWN, FIRE}); // item, 返回
      assertEquals(money - ConfigLoader.getStats(22, 1)[11], hero.getStat(11, false));
      assertEquals(0, ConfigLoader.countItem(2));
      press(SOFT_RIGHT);
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void d2_theMerchantListsTheSetItems() throws Exception {
      standBelow(3); // the merchant, met before: his choices at once
      press(FIRE);
      Thread.sleep(1500);
      keys(new int[] {DOWN, DOWN, FIRE}); // 套装
      Thread.sleep(300);
      assertEquals(15, GameManager.getMode());
      press(SOFT_RIGHT);
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void e_refiningWithAForgeStoneAlwaysGivesTheProduct() throws Exception {
      hero.changeItemCount(0, 1, true);
      hero.changeItemCount(180, 1, true);
      hero.changeItemCount(1, 1, true);
      keys(new int[] {SOFT_RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE}); // the forge tab, its buttons
      keys(new int[] {FIRE, FIRE, DOWN, FIRE, FIRE, RIGHT, FIRE, RIGHT, FIRE}); // forge stone, weapon, 炼化石
      keys(new int[] {DOWN, LEFT, FIRE}); // forge
      assertEquals(Messages.get(-9), Game.messages.elementAt(0));
      assertEquals(1, ConfigLoader.countItem(2));
      assertEquals(0, ConfigLoader.countItem(1) + ConfigLoader.countItem(180) + ConfigLoader.countItem(0));
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void f1_theForestRefusesSaving() throws Exception {
      travel(192, 470, "2");
      travel(216, 312, "61");
      keys(new int[] {SOFT_LEFT, UP, UP, UP, UP, FIRE, FIRE}); // system menu, save, slot 1
      assertEquals(Messages.get(-24), Game.messages.elementAt(0));
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
      travel(160, 8, "2");
   }

   @Test
   public void f_aSavedGameLoadsBackFromTheTitle() throws Exception {
      stepOn(100, 200); // on level 2
      Thread.sleep(200);
      keys(new int[] {SOFT_LEFT, UP, UP, UP, UP, FIRE, FIRE}); // system menu, save, slot 1
      assertEquals(Messages.get(-25), Game.messages.elementAt(0));
      keys(new int[] {SOFT_RIGHT, DOWN, DOWN, DOWN, FIRE}); // back, quit
      waitForTitle();
      assertEquals(0, ConfigLoader.countItem(22));
      keys(new int[] {RIGHT, FIRE, FIRE}); // load, slot 1
      waitForLevel("2");
      hero = SpiritManager.hero;
      assertEquals("2", Config.levelId);
      assertEquals(15, TileMap.getColumns());
      assertEquals(100, hero.player.anchorX);
      assertEquals(200, hero.player.anchorY);
      assertEquals(1, ConfigLoader.countItem(22));
      assertEquals(11, hero.equipped[1]);
   }

   @Test
   public void g_anEmptySlotStaysOnThePicker() throws Exception {
      RecordStore store = RecordStore.openRecordStore("record", false);
      store.setRecord(3, new byte[0], 0, 0);
      store.closeRecordStore();
      quitToTitle();
      keys(new int[] {RIGHT, FIRE, UP, FIRE}); // load, slot 3
      assertTrue(scene() instanceof TitleMenu);
      assertEquals(1, ((Number) field(scene(), "state")).intValue());
   }

   /** The frame the game paints now. */
   private static int[] frame() throws Exception {
      Image frame = Image.createImage(Screen.width, Screen.height);
      ((GameManager) scene()).render(frame.getGraphics());
      int[] argb = new int[Screen.width * Screen.height];
      frame.getRGB(argb, 0, Screen.width, 0, 0, Screen.width, Screen.height);
      return argb;
   }
}
