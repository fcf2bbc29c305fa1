package unnamed;

import java.util.Vector;

/**
 * Scripted battle state that events 4001 to 4005 drive: 4001 turns it on with two parameters (or
 * off), 4002 and 4003 select a box by index, 4004 and 4005 open and close a box by index.
 */
public final class BattleMode {
   public static BattleMode current = null;
   public static boolean active = false;
   /** The box picked by the last select, -1 before any. */
   public static int selected = -1;
   /** Indices of the boxes opened and not closed again. */
   public static Vector opened = new Vector();
   public int param1;
   public int param2;

   public BattleMode(int param1, int param2) {
      this.param1 = param1;
      this.param2 = param2;
      selected = -1;
      opened.removeAllElements();
   }

   public static void select(int index) {
      selected = index;
   }

   public static void open(int index) {
      Integer box = new Integer(index);
      if (!opened.contains(box)) {
         opened.addElement(box);
      }
   }

   public static void close(int index) {
      opened.removeElement(new Integer(index));
   }
}
