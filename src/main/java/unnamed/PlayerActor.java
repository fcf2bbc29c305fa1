package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PlayerActor extends Mover {
    public short cooldown = 0;
    private short peak = 0;
    public byte speed = 10;
    public short[][] sizes = {{5, 5}, {10, 10}, {20, 20}, {30, 30}};
    public short charge = 0;
    private byte attackPhase = 0;
    private byte comboWindow = -1;
    public short[] slots = new short[6];
    public short[] slotCooldowns = new short[6];
    private byte frameCount = 0;

    public SpritePlayer animation = null;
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
        // Slot values are written before the Mover block, and loadState reads them back in the
        // same order; any change to one side must be mirrored in the other.
        for (int i = 0; i < slots.length; i++) out.writeShort(slots[i]);
        for (int i = 0; i < slotCooldowns.length; i++) out.writeShort(slotCooldowns[i]);

        // Mover部分
        {
            DataOutputStream o = out;
            Mover m = this;
            // Only the row count of rects is written, and loadState rebuilds rows of exactly 4
            // ints, so rects rows must stay 4 wide or the stream goes out of step.
            o.writeInt(m.rects.length);
            for (int i = 0; i < m.rects.length; i++) {
                for (int j = 0; j < m.rects[i].length; j++) o.writeInt(m.rects[i][j]);
            }
            // Pending entries are written as plain ints; loadState appends them to the existing
            // vector without clearing it first.
            o.writeInt(m.pending.size());
            for (int i = 0; i < m.pending.size(); i++) o.writeInt(((Integer) m.pending.elementAt(i)).intValue());

            // loadState reads this length but fills the existing ids array, so a saved length
            // larger than the current array throws ArrayIndexOutOfBoundsException.
            o.writeInt(m.ids.length);
            for (int i = 0; i < m.ids.length; i++) o.writeInt(m.ids[i]);
            // Box arrays carry no length prefix; loading assumes they already have the same shape
            // as when they were saved.
            for (int i = 0; i < m.hitBoxes.length; i++) {
                for (int j = 0; j < m.hitBoxes[i].length; j++) o.writeShort(m.hitBoxes[i][j]);
            }
            for (int i = 0; i < m.attackBoxes.length; i++) {
                for (int j = 0; j < m.attackBoxes[i].length; j++) o.writeShort(m.attackBoxes[i][j]);
            }
            for (int i = 0; i < m.moveBoxes.length; i++) {
                for (int j = 0; j < m.moveBoxes[i].length; j++) o.writeShort(m.moveBoxes[i][j]);
            }
            for (int i = 0; i < m.bodyBoxes.length; i++) {
                for (int j = 0; j < m.bodyBoxes[i].length; j++) o.writeShort(m.bodyBoxes[i][j]);
            }
            o.writeUTF(m.spriteName);
            // Only the low 8 bits of direction and side are kept; loadState reads them back as
            // signed bytes.
            o.writeByte(m.direction & 0xFF);
            o.writeByte(m.side & 0xFF);
            o.writeInt(m.animator.seed);
            o.writeBoolean(m.animator.active);
            o.writeBoolean(m.animator.pinned);
            o.writeBoolean(m.animator.hidden);
            o.writeBoolean(m.animator.flipped);
            o.writeShort(m.animator.stage);
            o.writeShort(m.hp);
            o.writeBoolean(m.lookLeft);
            // SpriteLayer
            for (int i = 0; i < m.layer.bounds.length; i++) o.writeShort(m.layer.bounds[i]);
            o.writeShort(m.layer.eventId);
            o.writeByte(m.layer.type & 0xFF);
            o.writeByte(m.layer.flags & 0xFF);
            // The sprite anchor is written here but loadState never reads it; it reads
            // GameManager.savedX and savedY at the end of the stream instead, so these two ints
            // must line up with those reads.
            o.writeInt(m.sprite.anchorX);
            o.writeInt(m.sprite.anchorY);
        }
    }

    public final void loadState(DataInputStream in) throws IOException {
        for (int i = 0; i < slots.length; i++) slots[i] = in.readShort();
        for (int i = 0; i < slotCooldowns.length; i++) slotCooldowns[i] = in.readShort();

        {
            DataInputStream i = in;
            Mover m = this;
            { int rn = i.readInt(); m.rects = new int[rn][4]; for (int a = 0; a < rn; a++) for (int b = 0; b < 4; b++) m.rects[a][b] = i.readInt(); }
            { int pn = i.readInt(); for (int a = 0; a < pn; a++) m.pending.addElement(new Integer(i.readInt())); }
            { int l = i.readInt(); for (int a = 0; a < l; a++) m.ids[a] = i.readInt(); }
            for (int a = 0; a < m.hitBoxes.length; a++) for (int b = 0; b < m.hitBoxes[a].length; b++) m.hitBoxes[a][b] = i.readShort();
            for (int a = 0; a < m.attackBoxes.length; a++) for (int b = 0; b < m.attackBoxes[a].length; b++) m.attackBoxes[a][b] = i.readShort();
            for (int a = 0; a < m.moveBoxes.length; a++) for (int b = 0; b < m.moveBoxes[a].length; b++) m.moveBoxes[a][b] = i.readShort();
            for (int a = 0; a < m.bodyBoxes.length; a++) for (int b = 0; b < m.bodyBoxes[a].length; b++) m.bodyBoxes[a][b] = i.readShort();
            m.spriteName = i.readUTF();
            // The sprite has to be loaded before setAnim, which runs on the sprite just loaded.
            m.loadSprite(m.spriteName);
            m.setAnim(i.readByte(), i.readByte());
            { SpiritAnimator a = new SpiritAnimator(); ((PlayerActor) m).animator = a; }
            m.animator.seed = i.readInt();
            m.animator.active = i.readBoolean();
            m.animator.pinned = i.readBoolean();
            m.animator.hidden = i.readBoolean();
            m.animator.flipped = i.readBoolean();
            m.animator.stage = i.readShort();
            m.hp = i.readShort();
            m.lookLeft = i.readBoolean();
            { SpriteLayer l = new SpriteLayer(); m.layer = l; }
            for (int a = 0; a < m.layer.bounds.length; a++) m.layer.bounds[a] = i.readShort();
            m.layer.eventId = i.readShort();
            m.layer.type = i.readByte();
            m.layer.flags = i.readByte();
        }

        // These two ints are the values written from sprite.anchorX and anchorY at the end of
        // saveState.
        GameManager.savedX = in.readInt();
        GameManager.savedY = in.readInt();
    }

    public PlayerActor(short entryId0, int kind) {
        super(entryId0, -100);
        // -1 marks an empty slot; handleInput treats skillId -1 as no skill.
        for (int i = 0; i < slots.length; i++) slots[i] = -1;
        // animation is always null in a new instance, so every constructor call loads the file.
        if (animation == null) animation = SpritePlayer.loadPlayer("zuoji.ani", (byte) 0);
    }

    public final void handleInput() {
        if (GameFlags.keyReleased(GameFlags.NUM_UP | GameFlags.UP) && isReady()) {
            setAnim((byte) 0, (byte) 0);
        } else if (GameFlags.keyReleased(GameFlags.NUM_DOWN | GameFlags.DOWN) && isReady()) {
            setAnim((byte) 2, (byte) 0);
        } else if (GameFlags.keyReleased(GameFlags.NUM_LEFT | GameFlags.LEFT) && isReady()) {
            setAnim((byte) 1, (byte) 1);
        } else if (GameFlags.keyReleased(GameFlags.NUM_RIGHT | GameFlags.RIGHT) && isReady()) {
            setAnim((byte) 1, (byte) 0);
        }
        // 处理键盘技能
        int oFlag = 0;  // slot index
        // A tap inside a slot rectangle selects that slot even when the player is not ready; the
        // key path also needs isReady.
        if (GameFlags.keyPressed(GameFlags.SKILL_1) && isReady() || GameFlags.pointerIn(slotRects[0])) {
            // A slot still cooling down ends all input handling for this frame, movement and
            // attack included.
            if (slotCooldowns[0] > 0) return;
            oFlag = 0;
            skillId = slots[0];
        } else if (GameFlags.keyPressed(GameFlags.SKILL_2) && isReady() || GameFlags.pointerIn(slotRects[1])) {
            if (slotCooldowns[1] > 0) return;
            oFlag = 1;
            skillId = slots[1];
        } else if (GameFlags.keyPressed(GameFlags.SKILL_3) && isReady() || GameFlags.pointerIn(slotRects[2])) {
            if (slotCooldowns[2] > 0) return;
            oFlag = 2;
            skillId = slots[2];
        } else if (GameFlags.keyPressed(GameFlags.SKILL_4) && isReady() || GameFlags.pointerIn(slotRects[3])) {
            if (slotCooldowns[3] > 0) return;
            oFlag = 3;
            skillId = slots[3];
        } else if (GameFlags.keyPressed(GameFlags.SKILL_5) && isReady() || GameFlags.pointerIn(slotRects[4])) {
            if (slotCooldowns[4] > 0) return;
            oFlag = 4;
            skillId = slots[4];
        } else if (PlayerData.switches[2] == 1 || !PlayerData.locked || EventManager.systemIntValues[0] >= 4 && EventManager.systemIntValues[0] < 12) {
            if (super.alive && GameFlags.keyPressed(GameFlags.TOGGLE) && isReady()) {
            if (EventManager.systemIntValues[0] >= 4) {
                if (super.lookLeft) {
                    this.animator.active = false;
                    // Any failed tryMove probe restores the animator and cancels the toggle,
                    // leaving lookLeft unchanged.
                    if (!tryMove(0, 0) || !tryMove(3, 0) || !tryMove(1, 0) || !tryMove(2, 0)) {
                        this.animator.active = true;
                        return;
                    }
                    super.lookLeft = false;
                    if (SpiritManager.selected != null) {
                        // Removing from both lists before adding keeps the selected spirit in
                        // exactly one list.
                        SpiritManager.activeSpirits.removeElement(SpiritManager.selected);
                        SpiritManager.idleSpirits.removeElement(SpiritManager.selected);
                        SpiritManager.activeSpirits.addElement(SpiritManager.selected);
                    }
                } else {
                    super.lookLeft = true;
                    if (SpiritManager.selected != null) {
                        SpiritManager.idleSpirits.removeElement(SpiritManager.selected);
                        SpiritManager.activeSpirits.removeElement(SpiritManager.selected);
                        SpiritManager.idleSpirits.addElement(SpiritManager.selected);
                    }
                }
                // controlMode 0 goes with lookLeft true and 1 with lookLeft false; mode 0 clears
                // any skill below.
                if (super.lookLeft) {
                    GameManager.controlMode = 0;
                } else {
                    GameManager.controlMode = 1;
                }
                this.animator.active = super.lookLeft;
            }
        }
        }
        // 当前使用的技能处理
        if (GameManager.controlMode == 0) {
            skillId = -1;
        }
        if (skillId != -1) {
            // The skill is dropped when its data entry [3] is larger than measure(1, true).
            if (ConfigLoader.getSkillData(skillId)[3] > measure(1, true)) {
                skillId = -1;
            } else {
                GameManager.useSkillSlot(oFlag);
                int skillRange = -ConfigLoader.getSkillData(skillId)[3];
                // The offset is multiplied by zero, so the move always gets 0.
                move(true, true, 1, skillRange * 0);  // 始终为0
            }
        }
        // 普通攻击连击
        if (GameFlags.keyPressed(GameFlags.NUM_FIRE | GameFlags.FIRE)) {
            // A click event consumed at the layer bounds blocks both the attack and the movement
            // for this frame.
            if (EventManager.INSTANCE.triggerClickEvent(layer.bounds[0], layer.bounds[1], layer.bounds[2], layer.bounds[3], this)) return;
            if (GameManager.controlMode == 1) {
                // Odd phases queue an attack hit and tick turns them into the next even phase,
                // giving up to four chained hits, each reopening a 10-frame window.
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
            if (GameFlags.keyHeld(GameFlags.NUM_UP | GameFlags.UP) && isReady()) {
                if (direction != 3) setAnim((byte) 3, (byte) 0);
                tryMove(0, -1);
            } else if (GameFlags.keyHeld(GameFlags.NUM_DOWN | GameFlags.DOWN) && isReady()) {
                if (direction != 5) setAnim((byte) 5, (byte) 0);
                tryMove(1, -1);
            } else if (GameFlags.keyHeld(GameFlags.NUM_LEFT | GameFlags.LEFT) && isReady()) {
                // Left and right share direction 4; side picks the facing, 1 for left and 0 for
                // right.
                if (direction != 4 || side != 1) setAnim((byte) 4, (byte) 1);
                tryMove(2, -1);
            } else if (GameFlags.keyHeld(GameFlags.NUM_RIGHT | GameFlags.RIGHT) && isReady()) {
                if (direction != 4 || side != 0) setAnim((byte) 4, (byte) 0);
                tryMove(3, -1);
            }
        }
    }

    public final void render(Graphics g) {
        // The background is drawn only while system value 0 is between 15 and 46 inclusive.
        if (SpiritManager.background != null && EventManager.systemIntValues[0] >= 15 && EventManager.systemIntValues[0] <= 46) {
            SpiritManager.background.draw(g, SpiritManager.offsetX + 10 + Widget.screenWidth, SpiritManager.offsetY - 15 + Widget.screenHeight);
            SpiritManager.refresh();
        }
    }

    public final void resetAttack() {
        attackPhase = 0;
        comboWindow = -1;
    }

    protected final void tick() {
        if (attackPhase == 1 && isReady()) {
            attackPhase = 2;
            // Directions 3, 4 and 5 fold to 0, 1 and 2; a side-facing direction with side 1
            // becomes case 3, which is the mirrored side action.
            int dirEffective = direction % 3;
            if (dirEffective == 1) {
                if (side == 1) dirEffective = 3;
            }
            switch (dirEffective) {
                case 0: playAction(12, 1, 0, 0); break;
                case 1: playAction(13, 1, 1, 0); break;
                case 2: playAction(14, 1, 2, 0); break;
                case 3: playAction(13, 1, 1, 1); break;
            }
        } else if (attackPhase == 3 && isReady()) {
            attackPhase = 4;
            int dirEffective = direction % 3;
            if (dirEffective == 1) {
                if (side == 1) dirEffective = 3;
            }
            switch (dirEffective) {
                case 0: playAction(15, 1, 0, 0); break;
                case 1: playAction(16, 1, 1, 0); break;
                case 2: playAction(17, 1, 2, 0); break;
                case 3: playAction(16, 1, 1, 1); break;
            }
        } else if (attackPhase == 5 && isReady()) {
            attackPhase = 6;
            int dirEffective = direction % 3;
            if (dirEffective == 1) {
                if (side == 1) dirEffective = 3;
            }
            switch (dirEffective) {
                case 0: playAction(18, 1, 0, 0); break;
                case 1: playAction(19, 1, 1, 0); break;
                case 2: playAction(20, 1, 2, 0); break;
                case 3: playAction(19, 1, 1, 1); break;
            }
        } else if (attackPhase == 7 && isReady()) {
            attackPhase = 8;
            int dirEffective = direction % 3;
            if (dirEffective == 1) {
                if (side == 1) dirEffective = 3;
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
            EventManager.INSTANCE.triggerTouchEvent(Mover.focus.layer.bounds[0], Mover.focus.layer.bounds[1], Mover.focus.layer.bounds[2], Mover.focus.layer.bounds[3], Mover.focus);
        }

        // 记录峰值，140帧后清零
        if (charge > peak) {
            peak = charge;
            cooldown = 140;
        }
        cooldown--;
        if (cooldown <= 0) {
            cooldown = 0;
            charge = 0;
            peak = 0;
        }

        // 朝向0、1、2时重置连击
        if (direction == 0 || direction == 1) {
            attackPhase = 0;
            comboWindow = -1;
        } else if (direction == 2) {
            attackPhase = 0;
            comboWindow = -1;
        }

        // 技能CD系统
        for (int i = 0; i < slotCooldowns.length; i++) {
            if (slotCooldowns[i] > 0) slotCooldowns[i]--;
        }

        // 每5帧调用一次
        frameCount++;
        // frameCount is a byte that wraps after 127 to -128; the remainder is then negative, so
        // the 5-frame spacing breaks once at the wrap.
        if (frameCount % 5 == 0) {
            move(true, true, 1, 1);
        }
    }
}
