/*
 * A trap view set up from a data row: load takes its type, position and group id, and the frame
 * lookups read type 3's FrameDataTables and ResourceLoader.trapImages by that type. One static
 * activeId, shared by all views, records which group is selected. finish runs the view's event,
 * which either runs its group again through updateGroup or toggles matching Player.actors.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ActorView extends Sprite
{
	private static int activeId = -1;
	
	/**
	 * Id shared by the views and actors that one event acts on; id() returns it.
	 */
	public int actorId;
	public int counter;
	/**
	 * Event run by finish; -1 means none.
	 */
	public int eventType = -1;
	
	public ActorView()
	{
		setActive(false);
	}
	
	public final void load(short[] e)
	{
		setActive(true);
		setVisible(false);
		phase = 0;
		typeId = e[1];
		x = e[2];
		y = e[3];
		width = 32;
		height = 18;
		counter = 0;
		actorId = e[4];
		// Without a sixth entry, eventType keeps its earlier value, which is -1 on a new view.
		if (e.length > 5)
		{
			eventType = e[5];
		}
		frame = 0;
		ResourceLoader.loadTrapImage(typeId);
	}
	
	public final void open()
	{
		// Only phases 0 and 1 swap; any other phase is left as it is.
		if (phase == 0)
		{
			phase = 1;
		} else if (phase == 1)
		{
			phase = 0;
		}
	}
	
	public final int id()
	{
		return actorId;
	}
	
	public final void markActive()
	{
		activeId = actorId;
	}
	
	public final void toggleFlag(int id, int targetType)
	{
		for (int i = 0; i < Player.actors.length; i++)
		{
			if (Player.actors[i].typeId == targetType && Player.actors[i].actorId == id)
			{
				Player.actors[i].setActive(!Player.actors[i].active);
			}
		}
	}
	
	public final void updateGroup(int id)
	{
		for (int i = 0; i < Player.actorViews.length; i++)
		{
			if (Player.actorViews[i].actorId == id)
			{
				if (Player.actorViews[i].phase == 0)
				{
					Player.actorViews[i].finish();
				} else
				{
					// clearAll is static, so this resets the one shared activeId, not anything on
					// that view.
					Player.actorViews[i].clearAll();
				}
			}
		}
	}
	
	public final void finish()
	{
		if (eventType != -1)
		{
			switch (eventType)
			{
				case 0:
					updateGroup(actorId);
					break;
				case 1:
					break;
				case 20:
				case 21:
				case 22:
				case 23:
				case 26:
					// The target type is eventType minus 20, so 20 to 23 act on types 0 to 3 and
					// 26 acts on type 6.
					toggleFlag(actorId, eventType - 20);
					break;
			}
		}
	}
	
	public static final void clearAll()
	{
		activeId = -1;
	}
	
	public static final int targetId()
	{
		return activeId;
	}
	
	public static final boolean canOpen()
	{
		if (activeId != -1)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	public final short getFrameId(int row)
	{
		// Needs type 3's tables loaded; the stored byte is widened to short with its sign.
		return FrameDataTables.frameIds[typeId][row][frame];
	}
	
	public final short[] getFrameParts(int frameId)
	{
		return FrameDataTables.frameParts[typeId][frameId];
	}
	
	public final short[] getPartData(int clipId, int j)
	{
		// clipId is a one-based part index whose sign is ignored, and each part is four consecutive
		// shorts. Example: clipId = -3 reads entries 8 to 11. The j argument is overwritten.
		int rectIndex = Math.abs(clipId) - 1;
		short[] rect = new short[4];
		for (j = 0; j < rect.length; j++)
		{
			rect[j] = FrameDataTables.partData[typeId][(rectIndex << 2) + j];
		}
		return rect;
	}
	
	public final Image getFrameImage(int id)
	{
		return ResourceLoader.trapImages[id];
	}
	
	public final int getSequenceRow(int phase)
	{
		return phase;
	}
}
