package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map's boss, loaded from a map record of kind 6; beating it sets Player.mapFlags[flagIndex].
 */
public class Boss {
	public boolean active;
	public int y;
	public int flagIndex;
	public int x;
	public int width;
	public int height;
	/**
	 * Monster group of its battle; mission is the row of QuestManager.rewards its mission pays.
	 */
	public int group;
	public int mission;

	/**
	 * The record: {6, x, y (bottom centre), monster group, flag index, mission}.
	 */
	public final void load(short[] data) {
		x = data[1];
		y = data[2];
		group = data[3];
		flagIndex = data[4];
		mission = data[5];
		// Shown from its quest on, so that it is beaten for that quest.
		active = Player.mapFlags[flagIndex] == 0 && QuestManager.currentQuest >= flagIndex;
		ResourceLoader.loadMonsterImage(imageId());
		width = image().getWidth();
		height = image().getHeight();
	}

	private int imageId() {
		return ResourceLoader.monsterData[ResourceLoader.monsterGroups[group][0]][7];
	}

	private Image image() {
		return ResourceLoader.enemyImages[imageId()];
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(image(), Camera.toScreenX(x), Camera.toScreenY(y), 33);
	}

	public final boolean inRect(int x, int y, int w, int h) {
		int left = this.x - (width >> 1);
		int top = this.y - height;
		return left < x + w && x < left + width && top < y + h && y < top + height;
	}
}
