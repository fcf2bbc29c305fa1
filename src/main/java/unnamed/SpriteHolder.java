package unnamed;

/**
 * Holds one sprite loaded by name and placed at a fixed anchor point.
 */
public final class SpriteHolder {
	public SpritePlayer sprite;

	public SpriteHolder(final SpiritManager spiritManager, final int anchorX, final int anchorY, final String name) {
		// The manager argument is not used; the sprite starts on action 0 right away.
		sprite = SpritePlayer.loadPlayer(name, (byte) 0);
		sprite.anchorX = anchorX;
		sprite.anchorY = anchorY;
		sprite.setAction(0, 0);
		sprite.startAction(0, 1, 0, 0);
	}
}
