package unnamed;

/**
 * Entry of IntKeyTable, linked to the next entry of its bucket through next. hash is the key's
 * hashCode.
 */
public final class HashNode {
   public int hash;
   public Object key;
   Object value;
   public HashNode next;

   HashNode(IntKeyTable table) {
   }
}
