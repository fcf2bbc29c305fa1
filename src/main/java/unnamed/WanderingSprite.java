package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WanderingSprite extends Mover {
   private int cooldown = 0;
   private int blows = 0;
   private int lifeTicks = 0;
   private boolean enraged = false;

   public WanderingSprite(short type, int id) {
      super(type, id);
   }

   public final void handleInput() {
   }

   /**
    * Runs only while GameManager.combatSwitch is on and the sprite is active. After 1680 ticks it doubles its max HP and
    * heals by the old max once.
    */
   protected final void update() {
      if (GameManager.combatSwitch != 0) {
         if (this.isReady()) {
            if (this.lifeTicks++ > 1680 && !this.enraged) {
               this.enraged = true;
               this.changeStat(false, false, 0, this.getStat(0, false) << 1);
               this.changeStat(true, true, 0, this.getStat(0, false));
            }

            if (this.cooldown > 0) {
               --this.cooldown;
            }

            // Triggers when the hero's anchor lies in the 288 px square centred on this sprite's
            // anchor, i.e. within 144 px on each axis.
            if (Screen.overlaps(this.player.anchorX - 144, this.player.anchorY - 144, 288, 288, SpiritManager.hero.player.anchorX, SpiritManager.hero.player.anchorY, 0, 0)) {
               if (this.cooldown > 0) {
                  return;
               }

               // Every sixth trigger casts the skill numbered in its name, e.g. "a_12.png" gives 12. A
               // non-numeric part makes parseInt throw.
               if (this.blows >= 5) {
                  this.blows = 0;
                  // the number between "_" and the 4-character extension
                  this.skillId = Integer.parseInt(this.aniName.substring(this.aniName.indexOf("_") + 1, this.aniName.length() - 4));
               } else {
                  this.playAction(14, 1, 2, 0);
                  ++this.blows;
               }

               this.cooldown = this.getStat(16, false);
            }
         }

      }
   }

   protected final void render(Graphics g) {
   }
}
