package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameEnemy extends Mover {
	
	private int cooldown = 0;
	private int stuckTimer = 0;
	private int phase = 0;
	
	public FrameEnemy(short spriteId, int z)
	{
		super(spriteId, z);
	}
	
	public final void reset()
	{

	}
	
	protected final void update()
	{
		if(!canMove())
		{
			return;
		}
		if(cooldown > 0)
		{
			cooldown--;
		}
		// The 192x192 range check happens before the GameManager.state test, so cooldown still
		// ticks while the state is 0.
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
			int dx = Math.abs(selfX) - Math.abs(playerX);
			int dy = Math.abs(selfY) - Math.abs(playerY);
			int playerAxis;
			if(Math.abs(dx) > Math.abs(dy))
			{
				playerAxis = selfX > playerX ? 3 : 1;
			}
			else
			{
				playerAxis = selfY > playerY ? 0 : 2;
			}
			switch (playerAxis)
			{
				case 0:
					setAnim((byte) 0, (byte) 0);
					break;
				case 1:
					setAnim((byte) 4, (byte) 0);
					break;
				case 2:
					setAnim((byte) 5, (byte) 0);
					break;
				default:
					setAnim((byte) 4, (byte) 1);
					break;
			}
			// spriteName must contain a number between "_" and a four-character extension, such as
			// "x_12.ani", which gives 12. Otherwise parseInt or substring throws and update
			// aborts.
			String num = spriteName;
			int underline = num.indexOf("_") + 1;
			/* 取下划线之后、扩展名之前的数字 */
			int result = Integer.parseInt(num.substring(underline, num.length() - 4));
			frameNo = result;
			// The delay is only set after the frame is chosen, so a parse failure leaves the
			// cooldown unchanged.
			cooldown = delayFor(16, false);
			return;
		}
		// The idle cycle is the same as SeekerEnemy's: face the player, then chase, then wait 15
		// updates.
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
