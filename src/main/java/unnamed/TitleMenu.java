/*
 * Runs the title screen as a scene: enter loads the cover animation and images and starts music,
 * update turns key and touch input into state changes, tick advances the animation and closes a
 * finished text screen, and render draws the current state. The animation's action tracks what is
 * shown (0 menu, 1 load picker, 2 sound prompt, 3 text screen), so every state change also sets an
 * action. enter must run before update, tick or render, because all three use the animation it
 * loads; exit empties shared Config caches.
 */
package unnamed;

import com.hf.base.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Title scene: a six-entry main menu (state 0), a three-slot load picker (state 1) and a sound
 * prompt (state 2); while textScreen is set, a text screen takes over input and drawing.
 */
public final class TitleMenu implements Scene {
	/**
	 * Loaded in enter and dropped in exit; update, tick and render all read it without a null
	 * check.
	 */
	private SpritePlayer animation;
	private byte state;
	/**
	 * Selected main menu row, kept in 0..5 by wrapping; it also picks which row of menuImage
	 * render shows.
	 */
	private byte menuIndex = 0;
	/**
	 * Selected save slot, kept in 0..2; render passes it to findFrameByTag to place the cursor.
	 */
	private byte slotIndex = 0;
	private Image menuImage;
	private Image slotCursorImage;
	private AboutScreen textScreen = null;

