package unnamed;

/**
 * A hash table like java.util.Hashtable, keyed by objects (file names, id strings, Integers).
 * Each bucket is a chain of HashNode entries, which SpiritManager also walks by hand. The bucket
 * count is fixed.
 */
public final class IntKeyTable {
   public HashNode[] table = new HashNode[101];
   public int size;

   private final HashNode find(Object key) {
      int hash = key.hashCode();
      HashNode node = this.table[(hash & Integer.MAX_VALUE) % this.table.length];
      while (node != null && !(node.hash == hash && node.key.equals(key))) {
         node = node.next;
      }
      return node;
   }

   /**
    * Returns the value stored under key, or null.
    */
   public final Object get(Object key) {
      HashNode node = this.find(key);
      return node == null ? null : node.value;
   }

   /**
    * Stores value under key, replacing an earlier value.
    */
   public final void put(Object key, Object value) {
      HashNode node = this.find(key);
      if (node == null) {
         int hash = key.hashCode();
         int index = (hash & Integer.MAX_VALUE) % this.table.length;
         node = new HashNode(this);
         node.hash = hash;
         node.key = key;
         node.next = this.table[index];
         this.table[index] = node;
         ++this.size;
      }
      node.value = value;
   }

   public final void clear() {
      for (int i = 0; i < this.table.length; ++i) {
         this.table[i] = null;
      }
      this.size = 0;
   }

   /**
    * Walks the stored values from the last bucket to the first.
    */
   public final LayerIterator iterator() {
      return new LayerIterator(this.table);
   }
}
