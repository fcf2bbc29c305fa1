package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives the title menu of the real MIDlet running headless with the keys a player presses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
   private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   @BeforeClass
   public static void openTheTitle() throws Exception {
      if (com.hf.base.GameMidlet.instance == null) {
         org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "com.hf.base.GameMidlet"});
      }
      for (int i = 0; i < 50 && state() == 5; i++) {
         press(SOFT_LEFT);
      }
      for (int i = 0; i < 400 && state() != 3; i++) {
         Thread.sleep(50);
      }
      if (!(scene() instanceof TitleMenu)) {
         // quit the running game to the title as the system menu does
         EventManager.activeEvents.removeAllElements();
         EventManager.INSTANCE.dialogManager.visible = false;
         GameManager.exitRequested = true;
         MainCanvas.showTipScreen(1);
         for (int i = 0; i < 400 && (state() != 3 || !(scene() instanceof TitleMenu)); i++) {
            Thread.sleep(50);
         }
      }
   }

   @AfterClass
   public static void leaveTheCursorOnNewGame() throws Exception {
      for (int i = 0; i < 6 && title("menuIndex") != 0; i++) {
         press(RIGHT);
      }
   }

   @Test
   public void a_leftAndRightOrFourAndSixCycleTheSixEntries() throws Exception {
      assertEquals(0, title("menuIndex"));
      for (int i = 0; i < 6; i++) {
         press(RIGHT);
      }
      assertEquals(0, title("menuIndex"));
      press(LEFT);
      assertEquals(5, title("menuIndex"));
      press('6');
      assertEquals(0, title("menuIndex"));
   }

   @Test
   public void b_helpScrollsAndClosesAndAboutShowsTheSecondText() throws Exception {
      press(RIGHT);
      press(RIGHT);
      press(FIRE);
      AboutScreen help = (AboutScreen) field(scene(), "gameView");
      assertTrue(help.textBox.text.startsWith("\u83dc\u5355"));
      assertTrue(help.textBox.lineCount > help.textBox.visibleLines);
      GameFlags.setKeyDown(DOWN);
      Thread.sleep(600);
      GameFlags.setKeyUp(DOWN);
      int first = help.textBox.firstLine;
      assertTrue(first > 0 && first <= help.textBox.lineCount - help.textBox.visibleLines);
      press(UP);
      assertTrue(help.textBox.firstLine < first);
      press(SOFT_RIGHT);
      assertNull(field(scene(), "gameView"));

      press(RIGHT);
      press(FIRE);
      AboutScreen about = (AboutScreen) field(scene(), "gameView");
      assertTrue(about.textBox.text.startsWith("\u5173\u4e8e"));
      press(SOFT_RIGHT);
      assertNull(field(scene(), "gameView"));
   }

   @Test
   public void c_theSoundEntryTurnsMusicOffAndOnAgainWithTheTitleTrack() throws Exception {
      press(RIGHT);
      press(FIRE);
      assertEquals(2, title("state"));
      press(SOFT_RIGHT);
      assertTrue(EventManager.gameEngine.soundPlayer.muted);
      assertEquals(0, title("state"));
      press(FIRE);
      press(SOFT_LEFT);
      assertFalse(EventManager.gameEngine.soundPlayer.muted);
      assertEquals(0, EventManager.gameEngine.soundPlayer.track);
   }

   @Test
   public void d_theLoadEntryOpensTheThreeSlotPicker() throws Exception {
      for (int i = 0; i < 3; i++) {
         press(LEFT);
      }
      press(FIRE);
      assertEquals(1, title("state"));
      press(UP);
      assertEquals(2, title("optionIndex"));
      press(SOFT_RIGHT);
      assertEquals(0, title("state"));
   }

   private static void press(int key) throws InterruptedException {
      GameFlags.setKeyDown(key);
      Thread.sleep(150);
      GameFlags.setKeyUp(key);
      Thread.sleep(150);
   }

   private static int title(String name) throws Exception {
      return ((Number) field(scene(), name)).intValue();
   }

   private static Object field(Object owner, String name) throws Exception {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   private static int state() throws Exception {
      Field f = MainCanvas.class.getDeclaredField("state");
      f.setAccessible(true);
      return f.getInt(null);
   }

   private static Object scene() throws Exception {
      Field f = MainCanvas.class.getDeclaredField("currentScene");
      f.setAccessible(true);
      return f.get(null);
   }
}
