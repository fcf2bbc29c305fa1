/*
 * Starts one new game for the whole class, then checks level one's size, the hero's start position
 * and the camera, that a wall stops walking, and that travel events move the hero between levels
 * one and two to fixed targets. It also checks how hiding, showing and setting tiles change a
 * cell's wall flag. The tests run in name order and share the hero's position.
 */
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
      // Level one is 24 columns wide and the hero starts at pixel 192, 240. After one second the
      // camera has moved so that the hero is drawn at the screen's horizontal centre.
      assertEquals(24, TileMap.getColumns());
      assertEquals(192, SpiritManager.hero.player.anchorX);
      assertEquals(240, SpiritManager.hero.player.anchorY);
      Thread.sleep(1000);
      assertEquals(Screen.width / 2, SpiritManager.hero.getX());
   }

   @Test
   public void b_theHouseWallStopsTheHeroWalkingUp() throws Exception {
      // The key code -1 is held here to walk up. The hero must get above pixel 150 but stop with
      // anchorY minus 6 at or below 8 * 16 = 128, held back by the wall.
      stepOn(64, 170);
      GameFlags.setKeyDown(-1);
      Thread.sleep(2500);
      GameFlags.setKeyUp(-1);
      int y = SpiritManager.hero.player.anchorY;
      assertTrue("walked up to the wall, y=" + y, y < 150 && y - 6 >= 8 * 16);
   }

   @Test
   public void c_theTravelEventsGoToLevelTwoAndBackToTheirTargetsButNotPastTheShutBoulders() throws Exception {
      // Each row gives a start x and y, the key held to walk onto a travel event from that side,
      // and the direction then tried against the boulders. The level must still be "1" afterwards.
      int[][] walks = {{192, 420, DOWN, 1}, {150, 462, RIGHT, 3}, {240, 462, LEFT, 2}}; // from the north, west, east
      for (int i = 0; i < walks.length; i++) {
         stepOn(walks[i][0], walks[i][1]);
         GameFlags.setKeyDown(walks[i][2]);
         Thread.sleep(1500);
         GameFlags.setKeyUp(walks[i][2]);
         Thread.sleep(500);
         assertEquals("1", Config.levelId);
         assertFalse(SpiritManager.hero.tryMove(walks[i][3], -1)); // up against the boulders
      }
      // Level two is 15 columns wide and puts the hero at 7 * 16, 4 * 16 = 112, 64. Travelling
      // back puts him at 192, 416.
      travel(192, 470, "2");
      assertEquals(15, TileMap.getColumns());
      assertEquals(7 * 16, SpiritManager.hero.player.anchorX);
      assertEquals(4 * 16, SpiritManager.hero.player.anchorY);

      travel(120, 30, "1");
      assertEquals(12 * 16, SpiritManager.hero.player.anchorX);
      assertEquals(26 * 16, SpiritManager.hero.player.anchorY);
   }

   @Test
   public void d_coveredCellsLoseTheirWallUntilUncoveredButASetTileStays() {
      // A column of -1 also counts as wall. The later checks show that the hide and show calls
      // cover cells 3,4 and 4,4. After a later show, the tile written with setTileAt gets its wall
      // back, but the one written with setTile keeps tile 0 and stays open.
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
