/*
 * Plays the game through tests that share one session and one hero, so each test starts from the
 * world the one before it left. The tests run in ascending name order (a, b, c, d, f, f2, g0 to
 * g6, h, i), and that order is required: the g tests move the hero to level 2 and then to map 61,
 * and i begins by leaving the game-over panel that h opens. Each wait is a loop with a fixed
 * number of Thread.sleep tries, so a failure ends the loop instead of hanging. The helpers at the
 * end poll a foe's action state and reach the world's sprite container.
 */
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
 * wolf (sprite 20, a ChaserEnemy), level 2's bee (21, a SeekerEnemy that shoots), scarecrow (41, a
 * BlankSprite) and trap (40), and the forest's (map 61) penned fiend (33, a FrameEnemy), boss (30),
 * turret (32, a WanderingSprite) and robot (31).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActorsTest {
   /**
    * Assigned here and again in i after the new game, so it always points at the hero that
    * SpiritManager holds at that moment.
    */
   private static PlayerActor hero;

   /**
    * Runs once for the whole class, so every later test begins on the level 1 session this method
    * starts.
    */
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
      // Presses fire at most 24 times and stops once hero.state reaches 21, which counts as the
      // fourth blow. The damage-number list is checked after every press because the numbers can
      // disappear before the loop ends.
      for (int i = 0; i < 24 && !fourth; i++) {
         press(FIRE);
         fourth = hero.state >= 21;
         numbers |= ((Vector) field(spirits(), "damageNumbers")).size() > 0;
      }
      assertTrue("the fourth blow of the combo", fourth);
      assertTrue(numbers);
      assertTrue(hero.comboCount > 0);
      // Either outcome passes, because the combo may already have killed the wolf.
      assertTrue(wolf.dead || wolf.getStat(0, true) < hp);
   }

   @Test
   public void b_aKilledWolfGivesExperienceAndLootTheHeroPicksUp() throws Exception {
      int gold = hero.getStat(11, false);
      Mover wolf = null;
      // Kills wolves, at most 12, until gold (stat 11) changes. Experience (stat 10) is set to 0
      // before each kill, so only the last kill counts toward the check below.
      for (int kill = 0; kill < 12 && hero.getStat(11, false) == gold; kill++) {
         hero.changeStat(false, false, 10, 0); // no level-up in between
         wolf = kill(20);
      }
      // Example: a wolf whose stat 10 is 3 leaves the hero with 30 experience, and its stat 11
      // times 100 is the gold gained.
      assertEquals(wolf.getStat(10, false) * 10, hero.getStat(10, false));
      assertEquals(wolf.getStat(11, false) * 100, hero.getStat(11, false) - gold);
      boolean shown = false;
      for (int i = 0; i < 60 && !shown; i++) {
         Vector items = ((FloatingTextPanel) field(spirits(), "floatingText")).items;
         for (int j = 0; j < items.size(); j++) {
            // The expected label puts the gold gained between a fixed prefix and suffix. The
            // floating-text list is read again on each of the 60 tries.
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
      // Sets experience one below Screen.expTable[level], so the wolf's experience takes the hero
      // over the threshold. Max HP must then grow by entry 0 of the new level's bonuses.
      hero.changeStat(false, false, 10, Screen.expTable[level] - 1);
      kill(20);
      assertEquals(level + 1, hero.getStat(12, false));
      assertEquals(hp + ConfigLoader.getBonuses(level + 1)[0], hero.getStat(0, false));
      // Waits up to 80 × 50 ms, which is 4 s, for mode 17, the level-up screen.
      for (int i = 0; i < 80 && GameManager.getMode() != 17; i++) {
         Thread.sleep(50);
      }
      assertEquals(17, GameManager.getMode());
      // its tenth line, 135 px below the panel's top, is on the screen
      assertTrue(GameManager.offsetY + GameManager.background.findFrameByTag(8)[1] + 135 + 16 <= Screen.height);
      // Key code -6 closes the screen and sets the mode back to 0.
      press(-6);
      assertEquals(0, GameManager.getMode());
   }

   @Test
   public void d_aShortcutSkillNeedsItsManaAndCasts() throws Exception {
      // Puts skill 12 in slot 0 and sets mana (stat 1) to 0, so this first press must be refused
      // and state stays below 9.
      hero.slots[0] = 12;
      hero.changeStat(true, false, 1, 0);
      press('1');
      assertTrue(hero.state < 9);
      // Fills mana to its maximum, then holds the key down instead of tapping it and polls 20 × 20
      // ms for an action state from 9 to 11.
      hero.changeStat(true, false, 1, hero.getStat(1, false));
      boolean cast = false;
      GameFlags.setKeyDown('1');
      for (int i = 0; i < 20 && !cast; i++) {
         Thread.sleep(20);
         cast = hero.state >= 9 && hero.state <= 11;
      }
      GameFlags.setKeyUp('1');
      assertTrue(cast);
      int mana = hero.getStat(1, true);
      // Passes when the mana spent is at least the skill's cost (entry 3) minus 2.
      assertTrue(hero.getStat(1, false) - mana > ConfigLoader.getSkillStats(12)[3] - 3);
      assertTrue(hero.slotCooldowns[0] > 0);
      for (int i = 0; i < 20 && hero.state >= 9 && hero.state <= 11; i++) {
         Thread.sleep(50);
      }
      press('1'); // again while the shortcut rests: refused
      assertTrue(hero.state < 9 || hero.state > 11);
      assertTrue(hero.getStat(1, true) >= mana);
      // Empties slot 0 again so the shortcut does not affect later tests.
      hero.slots[0] = -1;
   }

   @Test
   public void f_theWolfComesStrikesBackAndRespawnsAtHome() throws Exception {
      Mover wolf = kill(20);
      // Sets the respawn timer two below stat 17, so the wolf should be back within the 400 ms
      // wait.
      wolf.respawnTimer = wolf.getStat(17, false) - 2;
      Thread.sleep(400);
      assertFalse(wolf.dead);
      assertEquals(wolf.baseY, wolf.player.anchorY, 24);
      assertEquals(wolf.getStat(0, false), wolf.getStat(0, true));
      // Puts the hero 60 px to the right of the wolf and waits up to 5 s for a hit. Ending within
      // 50 px of the hero shows the wolf came to it.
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
      // Tests only the path finder on the current map, from cell (2,6) to (10,6). A straight line
      // would take 8 steps, so more than 8 steps shows the path goes around something.
      PathFinder finder = new PathFinder();
      finder.startCol = 2;
      finder.startRow = 6;
      finder.aimCol = 10;
      finder.aimRow = 6;
      short[][] track = finder.findPath();
      int col = 2;
      int row = 6;
      for (int i = 0; i < track.length; i++) {
         // Each step must be to one of the four neighbouring cells (a Manhattan distance of 1),
         // and the new cell must not be a wall.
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
   public void g0_theBeeShootsAndTheShotHurtsTheHero() throws Exception {
      travel(192, 470, "2");
      Mover bee = SpiritManager.findSprite(21);
      // Fills the hero's HP before the bee starts shooting.
      hero.changeStat(true, false, 0, hero.getStat(0, false));
      stepOn(bee.player.anchorX + 80, bee.player.anchorY);
      int hp = hero.getStat(0, true);
      boolean shot = false;
      for (int i = 0; i < 100 && hero.getStat(0, true) == hp; i++) {
         // The projectile list is checked on every try because a shot can hit and be removed
         // between checks.
         shot |= ((Vector) field(spirits(), "projectiles")).size() > 0;
         Thread.sleep(30);
      }
      assertTrue(shot);
      assertTrue(hero.getStat(0, true) < hp);
   }

   @Test
   public void g1_theScarecrowOnlyStandsAndFallsToBlows() throws Exception {
      Mover dummy = SpiritManager.findSprite(41);
      int x = dummy.player.anchorX;
      int experience = hero.getStat(10, false);
      int level = hero.getStat(12, false);
      Thread.sleep(1000);
      // After 1 s the scarecrow has not moved and has not entered action 12 or any action above
      // it.
      assertEquals(x, dummy.player.anchorX);
      assertTrue(dummy.state < 12);
      kill(41);
      assertTrue(hero.getStat(10, false) > experience || hero.getStat(12, false) > level);
   }

   @Test
   public void g2_theTrapStrikesWhoStepsOnIt() throws Exception {
      Mover trap = SpiritManager.findSprite(40);
      hero.changeStat(true, false, 0, hero.getStat(0, false));
      // At 40 px away the hero is outside the trap's box of ±16 px, so HP must stay full. The
      // offset of 4 px on the next step puts the hero inside that box.
      stepOn(trap.player.anchorX + 40, trap.player.anchorY);
      Thread.sleep(500);
      assertEquals(hero.getStat(0, false), hero.getStat(0, true));
      stepOn(trap.player.anchorX + 4, trap.player.anchorY + 4);
      boolean struck = false;
      for (int i = 0; i < 60 && !struck; i++) {
         struck = trap.state == 12;
         Thread.sleep(20);
      }
      assertTrue(struck);
      Thread.sleep(300);
      assertTrue(hero.getStat(0, true) < hero.getStat(0, false));
      // The trap is still at x 200, which shows it never moves.
      assertEquals(200, trap.player.anchorX);
   }

   @Test
   public void g3_thePennedFiendComesAsFarAsItsPenAndCastsAtTheHeroNearby() throws Exception {
      travel(216, 312, "61");
      Mover fiend = SpiritManager.findSprite(33);
      int y = fiend.player.anchorY;
      // Puts the hero above the fiend at y 200; a smaller anchorY shows the fiend moved toward the
      // hero.
      stepOn(fiend.player.anchorX, 200);
      for (int i = 0; i < 100 && fiend.player.anchorY == y; i++) {
         Thread.sleep(50);
      }
      assertTrue(fiend.player.anchorY < y); // it comes up to the pen's wall
      hero.changeStat(true, false, 0, hero.getStat(0, false));
      stepOn(fiend.player.anchorX, fiend.player.anchorY - 60);
      assertTrue(casts(fiend));
   }

   @Test
   public void g4_theBossStrikesAndMakesEveryThirdBlowASpell() throws Exception {
      Mover boss = standBy(30);
      boolean struck = false;
      for (int i = 0; i < 100 && !struck; i++) {
         // HP is refilled on every try so the hero survives while the boss's strike (states 12 to
         // 14) is awaited.
         hero.changeStat(true, false, 0, hero.getStat(0, false));
         struck = boss.state >= 12 && boss.state <= 14;
         Thread.sleep(20);
      }
      assertTrue(struck);
      assertTrue(casts(boss));
      boolean thunder = false; // 妖雷 (69), the spell its animation's name gives
      for (int i = 0; i < 100 && !thunder; i++) {
         Vector spells = (Vector) field(spirits(), "skillEffects");
         for (int k = 0; k < spells.size(); k++) {
            thunder |= ((HitCalculator) spells.elementAt(k)).skillId == 69;
         }
         Thread.sleep(10);
      }
      assertTrue(thunder);
   }

   @Test
   public void g5_theTurretShootsButNeverMoves() throws Exception {
      Mover turret = SpiritManager.findSprite(32);
      hero.changeStat(true, false, 0, hero.getStat(0, false));
      stepOn(turret.player.anchorX - 100, turret.player.anchorY);
      boolean shot = false;
      for (int i = 0; i < 100 && !shot; i++) {
         shot = ((Vector) field(spirits(), "projectiles")).size() > 0;
         Thread.sleep(30);
      }
      assertTrue(shot);
      // After firing, the turret is still at (240,200).
      assertEquals(240, turret.player.anchorX);
      assertEquals(200, turret.player.anchorY);
   }

   @Test
   public void g6_theRobotBelowHalfItsLifeTurnsIntoItsSecondForm() throws Exception {
      Mover robot = standBy(31);
      // Sets HP one below half the maximum; with a maximum of 100 it becomes 49.
      robot.changeStat(true, false, 0, robot.getStat(0, false) / 2 - 1);
      stepOn(robot.player.anchorX + 150, robot.player.anchorY);
      for (int i = 0; i < 100 && !"jiqiren2_68.ani".equals(name(robot)); i++) {
         Thread.sleep(50);
      }
      assertEquals("jiqiren2_68.ani", robot.player.name);
      // The shown animation has changed to form 2, but aniName still holds form 1.
      assertEquals("jiqiren1_68.ani", robot.aniName);
   }

   @Test
   public void h_deathShowsTheGameOverPanel() throws Exception {
      standBy(30);
      // Leaves the hero with 1 HP beside the boss, so the next hit should end the game, which is
      // mode 20.
      hero.changeStat(true, false, 0, 1);
      for (int i = 0; i < 100 && GameManager.getMode() != 20; i++) {
         Thread.sleep(50);
      }
      assertEquals(20, GameManager.getMode());
   }

   @Test
   public void i_aDebuffThatWearsTheHeroDownEndsTheGameToo() throws Exception {
      press(SOFT_RIGHT); // no revival
      press(FIRE); // any key leaves the panel for the title
      waitForTitle();
      newGameFromTheTitle();
      hero = SpiritManager.hero;
      hero.changeStat(true, false, 0, 1);
      // Only the debuff can take the last point, and the hero's dead flag must stay false while
      // mode 20 appears.
      hero.debuffs[0] = new short[] {20, 1, 5, 1, 3};
      for (int i = 0; i < 100 && GameManager.getMode() != 20; i++) {
         Thread.sleep(50);
      }
      assertEquals(20, GameManager.getMode());
      assertFalse(hero.dead);
   }

   /** The animation the sprite shows; the robot drops its old one for a moment as it changes. */
   private static String name(Mover sprite) {
      SpritePlayer shown = sprite.player;
      return shown == null ? null : shown.name;
   }

   /** The foe casts its spell (actions 9 to 11) within a few seconds, the hero kept alive. */
   private static boolean casts(Mover foe) throws Exception {
      // Refills the hero on each of up to 300 tries of 20 ms, about 6 s in all, so the hero cannot
      // die first.
      for (int i = 0; i < 300; i++) {
         hero.changeStat(true, false, 0, hero.getStat(0, false));
         if (foe.state >= 9 && foe.state <= 11) {
            return true;
         }
         Thread.sleep(20);
      }
      return false;
   }

   private static Object spirits() throws Exception {
      // The tests read damageNumbers, floatingText, projectiles and skillEffects from this object.
      return field(Config.world, "spirits");
   }
}
