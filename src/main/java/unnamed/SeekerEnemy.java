package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SeekerEnemy extends Mover {

	private int cooldown = 0;
	private int stuckTimer = 0;
	private int phase = 0;

	public SeekerEnemy(short spriteId, int z)
	{
		super(spriteId, z);
	}

	public final void reset()
	{

	}

	protected final void update()
	{
		// While GameManager.state is 0, this enemy does nothing at all, including cooldown
		// ticking.
		if(GameManager.state == 0)
		{
			return;
		}
		if(!canMove())
		{
			return;
		}
		if(cooldown > 0)
		{
			cooldown--;
		}
		// The player counts as in range inside a 192x192 box centred on this enemy, i.e. within 96
		// pixels on each axis.
		boolean inChaseRange = Screen.overlaps(
				position.x - 96, position.y - 96, 192, 192,
				World.player.position.x, World.player.position.y, 0, 0
				);
		if(inChaseRange)
		{
			if(cooldown > 0)
			{
				return;
			}
			if(GameManager.state == 0)
			{
				return;
			}
			int selfX = position.x;
			int selfY = position.y;
			int playerX = World.player.position.x;
			int playerY = World.player.position.y;
			// These compare absolute coordinates, not signed differences, so the chosen axis
			// matches the true offset only while coordinates are non-negative. Direction codes: 0
			// and 2 are vertical, 1 and 3 are horizontal.
			int dx = Math.abs(selfX) - Math.abs(playerX);
			int dy = Math.abs(selfY) - Math.abs(playerY);
			int playerDirection;
			if(Math.abs(dx) > Math.abs(dy))
			{
				playerDirection = selfX > playerX ? 3 : 1;
			}
			else
			{
				playerDirection = selfY > playerY ? 0 : 2;
			}
			switch (playerDirection)
			{
			case 0:
				setActionAnim(12, 1, 0, 0);
				break;
			case 1:
				setActionAnim(13, 1, 1, 0);
				break;
			case 2:
				setActionAnim(14, 1, 2, 0);
				break;
			default:
				setActionAnim(13, 1, 1, 1);
				break;
			}
			// Range attacks repeat only after this delay has counted down. Each update takes one
			// tick off it.
			cooldown = delayFor(16, false);
			return;
		}
		// When stopped, the enemy alternates between two steps. First it turns toward the player,
		// then on the next expiry it starts a chase. A 15-update wait follows each chase.
		if(motion.state == 0)
		{
			stuckTimer--;
			if(stuckTimer < 0)
			{
				if(phase == 0)
				{
					int selfX = position.x;
					int selfY = position.y;
					int playerX = World.player.position.x;
					int playerY = World.player.position.y;
					int dx = Math.abs(selfX) - Math.abs(playerX);
					int dy = Math.abs(selfY) - Math.abs(playerY);
					int playerDir;
					if(Math.abs(dx) > Math.abs(dy))
					{
						playerDir = selfX > playerX ? 3 : 1;
					}
					else
					{
						playerDir = selfY > playerY ? 0 : 2;
					}
					phase = 1;
					switch(playerDir)
					{
						case 0:
							setActionAnim(3, 1, 0, 0);
							return;
						case 1:
							setActionAnim(4, 1, 1, 0);
							return;
						case 2:
							setActionAnim(5, 1, 2, 0);
							return;
						default:
							setActionAnim(4, 1, 1, 1);
							return;
					}
				}
				else if(phase == 1 && canMove())
				{
					phase = 0;
					stuckTimer = 15;
					Mover.chase(this, World.player, false);
				}
			}
		}
		else
		{
			steer(this);
		}
	}

	protected final void render(Graphics graphics)
	{

	}
}
