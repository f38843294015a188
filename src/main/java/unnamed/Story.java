package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The story screen (state 10): the opening pages, the scripts later scenes start, and the end.
 */
public class Story {
	/** Scripts and their arguments that ScreenTransition hands to runScript. */
	public static short[][] script1;
	public static short[][] script2;
	public static short[][] script3;
	public static short[][] script4;
	public static short[][] script5;
	public static short[][] script6;
	public static short[][] script7;
	public static short[] args1;
	public static short[] args2;
	public static short[] args3;
	public static short[] args4;
	public static short[] args5;
	public static short[] args6;
	public static short[] args7;
	/** Pending event battles: respawn picks monster group 9, 10 or 11; the battle's end clears it. */
	public static boolean firstEventBattle;
	public static boolean secondEventBattle;
	public static boolean thirdEventBattle;
	/** Set to 2 when the matching event battle is won. */
	public static int stage1;
	public static int stage2;
	public static int stage3;
	/** A script waits for the next scene wipe to end. */
	public static boolean scriptPending;
	public static int storyStep;
	/** Reading position, kept in the save. */
	public static int storyChapter;
	public static int storyPage;
	public static int storyLine;
	public static boolean playing;
	/** False draws the story pages, true the story's end. */
	public static boolean finished;
	public static boolean hintVisible;

	public static final void startStory() {
	}

	public static final void endStory() {
	}

	public static final void update() {
	}

	public static final void draw(Graphics g) {
	}

	public static final void drawEnd(Graphics g) {
	}

	public static final void runScript(short[][] script, short[] args, int mode) {
	}
}
