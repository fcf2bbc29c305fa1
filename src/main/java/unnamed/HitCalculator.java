/*
 * Runs a hit effect's animation and works out the damage it deals to a sprite it touches. The
 * constructor loads the effect animation for a skill and totals the frames of the chosen action.
 * tryHit is then called for each candidate target. On a new animation frame that collides, it sums
 * the attack and defence modifiers of both sides' effects and buffs and writes attack, defence and item values into the target's
 * stats. It then asks Screen.computeDamage for the result, which it leaves in damage.
 */
package unnamed;

public final class HitCalculator {

  public HitCalculator(int side, int skillId, int action, int frame, int anchorX, int anchorY, Mover owner) {
    animation = null;
    frameTotal = 0;
    // no frame has been tested yet
    cachedFrame = -1;
    short fxId = ConfigLoader.getSkillStats(skillId)[4];
    animation = SpritePlayer.loadPlayer("magic_" + fxId + ".ani", (byte) 0);
    if (fxId == 7) {
      Config.blockingEnabled = true;
    }
    // Action 3 plays the animation's action 1.
    if (action == 3) {
      animation.setAction(1, frame);
    } else {
      animation.setAction(action, frame);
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
      short fxChar = animation.getData().frameTimes[frameIdx * 3 + 2];
      frameTotal += fxChar == 0 ? 1 : fxChar + 1;
    }

  }

  public final boolean tryHit(Mover s) {
    if (owner.equals(s)) {
      return false;
    }
    // cachedFrame holds the action index and cachedAction the frame, as assigned below, so a
    // target is hit at most once per action frame.
    if (cachedFrame == animation.getCurrentAction() && cachedAction == animation
            .getFrame()) {
      return false;
    }
    if (Screen.collides(animation, 4, false, s.player, 3, true)) {
      short effectItemData[] = ConfigLoader.getSkillStats(skillId);
      
      cachedFrame = animation.getCurrentAction();
      cachedAction = animation.getFrame();
      int orideMinAttack = 0;
      int otherReAttack = 0;
      int otherMinAttack = 0;
      int oridePassMinAttack = 0;
      int otherPassReAttack = 0;
      int otherPassMinAttack = 0;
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
          orideMinAttack += item[2] % 10000;
        } else {
          otherReAttack += (owner.getStat(4, false) * (item[2] % 20000)) / 100;
        }
      }

      otherReAttack += orideMinAttack;
      for (int slot = 0; slot < owner.buffs.length; slot++) {
        if (owner.buffs[slot][1] == -1) {
          continue;
        }
        short item[];
        if (Math.abs((item = ConfigLoader.getEffectStats(owner.buffs[slot][1]))[2]) > 10000 && Math.abs(item[2]) < 20000) {
          oridePassMinAttack += item[2] % 10000;
        } else {
          otherReAttack += (owner.getStat(4, false) * (item[2] % 20000)) / 100;
        }
      }

      otherReAttack += oridePassMinAttack;
      for (int slot = 0; slot < s.effects.length; slot++) {
        if (s.effects[slot][1] == -1) {
          continue;
        }
        short item[];
        if (Math.abs((item = ConfigLoader.getEffectStats(s.effects[slot][1]))[3]) > 10000 && Math.abs(item[3]) < 20000) {
          otherMinAttack += item[3] % 10000;
        } else {
          otherPassReAttack += (s.getStat(5, false) * (item[3] % 20000)) / 100;
        }
      }

      otherPassReAttack += otherMinAttack;
      for (int slot = 0; slot < s.buffs.length; slot++) {
        if (s.buffs[slot][1] == -1) {
          continue;
        }
        short item[];
        if (Math.abs((item = ConfigLoader.getEffectStats(s.buffs[slot][1]))[3]) > 10000 && Math.abs(item[3]) < 20000) {
          otherPassMinAttack += item[3] % 10000;
        } else {
          otherPassReAttack += (s.getStat(5, false) * (item[3] % 20000)) / 100;
        }
      }

      otherPassReAttack += otherPassMinAttack;
      s.stats[1] = owner.getStat(4, false) + otherReAttack;
      s.stats[2] = s.getStat(5, false) + otherPassReAttack;
      s.stats[3] = effectItemData[1];
      s.stats[4] = effectItemData[5];
      System.out.println((s.stats[1] - s.stats[2]) * s.stats[4]
          + s.stats[3]);

      int power = ConfigLoader.getBaseValue(effectItemData[0]);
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
  public int cachedFrame;
  public int cachedAction;
  public int side;
  public int skillId;
  public int damage;
}
