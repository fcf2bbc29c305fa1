package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A trap (type 105): it never moves, and strikes (action 12) when the hero steps within 16 px of
 * it, then rests for the delay of stat 16.
 */
public final class TrapActor extends Mover {
   private int cooldown = 0;

   public TrapActor(short type, int id) {
      super(type, id);
   }

   public final void handleInput() {
   }

   protected final void update() {
      if (!this.isReady()) {
         return;
      }
      if (this.cooldown > 0) {
         this.cooldown--;
         return;
      }
      Mover hero = SpiritManager.hero;
      if (Screen.overlaps(this.player.anchorX - 16, this.player.anchorY - 16, 32, 32, hero.player.anchorX, hero.player.anchorY, 0, 0)) {
         this.playAction(12, 1, 0, 0);
         this.cooldown = this.getStat(16, false);
      }
   }

   protected final void render(Graphics g) {
   }
}
