package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

/**
 * Starts the real MIDlet headless, as GameMidlet joins the game, and drives it with the keys a
 * player presses. Each test class runs in a JVM of its own, so each starts the game afresh.
 */
final class GameHarness {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   /** Starts the MIDlet, answers yes to the sound prompt and waits through the logos and loading for the title. */
   static void openTheTitle() throws Exception {
      startTheMidlet();
      for (int i = 0; i < 50 && state() == 5; i++) {
         press(SOFT_LEFT);
      }
      waitForTitle();
   }

   static void startTheMidlet() {
      org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "com.hf.base.GameMidlet"});
   }

   /** Opens the title and starts a new game on level 1 with its first entry. */
   static void startANewGame() throws Exception {
      openTheTitle();
      newGameFromTheTitle();
   }

   /** Takes the title's first entry and waits for level 1. */
   static void newGameFromTheTitle() throws Exception {
      for (int i = 0; i < 20 && state() == 3 && scene() instanceof TitleMenu; i++) {
         press(FIRE);
      }
      waitForLevel("1");
   }

   /** Quits the running game to the title as the system menu does. */
   static void quitToTitle() throws Exception {
      EventManager.activeEvents.removeAllElements();
      EventManager.INSTANCE.dialogManager.visible = false;
      GameManager.exitRequested = true;
      MainCanvas.showTipScreen(1);
      waitForTitle();
   }

   static void waitForTitle() throws Exception {
      for (int i = 0; i < 400 && !(state() == 3 && scene() instanceof TitleMenu); i++) {
         Thread.sleep(50);
      }
   }

   /** Waits until the loading screen has come and the game runs the given level on the field. */
   static void waitForLevel(String level) throws Exception {
      boolean loading = false;
      for (int i = 0; i < 400 && !(loading && state() == 3 && level.equals(Config.levelId) && scene() instanceof GameManager && GameManager.getMode() == 0 && SpiritManager.hero != null); i++) {
         loading |= state() == 2;
         Thread.sleep(50);
      }
      assertTrue("level " + level + " did not open", loading && state() == 3 && level.equals(Config.levelId));
      Thread.sleep(300);
   }

   /** Takes the hero to the level of the travel area at x, y and waits for it to open. */
   static void travel(int x, int y, String level) throws Exception {
      stepOn(x, y);
      waitForLevel(level);
   }

   /** Puts the hero, healed, right above the living foe, facing it. */
   static Mover standBy(int id) throws Exception {
      Mover hero = SpiritManager.hero;
      hero.changeStat(true, false, 0, hero.getStat(0, false));
      Mover foe = SpiritManager.findSprite(id);
      if (foe.dead) {
         foe.respawnTimer = foe.getStat(17, false) - 2;
         for (int i = 0; i < 40 && foe.dead; i++) {
            Thread.sleep(50);
         }
         Thread.sleep(100);
      }
      stepOn(foe.player.anchorX, foe.player.anchorY - 20);
      hero.setAction(2, 0);
      return foe;
   }

   /** Brings the foe down to its last point of life and strikes it until it falls. */
   static Mover kill(int id) throws Exception {
      Mover foe = standBy(id);
      foe.changeStat(true, false, 0, 1);
      for (int i = 0; i < 30 && !foe.dead; i++) {
         stepOn(foe.player.anchorX, foe.player.anchorY - 20);
         press(FIRE);
      }
      assertTrue(foe.dead);
      return foe;
   }

   /** Stands below the sprite, talks to it with fire and pages through all that follows. */
   static void talkTo(int spriteId) throws Exception {
      standBelow(spriteId);
      press(FIRE);
      pageThrough();
   }

   /** Puts the hero just below the sprite, where fire talks to it. */
   static Mover standBelow(int spriteId) throws Exception {
      Mover npc = SpiritManager.findSprite(spriteId);
      stepOn(npc.player.anchorX, npc.player.anchorY + 16);
      Thread.sleep(300);
      return npc;
   }

   /** Presses fire on each dialog shown until the events have run out. */
   static void pageThrough() throws Exception {
      Thread.sleep(300);
      for (int i = 0; i < 100 && (EventManager.hasUnfinishedEvent() || EventManager.INSTANCE.dialogManager.visible); i++) {
         Thread.sleep(400);
         if (EventManager.INSTANCE.dialogManager.visible && MessageBox.getType() == 0) {
            press(FIRE);
         }
      }
   }

   static void stepOn(int x, int y) {
      SpiritManager.hero.setX(x, false);
      SpiritManager.hero.setY(y, false);
   }

   static void press(int key) throws InterruptedException {
      GameFlags.setKeyDown(key);
      Thread.sleep(100);
      GameFlags.setKeyUp(key);
      Thread.sleep(100);
   }

   static void keys(int[] codes) throws InterruptedException {
      for (int i = 0; i < codes.length; i++) {
         press(codes[i]);
      }
   }

   /** MainCanvas's state: 5 the sound prompt, 2 loading, 3 running the title or the game. */
   static int state() throws Exception {
      return ((Integer) field(MainCanvas.class, null, "state")).intValue();
   }

   static Object scene() throws Exception {
      return field(MainCanvas.class, null, "currentScene");
   }

   static Object field(Object owner, String name) throws Exception {
      return field(owner.getClass(), owner, name);
   }

   private static Object field(Class type, Object owner, String name) throws Exception {
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }
}
