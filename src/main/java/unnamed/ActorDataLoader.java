/*
 * Reads packed binary resources named /res/data/Data plus a numeric id into static tables held by
 * other classes, so every user of those classes shares the same arrays. load handles ids 0 to 6,
 * which hold numeric tables, and calls isFrameLoaded first to skip an id whose table is already
 * present. preload handles ids 7 and 8, which hold strings, and checks its own targets instead.
 * Every table is a nested array with each level prefixed by its element count, and the tables
 * follow one another with no markers, so the read order in the code is the file format.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class ActorDataLoader
{
	
	/**
	 * Loads the tables for one type id unless they are already present. Any read error is caught
	 * and printed, so callers never see an exception. Unknown ids read nothing.
	 */
	public static final void load(int typeId)
	{
		int i, j, k;
		try
		{
			// The check comes before the resource is opened, so an id that is already loaded costs
			// no I/O.
			if (isFrameLoaded(typeId))
			{
				return;
			}
			
			// A missing resource gives a null stream, and the first read then throws into the
			// catch below.
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream("/res/data/Data" + typeId));
			switch (typeId)
			{
				case 0:
					Role.rectTable = null;
					// Counts read with readByte are signed, so the file must keep them within 0 to
					// 127; a larger byte gives a negative size and the allocation throws. Counts
					// read with readShort allow up to 32767.
					Role.rectTable = new short[dis.readByte()][];
					for (i = 0; i < Role.rectTable.length; i++)
					{
						
						// Each row is a short length followed by that many shorts, so a row of 3
						// takes 2 + 3 × 2 = 8 bytes.
						Role.rectTable[i] = new short[dis.readShort()];
						for (j = 0; j < Role.rectTable[i].length; j++)
						{
							Role.rectTable[i][j] = dis.readShort();
						}
					}
					Role.hitFrames = null;
					// Three levels: a byte group count, then per group a byte row count, then per
					// row a byte length and that many raw bytes copied by readFully.
					Role.hitFrames = new byte[dis.readByte()][][];
					for (i = 0; i < Role.hitFrames.length; i++)
					{
						
						Role.hitFrames[i] = new byte[dis.readByte()][];
						for (j = 0; j < Role.hitFrames[i].length; j++)
						{
							Role.hitFrames[i][j] = new byte[dis.readByte()];
							dis.readFully(Role.hitFrames[i][j]);
						}
					}
					Role.frameData = null;
					// Same three levels, but the innermost length is a short and each element is a
					// two-byte short.
					Role.frameData = new short[dis.readByte()][][];
					for (i = 0; i < Role.frameData.length; i++)
					{
						
						Role.frameData[i] = new short[dis.readByte()][];
						for (j = 0; j < Role.frameData[i].length; j++)
						{
							Role.frameData[i][j] = new short[dis.readShort()];
							for (k = 0; k < Role.frameData[i][j].length; k++)
							{
								Role.frameData[i][j][k] = dis.readShort();
							}
						}
					}
					break;
				case 1:
					Effect.partRects = null;
					// Type 1 holds five tables back to back, three for Effect and then two for
					// ResourceLoader, and they must be read in exactly this order.
					Effect.partRects = new short[dis.readByte()][];
					for (i = 0; i < Effect.partRects.length; i++)
					{
						
						Effect.partRects[i] = new short[dis.readShort()];
						for (j = 0; j < Effect.partRects[i].length; j++)
						{
							Effect.partRects[i][j] = dis.readShort();
						}
					}
					Effect.partLists = null;
					Effect.partLists = new short[dis.readByte()][][];
					for (i = 0; i < Effect.partLists.length; i++)
					{
						
						Effect.partLists[i] = new short[dis.readByte()][];
						for (j = 0; j < Effect.partLists[i].length; j++)
						{
							Effect.partLists[i][j] = new short[dis.readShort()];
							for (k = 0; k < Effect.partLists[i][j].length; k++)
							{
								Effect.partLists[i][j][k] = dis.readShort();
							}
						}
					}
					Effect.sequences = null;
					Effect.sequences = new byte[dis.readByte()][][];
					for (i = 0; i < Effect.sequences.length; i++)
					{
						
						Effect.sequences[i] = new byte[dis.readByte()][];
						for (j = 0; j < Effect.sequences[i].length; j++)
						{
							Effect.sequences[i][j] = new byte[dis.readByte()];
							dis.readFully(Effect.sequences[i][j]);
						}
					}
					ResourceLoader.stageShorts = null;
					// Here the row lengths are bytes, not shorts as in partRects.
					ResourceLoader.stageShorts = new short[dis.readByte()][];
					for (i = 0; i < ResourceLoader.stageShorts.length; i++)
					{
						
						ResourceLoader.stageShorts[i] = new short[dis.readByte()];
						for (j = 0; j < ResourceLoader.stageShorts[i].length; j++)
						{
							ResourceLoader.stageShorts[i][j] = dis.readShort();
						}
					}
					ResourceLoader.stageInts = null;
					// Elements here are four-byte values read with readInt.
					ResourceLoader.stageInts = new int[dis.readByte()][];
					for (i = 0; i < ResourceLoader.stageInts.length; i++)
					{
						
						ResourceLoader.stageInts[i] = new int[dis.readByte()];
						for (j = 0; j < ResourceLoader.stageInts[i].length; j++)
						{
							ResourceLoader.stageInts[i][j] = dis.readInt();
						}
					}
					break;
				case 2:
					Actor.actorRects = null;
					Actor.actorRects = new short[dis.readByte()][];
					for (i = 0; i < Actor.actorRects.length; i++)
					{
						
						Actor.actorRects[i] = new short[dis.readShort()];
						for (j = 0; j < Actor.actorRects[i].length; j++)
						{
							Actor.actorRects[i][j] = dis.readShort();
						}
					}
					Actor.actorSequences = null;
					Actor.actorSequences = new byte[dis.readByte()][][];
					for (i = 0; i < Actor.actorSequences.length; i++)
					{
						
						Actor.actorSequences[i] = new byte[dis.readByte()][];
						for (j = 0; j < Actor.actorSequences[i].length; j++)
						{
							Actor.actorSequences[i][j] = new byte[dis.readByte()];
							dis.readFully(Actor.actorSequences[i][j]);
						}
					}
					Actor.actorFrames = null;
					Actor.actorFrames = new short[dis.readByte()][][];
					for (i = 0; i < Actor.actorFrames.length; i++)
					{
						
						Actor.actorFrames[i] = new short[dis.readByte()][];
						for (j = 0; j < Actor.actorFrames[i].length; j++)
						{
							Actor.actorFrames[i][j] = new short[dis.readShort()];
							for (k = 0; k < Actor.actorFrames[i][j].length; k++)
							{
								Actor.actorFrames[i][j][k] = dis.readShort();
							}
						}
					}
					break;
				case 3:
					// The trap tables (FrameDataTables), laid out as type 5's sprite tables: clip
					// rects, part lists, frame ids.
					FrameDataTables.partData = new short[dis.readShort()][];
					for (i = 0; i < FrameDataTables.partData.length; i++)
					{
						FrameDataTables.partData[i] = new short[dis.readShort()];
						for (j = 0; j < FrameDataTables.partData[i].length; j++)
						{
							FrameDataTables.partData[i][j] = dis.readShort();
						}
					}
					// From here the outer counts are bytes again; only partData has a short outer
					// count.
					FrameDataTables.frameParts = new short[dis.readByte()][][];
					for (i = 0; i < FrameDataTables.frameParts.length; i++)
					{
						FrameDataTables.frameParts[i] = new short[dis.readByte()][];
						for (j = 0; j < FrameDataTables.frameParts[i].length; j++)
						{
							FrameDataTables.frameParts[i][j] = new short[dis.readShort()];
							for (k = 0; k < FrameDataTables.frameParts[i][j].length; k++)
							{
								FrameDataTables.frameParts[i][j][k] = dis.readShort();
							}
						}
					}
					// frameIds is filled last and is the table isFrameLoaded tests for type 3, so
					// it becomes non-null only after the two tables above have been read.
					FrameDataTables.frameIds = new byte[dis.readByte()][][];
					for (i = 0; i < FrameDataTables.frameIds.length; i++)
					{
						FrameDataTables.frameIds[i] = new byte[dis.readByte()][];
						for (j = 0; j < FrameDataTables.frameIds[i].length; j++)
						{
							FrameDataTables.frameIds[i][j] = new byte[dis.readByte()];
							dis.readFully(FrameDataTables.frameIds[i][j]);
						}
					}
					break;
				case 4:
				{
					// Clearing spawnQueue first means a failure anywhere below leaves it null, so
					// type 4 still reads as absent and a later load(4) reads again.
					Player.spawnQueue = null;
					// Type 4 begins with a table of skip lengths, one per map, and only the
					// block for the current Camera.mapId is loaded. Example: with offsets {0,
					// 120}, map 1 skips 120 bytes past the offset table before reading. A later
					// change of Camera.mapId does not reload, because isFrameLoaded only checks for
					// a non-null table.
					short[] offsets = new short[dis.readShort()];
					for (i = 0; i < offsets.length; i++)
					{
						offsets[i] = dis.readShort();
					}
					// Camera.mapId must be set before this call; an index outside offsets throws
					// into the catch and leaves spawnQueue null.
					dis.skip(offsets[Camera.mapId]);
					Player.spawnQueue = new short[dis.readShort()][];
					for (i = 0; i < Player.spawnQueue.length; i++)
					{
						Player.spawnQueue[i] = new short[dis.readShort()];
						for (j = 0; j < Player.spawnQueue[i].length; j++)
						{
							Player.spawnQueue[i][j] = dis.readShort();
						}
					}
				}
					break;
				case 5:
					if (LevelDataTables.levelRows != null)
					{
						return;
					}
					LevelDataTables.levelRows = null;
					// levelRows has a short outer count but byte row lengths; spriteRows below
					// uses shorts for both.
					LevelDataTables.levelRows = new short[dis.readShort()][];
					for (i = 0; i < LevelDataTables.levelRows.length; i++)
					{
						LevelDataTables.levelRows[i] = new short[dis.readByte()];
						for (j = 0; j < LevelDataTables.levelRows[i].length; j++)
						{
							LevelDataTables.levelRows[i][j] = dis.readShort();
						}
					}
					SpriteDataTables.spriteRows = null;
					SpriteDataTables.spriteRows = new short[dis.readShort()][];
					for (i = 0; i < SpriteDataTables.spriteRows.length; i++)
					{
						
						SpriteDataTables.spriteRows[i] = new short[dis.readShort()];
						for (j = 0; j < SpriteDataTables.spriteRows[i].length; j++)
						{
							SpriteDataTables.spriteRows[i][j] = dis.readShort();
						}
					}
					SpriteDataTables.spriteFrames = null;
					// These two tables follow the same layouts as frameData and hitFrames of type
					// 0.
					SpriteDataTables.spriteFrames = new short[dis.readByte()][][];
					for (i = 0; i < SpriteDataTables.spriteFrames.length; i++)
					{
						
						SpriteDataTables.spriteFrames[i] = new short[dis.readByte()][];
						for (j = 0; j < SpriteDataTables.spriteFrames[i].length; j++)
						{
							SpriteDataTables.spriteFrames[i][j] = new short[dis.readShort()];
							for (k = 0; k < SpriteDataTables.spriteFrames[i][j].length; k++)
							{
								SpriteDataTables.spriteFrames[i][j][k] = dis.readShort();
							}
						}
					}
					SpriteDataTables.spriteBytes = null;
					SpriteDataTables.spriteBytes = new byte[dis.readByte()][][];
					for (i = 0; i < SpriteDataTables.spriteBytes.length; i++)
					{
						
						SpriteDataTables.spriteBytes[i] = new byte[dis.readByte()][];
						for (j = 0; j < SpriteDataTables.spriteBytes[i].length; j++)
						{
							SpriteDataTables.spriteBytes[i][j] = new byte[dis.readByte()];
							dis.readFully(SpriteDataTables.spriteBytes[i][j]);
						}
					}
					break;
				case 6:
					ResourceLoader.itemData = new short[dis.readShort()][];
					for (i = 0; i < ResourceLoader.itemData.length; i++)
					{
						
						ResourceLoader.itemData[i] = new short[dis.readByte()];
						for (j = 0; j < ResourceLoader.itemData[i].length; j++)
						{
							ResourceLoader.itemData[i][j] = dis.readShort();
						}
					}
					break;
				default:
					break;
			}
			dis.close();
			System.gc();
		} catch (Exception e)
		{
			// A short file, a bad count or a missing resource all end here; tables assigned before
			// the failure keep their new contents.
			System.out.println(" read Actor frame er: " + e + " id=" + typeId);
		}
	}
	
	/**
	 * Each id maps to one table tested for non-null, and type 1 counts as loaded if either
	 * Effect.partRects or ResourceLoader.stageShorts is set. Type 3 tests the table it fills last,
	 * while types 0, 2 and 5 test their first, so after a read that fails partway only type 3 is
	 * reported absent. Ids outside 0 to 6 return false.
	 */
	public static final boolean isFrameLoaded(int typeId)
	{
		switch (typeId)
		{
			case 0:
				if (Role.rectTable != null)
					return true;
				break;
			case 1:
				if (Effect.partRects != null || ResourceLoader.stageShorts != null)
					return true;
				break;
			case 2:
				if (Actor.actorRects != null)
					return true;
				break;
			case 3:
				if (FrameDataTables.frameIds != null)
					return true;
				break;
			case 4:
				if (Player.spawnQueue != null)
					return true;
				break;
			case 5:
				if (LevelDataTables.levelRows != null)
					return true;
				break;
			case 6:
				if (ResourceLoader.itemData != null)
					return true;
				break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * Unlike load, this does not consult isFrameLoaded: each case skips parsing when its target is
	 * already set, but the file is still read into memory first, and ids other than 7 and 8 read
	 * it and assign nothing.
	 */
	public static final void preload(int typeId)
	{
		DataInputStream dis = null;
		ByteArrayInputStream buffer = null;
		int i, j;
		try
		{
			InputStream in = "".getClass().getResourceAsStream(
					"/res/data/Data" + typeId);
			// The buffer is sized by in.available() and readFully fills exactly that many bytes;
			// parsing then runs on this in-memory copy after the resource stream is closed.
			byte[] data = new byte[in.available()];
			new DataInputStream(in).readFully(data);
			in.close();
			buffer = new ByteArrayInputStream(data);
			dis = new DataInputStream(buffer);
			switch (typeId)
			{
				case 7:
					if (Player.texts == null)
					{
						// readUTF reads a two-byte length and then that many bytes of modified
						// UTF-8, so each string takes its encoded length plus 2.
						Player.texts = new String[dis.readShort()];
						for (j = 0; j < Player.texts.length; j++)
						{
							Player.texts[j] = dis.readUTF();
						}
					}
					break;
				case 8:
					if (Player.textTable == null)
					{
						Player.textTable = new String[dis.readShort()][];
						for (i = 0; i < Player.textTable.length; i++)
						{
							Player.textTable[i] = new String[dis.readShort()];
							for (j = 0; j < Player.textTable[i].length; j++)
							{
								Player.textTable[i][j] = dis.readUTF();
							}
						}
					}
					break;
				default:
					break;
			}
			dis.close();
			buffer.close();
			System.gc();
		} catch (Exception e)
		{
			System.out.println("Read loadStringArray Error: " + e);
		}
	}
}
