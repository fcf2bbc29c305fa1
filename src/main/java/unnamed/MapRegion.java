package unnamed;

/**
 * Plain holder. owned always starts at 0, and the arrays are kept as passed, not copied.
 */
final class MapRegion {
   public String name;
   public String label;
   public int owned;
   public int icon;
   public short[] stats;
   public short[] table2;
   public short[] table3;

   public MapRegion(ConfigLoader loader, String name, String label, int icon, short[] stats, short[] table2, short[] table3) {
      this.name = name;
      this.label = label;
      this.owned = 0;
      this.icon = icon;
      this.stats = stats;
      this.table2 = table2;
      this.table3 = table3;
   }
}
