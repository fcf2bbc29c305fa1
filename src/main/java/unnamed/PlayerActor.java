/*
 * Drives the player actor. handleInput turns direction key releases into a facing, number keys or
 * touches into casts from six skill slots, key 0 into a riding toggle, ok or select into up to
 * four chained attack hits, and held directions into movement. update plays the animation for each
 * requested hit, counts slot cooldowns down, clears the hit counter 140 ticks after its last new
 * high, and adds 1 to stat 1 every fifth tick. Input sets odd attackPhase values and update moves
 * each to the next even one. saveState and loadState share one field order and must change
 * together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PlayerActor extends Mover {
    /**
     * Ticks left before the hit counter is cleared; update sets it to 140 whenever comboCount
     * passes comboPeak, then counts it down.
     */
    public short comboTimer = 0;
    /**
     * Highest comboCount since the last clear; only a rise above it restarts comboTimer.
     */
    private short comboPeak = 0;
    public byte comboStep = 10;
    public short[][] comboBonuses = {{5, 5}, {10, 10}, {20, 20}, {30, 30}};
    /**
     * Set back to zero by update, together with comboPeak, when comboTimer runs out.
     */
    public short comboCount = 0;
    /**
     * Combo stage: 0 is idle; 1, 3, 5 and 7 are hits requested by handleInput, which update turns
     * into 2, 4, 6 and 8 as it plays each hit; no press is accepted at 8, so the chain ends there.
     */
    private byte attackPhase = 0;
    /**
     * -1 while no combo is running; each accepted press sets it to 10, and the second to fourth
     * presses count only while it is above zero.
     */
    private byte comboWindow = -1;
    /**
     * Skill id in each quick slot, -1 for empty; an index here matches the same index in
     * slotCooldowns and slotRects.
     */
    public short[] slots = new short[6];
    /**
     * Ticks until each slot can cast again; pressing a slot whose value is positive makes
     * handleInput return at once.
     */
    public short[] slotCooldowns = new short[6];
    /**
     * Tick counter for the every-fifth-tick stat change; as a byte it wraps from 127 to -128, and
     * negative multiples of 5 also pass the % 5 test.
     */
    private byte frameCount = 0;

    /**
     * Loaded from zuoji.ani with mode 0 each time a PlayerActor is built.
     */
    public SpritePlayer mountAnimation = null;
    private static int[][] slotRects = {
        {57, 300, 18, 18},
        {78, 300, 18, 18},
        {99, 300, 18, 18},
        {120, 300, 18, 18},
        {141, 300, 18, 18},
        {162, 300, 18, 18}
    };

    //==== 存档 ====

    public final void saveState(DataOutputStream out) throws IOException {
        // The six slot ids and six cooldowns go first as shorts, before the inherited Mover
        // fields, in the same order loadState reads them.
        for (int i = 0; i < slots.length; i++) out.writeShort(slots[i]);
        for (int i = 0; i < slotCooldowns.length; i++) out.writeShort(slotCooldowns[i]);

        {
            DataOutputStream o = out;
            Mover m = this;
            // Only the row count of baseStats is written, and loadState rebuilds rows of exactly 4
            // ints, so baseStats rows must stay 4 wide or the stream goes out of step.
            o.writeInt(m.baseStats.length);
            for (int i = 0; i < m.baseStats.length; i++) {
                for (int j = 0; j < m.baseStats[i].length; j++) o.writeInt(m.baseStats[i][j]);
            }
            // Inventory is stored as a count followed by the int value of each Integer element.
            o.writeInt(m.inventory.size());
            for (int i = 0; i < m.inventory.size(); i++) o.writeInt(((Integer) m.inventory.elementAt(i)).intValue());

            // loadState reads this length but fills the existing equipped array, so a saved length
            // larger than the current array throws ArrayIndexOutOfBoundsException.
            o.writeInt(m.equipped.length);
            for (int i = 0; i < m.equipped.length; i++) o.writeInt(m.equipped[i]);
            // effects, buffs, dots and debuffs are written without lengths, so loadState depends
            // on those arrays having the same shapes when it reads them back.
            for (int i = 0; i < m.effects.length; i++) {
                for (int j = 0; j < m.effects[i].length; j++) o.writeShort(m.effects[i][j]);
            }
            for (int i = 0; i < m.buffs.length; i++) {
                for (int j = 0; j < m.buffs[i].length; j++) o.writeShort(m.buffs[i][j]);
            }
            for (int i = 0; i < m.dots.length; i++) {
                for (int j = 0; j < m.dots[i].length; j++) o.writeShort(m.dots[i][j]);
            }
            for (int i = 0; i < m.debuffs.length; i++) {
                for (int j = 0; j < m.debuffs[i].length; j++) o.writeShort(m.debuffs[i][j]);
            }
            // writeUTF needs a non-null aniName of at most 65535 encoded bytes, or it throws.
            o.writeUTF(m.aniName);
            // Only the low 8 bits of state and variant are kept; loadState reads them back as
            // signed bytes.
            o.writeByte(m.state & 0xFF);
            o.writeByte(m.variant & 0xFF);
            // loadState restores these six animator fields into a new SpiritAnimator, so any other
            // animator field goes back to its default after a load.
            o.writeInt(m.animator.id);
            o.writeBoolean(m.animator.ignoreWalls);
            o.writeBoolean(m.animator.flipped);
            o.writeBoolean(m.animator.hidden);
            o.writeBoolean(m.animator.removed);
            o.writeShort(m.animator.depth);
            o.writeShort(m.tableId);
            o.writeBoolean(m.riding);
            // SpriteLayer
            for (int i = 0; i < m.layer.bounds.length; i++) o.writeShort(m.layer.bounds[i]);
            o.writeShort(m.layer.eventId);
            o.writeByte(m.layer.type & 0xFF);
            o.writeByte(m.layer.flags & 0xFF);
            // The sprite anchor is written here but loadState never reads it; it reads
            // GameManager.savedHeroX and savedHeroY at the end of the stream instead, so these two ints
            // must line up with those reads.
            o.writeInt(m.player.anchorX);
            o.writeInt(m.player.anchorY);
        }
    }

    public final void loadState(DataInputStream in) throws IOException {
        // Reads back exactly what saveState wrote, field by field; a change in order on either
        // side puts every later read out of step.
        for (int i = 0; i < slots.length; i++) slots[i] = in.readShort();
        for (int i = 0; i < slotCooldowns.length; i++) slotCooldowns[i] = in.readShort();

        {
            // baseStats is rebuilt with the saved row count, inventory entries are appended to
            // whatever the Vector already holds, and equipped is filled in place.
            DataInputStream i = in;
            Mover m = this;
            { int rows = i.readInt(); m.baseStats = new int[rows][4]; for (int a = 0; a < rows; a++) for (int b = 0; b < 4; b++) m.baseStats[a][b] = i.readInt(); }
            { int count = i.readInt(); for (int a = 0; a < count; a++) m.inventory.addElement(new Integer(i.readInt())); }
            { int l = i.readInt(); for (int a = 0; a < l; a++) m.equipped[a] = i.readInt(); }
            for (int a = 0; a < m.effects.length; a++) for (int b = 0; b < m.effects[a].length; b++) m.effects[a][b] = i.readShort();
            for (int a = 0; a < m.buffs.length; a++) for (int b = 0; b < m.buffs[a].length; b++) m.buffs[a][b] = i.readShort();
            for (int a = 0; a < m.dots.length; a++) for (int b = 0; b < m.dots[a].length; b++) m.dots[a][b] = i.readShort();
            for (int a = 0; a < m.debuffs.length; a++) for (int b = 0; b < m.debuffs[a].length; b++) m.debuffs[a][b] = i.readShort();
            m.aniName = i.readUTF();
            m.setAnimation(m.aniName);
            // Java evaluates arguments left to right, so the first byte read (the saved state) is
            // the first argument and the second (the saved variant) is the second.
            m.setAction(i.readByte(), i.readByte());
            // The current animator and layer are replaced by new objects, and only the fields read
            // below are restored into them.
            m.animator = new SpiritAnimator();
            m.animator.id = i.readInt();
            m.animator.ignoreWalls = i.readBoolean();
            m.animator.flipped = i.readBoolean();
            m.animator.hidden = i.readBoolean();
            m.animator.removed = i.readBoolean();
            m.animator.depth = i.readShort();
            m.tableId = i.readShort();
            m.riding = i.readBoolean();
            m.layer = new SpriteLayer();
            for (int a = 0; a < m.layer.bounds.length; a++) m.layer.bounds[a] = i.readShort();
            m.layer.eventId = i.readShort();
            // type and flags come back as signed bytes, so a saved 200 reads as -56.
            m.layer.type = i.readByte();
            m.layer.flags = i.readByte();
        }

        // These two ints are the values written from player.anchorX and anchorY at the end of
        // saveState.
        GameManager.savedHeroX = in.readInt();
        GameManager.savedHeroY = in.readInt();
    }

    public PlayerActor(short type, int id) {
        // The id argument is not passed on; every player is built with id -100.
        super(type, -100);
        // Every slot starts empty.
        for (int i = 0; i < slots.length; i++) slots[i] = -1;
        // mountAnimation is always null in a new instance, so every constructor call loads the file.
        if (mountAnimation == null) mountAnimation = SpritePlayer.loadPlayer("zuoji.ani", (byte) 0);
    }

    /**
     * A released direction key only changes facing through setAction with state 0 (up), 2 (down)
     * or 1 (sides, variant 1 for left and 0 for right); walking happens further down for keys that
     * are held.
     */
    public final void handleInput() {
        if (GameFlags.keyReleased(GameFlags.upAlt | GameFlags.up) && isReady()) {
            setAction(0, 0);
        } else if (GameFlags.keyReleased(GameFlags.downAlt | GameFlags.down) && isReady()) {
            setAction(2, 0);
        } else if (GameFlags.keyReleased(GameFlags.leftAlt | GameFlags.left) && isReady()) {
            setAction(1, 1);
        } else if (GameFlags.keyReleased(GameFlags.rightAlt | GameFlags.right) && isReady()) {
            setAction(1, 0);
        }
        // 处理键盘技能
        int slot = 0;  // slot index
        // Keys 1, 3, 7, 9 and star, or a touch on the matching slotRects entry, select slots 0 to
        // 4. Because && binds tighter than ||, a touch counts even when isReady is false. A slot
        // that is still cooling down ends the whole method, so movement and attack input are
        // skipped that tick.
        if (GameFlags.isPressed(GameFlags.NUM1) && isReady() || GameFlags.isTouched(slotRects[0])) {
            if (slotCooldowns[0] > 0) return;
            slot = 0;
            skillId = slots[0];
        } else if (GameFlags.isPressed(GameFlags.NUM3) && isReady() || GameFlags.isTouched(slotRects[1])) {
            if (slotCooldowns[1] > 0) return;
            slot = 1;
            skillId = slots[1];
        } else if (GameFlags.isPressed(GameFlags.NUM7) && isReady() || GameFlags.isTouched(slotRects[2])) {
            if (slotCooldowns[2] > 0) return;
            slot = 2;
            skillId = slots[2];
        } else if (GameFlags.isPressed(GameFlags.NUM9) && isReady() || GameFlags.isTouched(slotRects[3])) {
            if (slotCooldowns[3] > 0) return;
            slot = 3;
            skillId = slots[3];
        } else if (GameFlags.isPressed(GameFlags.STAR) && isReady() || GameFlags.isTouched(slotRects[4])) {
            if (slotCooldowns[4] > 0) return;
            slot = 4;
            skillId = slots[4];
        } else if (PlayerData.values[2] == 1 || !PlayerData.enabled || EventManager.systemIntValues[0] >= 4 && EventManager.systemIntValues[0] < 12) {
            if (!super.dead && GameFlags.isPressed(GameFlags.NUM0) && isReady()) {
            // Even when the outer test passed through PlayerData, nothing toggles while system
            // value 0 is below 4.
            if (EventManager.systemIntValues[0] >= 4) {
                if (super.riding) {
                    // ignoreWalls is cleared before the four zero-distance tryMove probes in
                    // directions 0, 3, 1 and 2, so the probes run with it off.
                    this.animator.ignoreWalls = false;
                    // Any failed tryMove probe restores the animator and cancels the toggle,
                    // leaving riding unchanged.
                    if (!tryMove(0, 0) || !tryMove(3, 0) || !tryMove(1, 0) || !tryMove(2, 0)) {
                        this.animator.ignoreWalls = true;
                        return;
                    }
                    super.riding = false;
                    if (SpiritManager.companionSpirit != null) {
                        // Removing from both lists before adding keeps the companion spirit in
                        // exactly one list.
                        SpiritManager.activeSpirits.removeElement(SpiritManager.companionSpirit);
                        SpiritManager.idleSpirits.removeElement(SpiritManager.companionSpirit);
                        SpiritManager.activeSpirits.addElement(SpiritManager.companionSpirit);
                    }
                } else {
                    // Mounting needs no probe, and the companion is moved into idleSpirits
                    // instead.
                    super.riding = true;
                    if (SpiritManager.companionSpirit != null) {
                        SpiritManager.idleSpirits.removeElement(SpiritManager.companionSpirit);
                        SpiritManager.activeSpirits.removeElement(SpiritManager.companionSpirit);
                        SpiritManager.idleSpirits.addElement(SpiritManager.companionSpirit);
                    }
                }
                // combatSwitch 0 goes with riding true and 1 with riding false; mode 0 clears
                // any skill below.
                if (super.riding) {
                    GameManager.combatSwitch = 0;
                } else {
                    GameManager.combatSwitch = 1;
                }
                // Walls stay ignored for as long as the actor is riding.
                this.animator.ignoreWalls = super.riding;
            }
        }
        }
        // 当前使用的技能处理
        if (GameManager.combatSwitch == 0) {
            skillId = -1;
        }
        if (skillId != -1) {
            // The skill is dropped when its data entry [3] is larger than getStat(1, true).
            if (ConfigLoader.getSkillStats(skillId)[3] > getStat(1, true)) {
                skillId = -1;
            } else {
                GameManager.resetGauge(slot);
                // The slot rests for the skill's cooldown (record [2], in ticks); update counts it down.
                slotCooldowns[slot] = ConfigLoader.getSkillStats(skillId)[2];
                // The cost is skill record [3], applied to stat 1 as a negative change. For
                // example, a cost of 20 against a stat of 35 passes the check and calls changeStat
                // with -20, while a cost of 40 drops the skill.
                int mpChange = -ConfigLoader.getSkillStats(skillId)[3];
                changeStat(true, true, 1, mpChange);
            }
        }
        // 普通攻击连击
        if (GameFlags.isPressed(GameFlags.ok | GameFlags.select)) {
            if (EventManager.INSTANCE.triggerClickEvent(layer.bounds[0], layer.bounds[1], layer.bounds[2], layer.bounds[3], this)) return;
            // Attacks chain only in mode 1. The first press starts from idle, and each later press
            // advances only after update has played the previous hit (phase 2, 4 or 6); presses at
            // odd phases change nothing.
            if (GameManager.combatSwitch == 1) {
                if (comboWindow == -1 && attackPhase == 0) {
                    attackPhase = 1;
                    comboWindow = 10;
                } else if (comboWindow > 0 && attackPhase == 2) {
                    attackPhase = 3;
                    comboWindow = 10;
                } else if (comboWindow > 0 && attackPhase == 4) {
                    attackPhase = 5;
                    comboWindow = 10;
                } else if (comboWindow > 0 && attackPhase == 6) {
                    attackPhase = 7;
                    comboWindow = 10;
                }
            }
        } else {
            // 方向键移动
            if (GameFlags.isKeyDown(GameFlags.upAlt | GameFlags.up) && isReady()) {
                if (state != 3) setAction(3, 0);
                tryMove(0, -1);
            } else if (GameFlags.isKeyDown(GameFlags.downAlt | GameFlags.down) && isReady()) {
                if (state != 5) setAction(5, 0);
                tryMove(1, -1);
            } else if (GameFlags.isKeyDown(GameFlags.leftAlt | GameFlags.left) && isReady()) {
                // Left and right share state 4; variant picks the facing, 1 for left and 0 for
                // right.
                if (state != 4 || variant != 1) setAction(4, 1);
                tryMove(2, -1);
            } else if (GameFlags.isKeyDown(GameFlags.rightAlt | GameFlags.right) && isReady()) {
                if (state != 4 || variant != 0) setAction(4, 0);
                tryMove(3, -1);
            }
        }
    }

    /**
     * Only the fairy is drawn, 10 right of and 15 above the camera position offset by the widget
     * origin; followHero is then called.
     */
    public final void render(Graphics g) {
        // The fairy (fairyAnimation) is drawn only while system value 0 is between 15 and 46 inclusive.
        if (SpiritManager.fairyAnimation != null && EventManager.systemIntValues[0] >= 15 && EventManager.systemIntValues[0] <= 46) {
            SpiritManager.fairyAnimation.draw(g, SpiritManager.cameraX + 10 + Widget.originX, SpiritManager.cameraY - 15 + Widget.originY);
            SpiritManager.followHero();
        }
    }

    public final void resetAttack() {
        // Sets the same idle pair that update sets whenever state is 0 to 2.
        attackPhase = 0;
        comboWindow = -1;
    }

    protected final void update() {
        // Each odd phase becomes the next even one once isReady, and the hit is played for the
        // current facing: actions 12 to 14, 15 to 17, 18 to 20 and 21 to 23 for hits one to four.
        if (attackPhase == 1 && isReady()) {
            attackPhase = 2;
            // Directions 3, 4 and 5 fold to 0, 1 and 2; a side-facing direction with variant 1
            // becomes case 3, which is the mirrored side action.
            int dirEffective = state % 3;
            if (dirEffective == 1) {
                if (variant == 1) dirEffective = 3;
            }
            // For example, state 4 with variant 1 gives 4 % 3 = 1, which the variant turns into 3,
            // so hit one plays action 13 with a last argument of 1.
            switch (dirEffective) {
                case 0: playAction(12, 1, 0, 0); break;
                case 1: playAction(13, 1, 1, 0); break;
                case 2: playAction(14, 1, 2, 0); break;
                case 3: playAction(13, 1, 1, 1); break;
            }
        } else if (attackPhase == 3 && isReady()) {
            attackPhase = 4;
            int dirEffective = state % 3;
            if (dirEffective == 1) {
                if (variant == 1) dirEffective = 3;
            }
            switch (dirEffective) {
                case 0: playAction(15, 1, 0, 0); break;
                case 1: playAction(16, 1, 1, 0); break;
                case 2: playAction(17, 1, 2, 0); break;
                case 3: playAction(16, 1, 1, 1); break;
            }
        } else if (attackPhase == 5 && isReady()) {
            attackPhase = 6;
            int dirEffective = state % 3;
            if (dirEffective == 1) {
                if (variant == 1) dirEffective = 3;
            }
            switch (dirEffective) {
                case 0: playAction(18, 1, 0, 0); break;
                case 1: playAction(19, 1, 1, 0); break;
                case 2: playAction(20, 1, 2, 0); break;
                case 3: playAction(19, 1, 1, 1); break;
            }
        } else if (attackPhase == 7 && isReady()) {
            attackPhase = 8;
            int dirEffective = state % 3;
            if (dirEffective == 1) {
                if (variant == 1) dirEffective = 3;
            }
            switch (dirEffective) {
                case 0: playAction(21, 1, 0, 0); break;
                case 1: playAction(22, 1, 1, 0); break;
                case 2: playAction(23, 1, 2, 0); break;
                case 3: playAction(22, 1, 1, 1); break;
            }
        }

        // touch check
        if (Mover.focus != null && Mover.focus.layer != null) {
            // Whatever Mover currently holds focus has its layer bounds passed to
            // triggerTouchEvent on every tick.
            EventManager.INSTANCE.triggerTouchEvent(Mover.focus.layer.bounds[0], Mover.focus.layer.bounds[1], Mover.focus.layer.bounds[2], Mover.focus.layer.bounds[3], Mover.focus);
        }

        // 记录峰值，140帧后清零
        if (comboCount > comboPeak) {
            comboPeak = comboCount;
            comboTimer = 140;
        }
        // The timer is set and decremented in the same tick, so a value of 140 clears count and
        // peak on the 140th update, counting the one that set it.
        comboTimer--;
        if (comboTimer <= 0) {
            comboTimer = 0;
            comboCount = 0;
            comboPeak = 0;
        }

        // 朝向0、1、2时重置连击
        if (state == 0 || state == 1) {
            attackPhase = 0;
            comboWindow = -1;
        } else if (state == 2) {
            attackPhase = 0;
            comboWindow = -1;
        }

        // 技能CD系统
        for (int i = 0; i < slotCooldowns.length; i++) {
            // Cooldowns drop by one per tick and stop at zero; handleInput's > 0 test keeps a slot
            // blocked until then.
            if (slotCooldowns[i] > 0) slotCooldowns[i]--;
        }

        // 每5帧调用一次
        frameCount++;
        if (frameCount % 5 == 0) {
            // The same changeStat call that skills use with a negative cost is made here with +1
            // on stat 1.
            changeStat(true, true, 1, 1);
        }
    }
}
