package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WanderingSprite extends Mover {
   private int cooldown = 0;
   private int retries = 0;
   private int idleTicks = 0;
   private boolean retreated = false;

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
            if (this.idleTicks++ > 1680 && !this.retreated) {
               this.retreated = true;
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
               if (this.retries >= 5) {
                  this.retries = 0;
                  String fileName;
                  // the number between "_" and the 4-character extension
                  this.skillId = Integer.parseInt((fileName = this.aniName).substring(fileName.indexOf("_") + 1, fileName.length() - 4));
               } else {
                  this.playAction(14, 1, 2, 0);
                  ++this.retries;
               }

               this.cooldown = this.getStat(16, false);
            }
         }

      }
   }

   protected final void render(Graphics g) {
   }
}
