package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite entry that keeps an id and index but does nothing on input, update or render.
 */
public final class BlankSprite extends Mover {
	public BlankSprite(final short type, final int id) {
		super(type, id);
	}

	public final void handleInput() {
	}

	protected final void update() {
	}

	protected final void render(final Graphics g) {
	}
}
