package unnamed;

/**
 * Loot lying on the map until the hero picks it up; itemId -1 is coins.
 */
public final class DropItem {
   public int itemId;
   public int x;
   public int y;

   /**
    * The manager is not kept.
    */
   public DropItem(SpiritManager manager, int itemId, int x, int y) {
      this.itemId = itemId;
      this.x = x;
      this.y = y;
   }
}
