package unnamed;

/**
 * Per-sprite settings read from the level's sprite record, and the scripted route the sprite walks.
 */
public final class SpiritAnimator {
   public int id;
   /**
    * Walls do not stop the sprite (the hero sets it while riding).
    */
   public boolean ignoreWalls;
   public boolean flipped;
   public boolean hidden;
   /**
    * The sprite is removed from view: not drawn, no shadow, no events, not on the minimap.
    */
   public boolean removed;
   public short depth;
   /**
    * The route opcode 1000 gives the sprite, or null.
    */
   public AnimationFrame route;
}
