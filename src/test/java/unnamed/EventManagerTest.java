/*
 * Plays one shared headless game through tests run in name order, so each test starts from the
 * state the one before left behind. That state includes the quest step in systemIntValues[0], the
 * hero's position, items, gold and the game mode. The first test hand-builds an event from bytes;
 * the rest drive the hero with GameHarness key presses and positions. The game runs on its own
 * thread, so every check is reached by polling dialogManager.visible and hasUnfinishedEvent with
 * short sleeps. Renaming a test changes the run order and breaks the chain.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the shipped story with the real MIDlet running headless: the village elder's quest (talk,
 * choice, touch event with music, a cutscene that opens the road south), the hunter's and the
 * spirit elder's quests in the forest (map 61), and the parts of the game each story step opens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventManagerTest {
   @BeforeClass
   public static void startTheGameOnLevelOne() throws Exception {
      startANewGame();
   }

   @Test
   public void a0_anEventRunsOnPastCommandsItCannotCarryOutAndForgetsOneSpell() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // Event header: a long area, the id 990, two bytes and a count of zero linked ids.
      out.writeLong(0); // the area
      out.writeShort(990);
      out.writeByte(1);
      out.writeByte(0);
      out.writeShort(0); // no linked ids
      out.writeShort(7);
      // Command 1000 takes one short parameter and flag 2, and its path is written inline after
      // it; once loaded, its last value reads back as Short 0.
      command(out, 1000, 2, new String[] {"short", "999"});
      out.writeShort(1); // its path: one point
      out.writeInt(0);
      // Id 9999 matches no command, and the event must step past it instead of stopping.
      command(out, 9999, 0, new String[0]); // a command no event knows
      command(out, 1031, 0, new String[] {"int", "999", "int", "5"});
      command(out, 5002, 0, new String[] {"int", "999", "int", "1", "int", "1"});
      // Asks the hero to forget spell 7: the later slots shift left and -1 fills the end, so {5,
      // 7, 9, 11, 13, 15} becomes {5, 9, 11, 13, 15, -1}.
      command(out, 1021, 0, new String[] {"int", "" + SpiritManager.hero.spriteId, "int", "7"});
      // Command 7 stores 42 in systemIntValues[120]; it comes last, so seeing 42 means every
      // command before it has been passed.
      command(out, 7, 0, new String[] {"byte", "120", "byte", "0", "int", "42"});
      // A -1 id ends the command list.
      out.writeShort(-1);
      SpriteLayer event = new SpriteLayer();
      event.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
      Object[] walk = event.getCurrentCommand().values;
      assertEquals(new Short((short) 0), walk[walk.length - 1]);
      short[] spells = SpiritManager.hero.magicSlots;
      // A known spell list is swapped in and the real one put back afterwards, so later tests keep
      // the hero's own spells.
      SpiritManager.hero.magicSlots = new short[] {5, 7, 9, 11, 13, 15};
      EventManager.activeEvents.addElement(event);
      // Polls for up to 40 × 50 ms = 2 s while the game thread runs the event.
      for (int i = 0; i < 40 && EventManager.systemIntValues[120] != 42; i++) {
         Thread.sleep(50);
      }
      assertEquals(42, EventManager.systemIntValues[120]);
      assertArrayEquals(new short[] {5, 9, 11, 13, 15, -1}, SpiritManager.hero.magicSlots);
      SpiritManager.hero.magicSlots = spells;
   }

   /**
    * Writes one command: its id, a zero short and the count of parameter pairs. Each pair then
    * becomes a type name, a value string, an empty string and the flag byte. For {"int", "999",
    * "int", "5"} the count is 2.
    */
   private static void command(DataOutputStream out, int id, int flag, String[] params) throws Exception {
      out.writeShort(id);
      out.writeShort(0);
      out.writeByte(params.length / 2);
      for (int i = 0; i < params.length; i += 2) {
         out.writeUTF(params[i]);
         out.writeUTF(params[i + 1]);
         out.writeUTF("");
         out.writeByte(flag);
      }
   }

   @Test
   public void a_talkingToTheElderWithFireShowsPagedDialog() throws Exception {
      SpriteLayer talk = standBelow(1).layer;
      press(FIRE);
      assertTrue(waitForDialog());
      // The index is kept so the test can check that the first FIRE only turns a page and the next
      // one moves the script on by exactly one command.
      int line = talk.commandIndex;
      Thread.sleep(600);
      press(FIRE);
      // the long first line turns a page: same command, dialog still up
      assertTrue(EventManager.INSTANCE.dialogManager.visible);
      assertEquals(line, talk.commandIndex);
      press(FIRE);
      assertTrue(waitForDialog());
      assertEquals(line + 1, talk.commandIndex);
   }

   @Test
   public void b_theChoiceIsStoredAndTheScriptBranchesOnIt() throws Exception {
      press(FIRE);
      assertTrue(waitForDialog());
      // the menu: down picks 不愿意 (value 2); the elder says goodbye and gives no quest
      press(DOWN);
      press(FIRE);
      assertTrue(waitForDialog());
      // Index 11 stores the value of the option chosen; index 10 becomes 1 only on the accepting
      // branch.
      assertEquals(2, EventManager.systemIntValues[11]);
      assertEquals(0, EventManager.systemIntValues[10]);
      press(FIRE);
      assertTrue(waitForEnd());
      // again, and 愿意 (value 1) gives the quest
      standBelow(1);
      // Four pages, with pauses between them, bring the menu back; FIRE without DOWN then takes
      // the first option.
      for (int i = 0; i < 4; i++) {
         press(FIRE);
         assertTrue(waitForDialog());
         Thread.sleep(400);
      }
      press(FIRE);
      assertTrue(waitForDialog());
      assertEquals(1, EventManager.systemIntValues[11]);
      assertEquals(1, EventManager.systemIntValues[10]);
      // The main quest moves to state 2 here, to 3 after the cutscene and to 4 once it is handed
      // in.
      assertEquals(2, mainTask().state);
      press(FIRE);
      assertTrue(waitForEnd());
      // a menu of one choice keeps its whole label and value
      DialogManager menu = EventManager.INSTANCE.dialogManager;
      // The value is given as the string "7" and is expected back as the int 7.
      menu.setup("", (byte) 9, (byte) -1, (byte) 0, 0, (byte) 0, "好", "7");
      assertEquals("好", ((String[]) field(menu, "options"))[0]);
      assertEquals(7, ((int[]) field(menu, "optionValues"))[0]);
   }

   @Test
   public void c_steppingOnTheStoneRunsItsTouchEventWhichStartsMusic() throws Exception {
      // Tile (11, 28) starts as a wall; the cutscene later opens it and (12, 28).
      assertTrue(TileMap.isWall(11, 28));
      stepOn(320, 352);
      assertTrue(waitForDialog());
      assertTrue(EventManager.hasUnfinishedEvent());
      // The touch event switched the sound player to track 1.
      assertEquals(1, EventManager.gameEngine.soundPlayer.track);
   }

   @Test
   public void d_aCutsceneMovesASpriteWhileTheHeroWaitsAndOpensTheRoad() throws Exception {
      // FIRE moves the touch event on into the cutscene; the moving sprite has id -150 and is
      // polled for up to 2 s.
      press(FIRE);
      Mover boy = null;
      for (int i = 0; i < 40 && boy == null; i++) {
         Thread.sleep(50);
         boy = SpiritManager.findSprite(-150);
      }
      assertNotNull(boy);
      assertEquals(2, TileMap.getTileData()[20][19]); // the stone glows
      int startX = boy.player.anchorX;
      int heroX = SpiritManager.hero.player.anchorX;
      // RIGHT is held for 500 ms, yet only the cutscene's sprite moves; the hero's anchorX stays
      // put while the event runs.
      GameFlags.setKeyDown(RIGHT);
      Thread.sleep(500);
      GameFlags.setKeyUp(RIGHT);
      assertTrue(EventManager.hasUnfinishedEvent());
      assertTrue(boy.player.anchorX > startX);
      assertEquals(heroX, SpiritManager.hero.player.anchorX);
      assertTrue(waitForDialog());
      press(FIRE);
      // then he finds his own way round to the boulders on the road south
      for (int i = 0; i < 200 && !EventManager.INSTANCE.dialogManager.visible; i++) {
         Thread.sleep(50);
      }
      // Shifting an anchor right by 4 divides it by 16, giving its tile; an anchorX of 200, for
      // example, gives tile 12.
      assertEquals(12, boy.player.anchorX >> 4);
      assertEquals(27, boy.player.anchorY >> 4);
      assertFalse(TileMap.isWall(11, 28) || TileMap.isWall(12, 28));
      pageThrough();
      assertNull(SpiritManager.findSprite(-150));
      assertEquals(3, mainTask().state);
   }

   @Test
   public void e_theQuestShowsItsMarkerOverTheElderAndEndsCompleteWithItsReward() throws Exception {
      Mover elder = standBelow(1);
      // Before the quest is handed in, the elder's marker shows action 3.
      assertEquals(3, elder.markAnimation.getActionIndex());
      int gold = SpiritManager.hero.getStat(11, false);
      talkTo(1);
      assertEquals(4, mainTask().state);
      // Stat 11 goes up by exactly 500 when the quest is handed in.
      assertEquals(gold + 500, SpiritManager.hero.getStat(11, false));
      Thread.sleep(200);
      // A short wait later the marker is removed altogether.
      assertNull(elder.markAnimation);
      assertEquals(2, EventManager.systemIntValues[0]);
      keys(new int[] {SOFT_RIGHT, LEFT, LEFT, FIRE, FIRE, DOWN, DOWN, DOWN, DOWN}); // the journal's main quests, down
      // After four DOWN presses in the journal, the private animFrame equals the last main-quest
      // index.
      assertEquals(TaskManager.kindZeroEntries.size() - 1, ((Number) field(scene(), "animFrame")).intValue());
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void f_theOpenedRoadAndTheStonesSwitchStayAfterTravellingAway() throws Exception {
      travel(192, 470, "2");
      travel(120, 30, "1");
      // Sprite 110's switch0 stays at 2 after the level is reloaded, so the stone's state outlives
      // travel.
      assertEquals(2, SpriteLayer.findById(110).switch0);
      // The wait lets the reloaded level reapply the opened road before its tiles are checked.
      Thread.sleep(300);
      assertFalse(TileMap.isWall(11, 28) || TileMap.isWall(12, 28));
   }

   @Test
   public void g_theHuntersQuestTakesTheHeroToTheForestBossAndOpensTheOffersScreen() throws Exception {
      travel(192, 470, "2");
      talkTo(4);
      // Talking to sprite 4 on level 2 moves the story from step 2 to step 3.
      assertEquals(3, EventManager.systemIntValues[0]);
      travel(216, 312, "61");
      // Foe 30 is the forest boss; kill lowers its life to 1 and strikes until it falls.
      kill(30);
      pageThrough();
      travel(160, 8, "2");
      talkTo(4);
      assertEquals(4, EventManager.systemIntValues[0]);
      press(SOFT_LEFT);
      press(FIRE); // the system menu opens on entry 4, the offers
      assertEquals(21, GameManager.getMode());
      press(FIRE);
      // FIRE on the offers opens MessageBox type 1, and SOFT_RIGHT closes it (type 0).
      assertEquals(1, MessageBox.getType());
      press(SOFT_RIGHT);
      assertEquals(0, MessageBox.getType());
      press(DOWN);
      press(FIRE);
      // The next offer down opens type 3.
      assertEquals(3, MessageBox.getType());
      int gospels = ConfigLoader.countItem(153);
      press(FIRE); // unpaid: nothing is given
      assertEquals(gospels, ConfigLoader.countItem(153));
      // PlayerData.values[1] stays 0 when nothing is paid.
      assertEquals(0, PlayerData.values[1]);
      PlayerData.values[0] = 1; // double experience bought before
      press(UP);
      press(FIRE);
      // With values[0] already set, taking the offer above closes the box and shows message -28.
      assertEquals(0, MessageBox.getType());
      assertEquals(Messages.get(-28), Game.messages.elementAt(0));
      // Reset so later tests start without the purchase.
      PlayerData.values[0] = 0;
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void h_withinTheFreeStretchTheMountCrossesWallsAndIsLeftOnlyOnFreeGround() throws Exception {
      PlayerActor hero = SpiritManager.hero;
      // Waits up to 1 s until the hero can take input.
      for (int i = 0; i < 20 && !hero.isReady(); i++) {
         Thread.sleep(50);
      }
      press('0');
      // Key '0' mounts the hero: walls are ignored and combatSwitch drops to 0.
      assertTrue(hero.riding && hero.animator.ignoreWalls);
      assertEquals(0, GameManager.combatSwitch);
      // Inside a wall, '0' leaves the hero riding; only on free ground, here (120, 120), does it
      // dismount and set combatSwitch back to 1.
      stepOn(8, 88); // in the wall
      press('0');
      assertTrue(hero.riding);
      stepOn(120, 120);
      press('0');
      assertFalse(hero.riding || hero.animator.ignoreWalls);
      assertEquals(1, GameManager.combatSwitch);
   }

   @Test
   public void i_theSpiritEldersQuestOpensTheSpiritTreeAndEndsTheFreeMount() throws Exception {
      travel(216, 312, "61");
      talkTo(1);
      assertEquals(5, EventManager.systemIntValues[0]);
      kill(31);
      pageThrough();
      talkTo(1);
      // Handing in the spirit elder's quest jumps the step from 5 to 15.
      assertEquals(15, EventManager.systemIntValues[0]);
      // Item 154 is what the upgrade uses up; it is given here so the upgrade can go ahead.
      SpiritManager.hero.changeItemCount(154, 1, true);
      short[] passive = ConfigLoader.getPassiveStats(1);
      keys(new int[] {SOFT_RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE}); // the spirit tree, its grid, the menu
      // The private hitCounter serves as the menu cursor here; UP is pressed until it reads 0, at
      // most three times.
      for (int i = 0; i < 3 && ((Number) field(scene(), "hitCounter")).intValue() != 0; i++) {
         press(UP); // to 升级
      }
      press(FIRE);
      assertEquals(0, ConfigLoader.countItem(154));
      // The first passive slot now holds the upgrade id taken from entry 14 of passive 1.
      assertEquals(passive[14], ((short[]) field(scene(), "passiveSlots"))[0]);
      keys(new int[] {SOFT_RIGHT, SOFT_RIGHT});
      assertEquals(0, GameManager.getMode());
      press('0');
      // Once the step has reached 15, '0' no longer mounts the hero.
      assertFalse(SpiritManager.hero.riding);
   }

   @Test
   public void j_atStep16TheWayOutOfTheForestAsksToBuyTheRestOfTheStory() throws Exception {
      talkTo(4);
      assertEquals(16, EventManager.systemIntValues[0]);
      // The first prompt is refused; with the purchase unpaid, the level is still 61 a second
      // later and values[6] stays 0.
      promptAtTheGate();
      press(FIRE);
      assertEquals(0, MessageBox.getType());
      assertEquals("\u8d2d\u4e70\u672a\u6210\u529f\u3002", Game.messages.elementAt(0));
      Thread.sleep(1000);
      assertEquals("61", Config.levelId);
      assertEquals(0, PlayerData.values[6]);
      promptAtTheGate();
      // paid is set only around this one press and reset straight after, so the purchase goes
      // through once and values[6] becomes 1.
      SmsBilling.paid = true;
      press(FIRE);
      SmsBilling.paid = false;
      assertEquals(1, PlayerData.values[6]);
      // Ends the class back on level 2.
      travel(160, 8, "2");
   }

   private static void promptAtTheGate() throws Exception {
      // Standing on the gate raises MessageBox type 13 within 3 s; the hero is then moved off the
      // gate while the prompt stays up.
      stepOn(160, 8);
      for (int i = 0; i < 60 && MessageBox.getType() == 0; i++) {
         Thread.sleep(50);
      }
      assertEquals(13, MessageBox.getType());
      stepOn(160, 60);
   }

   private static TaskManager mainTask() {
      // The first entry of kind zero is treated as the main quest.
      return (TaskManager) TaskManager.kindZeroEntries.elementAt(0);
   }

   private static boolean waitForDialog() throws Exception {
      for (int i = 0; i < 100 && !EventManager.INSTANCE.dialogManager.visible; i++) {
         Thread.sleep(50);
      }
      // The extra 400 ms come after the loop, so a dialog that closes during them makes this
      // return false.
      Thread.sleep(400);
      return EventManager.INSTANCE.dialogManager.visible;
   }

   private static boolean waitForEnd() throws Exception {
      // Waits up to 5 s for both the events and the dialog to finish.
      for (int i = 0; i < 100 && (EventManager.hasUnfinishedEvent() || EventManager.INSTANCE.dialogManager.visible); i++) {
         Thread.sleep(50);
      }
      return !EventManager.hasUnfinishedEvent() && !EventManager.INSTANCE.dialogManager.visible;
   }
}
