/*
 * Owns every sprite in the current level and runs the per-frame combat, effect and pickup logic
 * around them. loadSprites reads level records from a stream into the static sprites list,
 * creating the hero once through createSprite. Each tick, update advances AI and animation,
 * resolves melee hits between the hero and enemies, projectiles, skill effects, timed status
 * slots, loot and experience, and finally re-sorts sprites by y. render then draws that sorted
 * list with shadows and status overlays, followed by drops, projectiles, skill effects, hurt
 * effects, floating damage numbers, pickup text and a one-frame speed-line flash. The sprite
 * lists, hero and camera are static, so other classes share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpiritManager extends Widget {
    /**
     * Consulted by loadSprites only while restoreRemovedFlags is set. It maps a sprite id (as a
     * String) to a String value, and the value "1" turns animator.removed on.
     */
    public static IntKeyTable savedRemovedFlags = new IntKeyTable();
    /**
     * One-shot switch: loadSprites reads it for every record and then clears it once the whole
     * batch is loaded.
     */
    public static boolean restoreRemovedFlags = false;
    /**
     * Live sprites in draw order. update re-sorts them by y plus sortOffset, and render walks them
     * front to back. The hero is the entry with spriteId -100.
     */
    public static Vector sprites = new Vector();
    /**
     * Sprites here are only ticked in render and searched for the hero in loadSprites; they are
     * never drawn or updated. reset empties the list.
     */
    public static Vector deadSprites = new Vector();
    /**
     * Maps Integer spriteId to that sprite's SpriteLayer. It is filled only for non-hero records
     * in loadSprites.
     */
    public static IntKeyTable spriteLayers = new IntKeyTable();
    /**
     * DamageNumber entries created by addDamageNumber. They are advanced and removed inside render,
     * so their motion is tied to drawn frames rather than update calls.
     */
    private Vector damageNumbers = new Vector();
    /**
     * Projectile entries. hitTest receives this list, and update ages each entry and removes it
     * once it is too old or has landed.
     */
    private Vector projectiles = new Vector();
    /**
     * One HitCalculator per skill cast, counted down through its frameTotal and removed when that
     * reaches zero.
     */
    private Vector skillEffects = new Vector();
    /**
     * DropItem entries waiting to be picked up; an itemId of -1 marks a coin drop.
     */
    private Vector drops = new Vector();
    /**
     * SpriteHolder one-shot animations (hurt and death effects), removed by update once their
     * sprite reports its action done.
     */
    private Vector hurtEffects = new Vector();
    /**
     * Static and reloaded by every constructor call. update advances it only while hero is
     * non-null.
     */
    public static SpritePlayer fairyAnimation = null;
    private SpritePlayer upgradeAnimation;
    private SpritePlayer coinAnimation;
    private SpritePlayer itemAnimation;
    /**
     * Two digit sets indexed [kind][digit]. DamageNumber kinds 0 and 1 choose the set, and kind 3
     * uses numberSmallImage instead.
     */
    private Image[][] numberImages;
    private Image smallShadowImage;
    private Image mediumShadowImage;
    private Image largeShadowImage;
    /**
     * Digit strip of 11 equal cells. drawCombo takes width / 11 as the cell width and draws the
     * eleventh cell as a prefix glyph.
     */
    private static Image battleNumberImage;
    private static Image timeBarFill;
    private static Image timeBarFrame;
    private static Image numberLargeImage;
    private static Image numberSmallImage;
    private static Image attackIcon;
    private static Image critIcon;
    private static Image percentIcon;
    private static Image speedLineImage;
    /**
     * Set in update when the hero lands a hit whose damage code carries the flag bit. render draws
     * the speed lines once and clears it, so the flash lasts one frame.
     */
    private boolean flashPending;
    /**
     * True while the level-up animation plays. gainExp sets it, and update clears it when the
     * animation's tickAction returns true.
     */
    private boolean upgradeShowing;
    /**
     * Created only by createSprite (type 100, id -100), which also stores the same object in
     * Mover.focus.
     */
    public static PlayerActor hero = null;
    /**
     * The companion spirit the mount toggle moves between activeSpirits (on foot) and idleSpirits
     * (riding); it stays null until something sets it.
     */
    public static Object companionSpirit = null;
    public static Vector activeSpirits = new Vector();
    public static Vector idleSpirits = new Vector();
    /**
     * Overlay sprite consulted by the event triggers (they are ignored while it is visible) and by
     * the layer-state opcodes; null while there is none.
     */
    public static Mover overlaySprite = null;
    private FloatingTextPanel floatingText;
    /**
     * Per-step (dx, dy) motion for damage numbers of kinds 0 and 1. Ten rows give ten drawn steps:
     * a rise of 49 px followed by a drop. setHitOffsets can replace the table, and the row count
     * then sets the lifetime.
     */
    private static byte[][] hitOffsets = { { 0, -3 }, { 2, -10 }, { 3, -16 }, { 4, -20 }, { 5, 4 }, { 6, 5 }, { 0, 5 }, { 0, 5 }, { 0, 5 }, { 0, 5 } };
    /**
     * Per-step motion for kind 3 (reflected damage). Only the first three rows move the number up
     * and to the right; the rest hold it still until removal.
     */
    private static byte[][] reflectOffsets = { { 0, -3 }, { 1, -4 }, { 2, -5 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    /**
     * Eased toward the hero by followHero.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * X position of the combo number in drawCombo. It is reset to the right screen edge
     * whenever the combo count changes, then slides left each call.
     */
    private static int comboX;
    /**
     * Combo count seen on the previous drawCombo call, used to detect a change.
     */
    private static int lastComboCount;
    /**
     * Coin amount from the most recent dropLoot, shown when any coin drop is later picked up.
     */
    private int goldGained;
    /**
     * One counter shared by all drops. Every drop not touching the hero increments it on each
     * update; above 30, drops start homing, and any pickup resets it.
     */
    private int missCount;

    /**
     * Loads the shared animations and images. Everything sits in one try block, so the first
     * failing resource stops the remaining loads and is only printed.
     */
    public SpiritManager() {
        this.flashPending = false;
        this.upgradeShowing = false;
        this.upgradeAnimation = null;
        this.coinAnimation = null;
        this.itemAnimation = null;
        // numberImages is nulled here, so the block below always runs for a new instance. The
        // static images inside still load once per class because of their own null checks.
        this.numberImages = null;
        this.smallShadowImage = null;
        this.mediumShadowImage = null;
        this.largeShadowImage = null;
        this.floatingText = new FloatingTextPanel();
        this.missCount = 0;
        try {
            // Static, so every construction replaces the animation shared by all instances.
            SpiritManager.fairyAnimation = SpritePlayer.loadPlayer("jingling.ani", (byte)0);
            this.upgradeAnimation = SpritePlayer.loadPlayer("shengji.ani", (byte)0);
            (this.coinAnimation = SpritePlayer.loadPlayer("qianbi.ani", (byte)0)).setAction(0, 0);
            (this.itemAnimation = SpritePlayer.loadPlayer("wupin.ani", (byte)0)).setAction(0, 0);
            // Digit files are numbered 0 to 9 per set, matching the digit index used by the
            // drawNumber helpers.
            if (this.numberImages == null) {
                this.numberImages = new Image[2][10];
                for (int i = 0; i < this.numberImages[0].length; ++i) {
                    this.numberImages[0][i] = Image.createImage("/engine/systemimg/number0_" + i + ".png");
                }
                for (int i = 0; i < this.numberImages[1].length; ++i) {
                    this.numberImages[1][i] = Image.createImage("/engine/systemimg/number1_" + i + ".png");
                }
                // The static images are cached across instances; the shadows below are per
                // instance.
                if (SpiritManager.battleNumberImage == null) {
                    SpiritManager.battleNumberImage = Image.createImage("/engine/systemimg/zhanshuzi.png");
                }
                if (SpiritManager.timeBarFill == null) {
                    SpiritManager.timeBarFill = Image.createImage("/engine/systemimg/timebar_1.png");
                }
                if (SpiritManager.timeBarFrame == null) {
                    SpiritManager.timeBarFrame = Image.createImage("/engine/systemimg/timebar_2.png");
                }
                if (SpiritManager.numberLargeImage == null) {
                    SpiritManager.numberLargeImage = Image.createImage("/engine/systemimg/shuzi1.png");
                }
                if (SpiritManager.numberSmallImage == null) {
                    SpiritManager.numberSmallImage = Image.createImage("/engine/systemimg/shuzi0.png");
                }
                if (SpiritManager.attackIcon == null) {
                    SpiritManager.attackIcon = Image.createImage("/engine/systemimg/gongji.png");
                }
                if (SpiritManager.critIcon == null) {
                    SpiritManager.critIcon = Image.createImage("/engine/systemimg/baoji.png");
                }
                if (SpiritManager.percentIcon == null) {
                    SpiritManager.percentIcon = Image.createImage("/engine/systemimg/baifenhao.png");
                }
                if (SpiritManager.speedLineImage == null) {
                    SpiritManager.speedLineImage = Image.createImage("/engine/systemimg/suduxian.png");
                }
                if (this.smallShadowImage == null) {
                    this.smallShadowImage = Image.createImage("/engine/systemimg/xiaotouying.png");
                }
                if (this.mediumShadowImage == null) {
                    this.mediumShadowImage = Image.createImage("/engine/systemimg/zhongtouying.png");
                }
                if (this.largeShadowImage == null) {
                    this.largeShadowImage = Image.createImage("/engine/systemimg/datouying.png");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Record order in the stream must match the reads exactly: count, then per record UTF name,
     * short id, byte type, one skipped short, x, y, action, variant, int animator id, four
     * booleans, sortOffset, tableId, depth, and finally whatever SpriteLayer.load consumes.
     * Reading one field out of order misaligns every later record.
     */
    public static void loadSprites(final DataInputStream dataInputStream) {
        try {
            final short count = dataInputStream.readShort();
            for (int n = 0; n < count; ++n) {
                final String aniName = dataInputStream.readUTF();
                final short spriteId = dataInputStream.readShort();
                final byte assignedType = dataInputStream.readByte();
                // Read and discarded only to stay aligned with the record layout.
                dataInputStream.readShort();
                final short baseX = dataInputStream.readShort();
                final short baseY = dataInputStream.readShort();
                // The sprite must exist before setAnimation and setAction are applied. For type
                // 100 an existing hero yields a throwaway BlankActor instead.
                final Mover sprite = createSprite(assignedType, spriteId);
                sprite.setAnimation(aniName);
                final byte state = dataInputStream.readByte();
                // The second byte is read inline as the variant passed to setAction.
                sprite.setAction(state, dataInputStream.readByte());
                final int id = dataInputStream.readInt();
                final boolean ignoreWalls = dataInputStream.readBoolean();
                final boolean flipped = dataInputStream.readBoolean();
                final boolean hidden = dataInputStream.readBoolean();
                final boolean removed = dataInputStream.readBoolean();
                final short sortOffset = dataInputStream.readShort();
                final short tableId = dataInputStream.readShort();
                final short depth = dataInputStream.readShort();
                // Only types other than 0 and 1 get hit data from level table 1: one row per table
                // entry, column 0 holding the entry and rows 0 and 1 copying it into column 2.
                // Example: table {50, 20, 5} gives rows [50,0,50,0], [20,0,20,0], [5,0,0,0].
                if (sprite.spriteType != 1 && sprite.spriteType != 0) {
                    sprite.baseStats = new int[ConfigLoader.getPropertyTable(tableId, 1).length][4];
                    sprite.tableId = tableId;
                    for (int i = 0; i < sprite.baseStats.length; ++i) {
                        sprite.baseStats[i][0] = ConfigLoader.getPropertyTable(tableId, 1)[i];
                        if (i == 0) {
                            sprite.baseStats[i][2] = sprite.baseStats[i][0];
                        }
                        if (i == 1) {
                            sprite.baseStats[i][2] = sprite.baseStats[i][0];
                        }
                    }
                }
                sprite.animator = new SpiritAnimator();
                sprite.animator.id = id;
                sprite.animator.ignoreWalls = ignoreWalls;
                sprite.animator.flipped = flipped;
                sprite.animator.hidden = hidden;
                sprite.animator.removed = removed;
                sprite.animator.depth = depth;
                sprite.sortOffset = sortOffset;
                sprite.aniName = aniName;
                sprite.player.name = aniName;
                sprite.layer = new SpriteLayer();
                // Walks the hash bucket by hand to test whether the key is present before calling
                // get. A present key sets removed from whether its value is "1"; a missing key on
                // a non-hero sprite prints the id and forces removed on.
                if (SpiritManager.restoreRemovedFlags) {
                    final String key = String.valueOf(spriteId);
                    final HashNode[] table = SpiritManager.savedRemovedFlags.table;
                    final int hashCode = key.hashCode();
                    // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hashCode
                    // still maps to a valid bucket index.
                    HashNode node = table[(hashCode & Integer.MAX_VALUE) % table.length];
                    boolean found;
                    while (true) {
                        if (node == null) {
                            found = false;
                            break;
                        }
                        if (node.hash == hashCode && node.key.equals(key)) {
                            found = true;
                            break;
                        }
                        node = node.next;
                    }
                    if (found) {
                        sprite.animator.removed = (Integer.parseInt((String)SpiritManager.savedRemovedFlags.get(String.valueOf(spriteId))) == 1);
                    }
                    else if (sprite.spriteType != 100) {
                        System.out.println(new StringBuffer().append("spriteID:").append(spriteId).toString());
                        sprite.animator.removed = true;
                    }
                }
                // Consumes the rest of this record from the stream, so the next iteration starts
                // at the following record.
                sprite.layer.load(dataInputStream, sprite);
                // Non-hero sprites are placed and registered. A hero record only updates Config's
                // start position and direction, and its sprite is added only when no sprite with
                // id -100 already exists in sprites or deadSprites. After reset keeps the hero,
                // the BlankActor built for this record is therefore dropped.
                if (sprite.spriteType != 100) {
                    sprite.setX(baseX, false);
                    sprite.setY(baseY, false);
                    SpiritManager.sprites.addElement(sprite);
                    SpiritManager.spriteLayers.put(new Integer(sprite.spriteId), sprite.layer);
                }
                else {
                    Config.heroX = baseX;
                    Config.heroY = baseY;
                    // The record's action byte doubles as the hero's starting direction.
                    Config.heroDir = state;
                    final int size = SpiritManager.sprites.size();
                    boolean heroMissing = true;
                    for (int j = 0; j < size; ++j) {
                        if (((Mover)SpiritManager.sprites.elementAt(j)).spriteId == -100) {
                            heroMissing = false;
                        }
                    }
                    final int deadCount = SpiritManager.deadSprites.size();
                    for (int k = 0; k < deadCount; ++k) {
                        if (((Mover)SpiritManager.deadSprites.elementAt(k)).spriteId == -100) {
                            heroMissing = false;
                        }
                    }
                    if (heroMissing) {
                        SpiritManager.sprites.addElement(sprite);
                    }
                }
                // Every sprite remembers its spawn point; update uses baseX/baseY when it respawns
                // the sprite.
                sprite.baseX = baseX;
                sprite.baseY = baseY;
            }
            // Cleared after the whole batch, so a later load skips the visibility lookup unless it
            // is re-enabled.
            SpiritManager.restoreRemovedFlags = false;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the camera one sixth of the remaining distance toward the hero's event point 0 plus
     * anchor. Example: camera 100, target 160 gives a step of 10, so the camera moves to 110.
     * Integer division stops the motion once the gap is under 6 px. Returns false on every path.
     */
    public static boolean followHero() {
        final int cameraX = SpiritManager.cameraX;
        final int cameraY = SpiritManager.cameraY;
        if (SpiritManager.hero.player.findEventEntry(0) == null) {
            return false;
        }
        if (SpiritManager.hero == null) {
            System.out.println("role is null");
        }
        if (SpiritManager.hero.player.findEventEntry(0) == null) {
            System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
        }
        final int targetX = SpiritManager.hero.player.findEventEntry(0)[0] + SpiritManager.hero.player.anchorX;
        final int targetY = SpiritManager.hero.player.findEventEntry(0)[1] + SpiritManager.hero.player.anchorY;
        final int stepX = Math.abs(cameraX - targetX) / 6;
        final int stepY = Math.abs(cameraY - targetY) / 6;
        SpiritManager.cameraX += ((cameraX > targetX) ? (-stepX) : stepX);
        SpiritManager.cameraY += ((cameraY > targetY) ? (-stepY) : stepY);
        return false;
    }

    /**
     * Draws one frame. The sprite list must already be in the order update left it in, because
     * sprites are drawn in list order and later ones overlap earlier ones.
     */
    public final void render(final Graphics graphics) {
        // Dead sprites keep their state ticking but are never drawn.
        for (int size = SpiritManager.deadSprites.size(), i = 0; i < size; ++i) {
            ((Mover)SpiritManager.deadSprites.elementAt(i)).tickState();
        }
        for (int size = SpiritManager.sprites.size(), j = 0; j < size; ++j) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(j);
            mover.tickState();
            if (!mover.dead) {
                // Type 0 sprites are skipped while Config.blockingEnabled is set; update clears
                // that flag when a skill with skill stat 4 equal to 7 finishes.
                if (mover.spriteType != 0 || !Config.blockingEnabled) {
                    // Culling: the animation's bounds offset plus the sprite position is tested
                    // against the screen rectangle.
                    if (Screen.overlaps(mover.player.getBoundsOffset()[0] + mover.getX(), mover.player.getBoundsOffset()[1] + mover.getY(), mover.player.getWidth(), mover.player.getHeight(), 0, 0, Screen.width, Screen.height)) {
                        // The shadow is drawn before drawSelf so it sits under the sprite, and it
                        // is skipped when animator.removed is set. Its size is chosen by
                        // animation file name; unlisted animations get none.
                        if (!mover.animator.removed) {
                            if (mover.aniName.equals("feilong.ani") || mover.aniName.equals("honglong_70.ani") || mover.aniName.equals("jiqiren1_68.ani")) {
                                graphics.drawImage(this.largeShadowImage, mover.getX(), mover.getY(), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            else if (mover.aniName.equals("kulouxiaoguai.ani") || mover.aniName.equals("langren.ani") || mover.aniName.equals("niutouren.ani") || mover.aniName.equals("langwang_69.ani") || mover.aniName.equals("shitouren.ani") || mover.aniName.equals("xueguai.ani") || mover.aniName.equals("lankoulou.ani")) {
                                graphics.drawImage(this.mediumShadowImage, mover.getX(), mover.getY(), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            else if (mover.aniName.equals("mifeng_1.ani") || mover.aniName.equals("pangxie.ani") || mover.aniName.equals("xiaomeirenyu_67.ani") || mover.aniName.equals("xingxingxiaoguai.ani") || mover.aniName.equals("bianfu.ani")) {
                                graphics.drawImage(this.smallShadowImage, mover.getX(), mover.getY(), Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        mover.drawSelf(graphics);
                        // Status overlays apply only to actor types (not 0, 1 or 2). They are
                        // drawn at the sprite position plus event point 0.
                        if (mover.spriteType != 1 && mover.spriteType != 2 && mover.spriteType != 0) {
                            final short[] eventEntry = mover.player.findEventEntry(0);
                            boolean hasBuff = false;
                            boolean hasStatBuff = false;
                            boolean hasDebuff = false;
                            // A buff or debuff slot counts as active when its item column (index
                            // 1) is not -1.
                            for (int k = 0; k < mover.buffs.length; ++k) {
                                if (mover.buffs[k][1] != -1) {
                                    hasBuff = true;
                                    break;
                                }
                            }
                            if (hasBuff) {
                                GameManager.buffer2Animation.draw(graphics, mover.getX() + eventEntry[0], mover.getY() + eventEntry[1]);
                            }
                            for (int l = 0; l < mover.debuffs.length; ++l) {
                                if (mover.debuffs[l][1] != -1) {
                                    hasDebuff = true;
                                    break;
                                }
                            }
                            if (hasDebuff) {
                                GameManager.buffer3Animation.draw(graphics, mover.getX() + eventEntry[0], mover.getY() + eventEntry[1]);
                            }
                            // Buffs whose item stat 4 is nonzero get an extra overlay drawn at the
                            // bare sprite position rather than at the event point.
                            for (int m = 0; m < mover.buffs.length; ++m) {
                                if (mover.buffs[m][1] != -1 && ConfigLoader.getEffectStats(mover.buffs[m][1])[4] != 0) {
                                    hasStatBuff = true;
                                    break;
                                }
                            }
                            if (hasStatBuff) {
                                GameManager.buffer1Animation.draw(graphics, mover.getX(), mover.getY());
                            }
                        }
                    }
                }
            }
        }
        // World anchors are shifted by Widget.originX and originY, here and for every
        // world-space effect below.
        if (this.upgradeShowing) {
            this.upgradeAnimation.draw(graphics, SpiritManager.hero.player.anchorX + Widget.originX, SpiritManager.hero.player.anchorY + Widget.originY);
        }
        for (int i = 0; i < this.drops.size(); ++i) {
            final DropItem dropItem = (DropItem)this.drops.elementAt(i);
            if (dropItem.itemId == -1) {
                this.coinAnimation.draw(graphics, dropItem.x + Widget.originX, dropItem.y + Widget.originY);
            }
            else {
                this.itemAnimation.draw(graphics, dropItem.x + Widget.originX, dropItem.y + Widget.originY);
            }
        }
        // The clip is reset to the full screen because sprite drawing may leave a narrower clip
        // behind.
        graphics.setClip(0, 0, Screen.width, Screen.height);
        for (int i = 0; i < this.projectiles.size(); ++i) {
            final Projectile projectile = (Projectile)this.projectiles.elementAt(i);
            projectile.animation.draw(graphics, projectile.x + Widget.originX, projectile.y + Widget.originY);
        }
        for (int i = 0; i < this.skillEffects.size(); ++i) {
            final HitCalculator hitCalculator = (HitCalculator)this.skillEffects.elementAt(i);
            hitCalculator.animation.draw(graphics, hitCalculator.animation.anchorX + Widget.originX, hitCalculator.animation.anchorY + Widget.originY);
        }
        for (int i = 0; i < this.hurtEffects.size(); ++i) {
            final SpriteHolder spriteHolder = (SpriteHolder)this.hurtEffects.elementAt(i);
            spriteHolder.sprite.draw(graphics, spriteHolder.sprite.anchorX + Widget.originX, spriteHolder.sprite.anchorY + Widget.originY);
        }
        // tick counts drawn frames, and a number stays invisible until tick reaches its delay.
        // After that, each frame draws it, moves it by the next offset row and removes it after
        // the last row; decrementing i keeps the following entry from being skipped.
        for (int i = 0; i < this.damageNumbers.size(); ++i) {
            final DamageNumber damageNumber = (DamageNumber)this.damageNumbers.elementAt(i);
            if (++damageNumber.tick >= damageNumber.delay) {
                // Kind 3 uses the small digit strip with fixed 7x10 cells and reflectOffsets. Other
                // kinds use their numberImages set, with cell size taken from digit 0, and follow
                // hitOffsets. Example for kind 0 starting at y=100: 97, 87, 71, 51, then it falls
                // back by 4, 5, 5 and so on.
                if (damageNumber.kind == 3) {
                    Screen.drawNumber(graphics, SpiritManager.numberSmallImage, damageNumber.value, damageNumber.x + Widget.originX, damageNumber.y + Widget.originY, 7, 10, Graphics.TOP | Graphics.LEFT);
                    damageNumber.x += SpiritManager.reflectOffsets[damageNumber.step][0];
                    damageNumber.y += SpiritManager.reflectOffsets[damageNumber.step][1];
                    ++damageNumber.step;
                    if (damageNumber.step >= SpiritManager.reflectOffsets.length) {
                        this.damageNumbers.removeElementAt(i);
                        --i;
                    }
                }
                else {
                    Screen.drawNumberFrames(graphics, this.numberImages[damageNumber.kind], damageNumber.value, damageNumber.x + Widget.originX, damageNumber.y + Widget.originY, this.numberImages[damageNumber.kind][0].getWidth(), this.numberImages[damageNumber.kind][0].getHeight(), Graphics.TOP | Graphics.LEFT);
                    damageNumber.x += SpiritManager.hitOffsets[damageNumber.step][0];
                    damageNumber.y += SpiritManager.hitOffsets[damageNumber.step][1];
                    ++damageNumber.step;
                    if (damageNumber.step >= SpiritManager.hitOffsets.length) {
                        this.damageNumbers.removeElementAt(i);
                        --i;
                    }
                }
            }
        }
        // Each pickup message is drawn twice, first one pixel down-right in the first colour pair
        // and then in place in the second, so the text gets a drop shadow.
        final FloatingTextPanel floatingTextPanel = this.floatingText;
        if (floatingTextPanel.items.size() != 0) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            for (int i = 0; i < floatingTextPanel.items.size(); ++i) {
                final String label = ((ItemInfo)floatingTextPanel.items.elementAt(i)).label;
                final int posX = ((ItemInfo)floatingTextPanel.items.elementAt(i)).posX;
                final int posY = ((ItemInfo)floatingTextPanel.items.elementAt(i)).posY;
                Screen.setColors(0, 0);
                Screen.drawString(graphics, label, posX + 1, posY + 1, Graphics.TOP | Graphics.HCENTER);
                Screen.setColors(16711680, 16776960);
                Screen.drawString(graphics, label, posX, posY, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Four copies of the speed-line image with transforms 0, 5, 3 and 6 (none, rotate 90, 180,
        // 270) are anchored at the top-right, bottom-right, bottom-left and top-left corners.
        if (this.flashPending) {
            this.flashPending = false;
            graphics.drawRegion(SpiritManager.speedLineImage, 0, 0, SpiritManager.speedLineImage.getWidth(), SpiritManager.speedLineImage.getHeight(), Sprite.TRANS_NONE, Screen.width, 0, Graphics.TOP | Graphics.RIGHT);
            graphics.drawRegion(SpiritManager.speedLineImage, 0, 0, SpiritManager.speedLineImage.getWidth(), SpiritManager.speedLineImage.getHeight(), Sprite.TRANS_ROT90, Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawRegion(SpiritManager.speedLineImage, 0, 0, SpiritManager.speedLineImage.getWidth(), SpiritManager.speedLineImage.getHeight(), Sprite.TRANS_ROT180, 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawRegion(SpiritManager.speedLineImage, 0, 0, SpiritManager.speedLineImage.getWidth(), SpiritManager.speedLineImage.getHeight(), Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws only while the hero has a combo going and GameManager.uiSwitch is 1. The combo
     * number slides in from the right edge 40 px per call until it reaches a floor.
     */
    public static void drawCombo(final Graphics graphics) {
        if (SpiritManager.hero.comboCount != 0 && GameManager.uiSwitch == 1) {
            // Example on a 240 px screen when the combo count changes: the number draws at 240, then
            // 200, then clamps at 180. For three-digit combos the floor sits one digit cell
            // further left.
            if (SpiritManager.hero.comboCount != SpiritManager.lastComboCount) {
                SpiritManager.comboX = Screen.width;
            }
            graphics.setClip(0, 0, Screen.width, Screen.height);
            // The eleventh cell of the strip (x = width - width/11) is drawn 30 px left of the
            // number as its prefix.
            Screen.drawRegion(graphics, SpiritManager.battleNumberImage, SpiritManager.battleNumberImage.getWidth() - SpiritManager.battleNumberImage.getWidth() / 11, 0, SpiritManager.battleNumberImage.getWidth() / 11, SpiritManager.battleNumberImage.getHeight(), SpiritManager.comboX - 30, 62, 0);
            Screen.drawNumber(graphics, SpiritManager.battleNumberImage, SpiritManager.hero.comboCount, SpiritManager.comboX, 62, SpiritManager.battleNumberImage.getWidth() / 11, SpiritManager.battleNumberImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            SpiritManager.comboX -= 40;
            if (SpiritManager.hero.comboCount < 100) {
                if (SpiritManager.comboX < Screen.width - 60) {
                    SpiritManager.comboX = Screen.width - 60;
                }
            }
            else if (SpiritManager.comboX < Screen.width - 60 - SpiritManager.battleNumberImage.getWidth() / 11) {
                SpiritManager.comboX = Screen.width - 60 - SpiritManager.battleNumberImage.getWidth() / 11;
            }
            SpiritManager.lastComboCount = SpiritManager.hero.comboCount;
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawImage(SpiritManager.timeBarFrame, Screen.width - SpiritManager.timeBarFrame.getWidth(), 107, Graphics.TOP | Graphics.LEFT);
            // Fill width is the hero's comboTimer as a percentage of 140, applied to the fill image width.
            // Example: comboTimer 70 and a 120 px image give 70*100/140 = 50, then 50*120/100 = 60
            // px.
            final int fillWidth = SpiritManager.hero.comboTimer * 100 / 140 * SpiritManager.timeBarFill.getWidth() / 100;
            Screen.drawRegion(graphics, SpiritManager.timeBarFill, 0, 0, fillWidth, SpiritManager.timeBarFill.getHeight(), Screen.width - SpiritManager.timeBarFill.getWidth(), 107, 0);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawImage(SpiritManager.attackIcon, Screen.width - 70, 115, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(SpiritManager.critIcon, Screen.width - 70, 130, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(SpiritManager.percentIcon, Screen.width - 10, 133, Graphics.TOP | Graphics.LEFT);
            // The hero's comboBonuses row is comboCount / comboStep, clamped to the last row. Example: comboCount 45
            // and comboStep 20 give row 2. Columns 0 and 1 of that row are drawn beside the two icons.
            int row = SpiritManager.hero.comboCount / SpiritManager.hero.comboStep;
            if (row >= SpiritManager.hero.comboBonuses.length) {
                row = SpiritManager.hero.comboBonuses.length - 1;
            }
            Screen.drawNumber(graphics, SpiritManager.numberLargeImage, SpiritManager.hero.comboBonuses[row][0], Screen.width - 25, 120, SpiritManager.numberLargeImage.getWidth() / 10, SpiritManager.numberLargeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            Screen.drawNumber(graphics, SpiritManager.numberSmallImage, SpiritManager.hero.comboBonuses[row][1], Screen.width - 25, 135, SpiritManager.numberSmallImage.getWidth() / 10, SpiritManager.numberSmallImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, Screen.width, Screen.height);
        }
    }

    /**
     * Runs one game tick in a fixed order: sprites (AI, melee, skill casting, respawn), then
     * projectiles, skill effects, drops, hurt effects, floating text, status slots and the
     * level-up animation, and finally the y-sort that render depends on. size is captured once, so
     * sprites added during this tick are not sorted until the next one.
     */
    public final void update() {
        final int size = SpiritManager.sprites.size();
        for (int i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (!mover.dead) {
                boolean stunned = false;
                // A living sprite is frozen for this tick when any buff slot has column 0 set and
                // its item's stat 4 is nonzero.
                for (int j = 0; j < mover.buffs.length; ++j) {
                    if (mover.buffs[j][0] != -1 && ConfigLoader.getEffectStats(mover.buffs[j][1])[4] != 0) {
                        stunned = true;
                        break;
                    }
                }
                if (!stunned) {
                    mover.update();
                    // Animation and all combat are held while the current event blocks or any
                    // event is unfinished; only mover.update runs then.
                    if (!EventManager.INSTANCE.dialogManager.visible && !EventManager.hasUnfinishedEvent()) {
                        mover.updateAnim();
                        if (mover.equals(SpiritManager.hero)) {
                            // attack states of the hero
                            if (mover.state == 12 || ((mover.state == 13 && mover.variant == 0) || mover.state == 14 || ((mover.state == 13 && mover.variant == 1) || mover.state == 15 || ((mover.state == 16 && mover.variant == 0) || mover.state == 17 || ((mover.state == 16 && mover.variant == 1) || mover.state == 18 || ((mover.state == 19 && mover.variant == 0) || mover.state == 20 || ((mover.state == 19 && mover.variant == 1) || mover.state == 21 || ((mover.state == 22 && mover.variant == 0) || mover.state == 23 || (mover.state == 22 && mover.variant == 1))))))))) {
                                // A frame already tested is skipped. This continue also bypasses
                                // the skill-cast and reactionPending handling below for this sprite,
                                // so each animation frame hits at most once.
                                if (mover.testedState == mover.state && mover.testedFrame == mover.player.getFrame()) {
                                    continue;
                                }
                                for (int j = 0; j < size; ++j) {
                                    final Mover target = (Mover)SpiritManager.sprites.elementAt(j);
                                    int damage;
                                    // hitTest returns -1 on a miss, otherwise damage with a flag
                                    // in bits 28 and up. It also receives the projectile list.
                                    if (target.spriteType != 1 && !target.dead && !target.equals(SpiritManager.hero) && (damage = mover.hitTest(target, this.projectiles)) != -1) {
                                        final short[] eventEntry = target.player.findEventEntry(0);
                                        // Example: a code of 0x10000032 has flag 1 and masks to 50
                                        // damage. A flagged hit uses digit set 1, triggers the
                                        // screen flash and makes the target play its reaction.
                                        if (damage >> 28 == 1) {
                                            this.flashPending = true;
                                            damage &= 0xFFFFFFF;
                                            this.addDamageNumber(damage, eventEntry[0] + target.player.anchorX, eventEntry[1] + target.player.anchorY, (byte)1, (byte)0, (byte)0);
                                            target.reactionPending = true;
                                        }
                                        else {
                                            this.addDamageNumber(damage, eventEntry[0] + target.player.anchorX, eventEntry[1] + target.player.anchorY, (byte)0, (byte)0, (byte)0);
                                        }
                                        // Damage is applied to stat 0; its current value dropping
                                        // to zero or below is what this class treats as death.
                                        target.changeStat(true, true, 0, -damage);
                                        this.hurtEffects.addElement(new SpriteHolder(this, target.player.anchorX, target.player.anchorY - 20, "shoushangtexiao.ani"));
                                        if (target.getStat(0, true) <= 0) {
                                            this.gainExp(target);
                                            this.dropLoot(target);
                                            target.dead = true;
                                            this.hurtEffects.addElement(new SpriteHolder(this, target.player.anchorX, target.player.anchorY - 20, "xiaoguaisiwangtexiao.ani"));
                                        }
                                        int flatReflect = 0;
                                        int percentReflect = 0;
                                        // Reflection from the target's effect slots: item stat 4
                                        // between 10001 and 19999 adds (value - 10000) as flat
                                        // damage, and a value above 20000 adds (value -
                                        // 20000) as a percent. Example: 50 damage with slots 10015
                                        // and 20030 gives 50*30/100 + 15 = 30 back to the hero.
                                        for (int k = 0; k < target.effects.length; ++k) {
                                            if (target.effects[k][0] != -1) {
                                                final short[] itemStats = ConfigLoader.getEffectStats(target.effects[k][1]);
                                                if (itemStats[4] > 0) {
                                                    if (itemStats[4] > 10000 && itemStats[4] < 20000) {
                                                        flatReflect += itemStats[4] - 10000;
                                                    }
                                                    else if (itemStats[4] > 20000) {
                                                        percentReflect += itemStats[4] - 20000;
                                                    }
                                                }
                                            }
                                        }
                                        final int reflected = damage * percentReflect / 100 + flatReflect;
                                        if (reflected != 0) {
                                            mover.changeStat(true, true, 0, -reflected);
                                            checkHeroDeath();
                                        }
                                    }
                                }
                            }
                        }
                        else if (mover.state == 12 || ((mover.state == 13 && mover.variant == 0) || mover.state == 14 || ((mover.state == 13 && mover.variant == 1) || mover.state == 15 || ((mover.state == 16 && mover.variant == 0) || mover.state == 17 || ((mover.state == 16 && mover.variant == 1) || mover.state == 18 || ((mover.state == 19 && mover.variant == 0) || mover.state == 20 || (mover.state == 19 && mover.variant == 1))))))) {
                            if (mover.testedState == mover.state && mover.testedFrame == mover.player.getFrame()) {
                                continue;
                            }
                            int damage;
                            if ((damage = mover.hitTest(SpiritManager.hero, this.projectiles)) != -1) {
                                final short[] heroEntry = SpiritManager.hero.player.findEventEntry(0);
                                if (damage >> 28 == 1) {
                                    damage &= 0xFFFFFFF;
                                    SpiritManager.hero.reactionPending = true;
                                    this.addDamageNumber(damage, heroEntry[0] + SpiritManager.hero.player.anchorX, heroEntry[1] + SpiritManager.hero.player.anchorY, (byte)1, (byte)0, (byte)1);
                                }
                                else {
                                    this.addDamageNumber(damage, heroEntry[0] + SpiritManager.hero.player.anchorX, heroEntry[1] + SpiritManager.hero.player.anchorY, (byte)0, (byte)0, (byte)1);
                                }
                                // The hero's attack is reset before the damage is applied and
                                // before the death check switches game mode.
                                SpiritManager.hero.resetAttack();
                                SpiritManager.hero.changeStat(true, true, 0, -damage);
                                checkHeroDeath();
                                int flatReflect = 0;
                                int percentReflect = 0;
                                // Only values above 20000 count as percent here, and the percent
                                // is divided by 1050. Example: 50 damage with a 20030 slot gives
                                // 50*30/1050 = 1, plus any flat part. A positive result shows as a
                                // kind 3 number and damages the attacker.
                                for (int l = 0; l < SpiritManager.hero.effects.length; ++l) {
                                    if (SpiritManager.hero.effects[l][0] != -1) {
                                        final short[] itemStats = ConfigLoader.getEffectStats(SpiritManager.hero.effects[l][1]);
                                        if (itemStats[4] > 0) {
                                            if (itemStats[4] > 10000 && itemStats[4] < 20000) {
                                                flatReflect += itemStats[4] - 10000;
                                            }
                                            else if (itemStats[4] > 20000) {
                                                percentReflect += itemStats[4] - 20000;
                                            }
                                        }
                                    }
                                }
                                final int reflected = damage * percentReflect / 1050 + flatReflect;
                                if (reflected > 0) {
                                    final short[] moverEntry = mover.player.findEventEntry(0);
                                    this.addDamageNumber(reflected, moverEntry[0] + mover.player.anchorX, moverEntry[1] + mover.player.anchorY, (byte)3, (byte)0, (byte)0);
                                    mover.changeStat(true, true, 0, -reflected);
                                }
                                if (mover.getStat(0, true) <= 0) {
                                    this.gainExp(mover);
                                    this.dropLoot(mover);
                                    mover.dead = true;
                                    this.hurtEffects.addElement(new SpriteHolder(this, mover.player.anchorX, mover.player.anchorY - 20, "xiaoguaisiwangtexiao.ani"));
                                }
                            }
                        }
                        // skillId holds a pending skill id, or -1 for none. It is consumed here
                        // once and reset at the end of this block.
                        if (mover.skillId != -1) {
                            // Direction is state % 3, with direction 1 under variant 1 remapped to
                            // 3, the mirrored side. Example: state 13, variant 1 gives 13 % 3 = 1,
                            // which becomes 3.
                            int direction = mover.state % 3;
                            if (direction == 1 && mover.variant == 1) {
                                direction = 3;
                            }
                            final int variantFlag = (mover.variant == 1) ? 1 : 0;
                            final short[] skillStats = ConfigLoader.getSkillStats(mover.skillId);
                            // Skill stat 11 is the base of three consecutive cast actions. -1
                            // falls back to actions 9, 10 and 11, and direction 3 reuses the side
                            // action with the mirror flag.
                            if (skillStats[11] != -1) {
                                switch (direction) {
                                    case 0: {
                                        mover.playAction(skillStats[11], 1, 0, 0);
                                        break;
                                    }
                                    case 1: {
                                        mover.playAction(skillStats[11] + 1, 1, 1, 0);
                                        break;
                                    }
                                    case 2: {
                                        mover.playAction(skillStats[11] + 2, 1, 2, 0);
                                        break;
                                    }
                                    case 3: {
                                        mover.playAction(skillStats[11] + 1, 1, 1, 1);
                                        break;
                                    }
                                }
                            }
                            else {
                                switch (direction) {
                                    case 0: {
                                        mover.playAction(9, 1, 0, 0);
                                        break;
                                    }
                                    case 1: {
                                        mover.playAction(10, 1, 1, 0);
                                        break;
                                    }
                                    case 2: {
                                        mover.playAction(11, 1, 2, 0);
                                        break;
                                    }
                                    case 3: {
                                        mover.playAction(10, 1, 1, 1);
                                        break;
                                    }
                                }
                            }
                            // Skill stat 7 names an item effect, applied with a skill stat 13
                            // percent chance. Types 1 and 3 go onto the caster's own slots here;
                            // types 2 and 4 go onto hit targets through applyItemEffect.
                            if (skillStats[7] != -1 && Screen.randomInt(0, 100) < skillStats[13]) {
                                for (int childIndex = 0; childIndex < mover.children.size(); ++childIndex) {
                                    mover.children.elementAt(childIndex);
                                }
                                final byte type = ConfigLoader.getEffectKind(skillStats[7]);
                                int found = -1;
                                int free = -1;
                                switch (type) {
                                    case 1: {
                                        // A slot already holding this caster and item is
                                        // refreshed; otherwise the first free slot is used; if
                                        // neither exists, nothing is applied.
                                        for (int slot = 0; slot < mover.effects.length; ++slot) {
                                            if (mover.effects[slot][0] == mover.spriteId && mover.effects[slot][1] == skillStats[7]) {
                                                found = slot;
                                                break;
                                            }
                                            if (mover.effects[slot][0] == -1 && free == -1) {
                                                free = slot;
                                            }
                                        }
                                        if (found == -1 && free == -1) {
                                            break;
                                        }
                                        final int index = (found != -1) ? found : free;
                                        // Effect rows hold [owner id, item, remaining duration
                                        // from item stat 5, skill id].
                                        final short duration = ConfigLoader.getEffectStats(skillStats[7])[5];
                                        mover.effects[index][0] = (short)mover.spriteId;
                                        mover.effects[index][1] = skillStats[7];
                                        mover.effects[index][2] = duration;
                                        mover.effects[index][3] = (short)mover.skillId;
                                        break;
                                    }
                                    case 3: {
                                        for (int slot = 0; slot < mover.dots.length; ++slot) {
                                            if (mover.dots[slot][0] == mover.spriteId && mover.dots[slot][1] == skillStats[7]) {
                                                found = slot;
                                                break;
                                            }
                                            if (mover.dots[slot][0] == -1 && free == -1) {
                                                free = slot;
                                            }
                                        }
                                        if (found == -1 && free == -1) {
                                            break;
                                        }
                                        final int index = (found != -1) ? found : free;
                                        final short ticks = ConfigLoader.getEffectStats(skillStats[7])[3];
                                        final short interval = ConfigLoader.getEffectStats(skillStats[7])[2];
                                        // Amount is item stat 0 plus item stat 1 percent of the
                                        // caster's stat 4. Example: 10 + 50*40/100 = 30.
                                        // tickSpriteStatus adds it to stat 0 every interval.
                                        final short amount = (short)(ConfigLoader.getEffectStats(skillStats[7])[0] + ConfigLoader.getEffectStats(skillStats[7])[1] * mover.getStat(4, false) / 100);
                                        mover.dots[index][0] = (short)mover.spriteId;
                                        mover.dots[index][1] = skillStats[7];
                                        mover.dots[index][2] = amount;
                                        mover.dots[index][3] = interval;
                                        mover.dots[index][4] = ticks;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            // Skill stat 15 picks the spawn point: 0 uses the caster's anchor and
                            // direction, 1 uses the hero's anchor with direction 0, and any other
                            // value spawns nothing. The side argument is 1 only when the caster is
                            // the hero.
                            if (skillStats[15] == 0) {
                                this.skillEffects.addElement(new HitCalculator((mover.spriteId == -100) ? 1 : 0, mover.skillId, direction, variantFlag, mover.player.anchorX, mover.player.anchorY, mover));
                            }
                            else if (skillStats[15] == 1) {
                                this.skillEffects.addElement(new HitCalculator((mover.spriteId == -100) ? 1 : 0, mover.skillId, 0, variantFlag, SpiritManager.hero.player.anchorX, SpiritManager.hero.player.anchorY, mover));
                            }
                            mover.skillId = -1;
                        }
                        if (mover.reactionPending) {
                            mover.reactionPending = false;
                            // Reaction action per direction: 0 plays 1, 1 plays 2, 2 plays 0 and 3
                            // plays 3. The variant passed comes from stat 15.
                            final byte[] hurtActions = { 1, 2, 0, 3 };
                            int direction = mover.state % 3;
                            if (direction == 1 && mover.variant == 1) {
                                direction = 3;
                            }
                            mover.setAction(hurtActions[direction], mover.getStat(15, false));
                        }
                    }
                }
            }
            else if (mover.getStat(17, false) != -1) {
                ++mover.respawnTimer;
                if (mover.getStat(17, false) == mover.respawnTimer) {
                    mover.respawnTimer = 0;
                    mover.dead = false;
                    // Respawn clears every status slot table to -1, returns the sprite to its
                    // spawn point with action 2, and restores stat 0 from its base value.
                    for (int j = 0; j < mover.effects.length; ++j) {
                        for (int k = 0; k < mover.effects[j].length; ++k) {
                            mover.effects[j][k] = -1;
                        }
                    }
                    for (int j = 0; j < mover.buffs.length; ++j) {
                        for (int k = 0; k < mover.buffs[j].length; ++k) {
                            mover.buffs[j][k] = -1;
                        }
                    }
                    for (int j = 0; j < mover.debuffs.length; ++j) {
                        for (int k = 0; k < mover.debuffs[j].length; ++k) {
                            mover.debuffs[j][k] = -1;
                        }
                    }
                    for (int j = 0; j < mover.dots.length; ++j) {
                        for (int k = 0; k < mover.dots[j].length; ++k) {
                            mover.dots[j][k] = -1;
                        }
                    }
                    mover.setX(mover.baseX, false);
                    mover.setY(mover.baseY, false);
                    mover.setAction(2, 0);
                    mover.changeStat(true, false, 0, mover.getStat(0, false));
                }
            }
        }
        for (int i = 0; i < this.projectiles.size(); ++i) {
            final Projectile projectile = (Projectile)this.projectiles.elementAt(i);
            // age is compared before it is incremented, so a projectile is dropped on the tick
            // when its pre-increment age exceeds 28.
            if (projectile.age++ > 28) {
                this.projectiles.removeElement(projectile);
                --i;
            }
            else {
                final Mover target = projectile.target;
                // A ready projectile damages the hero with the same flag encoding as melee. The
                // number is shown at the target's event point, and the target plays action 6, 7 or 8
                // by direction.
                if (projectile.advance()) {
                    final short[] eventEntry = target.player.findEventEntry(0);
                    int code = projectile.code;
                    if (code >> 28 == 1) {
                        code &= 0xFFFFFFF;
                        this.addDamageNumber(code, eventEntry[0] + target.player.anchorX, eventEntry[1] + target.player.anchorY, (byte)1, (byte)0, (byte)1);
                    }
                    else {
                        this.addDamageNumber(code, eventEntry[0] + target.player.anchorX, eventEntry[1] + target.player.anchorY, (byte)0, (byte)0, (byte)1);
                    }
                    SpiritManager.hero.resetAttack();
                    SpiritManager.hero.changeStat(true, true, 0, -code);
                    checkHeroDeath();
                    int direction = target.state % 3;
                    if (direction == 1 && target.variant == 1) {
                        direction = 3;
                    }
                    switch (direction) {
                        case 0: {
                            target.playAction(6, 1, 0, 0);
                            break;
                        }
                        case 1: {
                            target.playAction(7, 1, 1, 0);
                            break;
                        }
                        case 2: {
                            target.playAction(8, 1, 2, 0);
                            break;
                        }
                        case 3: {
                            target.playAction(7, 1, 1, 1);
                            break;
                        }
                    }
                    this.projectiles.removeElement(projectile);
                    --i;
                }
            }
        }
        for (int i = 0; i < this.skillEffects.size(); ++i) {
            final HitCalculator hitCalculator = (HitCalculator)this.skillEffects.elementAt(i);
            boolean finished;
            // frameTotal counts down one per tick; the effect is removed on the tick after it
            // reaches zero.
            if (hitCalculator.frameTotal == 0) {
                finished = true;
            }
            else {
                --hitCalculator.frameTotal;
                finished = false;
            }
            if (finished) {
                // Finishing a skill whose skill stat 4 is 7 clears Config.blockingEnabled, which
                // lets render draw type 0 sprites again.
                if (ConfigLoader.getSkillStats(hitCalculator.skillId)[4] == 7) {
                    Config.blockingEnabled = false;
                }
                hitCalculator.animation = null;
                this.skillEffects.removeElement(hitCalculator);
                --i;
            }
            else {
                hitCalculator.animation.advance();
                int offsetX = hitCalculator.animation.getFrameOffsetX();
                int offsetY = hitCalculator.animation.getFrameOffsetY();
                // Flip 1 negates the x offset and flip 2 the y offset. The anchor moves by the
                // offset only when isEnded reports true.
                switch (hitCalculator.animation.getFlip()) {
                    case 1: {
                        offsetX = -offsetX;
                        break;
                    }
                    case 2: {
                        offsetY = -offsetY;
                        break;
                    }
                }
                if (hitCalculator.animation.isEnded()) {
                    hitCalculator.animation.anchorX += offsetX;
                    hitCalculator.animation.anchorY += offsetY;
                }
                // Side 0 effects come from non-hero casters and can hit only the hero.
                if (hitCalculator.side == 0) {
                    Mover heroSprite = null;
                    // The empty loop stops at the first sprite with id -100, leaving it in
                    // heroSprite. With no such sprite, heroSprite is the last element, or null for
                    // an empty list.
                    for (int j = 0; j < SpiritManager.sprites.size() && (heroSprite = (Mover)SpiritManager.sprites.elementAt(j)).spriteId != -100; ++j) {}
                    if (hitCalculator.tryHit(heroSprite)) {
                        final short[] eventEntry = heroSprite.player.findEventEntry(0);
                        this.addDamageNumber(hitCalculator.damage, eventEntry[0] + heroSprite.player.anchorX, eventEntry[1] + heroSprite.player.anchorY, (byte)0, (byte)0, (byte)1);
                        int direction = heroSprite.state % 3;
                        if (direction == 1 && heroSprite.variant == 1) {
                            direction = 3;
                        }
                        switch (direction) {
                            case 0: {
                                heroSprite.playAction(6, 1, 0, 0);
                                break;
                            }
                            case 1: {
                                heroSprite.playAction(7, 1, 1, 0);
                                break;
                            }
                            case 2: {
                                heroSprite.playAction(8, 1, 2, 0);
                                break;
                            }
                            case 3: {
                                heroSprite.playAction(7, 1, 1, 1);
                                break;
                            }
                        }
                        final short[] skillStats = ConfigLoader.getSkillStats(hitCalculator.skillId);
                        if (skillStats[7] != -1 && Screen.randomInt(0, 100) < skillStats[13]) {
                            applyItemEffect(hitCalculator.owner, heroSprite, skillStats);
                        }
                        SpiritManager.hero.resetAttack();
                        SpiritManager.hero.changeStat(true, true, 0, -hitCalculator.damage);
                        checkHeroDeath();
                    }
                }
                else if (hitCalculator.testedAction != hitCalculator.animation.getFrame() || hitCalculator.testedFrame != hitCalculator.animation.getCurrentAction()) {
                    for (int j = 0; j < SpiritManager.sprites.size(); ++j) {
                        final Mover target = (Mover)SpiritManager.sprites.elementAt(j);
                        if (target.spriteId != -100 && target.spriteType != 0 && !target.dead && target.spriteType != 1 && hitCalculator.tryHit(target)) {
                            final short[] eventEntry = target.player.findEventEntry(0);
                            this.addDamageNumber(hitCalculator.damage, eventEntry[0] + target.player.anchorX, eventEntry[1] + target.player.anchorY, (byte)0, (byte)0, (byte)0);
                            int direction = target.state % 3;
                            if (direction == 1 && target.variant == 1) {
                                direction = 3;
                            }
                            switch (direction) {
                                case 0: {
                                    target.playAction(6, 1, 0, 0);
                                    break;
                                }
                                case 1: {
                                    target.playAction(7, 1, 1, 0);
                                    break;
                                }
                                case 2: {
                                    target.playAction(8, 1, 2, 0);
                                    break;
                                }
                                case 3: {
                                    target.playAction(7, 1, 1, 1);
                                    break;
                                }
                            }
                            final short[] skillStats = ConfigLoader.getSkillStats(hitCalculator.skillId);
                            if (skillStats[7] != -1 && Screen.randomInt(0, 100) < skillStats[13]) {
                                applyItemEffect(hitCalculator.owner, target, skillStats);
                            }
                            target.changeStat(true, true, 0, -hitCalculator.damage);
                            if (target.getStat(0, true) <= 0) {
                                this.gainExp(target);
                                this.dropLoot(target);
                                target.dead = true;
                                this.hurtEffects.addElement(new SpriteHolder(this, target.player.anchorX, target.player.anchorY - 20, "xiaoguaisiwangtexiao.ani"));
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < this.drops.size(); ++i) {
            final DropItem dropItem = (DropItem)this.drops.elementAt(i);
            boolean pickedUp = false;
            // Pickup box: 30x30 above the hero's anchor (x-15 to x+15, y-30 to y) against a 20x20
            // box at the drop.
            if (Screen.overlaps(SpiritManager.hero.player.anchorX - 15, SpiritManager.hero.player.anchorY - 30, 30, 30, dropItem.x, dropItem.y, 20, 20)) {
                this.missCount = 0;
                pickedUp = true;
            }
            else if (this.missCount++ > 30) {
                // pull the drop towards the hero
                final int x = dropItem.x;
                final int y = dropItem.y;
                final int anchorX = SpiritManager.hero.player.anchorX;
                final int anchorY = SpiritManager.hero.player.anchorY - 20;
                final int dx = Math.abs(x - anchorX);
                final int dy = Math.abs(y - anchorY);
                int squared = dx * dx + dy * dy;
                // The squared sum can overflow int for very distant drops; a negative result is
                // clamped to zero before the fixed-point square root.
                if (squared < 0) {
                    squared = 0;
                }
                final int distance = MathUtil.toInt(MathUtil.fixedSqrt(MathUtil.toFixed(squared)));
                int steps = distance / 10;
                if (steps == 0) {
                    steps = 1;
                }
                final int stepX = dx / steps;
                final int stepY = dy / steps;
                dropItem.x += ((x > anchorX) ? (-stepX) : stepX);
                dropItem.y += ((y > anchorY) ? (-stepY) : stepY);
            }
            if (pickedUp) {
                // Item drops add the item to the hero and show its name. Coin drops show
                // goldGained, because the gold itself was already added in dropLoot.
                if (dropItem.itemId != -1) {
                    this.floatingText.addText(new StringBuffer().append("获得：").append(ConfigLoader.getItemName(dropItem.itemId)).toString());
                    SpiritManager.hero.changeItemCount(dropItem.itemId, 1, true);
                }
                else {
                    this.floatingText.addText(new StringBuffer().append("获得：").append(this.goldGained).append("金币").toString());
                }
                this.drops.removeElement(dropItem);
                --i;
            }
        }
        this.coinAnimation.advance();
        this.itemAnimation.advance();
        for (int i = 0; i < this.hurtEffects.size(); ++i) {
            final SpriteHolder spriteHolder = (SpriteHolder)this.hurtEffects.elementAt(i);
            boolean finished = false;
            // Hurt effects are removed once their sprite reports its action done, which ends one-shot
            // effects after their run.
            spriteHolder.sprite.tickAction();
            spriteHolder.sprite.advance();
            if (spriteHolder.sprite.isActionDone()) {
                spriteHolder.sprite = null;
                finished = true;
            }
            if (finished) {
                this.hurtEffects.removeElement(spriteHolder);
                --i;
            }
        }
        this.floatingText.update();
        this.tickSpriteStatus(SpiritManager.sprites);
        if (SpiritManager.hero != null) {
            SpiritManager.fairyAnimation.advance();
        }
        if (this.upgradeShowing) {
            this.upgradeAnimation.advance();
            // When the level-up animation finishes, the game switches to mode 17 and realigns the
            // background.
            if (this.upgradeAnimation.tickAction()) {
                this.upgradeShowing = false;
                GameManager.setMode((byte)17);
                GameManager.background.setAction(17, 0);
            }
        }
        // sort sprites by their y position for drawing order
        for (int i = 0; i < size; ++i) {
            for (int j = i + 1; j < size; ++j) {
                final Mover first = (Mover)SpiritManager.sprites.elementAt(i);
                final Mover second = (Mover)SpiritManager.sprites.elementAt(j);
                int firstOffset = first.sortOffset;
                int secondOffset = second.sortOffset;
                if (first.spriteId == -100) {
                    firstOffset = 0;
                }
                if (second.spriteId == -100) {
                    secondOffset = 0;
                }
                if (first.getY() + firstOffset > second.getY() + secondOffset) {
                    SpiritManager.sprites.setElementAt(first, j);
                    SpiritManager.sprites.setElementAt(second, i);
                }
            }
        }
    }

    /**
     * Advances every timed status slot one tick. Effects and buffs count down a duration in column
     * 2; dots and debuffs count column 4 and act whenever it is a multiple of the interval in
     * column 3. A slot is reset to all -1 when its counter hits zero.
     */
    private void tickSpriteStatus(final Vector movers) {
        for (int i = 0; i < movers.size(); ++i) {
            final Mover mover = (Mover)movers.elementAt(i);
            for (int j = 0; j < mover.effects.length; ++j) {
                if (mover.effects[j][0] != -1) {
                    --mover.effects[j][2];
                    if (mover.effects[j][2] == 0) {
                        mover.effects[j][0] = -1;
                        mover.effects[j][1] = -1;
                        mover.effects[j][2] = -1;
                        mover.effects[j][3] = -1;
                    }
                }
            }
            for (int k = 0; k < mover.buffs.length; ++k) {
                if (mover.buffs[k][0] != -1) {
                    --mover.buffs[k][2];
                    if (mover.buffs[k][2] == 0) {
                        mover.buffs[k][0] = -1;
                        mover.buffs[k][1] = -1;
                        mover.buffs[k][2] = -1;
                    }
                }
            }
            for (int l = 0; l < mover.dots.length; ++l) {
                if (mover.dots[l][0] != -1) {
                    // Example: 9 ticks with interval 3 applies at 9, 6 and 3 (three times), and
                    // the slot clears when the counter reaches 0.
                    if (mover.dots[l][4] % mover.dots[l][3] == 0) {
                        mover.changeStat(true, true, 0, mover.dots[l][2]);
                    }
                    --mover.dots[l][4];
                    if (mover.dots[l][4] == 0) {
                        mover.dots[l][0] = -1;
                        mover.dots[l][1] = -1;
                        mover.dots[l][2] = -1;
                        mover.dots[l][3] = -1;
                        mover.dots[l][4] = -1;
                    }
                }
            }
            for (int n = 0; n < mover.debuffs.length; ++n) {
                if (mover.debuffs[n][0] != -1) {
                    // Debuffs deal damage only while stat 0 is still positive. A kill here grants
                    // experience and loot but adds no death effect; the hero's ends the game.
                    if (mover.debuffs[n][4] % mover.debuffs[n][3] == 0 && mover.getStat(0, true) > 0) {
                        mover.changeStat(true, true, 0, -mover.debuffs[n][2]);
                        final short[] eventEntry = mover.player.findEventEntry(0);
                        this.addDamageNumber(mover.debuffs[n][2], eventEntry[0] + mover.player.anchorX, eventEntry[1] + mover.player.anchorY, (byte)0, (byte)0, (byte)1);
                        if (mover == SpiritManager.hero) {
                            checkHeroDeath();
                        }
                        else if (mover.getStat(0, true) <= 0) {
                            this.gainExp(mover);
                            this.dropLoot(mover);
                            mover.dead = true;
                        }
                    }
                    --mover.debuffs[n][4];
                    if (mover.debuffs[n][4] == 0) {
                        mover.debuffs[n][0] = -1;
                        mover.debuffs[n][1] = -1;
                        mover.debuffs[n][2] = -1;
                        mover.debuffs[n][3] = -1;
                        mover.debuffs[n][4] = -1;
                    }
                }
            }
        }
    }

    /**
     * Applies a skill's item effect to a hit target. Type 2 writes a buff and type 4 a debuff;
     * other types are ignored. A slot owned by the same caster with the same item is refreshed,
     * else the first free slot is used, else nothing happens.
     */
    private static void applyItemEffect(final Mover caster, final Mover target, final short[] skillStats) {
        final byte type = ConfigLoader.getEffectKind(skillStats[7]);
        int found = -1;
        int free = -1;
        switch (type) {
            case 2: {
                for (int slot = 0; slot < target.buffs.length; ++slot) {
                    if (target.buffs[slot][0] == caster.spriteId && target.buffs[slot][1] == skillStats[7]) {
                        found = slot;
                        break;
                    }
                    if (target.buffs[slot][0] == -1 && free == -1) {
                        free = slot;
                    }
                }
                if (found == -1 && free == -1) {
                    break;
                }
                final int index = (found != -1) ? found : free;
                // Buff rows hold [caster id, item, duration from item stat 5].
                final short duration = ConfigLoader.getEffectStats(skillStats[7])[5];
                target.buffs[index][0] = (short)caster.spriteId;
                target.buffs[index][1] = skillStats[7];
                target.buffs[index][2] = duration;
                return;
            }
            case 4: {
                for (int slot = 0; slot < target.debuffs.length; ++slot) {
                    if (target.debuffs[slot][0] == caster.spriteId && target.debuffs[slot][1] == skillStats[7]) {
                        found = slot;
                        break;
                    }
                    if (target.debuffs[slot][0] == -1 && free == -1) {
                        free = slot;
                    }
                }
                if (found == -1 && free == -1) {
                    break;
                }
                final int index = (found != -1) ? found : free;
                final short ticks = ConfigLoader.getEffectStats(skillStats[7])[4];
                final short interval = ConfigLoader.getEffectStats(skillStats[7])[3];
                // Debuff amount is item stat 1 plus item stat 2 percent of the target's stat 4,
                // minus the target's stat 3 when item stat 0 is 1 (otherwise stat 5), with a floor
                // of 1. Example: 20 + 50*40/100 - 15 = 25.
                short amount = (short)(ConfigLoader.getEffectStats(skillStats[7])[1] + ConfigLoader.getEffectStats(skillStats[7])[2] * target.getStat(4, false) / 100 - target.getStat((ConfigLoader.getEffectStats(skillStats[7])[0] == 1) ? 3 : 5, false));
                if (amount <= 0) {
                    amount = 1;
                }
                target.debuffs[index][0] = (short)caster.spriteId;
                target.debuffs[index][1] = skillStats[7];
                target.debuffs[index][2] = amount;
                target.debuffs[index][3] = interval;
                target.debuffs[index][4] = ticks;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Clears level state and releases every sprite except the hero and Mover.focus. Exactly one
     * survivor is put back: the hero if it is the focus, otherwise the focus, otherwise the hero.
     * The early returns mean hurtEffects and floatingText are cleared only when there is no focus.
     */
    public final void reset() {
        SpiritManager.deadSprites.removeAllElements();
        this.drops.removeAllElements();
        this.projectiles.removeAllElements();
        final int size = SpiritManager.sprites.size();
        Config.effectLayer.reset();
        for (int i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if ((SpiritManager.hero == null || !mover.equals(SpiritManager.hero)) && (Mover.focus == null || !mover.equals(Mover.focus))) {
                mover.release();
            }
        }
        SpiritManager.sprites.removeAllElements();
        if (SpiritManager.hero != null && Mover.focus != null && SpiritManager.hero.equals(Mover.focus)) {
            SpiritManager.sprites.addElement(SpiritManager.hero);
            SpiritManager.hero.setAnimation(SpiritManager.hero.aniName);
            return;
        }
        if (Mover.focus != null) {
            SpiritManager.sprites.addElement(Mover.focus);
            Mover.focus.setAnimation(Mover.focus.aniName);
            return;
        }
        if (SpiritManager.hero != null) {
            SpiritManager.sprites.addElement(SpiritManager.hero);
            SpiritManager.hero.setAnimation(SpiritManager.hero.aniName);
        }
        this.hurtEffects.removeAllElements();
        this.floatingText = new FloatingTextPanel();
    }

    /**
     * Maps a type code to its Mover subclass. Type 100 builds the hero with id -100 only while
     * none exists; later calls return a plain BlankActor with the given id.
     */
    private static Mover createSprite(final short type, final int spriteId) {
        switch (type) {
            case 1: {
                return new Placeholder(type, spriteId);
            }
            case 2: {
                return new BlankSprite(type, spriteId);
            }
            case 100: {
                if (SpiritManager.hero == null) {
                    final PlayerActor playerActor = new PlayerActor(type, -100);
                    SpiritManager.hero = playerActor;
                    Mover.focus = playerActor;
                    return SpiritManager.hero;
                }
                return new BlankActor((short)100, spriteId);
            }
            case 101: {
                return new ChaserEnemy(type, spriteId);
            }
            case 102: {
                return new SeekerEnemy(type, spriteId);
            }
            case 103: {
                return new FrameEnemy(type, spriteId);
            }
            case 104: {
                return new BossActor(type, spriteId);
            }
            case 105: {
                return new TrapActor(type, spriteId);
            }
            case 106: {
                return new WanderingSprite(type, spriteId);
            }
            case 107: {
                return new RobotActor(type, spriteId);
            }
            default: {
                return new BlankActor(type, spriteId);
            }
        }
    }

    /**
     * Sets Mover.focus to the first sprite with this id; if there is none, it only prints a
     * message.
     */
    public static void selectSprite(final int spriteId) {
        final Mover sprite = findSprite(spriteId);
        if (sprite != null) {
            Mover.focus = sprite;
            return;
        }
        System.out.println("spriteLayer.getSpriteAt(xxxxxxxxxxxxxxxxxxxxxxxxxxx设置控制精灵时   本关卡 中  没有 这个id的 精灵xxxxxxxxxxxxxxxxxxxxxxxxxx)");
    }

    /**
     * Linear search that returns the first sprite with the id, or null.
     */
    public static Mover findSprite(final int spriteId) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                return mover;
            }
        }
        return null;
    }

    /**
     * Scripted sprites are remapped away from level ids: any id from -100 to 100 becomes -999, and
     * ids above 100 are negated (150 becomes -150). Several such sprites can share -999, and
     * findSprite then returns only the first. The result is type 0, so it gets no hit data, is
     * hidden while blockingEnabled is set and is never a skill target.
     */
    public static void addSprite(int spriteId, final String anim, final int x, final int y) {
        if (spriteId >= -100 && spriteId <= 100) {
            spriteId = -999;
        }
        if (spriteId > 100) {
            spriteId = -spriteId;
        }
        final Mover mover = createSprite((short)0, spriteId);
        mover.setAnimation(anim);
        mover.setX(x, false);
        mover.setY(y, false);
        mover.layer = new SpriteLayer();
        mover.animator = new SpiritAnimator();
        mover.aniName = anim;
        SpiritManager.sprites.addElement(mover);
    }

    /**
     * Releases and removes only the first match. The loop breaks right away, so the stale size
     * does not matter.
     */
    public static void removeSprite(final int spriteId) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                mover.release();
                SpiritManager.sprites.removeElement(mover);
                break;
            }
        }
    }

    /**
     * Clears animator.removed; hideSprite sets it. render draws a shadow only while it is clear.
     */
    public static void showSprite(final int spriteId) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                mover.animator.removed = false;
                break;
            }
        }
    }

    public static void hideSprite(final int spriteId) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                mover.animator.removed = true;
                break;
            }
        }
    }

    public static void setSpriteAction(final int spriteId, final byte state) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                // Keeps the sprite's current variant.
                mover.setAction(state, mover.variant);
                break;
            }
        }
    }

    public static void setSpriteFrame(final int spriteId, final byte frame) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                // Re-applies the current action first, then jumps the player to the given frame.
                mover.setAction(mover.state, mover.variant);
                mover.player.setFrame(frame);
                break;
            }
        }
    }

    public static void setSpriteFlag(final int spriteId, final byte variant) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                // Only stores the variant; the running action is not re-applied until something
                // calls setAction.
                mover.variant = variant;
                break;
            }
        }
    }

    public static void setSpritePosition(final int spriteId, final int x, final int y) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                mover.setX(x, false);
                mover.setY(y, false);
                break;
            }
        }
    }

    public static void setSpriteMirror(final int spriteId, final boolean unflipped) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                // Stores the opposite of the argument in animator.flipped.
                if (unflipped) {
                    mover.animator.flipped = false;
                    break;
                }
                mover.animator.flipped = true;
                break;
            }
        }
    }

    public static void setSpriteAnimation(final int spriteId, final String anim) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                // Loads the new animation into the sprite's existing player object.
                SpritePlayer.loadInto(anim, (byte)0, mover.player);
                break;
            }
        }
    }

    /**
     * Cycles the action index, not the frame, wrapping past the last action to 0; prevSpriteFrame
     * wraps below 0 to the last action. It sets the player action directly at frame 0. Example
     * with 4 actions: 3 goes to 0, and 0 goes back to 3.
     */
    public static void nextSpriteFrame(final int spriteId) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                ++mover.state;
                if (mover.state >= mover.player.getActionCount()) {
                    mover.state = 0;
                }
                mover.player.setAction(mover.state, 0);
                break;
            }
        }
    }

    public static void prevSpriteFrame(final int spriteId) {
        for (int size = SpiritManager.sprites.size(), i = 0; i < size; ++i) {
            final Mover mover = (Mover)SpiritManager.sprites.elementAt(i);
            if (mover.spriteId == spriteId) {
                --mover.state;
                if (mover.state < 0) {
                    mover.state = (byte)(mover.player.getActionCount() - 1);
                }
                mover.player.setAction(mover.state, 0);
                break;
            }
        }
    }

    /**
     * Queues a floating damage number. kind selects the digit style and motion table, target is 1
     * when the hero is the one hurt, and the fifth argument is ignored.
     */
    private void addDamageNumber(final int value, final int x, final int y, final byte kind, final byte unused, final byte target) {
        this.damageNumbers.addElement(new DamageNumber(this, value, x, y, kind, (byte)0, (byte)0, target));
    }

    /**
     * Level table 3 of the sprite holds [coin chance, item chance, ..., item id]. Each roll
     * succeeds when the random value is at most its chance, and each drop lands within 16 px of a
     * point 20 px above the anchor. Coin gold is added to the hero at once as stat 11 times 100,
     * and goldGained records that amount for the pickup text.
     */
    private void dropLoot(final Mover mover) {
        if (ConfigLoader.getPropertyTable(mover.tableId, 3) != null) {
            if (Screen.randomInt(0, 100) <= ConfigLoader.getPropertyTable(mover.tableId, 3)[1]) {
                final int last = ConfigLoader.getPropertyTable(mover.tableId, 3).length - 1;
                final int x = Screen.randomInt(mover.player.anchorX - 16, mover.player.anchorX + 16);
                final int y = Screen.randomInt(mover.player.anchorY - 20 - 16, mover.player.anchorY - 20 + 16);
                final DropItem dropItem = new DropItem(this, ConfigLoader.getPropertyTable(mover.tableId, 3)[last], x, y);
                this.drops.addElement(dropItem);
            }
            if (Screen.randomInt(0, 100) <= ConfigLoader.getPropertyTable(mover.tableId, 3)[0]) {
                final int x = Screen.randomInt(mover.player.anchorX - 16, mover.player.anchorX + 16);
                final int y = Screen.randomInt(mover.player.anchorY - 20 - 16, mover.player.anchorY - 20 + 16);
                final DropItem coinDrop = new DropItem(this, -1, x, y);
                this.drops.addElement(coinDrop);
                SpiritManager.hero.changeStat(false, true, 11, mover.getStat(11, false) * 100);
                this.goldGained = mover.getStat(11, false) * 100;
            }
        }
    }

    /**
     * Grants ten times the victim's stat 10, doubled once double experience (charge point 0) is
     * bought while the purchase checks are in force. The loop repeats for every threshold in expTable crossed, indexed by stat 12. Example: 120
     * against a threshold of 100 passes a surplus of 20 to addStat with its second flag false,
     * then calls levelUp.
     */
    private void gainExp(final Mover mover) {
        int exp = mover.getStat(10, false) * 10;
        if (PlayerData.enabled && PlayerData.values[0] == 1) {
            exp <<= 1;
        }
        SpiritManager.hero.changeStat(false, true, 10, exp);
        while (SpiritManager.hero.getStat(10, false) >= Screen.expTable[SpiritManager.hero.getStat(12, false)]) {
            final int remaining = SpiritManager.hero.getStat(10, false) - Screen.expTable[SpiritManager.hero.getStat(12, false)];
            SpiritManager.hero.changeStat(false, false, 10, remaining);
            SpiritManager.hero.levelUp();
            this.upgradeAnimation.startAction(0, 1, 0, 0);
            this.upgradeShowing = true;
            this.floatingText.addText("主角升级！");
        }
    }

    /**
     * Stat 0 at or below zero switches to mode 20; while the purchase checks are in force it also
     * offers a revive (charge point 5).
     */
    private static void checkHeroDeath() {
        if (SpiritManager.hero.getStat(0, true) <= 0) {
            if (PlayerData.enabled) {
                GameManager.setMode((byte)20);
                MessageBox.show(5, 0, 5, 5, (byte)11);
                return;
            }
            GameManager.setMode((byte)20);
        }
    }

    /**
     * Replaces the damage-number motion table for all instances; its row count sets how many steps
     * kinds 0 and 1 live.
     */
    static byte[][] setHitOffsets(final byte[][] hitOffsets) {
        SpiritManager.hitOffsets = hitOffsets;
        return hitOffsets;
    }
}
