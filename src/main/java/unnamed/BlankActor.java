package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor with no input, drawing or per-frame behaviour.
 */
public final class BlankActor extends Mover {
    public BlankActor(short entryId0, int kind) {
        super(entryId0, kind);
    }

    public final void handleInput() {
    }

    public final void render(Graphics g) {
    }

    protected final void update() {
    }
}
