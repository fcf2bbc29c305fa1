package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChaserEnemy extends Mover {

	private int cooldown = 0;
	private int stuckTimer = 0;
	private int phase = 0;

	public ChaserEnemy(short spriteId, int z)
	{
		super(spriteId, z);
	}

	public final void reset()
	{
		
	}

	protected final void update()
	{
		// Any exception, including one from pathfinding or out-of-range indexes, silently ends
		// this update.
		try
		{
			if(!canMove())
			{
				return;
			}
			if(cooldown > 0)
			{
				cooldown--;
			}
			/* 检测相交 */
			boolean inChaseRange = Screen.overlaps(
					position.x - 80, position.y - 80, 160, 160,
					World.player.position.x, World.player.position.y, 0, 0
					);
			/* 相交 */
			if(inChaseRange)
			{
				if(cooldown > 0)
				{
					return;
				}
				// Tile coordinates use 16-pixel tiles. The player point is shifted up and left by
				// one pixel first, so a player standing exactly on a tile edge maps to the tile
				// before it.
				int currentX = position.x / 16;
				int currentY = position.y / 16;
				int targetX = (World.player.position.x - 1) / 16;
				int targetY = (World.player.position.y - 1) / 16;
				// Only the upper bounds are clamped. A negative position keeps a negative tile
				// index.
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
				// and GameManager.state 1. Otherwise the enemy moves instead.
				boolean canTriggerAttack = Screen.hasLineOfSight(World.player.position, 5, true, position, 0, true);
				if(canTriggerAttack && cooldown <= 0 && GameManager.state == 1)
				{
					int selfX = position.x;
					int selfY = position.y;
					int playerX = World.player.position.x;
					int playerY = World.player.position.y;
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
							setActionAnim(12, 1, 0, 0);
							break;
						case 1:
							setActionAnim(13, 1, 1, 0);
							break;
						case 2:
							setActionAnim(14, 1, 2, 0);
							break;
						case 3:
							setActionAnim(13, 1, 1, 1);
							break;
					}
					cooldown = delayFor(16, false);
					return;
				}
				if(motion.state == 0)
				{
					stuckTimer--;
					if(stuckTimer >= 0)
					{
						return;
					}
					if(phase == 0)
					{
						phase = 1;
						int selfX = position.x;
						int selfY = position.y;
						int playerX = World.player.position.x;
						int playerY = World.player.position.y;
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
								setActionAnim(3, 1, 0, 0);
								return;
							case 1:
								setActionAnim(4, 1, 1, 0);
								return;
							case 2:
								setActionAnim(5, 1, 2, 0);
								return;
							case 3:
								setActionAnim(4, 1, 1, 1);
								return;
						}
					}
					else if(phase == 1 && canMove())
					{
						phase = 0;
						stuckTimer = 15;
						// The chase from inside the range passes true, unlike the out-of-range
						// chase below, which passes false.
						Mover.chase(this, World.player, true);
					}
				}
				else
				{
					/* 5*5格的A*寻路 */
					Pathfinder.search((short) TileMap.getColumns(),
							(short) TileMap.getRows(),
							TileMap.getTileData(),
							5, 5,
							(short) targetX, (short) targetY,
							(short) currentX, (short) currentY
							);
					switch(Pathfinder.nodes[Pathfinder.nodeX][Pathfinder.nodeY][4])
					{
						case 1:
							if(action != 3)
							{
								setAnim((byte) 3, (byte) 0);
							}
							moveX(-motion.speed, true);
							return;
						case 2:
							if(action != 5)
							{
								setAnim((byte) 5, (byte) 0);
							}
							moveX(motion.speed, true);
							return;
						case 3:
							// The animation is reset only when the action or facing changes, so a
							// walk already in progress keeps its frame.
							if(action == 4)
							{
								if(facing != 1)
								{
									setAnim((byte) 4, (byte) 1);
								}
							}
							else
							{
								setAnim((byte) 4, (byte) 1);
							}
							moveY(-motion.speed, true);
							return;
						case 4:
							if(action == 4)
							{
								if(facing != 0)
								{
									setAnim((byte) 4, (byte) 0);
								}
							}
							else
							{
								setAnim((byte) 4, (byte) 0);
							}
							moveY(motion.speed, true);
							return;
					}
				}
			}
			else
			{
				if(motion.state != 0)
				{
					steer(this);
					return;
				}
				else
				{
					stuckTimer--;
					if(stuckTimer >= 0)
					{
						return;
					}
					if(phase == 0)
					{
						phase = 1;
						int selfX = position.x;
						int selfY = position.y;
						int playerX = World.player.position.x;
						int playerY = World.player.position.y;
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
