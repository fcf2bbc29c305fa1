package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景管理器
 */
public final class GameManager implements Scene {

	/**
	 * Entries are ids for ConfigLoader.getEquipmentStats. A null lookup leaves that slot blank on
	 * screen.
	 */
	private short[] activeSlots;
	/**
	 * Entries are ids for ConfigLoader.getGemStats, indexed by animFrame - 1 when one is selected.
	 */
	private short[] passiveSlots;
	private static byte sceneFlag = 0;
	private Vector items = new Vector<>();
	/**
	 * This is a fixed 40-slot grid, seven to a row on screen, where -1 marks an empty slot.
	 */
	public static short[] itemSlots = new short[40];
	/**
	 * The array is read front to back and ends at the first -1, so filled slots must come first.
	 */
	public static short[] equipSlots = new short[40];
	public static SpritePlayer background = null;
	private Dialog activeDialog = null;
	private Player player;
	private Image frameImage;
	private Image redNumberImage;
	private Image bonusNumberImage;
	private Image buttonImage;
	private Image altImage;
	private Image flagImage;
	private Image glowImage;
	private Image cornerImage;
	private Image iconImage;
	private Image iconImage2;
	private Image badgeImage;
	private Image cornerFrameImage;
	private Image highlightImage;
	private Image mpBarImage;
	private Image dividerImage;
	private Image spiritImage;
	private Image popupFrameImage;
	private Image downArrowImage;
	private Image shortcutImage;
	private Image shortcutImage2;
	private Image arrowImage;
	private Image cursorImage;
	private Image statusIconImage;
	private byte confirmState = 0;
	private byte detailMode = 0;
	private byte popupState = 0;
	private byte equipState = 0;
	private byte dragState = 0;
	private byte hoverIndex = 0;
	private byte shopState = 0;
	public byte currentMode = 0;
	private byte animFrame = 0;
	private byte hitCounter = 0;
	private byte bonusCounter = 0;
	public static int introPhase = 1;
	public static int displayPhase = 1;
	public static int currentCategory = 0;
	private boolean hasBonus = false;
	public static boolean busy = false;
	private int idleTimer = 0;
	/**
	 * This is the layout origin, added to every frame tag position in paint.
	 */
	public static int offsetX;
	public static int offsetY;
	/**
	 * This is the scroll offset in pixels, shared by every text window. Negative values hold the
	 * text below its starting point.
	 */
	private int frameCounter = 0;
	/**
	 * Entries are item ids or -1. Paint reads indices 0 to 2 in shop state 1.
	 */
	private int[] cooldownTimers = null;
	private SpritePlayer heroSprite;
	public static boolean firstRun = true;
	public static SpritePlayer overlaySprite;
	private SpritePlayer coinSprite;
	private SpritePlayer gemSprite;

	// 触摸区域 {x, y, 宽, 高}
	private static final int[][] touchRects = {{0, Screen.height - 15, 15, 15}, {163, 300, 18, 18},
			{Screen.width - 15, Screen.height - 15, 15, 15}, {28, 244, 38, 19}, {174, 244, 38, 19}};
	private GameScreen gameScreen = new GameScreen();

