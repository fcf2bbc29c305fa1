/*
 * A plain holder for a text label and the x and y position where it sits.
 */
package unnamed;

public final class ItemInfo {
   public int posX;
   public int posY;
   public String label;


   public ItemInfo(FloatingTextPanel host, String label, int posX, int posY) {
      this.posX = posX;
      this.posY = posY;
      this.label = label;
   }
}
