/*
 * Drives the title scene with the key presses a player makes and reads its private fields through
 * the harness to check the menu cursor, the help and about text screens, the sound prompt and the
 * load-slot picker. The tests run in name order on one shared title scene, so each one starts on
 * the menu entry where the previous test left the cursor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives the title menu of the real MIDlet running headless with the keys a player presses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
   @BeforeClass
   public static void startTheGame() throws Exception {
      openTheTitle();
   }

   @Test
   public void a_leftAndRightOrFourAndSixCycleTheSixEntries() throws Exception {
      // Six RIGHT presses take the cursor once around all six entries and back to 0. LEFT from 0
      // wraps it to 5, and the '6' key steps right like RIGHT, wrapping it back to 0.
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
      // Test a leaves the cursor on 0, so two RIGHT presses select entry 2, the help text.
      press(RIGHT);
      press(RIGHT);
      press(FIRE);
      AboutScreen help = (AboutScreen) field(scene(), "textScreen");
      assertTrue(help.textBox.text.startsWith("\u83dc\u5355"));
      assertTrue(help.textBox.lineCount > help.textBox.visibleLines);
      // Holding DOWN for 600 ms must scroll the text forward, but never past lineCount minus
      // visibleLines, the last position that still fills the box.
      GameFlags.setKeyDown(DOWN);
      Thread.sleep(600);
      GameFlags.setKeyUp(DOWN);
      int first = help.textBox.firstLine;
      assertTrue(first > 0 && first <= help.textBox.lineCount - help.textBox.visibleLines);
      press(UP);
      assertTrue(help.textBox.firstLine < first);
      press(SOFT_RIGHT);
      assertNull(field(scene(), "textScreen"));

      // Closing the help keeps the cursor on 2, so one RIGHT selects entry 3, the about text.
      press(RIGHT);
      press(FIRE);
      AboutScreen about = (AboutScreen) field(scene(), "textScreen");
      assertTrue(about.textBox.text.startsWith("\u5173\u4e8e"));
      press(SOFT_RIGHT);
      assertNull(field(scene(), "textScreen"));
   }

   @Test
   public void c_theSoundEntryTurnsMusicOffAndOnAgainWithTheTitleTrack() throws Exception {
      // Entry 4 opens the sound prompt as state 2. SOFT_RIGHT mutes and returns to state 0; FIRE
      // reopens the prompt and SOFT_LEFT unmutes, with track 0 playing.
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
      // From entry 4, three LEFT presses select entry 1, which opens the slot picker as state 1;
      // SOFT_RIGHT closes it back to state 0.
      for (int i = 0; i < 3; i++) {
         press(LEFT);
      }
      press(FIRE);
      assertEquals(1, title("state"));
      press(UP);
      assertEquals(2, title("slotIndex"));
      press(SOFT_RIGHT);
      assertEquals(0, title("state"));
   }

   /**
    * Reads a private field of the current scene by name; casting to Number lets the field be any
    * numeric type.
    */
   private static int title(String name) throws Exception {
      return ((Number) field(scene(), name)).intValue();
   }
}
