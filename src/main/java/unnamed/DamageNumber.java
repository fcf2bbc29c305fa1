package unnamed;

/**
 * A damage number rising from where a hit landed. SpiritManager.render waits delay drawn frames,
 * then draws it and moves it one offset row (step) a frame until the rows run out.
 */
public final class DamageNumber {
   public int tick;
   /**
    * Numbers on the hero (target 1) show one frame after those on its foes.
    */
   public int delay;
   public int step;
   public byte kind;
   public int value;
   public int x;
   public int y;

   /**
    * The manager and the two middle bytes are not kept.
    */
   public DamageNumber(SpiritManager manager, int value, int x, int y, byte kind, byte unused1, byte unused2, byte target) {
      this.value = value;
      this.x = x;
      this.y = y;
      this.kind = kind;
      this.delay = target + 1;
   }
}
