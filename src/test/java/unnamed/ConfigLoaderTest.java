/*
 * Loads the property, item and magic tables once, as MainCanvas does, and then reads fixed entries
 * back through ConfigLoader's static getters. Each loader returns true on success. The getters
 * read what these loads filled, so the setup has to run before any test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigLoaderTest {
   @BeforeClass
   public static void loadAsMainCanvasDoes() {
      ConfigLoader loader = new ConfigLoader();
      assertTrue(loader.loadProperties("/engine/systemdata/property.bin"));
      assertTrue(loader.loadItems("/engine/systemdata/item.bin"));
      assertTrue(loader.loadMagic("/engine/systemdata/magic.bin"));
   }

   @Test
   public void readsBackAnItemASkillAndALevelTable() {
      assertEquals("福音", ConfigLoader.getItemName(153));
      assertEquals(3, ConfigLoader.getStats(153, 1)[12]);
      // weapon 1 refines into weapon 2
      assertEquals(2, ConfigLoader.getStats(1, 1)[15]);
      // active slot 1 starts unlearned and upgrades into id 12, which casts
      assertEquals(0, ConfigLoader.getSkillStats(1)[8]);
      assertEquals(12, ConfigLoader.getSkillStats(1)[14]);
      assertEquals(1, ConfigLoader.getSkillStats(12)[8]);
      assertTrue(ConfigLoader.getPassiveStats(7)[14] > 7);
      short[] hero = ConfigLoader.getPropertyTable(1, 1);
      assertTrue(hero.length >= 18 && hero[0] > 0 && hero[1] > 0);
      // Table 1 has no entry for column 3, so the getter returns null rather than an empty array.
      assertNull(ConfigLoader.getPropertyTable(1, 3));
      // Bonus group 2 is expected to hold exactly ten values.
      assertEquals(10, ConfigLoader.getBonuses(2).length);
   }
}
