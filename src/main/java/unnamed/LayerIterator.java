package unnamed;

/**
 * Walks the values of an IntKeyTable. The caller steps index down through items until it finds a
 * non-empty bucket and stores it in pending (SpriteLayer.saveAll does this); current() then hands
 * out pending's value and moves pending along the chain.
 */
public final class LayerIterator {
   public HashNode pending;
   public int index;
   public HashNode[] items;

   LayerIterator(HashNode[] items) {
      this.items = items;
      this.index = items.length;
   }

   public final Object current() {
      HashNode node = this.pending;
      this.pending = node.next;
      return node.value;
   }
}