	public final void enter() {
		animation = SpritePlayer.loadPlayer("fengmian.ani", (byte) 1);
		animation.setAction(0, 0);
		try {
			menuImage = Image.createImage("/engine/systemimg/ziti.png");
			slotCursorImage = Image.createImage("/engine/systemimg/ui/18.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Track and loop count are stored on the player so the sound prompt can restart the same
		// music after unmuting.
		EventManager.gameEngine.soundPlayer.track = 0;
		EventManager.gameEngine.soundPlayer.loops = -1;
		state = 0;
		menuIndex = 0;
		slotIndex = 0;

		EventManager.gameEngine.soundPlayer.play(0, -1);
	}

	/**
	 * The caches are static and shared, so anything other scenes had cached must be loaded again
	 * after this.
	 */
	public final void exit() {
		Config.fontCache.clear();
		Config.imageCache.clear();
		Config.spriteCache.clear();
		Config.animationCache.clear();
		animation = null;
		menuImage = null;
		slotCursorImage = null;
	}

	public final void update() {
		// While a text screen is open the menu states get no input; cancel or a touch in the 48x24
		// bottom-right corner marks it finished, and tick removes it.
		if (textScreen != null) {
			if (GameFlags.isKeyDown(GameFlags.cancel) || GameFlags.isTouched(Screen.width - 48, Screen.height - 24, 48, 24)) {
				textScreen.finished = true;
			} else {
				TextBox dialog = textScreen.textBox;

				if (GameFlags.isKeyDown(GameFlags.upAlt | GameFlags.up)) {
					dialog.scroll(true);
				} else if (GameFlags.isKeyDown(GameFlags.downAlt | GameFlags.down)) {
					dialog.scroll(false);
				}
			}
		} else {
			switch (state) {
			case 0:
				// The break after the menu switch ends case 0, so a confirm frame never also moves
				// the cursor.
				if (GameFlags.isPressed(GameFlags.ok | GameFlags.select)) {
					switch (menuIndex) {
					case 0:// new game: reset the map record store
						// New game: only an existing "maprecord" store is deleted and recreated
						// with 100 empty records, so record ids 1 to 100 exist afterwards; if no
						// such store exists, none is created here.
						String storeNames[] = RecordStore.listRecordStores();
						// null on a device that holds no record store yet
						if (storeNames == null) storeNames = new String[0];
						for (int k = 0; k < storeNames.length; k++) {
							System.out.println("rcname[k]===" + storeNames[k]);
							if (storeNames[k] != null) {
								if (storeNames[k].equals("maprecord")) {
									try {
										RecordStore.deleteRecordStore("maprecord");
										RecordStore mapStore = RecordStore.openRecordStore("maprecord", true);
										if (mapStore.getNumRecords() <= 100) {
											for (int recNum = 1; recNum <= 100; recNum++) {
												mapStore.addRecord(null, 0, 0);
											}
										}
										mapStore.closeRecordStore();
									} catch (RecordStoreNotFoundException e) {
										e.printStackTrace();
									} catch (RecordStoreException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// The state stays 0; the tip screen and the stopped music take over from
						// here.
						MainCanvas.showTipScreen(2);
						try {
							EventManager.gameEngine.soundPlayer.stop();
						} catch (MediaException e) {
							e.printStackTrace();
						}
						break;
					case 1:// loadgame
						animation.setAction(1, 0);
						state = 1;
						break;
					case 2:
						animation.setAction(3, 0);
						textScreen = new AboutScreen(true);
						break;
					case 3:
						animation.setAction(3, 0);
						textScreen = new AboutScreen(false);
						break;
					case 4:
						// sound on/off prompt
						animation.setAction(2, 0);
						state = 2;
						break;
					case 5:// exit
						// destroyApp lets the MIDlet release its resources, then notifyDestroyed
						// tells the platform it has ended.
						GameMidlet.instance.destroyApp(true);
						GameMidlet.instance.notifyDestroyed();
						break;
					}

					break;
				}

				if (GameFlags.isPressed(GameFlags.leftAlt | GameFlags.left)) {
					// Wraps around: pressing left at row 0 gives -1, which becomes 5.
					if (--menuIndex < 0) {
						menuIndex = 5;
					}
					break;
				}

				if (GameFlags.isPressed(GameFlags.rightAlt | GameFlags.right)) {
					if (++menuIndex > 5) {
						menuIndex = 0;
					}
					break;
				}
				break;

			case 1:
				// Confirm, or a touch on the 30x30 bottom-left corner, loads the chosen slot; on
				// failure it prints a message and returns, staying on the picker.
				if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(0, Screen.height - 30, 30, 30)) {
					if (!EventManager.gameEngine.game.loadGame(slotIndex)) {
						System.out.println("读取失败");
						return;
					}
					break;
				} else if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(Screen.width - 30, Screen.height - 30, 30, 30)) {
					state = 0;
					animation.setAction(0, 0);
					break;
				}
				if (GameFlags.isPressed(GameFlags.upAlt | GameFlags.up)) {
					// Up from slot 0 wraps to slot 2, down from slot 2 wraps to 0.
					if (--slotIndex < 0) {
						slotIndex = 2;
					}
					break;
				}

				if (GameFlags.isPressed(GameFlags.downAlt | GameFlags.down)) {
					if (++slotIndex > 2) {
						slotIndex = 0;
					}
					break;
				}

				break;
			case 2:
				if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(0, Screen.height - 30, 30, 30)) {


					// Music is restarted only if it was muted, using the track and loops saved in
					// enter; if sound is already on, nothing restarts.
					if(EventManager.gameEngine.soundPlayer.muted){

						try {
							EventManager.gameEngine.soundPlayer.muted = false;
							EventManager.gameEngine.soundPlayer.play(EventManager.gameEngine.soundPlayer.track, EventManager.gameEngine.soundPlayer.loops);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					state = 0;
					animation.setAction(0, 0);

				} else if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(Screen.width - 30, Screen.height - 30, 30, 30)) {
					
					// Choosing off mutes the player before stopping it, so the muted flag records
					// the choice for a later confirm.
					EventManager.gameEngine.soundPlayer.muted = true;
					try {
						EventManager.gameEngine.soundPlayer.stop();
					} catch (MediaException e) {
						e.printStackTrace();
					}


					state = 0;
					animation.setAction(0, 0);
					break;
				}

				break;

			}
		}
	}

	/**
	 * Only states 0 and 1 advance the animation, so the sound prompt shows a still frame; an open
	 * text screen keeps state 0 and so keeps animating.
	 */
	public final void tick(long time) {
		switch (state) {
		case 0:
			animation.advance();
			break;
		case 1:
			animation.advance();
			break;
		}

		// Closing is checked here rather than in update, so the frame that closes the screen
		// still draws it once.
		if (textScreen != null && textScreen.finished) {
			textScreen = null;
			// Returns to the menu action, since opening the text screen had switched to action 3.
			animation.setAction(0, 0);
		}
	}

	/**
	 * Clears the whole screen to black every frame before drawing.
	 */
	public final void render(Graphics graphics) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(0);
		graphics.fillRect(0, 0, Screen.width, Screen.height);

		// The text screen draws its box lines and scroll bar here from TextBox fields, then
		// returns so the menu is not drawn on top.
		if (textScreen != null) {
			animation.draw(graphics, Screen.width / 2, Screen.height / 2);

			// text lines of the box
			TextBox box = textScreen.textBox;
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.setColor(box.textColor);
			Screen.setColors(-1, box.textColor);
			int lineY = box.top + box.textOffsetY;
			int lineX = 5;
			// Align bit 1 centres the text block in the box and bit 4 pins it to box.left; bit 4
			// is tested second, so it wins when both are set, and with neither the block starts at
			// x 5.
			if ((box.align & 1) != 0) {
				lineX = box.left + (box.width - box.textWidth) / 2;
			}
			if ((box.align & 4) != 0) {
				lineX = box.left;
			}
			for (int line = box.firstLine; line < box.firstLine + box.visibleLines && line < box.lineCount; line++) {
				String lineText = box.text.substring(box.lineBreaks[line << 1], box.lineBreaks[(line << 1) + 1]);
				int lineWidth = Screen.stringWidth(lineText);
				Screen.drawString(graphics, lineText, lineX + ((box.align & 1) != 0 ? (box.textWidth - lineWidth) / 2 : 0),
						lineY, Graphics.LEFT | Graphics.TOP);
				// Lines are a fixed 12 pixels apart plus the box's extra spacing.
				lineY += 12 + box.lineSpacing;
			}

			// scroll bar with arrows and thumb
			if (box.showScrollBar && box.lineCount > 0) {
				int barRight = box.left + box.width + box.scrollBarWidth - 1;
				int barTop = box.top;
				int barHeight = box.height;
				// Thumb start and size are percentages of the line count: firstLine 5,
				// visibleLines 8, lineCount 20 give thumbStart 26 and thumbSize 40.
				int thumbStart = box.firstLine * 100 / box.lineCount + 1;
				int thumbSize = box.visibleLines * 100 / box.lineCount;
				int barX = barRight - box.scrollBarWidth;
				// The bar height is written back to the box, and the track length below is read
				// from it.
				box.scrollBarHeight = barHeight;
				graphics.setClip(0, 0, Screen.width, Screen.height);
				int oldColor = graphics.getColor();
				graphics.setColor(box.barColor);
				graphics.fillRect(barX, barTop, box.scrollBarWidth, barHeight);
				graphics.setColor(box.arrowColor);
				int arrowX = barX + box.scrollBarWidth / 2;
				Screen.drawArrow(graphics, arrowX, barTop + 2, box.arrowWidth, box.arrowHeight, 1);
				Screen.drawArrow(graphics, arrowX, barTop + barHeight - 2, box.arrowWidth, box.arrowHeight, 2);

				int thumbColor = graphics.getColor();
				// The track leaves out an arrow area at each end: scrollBarHeight 100 with
				// arrowAreaSize 10 gives 80, so the example thumb sits at top+10+20 and is 32
				// pixels tall.
				int trackLength = box.scrollBarHeight - (box.arrowAreaSize << 1);
				int thumbY = barTop + box.arrowAreaSize + Math.max(1, thumbStart * trackLength / 100);
				int thumbHeight;
				// A thumb that rounds to 0 pixels is drawn 2 pixels tall, and one longer than the
				// track is cut to the track length.
				if ((thumbHeight = thumbSize * trackLength / 100) == 0) {
					thumbHeight = 2;
				} else if (thumbHeight > trackLength) {
					thumbHeight = trackLength;
				}
				graphics.setColor(0);
				graphics.fillRect(barX + 1, thumbY, box.scrollBarWidth - 1, thumbHeight);
				graphics.setColor(thumbColor);

				graphics.setColor(box.barColor);
				graphics.drawRect(barX, barTop, box.scrollBarWidth, barHeight);
				int upperLine = barTop + box.arrowAreaSize + 1;
				graphics.drawLine(barX, upperLine, barX + box.scrollBarWidth, upperLine);
				int lowerLine = barTop + box.scrollBarHeight - box.arrowAreaSize - 1;
				graphics.drawLine(barX, lowerLine, barX + box.scrollBarWidth, lowerLine);
				graphics.setColor(oldColor);
			}
			graphics.setClip(0, 0, Screen.width, Screen.height);
			return;
		}

		switch (state) {
		case 0:
			animation.draw(graphics, Screen.width / 2, Screen.height / 2);

			// menu entries are stacked in one image, six rows high; show the selected row
			graphics.setClip(Screen.width / 2 - menuImage.getWidth() / 2, Screen.height - 25, menuImage.getWidth(), menuImage
					.getHeight()
					/ 6);
			graphics.drawImage(menuImage, Screen.width /2,  Screen.height - 25- menuIndex
					* menuImage.getHeight() / 6, Graphics.HCENTER | Graphics.TOP);
			break;
		case 1:
			animation.draw(graphics, Screen.width / 2, Screen.height / 2);
			Screen.setColors(0xFFFF00, -1);
			// Frame rects tagged 0, 1 and 2 in the animation mark the slot positions; each label
			// is drawn 6 pixels above its point and the cursor is centred on it.
			short[] frameRect = findFrameByTag(0);
			Screen.drawString(graphics, Screen.slotLabels[0], GameManager.offsetX + frameRect[0], GameManager.offsetY + frameRect[1] - 6,
					Graphics.HCENTER | Graphics.TOP);
			frameRect = findFrameByTag(1);
			Screen.drawString(graphics, Screen.slotLabels[1], GameManager.offsetX + frameRect[0], GameManager.offsetY + frameRect[1] - 6,
					Graphics.HCENTER | Graphics.TOP);
			frameRect = findFrameByTag(2);
			Screen.drawString(graphics, Screen.slotLabels[2], GameManager.offsetX + frameRect[0], GameManager.offsetY + frameRect[1] - 6,
					Graphics.HCENTER | Graphics.TOP);
			frameRect = findFrameByTag(slotIndex);
			graphics.drawImage(slotCursorImage, GameManager.offsetX + frameRect[0], GameManager.offsetY + frameRect[1],
					Graphics.HCENTER | Graphics.VCENTER);
			// Resets the Screen and graphics colours changed for the yellow slot labels.
			Screen.setColors(0, 0);
			graphics.setColor(0xFFFFFF);
			break;
		case 2:
			animation.draw(graphics, Screen.width / 2, Screen.height / 2);
			break;
		}
	}

	// Returns the frame rect whose fourth value equals the tag, or null.
	private short[] findFrameByTag(final int tag) {
		// Scans in order and returns the first rect whose fourth value matches, reading it again
		// from the animation to return it.
		for (int i = 0; i < animation.getFrameRectCount(); ++i) {
			if (animation.getFrameRect(i)[3] == tag) {
				return animation.getFrameRect(i);
			}
		}
		return null;
	}
}
