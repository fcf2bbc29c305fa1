package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runs the in-game screen: the per-frame update by mode, the minimap, the gauges, inventory
 * filtering, and storage in the RMS stores "record" (save slots) and "maprecord" (one record per
 * level). mode is static, so getMode and setMode affect every instance.
 */
public final class GameManager implements Dialog {
    private short[] activeSlots;
    private short[] passiveSlots;
    private static byte mode = 0;
    private Vector items = new Vector();
    /**
     * Both arrays hold 40 entries, and resetLevel fills them with -1 for empty.
     */
    public static short[] itemSlots = new short[40];
    public static short[] equipSlots = new short[40];
    public static SpritePlayer menuAnimation = null;
    private AboutScreen activeDialog = null;
    private Mover player;
    private Image bgImage;
    private Image backgroundImage;
    private Image iconImage2;
    private Image cursorImage2;
    private Image glowImage;
    private byte confirmState = 0;
    private byte detailMode = 0;
    private byte cursorIndex = 0;
    private byte equipState = 0;
    private byte dragState = 0;
    public byte currentMode = 0;
    private byte animFrame = 0;
    private byte hitCounter = 0;
    private byte bonusCounter = 0;
    public static int introPhase = 1;
    public static int loadState = 1;
    public static int currentCategory = 0;
    public static boolean exitRequested = false;
    private boolean isDirty = false;
    private String defaultLevelId = null;
    private String currentLevelId = null;
    private SpritePlayer effectAnimation;
    public static boolean canUse = true;
    public static SpritePlayer activeSprite;
    public static SpritePlayer buffer2Animation;
    public static SpritePlayer buffer1Animation;
    private GameScreen effects = new GameScreen();
    /**
     * Six gauge heights; resetGauge sets one to 17.
     */
    private static short[] effectValues = new short[]{0, 0, 0, 0, 0, 0};
    private int blinkFrame;
    public static int lastTouchX = 0;
    public static int lastTouchY = 0;

    /**
     * 17 is the full gauge height; drawGauge counts it down on each draw.
     */
    public static void resetGauge(int index) {
        effectValues[index] = 17;
    }

