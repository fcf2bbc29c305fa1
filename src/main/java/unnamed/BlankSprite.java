package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite entry that keeps an id and index but does nothing on update, reset or paint.
 */
public final class BlankSprite extends SpriteEntry {
	public BlankSprite(final short id, final int index) {
		super(id, index);
	}

	public final void update() {
	}

	protected final void reset() {
	}

	protected final void paint(final Graphics g) {
	}
}
