package unnamed;

/**
 * Plain holder. state always starts at 0, and the arrays are kept as passed, not copied.
 */
final class MapRegion {
   public String name;
   public String label;
   public int state;
   public int level;
   public short[] vertices;
   public short[] drawOrder;
   public short[] extras;

   public MapRegion(ConfigLoader loader, String name, String label, int level, short[] vertices, short[] drawOrder, short[] extras) {
      this.name = name;
      this.label = label;
      this.state = 0;
      this.level = level;
      this.vertices = vertices;
      this.drawOrder = drawOrder;
      this.extras = extras;
   }
}
