/*
 * Runs one enemy's behavior once per tick. When the hero's anchor falls inside a 160x160 box
 * centered on this enemy, it either attacks toward the hero or moves: a path-search step while
 * moveSteps is nonzero, otherwise a turn-then-chase cycle. Outside the box it steers while
 * moveSteps is nonzero and otherwise runs the same cycle with the chase flag false. The three
 * private counters carry this state between ticks, and any exception just ends the tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChaserEnemy extends Mover {

	/**
	 * Counts down by one on each ready tick; while above zero the enemy neither attacks nor moves
	 * in range.
	 */
	private int cooldown = 0;
	/**
	 * Idle ticks left before the next turn-then-chase step; it is decremented before the check, so
	 * a value of 15 gives 16 idle ticks.
	 */
	private int restTimer = 0;
	/**
	 * 0 means the next cycle step turns to face the hero, 1 means it calls Mover.chase.
	 */
	private int phase = 0;

	public ChaserEnemy(short type, int id)
	{
		super(type, id);
	}

	public final void handleInput()
	{
		
	}

	protected final void update()
	{
		try
		{
			if(!isReady())
			{
				return;
			}
			if(cooldown > 0)
			{
				cooldown--;
			}
			/* 检测相交 */
			boolean inChaseRange = Screen.overlaps(
					player.anchorX - 80, player.anchorY - 80, 160, 160,
					SpiritManager.hero.player.anchorX, SpiritManager.hero.player.anchorY, 0, 0
					);
			/* 相交 */
			if(inChaseRange)
			{
				if(cooldown > 0)
				{
					return;
				}
				// Pixel anchors become 16-pixel tile indices; the hero's anchor is reduced by 1
				// first, so an anchor of 32 maps to tile 1, not 2.
				int currentX = player.anchorX / 16;
				int currentY = player.anchorY / 16;
				int targetX = (SpiritManager.hero.player.anchorX - 1) / 16;
				int targetY = (SpiritManager.hero.player.anchorY - 1) / 16;
				// Only the upper edge is clamped, keeping the indices passed to PathFinder.search
				// inside the tile grid.
				if(targetX >= TileMap.getColumns())
				{
					targetX = TileMap.getColumns() - 1;
				}
				if(targetY >= TileMap.getRows())
				{
					targetY = TileMap.getRows() - 1;
				}
				if(currentX >= TileMap.getColumns())
				{
					currentX = TileMap.getColumns() - 1;
				}
				if(currentY >= TileMap.getRows())
				{
					currentY = TileMap.getRows() - 1;
				}
				// Inside the 160x160 range, an attack needs line of sight, a finished cooldown,
				// and GameManager.combatSwitch 1. Otherwise the enemy moves instead.
				boolean canTriggerAttack = Screen.collides(SpiritManager.hero.player, 5, true, player, 0, true);
				if(canTriggerAttack && cooldown <= 0 && GameManager.combatSwitch == 1)
				{
					int selfX = player.anchorX;
					int selfY = player.anchorY;
					int playerX = SpiritManager.hero.player.anchorX;
					int playerY = SpiritManager.hero.player.anchorY;
					// For non-negative anchors this is the signed distance; e.g. self (100,40) and
					// hero (60,50) give dx 40 and dy -10, so the horizontal test wins and
					// direction 3 (hero at smaller x) is chosen; equal magnitudes pick the
					// vertical direction.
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
					// Direction 3 reuses direction 1's action with last argument 1, the same
					// pairing the path step uses for leftward movement.
					switch(playerDirection)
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
						case 3:
							playAction(13, 1, 1, 1);
							break;
					}
					// Returning right after arming the cooldown means the attack tick never also
					// moves.
					cooldown = getStat(16, false);
					return;
				}
				// With moveSteps 0 the two-phase cycle runs: phase 0 faces the hero and sets phase
				// 1; the next tick (restTimer already negative) chases and rearms restTimer to 15.
				if(moveSteps == 0)
				{
					restTimer--;
					if(restTimer >= 0)
					{
						return;
					}
					if(phase == 0)
					{
						phase = 1;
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
							case 3:
								playAction(4, 1, 1, 1);
								return;
						}
					}
					else if(phase == 1 && isReady())
					{
						phase = 0;
						restTimer = 15;
						// The true flag separates the in-range chase from the out-of-range one,
						// which passes false.
						Mover.chase(this, SpiritManager.hero, true);
					}
				}
				else
				{
					/* 5*5格的A*寻路 */
					PathFinder.search((short) TileMap.getColumns(),
							(short) TileMap.getRows(),
							TileMap.getTileData(),
							5, 5,
							(short) targetX, (short) targetY,
							(short) currentX, (short) currentY
							);
					// The fifth entry of the node at PathFinder.nodeX/nodeY picks the step: 1
					// moves -moveSpeed in y, 2 +moveSpeed in y, 3 -moveSpeed in x, 4 +moveSpeed in
					// x; any other value leaves the enemy still this tick.
					switch(PathFinder.nodes[PathFinder.nodeX][PathFinder.nodeY][4])
					{
						case 1:
							if(state != 3)
							{
								setAction(3, 0);
							}
							setY(-moveSpeed, true);
							return;
						case 2:
							if(state != 5)
							{
								setAction(5, 0);
							}
							setY(moveSpeed, true);
							return;
						case 3:
							// setAction is only called when state or variant differs, so repeated
							// steps in one direction keep the running action.
							if(state == 4)
							{
								if(variant != 1)
								{
									setAction(4, 1);
								}
							}
							else
							{
								setAction(4, 1);
							}
							setX(-moveSpeed, true);
							return;
						case 4:
							if(state == 4)
							{
								if(variant != 0)
								{
									setAction(4, 0);
								}
							}
							else
							{
								setAction(4, 0);
							}
							setX(moveSpeed, true);
							return;
					}
				}
			}
			else
			{
				// Out of range, an unfinished move is continued by steer before any new cycle
				// step.
				if(moveSteps != 0)
				{
					steer(this);
					return;
				}
				else
				{
					restTimer--;
					if(restTimer >= 0)
					{
						return;
					}
					if(phase == 0)
					{
						phase = 1;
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
							// Only codes 0 to 3 are produced, so this default acts as direction 3.
							default:
								playAction(4, 1, 1, 1);
								return;
						}
					}
					else if(phase == 1 && isReady())
					{
						phase = 0;
						restTimer = 15;
						Mover.chase(this, SpiritManager.hero, false);
					}
				}
			}
		} 
		catch (Exception e)
		{
			return;
		}
	}

	protected final void render(Graphics graphics)
	{
		// The chaser keeps all of its behavior inside update(); it has no bespoke render pass.
	}
}
