/*
 * Steps and draws one Animation. actionRanges gives each action a start and end frame, and
 * setAction and setFrame turn a frame number local to the action into an absolute frameIndex.
 * advance moves that index on using the hold value in frameTimes, while draw and the measuring
 * methods read the frame's parts through frameInfo and parts, mirrored by flip. loadPlayer and
 * loadInto share Animation objects through the Config caches, so many players can step one loaded
 * animation independently. startAction and tickAction play one action for a counted number of
 * ticks and then switch to a queued one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpritePlayer {
    /**
     * Must be set through loadPlayer or loadInto before any other method, since they all index its
     * arrays.
     */
    public Animation data;
    private int actionIndex;
    private int frame;
    private boolean finished;
    private boolean ended;
    /**
     * Frames in the current action: end minus start from actionRanges.
     */
    private int frameLength;
    /**
     * Local frame that advance wraps to after the last frame; a negative value holds on the last
     * frame.
     */
    private int loopTo;
    /**
     * Calls spent on the current frame, compared with its hold value in advance.
     */
    private int tick;
    /**
     * 0 for none, 1 mirrors on x and 2 on y, as read by draw and the measuring methods.
     */
    private int flip;
    public String name;
    /**
     * Absolute frame number across all actions; it indexes frameTimes in steps of 3 and frameInfo
     * in steps of 4.
     */
    public int frameIndex = 0;
    public int anchorX;
    public int anchorY;
    /**
     * Shared result buffer for the three lookup methods; each call overwrites it, so callers must
     * copy any values they want to keep.
     */
    private short[] frameBuf = new short[6];
    private short[] tileBuf = new short[6];
    /**
     * Not read anywhere.
     */
    private static int[] colorTable = {0, 255, 200, 255, 200, 255, 200, 255, 200, 255, 200, 255, 200, 255, 200};
    public int[] boundsBuf = new int[2];
    /**
     * Remaining ticks of a startAction run; 0 means nothing is pending.
     */
    private int actionTicks = 0;
    private int nextAction = 0;
    private int savedFlip = 0;

    /**
     * Resets to action 0 unflipped with loopTo 0, so a fresh player loops its whole first action.
     */
    private void setData(Animation data) {
        this.data = data;
        setAction(0, 0);
        loopTo = 0;
    }

    public final void setFlip(byte flipMode) {
        this.flip = flipMode;
    }

    /**
     * Action i uses actionRanges[2i] as its first absolute frame and actionRanges[2i+1] as the
     * end, exclusive; e.g. 4 and 7 give frameLength 3 and frames 4 to 6. An out-of-range index
     * prints an error and leaves action, flip and frame unchanged.
     */
    public final void setAction(int index, int flipMode) {
        if (index < getActionCount() && index >= 0) {
            this.actionIndex = index;
            this.flip = flipMode;
            int base = this.actionIndex << 1;
            frameLength = data.actionRanges[base + 1] - data.actionRanges[base];
            setFrame(0);
        } else {
            System.err.println(new StringBuffer().append("[").append(name).append("] \u8fd9\u4e2a\u7cbe\u7075   \u52a8\u4f5c  \u8bbe\u7f6e  \u7684\u72b6\u6001  \u8d85\u51fa\u7cbe\u7075  \u72b6\u6001\u4e2a\u6570   [").append(index).append("\u5927\u4e8e\u52a8\u4f5c\u603b\u6570").append(getActionCount()).append("]").toString());
        }
    }

    /**
     * Takes a frame number within the current action and restarts its hold count; the value is not
     * checked against frameLength.
     */
    public final void setFrame(int frame) {
        this.frame = frame;
        tick = 0;
        frameIndex = data.actionRanges[actionIndex << 1] + this.frame;
    }

    public final void setLoopTo(int loopTo) {
        this.loopTo = loopTo;
    }

    public final int getFrameLength() {
        return frameLength;
    }

    public final int getActionIndex() {
        return actionIndex;
    }

    public final int getFrame() {
        return frame;
    }

    public final int getCurrentAction() {
        return actionIndex;
    }

    public final int getActionCount() {
        return data.actionRanges.length >> 1;
    }

    /**
     * Meant to be called once per tick. A frame with hold h stays for h+1 calls: h calls only
     * count tick up, and the next one steps the frame, which is the same count startAction uses.
     */
    public final void advance() {
        int advanced;
        if (tick < data.frameTimes[frameIndex * 3 + 2]) {
            tick++;
            ended = false;
            advanced = 1;
        } else {
            ended = true;
            advanced = 0;
        }
        if (advanced != 0) return;
        // finished is recomputed only on a frame step, so after a wrap it stays true through the
        // hold of the frame it wrapped to.
        finished = false;
        if (frame >= frameLength - 1) {
            finished = true;
            // With loopTo negative the player stays on the last frame, and every later call takes
            // this path again, keeping finished and ended true.
            if (loopTo < 0) return;
            // Set one below loopTo because setFrame adds one; e.g. frameLength 3 with loopTo 1
            // goes from frame 2 back to frame 1.
            frame = loopTo - 1;
        }
        setFrame(frame + 1);
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isEnded() {
        return ended;
    }

    /**
     * anchorPoints are four shorts per entry. The match is on the third short being 0, and eventType
     * is not consulted.
     */
    public final short[] findEventEntry(int eventType) {
        for (int i = 0; i < data.anchorPoints.length / 4; i++) {
            if (data.anchorPoints[(i << 2) + 2] == 0) {
                // Only four slots of the shared buffer are written; slots 4 and 5 keep what an
                // earlier lookup left there.
                frameBuf[0] = data.anchorPoints[i << 2];
                frameBuf[1] = data.anchorPoints[(i << 2) + 1];
                frameBuf[2] = data.anchorPoints[(i << 2) + 2];
                frameBuf[3] = data.anchorPoints[(i << 2) + 3];
                return frameBuf;
            }
        }
        return null;
    }

    /**
     * tagInfo holds six shorts per entry with the tag in the sixth. The loop does not stop at a
     * match, so the buffer ends up with the last matching entry, and with no match it comes back
     * with its previous contents rather than null.
     */
    public final short[] findFrameByTag(int tag) {
        int count = data.tagInfo.length / 6;
        for (int i = 0; i < count; i++) {
            if (data.tagInfo[i * 6 + 5] == tag) {
                frameBuf[0] = data.tagInfo[i * 6];
                frameBuf[1] = data.tagInfo[i * 6 + 1];
                frameBuf[2] = data.tagInfo[i * 6 + 2];
                frameBuf[3] = data.tagInfo[i * 6 + 3];
                frameBuf[4] = data.tagInfo[i * 6 + 4];
                frameBuf[5] = data.tagInfo[i * 6 + 5];
            }
        }
        return frameBuf;
    }

    /**
     * The first entry whose fifth short equals type is returned; null if none.
     */
    public final short[] findArea(int type) {
        int count = data.tagInfo.length / 6;
        for (int i = 0; i < count; i++) {
            if (data.tagInfo[i * 6 + 4] == type) {
                frameBuf[0] = data.tagInfo[i * 6];
                frameBuf[1] = data.tagInfo[i * 6 + 1];
                frameBuf[2] = data.tagInfo[i * 6 + 2];
                frameBuf[3] = data.tagInfo[i * 6 + 3];
                frameBuf[4] = data.tagInfo[i * 6 + 4];
                frameBuf[5] = data.tagInfo[i * 6 + 5];
                return frameBuf;
            }
        }
        return null;
    }

    /**
     * frameInfo has four shorts per frame: first and end part indexes, then first and end
     * rectangle indexes; this counts the rectangles.
     */
    public final int getFrameRectCount() {
        short start = data.frameInfo[(frameIndex << 2) + 2];
        short end = data.frameInfo[(frameIndex << 2) + 3];
        return end - start;
    }

    public final short[] getFrameRect(int index) {
        short start = data.frameInfo[(frameIndex << 2) + 2];
        // Shift binds looser than addition, so this is (start + index) * 4; e.g. start 5 and index
        // 1 read tiles 24 to 27. The same tileBuf is returned on every call.
        int base = start + index << 2;
        tileBuf[0] = data.tiles[base];
        tileBuf[1] = data.tiles[base + 1];
        tileBuf[2] = data.tiles[base + 2];
        tileBuf[3] = data.tiles[base + 3];
        return tileBuf;
    }

    /**
     * Each part is nine shorts: source x, y, width, height, offset x, y, image index, its own flip
     * type and a visibility flag, and only parts with a negative flag are drawn. Parts run from
     * last to first, so earlier parts are painted over later ones.
     */
    public final void draw(Graphics graphics, int x, int y) {
        short start = data.frameInfo[frameIndex << 2];
        short end = data.frameInfo[(frameIndex << 2) + 1];
        for (int p = end - 1; p >= start; p--) {
            int base = p * 9;
            short srcX = data.parts[base];
            short srcY = data.parts[base + 1];
            short width = data.parts[base + 2];
            short height = data.parts[base + 3];
            int partX = data.parts[base + 4];
            int partY = data.parts[base + 5];
            short imageIndex = data.parts[base + 6];
            short flipType = data.parts[base + 7];
            short visible = data.parts[base + 8];
            int transform = 0;
            // drawRegion reads these as MIDP Sprite transforms: 2 is a horizontal mirror and 1 a
            // mirror rotated 180 degrees, which is a vertical flip.
            if (flipType == 1) {
                transform = 2;
            } else if (flipType == 2) {
                transform = 1;
            }
            // Flip 1 toggles between no transform and a mirror, and moves the part to the other
            // side of the anchor; e.g. offset 3 and width 10 become -13, covering -13 to -3
            // instead of 3 to 13. A part already flipped vertically keeps transform 1.
            if (this.flip == 1) {
                switch (transform) {
                    case 0:
                        transform = 2;
                        break;
                    case 2:
                        transform = 0;
                        break;
                    default:
                        break;
                }
                partX = -partX - width;
            } else if (this.flip == 2) {
                switch (transform) {
                    case 0:
                        transform = 1;
                        break;
                    case 1:
                        transform = 0;
                        break;
                    default:
                        break;
                }
                partY = -partY - height;
            }
            if (visible < 0) {
                // drawRegion treats anchor 0 as top-left, so partX + x is the part's left edge on
                // screen.
                graphics.drawRegion((Image) data.imageCache.get(data.imageIds[imageIndex]), srcX, srcY, width, height, transform, partX + x, partY + y, 0);
            }
        }
    }

    /**
     * Type 1 animations are cached in spriteCache and all other types in animationCache, keyed by
     * name only. A miss loads and caches, and every player made for a name shares one Animation
     * while keeping its own playback state.
     */
    public static SpritePlayer loadPlayer(String name, byte type) {
        switch (type) {
            case 1: {
                Animation anim;
                if ((anim = (Animation) Config.spriteCache.get(name)) == null) {
                    anim = Animation.load(name, type);
                    Config.spriteCache.put(name, anim);
                }
                SpritePlayer player;
                (player = new SpritePlayer()).setData(anim);
                return player;
            }
            default: {
                Animation anim;
                if ((anim = (Animation) Config.animationCache.get(name)) == null) {
                    anim = Animation.load(name, type);
                    Config.animationCache.put(name, anim);
                }
                SpritePlayer player;
                (player = new SpritePlayer()).setData(anim);
                return player;
            }
        }
    }

    /**
     * Reuses the given player and resets it through setData; lookup goes to animationCache, and a
     * miss loads with type 0.
     */
    public static SpritePlayer loadInto(String name, byte type, SpritePlayer player) {
        Animation anim;
        if ((anim = (Animation) Config.animationCache.get(name)) == null) {
            anim = Animation.load(name, (byte) 0);
            Config.animationCache.put(name, anim);
        }
        player.setData(anim);
        return player;
    }

    /**
     * Each frameTimes entry is three shorts: x offset, y offset and hold ticks.
     */
    public final int getFrameOffsetX() {
        return data.frameTimes[frameIndex * 3];
    }

    public final int getFrameOffsetY() {
        return data.frameTimes[frameIndex * 3 + 1];
    }

    public final int getFlip() {
        return flip;
    }

    public final Animation getData() {
        return data;
    }

    /**
     * Horizontal span of the current frame's visible parts after a flip on x; e.g. parts at 0 to
     * 10 and -4 to 2 give 10 - (-4) = 14. A frame with no visible part leaves the starting values
     * in place and returns -20000000.
     */
    public final int getWidth() {
        short start = data.frameInfo[frameIndex << 2];
        short end = data.frameInfo[(frameIndex << 2) + 1];
        int max = -10000000;
        int min = 10000000;
        int p = end - 1;
        while (true) {
            if (p < start) break;
            int base = p * 9;
            short partW = data.parts[base + 2];
            int partX = data.parts[base + 4];
            short partFlag = data.parts[base + 8];
            if (this.flip == 1) {
                partX = -partX - partW;
            }
            if (partFlag < 0) {
                if (partX < min) {
                    min = partX;
                }
                if (partX + partW > max) {
                    max = partX + partW;
                }
            }
            p--;
        }
        return max - min;
    }

    /**
     * Vertical counterpart of getWidth, using flip 2; with no visible part it returns -2000000.
     */
    public final int getHeight() {
        short start = data.frameInfo[frameIndex << 2];
        short end = data.frameInfo[(frameIndex << 2) + 1];
        int max = -1000000;
        int min = 1000000;
        int p = end - 1;
        while (true) {
            if (p < start) break;
            int base = p * 9;
            short partH = data.parts[base + 3];
            int partY = data.parts[base + 5];
            short partFlag = data.parts[base + 8];
            if (this.flip == 1) {
                // x flip doesn't affect height
            } else if (this.flip == 2) {
                partY = -partY - partH;
            }
            if (partFlag < 0) {
                if (partY < min) {
                    min = partY;
                }
                if (partY + partH > max) {
                    max = partY + partH;
                }
            }
            p--;
        }
        return max - min;
    }

    /**
     * Smallest x and smallest y among the current frame's visible parts after flip, written into
     * the shared boundsBuf; each stays 1000000 when nothing is visible.
     */
    public final int[] getBoundsOffset() {
        short start = data.frameInfo[frameIndex << 2];
        short end = data.frameInfo[(frameIndex << 2) + 1];
        boundsBuf[0] = 1000000;
        boundsBuf[1] = 1000000;
        int p = end - 1;
        while (true) {
            if (p < start) break;
            int base = p * 9;
            short partW = data.parts[base + 2];
            short partH = data.parts[base + 3];
            int partX = data.parts[base + 4];
            int partY = data.parts[base + 5];
            short partFlag = data.parts[base + 8];
            if (this.flip == 1) {
                partX = -partX - partW;
            } else if (this.flip == 2) {
                partY = -partY - partH;
            }
            if (partFlag < 0) {
                if (partX < boundsBuf[0]) {
                    boundsBuf[0] = partX;
                }
                if (partY < boundsBuf[1]) {
                    boundsBuf[1] = partY;
                }
            }
            p--;
        }
        return boundsBuf;
    }

    /**
     * Measures the first frame of action 0, not the current frame. pivot and pivotW are updated
     * together with max, so pivot + pivotW equals max and the result is max - min, the span
     * getWidth would give for that frame.
     */
    public final int getPivotX() {
        short first = data.actionRanges[0];
        short start = data.frameInfo[first << 2];
        short end = data.frameInfo[(first << 2) + 1];
        int max = -1000000;
        int min = 1000000;
        int pivot = 0;
        short pivotW = 0;
        int p = end - 1;
        while (true) {
            if (p < start) break;
            int base = p * 9;
            short partW = data.parts[base + 2];
            int partX = data.parts[base + 4];
            short partFlag = data.parts[base + 8];
            if (this.flip == 1) {
                partX = -partX - partW;
            }
            if (partFlag < 0) {
                if (partX < min) {
                    min = partX;
                }
                if (partX + partW > max) {
                    max = partX + partW;
                    pivot = partX;
                    pivotW = partW;
                }
            }
            p--;
        }
        return pivot - min + pivotW;
    }

    /**
     * The same measure as getPivotX, taken on y with the vertical flip.
     */
    public final int getPivotY() {
        short first = data.actionRanges[0];
        short start = data.frameInfo[first << 2];
        short end = data.frameInfo[(first << 2) + 1];
        int max = -1000000;
        int min = 1000000;
        int pivot = 0;
        short pivotH = 0;
        int p = end - 1;
        while (true) {
            if (p < start) break;
            int base = p * 9;
            short partH = data.parts[base + 3];
            int partY = data.parts[base + 5];
            short partFlag = data.parts[base + 8];
            if (this.flip == 1) {
                // no change for vertical pivot
            } else if (this.flip == 2) {
                partY = -partY - partH;
            }
            if (partFlag < 0) {
                if (partY < min) {
                    min = partY;
                }
                if (partY + partH > max) {
                    max = partY + partH;
                    pivot = partY;
                    pivotH = partH;
                }
            }
            p--;
        }
        return pivot - min + pivotH;
    }

    /**
     * Plays actionIndex once for a computed number of ticks, then tickAction switches to action
     * `next` with the flip saved here. Each frame counts its hold + 1 ticks, minimum 1; e.g.
     * holds {0,2} times speed 2 gives (1+3)*2 = 8.
     */
    public final void startAction(int actionIndex, int speed, int next, int flipMode) {
        this.nextAction = next;
        // The flip in force before the call is kept for the switch back. setAction runs before the
        // count, so if it rejects actionIndex the ticks are counted for the previous action.
        savedFlip = this.flip;
        setAction(actionIndex, flipMode);
        actionTicks = 0;
        int base = this.actionIndex << 1;
        int p = data.actionRanges[base];
        while (true) {
            if (p >= data.actionRanges[base + 1]) break;
            short s = data.frameTimes[p * 3 + 2];
            actionTicks += s == 0 ? 1 : s + 1;
            p++;
        }
        // speed scales the whole count; a speed of 0 or below leaves actionTicks at or under 0, so
        // tickAction then never switches.
        actionTicks *= speed;
    }

    /**
     * Counts down one tick per call and returns true only on the call that reaches 0, after
     * switching to nextAction with the saved flip; with nothing pending it returns false.
     */
    public final boolean tickAction() {
        if (actionTicks <= 0) {
            return false;
        }
        actionTicks--;
        if (actionTicks == 0) {
            setAction((byte) nextAction, (byte) savedFlip);
            return true;
        }
        return false;
    }

    /**
     * Also true before any startAction, since actionTicks starts at 0.
     */
    public final boolean isActionDone() {
        if (actionTicks == 0) return true;
        return false;
    }
}
