/*
 * A rectangle in world coordinates that draws a bobbing arrow and tests overlap with another
 * rectangle. It also carries a target map and point, and keyIndex into the shared ownedKeys array.
 * The init methods copy a data row into the fields and restart the animation timer, and draw
 * subtracts the camera position to get screen coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bullet implements Drawable
{
	private int startX, startY;
	private int width, height;
	public int kind;
	
	/**
	 * On a door (Player.checkActions): kind is the arrival direction, keyIndex the index into
	 * ownedKeys of the key it needs.
	 */
	public int keyIndex;
	public int targetMap;
	public int targetX;
	public int targetY;
	
	public int slot;
	
	private int frameTimer;
	
	public boolean active;
	
	public Bullet()
	{
		active = false;
	}
	
	
	/**
	 * args[0] is not read; entries 1 to 9 give position, size, target map and point, kind and
	 * keyIndex.
	 */
	public final void initWithKind(short[] args)
	{
		active = true;
		startX = args[1];
		startY = args[2];
		width = args[3];
		height = args[4];
		targetMap = args[5];
		targetX = args[6];
		targetY = args[7];
		kind = args[8];
		keyIndex = args[9];
		
		frameTimer = 16;
	}
	
	/**
	 * Leaves kind and keyIndex at their previous values; a newly constructed bullet has kind 0.
	 */
	public final void initBasic(short[] args)
	{
		active = true;
		startX = args[1];
		startY = args[2];
		width = args[3];
		height = args[4];
		targetMap = args[5];
		targetX = args[6];
		targetY = args[7];
		
		frameTimer = 16;
	}
	
	public final void draw(Graphics g)
	{
		if (active)
		{
			switch (kind)
			{
				case 0 :
					if (frameTimer < 8)
					{
						// x is the centre minus 8: startX 100, width 32 and cameraX 40 give 100 +
						// 16 − 40 − 8 = 68. Kind 0 draws at the centre y and moves 3 pixels down
						// while bobbing.
						DrawUtil.drawSprite(g, width / 2 + startX - Camera.cameraX - 8,
								height / 2 - 20 + startY - Camera.cameraY + 20, 0,
								ResourceLoader.arrowImages[2]);
					} else
					{
						DrawUtil.drawSprite(g, width / 2 + startX - Camera.cameraX - 8,
								height / 2 - 20 + startY - Camera.cameraY + 23, 0,
								ResourceLoader.arrowImages[2]);
					}
					break;
				case 2 :
					if (frameTimer < 8)
					{
						// Kind 2 sits 18 pixels right of the centre x and kind 3 18 pixels left;
						// both are 20 pixels above centre and shift 3 pixels right while bobbing,
						// and the default kind bobs 3 pixels down.
						DrawUtil.drawSprite(g, (width / 2 + startX - Camera.cameraX - 8 + 18),
								height / 2 - 20 + startY - Camera.cameraY, 2,
								ResourceLoader.arrowImages[2]);
					} else
					{
						DrawUtil.drawSprite(g,
								(width / 2 + startX - Camera.cameraX - 8 + 18 + 3),
								height / 2 - 20 + startY - Camera.cameraY, 2,
								ResourceLoader.arrowImages[2]);
					}
					break;
				case 3 :
					int extraShift = 0;
					// On maps 41 and 23 this kind is drawn a further 50 pixels to the
					// left.
					if (Camera.mapId == 41 || Camera.mapId == 23)
					{
						extraShift = 50;
					}
					
					if (frameTimer < 8)
					{
						DrawUtil.drawSprite(g, width / 2 + startX - Camera.cameraX - 8 - 18 - extraShift,
								height / 2 - 20 + startY - Camera.cameraY, 3,
								ResourceLoader.arrowImages[2]);
					} else
					{
						DrawUtil.drawSprite(g, width / 2 + startX - Camera.cameraX - 8 - 18
								+ 3 - extraShift, height / 2 - 20 + startY - Camera.cameraY, 3,
								ResourceLoader.arrowImages[2]);
					}
					break;
				default :
					if (frameTimer < 8)
					{
						DrawUtil.drawSprite(g, width / 2 + startX - Camera.cameraX - 8,
								height / 2 - 20 + startY - Camera.cameraY, 1,
								ResourceLoader.arrowImages[2]);
					} else
					{
						DrawUtil.drawSprite(g, width / 2 + startX - Camera.cameraX - 8,
								height / 2 - 20 + startY - Camera.cameraY + 3, 1,
								ResourceLoader.arrowImages[2]);
					}
					break;
			}
			
			// The timer runs 16 down to 1 and then wraps, so the shifted image shows while it is 8
			// to 16, which is 9 of every 16 draws.
			frameTimer--;
			if (frameTimer == 0)
			{
				frameTimer = 16;
			}
		}
	}
	
	public final boolean collidesWith(int[] rect)
	{
		int l, r, t, b;
		if (rect[0] < startX)
		{
			l = rect[0];
			r = startX + width;
		} else
		{
			l = startX;
			r = rect[0] + rect[2];
		}
		
		if (rect[1] < startY)
		{
			t = rect[1];
			b = startY + height;
		} else
		{
			t = startY;
			b = rect[1] + rect[3];
		}
		
		// On each axis the span runs from the leftmost start to the other box's end and must be
		// less than the summed sizes. The test is strict, so touching edges miss: rect x 0 width
		// 10 with startX 10 width 10 gives 20, not less than 20, while startX 9 gives 19 and
		// overlaps.
		if (r - l < rect[2] + width && b - t < rect[3] + height)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Shared by every Bullet; with 35 entries, keyIndex must lie in 0 to 34.
	 */
	public static byte[] ownedKeys = new byte[35];
}
