/*
 * Draws a full-screen area map from six-short records in the map animation's tagInfo and handles
 * panning and closing it. paint draws only the records of currentArea, offset by the scroll
 * position, colored by boss status or the shared visited flags, with the current room blinking. It
 * then adds arrows, a legend and a back button. updateScroll moves the offsets and returns to mode
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {
	
	public SpritePlayer map;
	public int currentArea;
	/**
	 * Static and indexed by room number, so visits persist across GameScreen instances; any
	 * nonzero entry marks a room as explored.
	 */
	public static short[] visited;
	/**
	 * Pan offset added to every room position; updateScroll changes it by 4 per call and resets it
	 * to 20,60 on close.
	 */
	private int offsetX = 20;
	private int offsetY = 60;
	/**
	 * Advances once per highlighted room drawn, not once per paint, so two highlighted rooms in
	 * one paint get different steps.
	 */
	private int blinkPhase;
	
	public GameScreen()
	{
		/* 创建地图 */
		map = SpritePlayer.loadPlayer("map.ani", (byte) 1);
		/* 已探索区域 */
		visited = new short[100];
	}
	
	public final void paint(Graphics graphics)
	{	
		Screen.drawPanel(graphics, 5, 40, Screen.width - 8, Screen.height - 100, DialogManager.panelColor);
		// Room frames are clipped to the panel interior so panned rooms cannot draw over the
		// borders; the clip is reset after the loop.
		graphics.setClip(20, 60, Screen.width - 40, Screen.height - 140);
		Animation mapData = map.data;
		// Each map record in mapData.tagInfo takes six shorts: x, y, width, height, area type, room
		// number. A trailing partial record is ignored by the integer division.
		int recordCount = (mapData.tagInfo.length / 6);
		for (int record = 0; record < recordCount; record++)
		{
			short x = mapData.tagInfo[record * 6];
			short y = mapData.tagInfo[record * 6 + 1];
			short width = mapData.tagInfo[record * 6 + 2];
			short height = mapData.tagInfo[record * 6 + 3];
			short area = mapData.tagInfo[record * 6 + 4];
			short room = mapData.tagInfo[record * 6 + 5];
			// Only records whose area type matches currentArea are drawn; the rest of the map is
			// skipped.
			if(area == this.currentArea)
			{
				// Records with room 0 or less skip the boss and visited lookups and always use the
				// green palette.
				if(room <= 0)
				{
					drawFrame(graphics, x + offsetX, y + offsetY, width, height, 0x009900, 0x004400, 0x009900, 0x00ff00);
				}
				else
				{
					boolean isBossRoom;
					// Boss rooms are a fixed list of room numbers and take the red palette whether
					// visited or not.
					switch(room)
					{
						case 6:
						case 16:
						case 21:
						case 22:
						case 57:
						case 64:
							isBossRoom = true;
							break;
						default:
							isBossRoom = false;
							break;
					}
					// Room numbers reaching the visited lookup must be below 100, the length of
					// visited.
					if(isBossRoom)
						drawFrame(graphics, x + offsetX, y + offsetY, width, height, 0x660000, 0x550000, 0x990000, 0x880000);
					else if(visited[room] != 0)
						drawFrame(graphics, x + offsetX, y + offsetY, width, height, 0x006600, 0x005500, 0x009900, 0x008800);
					else
						drawFrame(graphics, x + offsetX, y + offsetY, width, height, 0x666666, 0x000000, 0x777777, 0xc8c8c8);
					// Integer.parseInt throws NumberFormatException if Config.levelId is not
					// a plain integer. Room 99 is highlighted as well as the current level.
					if(room == Integer.parseInt(Config.levelId) || room == 99)
					{
						// The six steps return to 0 after step 5, so the fill colors repeat every
						// six highlighted draws.
						switch(blinkPhase)
						{
							case 0:
								graphics.setColor(0x7777);
								blinkPhase = 1;
								break;
							case 1:
								graphics.setColor(0x8888);
								blinkPhase = 2;
								break;
							case 2:
								graphics.setColor(0x9999);
								blinkPhase = 3;
								break;
							case 3:
								graphics.setColor(0xffff);
								blinkPhase = 4;
								break;
							case 4:
								graphics.setColor(0x9999);
								blinkPhase = 5;
								break;
							case 5:
								graphics.setColor(0x8888);
								blinkPhase = 0;
								break;
						}
						// The filled rectangle covers the room's inner area, leaving the outer
						// rings of its frame visible.
						graphics.fillRect(x + offsetX, y + offsetY, width, height);
					}
				}
			}
		}
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(0x000000);
		// Two one-pixel rectangles, one pixel apart, give the panel a two-pixel black border.
		graphics.drawRect(4, 39, Screen.width - 8, Screen.height - 99);
		graphics.drawRect(3, 38, Screen.width - 8 + 2, Screen.height - 99 + 2);
		// The top and bottom arrow tips sit at fixed y values 40 and 260; the side arrows follow
		// Screen.width.
		drawArrow(graphics,Screen.width >> 1,40,15,15,0);
		drawArrow(graphics,Screen.width >> 1,260,15,15,1);
		drawArrow(graphics,6,150,15,15,2);
		drawArrow(graphics,Screen.width - 6,150,15,15,3);
		/* 绘制基础面板 */
		Screen.drawPanel(graphics, 5, Screen.height - 60, Screen.width - 8, 30, DialogManager.panelColor);
		/* 绘制边框 */
		graphics.setColor(0x000000);
		graphics.drawRect(4, Screen.height - 60, Screen.width - 8, 30);
		graphics.drawRect(3, Screen.height - 60 - 1, Screen.width - 8 + 2, 32);
		Screen.setColors(0xffff00, -1);
		Screen.drawString(graphics, "未探索", 10, Screen.height - 50, 0);
		Screen.drawString(graphics, "已探索", 80, Screen.height - 50, 0);
		Screen.drawString(graphics, "头目", 160, Screen.height - 50, 0);
		drawFrame(graphics, 50, Screen.height - 48, 25, 10, 0x666666, 0x000000, 0x777777, 0xc8c8c8);
		drawFrame(graphics, 120, Screen.height - 48, 25, 10, 0x006600, 0x005500, 0x009900, 0x008800);
		drawFrame(graphics, 190, Screen.height - 48, 25, 10, 0x660000, 0x550000, 0x990000, 0x880000);
		Screen.setColors(0, 0);
		// The back label sits inside the 48x24 bottom-right area that updateScroll checks for
		// touches.
		drawFrame(graphics, Screen.width - 28, Screen.height - 16, 25, 14, 0x666666, 0x000000, 0x777777, 0xc8c8c8);
		Screen.drawString(graphics, "返回", Screen.width - 27, Screen.height - 16, 0);
	}
	
	/**
	 * The tip is at (x,y) and the base is 15 pixels back toward the inside, 30 pixels wide.
	 */
	private static void drawArrow(Graphics graphics, int x, int y, int width, int height, int direction)
	{
		graphics.setColor(0xffff00);
		switch(direction)
		{
			/* 上 */
			case 0:
				graphics.fillTriangle(x, y, x - 15, y + 15, x + 15, y + 15);
				break;
			/* 下 */
			case 1:
				graphics.fillTriangle(x, y, x - 15, y - 15, x + 15, y - 15);
				break;
			/* 左 */
			case 2:
				graphics.fillTriangle(x, y, x + 15, y - 15, x + 15, y + 15);
				break;
			/* 右 */
			case 3:
				graphics.fillTriangle(x, y, x - 15, y - 15, x - 15, y + 15);
				break;
		}
	}
	
	/* 由外到内四层矩形 */
	private static void drawFrame(Graphics graphics, int x, int y, int width, int height, int outerColor, int middleColor, int innerColor, int fillColor)
	{
		// Each ring grows by one pixel on every side; a 25x10 cell ends up 31x16 overall.
		graphics.setColor(outerColor);
		graphics.fillRect(x - 3, y - 3, width + 6, height + 6);
		graphics.setColor(middleColor);
		graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
		graphics.setColor(innerColor);
		graphics.fillRect(x - 1, y - 1, width + 2, height + 2);
		graphics.setColor(fillColor);
		graphics.fillRect(x, y, width, height);
	}
	
	/**
	 * The else-if chain handles one input per call, in the order left, right, up, down, then
	 * close.
	 */
	public final void updateScroll()
	{
		/* Scroll */
		if(GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt))
		{
			offsetX -= 4;
		}
		else if(GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt))
		{
			offsetX += 4;
		}
		else if(GameFlags.isPressed(GameFlags.up | GameFlags.upAlt))
		{
			offsetY -= 4;
		}
		else if(GameFlags.isPressed(GameFlags.down | GameFlags.downAlt))
		{
			offsetY += 4;
		}
		else if(GameFlags.isPressed(GameFlags.select) || GameFlags.isTouched(Screen.width - 48, Screen.height - 24, 48, 24))
		{
			// Mode 0 leaves the map screen, and the offsets are reset so it reopens at the default
			// position.
			GameManager.setMode((byte) 0);
			// The press that closes the map is dropped, so the field does not act on it in the same frame.
			GameFlags.clear();
			offsetX = 20;
			offsetY = 60;
		}
	}
}
