/*
 * A robot enemy whose update stops while combat mode is 0 or the robot is busy. Until getStat(0,
 * true) falls below half of getStat(0, false), it repeats action 14 with a pause of stat 16 ticks
 * between attacks. After that it plays action 15, waits out that animation's frame times, and
 * swaps its sprite for jiqiren2_68.ani at the same anchor. It then shifts sideways toward random
 * offsets and attacks at each stop, and after five attacks it sets skillId from the number in its
 * animation name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RobotActor extends Mover {
    private int hitCount = 0;
    private int targetOffset = 0;
    private int currentOffset = 0;
    private int phase = 0;
    private int pauseTimer = 0; // 暂停计时器
    /**
     * Starts at -1, so the frame-time sum in phase 1 ends one below the total; the countdown lets
     * the sprite swap through once the value is 1 or less.
     */
    private int waitTicks = -1;

    public RobotActor(short type, int id) {
    	super(type, id);
    }

    public final void handleInput() {
    }

    protected final void update() {
    	if (GameManager.combatSwitch == 0) return;
    	if (!isReady()) return;
    	if (waitTicks > 1) {
        	waitTicks--;
        	return;
    	}
        // 动画播完后才打人
		if (phase == 1 && waitTicks <= 1) {
			// 将当前 sprite 的位置记录下来
	        int x = super.player.anchorX;
	        int y = super.player.anchorY;
	        // 切换到打人sprite（相同位置）
	        super.player = null;
	        // The old sprite reference is dropped and a collection is requested before the
	        // replacement is loaded.
	        System.gc();
	        super.player = SpritePlayer.loadPlayer("jiqiren2_68.ani", (byte) 0);
		    super.player.name = "jiqiren2_68.ani";
		    super.player.setAction(2, 0);
		    super.player.anchorX = x;
		    super.player.anchorY = y;
			phase = 2;
	        return;
		}

    	int hp = getStat(0, true);
    	int half = getStat(0, false) / 2;
        if (hp < half && phase == 0) {
        	phase = 1;
	        super.setAction(15, 0);
        	int actionId = super.player.getActionIndex();
    		// actionRanges stores the start frame at 2*index and the end frame at 2*index+1; the
    		// loop covers start up to, but not including, end.
    		int startFrame = super.player.getData().actionRanges[(actionId << 1)]; // start frame
    		int endFrame = super.player.getData().actionRanges[(actionId << 1) + 1]; // end frame
    		// 累计本动作所有帧的等待时间
    		for (int i = startFrame; i < endFrame; i++) {
				int hold = super.player.getData().frameTimes[i*3 + 2];
				// frameTimes holds three values per frame, with the hold time third. A hold of 0
				// counts as 1 tick and a hold of n as n+1, so holds of 0 and 2 add 4, leaving
				// waitTicks at 3 from its -1 start.
				waitTicks += hold == 0 ? 1 : hold + 1;
			}
        	return;
        }

        // 暂停处理
        if (pauseTimer > 0) {
            pauseTimer--;
        }

        if (phase == 2) {
            if (targetOffset == 0) {
                // currentOffset is measured from where phase 2 began, and a target of 0 means none
                // is set. If the draw itself returns 0, the robot heads back to its starting
                // position.
                targetOffset = Screen.randomInt(-50, 50);
            }
            if (currentOffset != targetOffset) {
                if (currentOffset > targetOffset) {
                    // The steps are 6 units and clamped, so the last step overshoots the target by
                    // less than 6, which is taken back, so the robot's shift keeps to the tracked offset.
                    currentOffset -= 6;
                    if (currentOffset < targetOffset) super.setX(targetOffset - currentOffset, true);
                    if (currentOffset < targetOffset) currentOffset = targetOffset;
                	super.setX(-6, true);
                } else if (currentOffset < targetOffset) {
                    // For example, from 12 toward a target of 16 the step reaches 18, so setX(-2)
                    // and then setX(6) shift 4 in total and currentOffset ends at 16.
                    currentOffset += 6;
                    if (currentOffset > targetOffset) super.setX(targetOffset - currentOffset, true);
                    if (currentOffset > targetOffset) currentOffset = targetOffset;
                	super.setX(6, true);
                }
            }
            if (currentOffset == targetOffset) {
            	targetOffset = 0;
                if (pauseTimer > 0) return;
                if (hitCount >= 5) {
            		hitCount = 0;
                    // 从文件名中 "_" 之后、扩展名之前解析编号
                    String spriteFileName = super.aniName;
                    // indexOf returns -1 when there is no underscore, so parsing then starts at
                    // index 0. Everything before the last four characters must be digits, or
                    // parseInt throws NumberFormatException.
                    int underscoreIndex = spriteFileName.indexOf("_") + 1;
                    super.skillId = Integer.parseInt(spriteFileName.substring(underscoreIndex, spriteFileName.length() - 4));
                    return;
            	}
	            super.playAction(14, 1, 2, 0);
	            pauseTimer = getStat(16, false);
	            hitCount++;
            }
        } else {
        	// Outside phase 2 (only phase 0 gets here) the robot attacks in place whenever its
        	// pause has run out.
        	if (pauseTimer > 0) return;
        	super.playAction(14, 1, 2, 0);
	        pauseTimer = getStat(16, false);
        }

    }

    protected final void render(Graphics g) {
    }
}
