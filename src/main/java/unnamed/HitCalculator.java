/*
 * Runs a hit effect's animation and works out the damage it deals to a sprite it touches. The
 * constructor loads the effect animation for a skill and totals the frames of the chosen action.
 * tryHit is then called for each candidate target. On a new animation frame that collides, it sums
 * the attack and defence modifiers of both sides' effects and buffs and writes attack, defence and item values into the target's
 * stats. It then asks Screen.computeDamage for the result, which it leaves in damage.
 */
package unnamed;

public final class HitCalculator {

  public HitCalculator(int side, int skillId, int action, int flip, int anchorX, int anchorY, Mover owner) {
    animation = null;
    frameTotal = 0;
    // no frame has been tested yet
    testedAction = -1;
    short fxId = ConfigLoader.getSkillStats(skillId)[4];
    animation = SpritePlayer.loadPlayer("magic_" + fxId + ".ani", (byte) 0);
    if (fxId == 7) {
      Config.blockingEnabled = true;
    }
    // Action 3 plays the animation's action 1.
    if (action == 3) {
      animation.setAction(1, flip);
    } else {
      animation.setAction(action, flip);
    }
    animation.anchorX = anchorX;
    animation.anchorY = anchorY;
    this.owner = owner;
    this.side = side;
    this.skillId = skillId;
    int rangeIndex = animation.getActionIndex() << 1;
    // Sums frame durations over the action's range: a frame whose third triple value is 0 counts
    // once, n counts n + 1, so values 0, 2, 0 give 1 + 3 + 1 = 5.
    for (int frameIdx = animation.getData().actionRanges[rangeIndex]; frameIdx < animation.getData().actionRanges[rangeIndex + 1]; frameIdx++) {
      short hold = animation.getData().frameTimes[frameIdx * 3 + 2];
      frameTotal += hold == 0 ? 1 : hold + 1;
    }

  }

  public final boolean tryHit(Mover s) {
    if (owner.equals(s)) {
      return false;
    }
    // testedAction holds the action index and testedFrame the frame, as assigned below, so a
    // target is hit at most once per action frame.
    if (testedAction == animation.getCurrentAction() && testedFrame == animation
            .getFrame()) {
      return false;
    }
    if (Screen.collides(animation, 4, false, s.player, 3, true)) {
      short skillStats[] = ConfigLoader.getSkillStats(skillId);
      
      testedAction = animation.getCurrentAction();
      testedFrame = animation.getFrame();
      int ownerEffectFlat = 0;
      int attackBonus = 0;
      int targetEffectFlat = 0;
      int ownerBuffFlat = 0;
      int defenceBonus = 0;
      int targetBuffFlat = 0;
      // Slots whose id is -1 are empty. A record value strictly between 10000 and 20000 in
      // magnitude adds value % 10000 as a flat amount, so 10050 adds 50. Any other value adds that
      // percentage of base stat 4, so 30 with stat 200 adds 60. The owner reads record index 2;
      // the target loops below read index 3 against stat 5.
      for (int slot = 0; slot < owner.effects.length; slot++) {
        if (owner.effects[slot][1] == -1) {
          continue;
        }
        short item[];
        if (Math.abs((item = ConfigLoader.getEffectStats(owner.effects[slot][1]))[2]) > 10000 && Math.abs(item[2]) < 20000) {
          ownerEffectFlat += item[2] % 10000;
        } else {
          attackBonus += (owner.getStat(4, false) * (item[2] % 20000)) / 100;
        }
      }

      attackBonus += ownerEffectFlat;
      for (int slot = 0; slot < owner.buffs.length; slot++) {
        if (owner.buffs[slot][1] == -1) {
          continue;
        }
        short item[];
        if (Math.abs((item = ConfigLoader.getEffectStats(owner.buffs[slot][1]))[2]) > 10000 && Math.abs(item[2]) < 20000) {
          ownerBuffFlat += item[2] % 10000;
        } else {
          attackBonus += (owner.getStat(4, false) * (item[2] % 20000)) / 100;
        }
      }

      attackBonus += ownerBuffFlat;
      for (int slot = 0; slot < s.effects.length; slot++) {
        if (s.effects[slot][1] == -1) {
          continue;
        }
        short item[];
        if (Math.abs((item = ConfigLoader.getEffectStats(s.effects[slot][1]))[3]) > 10000 && Math.abs(item[3]) < 20000) {
          targetEffectFlat += item[3] % 10000;
        } else {
          defenceBonus += (s.getStat(5, false) * (item[3] % 20000)) / 100;
        }
      }

      defenceBonus += targetEffectFlat;
      for (int slot = 0; slot < s.buffs.length; slot++) {
        if (s.buffs[slot][1] == -1) {
          continue;
        }
        short item[];
        if (Math.abs((item = ConfigLoader.getEffectStats(s.buffs[slot][1]))[3]) > 10000 && Math.abs(item[3]) < 20000) {
          targetBuffFlat += item[3] % 10000;
        } else {
          defenceBonus += (s.getStat(5, false) * (item[3] % 20000)) / 100;
        }
      }

      defenceBonus += targetBuffFlat;
      s.stats[1] = owner.getStat(4, false) + attackBonus;
      s.stats[2] = s.getStat(5, false) + defenceBonus;
      s.stats[3] = skillStats[1];
      s.stats[4] = skillStats[5];
      System.out.println((s.stats[1] - s.stats[2]) * s.stats[4]
          + s.stats[3]);

      int power = ConfigLoader.getBaseValue(skillStats[0]);
      damage = Screen.computeDamage(power, s.stats);
      System.out.println("a:" + damage);
      // Damage is at least 1 before the random bonus.
      if (damage <= 0) {
        damage = 1;
      }
      // Adds Screen.randomInt(1, 10) percent: 50 with a roll of 7 becomes 50 + 350 / 100 = 53.
      damage += (damage * Screen.randomInt(1, 10)) / 100;
      System.out.println("b" + damage);
      return true;
    }
    return false;
  }

  public SpritePlayer animation;
  public int frameTotal;
  public Mover owner;
  public int testedAction;
  public int testedFrame;
  public int side;
  public int skillId;
  public int damage;
}
