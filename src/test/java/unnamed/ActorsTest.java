package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hero, the foes and the loot in the real MIDlet run headless, on the shipped levels: level 1's
 * wolf (sprite 20, a ChaserEnemy) and level 2's bee (sprite 21, a SeekerEnemy that shoots).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorsTest {
   private static PlayerActor hero;

   @BeforeClass
   public static void startTheGameOnLevelOne() throws Exception {
      startANewGame();
      hero = SpiritManager.hero;
   }

   @Test
   public void a_fireChainsFourBlowsThatShowDamageAndHurtTheWolf() throws Exception {
      Mover wolf = standBy(20);
      int hp = wolf.getStat(0, true);
      boolean fourth = false;
      boolean numbers = false;
      for (int i = 0; i < 24 && !fourth; i++) {
         press(FIRE);
         fourth = hero.state >= 21;
         numbers |= ((Vector) field(spirits(), "flyingTexts")).size() > 0;
      }
      assertTrue("the fourth blow of the combo", fourth);
      assertTrue(numbers);
      assertTrue(hero.charge > 0);
      assertTrue(wolf.dead || wolf.getStat(0, true) < hp);
   }

   @Test
   public void b_aKilledWolfGivesExperienceAndLootTheHeroPicksUp() throws Exception {
      int gold = hero.getStat(11, false);
      Mover wolf = null;
      for (int kill = 0; kill < 12 && hero.getStat(11, false) == gold; kill++) {
         hero.changeStat(false, false, 10, 0); // no level-up in between
         wolf = kill(20);
      }
      assertEquals(wolf.getStat(10, false) * 10, hero.getStat(10, false));
      assertEquals(wolf.getStat(11, false) * 100, hero.getStat(11, false) - gold);
      boolean shown = false;
      for (int i = 0; i < 60 && !shown; i++) {
         Vector items = ((FloatingTextPanel) field(spirits(), "floatingText")).items;
         for (int j = 0; j < items.size(); j++) {
            shown |= ((ItemInfo) items.elementAt(j)).label.equals("\u83b7\u5f97\uff1a" + wolf.getStat(11, false) * 100 + "\u91d1\u5e01");
         }
         Thread.sleep(50);
      }
      assertTrue(shown);
   }

   @Test
   public void c_enoughExperienceRaisesTheLevelAndOpensTheLevelUpScreen() throws Exception {
      int level = hero.getStat(12, false);
      int hp = hero.getStat(0, false);
      hero.changeStat(false, false, 10, Screen.expTable[level] - 1);
      kill(20);
      assertEquals(level + 1, hero.getStat(12, false));
      assertEquals(hp + ConfigLoader.getBonuses(level + 1)[0], hero.getStat(0, false));
      for (int i = 0; i < 80 && GameManager.getMode() != 17; i++) {
         Thread.sleep(50);
      }
      assertEquals(17, GameManager.getMode());
      // its tenth line, 135 px below the panel's top, is on the screen
      assertTrue(GameManager.offsetY + GameManager.background.findFrameByTag(8)[1] + 135 + 16 <= Screen.height);
      press(-6);
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void d_aShortcutSkillNeedsItsManaAndCasts() throws Exception {
      hero.slots[0] = 12;
      hero.changeStat(true, false, 1, 0);
      press('1');
      assertTrue(hero.state < 9);
      hero.changeStat(true, false, 1, hero.getStat(1, false));
      boolean cast = false;
      GameFlags.setKeyDown('1');
      for (int i = 0; i < 20 && !cast; i++) {
         Thread.sleep(20);
         cast = hero.state >= 9 && hero.state <= 11;
      }
      GameFlags.setKeyUp('1');
      assertTrue(cast);
      assertTrue(hero.getStat(1, false) - hero.getStat(1, true) > ConfigLoader.getSkillStats(12)[3] - 3);
      assertEquals(ConfigLoader.getSkillStats(12)[2] > 0, hero.slotCooldowns[0] > 0);
      hero.slots[0] = -1;
   }

   @Test
   public void e_theMountCrossesWallsAndIsLeftOnlyOnFreeGround() throws Exception {
      int story = EventManager.systemIntValues[0];
      EventManager.systemIntValues[0] = 5;
      for (int i = 0; i < 20 && !hero.isReady(); i++) {
         Thread.sleep(50);
      }
      press('0');
      assertTrue(hero.lookLeft && hero.animator.active);
      assertEquals(0, GameManager.loadState);
      stepOn(5 * 16 + 8, 5 * 16 + 8); // inside the house
      press('0');
      assertTrue(hero.lookLeft);
      stepOn(192, 240);
      press('0');
      assertFalse(hero.lookLeft || hero.animator.active);
      assertEquals(1, GameManager.loadState);
      EventManager.systemIntValues[0] = story;
   }

   @Test
   public void f_theWolfComesStrikesBackAndRespawnsAtHome() throws Exception {
      Mover wolf = kill(20);
      wolf.stateTimer = wolf.getStat(17, false) - 2;
      Thread.sleep(400);
      assertFalse(wolf.dead);
      assertEquals(wolf.baseY, wolf.player.anchorY, 24);
      assertEquals(wolf.getStat(0, false), wolf.getStat(0, true));
      stepOn(wolf.player.anchorX + 60, wolf.player.anchorY);
      int hp = hero.getStat(0, true);
      for (int i = 0; i < 100 && hero.getStat(0, true) == hp; i++) {
         Thread.sleep(50);
      }
      assertTrue(hero.getStat(0, true) < hp);
      assertTrue(Math.abs(hero.player.anchorX - wolf.player.anchorX) < 50);
   }

   @Test
   public void f2_aScriptedPathGoesRoundTheHouseOneTileAtATime() {
      PathFinder finder = new PathFinder();
      finder.startCol = 2;
      finder.startRow = 6;
      finder.aimCol = 10;
      finder.aimRow = 6;
      short[][] track = finder.findPath();
      int col = 2;
      int row = 6;
      for (int i = 0; i < track.length; i++) {
         assertEquals(1, Math.abs(track[i][0] - col) + Math.abs(track[i][1] - row));
         col = track[i][0];
         row = track[i][1];
         assertFalse(TileMap.isWall(col, row));
      }
      assertEquals(10, col);
      assertEquals(6, row);
      assertTrue(track.length > 8);
   }

   @Test
   public void g_theBeeShootsAndTheShotHurtsTheHero() throws Exception {
      stepOn(192, 460);
      waitForLevel("2");
      Mover bee = SpiritManager.findSprite(21);
      hero.changeStat(true, false, 0, hero.getStat(0, false));
      stepOn(bee.player.anchorX + 80, bee.player.anchorY);
      int hp = hero.getStat(0, true);
      boolean shot = false;
      for (int i = 0; i < 100 && hero.getStat(0, true) == hp; i++) {
         shot |= ((Vector) field(spirits(), "projectiles")).size() > 0;
         Thread.sleep(30);
      }
      assertTrue(shot);
      assertTrue(hero.getStat(0, true) < hp);
   }

   @Test
   public void h_deathShowsTheGameOverPanel() throws Exception {
      hero.changeStat(true, false, 0, 1);
      Mover bee = SpiritManager.findSprite(21);
      hero.setX(bee.player.anchorX + 80, false);
      for (int i = 0; i < 100 && GameManager.getMode() != 20; i++) {
         Thread.sleep(50);
      }
      assertEquals(20, GameManager.getMode());
   }

   /** Puts the hero, healed, right above the living foe, facing it. */
   private static Mover standBy(int id) throws Exception {
      hero.changeStat(true, false, 0, hero.getStat(0, false));
      Mover foe = SpiritManager.findSprite(id);
      if (foe.dead) {
         foe.stateTimer = foe.getStat(17, false) - 2;
         for (int i = 0; i < 40 && foe.dead; i++) {
            Thread.sleep(50);
         }
         Thread.sleep(100);
      }
      stepOn(foe.player.anchorX, foe.player.anchorY - 20);
      hero.setAction(2, 0);
      return foe;
   }

   private static Mover kill(int id) throws Exception {
      Mover foe = standBy(id);
      foe.changeStat(true, false, 0, 1);
      for (int i = 0; i < 30 && !foe.dead; i++) {
         stepOn(foe.player.anchorX, foe.player.anchorY - 20);
         press(FIRE);
      }
      assertTrue(foe.dead);
      return foe;
   }

   private static Object spirits() throws Exception {
      return field(Config.world, "spirits");
   }
}
