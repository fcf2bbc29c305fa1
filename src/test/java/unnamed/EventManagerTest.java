package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
   private static final int FIRE = -5;
   private static final int DOWN = -2;
   private static final int RIGHT = -4;

   @BeforeClass
   public static void startTheGameOnLevelOne() throws Exception {
      if (com.hf.base.GameMidlet.instance == null) {
         org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "com.hf.base.GameMidlet"});
      }
      for (int i = 0; i < 50 && field("state") == 5; i++) {
         press(-6);
      }
      for (int i = 0; i < 400 && !(field("state") == 3 && scene() instanceof GameManager); i++) {
         if (field("state") == 3) {
            press(FIRE); // title entry 0: new game
         }
         Thread.sleep(50);
      }
      if ("2".equals(Config.levelId)) {
         SpiritManager.hero.setX(120, false);
         SpiritManager.hero.setY(30, false);
      }
      for (int i = 0; i < 300 && !(field("state") == 3 && "1".equals(Config.levelId)); i++) {
         Thread.sleep(50);
      }
      EventManager.gameEngine.soundPlayer.muted = false;
      for (int v = 10; v <= 16; v++) {
         EventManager.systemIntValues[v] = 0;
      }
      TaskManager.resetStates();
      Thread.sleep(500);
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
      SpiritManager.hero.setX(320, false);
      SpiritManager.hero.setY(352, false);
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
   }

   private static Mover standBelow(int spriteId) throws Exception {
      Mover npc = SpiritManager.findSprite(spriteId);
      SpiritManager.hero.setX(npc.player.anchorX, false);
      SpiritManager.hero.setY(npc.player.anchorY + 16, false);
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

   private static void press(int key) throws InterruptedException {
      GameFlags.setKeyDown(key);
      Thread.sleep(150);
      GameFlags.setKeyUp(key);
      Thread.sleep(150);
   }

   private static int field(String name) throws Exception {
      Field f = MainCanvas.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(null);
   }

   private static Object scene() throws Exception {
      Field f = MainCanvas.class.getDeclaredField("currentScene");
      f.setAccessible(true);
      return f.get(null);
   }
}
