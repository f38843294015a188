package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The story screen (state 10). A script is a list of pages {image (-1 none), text id}; its args
 * are where the world resumes: {map, x, y, direction}, or map -1 for the world left under it.
 */
public class Story {
	/**
	 * Scripts and args 1..3 follow the event battles, 4..7 scenes 14, 17, 18 and 24 (there is no
	 * scene 17 or 18).
	 */
	public static short[][] script1 = {{2, 142}};
	public static short[][] script2 = {{2, 143}};
	public static short[][] script3 = {{2, 144}};
	public static short[][] script4 = {{1, 145}};
	public static short[][] script5;
	public static short[][] script6;
	public static short[][] script7 = {{0, 148}};
	public static short[] args1 = {-1, 0, 0, 0};
	public static short[] args2 = {-1, 0, 0, 0};
	public static short[] args3 = {-1, 0, 0, 0};
	public static short[] args4 = {-1, 0, 0, 0};
	public static short[] args5;
	public static short[] args6;
	public static short[] args7 = {-1, 0, 0, 0};
	/** The new game's opening pages and the spot in the town where the game begins. */
	public static final short[][] OPENING = {{0, 140}, {1, 141}};
	public static final short[] START = {0, 240, 200, 0};
	public static final int PAGE_FRAMES = 40;
	public static final int END_FRAMES = 30;
	/** Pending event battles: respawn picks monster group 9, 10 or 11. */
	public static boolean firstEventBattle;
	public static boolean secondEventBattle;
	public static boolean thirdEventBattle;
	/** Set to 2 when the matching event battle is won. */
	public static int stage1;
	public static int stage2;
	public static int stage3;
	public static boolean scriptPending;
	/** Step of Achievements.sceneId that goes on after the script; -1 none. */
	public static int storyStep = -1;
	/**
	 * Kept in the save: stories shown since the new game, the page, the line within the page.
	 */
	public static int storyChapter;
	public static int storyPage;
	public static int storyLine;
	public static boolean playing;
	public static boolean finished;
	public static boolean hintVisible;
	private static short[][] pages;
	private static short[] place;
	/** ScreenTransition phase that opens the world: 3 at once, 4 after closing over the story. */
	private static int wipe;
	private static int timer;

	public static final void startStory() {
		storyChapter = 0;
		storyStep = -1;
		stage1 = 0;
		stage2 = 0;
		stage3 = 0;
		Achievements.points = 0;
		runScript(OPENING, START, 3);
		hintVisible = true;
		Player.hudTicks = 0;
	}

	public static final void endStory() {
		playing = false;
		finished = false;
		for (int i = 0; i < ResourceLoader.demoImages.length; i++) {
			ResourceLoader.demoImages[i] = null;
		}
	}

	public static final void runScript(short[][] script, short[] args, int wipePhase) {
		for (int i = 0; i < ResourceLoader.demoImages.length; i++) {
			if (ResourceLoader.demoImages[i] == null) {
				ResourceLoader.demoImages[i] = ResourceLoader.loadImage(13, String.valueOf(i));
			}
		}
		pages = script;
		place = args;
		wipe = wipePhase;
		storyChapter++;
		storyPage = 0;
		hintVisible = false;
		finished = false;
		playing = true;
		openPage();
		// The first update clears the old lines; the loading screen may still draw its tip with them.
		timer = -1;
	}

	private static void openPage() {
		Player.dialogText = Player.texts[pages[storyPage][1]];
		Player.dialogLine = Player.nextDialogLine();
		storyLine = 0;
		timer = 0;
	}

	public static final void update() {
		if (!playing) {
			return;
		}
		if (timer < 0) {
			Player.resetDialog();
		}
		timer++;
		if (finished) {
			if (timer == END_FRAMES && wipe == 4) {
				ScreenTransition.timer = 0;
				ScreenTransition.phase = 4;
			} else if (timer >= END_FRAMES && (wipe != 4 || ScreenTransition.phase == 3)) {
				handOver();
			}
			return;
		}
		boolean press = Player.keyStates[1] == 16 || Player.keyStates[1] == 4096;
		if (!Player.pageComplete) {
			if (press && Player.lineCount > 0) {
				Player.lineIndex = Player.lineCount - 1;
				Player.lineChars = Player.lines[Player.lineIndex].length();
			}
			timer = 0;
			return;
		}
		if (!press && timer < PAGE_FRAMES) {
			return;
		}
		if (!Player.isDialogDone()) {
			Player.dialogLine = Player.nextDialogLine();
			Player.resetDialog();
			storyLine++;
			timer = 0;
		} else if (storyPage < pages.length - 1) {
			storyPage++;
			openPage();
			Player.resetDialog();
		} else {
			finished = true;
			timer = 0;
		}
	}

	private static void handOver() {
		ResourceLoader.unloadScreen(10);
		Player.resetDialog();
		scriptPending = false;
		if (place[0] >= 0) {
			Player.startLevel(place[0], place[1], place[2], place[3]);
		} else {
			Player.state = 4;
		}
		Player.gameMode = 0;
		ScreenTransition.timer = 0;
		ScreenTransition.phase = 3;
		if (storyStep >= 0) {
			Achievements.start(Achievements.sceneId, storyStep);
			storyStep = -1;
		}
	}

	public static final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (pages[storyPage][0] >= 0) {
			g.drawImage(ResourceLoader.demoImages[pages[storyPage][0]], 120, 140, 17);
		}
		Player.drawHud(g);
		if (hintVisible) {
			ResourceLoader.drawText(g, "\u1ea4n ph\u00edm 5 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 280, 16777215, 17);
		}
		ScreenTransition.drawPhase(g);
	}

	public static final void drawEnd(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		ResourceLoader.drawText(g, "H\u1ebft ch\u01b0\u01a1ng " + storyChapter, 120, 140, 15400704, 17);
		ResourceLoader.drawText(g, "C\u00f2n ti\u1ebfp...", 120, 165, 16777215, 17);
		DrawUtil.drawFrame(g);
		ScreenTransition.drawPhase(g);
	}
}
