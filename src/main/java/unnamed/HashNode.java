package unnamed;

/**
 * Key/value entry for IntKeyTable, linked to another entry through next.
 */
public final class HashNode {
   public int slot;
   public Object value;
   Object key;
   public HashNode next;

   HashNode(IntKeyTable table) {
   }
}
