package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A boss (type 104): it walks at the hero while the hero is within 96 px, strikes when close and
 * makes every third blow the skill numbered in its animation name ("x_69.ani" casts 69), with the
 * delay of stat 16 between blows. Like the other foes it holds off while the hero rides.
 */
public final class BossActor extends Mover {
   private int cooldown = 0;
   private int blows = 0;

   public BossActor(short type, int id) {
      super(type, id);
   }

   public final void handleInput() {
   }

   protected final void update() {
      if (GameManager.combatSwitch == 0 || !this.isReady()) {
         return;
      }
      if (this.cooldown > 0) {
         this.cooldown--;
      }
      if (this.moveSteps != 0) {
         Mover.steer(this);
         return;
      }
      Mover hero = SpiritManager.hero;
      int dx = hero.player.anchorX - this.player.anchorX;
      int dy = hero.player.anchorY - this.player.anchorY;
      if (Math.abs(dx) > 32 || Math.abs(dy) > 32) {
         if (Math.abs(dx) <= 96 && Math.abs(dy) <= 96) {
            Mover.chase(this, hero, true);
         }
         return;
      }
      if (this.cooldown > 0) {
         return;
      }
      this.cooldown = this.getStat(16, false);
      // Direction to the hero: 0 up, 1 side, 2 down; a hero to the left mirrors the side.
      int direction = Math.abs(dx) > Math.abs(dy) ? 1 : dy < 0 ? 0 : 2;
      int flip = direction == 1 && dx < 0 ? 1 : 0;
      if (++this.blows % 3 == 0) {
         this.setAction(direction, flip);
         this.skillId = Integer.parseInt(this.aniName.substring(this.aniName.indexOf("_") + 1, this.aniName.length() - 4));
         return;
      }
      this.playAction(12 + direction, 1, direction, flip);
   }

   protected final void render(Graphics g) {
   }
}