    private void drawGauge(Graphics graphics, int x, int y, int index) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0);
        if (SpiritManager.player.cooldowns[index] > 0) {
            // This is integer division. With a cooldown of 4 the gauge loses 4 per draw (17, 13,
            // 9, 5, 1, -3). Any cooldown above 17 subtracts 0, so the gauge stays put, and a
            // cooldown of 0 leaves it unchanged.
            effectValues[index] -= 17 / SpiritManager.player.cooldowns[index];
        }

        short gaugeHeight = effectValues[index];
        // The clip height equals the remaining gauge, so the fixed 16-step hatch loops below are
        // cut to the current fill.
        graphics.setClip(x, y, 16, gaugeHeight);
        graphics.drawRect(x, y, 15, gaugeHeight);

        // hatch pattern inside the clipped gauge area
        for(int offset = 0; offset < 16; offset += 2) {
            graphics.drawLine(x, y + offset, x + 15, y + offset);
        }

        for(int offset = 0; offset < 16; offset += 2) {
            graphics.drawLine(x + offset, y, x + offset, y + gaugeHeight);
        }

        graphics.setClip(0, 0, Screen.width, Screen.height);
    }

    public final void updateGame(long time) {
        // While a dialog is open nothing else updates. The dialog is dropped once finished, but
        // the rest of the update waits until the next call.
        if (this.activeDialog != null) {
            if (this.activeDialog.finished) {
                this.activeDialog = null;
            }
            return;
        }

        EventManager.INSTANCE.update();
        if ((EventManager.hasUnfinishedEvent() || EventManager.INSTANCE.dialogManager.showing)
                && !EventManager.waitingSpiritSearch
                && !EventManager.waitingSpiritMove
                && this.player.actionState != 0
                && this.player.actionState != 1
                && this.player.actionState != 2) {
            // Actions above 2 are folded back into 0–2 by modulo 3, so 4 becomes 1, while an event
            // or dialog is running. Variant 1 is chosen only for action 1 while facing 1.
            int action = this.player.actionState % 3;
            int variant = action == 1 && this.player.facing == 1 ? 1 : 0;
            this.player.setAction((byte) action, (byte) variant);
        }

        // Mode 0 is the only mode that updates the world. Modes 11, 18 and 20 advance nothing.
        switch(mode) {
            case 0:
                Config.world.update(0L);
                menuAnimation.advance();
                buffer2Animation.advance();
                activeSprite.advance();
                buffer1Animation.advance();
                return;
            case 1:
                menuAnimation.advance();
                this.effectAnimation.advance();
                return;
            case 2:
                menuAnimation.advance();
                this.effectAnimation.advance();
                return;
            case 3:
                menuAnimation.advance();
                return;
            case 4:
                menuAnimation.advance();
                return;
            case 5:
                menuAnimation.advance();
                return;
            case 6:
                menuAnimation.advance();
                return;
            case 7:
                menuAnimation.advance();
                return;
            case 8:
                menuAnimation.advance();
                return;
            case 9:
                menuAnimation.advance();
                return;
            case 10:
                menuAnimation.advance();
                return;
            case 12:
                menuAnimation.advance();
                return;
            case 13:
                menuAnimation.advance();
                return;
            case 14:
                // On entering mode 14, the menu animation is first switched to action 13 without
                // advancing; later frames advance it.
                if (menuAnimation.getCurrentAction() != 13) {
                    menuAnimation.setAction(13, 0);
                    return;
                }

                menuAnimation.advance();
                return;
            case 15:
                menuAnimation.advance();
                break;
            case 16:
                menuAnimation.advance();
                return;
            case 17:
                menuAnimation.advance();
                return;
            case 19:
                menuAnimation.advance();
                return;
            case 20:
                return;
            case 21:
                menuAnimation.advance();
                return;
            default:
                break;
        }
    }

    /**
     * Returns the first frame rectangle whose fourth entry equals tag, or null when none does.
     */
    private static short[] findFrameByTag(int tag) {
        for(int index = 0; index < menuAnimation.getTimelineSpan(); ++index) {
            if (menuAnimation.getFrameRect(index)[3] == tag) {
                return menuAnimation.getFrameRect(index);
            }
        }

        return null;
    }

    /**
     * Rebuilds items from scratch, keeping inventory order and only the items whose record field
     * 12 equals the category. A category outside 0–3 leaves the list empty.
     */
    private void filterByCategory(int category) {
        this.items.removeAllElements();
        switch(category) {
            case 0:
                for(int index = 0; index < SpiritManager.player.inventory.size(); ++index) {
                    if (ConfigLoader.getRecord(((Integer) SpiritManager.player.inventory.elementAt(index)).intValue(), 1)[12] == 0) {
                        this.items.addElement(SpiritManager.player.inventory.elementAt(index));
                    }
                }
                return;
            case 1:
                for(int index = 0; index < SpiritManager.player.inventory.size(); ++index) {
                    if (ConfigLoader.getRecord(((Integer) SpiritManager.player.inventory.elementAt(index)).intValue(), 1)[12] == 1) {
                        this.items.addElement(SpiritManager.player.inventory.elementAt(index));
                    }
                }
                return;
            case 2:
                for(int index = 0; index < SpiritManager.player.inventory.size(); ++index) {
                    if (ConfigLoader.getRecord(((Integer) SpiritManager.player.inventory.elementAt(index)).intValue(), 1)[12] == 2) {
                        this.items.addElement(SpiritManager.player.inventory.elementAt(index));
                    }
                }
                return;
            case 3:
                for(int index = 0; index < SpiritManager.player.inventory.size(); ++index) {
                    if (ConfigLoader.getRecord(((Integer) SpiritManager.player.inventory.elementAt(index)).intValue(), 1)[12] == 3) {
                        this.items.addElement(SpiritManager.player.inventory.elementAt(index));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void drawSprites(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(16777215);
        int mapWidth = TileMap.getMapWidth();
        int mapHeight = TileMap.getMapHeight();
        // fixed-point scale from map size down to the 60-pixel minimap
        int scaleX = MathUtil.divide(MathUtil.toFixed(mapWidth), MathUtil.toFixed(60));
        int scaleY = MathUtil.divide(MathUtil.toFixed(mapHeight), MathUtil.toFixed(60));
        int count = SpiritManager.sprites.size();

        for(int index = 0; index < count; ++index) {
            this.drawMinimapSprite(graphics, (Mover) SpiritManager.sprites.elementAt(index), scaleX, scaleY);
        }

        int otherCount = SpiritManager.otherSprites.size();

        for(int index = 0; index < otherCount; ++index) {
            this.drawMinimapSprite(graphics, (Mover) SpiritManager.otherSprites.elementAt(index), scaleX, scaleY);
        }
    }

    private void drawMinimapSprite(Graphics graphics, Mover sprite, int scaleX, int scaleY) {
        int tileX = sprite.position.x / 16;
        int tileY = sprite.position.y / 16;
        // With a map width of 120 the scale is 2. A sprite at x 320 lies in column 20 and is drawn
        // 10 pixels right of the minimap's left edge at Screen.width - 60.
        int mapX = MathUtil.toInt(MathUtil.divide(MathUtil.toFixed(tileX), scaleX));
        int mapY = MathUtil.toInt(MathUtil.divide(MathUtil.toFixed(tileY), scaleY));
        // A marker animation is drawn even for hidden or removed sprites. The type-based dots
        // below need a nonzero type and a sprite that is neither hidden nor removed.
        if (sprite.markerAnimation != null) {
            sprite.markerAnimation.advance();
            sprite.markerAnimation.draw(graphics, Screen.width - 60 + mapX, mapY);
            return;
        }

        if (sprite.mapMarkerType != 0 && !sprite.hidden && !sprite.status.removed) {
            switch(sprite.mapMarkerType) {
                case 1:
                    graphics.setColor(65280);
                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 1, 1);
                    return;
                case 2:
                    graphics.setColor(65535);
                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 2, 2);
                    return;
                case 100:
                    // The post-increment compares the old value with 18, then the right side reads
                    // the incremented value. So blinkFrame runs 0, 1, ..., 18 and then back to 0.
                    // Every type-100 marker drawn advances it, so two such markers step it twice
                    // per frame.
                    this.blinkFrame = this.blinkFrame++ < 18 ? this.blinkFrame : 0;
                    if (this.blinkFrame % 2 != 0) {
                        graphics.setColor(16776960);
                    } else {
                        graphics.setColor(16711680);
                    }

                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 1, 1);
                    graphics.setColor(16776960);
                    // The ring starts 12 pixels wide around the dot. It narrows by one pixel per
                    // frame while its corner moves in by half that, which keeps it roughly
                    // centred.
                    graphics.drawArc(Screen.width - 60 + mapX - 6 + this.blinkFrame / 2, mapY - 6 + this.blinkFrame / 2, 12 - this.blinkFrame, 12 - this.blinkFrame, 0, 360);
                    return;
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                    graphics.setColor(16711680);
                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 1, 1);
                    break;
                default:
                    break;
            }
        }
    }

    public final void loadLevel() {
        if (Config.levelChanged) {
            Config.levelChanged = false;
        }

        Config.world.loadMap(Config.levelId);
        this.currentLevelId = Config.levelId;
        int mapIndex = Config.world.mapIndex;
        this.effects.banner.show(mapIndex, 0);
        this.effects.levelIndex = mapIndex;
        // Throws NumberFormatException for a non-numeric level id.
        GameScreen.visitedLevels[Integer.parseInt(this.currentLevelId)] = 1;
        canUse = true;
        mode = 0;
        menuAnimation.setAction(11, 0);
        if (SpiritManager.player != null) {
            // After a save is loaded, the hero goes back to lastTouchX/Y instead of the level's
            // start point.
            if (this.isDirty) {
                SpiritManager.player.setPositionX(lastTouchX, false);
                SpiritManager.player.setPositionY(lastTouchY, false);
            } else {
                SpiritManager.player.setPositionX(Config.startX, false);
                SpiritManager.player.setPositionY(Config.startY, false);
            }

            // Anchor and tile are derived from the position just set, so they must come after the
            // setPosition calls.
            SpiritManager.anchorX = SpiritManager.player.position.getAnchor(0)[0] + SpiritManager.player.position.x;
            SpiritManager.anchorY = SpiritManager.player.position.getAnchor(0)[1] + SpiritManager.player.position.y;
            SpiritManager.player.tileX = SpiritManager.player.position.x / TileMap.getTileWidth();
            SpiritManager.player.tileY = SpiritManager.player.position.y / TileMap.getTileHeight();
            Config.focusCamera(SpiritManager.player.position.x, SpiritManager.player.position.y);
            ((TileMap) Config.world.getLayer((byte) 1)).refresh();
            // Start direction 3 is played as action 4 with variant 1. Any other direction is used
            // directly as the action, with variant 0.
            SpiritManager.player.setAction((byte) (Config.startDirection == 3 ? 4 : Config.startDirection), (byte) (Config.startDirection == 3 ? 1 : 0));
        }

        if (this.player == null) {
            this.player = SpiritManager.player;
        }

        if (this.effectAnimation == null) {
            this.effectAnimation = SpritePlayer.loadPlayer("zhujiaodongzuo.ani", (byte) 0);
            this.effectAnimation.setAction(2, 0);
        }

        // isDirty is set by loadGame, which has already restored the switch registry from the save
        // slot, so the level record is not read again here.
        if (!this.isDirty) {
            // The finally block also runs after the early return for an empty record and after any
            // exception. Switch states already held in SpriteLayer.switchStates are therefore
            // applied even when nothing could be read.
            try {
                RecordStore store = RecordStore.openRecordStore("maprecord", false);
                // Level ids must be numeric strings, and the number is also the record id in
                // "maprecord". Opening with false requires the store to exist already; otherwise
                // the exception ends up in the catch.
                byte[] record = store.getRecord(Integer.parseInt(Config.levelId));
                if (record == null) {
                    System.out.println("关卡rms读取出错   ");
                    return;
                }

                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                // A record of four bytes or less is only logged, and parsing still goes ahead.
                if (stream.available() <= 4) {
                    System.out.println("关卡rms读取出错！");
                }

                DataInputStream input = new DataInputStream(stream);
                SpriteLayer.loadRegistry(input);
                input.close();
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // apply the stored event switch states to the level objects
                Vector switches = GlobalEvents.switches;
                int size = switches.size();

                for(int index = 0; index < size; ++index) {
                    SpriteLayer layer = (SpriteLayer) switches.elementAt(index);
                    Byte state;
                    if (layer != null && (state = (Byte) SpriteLayer.switchStates.get(new Integer(layer.id))) != null) {
                        layer.switchState = state;
                    }
                }

                Vector sprites = SpiritManager.sprites;
                int spriteCount = sprites.size();

                for(int index = 0; index < spriteCount; ++index) {
                    Mover sprite = (Mover) sprites.elementAt(index);
                    Byte state;
                    if (sprite.eventSwitch != null && (state = (Byte) SpriteLayer.switchStates.get(new Integer(sprite.eventSwitch.id))) != null) {
                        sprite.eventSwitch.switchState = state;
                    }
                }
            }
        } else {
            Vector switches = GlobalEvents.switches;
            int size = switches.size();

            for(int index = 0; index < size; ++index) {
                SpriteLayer layer = (SpriteLayer) switches.elementAt(index);
                Byte state;
                if (layer != null && (state = (Byte) SpriteLayer.switchStates.get(new Integer(layer.id))) != null) {
                    layer.switchState = state;
                }
            }

            Vector sprites = SpiritManager.sprites;
            int spriteCount = sprites.size();

            for(int index = 0; index < spriteCount; ++index) {
                Mover sprite = (Mover) sprites.elementAt(index);
                Byte state;
                if (sprite.eventSwitch != null && (state = (Byte) SpriteLayer.switchStates.get(new Integer(sprite.eventSwitch.id))) != null) {
                    sprite.eventSwitch.switchState = state;
                }
            }

            // Cleared so that the next level load reads its record from "maprecord" again.
            this.isDirty = false;
        }
    }

    /**
     * Returns everything to a new-game state: slots numbered 1..n, equip and item slots set to -1
     * for empty, 200 zeroed system ints, and the level back to the default id.
     */
    private void resetLevel() {
        Mover.hero = null;
        // dispose runs before the reference is dropped.
        SpiritManager.player.dispose();
        SpiritManager.player = null;
        SpiritManager.sprites.removeAllElements();
        EventManager.activeEvents.removeAllElements();

        for(int index = 0; index < this.activeSlots.length; ++index) {
            this.activeSlots[index] = (short) (index + 1);
        }

        for(int index = 0; index < this.passiveSlots.length; ++index) {
            this.passiveSlots[index] = (short) (index + 1);
        }

        mode = 0;
        this.items.removeAllElements();
        // itemSlots gets a fresh array while equipSlots is refilled in place, so anything holding
        // the old itemSlots array keeps its old contents.
        itemSlots = new short[40];

        for(int index = 0; index < equipSlots.length; ++index) {
            equipSlots[index] = -1;
        }

        for(int index = 0; index < itemSlots.length; ++index) {
            itemSlots[index] = -1;
        }

        this.confirmState = 0;
        this.detailMode = 0;
        this.cursorIndex = 0;
        this.equipState = 0;
        this.dragState = 0;
        this.currentMode = 0;
        this.animFrame = 0;
        this.hitCounter = 0;
        this.bonusCounter = 0;
        introPhase = 1;
        loadState = 1;
        currentCategory = 0;
        Config.levelId = this.defaultLevelId;
        menuAnimation.setAction(11, 0);
        this.player = null;
        this.currentLevelId = null;
        EventManager.systemInts = null;
        EventManager.systemInts = new int[200];
        ConfigLoader.reset();
        TaskManager.reset();
    }

    /**
     * Writes the current level's switch registry into its "maprecord" record. setRecord needs that
     * record id to exist already. A failure is printed, and the cleanup below runs anyway.
     */
    public final void saveLevel() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);

        try {
            RecordStore store = RecordStore.openRecordStore("maprecord", false);
            SpriteLayer.saveAll(output);
            byte[] data = stream.toByteArray();
            store.setRecord(Integer.parseInt(this.currentLevelId), data, 0, data.length);
            output.close();
            stream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Caches and the world are cleared whether or not the write succeeded.
        SpiritManager.cache.reset();
        SpriteLayer.switchStates.reset();
        Config.world.unload();
        // A full reset follows only when an exit was requested, and the flag is cleared
        // afterwards.
        if (!exitRequested) {
            return;
        }

        this.resetLevel();
        exitRequested = false;
    }

    /**
     * Slot n is stored as record n + 1 because RMS record ids start at 1. Field order must match
     * loadGame exactly: level id, track, loops, player, sprite ids with removed flags, system
     * ints, active then passive slots, main then side task progress, ConfigLoader data, switch
     * registry, then the level records.
     */
    private boolean saveGame(int slot) {
        Screen.selectSlot(slot);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);

        try {
            RecordStore store = RecordStore.openRecordStore("record", false);
            output.writeUTF(Config.levelId);
            MidiPlayer music = Dialog.canvas.midiPlayer;
            output.writeInt(music.track);
            output.writeInt(music.loops);
            System.out.println("" + music.muted + "si:" + music.track + "sl:" + music.loops);
            SpiritManager.player.save(output);
            output.writeInt(SpiritManager.sprites.size());

            for(int index = 0; index < SpiritManager.sprites.size(); ++index) {
                output.writeInt(((Mover) SpiritManager.sprites.elementAt(index)).spriteId);
                output.writeByte(((Mover) SpiritManager.sprites.elementAt(index)).status.removed ? 1 : 0);
            }

            EventManager.saveSystemInts(output);

            for(int index = 0; index < this.activeSlots.length; ++index) {
                output.writeShort(this.activeSlots[index]);
            }

            for(int index = 0; index < this.passiveSlots.length; ++index) {
                output.writeShort(this.passiveSlots[index]);
            }

            for(int index = 0; index < TaskManager.mainTasks.size(); ++index) {
                output.writeInt(((TaskManager) TaskManager.mainTasks.elementAt(index)).progress);
            }

            for(int index = 0; index < TaskManager.sideTasks.size(); ++index) {
                output.writeInt(((TaskManager) TaskManager.sideTasks.elementAt(index)).progress);
            }

            ConfigLoader.save(output);
            SpriteLayer.saveAll(output);
            // copy every per-level record into the save slot
            RecordStore mapStore = RecordStore.openRecordStore("maprecord", false);
            output.writeInt(mapStore.getNumRecords());
            int nextRecordID = mapStore.getNextRecordID();

            // A deleted record id throws in getRecordSize before anything is written for it, so
            // the number of entries matches the count from getNumRecords. Each entry is id, size,
            // then size bytes.
            for(int recordId = 1; recordId < nextRecordID; ++recordId) {
                try {
                    int recordSize = mapStore.getRecordSize(recordId);
                    output.writeInt(recordId);
                    output.writeInt(recordSize);
                    if (recordSize != 0) {
                        byte[] record = new byte[recordSize];
                        mapStore.getRecord(recordId, record, 0);
                        output.write(record);
                    }
                } catch (Exception e) {
                    System.out.println("保存所有地图事件开关");
                }
            }

            byte[] data = stream.toByteArray();
            store.setRecord(slot + 1, data, 0, data.length);
            output.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true even when writing failed.
        return true;
    }

    /**
     * Returns false only when the slot record is empty or four bytes or less. Any later exception
     * is printed and true is still returned, possibly with part of the state already replaced.
     */
    public final boolean loadGame(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("record", false);
            byte[] record = store.getRecord(slot + 1);
            if (record == null) {
                return false;
            }

            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            if (stream.available() <= 4) {
                return false;
            }

            DataInputStream input = new DataInputStream(stream);
            Config.levelId = input.readUTF();
            System.out.println(Config.levelId);
            MidiPlayer music = Dialog.canvas.midiPlayer;
            music.track = input.readInt();
            music.loops = input.readInt();
            System.out.println("" + music.muted + "si:" + music.track + "sl:" + music.loops);
            music.play(music.track, music.loops);
            PlayerActor hero = new PlayerActor((short) 100, -100);
            SpiritManager.player = hero;
            Mover.hero = hero;
            Config.hero = hero;
            // The new hero is installed in SpiritManager, Mover and Config before its fields are
            // read.
            SpiritManager.player.load(input);
            SpiritManager.sprites.addElement(SpiritManager.player);
            int spriteCount = input.readInt();
            System.out.println("spriteCount:" + spriteCount);

            for(int index = 0; index < spriteCount; ++index) {
                // Sprite states are kept as strings: each sprite id maps to "1" if removed,
                // otherwise "0".
                SpiritManager.spriteStates.put(String.valueOf(input.readInt()), String.valueOf(input.readByte()));
            }

            EventManager.loadSystemInts(input);

            // Slot array lengths and task list sizes must equal those at save time, or every later
            // field is read out of step.
            for(int index = 0; index < this.activeSlots.length; ++index) {
                this.activeSlots[index] = input.readShort();
            }

            for(int index = 0; index < this.passiveSlots.length; ++index) {
                this.passiveSlots[index] = input.readShort();
            }

            for(int index = 0; index < TaskManager.mainTasks.size(); ++index) {
                ((TaskManager) TaskManager.mainTasks.elementAt(index)).progress = input.readInt();
            }

            for(int index = 0; index < TaskManager.sideTasks.size(); ++index) {
                ((TaskManager) TaskManager.sideTasks.elementAt(index)).progress = input.readInt();
            }

            ConfigLoader.load(input);
            SpriteLayer.loadRegistry(input);
            // restore the per-level records copied into the save slot
            RecordStore mapStore = RecordStore.openRecordStore("maprecord", false);
            int recordCount = input.readInt();

            for(int index = 1; index <= recordCount; ++index) {
                int recordId = input.readInt();
                int recordSize = input.readInt();
                // A size of 0 is written back as an empty record.
                if (recordSize == 0) {
                    mapStore.setRecord(recordId, null, 0, 0);
                } else {
                    byte[] data = new byte[recordSize];
                    input.read(data);
                    mapStore.setRecord(recordId, data, 0, data.length);
                }
            }

            SpiritManager.restored = true;
            input.close();
            store.closeRecordStore();
            this.player = SpiritManager.player;
            // Makes the next loadLevel place the hero at lastTouchX/Y and skip reading the level
            // record.
            this.isDirty = true;
            MainCanvas.showTipScreen(2);
            stream.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Types outside 0–3 get the same color as type 0.
     */
    private static int colorForType(short type) {
        int color = 0;
        switch(type) {
            case 0:
                color = 16777215;
                break;
            case 1:
                color = 585338;
                break;
            case 2:
                color = 54766;
                break;
            case 3:
                color = 16750891;
                break;
            default:
                color = 16777215;
                break;
        }

        return color;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte newMode) {
        mode = newMode;
    }
}
