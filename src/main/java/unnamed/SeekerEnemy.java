/*
 * Runs one enemy's behavior once per tick. Inside a 192x192 box centered on the enemy, it attacks
 * toward the hero once the cooldown reaches zero. Outside the box it steers while moveSteps is
 * nonzero and otherwise runs a turn-then-chase cycle. cooldown, restTimer and phase carry that
 * cycle between ticks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SeekerEnemy extends Mover {

	private int cooldown = 0;
	private int restTimer = 0;
	private int phase = 0;

	public SeekerEnemy(short type, int id)
	{
		super(type, id);
	}

	public final void handleInput()
	{

	}

	protected final void update()
	{
		// While GameManager.combatSwitch is 0, this enemy does nothing at all, including cooldown
		// ticking.
		if(GameManager.combatSwitch == 0)
		{
			return;
		}
		if(!isReady())
		{
			return;
		}
		if(cooldown > 0)
		{
			cooldown--;
		}
		boolean inChaseRange = Screen.overlaps(
				player.anchorX - 96, player.anchorY - 96, 192, 192,
				SpiritManager.hero.player.anchorX, SpiritManager.hero.player.anchorY, 0, 0
				);
		if(inChaseRange)
		{
			if(cooldown > 0)
			{
				return;
			}
			if(GameManager.combatSwitch == 0)
			{
				return;
			}
			int selfX = player.anchorX;
			int selfY = player.anchorY;
			int playerX = SpiritManager.hero.player.anchorX;
			int playerY = SpiritManager.hero.player.anchorY;
			// For non-negative anchors, self (100,40) and hero (60,50) give dx 40 and dy -10, so
			// direction 3 (hero at smaller x) is picked; ties pick vertical.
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
				playAction(12, 1, 0, 0);
				break;
			case 1:
				playAction(13, 1, 1, 0);
				break;
			case 2:
				playAction(14, 1, 2, 0);
				break;
			default:
				playAction(13, 1, 1, 1);
				break;
			}
			// The attack tick arms the cooldown from getStat(16, false) and returns without
			// moving.
			cooldown = getStat(16, false);
			return;
		}
		// Phase 0 faces the hero and sets phase 1; the next tick with restTimer still negative
		// chases and rearms restTimer.
		if(moveSteps == 0)
		{
			restTimer--;
			if(restTimer < 0)
			{
				if(phase == 0)
				{
					int selfX = player.anchorX;
					int selfY = player.anchorY;
					int playerX = SpiritManager.hero.player.anchorX;
					int playerY = SpiritManager.hero.player.anchorY;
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
					phase = 1;
					switch(playerDirection)
					{
						case 0:
							playAction(3, 1, 0, 0);
							return;
						case 1:
							playAction(4, 1, 1, 0);
							return;
						case 2:
							playAction(5, 1, 2, 0);
							return;
						default:
							playAction(4, 1, 1, 1);
							return;
					}
				}
				else if(phase == 1 && isReady())
				{
					phase = 0;
					// A value of 15 gives 16 idle ticks, because the decrement happens before the
					// check.
					restTimer = 15;
					Mover.chase(this, SpiritManager.hero, false);
				}
			}
		}
		else
		{
			// An unfinished move continues through steer before any new cycle step.
			steer(this);
		}
	}

	protected final void render(Graphics graphics)
	{

	}
}
