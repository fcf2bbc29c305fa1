package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameEnemy extends Mover {
	
	private int cooldown = 0;
	private int restTimer = 0;
	private int phase = 0;
	
	public FrameEnemy(short type, int id)
	{
		super(type, id);
	}
	
	public final void handleInput()
	{

	}
	
	protected final void update()
	{
		if(!isReady())
		{
			return;
		}
		if(cooldown > 0)
		{
			cooldown--;
		}
		// The 192x192 range check happens before the GameManager.combatSwitch test, so cooldown still
		// ticks while the state is 0.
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
					setAction(0, 0);
					break;
				case 1:
					setAction(4, 0);
					break;
				case 2:
					setAction(5, 0);
					break;
				default:
					setAction(4, 1);
					break;
			}
			// aniName must contain a number between "_" and a four-character extension, such as
			// "x_12.ani", which gives 12. Otherwise parseInt or substring throws and update
			// aborts.
			String num = aniName;
			int numberStart = num.indexOf("_") + 1;
			/* 取下划线之后、扩展名之前的数字 */
			skillId = Integer.parseInt(num.substring(numberStart, num.length() - 4));
			// The delay is only set after the skill is chosen, so a parse failure leaves the
			// cooldown unchanged.
			cooldown = getStat(16, false);
			return;
		}
		// The idle cycle is the same as SeekerEnemy's: face the player, then chase, then wait 15
		// updates.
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
					restTimer = 15;
					Mover.chase(this, SpiritManager.hero, false);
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
