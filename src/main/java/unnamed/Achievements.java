package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scripted scenes on the world map (gameMode 10/11) and the record of scenes already played. A
 * scene is a list of steps {op, value, text id}.
 */
public class Achievements {
	/** Waits value frames. */
	public static final int WAIT = 0;
	/** Opens dialog value (gameMode 11). */
	public static final int TALK = 1;
	/** Starts event battle value (1..3). */
	public static final int BATTLE = 2;
	public static final int STORY = 3;
	/** Plays effect value on sprite 0, which vanishes at the effect's frame 21. */
	public static final int EFFECT = 4;
	public static final int END = 5;
	/** Shows ending value (gameMode 23 or 24) with the dialog line text id. */
	public static final int ENDING = 6;
	public static final int CLOSE = 7;
	public static final int FINISH = 8;

	/** Per scene id: -1 not played yet. */
	public static byte[] unlocked = new byte[30];
	/** Set by a scene-trigger sprite (category 25). */
	public static boolean pending;
	/** Op of the scene step being run; -1 when no scene runs. */
	public static int mode = -1;
	public static int storyStep;
	public static int sceneId;
	/** Scenes played. */
	public static int points;
	/** Map of each scene by scene id, -1 for none. */
	public static final byte[] SCENE_MAPS = new byte[30];
	public static final short[][][] SCENES = new short[30][][];
	private static Effect effect = new Effect();
	private static int timer;
	private static boolean waiting;

	static {
		for (int i = 0; i < SCENE_MAPS.length; i++) {
			SCENE_MAPS[i] = -1;
		}
		// After an event battle a scene resumes at the step ScreenTransition phase 8 names.
		SCENE_MAPS[14] = 0;
		SCENES[14] = new short[][] {{TALK, 150}, {STORY, 0}, {TALK, 151}, {END, 0}};
		SCENE_MAPS[15] = 1;
		SCENES[15] = new short[][] {{TALK, 152}, {BATTLE, 1}, {END, 0}, {END, 0}, {TALK, 153}, {ENDING, 23, 156}};
		SCENE_MAPS[19] = 1;
		SCENES[19] = new short[][] {{BATTLE, 2}, {END, 0}, {END, 0}, {END, 0}, {END, 0}, {ENDING, 24, 157}};
		SCENE_MAPS[24] = 0;
		SCENES[24] = new short[][] {{WAIT, 10}, {EFFECT, 16}, {STORY, 0}, {FINISH, 0}};
		SCENE_MAPS[25] = 1;
		SCENES[25] = new short[][] {{BATTLE, 3}, {END, 0}, {END, 0}, {END, 0}, {END, 0}, {END, 0}, {END, 0},
				{END, 0}, {END, 0}, {END, 0}, {TALK, 154}, {CLOSE, 0}};
	}

	public static final void unlock(int id) {
		unlocked[id] = 1;
		points = 0;
		for (int i = 0; i < unlocked.length; i++) {
			if (unlocked[i] != -1) {
				points++;
			}
		}
	}

	public static final void start(int id, int step) {
		sceneId = id;
		storyStep = step;
		timer = 0;
		waiting = false;
		Player.setGameMode(10);
	}

	public static final void tick() {
		if (pending && Player.gameMode == 0) {
			for (int i = 0; i < SCENES.length; i++) {
				if (SCENE_MAPS[i] == Camera.mapId && unlocked[i] == -1) {
					start(i, 0);
					return;
				}
			}
			pending = false;
		}
	}

	public static final void update() {
		if (waiting) {
			if (mode == EFFECT && effect.isFinished()) {
				waiting = false;
				storyStep++;
			}
			return;
		}
		short[] step = SCENES[sceneId][storyStep];
		mode = step[0];
		switch (mode) {
		case WAIT:
			if (++timer > step[1]) {
				timer = 0;
				storyStep++;
			}
			break;
		case TALK:
			storyStep++;
			Player.startDialog(step[1]);
			Player.setGameMode(11);
			break;
		case BATTLE:
			waiting = true;
			pending = false;
			Story.firstEventBattle = step[1] == 1;
			Story.secondEventBattle = step[1] == 2;
			Story.thirdEventBattle = step[1] == 3;
			Player.startTransition(1, 0, false);
			break;
		case STORY:
			waiting = true;
			pending = false;
			Story.scriptPending = true;
			Story.storyStep = storyStep + 1;
			ScreenTransition.timer = 0;
			ScreenTransition.phase = 14;
			break;
		case EFFECT:
			waiting = true;
			effect.init(step[1], Player.sprites[0].x, Player.sprites[0].y, 0, 0, false);
			break;
		case END:
			finish();
			Player.setGameMode(0);
			break;
		case ENDING:
			finish();
			Player.dialogText = Player.texts[step[2]];
			Player.dialogLine = Player.nextDialogLine();
			Player.resetDialog();
			Player.setGameMode(step[1]);
			break;
		case CLOSE:
			// pending stays set until the closing label's end (Player.updateGame) clears it.
			unlock(sceneId);
			mode = -1;
			QuestManager.questFlag = true;
			Player.setGameMode(25);
			break;
		case FINISH:
			finish();
			waiting = true;
			ScreenTransition.timer = 0;
			ScreenTransition.phase = 13;
			break;
		}
	}

	private static void finish() {
		unlock(sceneId);
		pending = false;
		mode = -1;
	}

	public static final void draw(Graphics g) {
		if (!effect.isFinished()) {
			effect.draw(g, false);
		}
	}
}
