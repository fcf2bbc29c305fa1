package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the shipped level 1's quest with the real MIDlet running headless: talk, choice, touch
 * event with music and a cutscene, and the quest's marker and states.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventManagerTest {
   @BeforeClass
   public static void startTheGameOnLevelOne() throws Exception {
      startANewGame();
   }

   @Test
   public void a_talkingToTheElderWithFireShowsPagedDialog() throws Exception {
      SpriteLayer talk = standBelow(1).layer;
      press(FIRE);
      assertTrue(waitForDialog());
      int line = talk.frameIndex;
      Thread.sleep(600);
      press(FIRE);
      // the long first line turns a page: same command, dialog still up
      assertTrue(EventManager.INSTANCE.dialogManager.visible);
      assertEquals(line, talk.frameIndex);
      press(FIRE);
      assertTrue(waitForDialog());
      assertEquals(line + 1, talk.frameIndex);
   }

   @Test
   public void b_theChoiceIsStoredAndTheScriptBranchesOnIt() throws Exception {
      press(FIRE);
      assertTrue(waitForDialog());
      // the menu: down picks 不愿意 (value 2); the elder says goodbye and gives no quest
      press(DOWN);
      press(FIRE);
      assertTrue(waitForDialog());
      assertEquals(2, EventManager.systemIntValues[11]);
      assertEquals(0, EventManager.systemIntValues[10]);
      press(FIRE);
      assertTrue(waitForEnd());
      // again, and 愿意 (value 1) gives the quest
      standBelow(1);
      for (int i = 0; i < 4; i++) {
         press(FIRE);
         assertTrue(waitForDialog());
         Thread.sleep(400);
      }
      press(FIRE);
      assertTrue(waitForDialog());
      assertEquals(1, EventManager.systemIntValues[11]);
      assertEquals(1, EventManager.systemIntValues[10]);
      assertEquals(2, mainTask().state);
      press(FIRE);
      assertTrue(waitForEnd());
   }

   @Test
   public void c_steppingOnTheStoneRunsItsTouchEventWhichStartsMusic() throws Exception {
      stepOn(320, 352);
      assertTrue(waitForDialog());
      assertTrue(EventManager.hasUnfinishedEvent());
      assertEquals(1, EventManager.gameEngine.soundPlayer.track);
   }

   @Test
   public void d_aCutsceneMovesASpriteWhileTheHeroWaits() throws Exception {
      press(FIRE);
      Mover boy = null;
      for (int i = 0; i < 40 && boy == null; i++) {
         Thread.sleep(50);
         boy = SpiritManager.findSprite(-150);
      }
      assertNotNull(boy);
      int startX = boy.player.anchorX;
      int heroX = SpiritManager.hero.player.anchorX;
      GameFlags.setKeyDown(RIGHT);
      Thread.sleep(500);
      GameFlags.setKeyUp(RIGHT);
      assertTrue(EventManager.hasUnfinishedEvent());
      assertTrue(boy.player.anchorX > startX);
      assertEquals(heroX, SpiritManager.hero.player.anchorX);
      assertTrue(waitForDialog());
      press(FIRE);
      assertTrue(waitForDialog());
      press(FIRE);
      assertTrue(waitForEnd());
      assertNull(SpiritManager.findSprite(-150));
      assertEquals(3, mainTask().state);
   }

   @Test
   public void e_theQuestShowsItsMarkerOverTheElderAndEndsCompleteInTheJournal() throws Exception {
      Mover elder = standBelow(1);
      assertEquals(3, elder.markAnimation.getActionIndex());
      press(FIRE);
      assertTrue(waitForDialog());
      press(FIRE);
      assertTrue(waitForEnd());
      assertEquals(4, mainTask().state);
      Thread.sleep(200);
      assertNull(elder.markAnimation);
      assertEquals(2, EventManager.systemIntValues[0]);
      keys(new int[] {SOFT_RIGHT, LEFT, LEFT, FIRE, FIRE, DOWN}); // the journal's main quests, down
      assertEquals(0, ((Number) field(scene(), "animFrame")).intValue());
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
   }

   private static Mover standBelow(int spriteId) throws Exception {
      Mover npc = SpiritManager.findSprite(spriteId);
      stepOn(npc.player.anchorX, npc.player.anchorY + 16);
      Thread.sleep(300);
      return npc;
   }

   private static TaskManager mainTask() {
      return (TaskManager) TaskManager.kindZeroEntries.elementAt(0);
   }

   private static boolean waitForDialog() throws Exception {
      for (int i = 0; i < 100 && !EventManager.INSTANCE.dialogManager.visible; i++) {
         Thread.sleep(50);
      }
      Thread.sleep(400);
      return EventManager.INSTANCE.dialogManager.visible;
   }

   private static boolean waitForEnd() throws Exception {
      for (int i = 0; i < 100 && (EventManager.hasUnfinishedEvent() || EventManager.INSTANCE.dialogManager.visible); i++) {
         Thread.sleep(50);
      }
      return !EventManager.hasUnfinishedEvent() && !EventManager.INSTANCE.dialogManager.visible;
   }
}
