package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Game data tables. MainCanvas loads property.bin (stat rows, level-up gains, loot, base values
 * as Cells), item.bin (items as MapRegions) and magic.bin (active skills and passives as
 * MapRegions, status effects as Cells) once; every query is static. The only runtime state is
 * the owned count of each item, kept in its record (owned) and written into the save slots.
 */
public final class ConfigLoader {
   /** Cells of property.bin, keyed by id * 8 + kind. */
   private static Hashtable properties = new Hashtable();
   private static Hashtable items = new Hashtable();
   private static Hashtable skills = new Hashtable();
   private static Hashtable passives = new Hashtable();
   private static Hashtable effects = new Hashtable();

   public final boolean loadProperties(String path) {
      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
         this.readCells(in, properties, true);
         in.close();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public final boolean loadItems(String path) {
      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
         this.readRegions(in, items);
         in.close();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Active skills, then passives, then status effects.
    */
   public final boolean loadMagic(String path) {
      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
         this.readRegions(in, skills);
         this.readRegions(in, passives);
         this.readCells(in, effects, false);
         in.close();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * s16 n; n x {s16 id; s8 kind; s8 flags; s8 len; len x s16}. Property cells are keyed by id and
    * kind, effect cells by id alone.
    */
   private final void readCells(DataInputStream in, Hashtable table, boolean byKind) throws IOException {
      int n = in.readShort();
      for (int i = 0; i < n; ++i) {
         short id = in.readShort();
         byte kind = in.readByte();
         byte flags = in.readByte();
         short[] values = readShorts(in);
         table.put(new Integer(byKind ? id * 8 + kind : id), new Cell(this, (byte) id, kind, flags, values));
      }
   }

   /**
    * s16 n; n x {s16 id; UTF name; UTF text; s8 icon; 3 x {s8 len; len x s16}}.
    */
   private final void readRegions(DataInputStream in, Hashtable table) throws IOException {
      int n = in.readShort();
      for (int i = 0; i < n; ++i) {
         short id = in.readShort();
         String name = in.readUTF();
         String text = in.readUTF();
         byte icon = in.readByte();
         table.put(new Integer(id), new MapRegion(this, name, text, icon, readShorts(in), readShorts(in), readShorts(in)));
      }
   }

   private static short[] readShorts(DataInputStream in) throws IOException {
      short[] values = new short[in.readByte()];
      for (int i = 0; i < values.length; ++i) {
         values[i] = in.readShort();
      }
      return values;
   }

   private static MapRegion region(Hashtable table, int id) {
      return (MapRegion) table.get(new Integer(id));
   }

   // ---- items ----

   /**
    * Item record: kind 1 is the 20-short table (bonuses, price, category, refining, quality, level,
    * set); null for an unknown id.
    */
   public static short[] getStats(int id, int kind) {
      MapRegion item = region(items, id);
      if (item == null) {
         return null;
      }
      return kind == 1 ? item.stats : (kind == 2 ? item.table2 : item.table3);
   }

   public static String getItemName(int id) {
      return region(items, id).name;
   }

   /**
    * Null when the item has no description.
    */
   public static String getDescription(int id) {
      MapRegion item = region(items, id);
      return item == null || item.label.length() == 0 ? null : item.label;
   }

   /**
    * How many of the item the player owns.
    */
   public static int countItem(int id) {
      MapRegion item = region(items, id);
      return item == null ? 0 : item.owned;
   }

   /**
    * Adds delta to the owned count and returns the new count.
    */
   public static int addCount(int id, int delta) {
      MapRegion item = region(items, id);
      item.owned += delta;
      return item.owned;
   }

   // ---- active skills (menu and combat share one record) ----

   public static short[] getSkillStats(int id) {
      MapRegion skill = region(skills, id);
      return skill == null ? null : skill.stats;
   }

   public static String getSkillName(int id) {
      return region(skills, id).name;
   }

   public static String getSkillDescription(int id) {
      MapRegion skill = region(skills, id);
      return skill == null ? null : skill.label;
   }

   /**
    * Icon cell of a skill (0..10).
    */
   public static byte getSkillIcon(int id) {
      return (byte) region(skills, id).icon;
   }

   // ---- passives ----

   public static short[] getPassiveStats(int id) {
      MapRegion passive = region(passives, id);
      return passive == null ? null : passive.stats;
   }

   public static String getPassiveDescription(int id) {
      MapRegion passive = region(passives, id);
      return passive == null ? null : passive.label;
   }

   // ---- status effects ----

   public static byte getEffectKind(int id) {
      return ((Cell) effects.get(new Integer(id))).kind;
   }

   public static short[] getEffectStats(int id) {
      return ((Cell) effects.get(new Integer(id))).values;
   }

   // ---- property tables ----

   /**
    * Kind 1 is a sprite's stat row, kind 3 its loot table; null when the table has none.
    */
   public static short[] getPropertyTable(int id, int kind) {
      Cell cell = (Cell) properties.get(new Integer(id * 8 + kind));
      return cell == null ? null : cell.values;
   }

   /**
    * Stat gains for reaching the level.
    */
   public static short[] getBonuses(int level) {
      return getPropertyTable(level, 2);
   }

   /**
    * Damage power in percent for a skill's power key.
    */
   public static int getBaseValue(int key) {
      return getPropertyTable(key, 4)[0];
   }

   // ---- save slot ----

   public static void save(DataOutputStream out) throws IOException {
      out.writeShort(items.size());
      for (Enumeration e = items.keys(); e.hasMoreElements();) {
         Integer id = (Integer) e.nextElement();
         out.writeShort(id.intValue());
         out.writeInt(((MapRegion) items.get(id)).owned);
      }
   }

   public static void load(DataInputStream in) throws IOException {
      reset();
      int n = in.readShort();
      for (int i = 0; i < n; ++i) {
         MapRegion item = region(items, in.readShort());
         int count = in.readInt();
         if (item != null) {
            item.owned = count;
         }
      }
   }

   public static void reset() {
      for (Enumeration e = items.elements(); e.hasMoreElements();) {
         ((MapRegion) e.nextElement()).owned = 0;
      }
   }
}
