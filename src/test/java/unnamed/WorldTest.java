package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the real MIDlet headless, starts a new game from the title and walks the shipped levels.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
   @BeforeClass
   public static void startANewGameOnLevelOne() throws Exception {
      startANewGame();
   }

   @Test
   public void a_newGameOpensLevelOneWithTheHeroAtItsStartAndTheCameraOnHim() throws Exception {
      assertEquals(24, TileMap.getColumns());
      assertEquals(192, SpiritManager.hero.player.anchorX);
      assertEquals(240, SpiritManager.hero.player.anchorY);
      Thread.sleep(1000);
      assertEquals(Screen.width / 2, SpiritManager.hero.getX());
   }

   @Test
   public void b_theHouseWallStopsTheHeroWalkingUp() throws Exception {
      stepOn(64, 170);
      GameFlags.setKeyDown(-1);
      Thread.sleep(2500);
      GameFlags.setKeyUp(-1);
      int y = SpiritManager.hero.player.anchorY;
      assertTrue("walked up to the wall, y=" + y, y < 150 && y - 6 >= 8 * 16);
   }

   @Test
   public void c_theTravelEventsGoToLevelTwoAndBackToTheirTargets() throws Exception {
      stepOn(192, 460);
      waitForLevel("2");
      assertEquals(15, TileMap.getColumns());
      assertEquals(7 * 16, SpiritManager.hero.player.anchorX);
      assertEquals(4 * 16, SpiritManager.hero.player.anchorY);

      stepOn(120, 30);
      waitForLevel("1");
      assertEquals(12 * 16, SpiritManager.hero.player.anchorX);
      assertEquals(26 * 16, SpiritManager.hero.player.anchorY);
   }

   @Test
   public void d_coveredCellsLoseTheirWallUntilUncoveredButASetTileStays() {
      assertTrue(TileMap.isWall(3, 4));
      assertTrue(TileMap.isWall(-1, 10));
      TileMap.hide(true, 3, 4, 4, 4, (byte) 0);
      assertFalse(TileMap.isWall(3, 4));
      TileMap.show(true, 3, 4, 4, 4, (byte) 0);
      assertTrue(TileMap.isWall(4, 4));
      TileMap.setTileAt(3, 4, (byte) 0);
      TileMap.setTile(4, 4, (byte) 0);
      TileMap.show(true, 3, 4, 4, 4, (byte) 0);
      assertTrue(TileMap.isWall(3, 4));
      assertFalse(TileMap.isWall(4, 4));
      TileMap.setTile(4, 4, (byte) -127); // the house wall back
   }
}
