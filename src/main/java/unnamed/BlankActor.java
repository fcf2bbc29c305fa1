package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor with no input, drawing or per-frame behaviour.
 */
public final class BlankActor extends Mover {
    public BlankActor(short type, int kind) {
        super(type, kind);
    }

    public final void handleInput() {
    }

    public final void render(Graphics g) {
    }

    protected final void update() {
    }
}
