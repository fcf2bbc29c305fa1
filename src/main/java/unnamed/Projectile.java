package unnamed;

/**
 * A shot flying at a sprite: it heads for where target stood when it was fired and hurts target by
 * code (bit 28 marks a critical hit) if it reaches it. SpiritManager drops it after 28 ticks.
 */
public final class Projectile {
   public SpritePlayer animation;
   public int x;
   public int y;
   public int age;
   /**
    * The sprite the shot is aimed at.
    */
   public Mover target;
   public int code;
   private int stepX;
   private int stepY;

   public Projectile(Mover target, int code, String name, int x, int y) {
      this.target = target;
      this.code = code;
      this.x = x;
      this.y = y;
      this.animation = SpritePlayer.loadPlayer(name, (byte) 0);
      int dx = target.player.anchorX - x;
      int dy = target.player.anchorY - 12 - y;
      int distance = Math.max(Math.abs(dx), Math.abs(dy));
      if (distance > 0) {
         this.stepX = dx * 8 / distance;
         this.stepY = dy * 8 / distance;
      }
      // Shots going left play the mirrored animation.
      this.animation.setAction(0, dx < 0 ? 1 : 0);
   }

   /**
    * Moves the shot one step; true when it touches the sprite it is aimed at.
    */
   public final boolean advance() {
      this.animation.advance();
      this.x += this.stepX;
      this.y += this.stepY;
      return Screen.overlaps(this.target.player.anchorX - 10, this.target.player.anchorY - 24, 20, 24, this.x, this.y, 0, 0);
   }
}
