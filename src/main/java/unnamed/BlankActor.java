/*
 * An actor that keeps the Mover constructor arguments unchanged and does nothing on input, render
 * or update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankActor extends Mover {
    public BlankActor(short type, int id) {
        super(type, id);
    }

    public final void handleInput() {
    }

    public final void render(Graphics g) {
    }

    protected final void update() {
    }
}
