package unnamed;

/**
 * Entry of IntKeyTable, linked to the next entry of its bucket through next. slot is the key's
 * hashCode, value holds the key and key holds the stored value (SpiritManager reads them so).
 */
public final class HashNode {
   public int slot;
   public Object value;
   Object key;
   public HashNode next;

   HashNode(IntKeyTable table) {
   }
}