	/**
	 * Draws the screen for getMode(), then the shared dialog layer on top. Painting also changes
	 * state: frameCounter scrolls text, the coin and gem sprites advance, and idleTimer counts.
	 * Animation speed therefore follows the paint rate.
	 */
	public final void paint(Graphics g) {
		// The Config layer is painted first, so every mode draws on top of it.
		Config.INSTANCE.paint(g);
		Object spriteRef = null;
		Object entryRef = null;
		String infoStr = null;

		switch (getMode()) {
		case 0: {

			// 绘图
			if (introPhase == 1) {

				// 主角动画
				background.draw(g, (Screen.width / 2), Screen.height / 2);

				// 人物信息
				int temph = player.getStat(12, false);

				// 血
				short[] rect = findFrameByTag(1);
				// The percentage is taken in whole integers before it is scaled to pixels, so the
				// bar moves in 1% steps. For example, 37 of 120 gives 37*100/120 = 30, and an 80
				// px bar image then shows 30*80/100 = 24 px. Multiplying by 100 first stops small
				// ratios from truncating to zero.
				int w1 = ((player.getStat(0, true) * 100) / player.getStat(0, false))
						* highlightImage.getWidth() / 100;
				// The clip is only w1 wide, so drawing the full bar image shows just its left
				// part. The clip stays in force until the next setClip.
				g.setClip(rect[0] + offsetX, rect[1] + offsetY, w1, highlightImage.getHeight());
				g.drawImage(highlightImage, rect[0] + offsetX, rect[1] + offsetY, Graphics.LEFT
						| Graphics.TOP);

				// 灵力
				rect = findFrameByTag(2);
				w1 = ((player.getStat(1, true) * 100) / player.getStat(1, false))
						* mpBarImage.getWidth() / 100;
				g.setClip(rect[0] + offsetX, rect[1] + offsetY, w1, mpBarImage.getHeight());
				g.drawImage(mpBarImage, rect[0] + offsetX, rect[1] + offsetY, Graphics.LEFT
						| Graphics.TOP);

				// 经验
				rect = findFrameByTag(5);
				// The experience bar divides by Screen.expTable at the current level (stat 12), so
				// the table needs an entry for every level the player can reach.
				w1 = ((player.getStat(10, false) * 100) / Screen.expTable[temph])
						* dividerImage.getWidth() / 100;
				g.setClip(rect[0] + offsetX, rect[1] + offsetY, w1, dividerImage.getHeight());
				g.drawImage(dividerImage, rect[0] + offsetX, rect[1] + offsetY, Graphics.LEFT
						| Graphics.TOP);

				// 血
				rect = findFrameByTag(3);
				// The number images are strips of 11 equal cells across their width. Every
				// drawNumber and drawFraction call passes width/11 as the cell size.
				Screen.drawFraction(g, buttonImage, player.getStat(0, true), player
						.getStat(0, false), offsetX + rect[0],
						offsetY + rect[1], buttonImage.getWidth() / 11,
						buttonImage.getHeight());

				// 灵力
				rect = findFrameByTag(4);
				Screen.drawFraction(g, buttonImage, player.getStat(1, true), player
						.getStat(1, false), offsetX + rect[0],
						offsetY + rect[1], buttonImage.getWidth() / 11,
						buttonImage.getHeight());

				// 等级
				rect = findFrameByTag(0);
				Screen.drawNumber(g, buttonImage, player.getStat(12, false), offsetX
						+ rect[0], offsetY + rect[1],
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.LEFT | Graphics.TOP);

				// 经验
				rect = findFrameByTag(6);
				Screen.drawFraction(g, buttonImage, player.getStat(10, false), Screen.expTable[player
						.getStat(12, false)], offsetX + rect[0],
						offsetY + rect[1], buttonImage.getWidth() / 11,
						buttonImage.getHeight());

				// 逐个获取宠物信息
				for (int i = 0; i < SpiritManager.current.slots.length; i++) {

					// Spirit slots use tags 7 upward. A -1 marks an empty slot, which still gets a
					// gauge.
					rect = findFrameByTag(i + 7);

					// 判断是否存在
					if (SpiritManager.current.slots[i] != -1) {

						byte t = ConfigLoader.getLevelOf(SpiritManager.current.slots[i]);

						// 宠物特效
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2, offsetY
								+ rect[1] - cursorImage.getHeight() / 2, cursorImage.getHeight(),
								cursorImage.getHeight());
						// This is a frame-strip lookup. The clip is one square cell whose side is
						// cursorImage.getHeight(), and the image is shifted left by t cells so
						// that cell t shows. With a 24 px height and t = 2, the image starts 48 px
						// left and pixels 48 to 71 appear. The cell size comes from cursorImage,
						// so spiritImage frames must be the same size.
						g.drawImage(spiritImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - t
								* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					// 宠物灵力圈
					drawGauge(g, offsetX + rect[0] - spiritImage.getHeight() / 2, offsetY
							+ rect[1] - spiritImage.getHeight() / 2, i);
				}

				// 战斗准备菜单
				int temp = 0;
				// Tags 7 to 12 are read again for fixed labels: the digits 1, 3, 7 and 9 and the
				// two shortcut images, each 10 px up and left of its tag point.
				rect = findFrameByTag(7);
				Screen.drawNumber(g, buttonImage, 1, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				rect = findFrameByTag(8);
				Screen.drawNumber(g, buttonImage, 3, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				rect = findFrameByTag(9);
				Screen.drawNumber(g, buttonImage, 7, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				rect = findFrameByTag(10);
				Screen.drawNumber(g, buttonImage, 9, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				rect = findFrameByTag(11);
				g.drawImage(shortcutImage, -10 + offsetX + rect[0], -10 + offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);

				rect = findFrameByTag(12);
				g.drawImage(shortcutImage2, -10 + offsetX + rect[0], -10
						+ offsetY + rect[1], Graphics.LEFT | Graphics.TOP);

				// 绘制菜单
				drawSprites(g);

				// 标示
				Screen.drawStringColored(g, Config.INSTANCE.titleText, (Screen.width / 2), 0, Graphics.TOP
						| Graphics.HCENTER, 0xFFFFFF, 0xFFFFFF);

				// 金币
				if (Player.getCount(153) > 0) {

					// 动画
					rect = findFrameByTag(13);
					// advance() is called from paint, so the coin animation runs only while this
					// HUD is shown.
					coinSprite.advance();
					coinSprite.draw(g, offsetX + rect[0], offsetY + rect[1]);

					// 数量
					temp = ConfigLoader.getIconIndex(153);
					// The number beside the icon comes from ConfigLoader.getIconIndex and is
					// anchored by its bottom-right corner, just right of the icon.
					Screen.drawNumber(g, buttonImage, temp, offsetX + rect[0]
							+ cursorImage.getHeight() / 2 + 5, offsetY + rect[1]
							+ cursorImage.getHeight() / 2,
							buttonImage.getWidth() / 11, buttonImage.getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				// 玉石
				if (Player.getCount(154) > 0) {

					// 动画
					rect = findFrameByTag(14);
					gemSprite.advance();
					gemSprite.draw(g, offsetX + rect[0], offsetY + rect[1]);

					// 数量
					temp = ConfigLoader.getIconIndex(154);
					Screen.drawNumber(g, buttonImage, temp, offsetX + rect[0]
							+ cursorImage.getHeight() / 2 + 5, offsetY + rect[1]
							+ cursorImage.getHeight() / 2,
							buttonImage.getWidth() / 11, buttonImage.getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				// 异常
				int num = 0;
				rect = findFrameByTag(15);
				short x = rect[0];
				short y = rect[1];
				// Skipped slots do not advance num, so the drawn icons stack downward without
				// gaps.
				for (int i = 0; i < player.slotTable.length; i++) {

					// 判断异常状态
					if (player.slotTable[i][0] == -1) {
						continue;
					}

					// 异常等级
					byte level = ConfigLoader.getLevelOf(player.slotTable[i][3]);

					// 绘制异常图标
					int temp2 = statusIconImage.getHeight() / 11;
					// statusIconImage is a vertical strip of 11 rows; level picks the row shown in
					// slot num.
					g.setClip(x, y + num * temp2, statusIconImage.getWidth(), temp2);
					g.drawImage(statusIconImage, x, y - level * temp2
							+ num * temp2, Graphics.LEFT | Graphics.TOP);
					num++;
				}
			}

			// MenuScene paints in mode 0 even when introPhase is not 1 and the HUD is skipped.
			MenuScene.paint(g);
			break;
		}
		// 角色界面
		case 1: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			g.setClip(0, 0, Screen.width, Screen.height);

			// 人物动画
			short[] rect = findFrameByTag(18);
			heroSprite.draw(g, offsetX + rect[0], offsetY + rect[1]);

			// 标签页
			rect = findFrameByTag(0);
			// altImage is a strip of seven equal tab cells across. The clip is one cell, and the
			// draw offset picks which cell shows. There is no offset here, so cell 0 shows.
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g
					.drawImage(altImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);

			// 属性值
			g.setClip(0, 0, Screen.width, Screen.height);

			rect = findFrameByTag(1);
			Screen.drawNumber(g, frameImage, player.getStat(2, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(2);
			Screen.drawNumber(g, frameImage, player.getStat(3, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(3);
			Screen.drawNumber(g, frameImage, player.getStat(4, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(4);
			Screen.drawNumber(g, frameImage, player.getStat(5, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(5);
			Screen.drawNumber(g, frameImage, player.getStat(6, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(6);
			Screen.drawNumber(g, frameImage, player.getStat(7, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(7);
			// Tag 7 shows stat 9 and tag 8 shows stat 8. The comparison screen uses the same
			// order.
			Screen.drawNumber(g, frameImage, player.getStat(9, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(8);
			Screen.drawNumber(g, frameImage, player.getStat(8, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 等级
			rect = findFrameByTag(9);
			Screen.drawNumber(g, frameImage, player.getStat(12, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 血
			rect = findFrameByTag(10);
			Screen.drawFraction(g, frameImage, player.getStat(0, true), player
					.getStat(0, false), offsetX + rect[0],
					offsetY + rect[1], frameImage.getWidth() / 11,
					frameImage.getHeight());

			// 灵力
			rect = findFrameByTag(11);
			Screen.drawFraction(g, frameImage, player.getStat(1, true), player
					.getStat(1, false), offsetX + rect[0],
					offsetY + rect[1], frameImage.getWidth() / 11,
					frameImage.getHeight());

			// 经验
			rect = findFrameByTag(12);
			Screen.drawFraction(g, frameImage, player.getStat(10, false), Screen.expTable[player
					.getStat(12, false)], offsetX + rect[0],
					offsetY + rect[1], frameImage.getWidth() / 11,
					frameImage.getHeight());

			// 灵石
			rect = findFrameByTag(13);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			if (hasBonus) {

				// When hasBonus is set, flagImage marks tag 14 + currentMode, the same tags the
				// equipment slots use below.
				rect = findFrameByTag(14 + currentMode);
				g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.HCENTER | Graphics.VCENTER);
			}

			// 装备信息
			for (int i = 0; i < 3; i++) {

				if (player.equipped[i] == -1) {
					continue;
				}

				// 光环
				rect = findFrameByTag(i + 14);
				short t = ConfigLoader.getStats(player.equipped[i], 1)[0];
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				// This uses the same strip lookup: field 0 of the item's stats picks which
				// cursorImage cell sits behind equipment slot i.
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - t
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight()
						/ 2, Graphics.LEFT | Graphics.TOP);
			}

			if (player.equipped[3] != -1) {

				// 光环
				rect = findFrameByTag(17);
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				// The fourth equipment slot does not read its stats. It always shows cell 30 of
				// cursorImage.
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - 30
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);
			}

			break;
		}
		// 等级、信息界面
		case 2: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 人物动画
			short[] rect = findFrameByTag(12);
			heroSprite.draw(g, offsetX + rect[0], offsetY + rect[1]);

			// 标签页
			rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g
					.drawImage(altImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);

			// 属性值
			g.setClip(0, 0, Screen.width, Screen.height);

			rect = findFrameByTag(1);
			Screen.drawNumber(g, frameImage, player.getStat(2, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(2);
			Screen.drawNumber(g, frameImage, player.getStat(3, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(3);
			Screen.drawNumber(g, frameImage, player.getStat(4, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(4);
			Screen.drawNumber(g, frameImage, player.getStat(5, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 灵石
			rect = findFrameByTag(11);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 光标
			rect = findFrameByTag(5 + currentMode);
			g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
					Graphics.HCENTER | Graphics.VCENTER);

			// 装备信息
			for (int i = 0; i < 3; i++) {

				if (player.equipped[i] == -1) {
					continue;
				}

				// 光环
				rect = findFrameByTag(i + 5);
				short t = ConfigLoader.getStats(player.equipped[i], 1)[0];
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - t
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight()
						/ 2, Graphics.LEFT | Graphics.TOP);
			}

			// 武器光环
			if (player.equipped[3] != -1) {

				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - 30
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);
			}

			// 起始位置
			short x1 = findFrameByTag(9)[0];
			short x2 = findFrameByTag(10)[0];
			// The grid pitch is the x distance between tags 9 and 10. It is used for both columns
			// and rows, so the grid is square.
			int span = x2 - x1;

			rect = findFrameByTag(9);

			for (int i = 0; i < 14; i++) {

				// 判断是否为空
				if (i + hitCounter * 7 >= items.size()) {
					continue;
				}

				// 获取品阶
				short t = ConfigLoader.getStats(((Integer) items.elementAt(i
						+ hitCounter * 7)).intValue(), 1)[0];
				int typeIndex = ConfigLoader.getIconIndex(((Integer) items.elementAt(i
						+ hitCounter * 7)).intValue());

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 7 * span - cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 7 * span - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i % 7 * span - cursorImage.getHeight()
						/ 2 - t * cursorImage.getHeight(), offsetY + rect[1] + i / 7 * span
						- cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);

				// 绘制数量
				Screen.drawNumber(g, buttonImage, typeIndex, offsetX + rect[0] + i
						% 7 * span + cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 7 * span
								+ cursorImage.getHeight() / 2,
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.setClip(0, 0, Screen.width, Screen.height);

			// 绘制物品标记
			g.drawImage(flagImage, offsetX + rect[0] + animFrame % 7 * span,
					offsetY + rect[1] + animFrame / 7 * span,
					Graphics.HCENTER | Graphics.VCENTER);

			// 信息窗口
			rect = background.findFrameByTag(0);
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];
			int viewW = rect[2];
			int viewH = rect[3];
			int sizePerLine = viewW / 12;

			// 获取描述
			String description = null;
			String name = null;

			if (animFrame + hitCounter * 7 < items.size()) {
				description = ConfigLoader.getDescription(((Integer) items.elementAt(animFrame
						+ hitCounter * 7)).intValue());
				name = ConfigLoader.getName(((Integer) items.elementAt(animFrame + hitCounter
						* 7)).intValue());
			}

			// 描述
			if (description != null) {

				// 滚动计算
				int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
						: (description.length() / sizePerLine + 1);

				// n is the line count rounded up; 50 characters at 10 per line give 5. Text
				// scrolls only when n is greater than viewH/20. frameCounter then grows by one per
				// paint until it passes n*20 - viewH + 20, and restarts at -20, which starts the
				// text 20 px low. With n = 5 and viewH = 60, the counter runs from -20 to 61 and
				// wraps. The limits count 20 px per line, while glyph rows are placed 12 px apart.
				if (n > viewH / 20) {
					if (frameCounter++ > n * 20 - viewH + 20) {
						// frameCounter is one field shared by every mode. A scroll position
						// carries over to another screen until a short text resets it to 0.
						frameCounter = -20;
					}
				} else {
					frameCounter = 0;
				}

				// 不同品质颜色
				short quality = ConfigLoader.getStats(((Integer) items.elementAt(animFrame
						+ hitCounter * 7)).intValue(), 1)[16];
				g.setClip(drawX, drawY, viewW, viewH);

				// Screen.setColors sets shared text colours. Each block sets its colour before
				// drawing and resets it afterwards, because later text inherits whatever was left.
				Screen.setColors(colorForType(quality), -1);

				// 显示名称
				Screen.drawString(g, name + "\uff1a", drawX, drawY
						- frameCounter, Graphics.BOTTOM | Graphics.LEFT);

				// 显示描述
				for (int i = 0; i < description.length(); i++) {

					// Characters are placed on a fixed 12 px grid, sizePerLine to a row, without
					// regard to word boundaries. The scroll offset moves the whole block up.
					Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
							* 12, drawY + (i / sizePerLine) * 12
							- frameCounter, Graphics.LEFT | Graphics.TOP);
				}

				Screen.setColors(0, 0);
			}

			break;
		}
		// 属性对比界面
		case 3: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g.drawImage(altImage, offsetX + rect[0], offsetY + rect[1],
					Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, Screen.width, Screen.height);

			// 当前属性
			int stat2 = player.getStat(2, false);
			int stat3 = player.getStat(3, false);
			int stat4 = player.getStat(4, false);
			int stat5 = player.getStat(5, false);
			int stat6 = player.getStat(6, false);
			int stat7 = player.getStat(7, false);
			int stat8 = player.getStat(8, false);
			int stat9 = player.getStat(9, false);

			// 选中物品的属性加成
			short bonus2 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[3];
			short bonus3 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[4];
			short bonus4 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[5];
			short bonus5 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[6];
			short bonus6 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[7];
			short bonus7 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[8];
			short bonus8 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[9];
			short bonus9 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[10];

			// 装备后的属性
			int total2 = player.baseStats[2][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[3];
			int total3 = player.baseStats[3][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[4];
			int total4 = player.baseStats[4][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[5];
			int total5 = player.baseStats[5][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[6];
			int total6 = player.baseStats[6][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[7];
			int total7 = player.baseStats[7][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[8];
			int total8 = player.baseStats[8][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[9];
			int total9 = player.baseStats[9][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[10];

			rect = findFrameByTag(1);
			// Colour rule for each stat: red digits when the total with the selected item beats
			// the current value, plain digits when the item adds nothing, and the third strip
			// otherwise. The number shown is the current value when the bonus is 0, and the total
			// otherwise. With current 50 and base 40, a bonus of 15 gives 55 in red, and a bonus
			// of 5 gives 45 in bonusNumberImage.
			Screen.drawNumber(g, total2 > stat2 ? redNumberImage : bonus2 == 0 ? frameImage : bonusNumberImage,
					bonus2 == 0 ? stat2 : total2, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(2);
			Screen.drawNumber(g, total3 > stat3 ? redNumberImage : bonus3 == 0 ? frameImage : bonusNumberImage,
					bonus3 == 0 ? stat3 : total3, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(3);
			Screen.drawNumber(g, total4 > stat4 ? redNumberImage : bonus4 == 0 ? frameImage : bonusNumberImage,
					bonus4 == 0 ? stat4 : total4, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(4);
			Screen.drawNumber(g, total5 > stat5 ? redNumberImage : bonus5 == 0 ? frameImage : bonusNumberImage,
					bonus5 == 0 ? stat5 : total5, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(5);
			Screen.drawNumber(g, total6 > stat6 ? redNumberImage : bonus6 == 0 ? frameImage : bonusNumberImage,
					bonus6 == 0 ? stat6 : total6, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(6);
			Screen.drawNumber(g, total7 > stat7 ? redNumberImage : bonus7 == 0 ? frameImage : bonusNumberImage,
					bonus7 == 0 ? stat7 : total7, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			// Tags 7 and 8 show stats 9 and 8, in the same order as the character page.
			rect = findFrameByTag(7);
			Screen.drawNumber(g, total9 > stat9 ? redNumberImage : bonus9 == 0 ? frameImage : bonusNumberImage,
					bonus9 == 0 ? stat9 : total9, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(8);
			Screen.drawNumber(g, total8 > stat8 ? redNumberImage : bonus8 == 0 ? frameImage : bonusNumberImage,
					bonus8 == 0 ? stat8 : total8, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			break;
		}
		// 任务界面
		case 4: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			// The shift of five cell widths selects tab cell 5.
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7) * 5, offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, Screen.width, Screen.height);

			// 任务列表
			if (hoverIndex == 0 || hoverIndex == 1 || hoverIndex == 2) {

				for (int i = 0; i < TaskManager.countTasks(currentMode)
						&& i < 5; i++) {

					// 获取每个任务
					TaskManager task = null;

					if (currentMode == 0) {
						// Up to five tasks are listed, starting at hitCounter. Only currentMode 0
						// or 1 picks a list; any other mode leaves task null, and that row is
						// skipped.
						task = ((TaskManager) TaskManager.mainTasks.elementAt(i
								+ hitCounter));
					}
					if (currentMode == 1) {
						task = ((TaskManager) TaskManager.sideTasks.elementAt(i
								+ hitCounter));
					}

					if (task == null) {
						System.out.println("Stage_Scene.paint(绘制任务界面    获取到的任务为空11)");
						continue;
					}

					rect = findFrameByTag(i + 3);

					// 准备数据
					String title;
					// Status 0 hides the title behind question marks.
					if (task.status == 0) {
						title = "？？？？";
					} else {
						title = task.title;
					}

					// 绘制内容
					Screen.setColors(0xFF0000, 0xFFFF00);
					Screen.drawString(g, title, offsetX + rect[0], offsetY
							+ rect[1], Graphics.LEFT | Graphics.TOP);
					Screen.setColors(0, 0);
				}

				// Arrow choice: at the first row, only the down arrow; at or past the last full
				// page, only the up arrow; otherwise both. arrowImage holds two cells, and the
				// down arrow is the right half, drawn shifted left by half the width.
				if (hitCounter == 0) {

					// 向下图标
					rect = findFrameByTag(10);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0]
							- arrowImage.getWidth() / 2, offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);
				} else if (hitCounter + 5 >= TaskManager
						.countTasks(currentMode)) {

					// 向上图标
					rect = findFrameByTag(9);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);
				} else {

					// 向上图标
					rect = findFrameByTag(9);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);

					// 向下图标
					rect = findFrameByTag(10);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0]
							- arrowImage.getWidth() / 2, offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 绘制分类标识
				if (hoverIndex == 1 || hoverIndex == 2) {

					rect = findFrameByTag(currentMode + 1);
					g.drawImage(badgeImage, offsetX + rect[0], offsetY
							+ rect[1], Graphics.LEFT | Graphics.TOP);
				}

				// 绘制选中标识
				if (hoverIndex == 2) {

					rect = findFrameByTag(animFrame + 3);
					g.drawImage(iconImage2, offsetX + rect[0], offsetY
							+ rect[1], Graphics.LEFT | Graphics.TOP);
				}
			}

			// 绘制任务说明
			if (hoverIndex == 2) {

				TaskManager task = null;
				if (currentMode == 0) {
					task = ((TaskManager) TaskManager.mainTasks.elementAt(animFrame
							+ hitCounter));
				}
				if (currentMode == 1) {
					task = ((TaskManager) TaskManager.sideTasks.elementAt(animFrame
							+ hitCounter));
				}

				if (task == null) {
					System.out.println("Stage_Scene.paint(绘制任务界面    获取到的任务为空)");
					// Returning here also skips the dialog layer that is drawn at the end of
					// paint.
					return;
				}

				// 信息窗口
				rect = background.findFrameByTag(2);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;

				// 获取描述
				if (task.status == 0) {
					// Statuses 2 and 3 show the task's own description. Any status outside 0 to 5
					// leaves infoStr null, and nothing is drawn.
					infoStr = "未接受任务";
				} else if (task.status == 1) {
					infoStr = "可接任务";
				} else if (task.status == 2) {
					infoStr = task.description;
				} else if (task.status == 3) {
					infoStr = task.description;
				} else if (task.status == 4) {
					infoStr = "完成！！！";
				} else if (task.status == 5) {
					infoStr = "已过期";
				}

				// 描述
				if (infoStr != null) {

					// 滚动计算
					int n = (infoStr.length() % sizePerLine == 0) ? (infoStr.length() / sizePerLine)
							: (infoStr.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(drawX, drawY, viewW, viewH);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < infoStr.length(); i++) {

						Screen.drawChar(g, infoStr.charAt(i), drawX + (i % sizePerLine)
								* 12, drawY + (i / sizePerLine) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			// 钱币
			rect = findFrameByTag(8);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}
		// 锻造、商店界面
		case 5: {

			if (shopState == 0 || shopState == 1) {

				background.draw(g, (Screen.width / 2), Screen.height / 2);

				// 标签页
				short[] rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				// Shifting by << 2 moves four cell widths, which selects tab cell 4.
				g.drawImage(altImage, offsetX + rect[0] - ((altImage.getWidth() / 7) << 2), offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);

				g.setClip(0, 0, Screen.width, Screen.height);

				rect = findFrameByTag(6);
				// A fixed 300 is drawn at tag 6 whatever the state.
				Screen.drawNumber(g, frameImage, 300, offsetX + rect[0], offsetY
						+ rect[1], frameImage.getWidth() / 11, frameImage
						.getHeight(), Graphics.LEFT | Graphics.TOP);

				// 钱币
				rect = findFrameByTag(7);
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);

				if (shopState == 1) {

					// 光标
					short t;
					rect = findFrameByTag(currentMode + 1);

					// Modes above 2 use cornerImage as the cursor; lower modes use flagImage.
					if (currentMode > 2) {
						g.drawImage(cornerImage, offsetX + rect[0], offsetY + rect[1],
								Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
								Graphics.HCENTER | Graphics.VCENTER);
					}

					rect = findFrameByTag(3);
					// cooldownTimers entries are passed to ConfigLoader.getStats as item ids, and
					// -1 means an empty slot. Tags 3, 2 and 1 show entries 1, 0 and 2.
					if (cooldownTimers[1] != -1) {

						t = ConfigLoader.getStats(cooldownTimers[1], 1)[0];
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
								offsetY + rect[1] - cursorImage.getHeight() / 2, cursorImage
										.getHeight(), cursorImage.getHeight());
						g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2
								- t * cursorImage.getHeight(), offsetY + rect[1] - cursorImage
								.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					rect = findFrameByTag(2);
					if (cooldownTimers[0] != -1) {

						t = ConfigLoader.getStats(cooldownTimers[0], 1)[0];
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
								offsetY + rect[1] - cursorImage.getHeight() / 2, cursorImage
										.getHeight(), cursorImage.getHeight());
						g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2
								- t * cursorImage.getHeight(), offsetY + rect[1] - cursorImage
								.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					rect = findFrameByTag(1);
					if (cooldownTimers[2] != -1) {

						t = ConfigLoader.getStats(cooldownTimers[2], 1)[0];
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
								offsetY + rect[1] - cursorImage.getHeight() / 2, cursorImage
										.getHeight(), cursorImage.getHeight());
						g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2
								- t * cursorImage.getHeight(), offsetY + rect[1] - cursorImage
								.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					// 说明窗口
					if (currentMode < 3) {

						Screen.drawPanel(g, Resources.transparentImage.getWidth(),
								Resources.transparentImage.getHeight(), 40, 160, 155, 70);

						int textX = 0;
						int textY = 0;
						int viewW = 0;
						int viewH = 0;
						int sizePerLine = 0;

						if (currentMode == 0) {
							infoStr = "放入锻造石，锻造武器成功率达到百分之百。否则，锻造武器会有失败的可能。注，不放入锻造石也可锻造。";
						} else if (currentMode == 1) {
							infoStr = "只能锻造武器。锻造武器成功后，能力会大大提升。失败则武器破损消失。";
						} else if (currentMode == 2) {
							infoStr = "不同颜色的装备只能对应不同颜色的炼化石。";
						}

						if (infoStr != null) {

							// 滚动计算
							int n = (infoStr.length() % 12 == 0) ? (infoStr
									.length() / 12)
									: (infoStr.length() / 12 + 1);

							// The window is fixed: 12 characters per 12 px row inside a 145 by 60
							// clip, 5 px inside the 155 by 70 panel. Three lines fit, so longer
							// text scrolls, with the limit n*20 - 40.
							if (n > 3) {
								if (frameCounter++ > n * 20 - 60
										+ 20) {
									frameCounter = -20;
								}
							} else {
								frameCounter = 0;
							}

							g.setColor(0xFFFFFF);
							g.setClip(45, 165, 145, 60);

							Screen.setColors(0xFFFF00, -1);

							// 显示描述
							for (int i = 0; i < infoStr.length(); i++) {

								Screen.drawChar(g, infoStr.charAt(i), 45
										+ (i % 12) * 12, 165
										+ (i / 12) * 12
										- frameCounter, Graphics.LEFT | Graphics.TOP);
							}

							Screen.setColors(0, 0);
						}
					}
				}
			} else if (shopState == 2 || shopState == 3 || shopState == 4) {

				background.draw(g, (Screen.width / 2), Screen.height / 2);

				// 标签页
				short[] rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7), offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);

				g.setClip(0, 0, Screen.width, Screen.height);

				// 起始位置
				short x1 = findFrameByTag(5)[0];
				short x2 = findFrameByTag(6)[0];
				int span = x2 - x1;

				rect = findFrameByTag(5);

				// The grid is five columns by four rows. bonusCounter pages in rows of five, so
				// the item index is i + bonusCounter*5.
				for (int i = 0; i < 5 * 4; i++) {

					// 判断是否为空
					if (i + bonusCounter * 5 >= items.size()) {
						continue;
					}

					// 获取品阶
					short t = ConfigLoader.getStats(((Integer) items.elementAt(i
							+ bonusCounter * 5)).intValue(), 1)[0];

					// 绘制品阶框
					g.setClip(offsetX + rect[0] + i % 5 * span - cursorImage.getHeight() / 2,
							offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
							cursorImage.getHeight(), cursorImage.getHeight());
					g.drawImage(cursorImage, offsetX + rect[0] + i
							% 5 * span - cursorImage.getHeight() / 2 - t * cursorImage.getHeight(),
							offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
							Graphics.LEFT | Graphics.TOP);

					// 绘制数量
					int typeIndex = ConfigLoader.getIconIndex(((Integer) items.elementAt(i
							+ bonusCounter * 5)).intValue());

					Screen.drawNumber(g, buttonImage, typeIndex, offsetX + rect[0] + i
							% 5 * span + cursorImage.getHeight() / 2, offsetY + rect[1]
							+ i / 5 * span + cursorImage.getHeight() / 2,
							buttonImage.getWidth() / 11, buttonImage.getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 绘制物品标记
				g.drawImage(flagImage, offsetX + rect[0] + animFrame % 5 * span,
						offsetY + rect[1] + animFrame / 5 * span,
						Graphics.HCENTER | Graphics.VCENTER);

				// cornerImage marks tag 1 in shopState 3 and tag 4 in states 2 and 4.
				rect = findFrameByTag(shopState == 3 ? 1 : 4);
				g.drawImage(cornerImage, rect[0] + offsetX, rect[1] + offsetY,
						Graphics.TOP | Graphics.LEFT);

				// 窗口
				rect = background.findFrameByTag(1);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;

				// 获取描述
				String description = null;
				String name = null;

				if (animFrame + bonusCounter * 5 < items.size()) {
					description = ConfigLoader.getDescription(((Integer) items.elementAt(animFrame
							+ bonusCounter * 5)).intValue());
					name = ConfigLoader.getName(((Integer) items.elementAt(animFrame + bonusCounter
							* 5)).intValue());
				}

				// 描述
				if (description != null) {

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					// 不同品质颜色
					short quality = ConfigLoader.getStats(((Integer) items.elementAt(animFrame
							+ bonusCounter * 5)).intValue(), 1)[16];

					Screen.setColors(colorForType(quality), -1);

					// 显示名称
					g.setClip(0, 0, Screen.width, Screen.height);
					// The name stays fixed above the window. The description below it is offset 15
					// px and scrolls.
					Screen.drawString(g, name + "\uff1a", drawX, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					// 显示描述
					g.setClip(drawX, drawY, viewW, viewH);

					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
								* 12,
								drawY + (i / sizePerLine) * 12 - frameCounter
										+ 15, Graphics.LEFT | Graphics.TOP);
					}

					// This block leaves the text colours white rather than 0.
					Screen.setColors(0xFFFFFF, 0xFFFFFF);
				}

				// 钱币
				rect = findFrameByTag(7);
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);
			}
			break;
		}
		case 6: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			break;
		}
		// 地图界面
		case 7: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 光标
			short[] rect = findFrameByTag(0 + currentMode);

			g.drawImage(cornerFrameImage, rect[0] + offsetX, rect[1] + offsetY,
					Graphics.LEFT | Graphics.TOP);
			break;
		}
		// 主菜单
		case 8: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			g.setColor(0xFFFFFF);

			// 横向菜单
			short[] rect = findFrameByTag(0);
			Screen.setColors(0xFFFF00, -1);
			Screen.drawString(g, Screen.buttonIcons[0], offsetX + rect[0], offsetY
					+ rect[1] - 6, Graphics.TOP | Graphics.HCENTER);

			rect = findFrameByTag(1);
			Screen.drawString(g, Screen.buttonIcons[1], offsetX + rect[0], offsetY
					+ rect[1] - 6, Graphics.TOP | Graphics.HCENTER);

			rect = findFrameByTag(2);
			Screen.drawString(g, Screen.buttonIcons[2], offsetX + rect[0], offsetY
					+ rect[1] - 6, Graphics.TOP | Graphics.HCENTER);

			Screen.setColors(0, 0);

			// 光标
			rect = findFrameByTag(currentMode);
			g.drawImage(iconImage, offsetX, offsetY + rect[1],
					Graphics.HCENTER | Graphics.VCENTER);

			break;
		}
		// 临时仓库
		case 9: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7) * 6, offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, Screen.width, Screen.height);

			// 起始位置
			short x1 = findFrameByTag(1)[0];
			short x2 = findFrameByTag(2)[0];
			int span = x2 - x1;

			rect = findFrameByTag(1);

			// All 40 itemSlots keep their grid position. A -1 entry leaves a gap rather than
			// shifting later items forward.
			for (int i = 0; i < itemSlots.length; i++) {

				// 判断是否为空
				if (itemSlots[i] == -1) {
					continue;
				}

				// 获取品阶
				short t = ConfigLoader.getStats(itemSlots[i], 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 7 * span - cursorImage.getHeight() / 2, offsetY
						+ rect[1] + i / 7 * span - cursorImage.getHeight() / 2, cursorImage
						.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i % 7 * span - cursorImage.getHeight()
						/ 2 - t * cursorImage.getHeight(), offsetY + rect[1] + i / 7 * span
						- cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			}

			if (confirmState == 1 || confirmState == 2) {

				// currentMode is the selected slot, at column currentMode%7 and row currentMode/7;
				// 9 lands in column 2 of row 1.
				g.setClip(0, 0, Screen.width, Screen.height);

				// 绘制物品标记
				g.drawImage(flagImage, offsetX + rect[0] + currentMode % 7 * span, offsetY + rect[1]
						+ currentMode / 7 * span, Graphics.HCENTER | Graphics.VCENTER);

				// 窗口信息
				rect = background.findFrameByTag(3);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;
				String description;

				if ((description = ConfigLoader.getDescription(itemSlots[currentMode])) != null) {

					String name = ConfigLoader.getName(itemSlots[currentMode]);
					short levelNeed = ConfigLoader.getStats(itemSlots[currentMode], 1)[17];

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					// 不同品质颜色
					short quality = ConfigLoader.getStats(itemSlots[currentMode],
							1)[16];
					Screen.setColors(colorForType(quality), -1);

					g.setClip(0, 0, Screen.width, Screen.height);

					// 显示名称
					Screen.drawString(g, name + ":", drawX, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					if (levelNeed > 0) {

						// The requirement text starts one 12 px cell per name character after
						// drawX. The number follows five cells later.
						Screen.drawString(g, "(所需等级:", drawX + name.length()
								* 12, drawY,
								Graphics.BOTTOM | Graphics.LEFT);

						Screen.setColors(0xFF0000, -1);
						Screen.drawString(g, String.valueOf(levelNeed), drawX
								+ (name.length() + 5) * 12, drawY,
								Graphics.BOTTOM | Graphics.LEFT);

						Screen.setColors(colorForType(quality), -1);
						// The closing bracket goes after the level digits. They are counted as two
						// Screen.fontSpacing widths above 9 and one otherwise, then pulled back 3
						// px.
						Screen.drawString(g, ")", drawX + (name.length() + 5) * 12 + (levelNeed > 9 ? 2 : 1)
								* Screen.fontSpacing - 3, drawY, Graphics.BOTTOM | Graphics.LEFT);
					}

					g.setClip(drawX, drawY, viewW, viewH);

					// 显示描述
					String[] descs = Screen.wrapText(description, Screen.width - 96,
							0);

					// This text is wrapped by Screen.wrapText to Screen.width - 96 px, with one 12
					// px line per entry, instead of the fixed character grid used elsewhere.
					for (int i = 0; i < descs.length; i++) {

						Screen.drawString(g, descs[i], drawX, drawY + i * 12
								- frameCounter + 15, Graphics.LEFT | Graphics.TOP);
					}
					Screen.setColors(0xFFFFFF, 0xFFFFFF);
				}
			}
			if (confirmState == 2) {
				// The option menu for the selected slot uses animFrame as its highlighted entry.
				Screen.drawOptionMenu(g, ConfigLoader.getStats(itemSlots[currentMode], 1)[11], 11, new int[]{
						12, 5}, animFrame, popupFrameImage, downArrowImage, redNumberImage);
			}

			// 钱币
			rect = findFrameByTag(3);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 物品列表
		case 10: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7), offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, Screen.width, Screen.height);

			// 起始位置
			short x1 = findFrameByTag(5)[0];
			short x2 = findFrameByTag(6)[0];
			int span = x2 - x1;

			rect = findFrameByTag(5);

			// The loop stops at the end of items, so a partial last page draws only the cells that
			// exist.
			for (int i = 0; i < 5 * 4 && i + bonusCounter * 5 < items.size(); i++) {

				// 获取品阶
				short t = ConfigLoader.getStats(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue(), 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 5 * span - cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i
						% 5 * span - cursorImage.getHeight() / 2 - t * cursorImage.getHeight(),
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);

				// 绘制数量
				int typeIndex = ConfigLoader.getIconIndex(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue());

				Screen.drawNumber(g, buttonImage, typeIndex, offsetX + rect[0] + i
						% 5 * span + cursorImage.getHeight() / 2, offsetY + rect[1]
						+ i / 5 * span + cursorImage.getHeight() / 2,
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.setClip(0, 0, Screen.width, Screen.height);

			if (hasBonus) {
				rect = findFrameByTag(1 + currentMode);
				g.drawImage(cornerImage, rect[0] + offsetX, rect[1] + offsetY,
						Graphics.TOP | Graphics.LEFT);
			}

			// 绘制箭头
			if (bonusCounter == 0) {

				// 向下图标
				rect = findFrameByTag(9);
				// The arrows depend only on bonusCounter: 0 counts as the top and 7 or more as the
				// bottom, however many items there are.
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			} else if (bonusCounter >= 7) {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);
			} else {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);

				// 向下图标
				rect = findFrameByTag(9);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			}

			// 钱币
			rect = findFrameByTag(7);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 背包
		case 11: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7), offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			// 起始位置
			short x1 = findFrameByTag(5)[0];
			short x2 = findFrameByTag(6)[0];
			int span = x2 - x1;

			rect = findFrameByTag(5);

			for (int i = 0; i < 5 * 4 && i + bonusCounter * 5 < items.size(); i++) {

				// 获取品阶
				short t = ConfigLoader.getStats(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue(), 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 5 * span - cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i
						% 5 * span - cursorImage.getHeight() / 2 - t * cursorImage.getHeight(),
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);

				// 绘制数量
				int typeIndex = ConfigLoader.getIconIndex(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue());

				Screen.drawNumber(g, buttonImage, typeIndex, offsetX + rect[0] + i
						% 5 * span + cursorImage.getHeight() / 2, offsetY + rect[1]
						+ i / 5 * span + cursorImage.getHeight() / 2,
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.setClip(0, 0, Screen.width, Screen.height);

			// 绘制物品标记
			g.drawImage(flagImage, offsetX + rect[0] + animFrame % 5 * span,
					offsetY + rect[1] + animFrame / 5 * span,
					Graphics.HCENTER | Graphics.VCENTER);

			rect = findFrameByTag(1 + currentMode);

			g.drawImage(cornerImage, rect[0] + offsetX, rect[1] + offsetY,
					Graphics.TOP | Graphics.LEFT);

			// 窗口
			rect = background.findFrameByTag(1);
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];
			int viewW = rect[2];
			int viewH = rect[3];
			int sizePerLine = viewW / 12;

			// 获取描述
			String description = null;
			String name = null;
			int levelNeed = 0;

			if (animFrame + bonusCounter * 5 < items.size()) {
				description = ConfigLoader.getDescription(((Integer) items.elementAt(animFrame
						+ bonusCounter * 5)).intValue());
				name = ConfigLoader.getName(((Integer) items.elementAt(animFrame + bonusCounter
						* 5)).intValue());
				levelNeed = ConfigLoader.getStats((Integer) items.elementAt(animFrame + bonusCounter
						* 5), 1)[17];
			}

			// 描述
			if (description != null) {

				// 滚动计算
				int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
						: (description.length() / sizePerLine + 1);

				if (n > viewH / 20) {
					if (frameCounter++ > n * 20 - viewH + 20) {
						frameCounter = -20;
					}
				} else {
					frameCounter = 0;
				}

				// 不同品质颜色
				short quality = ConfigLoader.getStats(((Integer) items.elementAt(animFrame
						+ bonusCounter * 5)).intValue(), 1)[16];
				Screen.setColors(colorForType(quality), -1);

				// 显示名称
				g.setClip(0, 0, Screen.width, Screen.height);
				Screen.drawString(g, name, drawX, drawY,
						Graphics.BOTTOM | Graphics.LEFT);

				if (levelNeed > 0) {

					Screen.drawString(g, "(所需等级:", drawX + name.length()
							* 12, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					Screen.setColors(0xFF0000, -1);
					Screen.drawString(g, String.valueOf(levelNeed), drawX
							+ (name.length() + 5) * 12, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					Screen.setColors(colorForType(quality), -1);
					Screen.drawString(g, ")", drawX + (name.length() + 5) * 12 + (levelNeed > 9 ? 2 : 1)
							* Screen.fontSpacing - 3, drawY, Graphics.BOTTOM | Graphics.LEFT);
				}

				// 显示描述
				g.setClip(drawX, drawY, viewW, viewH);
				String[] descs = Screen.wrapText(description, Screen.width - 96,
						0);

				for (int i = 0; i < descs.length; i++) {

					Screen.drawString(g, descs[i], drawX, drawY + i * 12
							- frameCounter + 15, Graphics.LEFT | Graphics.TOP);
				}
				Screen.setColors(0xFFFFFF, 0xFFFFFF);
			}

			// When popupState is 1, the option list is shown with hitCounter as its selection.
			if (popupState == 1) {

				// 绘制弹出列表
				Screen.drawOptionMenu(g, -1, -1, new int[]{4, 5}, hitCounter,
						popupFrameImage, downArrowImage, redNumberImage);
			}

			// 绘制箭头
			if (bonusCounter == 0) {

				// 向下图标
				rect = findFrameByTag(9);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			} else if (bonusCounter >= 7) {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);
			} else {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);

				// 向下图标
				rect = findFrameByTag(9);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			}

			// 钱币
			rect = findFrameByTag(7);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 装备栏
		case 12: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 属性面板
			if (equipState == 0 || equipState == 1 || equipState == 2
					|| equipState == 3) {

				short[] rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				g.drawImage(altImage, offsetX + rect[0] - ((altImage.getWidth() / 7) << 1), offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本数据
				for (int i = 0; i < activeSlots.length; i++) {

					rect = findFrameByTag(i + 1);
					short[] stats;

					// A null result from getEquipmentStats leaves the slot blank. Fields 8 and 9
					// are shown as a fraction at tag i+1.
					if ((stats = ConfigLoader.getEquipmentStats(
							activeSlots[i])) != null) {

						Screen.drawFraction(g, buttonImage, stats[8], stats[9],
								offsetX + rect[0], offsetY + rect[1],
								buttonImage.getWidth() / 11, buttonImage.getHeight());
					}
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本动画
				for (int i = 0; i < activeSlots.length; i++) {

					rect = findFrameByTag(i + 12);
					short[] stats;

					// The glow marks slots whose field 8 is 0, at tag i+12.
					if ((stats = ConfigLoader.getEquipmentStats(
							activeSlots[i])) != null && stats[8] == 0) {

						g.drawImage(glowImage, offsetX + rect[0], offsetY
								+ rect[1], Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}

			// 绘制对话框
			if (equipState == 1) {

				// 绘制物品标记
				short[] rect = findFrameByTag(animFrame);
				// animFrame serves as both a frame tag and an activeSlots index plus 12. In states
				// 1, 2 and 4 it must therefore be at least 12.
				g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.HCENTER | Graphics.VCENTER);

				// 基本窗口
				if (animFrame > 16) {

					// Selections with animFrame above 16 open the panels higher on screen (y 60
					// and 80); others open lower (y 140 and 160). textY follows at the panel's y
					// plus 5.
					Screen.drawPanel(g, Resources.transparentImage.getWidth(),
							Resources.transparentImage.getHeight(), 40, 60, 70,
							20);
					Screen.drawPanel(g, Resources.transparentImage.getWidth(),
							Resources.transparentImage.getHeight(), 40, 80, 155,
							70);
				} else {

					Screen.drawPanel(g, Resources.transparentImage.getWidth(),
							Resources.transparentImage.getHeight(), 40, 140, 70,
							20);
					Screen.drawPanel(g, Resources.transparentImage.getWidth(),
							Resources.transparentImage.getHeight(), 40, 160, 155,
							70);
				}

				int textX = 0;
				int textY = animFrame > 16 ? 85 : 165;
				int viewW = 0;
				int viewH = 0;
				int sizePerLine = 0;

				// 获取名称
				String title = ConfigLoader.getTitle(activeSlots[animFrame - 12]);

				Screen.setColors(0xFFFF00, -1);
				Screen.drawString(g, title, 45, textY - 22, Graphics.LEFT | Graphics.TOP);

				// 属性说明
				String description;
				if ((description = ConfigLoader.getDetail(activeSlots[animFrame - 12])) != null) {

					// 滚动计算
					int n = (description.length() % 12 == 0) ? (description
							.length() / 12)
							: (description.length() / 12 + 1);

					if (n > 3) {
						if (frameCounter++ > n * 20 - 60
								+ 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(45, textY, 145, 60);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), 45
								+ (i % 12) * 12, textY
								+ (i / 12) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			// 装备选项框
			if (equipState == 2) {
				Screen.drawOptionMenu(g, ConfigLoader
						.getEquipmentStats(activeSlots[animFrame - 12])[10], 10,
						new int[]{13, 14, 21, 5}, hitCounter,
						popupFrameImage, downArrowImage, redNumberImage);
			}

			// 装备选项补充
			if (equipState == 3) {
				Screen.drawOptionMenu(g, -1, -1, new int[]{15, 16, 17, 18, 19},
						bonusCounter, popupFrameImage, downArrowImage, redNumberImage);
			}

			// 装备信息
			if (equipState == 4) {

				short[] rect = background.findFrameByTag(6);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;
				String description;

				if ((description = ConfigLoader.getDetail(activeSlots[animFrame
						- 12])) != null) {

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(drawX, drawY, viewW, viewH);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
								* 12, drawY + (i / sizePerLine) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			// The money line is hidden while equipment details (state 4) fill the window.
			if (equipState != 4) {

				// 钱币
				short[] rect = findFrameByTag(23);
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);
			}
			break;
		}

		// 炼妖壶
		case 13: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			short[] rect;

			// 属性面板
			if (dragState == 0 || dragState == 1 || dragState == 2) {

				rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7) * 3, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本数据
				for (int i = 0; i < passiveSlots.length; i++) {

					// For passiveSlots, the fraction of fields 10 and 11 goes at tag i+8. A null
					// result from getGemStats leaves the slot blank.
					rect = findFrameByTag(i + 8);
					short[] stats;

					if ((stats = ConfigLoader.getGemStats(
							passiveSlots[i])) != null) {

						Screen.drawFraction(g, buttonImage, stats[10], stats[11],
								offsetX + rect[0], offsetY + rect[1],
								buttonImage.getWidth() / 11, buttonImage.getHeight());
					}
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本动画
				for (int i = 0; i < passiveSlots.length; i++) {

					// The glow at tag i+1 marks gems whose field 10 is 0.
					rect = findFrameByTag(i + 1);
					short[] stats;

					if ((stats = ConfigLoader.getGemStats(
							passiveSlots[i])) != null && stats[10] == 0) {

						g.drawImage(glowImage, offsetX + rect[0], offsetY
								+ rect[1], Graphics.HCENTER | Graphics.VCENTER);
					}
				}

				// 钱币
				rect = findFrameByTag(15);
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);
			}

			// 绘制对话框
			if (dragState == 1) {

				// 绘制物品标记
				rect = findFrameByTag(animFrame);
				g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.HCENTER | Graphics.VCENTER);

				// 信息窗口
				if (animFrame > 4) {

					Screen.drawPanel(g, Resources.transparentImage.getWidth(),
							Resources.transparentImage.getHeight(), 42, 80, 155, 70);
				} else {

					Screen.drawPanel(g, Resources.transparentImage.getWidth(),
							Resources.transparentImage.getHeight(), 42, 160, 155, 70);
				}

				int textX = 0;
				int textY = animFrame > 4 ? 85 : 165;
				int viewW = 0;
				int viewH = 0;
				int sizePerLine = 0;

				// 获取信息
				String description;
				// The passiveSlots index is animFrame - 1, so animFrame must be at least 1 in
				// states 1 to 3.
				if ((description = ConfigLoader
						.getShortDescription(passiveSlots[animFrame - 1])) != null) {

					// 滚动计算
					int n = (description.length() % 12 == 0) ? (description
							.length() / 12)
							: (description.length() / 12 + 1);

					if (n > 3) {
						if (frameCounter++ > n * 20 - 60
								+ 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(45, textY, 145, 60);

					// 前三个字单独着色
					Screen.setColors(0x00FF22, -1);

					// The first three characters get their own colour, so descriptions here need
					// at least three characters; charAt past the end throws.
					for (int i = 0; i < 3; i++) {

						Screen.drawChar(g, description.charAt(i), 45
								+ (i % 12) * 12, textY + 5
								+ (i / 12) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 3; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), 45
								+ (i % 12) * 12, textY + 5
								+ (i / 12) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			// 绘制选项
			if (dragState == 2) {
				Screen.drawOptionMenu(g, ConfigLoader.getGemStats(passiveSlots[animFrame - 1])[12],
						22, new int[]{13, 21, 5}, hitCounter, popupFrameImage, downArrowImage,
						redNumberImage);
			}

			// 绘制能力补充
			if (dragState == 3) {

				rect = background.findFrameByTag(6);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;
				String description;

				if ((description = ConfigLoader
						.getShortDescription(passiveSlots[animFrame - 1])) != null) {

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description
							.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(drawX, drawY, viewW, viewH);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
								* 12, drawY + (i / sizePerLine) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}
			break;
		}

		// 仓库界面
		case 14: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			short[] rect;

			// 起始位置
			short x = findFrameByTag(0)[0];
			short x2 = findFrameByTag(1)[0];
			int span = x2 - x;

			// The list stops at the first -1, so equipSlots must be packed from the start with no
			// gaps.
			rect = findFrameByTag(0);

			// 遇到空位即停止
			for (int i = 0; i < equipSlots.length && equipSlots[i] != -1; i++) {

				// 获取品阶
				short t = ConfigLoader.getStats(equipSlots[i], 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 7 * span - cursorImage.getHeight() / 2, offsetY
						+ rect[1] + i / 7 * span - cursorImage.getHeight() / 2, cursorImage
						.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i % 7 * span - cursorImage.getHeight()
						/ 2 - t * cursorImage.getHeight(), offsetY + rect[1] + i / 7 * span
						- cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			}

			g.setClip(0, 0, Screen.width, Screen.height);

			g.drawImage(flagImage, offsetX + rect[0] + currentMode % 7 * span, offsetY + rect[1]
					+ currentMode / 7 * span, Graphics.HCENTER | Graphics.VCENTER);

			// 信息窗口
			rect = background.findFrameByTag(4);
			int textX = offsetX + rect[0];
			int textY = offsetY + rect[1];
			int viewW = rect[2];
			int viewH = rect[3];
			int sizePerLine = viewW / 12;
			String description;

			// 描述
			if ((description = ConfigLoader.getDescription(equipSlots[currentMode])) != null) {

				// 滚动计算
				int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
						: (description.length() / sizePerLine + 1);

				if (n > viewH / 20) {
					if (frameCounter++ > n * 20 - viewH + 20) {
						frameCounter = -20;
					}
				} else {
					frameCounter = 0;
				}

				g.setColor(0xFFFFFF);
				g.setClip(textX, textY, viewW, viewH);

				Screen.setColors(0xFFFF00, -1);

				// 显示描述
				for (int i = 0; i < description.length(); i++) {

					Screen.drawChar(g, description.charAt(i), textX + (i % sizePerLine)
							* 12, textY + (i / sizePerLine) * 12
							- frameCounter, Graphics.LEFT | Graphics.TOP);
				}

				Screen.setColors(0, 0);
			}

			if (detailMode == 1) {
				Screen.drawOptionMenu(g, ConfigLoader.getStats(equipSlots[currentMode], 1)[11], 11, new int[]{
						12, 5}, animFrame, popupFrameImage, downArrowImage, redNumberImage);
			}

			// 钱币
			rect = findFrameByTag(2);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 名称列表
		case 15: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			short[] rect = background.findFrameByTag(5);
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];

			g.setClip(drawX, drawY, rect[2], rect[3]);
			g.setColor(0xFFFFFF);

			// A null entry ends the list. Each entry is parsed as an integer id, so a non-numeric
			// string throws NumberFormatException.
			for (int i = 0; i < MainCanvas.equipmentTable[currentCategory].length
					&& MainCanvas.equipmentTable[0][i] != null; i++) {

				// 名称
				int id = Integer.parseInt(MainCanvas.equipmentTable[0][i]);
				String name = ConfigLoader.getName(id);

				Screen.setColors(0xFFFF00, -1);
				Screen.drawString(g, name, drawX, drawY + i * 12, Graphics.TOP
						| Graphics.LEFT);
				Screen.setColors(0, 0);
			}
			break;
		}

		// 属性界面
		case 16: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			short[] rect = background.findFrameByTag(7);
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];
			int i = 0;
			int j = 0;
			// Field 19 of the first equipped item picks the row of MainCanvas.equipmentTable. Ten
			// lines, 15 px apart, show its first ten columns.
			short index = ConfigLoader.getStats(player.equipped[0], 1)[19];

			Screen.setColors(0xFFFF00, -1);
			Screen.drawString(g, "生命" + MainCanvas.equipmentTable[index][0], drawX, drawY, 0);
			Screen.drawString(g, "魔法" + MainCanvas.equipmentTable[index][1], drawX, drawY + 15, 0);
			Screen.drawString(g, "攻击" + MainCanvas.equipmentTable[index][2], drawX, drawY + 30, 0);
			Screen.drawString(g, "防御" + MainCanvas.equipmentTable[index][3], drawX, drawY + 45, 0);
			Screen.drawString(g, "魔攻" + MainCanvas.equipmentTable[index][4], drawX, drawY + 60, 0);
			Screen.drawString(g, "魔防" + MainCanvas.equipmentTable[index][5], drawX, drawY + 75, 0);
			Screen.drawString(g, "命中" + MainCanvas.equipmentTable[index][6], drawX, drawY + 90, 0);
			Screen.drawString(g, "躲闪" + MainCanvas.equipmentTable[index][7], drawX, drawY + 105, 0);
			Screen.drawString(g, "暴闪" + MainCanvas.equipmentTable[index][8], drawX, drawY + 120, 0);
			Screen.drawString(g, "暴击" + MainCanvas.equipmentTable[index][9], drawX, drawY + 135, 0);
			break;
		}

		// 升级属性提示
		case 17: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			short[] rect = background.findFrameByTag(8);
			int drawX = Screen.width >> 1;
			int drawY = offsetY + rect[1];

			int i = 0;
			int j = 0;
			// This is the bonus list for the current level (stat 12). It is centred on the screen
			// width rather than on the layout offset.
			int type = player.getStat(12, false);

			Screen.setColors(0xFFFF00, -1);

			Screen.drawString(g, "生命 + " + ConfigLoader.getBonuses(type)[0], drawX, drawY,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "魔法 + " + ConfigLoader.getBonuses(type)[1], drawX, drawY + 15,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "攻击 + " + ConfigLoader.getBonuses(type)[2], drawX, drawY + 30,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "防御 + " + ConfigLoader.getBonuses(type)[3], drawX, drawY + 45,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "魔攻 + " + ConfigLoader.getBonuses(type)[4], drawX, drawY + 60,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "魔防 + " + ConfigLoader.getBonuses(type)[5], drawX, drawY + 75,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "命中 + " + ConfigLoader.getBonuses(type)[6], drawX, drawY + 90,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "躲闪 + " + ConfigLoader.getBonuses(type)[7], drawX, drawY + 105,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "暴闪 + " + ConfigLoader.getBonuses(type)[8], drawX, drawY + 120,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "暴击 + " + ConfigLoader.getBonuses(type)[9], drawX, drawY + 135,
					Graphics.TOP | Graphics.HCENTER);

			// idleTimer counts the paints of this screen.
			idleTimer++;
			break;
		}

		// 游戏界面
		case 18:

			gameScreen.paint(g);
			break;

		case 19:
			// Without an active dialog, this mode draws nothing, not even the background.
			if (activeDialog != null) {
				background.draw(g, (Screen.width / 2), Screen.height / 2);
				activeDialog.paint(g);
			}
			break;

		// 游戏结束
		case 20: {

			// No background is drawn here, so the panel sits directly over the Config layer.
			Screen.drawPanel(g, Resources.transparentImage.getWidth(),
					Resources.transparentImage.getHeight(), 0, (Screen.height / 2) - 30, Screen.width, 60);
			Screen.drawStringColored(g, "游戏结束，任意键退出。", 5, (Screen.height / 2) - 30 + 5, Graphics.LEFT
					| Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
			break;
		}

		case 21: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 框
			short[] rect = findFrameByTag(0 + currentMode);

			g.drawImage(cornerFrameImage, rect[0] + offsetX, rect[1] + offsetY,
					Graphics.LEFT | Graphics.TOP);
			break;
		}

		default:
			break;
		}

		// 绘制对话框
		SecondaryLayers.INSTANCE.dialogManager.draw(g);
	}
}
