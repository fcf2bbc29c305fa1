package unnamed;

import java.util.Vector;

/**
 * Short notices ("获得：…") that drift up the middle of the screen and then vanish.
 */
public final class FloatingTextPanel {
   /**
    * ItemInfo entries, oldest first.
    */
   public Vector items = new Vector();

   /**
    * Adds a line under the ones still showing.
    */
   public final void addText(String text) {
      this.items.addElement(new ItemInfo(this, text, Screen.width / 2, Screen.height / 2 + 16 * this.items.size()));
   }

   /**
    * Raises every line one pixel and drops those that have risen 40 pixels above the middle.
    */
   public final void update() {
      for (int i = 0; i < this.items.size(); i++) {
         ItemInfo item = (ItemInfo) this.items.elementAt(i);
         if (--item.posY < Screen.height / 2 - 40) {
            this.items.removeElementAt(i);
            i--;
         }
      }
   }
}
