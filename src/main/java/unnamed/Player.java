/*
 * Runs the whole game on one MIDP Canvas. The constructor starts a thread whose run loop, about
 * every 50 ms, turns key masks into a per-tick press (processInput), advances the current screen
 * (updateState) and repaints (paint). The top-level screen is the static state number, and inside
 * the world state 4 gameMode picks the sub-screen. So processInput, updateState, paint,
 * handleKeyAction, updateGame and drawGame are all switches over these same numbers and must be
 * changed together. Nearly all game data lives in public static fields that other classes read and
 * write directly. World painting rebuilds a y-sorted draw list each frame, and dialogs are paged
 * by nextDialogLine, wrapText and drawSubsection through shared line fields.
 */
package unnamed;

import com.midlet.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas and main loop.
 */
public final class Player extends Canvas implements Runnable, Drawable {

	/**
	 * Runs this canvas's run loop; the constructor starts it, before initGame runs.
	 */
	private Thread gameThread = new Thread(this);

	/**
	 * Top-level screen number that processInput, updateState and paint switch on: 0 logo, 1 sound
	 * prompt, 3 drawUtil screen, 4 world, 5 and 9 Settings, 6 paused, 7 loading, 10 Story, 101
	 * payment, 103 exit prompt. -1 ends run.
	 */
	public static int state;
	public static int pendingMode;
	/**
	 * State to return to from the pause state 6. hideNotify fills it only when the game is not
	 * already paused, so a second hide keeps the first value.
	 */
	public static int savedState;
	public static int menuState;
	/**
	 * Sub-screen while state is 4. setGameMode also loads that mode's resources, while
	 * handleSelection, handleDialogInput and checkActions assign it directly and skip that load.
	 */
	public static int gameMode;
	public static int stageIdx;
	public static int battleType;
	public static int cursor;
	public static int spareI;
	/**
	 * -1 at start. setPendingAction and direct writes in handleSelection, updateGame and
	 * handleKeyInput set it to 70, 61 or 0.
	 */
	public static int targetLevel = -1;
	public static int menuTarget;
	public static int transitionSize;
	public static int actorCount;
	public static int pendingTarget;
	public static int spareO;
	public static int missionIndex;
	/**
	 * Loading progress from 0 to 200, advanced by updateTransition and drawn by drawProgressBar;
	 * transitionStep is how much it grows per tick.
	 */
	public static int transitionTimer;
	public static int transitionStep;
	public static int drawCount;
	public static int spareT;
	public static int hitCount;
	public static int spareV;
	/**
	 * Key state shared with the UI thread. keyPressed and keyReleased write [2], the newest press,
	 * and [3], the held bits. [1] and [0] are the per-tick copies that processInput takes;
	 * keyPressed and processInput lock on the array.
	 */
	public static int[] keyStates;
	/**
	 * State that setState queues behind the loading state 7; updateTransition enters it when
	 * loading ends.
	 */
	public static int nextAction;
	public static int spareY;
	public static int spareZ;
	/**
	 * In the save-slot confirm step, 0 lets the confirm key save; any other value sends it back to
	 * slot choice.
	 */
	public static int selectionLocked;
	/**
	 * Index 0 to 13 of the group 37 text that drawLoading shows, picked again on each trip through
	 * the loading screen.
	 */
	public static int randomSeed;
	/**
	 * Role index in each battle slot, built by setupSlots; the # key in handleKeyInput cycles
	 * Settings.activeRole through it.
	 */
	public static byte[] slotOrder;
	/**
	 * Frames of hit immunity. handleHit sets it to 30 after any hazard hit and hurts only while it
	 * is 0; updateWorld lowers it by 1 per tick.
	 */
	public static int cooldown;
	/**
	 * Pixels of the full screen fade overlay.
	 */
	public static int[] fadeBuffer;
	/**
	 * Overlay alpha from 0 to 255, stepped by 25 per tick by updateFadeAlpha in the direction that
	 * fadingIn or fadingOut picks.
	 */
	public static int fadeAlpha;
	public static boolean fadingOut;
	public static boolean fadingIn;
	/**
	 * Party walkers, sized by setupParty. Index 0 is the one that takes keys and collides, and the
	 * camera is centred on it.
	 */
	public static Hero[] heroes;
	/**
	 * Second walker. While it is active, heroes neither update nor draw and movement keys are
	 * ignored; syncPlayer later moves heroes[0] to its place.
	 */
	public static Hero ghostHero;
	public static int[] heroTypes;
	/**
	 * Multiplied by each walker's index to give its offset to the Hero constructor: 0, -5 and -10
	 * for three walkers.
	 */
	public static int heroSpacing;
	public static boolean flagM;
	public static ResourceLoader loader;
	public static Camera camera;
	public static Menu menu;
	public static Role[] roles;
	public static SpriteDataTables[] sprites;
	public static SpriteDataTables[] extraSprites;
	public static int gold;
	public static Actor[] actors;
	public static SpriteDataTables[] spawnSprites;
	public static Cell[] enemies;
	public static Item[] items;
	public static Cell[] traps;
	public static Bullet[] bullets;
	public static Effect[] effects;
	public static Effect battleStartEffect;
	public static Boss boss;
	public static FrameDataTables[] frameTables;
	public static Platform[] platforms;
	public static SpriteMover[] movers;
	public static Obstacle[] obstacles;
	public static ActorView[] actorViews;
	public static String[] texts;
	public static String[][] textTable;
	/**
	 * Monster group of the pending random encounter; respawn picks each monster's kind from this
	 * row of ResourceLoader.monsterGroups.
	 */
	public static byte encounterGroup;
	/**
	 * Per battle slot, the slot's own index when its role is active and -1 otherwise (set by
	 * setupSlots).
	 */
	public static byte[] slotMap;
	/**
	 * Per role: -1 when the selection arrows must skip it.
	 */
	public static byte[] slotStates = new byte[3];
	/**
	 * 19 one-byte flags. onSelect sets the beaten boss's flagIndex entry to 1, and resetArrays
	 * clears them.
	 */
	public static byte[] mapFlags;
	/**
	 * 0 means no fade: updateFadeAlpha does nothing, and drawUtil keys in state 3 and world keys
	 * in handleKeyInput are accepted only then. A finished fade-in sets 2 unless the stage is 3.
	 */
	public static byte fadeStage;
	public static byte[] pendingBytes;
	/**
	 * Draw list entries: category, index, sort key (y).
	 */
	public static int[][] drawList;
	public static boolean flagQ;
	public static boolean flagU;
	public static boolean flagS;
	public static boolean flagT;
	public static boolean spareFlag;
	public static boolean running;
	public static boolean pauseRequest;
	public static boolean flagX;
	/**
	 * MP cost of each skill slot, six per role: slot + role * 6.
	 */
	public static short[] skillCosts;
	/**
	 * Rows of map object data whose first value is the kind; applyActorLoad builds the objects and
	 * then drops the array.
	 */
	public static short[][] spawnQueue;
	/**
	 * collectTimer and collectWait count ticks once all three reels are filled. collectDone turns
	 * true when collectTimer passes 30, and drawCollect then shows the result until collectWait
	 * passes 60.
	 */
	public static int collectTimer;
	public static boolean collectDone;
	public static int collectWait;
	/**
	 * Dialog state shared by startDialog, nextDialogLine, wrapText, drawSubsection and
	 * handleDialogInput. dialogText is the text not yet taken, dialogLine the part being paged
	 * now, and lines holds its wrapped lines.
	 */
	public static int dialogId;
	public static String dialogText;
	public static String dialogLine;
	/**
	 * The paging of dialogLine: pageIndex is the page, lineIndex the line being revealed,
	 * lineChars how many of its characters show, and pageComplete whether the whole page is shown.
	 * A lineCount of 0 asks drawSubsection to wrap again.
	 */
	public static int linesPerPage;
	public static int pageIndex;
	public static int lineIndex;
	public static int lineChars;
	public static boolean pageComplete;
	public static int lineCount;
	public static String[] lines;
	public static boolean dialogActive;
	/**
	 * Bases for the current collect game. rewardOffset is the itemData base, and rewardBase the
	 * icon and text base: 74 and 6 for category 6 sprites, 68 and 0 for category 7.
	 */
	public static short rewardOffset;
	public static byte rewardBase;
	public static byte[] rewardTableA;
	public static byte[] rewardTableB;
	private static Game game;
	public static DrawUtil drawUtil;
	public static boolean dialogBoxSmall;
	/**
	 * Ten marks. initGame and resetArrays clear them, and each crystal taken sets the next one to
	 * -1.
	 */
	public static byte[] slotUnlocked;
	public static int hudTicks;
	public static int idleTimer;
	public static boolean paymentDone;
	public static String[] heroNames;
	public static boolean slideDone4;
	public static boolean slideDone3;
	public static boolean slideDone2;
	public static boolean slideDone1;
	public static int bounceTicks;
	public static int slideX4;
	public static int slideX3;
	public static int slideX2;
	public static int slideX1;
	public static int bounceOffset;
	/**
	 * Added to the fourth image's x while it is held after its slide.
	 */
	public static int slideBias;
	/**
	 * stepSize and bounceOffset move the sliding image in drawSlideStep. bounceDir flips the ±2 px
	 * bounce, and bounceCount counts bounces up to 5, when bounceStop is raised.
	 */
	public static int stepSize;
	public static boolean bounceDir;
	public static int bounceCount;
	public static boolean bounceStop;
	public static int spinCount;
	/**
	 * Number of collect reels already stopped, from 0 to 3.
	 */
	public static int reelsFilled;
	/**
	 * The three stopped symbols; -1, -2 and -3 mark empty reels.
	 */
	public static byte[] reels;
	/**
	 * Set by updateGame when all three reels hold the same value.
	 */
	public static boolean jackpot;
	/**
	 * Collect uses per sprite category: A for category 7, B for category 6. On a jackpot with a
	 * count of 5 or more, drawCollect deactivates the target sprite and resets the count.
	 */
	public static byte streakA;
	public static byte streakB;
	/**
	 * Ticks left in gameMode 25 before the game returns to state 3; updateGame counts it down and
	 * restores it to 146.
	 */
	public static int endTimer;
	/**
	 * Symbol drawn from a reward table before the collect game. It becomes reel 0 and decides
	 * whether the other reels copy it.
	 */
	public static int pendingSymbol;
	/**
	 * 0 shows the save menu (handleKeyMenu) and 1 the slot chooser (handleKeySaveSlots);
	 * menuCursor is the save-menu row, 0 or 1.
	 */
	public byte menuMode = 0;
	public byte menuCursor;
	/**
	 * Alpha of the red game-over overlay, raised by drawGameOverScreen.
	 */
	public static int fadeTimer;
	public static int heroCount;
	/**
	 * Party type given to setupParty (1 to 4); setupSlots reads it again to build the battle
	 * slots.
	 */
	public static int activeIndex;
	/**
	 * True while the battle start effect plays; handleKeyInput ignores every key then.
	 */
	public static boolean paused;
	/**
	 * True while updateEnergy is raising a role's hp or mp.
	 */
	public static boolean restoring;
	public static boolean statusOpen;
	public static int blinkTicks;
	public static boolean blinkOn;
	/**
	 * Role index in each battle slot, built by setupSlots alongside slotOrder; isAnyRoleDisabled
	 * walks it.
	 */
	public static int[] roleIndexes;
	public static int bonus;
	/**
	 * Floating damage number. drawEffect shows damageValue near damageX and damageY while
	 * damageShown is true, moving it with damageTicks and flashing it with damageBlink; handleHit
	 * sets damageValue.
	 */
	public static int damageBlink;
	public static int damageTicks;
	public static int damageX;
	public static int damageY;
	public static int damageValue;
	public static boolean damageShown;
	/**
	 * -1 lets movement keys reach heroes[0]. Any other value is lowered once per handleKeyInput
	 * call until it reaches -1.
	 */
	public static int waitFrames;
	/**
	 * scrollPos is the horizontal offset of a long hint in drawNotice; bannerY is how far the
	 * banner has slid down, from 0 to 25.
	 */
	public static int scrollPos;
	public static int bannerY;
	public static String hintText;
	/**
	 * Held while a role's battle action runs; Role releases it when the action ends.
	 */
	public static boolean actionLocked;
	public static int roleIndex;
	public static int currentMode;
	public static int previousMode;
	public static int subTimer;
	/**
	 * Lets the selection arrows move over every slot, usable or not.
	 */
	public static boolean freeSelection;
	public static int mapOffset;
	public static int sceneIndex;
	public static int popupTimer;
	/**
	 * Game state that ResourceLoader.saveGame writes and loadGame reads. playerName, companion and
	 * chapterStates are held and read nowhere else: an empty name, an idle role, no entries.
	 */
	public static String playerName = "";
	public static Role companion = new Role();
	public static boolean eventFlag;
	public static boolean eventFlag2;
	public static byte currentChapter;
	public static byte[] chapterStates = new byte[0];
	public static int playTime;
	public static boolean hintShown;
	public MusicPlayer musicPlayer = null;

	static {
		// -1 means no pending target for a non-random battle.
		pendingTarget = -1;
		transitionStep = 1;
		spareT = 0;
		keyStates = new int[4];
		spareZ = 0;
		cooldown = 0;
		fadeAlpha = 0;
		// One walker until setupParty sizes the party.
		heroes = new Hero[1];
		ghostHero = new Hero();
		heroSpacing = -5;
		// Three roles, matching role indexes 0 to 2 in setupParty and setupSlots; resetArrays
		// fills the entries.
		roles = new Role[3];
		// Pool sizes: 17 map sprites and 8 extra sprites. buildDrawList can add two rows for one
		// sprite, and all rows share drawList's 100 entries.
		sprites = new SpriteDataTables[17];
		extraSprites = new SpriteDataTables[8];
		actors = new Actor[3];
		spawnSprites = null;
		enemies = new Cell[30];
		items = new Item[20];
		traps = new Cell[30];
		bullets = new Bullet[4];
		// The instance is not kept; only its constructor runs.
		new ScreenTransition();
		effects = new Effect[3];
		battleStartEffect = new Effect();
		boss = null;
		frameTables = null;
		platforms = null;
		movers = null;
		obstacles = new Obstacle[30];
		actorViews = null;
		texts = null;
		textTable = null;
		// Three battle slots, 19 map flags, and 100 draw-list rows of category, index and sort
		// key.
		slotMap = new byte[3];
		mapFlags = new byte[19];
		drawList = new int[100][3];
		running = true;
		pauseRequest = false;
		// Slots 0, 6 and 12 stay 0, so each role's first skill costs nothing. Role 0 then costs 15
		// to 35 in steps of 5, role 1 costs 30 to 90 in steps of 15, and role 2 costs 10 to 30 in
		// steps of 5.
		skillCosts = new short[18];
		skillCosts[1] = 15;
		skillCosts[2] = 20;
		skillCosts[3] = 25;
		skillCosts[4] = 30;
		skillCosts[5] = 35;
		skillCosts[7] = 30;
		skillCosts[8] = 45;
		skillCosts[9] = 60;
		skillCosts[10] = 75;
		skillCosts[11] = 90;
		skillCosts[13] = 10;
		skillCosts[14] = 15;
		skillCosts[15] = 20;
		skillCosts[16] = 25;
		skillCosts[17] = 30;
		spawnQueue = null;
		collectTimer = 0;
		collectDone = false;
		collectWait = 0;
		lineIndex = 0;
		lineChars = 0;
		// Room for 20 wrapped lines; resetDialog replaces the array with a fresh one of the same
		// size.
		lines = new String[20];
		// Both reward tables are read at a random index over their full length, so repeating a
		// value raises its chance.
		rewardTableA = new byte[21];
		rewardTableA[6] = 1; rewardTableA[7] = 1; rewardTableA[8] = 1; rewardTableA[9] = 1; rewardTableA[10] = 1;
		rewardTableA[11] = 2; rewardTableA[12] = 2; rewardTableA[13] = 2; rewardTableA[14] = 2;
		rewardTableA[15] = 3; rewardTableA[16] = 3; rewardTableA[17] = 3;
		rewardTableA[18] = 4; rewardTableA[19] = 4;
		rewardTableA[20] = 5;
		rewardTableB = new byte[8];
		rewardTableB[2] = 1; rewardTableB[3] = 1;
		rewardTableB[4] = 2; rewardTableB[5] = 2; rewardTableB[6] = 2; rewardTableB[7] = 2;
		game = new Game();
		drawUtil = new DrawUtil();
		slotUnlocked = new byte[10];
		idleTimer = 0;
		heroNames = new String[] {"Thi\u1ebft Qu\u00e1ng Th\u1ea1ch", "Ph\u00f9 v\u0103n", "222", "333", "444", "555", "666",
				"777", "888", "9999", "AAAA", "BBBB", "ccc", "ddd", "eee", "fff", "ggg", "hhh", "iii", "jjj"};
		bounceTicks = 0;
		// Start positions left of the screen for the four slide-in images; drawAnimatedText
		// restores the same values when done.
		slideX4 = -56;
		slideX3 = -56;
		slideX2 = -56;
		slideX1 = -50;
		bounceDir = false;
		bounceStop = false;
		// Three different values, so the all-equal jackpot test in updateGame cannot pass before
		// every reel is filled.
		reels = new byte[] {-1, -2, -3};
		// 147 ticks (146 down to below 0) of the gameMode 25 screen, about 7 s at 50 ms.
		endTimer = 146;
		fadeTimer = 0;
		statusOpen = false;
		blinkTicks = 0;
		blinkOn = false;
		// -1 lets movement keys through from the start.
		waitFrames = -1;
		hintText = "";
	}

	public static final void setState(int state) {
		// From the loading state 7 any value is entered at once; this is how updateTransition
		// lands on nextAction.
		if (Player.state == 7) {
			changeState(state);
			return;
		}
		// Screens that need no loading are entered directly. States 4, 5, 9 and 10 go through the
		// loading state 7: nextAction remembers the goal, and the loader starts unless a load is
		// already running. Other values, such as 6, 7 or -1, are ignored here.
		switch (state) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 8:
		case 101:
		case 103:
			changeState(state);
			return;
		case 4:
		case 5:
		case 10:
			nextAction = state;
			Player.state = 7;
			randomSeed = ResourceLoader.randomRange(0, 13);
			if (!ResourceLoader.loading) {
				loader.startLoading(nextAction);
			}
			// Entering the world or a battle drops any pending door and resets the movement delay.
			waitFrames = -1;
			Hero.pendingDoor = -1;
			return;
		case 9:
			nextAction = state;
			Player.state = 7;
			randomSeed = ResourceLoader.randomRange(0, 13);
			if (!ResourceLoader.loading) {
				// The tutorial battle state 9 also starts dialog 90 in the small box and sets
				// Settings phase 21; these steps run only when no load is in progress.
				Settings.scene = 0;
				startDialogNoBox(90);
				Settings.setPhase(21);
				loader.startLoading(nextAction);
			}
			break;
		}
	}

	public final void autoAdvance() {
		// idleTimer is compared before it is incremented, so the 52nd call (old values 0 to 51)
		// moves to the sound prompt, about 2.6 s at 50 ms per tick.
		if (idleTimer++ > 50) {
			setState(1);
			idleTimer = 0;
		}
	}

	private void drawLogo(Graphics g) {
		// White screen with the logo centred at x 120 (anchor 17 is HCENTER|TOP); a drawing
		// exception is logged, not thrown.
		try {
			g.setClip(0, 0, 240, 320);
			g.setColor(16777215);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(ResourceLoader.logoImage, 120, 80, 17);
		} catch (Exception ex) {
			System.out.println("draw logo ex=  " + ex);
		}
	}

	private void drawSoundPrompt(Graphics g) {
		// Black prompt screen. The label at x 5 pairs with mask 4096 (sound on) and the one at x
		// 200 with mask 8192 in handleKeySoundPrompt.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16777215);
		g.drawString("M\u1edf \u00e2m nh\u1ea1c ch\u1ee9?", 120, 106, 17);
		g.drawString("M\u1edf", 5, 300, 20);
		g.drawString("\u0110\u00f3ng", 200, 300, 20);
	}

	public static final void setGameMode(int mode) {
		// Every call also calls loadGameResources for the mode, even when the mode does not
		// change.
		gameMode = mode;
		ResourceLoader.loadGameResources(mode);
	}

	public static final void setPendingAction(int action) {
		targetLevel = action;
	}

	public final void updateTransition() {
		// While ResourceLoader.loading holds, the step stays 1 and the timer is held just under
		// 200: on reaching 200 it drops back by the step, to 199. Once loading ends, the step
		// grows by 1 per tick, so the bar fills faster and faster.
		transitionTimer += transitionStep;
		if (!ResourceLoader.loading) transitionStep++;
		if (transitionTimer >= 200) {
			transitionTimer = 200;
			if (!ResourceLoader.loading) {
				// The full bar is painted and held for 100 ms before the next state is entered.
				repaint();
				serviceRepaints();
				try {
					Thread.sleep(100L);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Still in state 7 here, so setState hands nextAction straight to changeState.
				setState(nextAction);

				transitionTimer = 0;
				transitionStep = 1;
				// The dialog fields are cleared so that the next screen wraps its own text.
				resetDialog();
				return;
			}
			transitionTimer = transitionTimer - transitionStep;
		}
	}

	public static final void changeState(int newState) {
		// The byte cast keeps values from -128 to 127 unchanged, which covers every state number
		// used here.
		state = (byte) newState;
		onStateEntered(newState);
	}

	public static final void onStateEntered(int state) {
		// Setup that runs once on entering a state, before its first update.
		switch (state) {
		case 0:
			ResourceLoader.prepareScreen(0);
			ResourceLoader.loadLogoImage();
			ResourceLoader.initResources();
			break;
		case 1:
			try {
				ResourceLoader.coverImage = Image.createImage("/cover.png");
			} catch (Exception ex) {
				System.out.println("init SOUND error==" + ex);
			}

			ResourceLoader.prepareScreen(1);
			ActorDataLoader.load(5);
			break;
		case 2:
			// State 2 shows dialog text 86.
			dialogText = texts[86];
			dialogLine = nextDialogLine();
			break;
		case 3:
		case 8:
			resetArrays();
			ResourceLoader.loadStep = 0;
			ResourceLoader.prepareScreen(3);
			break;
		case 4:
			// Places the camera so the hero is 120 px from the left and 146 px from the top, then
			// keeps the camera inside the map.
			Camera.cameraX = heroes[0].x - 120;
			Camera.cameraY = heroes[0].y - 146;
			Camera.clampToMap();
			break;
		case 101:
			break;
		case 5:
		case 9:
			// From quest 2 on, entering state 5 or 9 advances quest timers 0, 1 and 2.
			if (QuestManager.getCurrentQuest() >= 2) {
				QuestManager.advanceTimer(0);
				QuestManager.advanceTimer(1);
				QuestManager.advanceTimer(2);
			}
			ResourceLoader.loadStep = 0;
		}
	}

	public final void processInput() {
		// keyStates[1] becomes this tick's press and keyStates[0] a snapshot of the held keys. The
		// pending press is cleared under the lock, so a press from keyPressed reaches at most one
		// tick.
		synchronized (keyStates) {
			keyStates[1] = keyStates[2];
			keyStates[0] = keyStates[3];
			keyStates[2] = 0;
		}
		try {
			// a door transition is pending (in the world; a pause still wakes on a key)
			if (Hero.pendingDoor != -1 && state == 4) {
				return;
			}
			switch (state) {
			case 0:
			case 8:
				break;
			case 1:
				handleKeySoundPrompt(keyStates[1]);
				break;
			case 2:
				break;
			case 3:
				if (fadeStage == 0)
					drawUtil.handleKey(keyStates[1]);
				break;
			case 4:
				handleKeyAction(keyStates[1]);
				break;
			case 5:
			case 9:
				Settings.handleKey(keyStates[1]);
				break;
			case 6:
				// Any new press, or any key still held, leaves the pause, restores savedState and
				// resumes the music.
				if ((keyStates[1] != 0) || (keyStates[3] != 0)) {
					state = savedState;
					if (ResourceLoader.soundOn) {
						musicPlayer.play();
					}
					// The waking key is dropped from the press and held bits so the restored
					// screen does not act on it.
					keyStates[1] = (keyStates[2] = 0);
					keyStates[3] &= ~keyStates[0];
				}
				break;
			case 7:
				break;
			case 10:
				break;
			case 101:
				handlePayment(keyStates[1]);
				break;
			case 103:
				// 5 or mask 4096 ends the run loop by setting state -1; mask 8192 goes back to
				// state 3.
				switch (keyStates[1]) {
				case 16:
				case 4096:
					state = -1;
					if (ResourceLoader.soundOn)
						musicPlayer.stop();
					break;
				case 8192:
					setState(3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("input error , ex = " + e);
			return;
		}
	}

	private void afterPaymentCheck() {
		// The first key on the sound prompt leads to state 3 when payment is already done,
		// otherwise to the payment screen 101.
		if (paymentDone) {
			setState(3);
		} else {
			setState(101);
		}
	}

	private void handlePayment(int key) {
		try {
			PaymentDialog slot = null;
			// Reads keyStates[1], the same value processInput passes in as key. 5 or 4096 asks the
			// payment dialog to pay: on success the activation is saved, state 3 is entered and
			// the cover image is released; on refusal the dialog is closed and the screen stays.
			switch (keyStates[1]) {
			case 16:
			case 4096:
				slot = PaymentHelper.getDialog();
				if (slot.pay(Midlet.instance, Display.getDisplay(Midlet.instance)
						.getCurrent(), 8, "K\u00edch ho\u1ea1t", 0)) {
					paymentDone = true;
					ResourceLoader.saveActivation();
					setState(3);
					ResourceLoader.coverImage = null;
					System.out.println("Th\u00e0nh c\u00f4ng");
				} else {
					slot.close(Midlet.instance);
				}
				break;
			// 8192 only closes the payment dialog.
			case 8192:
				slot = PaymentHelper.getDialog();
				slot.close(Midlet.instance);
			}
		} catch (Exception e) {
			System.out.println("inputPayMoney error =" + e);
		}
	}

	public final void updateState() {
		// MathUtil.tick and the fade step run in every state, then only the current state's
		// update. Exceptions are logged so the loop keeps going.
		MathUtil.tick();
		try {
			updateFadeAlpha();
			switch (state) {
			case 0:
				autoAdvance();
				break;
			case 1:
				drawUtil.update();
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				updateGame();
				break;
			case 5:
			case 9:
				Settings.update();
				break;
			case 6:
				break;
			case 7:
				updateTransition();
				break;
			case 8:
				break;
			case 10:
				Story.update();
			}
		} catch (Exception e) {
			System.out.println("update error , ex = " + e);
		}
	}

	public final void paint(Graphics g) {
		try {
			// MAIN_FONT is set before any screen draws; a paint exception is logged and the frame
			// is left as drawn.
			g.setFont(Drawable.MAIN_FONT);
			switch (state) {
			case 0:
				drawLogo(g);
				break;
			case 1:
				drawSoundPrompt(g);
				break;
			case 2:
				break;
			case 3:
				drawUtil.draw(g);
				break;
			case 4:
				drawGame(g);
				break;
			case 5:
			case 9:
				Settings.draw(g);
				break;
			case 6:
				drawPauseText(g);
				break;
			case 7:
				drawLoading(g);
				break;
			case 8:
				break;
			case 10:
				if (!Story.finished) {
					Story.draw(g);
				} else {
					Story.drawEnd(g);
				}
				break;
			case 101:
				drawPaymentCover(g);
				break;
			case 103:
				// Exit prompt. The left label pairs with 16 and 4096 and the right label with 8192
				// in processInput.
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(16777215);
				g.drawString("B\u1ea1n mu\u1ed1n tho\u00e1t", 120, 106, 17);
				g.drawString("OK", 10, 300, 20);
				g.drawString("No", 215, 300, 20);
			}
		} catch (Exception e) {
			System.out.println("paint error , ex = " + e);
		}
	}

	private void drawPaymentCover(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(ResourceLoader.coverImage, 0, 0, 20);
		g.setClip(0, 0, 240, 320);
		g.setColor(16777215);
		g.drawString("X\u00e1c \u0111\u1ecbnh", 5, 300, 20);
		g.drawString("H\u1ee7y b\u1ecf", 205, 300, 20);
	}

	public static final void drawPauseText(Graphics g) {
		// Pause screen: black, with text 34 of group 35 centred.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(16773120);
		g.drawString(MathUtil.getText(35, 34), 120, 160, 17);
	}

	public static final void updateFadeAlpha() {
		// A fade-in goes from 0 to 255 in 11 ticks (25 × 11 = 275, clamped). A fade-out from 255
		// reaches 0 in 11 ticks and then clears fadeStage and transitionSize.
		if (fadeStage > 0) {
			if (fadingIn) {
				if ((fadeAlpha += 25) >= 255) {
					fadeAlpha = 255;
					if (fadeStage != 3)
						fadeStage = 2;
				}
			} else if ((fadingOut) &&
					((fadeAlpha -= 25) <= 0)) {
				fadeAlpha = 0;
				fadingOut = false;
				transitionSize = 0;
				fadeStage = 0;
			}

			// The 240×320 overlay is rebuilt on every tick that the stage is non-zero.
			fadeBuffer = makeIntArray(240, 320, fadeAlpha, 0);
		}
	}

	public static final void resetFade() {
		// Stops any fade and drops the overlay buffer.
		fadeStage = 0;
		fadingIn = false;
		fadingOut = false;
		fadeAlpha = 0;
		fadeBuffer = null;
	}

	public static final void startFade(int startAlpha, byte stage, int fadeType) {
		// A start alpha of 0 fades in from clear; any other start alpha fades out from that value.
		resetFade();
		fadeAlpha = startAlpha;
		fadeStage = stage;
		if (startAlpha == 0) {
			fadingIn = true;
			fadingOut = false;
			return;
		}
		fadingIn = false;
		fadingOut = true;
	}

	public final void run() {
		// About 20 ticks a second. Each pass reads keys, updates, paints synchronously through
		// serviceRepaints, and sleeps for what is left of 50 ms, or for 1 ms after a slow frame.
		// Setting state to -1 ends the loop and quits the MIDlet.
		while (state != -1) {
			if (running) {
				// A pause request lets this pass finish and then stops further passes by clearing
				// running.
				if (pauseRequest) running = false;
				try {
					long start = System.currentTimeMillis();
					processInput();
					updateState();
					repaint();
					serviceRepaints();
					long elapsed = System.currentTimeMillis() - start;
					if (elapsed < 50L) {
						Thread.yield();
						Thread.sleep(50L - elapsed);
					} else {
						Thread.sleep(1L);
					}
					// Quest timing ticks only while the world (state 4) is shown.
					if (state == 4)
						QuestManager.onTick();
				} catch (InterruptedException e) {
					System.out.println("run thread exception: " + e);
				}
			}
		}
		Midlet.quit();
	}

	public final void hideNotify() {
		// Called when the canvas is hidden: the music stops and the game moves to the pause state
		// 6, which processInput leaves on a key.
		if (ResourceLoader.soundOn)
			musicPlayer.stop();
		if (state != 6) {
			savedState = state;
			state = 6;
		}
	}

	public final void showNotify() {
	}

	public final void keyPressed(int keyCode) {
		try {
			// Runs on the UI thread: the mask becomes the pending press and is added to the held
			// bits.
			int mask = keyToMask(keyCode);
			synchronized (keyStates) {
				keyStates[2] = mask;
				keyStates[3] |= mask;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Maps a key code to the game's key bit mask.
	 */
	public final int keyToMask(int keyCode) {
		// Key codes -6 and -7 give 4096 and 8192 in every mode. Unknown keys give 0.
		if (keyCode == -6) {
			return 4096;
		}
		if (keyCode == -7) {
			return 8192;
		}

		// In gameMode 2 the digits give their own bits instead of arrow bits: 2 gives 1, 8 gives
		// 2, 4 gives 4, 6 gives 8 and 5 gives 16, and 1, 3, 7 and 9 give 64, 128, 256 and 512.
		// Fire gives 4096 rather than 16.
		if (gameMode == 2) {
			if (keyCode == '1') return 64;
			if (keyCode == '2') return 1;
			if (keyCode == '3') return 128;
			if (keyCode == '4') return 4;
			if (keyCode == '5') return 16;
			if (keyCode == '6') return 8;
			if (keyCode == '7') return 256;
			if (keyCode == '8') return 2;
			if (keyCode == '9') return 512;
			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				return 16384;
			case Canvas.LEFT:
				return 65536;
			case Canvas.RIGHT:
				return 131072;
			case Canvas.DOWN:
				return 32768;
			case Canvas.FIRE:
				return 4096;
			default:
				return 0;
			}
		}
		// Elsewhere 2, 4, 6 and 8 give the same bits as the arrows (16384, 65536, 131072, 32768),
		// and 0, 7, 9, * and # give 32, 256, 512, 1024 and 2048.
		if (keyCode == '0') return 32;
		if (keyCode == '5') return 16;
		if (keyCode == '7') return 256;
		if (keyCode == '9') return 512;
		if (keyCode == '*') return 1024;
		if (keyCode == '#') return 2048;
		if (keyCode == '2') return 16384;
		if (keyCode == '4') return 65536;
		if (keyCode == '6') return 131072;
		if (keyCode == '8') return 32768;
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			return 16384;
		case Canvas.LEFT:
			return 65536;
		case Canvas.RIGHT:
			return 131072;
		case Canvas.DOWN:
			return 32768;
		case Canvas.FIRE:
			return 16;
		default:
			return 0;
		}
	}

	public final void keyRepeated(int keycode) {
	}

	public final void keyReleased(int keycode) {
		try {
			// Clears the released key's held bit and any pending press, so a press counts only if
			// it is still pending when processInput runs.
			int mask = keyToMask(keycode);
			keyStates[3] &= ~mask;
			keyStates[2] = 0;
		} catch (Exception e) {
		}
	}

	public static final boolean consumePress(int mask) {
		// Tests the pending press keyStates[2], which processInput clears at the start of each
		// tick, so it sees only a press made since then. The press must equal mask exactly and is
		// consumed on success.
		if (keyStates[2] == mask) {
			keyStates[2] = 0;
			return true;
		}
		return false;
	}

	public static final boolean isKeyHeld(int mask) {
		// Tests the live held bits; any shared bit counts.
		if ((keyStates[3] & mask) != 0)
			return true;
		return false;
	}

	public final void drawLoading(Graphics g) {
		try {
			// Loading screen: black, with the progress bar at the bottom and the text chosen by
			// randomSeed wrapped from y 180.
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			drawProgressBar(g);
			drawSubsection(g, MathUtil.getText(37, randomSeed), 10, 180, 3, 220, 0, 0, 10092390, 1647400);
		} catch (Exception e) {
			System.out.println("drawLoading er : " + e);
		}
	}

	public static final void drawOutlinedText(Graphics g, String text, int textColor, int outlineColor, int x, int y, int anchor, Font font) {
		g.setFont(font);
		g.setColor(outlineColor);
		// Four 1 px offsets in outlineColor form the outline, with textColor on top.
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	public final void drawProgressBar(Graphics g) {
		// The full bar image is drawn, then its right part is hidden with black from coverX.
		// coverX grows about 1.19 px per timer unit: 100 gives 117 and 200 gives 236, so 4 px stay
		// covered at the end.
		int coverX = transitionTimer * 1000 * 240 / 200 / 10 / 101 - 1;
		g.drawImage(ResourceLoader.pkStatusImages[3], 0, 320 - ResourceLoader.pkStatusImages[3].getHeight(), 20);
		g.setColor(0);
		g.fillRect(coverX, 320 - ResourceLoader.pkStatusImages[3].getHeight(), 240, ResourceLoader.pkStatusImages[3].getHeight());
	}

	/**
	 * Slides four images in one after another, each bouncing at the centre.
	 */
	public static final void drawAnimatedText(Graphics g) {
		// bounceStop means the sliding image has finished bouncing. The first check whose image is
		// not yet done takes it and clears it, so one image is marked per stop.
		if ((bounceStop) && (!slideDone1)) {
			slideDone1 = true;
			bounceCount = 0;
			bounceStop = false;
		}
		if ((bounceStop) && (!slideDone2)) {
			slideDone2 = true;
			bounceCount = 0;
			bounceStop = false;
		}
		if ((bounceStop) && (!slideDone3)) {
			slideDone3 = true;
			bounceCount = 0;
			bounceStop = false;
		}
		if ((bounceStop) && (!slideDone4)) {
			slideDone4 = true;
			bounceCount = 0;
			bounceStop = false;
		}
		// Each image slides with drawSlideStep until it is done, then stays drawn at its final x
		// until the next image passes x 90.
		if (!slideDone1) {
			slideX1 = drawSlideStep(g, slideX1, 120, ResourceLoader.pkImages[9]);
		} else if (slideX2 < 90) {
			g.drawImage(ResourceLoader.pkImages[9], slideX1, 120, 17);
		}
		if ((slideDone1) && (!slideDone2)) {
			slideX2 = drawSlideStep(g, slideX2, 120, ResourceLoader.pkImages[8]);
		} else if (slideX3 < 90) {
			g.drawImage(ResourceLoader.pkImages[8], slideX2, 120, 17);
		}
		if ((slideDone2) && (!slideDone3)) {
			slideX3 = drawSlideStep(g, slideX3, 120, ResourceLoader.pkImages[7]);
		} else if (slideX4 < 90) {
			g.drawImage(ResourceLoader.pkImages[7], slideX3, 120, 17);
		}
		if ((slideDone3) && (!slideDone4)) {
			slideX4 = drawSlideStep(g, slideX4, 120, ResourceLoader.pkImages[6]);
		}
		// Once all four images are in, the last one is held for 12 paints and the phase moves on.
		// Stage 20 starts dialog 91 with phase 21 and scene 3, and any other stage goes to phase
		// 1; all slide fields return to their start values.
		if (slideDone4) {
			bounceTicks = (bounceTicks < 12) ? bounceTicks + 1 : 0;
			g.drawImage(ResourceLoader.pkImages[6], slideX4 + slideBias, 120, 17);
			if (bounceTicks >= 12) {
				if (stageIdx == 20) {
					startDialogNoBox(91);
					Settings.setPhase(21);
					Settings.scene = 3;
				} else {
					Settings.setPhase(1);
				}
				slideDone4 = false;
				slideDone3 = false;
				slideDone2 = false;
				slideDone1 = false;
				bounceTicks = 0;
				slideX4 = -56;
				slideX3 = -56;
				slideX2 = -56;
				slideX1 = -50;
				bounceCount = 0;
			}
		}
	}

	public static final int drawSlideStep(Graphics g, int x, int y, Image img) {
		// With stepSize 11 and no offset, -50 becomes -39, -28 and so on up to 49, then 60. The
		// step that reaches 60 snaps x to 120, where the image bounces ±2 px; the fifth bounce
		// raises bounceStop and the image is drawn still.
		x += (stepSize + bounceOffset);
		if (x < 60) {
			stepSize = 11;
		} else {
			stepSize = 13;
			x = 120;
		}
		if (x >= 120) {
			if (!bounceStop) {
				bounceDir = (!bounceDir);
				x = 120;
				if (bounceDir)
					bounceOffset = 2;
				else {
					bounceOffset = -2;
				}
			} else {
				bounceOffset = 0;
			}
			bounceCount += 1;
			if (bounceCount < 5) {
				g.drawImage(img, x + bounceOffset, y, 17);
			} else {
				bounceStop = true;
				g.drawImage(img, x, y, 17);
			}
		} else {
			g.drawImage(img, x + bounceOffset, y, 17);
		}
		return x;
	}

	public static final void drawHud(Graphics g) {
		// The dialog line is drawn near the top only while ScreenTransition.phase is 0.
		if (ScreenTransition.phase == 0) {
			drawSubsection(g, dialogLine, 20, 50, 20, 210, 0, 0, 15400704, 0);
		}
		// From the third line on, hudTicks counts paints, and after 80 of them Story's hint is
		// hidden.
		if (lineIndex >= 3) {
			hudTicks += 1;
			if (hudTicks > 80) {
				Story.hintVisible = false;
			}
		}
		g.setClip(0, 0, 240, 320);
		DrawUtil.drawFrame(g);
	}

	public static final void handleSelection(int slot, int source) {
		// On a failed load menuState becomes 1; source 0 then sets pendingMode 2, and source 1
		// sets targetLevel 61.
		if (!ResourceLoader.loadGame(slot)) {
			menuState = 1;
			switch (source) {
			case 0:
				pendingMode = 2;
				return;
			case 1:
				targetLevel = 61;
			}
			return;
		}

		// A successful load resets event battles, screen transition and fade, loads actor data 5
		// and 6 and screens 11 and 12, applies the data and refreshes the three roles. It then
		// enters state 4 through the loading screen, or at once if already in state 7.
		if (battleStartEffect != null) {
			battleStartEffect.type = -1;
		}
		Story.firstEventBattle = false;
		Story.secondEventBattle = false;
		Story.thirdEventBattle = false;
		// The leader ('#') is not saved: the loaded party is led by its first slot, as a new game's.
		Settings.activeRole = 0;
		Game.heroIndex = 0;
		ScreenTransition.reset();
		resetFade();
		ActorDataLoader.load(5);
		ActorDataLoader.load(6);
		ResourceLoader.prepareScreen(11);
		ResourceLoader.applyLoadedData();
		ResourceLoader.prepareScreen(12);
		cursor = 0;
		ResourceLoader.refreshRole(0);
		ResourceLoader.refreshRole(1);
		ResourceLoader.refreshRole(2);
		heroes[0].reset();
		gameMode = 0;
		setState(4);
	}

	public final void drawGame(Graphics g) {
		try {
			// Modes without a case draw nothing here, and ScreenTransition.drawPhase is painted
			// last over every mode.
			switch (gameMode) {
			case 0:
			case 1:
			case 10:
			case 12:
			case 13:
				drawWorld(g);
				break;
			case 2:
				game.draw(g);
				MathUtil.drawStatusBar(g);
				break;
			case 3:
				menu.draw(g);
				break;
			case 4:
				drawEndScreen(g);
				break;
			case 5:
				drawGameOverScreen(g);
				break;
			case 6:
			case 11:
				drawWorld(g);
				drawDialog(g);
				break;
			case 9:
				drawWorld(g);
				break;
			case 15:
				Trap.draw(g);
				ScreenTransition.drawFade(g);
				break;
			case 17:
				drawWorld(g);
				drawCollect(g);
				break;
			case 19:
				drawWorld(g);
				drawMissionReward(g);
				break;
			case 22:
				drawMenuScreen(g);
				break;
			case 23:
			case 24:
				Game.drawEnding(g);
				break;
			case 25:
				drawWorld(g);
				drawNameLabel(g);
				break;
			}
			ScreenTransition.drawPhase(g);
		} catch (Exception e) {
			System.out.println(" drawGame er : " + e);
		}
	}

	public final void drawMenuScreen(Graphics g) {
		drawWorld(g);
		if (menuMode == 0)
			drawSaveMenu(g);
		else
			drawSaveSlots(g);
	}

	public final void drawSaveMenu(Graphics g) {
		// Save menu over the world. The arrow sits at y 272 for row 0 and y 292 for row 1 (270 +
		// menuCursor × 20 + 2). Row 0 starts at the x where the centred row 1 starts.
		drawDialogFrame(g);
		g.setClip(0, 0, 240, 320);
		ResourceLoader.drawRegion(g, ResourceLoader.arrowImages[1], 0, 0, ResourceLoader.arrowImages[1].getWidth(), ResourceLoader.arrowImages[1].getHeight(), 3, 55, 270 + menuCursor * 20 + 2, 17);
		drawColoredText(g, MathUtil.getText(35, 0), 120 - (Drawable.MAIN_FONT.stringWidth(MathUtil.getText(35, 1)) >> 1), 270, 14272882, 14272882);
		g.setColor(14272882);
		g.drawString(MathUtil.getText(35, 1), 120, 290, 17);
	}

	public final void drawSaveSlots(Graphics g) {
		// menuState 1 adds the saved box (text 39) and 2 the failed box (text 40); states 0 and 3
		// show the slots only.
		drawMenuItems(g, cursor);
		g.setClip(0, 0, 240, 320);
		if ((menuState != 1) && (menuState != 2) && (menuState != 3)) return;
		if (menuState == 1) {
			MathUtil.drawBox(g, 80, 96, 80, 26);
			ResourceLoader.drawText(g, MathUtil.getText(35, 39), 120, 103, 16777215, 17);
		} else if (menuState == 2) {
			MathUtil.drawBox(g, 80, 96, 80, 26);
			ResourceLoader.drawText(g, MathUtil.getText(35, 40), 120, 103, 16777215, 17);
		}
	}

	public static final void drawMissionReward(Graphics g) {
		// Reward panel for missionIndex, shown in gameMode 19; onSelect grants the reward when a
		// key is pressed.
		MathUtil.drawPanel(g, 45, 160, 150, 40,
				ResourceLoader.smallMapImages[1], ResourceLoader.smallMapImages[2], ResourceLoader.smallMapImages[0], MathUtil.titleColor);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		// QuestManager.rewards row: [0] is the type. Type 0 shows the count in [1]; types 1 and 2 show
		// text group [2], entry [3].
		switch (QuestManager.rewards[missionIndex][0]) {
		case 0:
			g.drawString(MathUtil.getText(35, 30) + QuestManager.rewards[missionIndex][1], 120, 166, 17);
			break;
		case 1:
		case 2:
			g.drawString(MathUtil.getText(35, 31) + MathUtil.getText(QuestManager.rewards[missionIndex][2], QuestManager.rewards[missionIndex][3]), 120, 166, 17);
		}
	}

	/**
	 * Three-reel collect mini game shown above the hero.
	 */
	public static final void drawCollect(Graphics g) {
		// The frame is 56×20 px, 30 px left of and 65 px above the hero's screen point, and holds
		// three 16 px cells 18 px apart.
		int heroX = 0;
		int heroY = 0;
		int k = 0;
		try {
			if (!collectDone) {
				heroX = Camera.toScreenX(heroes[0].x);
				heroY = Camera.toScreenY(heroes[0].y);
				g.setClip(0, 0, 240, 320);
				g.setColor(16711680);
				g.drawRect(heroX - 30, heroY - 65, 56, 20);
				g.setColor(16777215);
				g.fillRect(heroX - 30 + 1, heroY - 65 + 1, 55, 19);
				for (k = 0; k < 3; k++) {
					g.setColor(16711680);
					g.drawRect(heroX - 30 + 2 + k * 18, heroY - 65 + 2, 16, 16);
					g.setColor(0);
					g.fillRect(heroX - 30 + 3 + k * 18, heroY - 65 + 3, 15, 15);
				}
				g.setClip(0, 0, 240, 320);
				// Spinning symbols: each cell is drawn three times (k, k + 3, k + 6) and the last
				// draw shows. The sheet position follows spinCount, so the symbols change every
				// tick.
				for (k = 0; k < 9; k++) {
					g.setClip(0, 0, 240, 320);
					ResourceLoader.drawRegion(g, ResourceLoader.npcImages[18], (spinCount / 2 + k) % 3 * 16, spinCount % 3 * 16, 16, 16, 0, heroX - 30 + 3 + k % 3 * 18, heroY - 65 + 3, 20);
				}
				// Stopped reels cover their spinning cells. Symbol n = reel + rewardBase sits at
				// column n % 3, row n / 3 of the sheet: reel 2 with base 6 is 8, column 2, row 2.
				// On a jackpot after 10 ticks, the cell background turns white on ticks divisible
				// by 5.
				if (reelsFilled > 0) {
					for (k = 1; k <= reelsFilled; k++) {
						g.setClip(0, 0, 240, 320);
						if ((collectTimer > 10) && (jackpot)) {
							if (collectTimer % 5 == 0) {
								g.setColor(16777215);
							} else {
								g.setColor(0);
							}
						}
						else
							g.setColor(0);
						g.fillRect(heroX - 30 + 3 + (k - 1) % 3 * 18, heroY - 65 + 3, 16, 16);
						ResourceLoader.drawRegion(g, ResourceLoader.npcImages[18], (reels[(k - 1)] + rewardBase) % 3 * 16, (reels[(k - 1)] + rewardBase) / 3 * 16, 16, 16, 0, heroX - 30 + 3 + (k - 1) % 3 * 18, heroY - 65 + 3, 20);
					}
				}
				// The arrow marks the next cell to stop.
				if (reelsFilled < 3) {
					ResourceLoader.drawRegion(g, ResourceLoader.arrowImages[1], 0, 0, ResourceLoader.arrowImages[1].getWidth(), ResourceLoader.arrowImages[1].getHeight(), 1, heroX - 30 + 5 + reelsFilled * 18, heroY - 65 - 8, 20);
				}
			} else {
				g.setClip(0, 0, 240, 320);
				g.setColor(16711680);
				// A jackpot names the item (text group 8, entry reel 0 + rewardBase). After
				// collectWait passes 60 it adds itemData[rewardOffset + reel 0]: category 6 with
				// reel 2 gives itemData[76].
				if (jackpot) {
					g.setClip(0, 0, 240, 320);
					MathUtil.drawPanel(g, 40, 161, 160, 30,
							ResourceLoader.smallMapImages[1], ResourceLoader.smallMapImages[2], ResourceLoader.smallMapImages[0], MathUtil.messageColor);
					g.drawString(MathUtil.getText(35, 31) + MathUtil.getText(8, reels[0] + rewardBase), 120, 166, 17);
					if (collectWait > 60) {
						collectWait = 0;
						collectTimer = 0;
						collectDone = false;
						Spawner.addItem(ResourceLoader.itemData[(rewardOffset + reels[0])]);
						// On a jackpot, five or more uses of a category switch off the targeted
						// sprite and reset that count.
						if (streakA >= 5) {
							sprites[Hero.targetSprite].setActive(false);
							streakA = 0;
						}
						if (streakB >= 5) {
							sprites[Hero.targetSprite].setActive(false);
							streakB = 0;
						}
						setGameMode(0);
						reelsFilled = 0;
						spinCount = 0;
						jackpot = false;
						// Back to the empty reel markers so that the next game starts fresh.
						reels[0] = -1;
						reels[1] = -2;
						reels[2] = -3;
					}
				} else {
					g.setClip(0, 0, 240, 320);
					MathUtil.drawPanel(g, 40, 161, 160, 30,
							ResourceLoader.smallMapImages[1], ResourceLoader.smallMapImages[2], ResourceLoader.smallMapImages[0], MathUtil.messageColor);
					// Without a jackpot, text 32 is shown and the same reset follows with no item.
					g.drawString(MathUtil.getText(35, 32), 120, 166, 17);
					if (collectWait > 60) {
						collectWait = 0;
						collectTimer = 0;
						collectDone = false;
						setGameMode(0);
						reelsFilled = 0;
						spinCount = 0;
						jackpot = false;
						reels[0] = -1;
						reels[1] = -2;
						reels[2] = -3;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("drawcollect : " + e);
		}
	}

	private void drawEndScreen(Graphics g) {
		// Black screen with texts 33 and 34 in BIG_FONT, white on a red outline.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		drawOutlinedText(g, MathUtil.getText(35, 33), 16777215, 16711680, 120, 125, 17, Drawable.BIG_FONT);
		drawOutlinedText(g, MathUtil.getText(35, 34), 16777215, 16711680, 120, 150, 17, Drawable.BIG_FONT);
	}

	public final void updateGame() {
		try {
			// Modes 2 to 5, 7 to 9, 14 and 16 stop the world logic here.
			switch (gameMode) {
			case 0:
			case 1:
			case 10:
			case 12:
			case 13:
				updateWorld();
				break;
			case 2:
			case 3:
			case 4:
			case 16:
			case 5:
				break;
			case 6:
			case 11:
				// Dialog modes 6 and 11 keep only the collision blocks of the last draw list.
				addBlockers();
				break;
			case 7:
			case 8:
			case 9:
			case 14:
				break;
			case 15:
				ScreenTransition.update();
				break;
			case 17:
				// The collect game keeps the world moving. spinCount wraps after 1000. Once three
				// reels are in, collectTimer reaches 31 after 31 ticks, is clamped to 30 and marks
				// the result as shown, while collectWait keeps counting for drawCollect.
				updateWorld();
				if ((reels[0] == reels[1]) && (reels[1] == reels[2])) {
					jackpot = true;
				}
				spinCount += 1;
				if (spinCount > 1000) {
					spinCount = 0;
				}
				if (reelsFilled == 3) {
					collectWait += 1;
					collectTimer += 1;
				}
				if (collectTimer > 30) {
					collectTimer = 30;
					collectDone = true;
				}
				break;
			case 25:
				// After the countdown the game returns to state 3 with map 0, page 0, and the
				// quest and achievement flags cleared.
				endTimer -= 1;
				if (endTimer < 0) {
					Game.page = 0;
					ResourceLoader.loadStep = 0;
					pendingMode = 0;
					targetLevel = 0;
					Camera.mapId = 0;
					setState(3);
					QuestManager.questFlag = false;
					Achievements.pending = false;
					endTimer = 146;
				}
				break;
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			System.out.println("updateGame =" + ex);
		}
	}

	public final void handleKeyAction(int keyCode) {
		// This tick's press, 0 when none, goes to the current sub-screen.
		switch (gameMode) {
		case 0:
		case 1:
			handleKeyInput(keyCode);
			break;
		case 2:
			game.handleKey(keyCode);
			break;
		case 3:
			Menu.handleKey(keyCode);
			break;
		// On the end and game-over screens any key returns to state 3.
		case 4:
		case 5:
			if (keyCode != 0) {
				setState(3);
				pendingMode = 0;
			}
			break;
		case 6:
		case 11:
			handleDialogInput(keyCode, false);
			// The dialog key is removed from the held and pending bits, so one press advances the
			// dialog only once.
			synchronized (keyStates) {
				keyStates[3] &= ~keyCode;
				keyStates[2] = 0;
			}
			break;
		case 8:
			break;
		case 9:
			// In mode 9, # (2048) returns to gameMode 0.
			if (keyCode == 2048) {
				setGameMode(0);
			}
			break;
		case 10:
		case 12:
		case 13:
		case 14:
			break;
		case 15:
			Trap.handleKey(keyCode);
			break;
		case 17:
			// Each 5 (16) plays hero action 1 and, while fewer than three reels are in, stops the
			// next one. Reel 0 takes pendingSymbol. A pendingSymbol of 8 or less is copied to
			// reels 1 and 2, so all three match; a larger one gives them random symbols from 0 to
			// 8.
			switch (keyCode) {
			case 16:
				heroes[0].setAction((byte) 1);
				if (reelsFilled < 3) {
					reelsFilled += 1;
					switch (reelsFilled) {
					case 1:
						reels[0] = ((byte) pendingSymbol);
						break;
					case 2:
						if (pendingSymbol > 8)
							reels[1] = ((byte) ResourceLoader.randomRange(0, 8));
						else {
							reels[1] = reels[0];
						}
						break;
					case 3:
						if (pendingSymbol > 8)
							reels[2] = ((byte) ResourceLoader.randomRange(0, 8));
						else
							reels[2] = reels[0];
					}
				}
				break;
			}
			break;
		case 19:
			onSelect(keyCode);
			break;
		case 22:
			handleKeySave(keyCode);
			break;
		case 23:
		case 24:
			// Ending screens close on 0 (32): back to the world with the dialog cleared and the
			// hint banner shown.
			switch (keyCode) {
			case 32:
				setGameMode(0);
				resetDialog();
				QuestManager.showHint = true;
			}
			break;
		}
	}

	public final void handleKeySave(int keyCode) {
		// menuMode 0 is the save menu; 1 is the slot chooser.
		if (menuMode == 0) handleKeyMenu(keyCode);
		else handleKeySaveSlots(keyCode);
	}

	public final void handleKeyMenu(int keyCode) {
		switch (keyCode) {
		case 16:
		case 4096:
			// Entry 0 saves to slot 0 and shows a toast when saved; entry 1 just closes.
			if (menuCursor == 0) {
				boolean saved = ResourceLoader.saveGame(0);
				menuCursor = 0;
				setGameMode(0);
				if (saved) MathUtil.showToast(0, 15, 5, 120, 30, 88, 115);
			} else {
				menuCursor = 0;
				setGameMode(0);
			}
			break;
		case 8192:
			// The right soft key opens the slot chooser (handleKeySaveSlots) on slot 0.
			ResourceLoader.prepareScreen(12);
			cursor = 0;
			menuState = 0;
			menuMode = 1;
			break;
		// 16384 and 32768 move menuCursor between 0 and 1 and stop at the ends.
		case 16384:
			menuCursor = (menuCursor != 0) ? (byte) (menuCursor - 1) : (byte) 0;
			break;
		case 32768:
			menuCursor = (menuCursor != 1) ? (byte) (menuCursor + 1) : (byte) 1;
		}
	}

	/**
	 * Save slot selection: choose a slot, confirm, then show the result.
	 */
	public final void handleKeySaveSlots(int keyCode) {
		// Three steps by menuState. 0 chooses one of three slots with left and right (cursor 0 to
		// 2), 3 asks for confirmation, and 1 and 2 show the result until any key.
		if (menuState == 0) {
			switch (keyCode) {
			case 16:
			case 4096:
				menuState = 3;
				selectionLocked = 0;
				break;
			// 8192 leaves the chooser and returns to the world.
			case 8192:
				cursor = 0;
				menuState = 0;
				menuCursor = 0;
				menuMode = 0;
				Camera.clampToMap();
				setGameMode(0);
				break;
			case 65536:
				cursor = (cursor != 0) ? cursor - 1 : 0;
				break;
			case 131072:
				cursor = (cursor != 2) ? cursor + 1 : 2;
				break;
			}
		} else if (menuState == 3) {
			switch (keyCode) {
			case 16:
			case 4096:
				if (selectionLocked == 0) {
					// Saving is refused (result 2) while the map has platforms and platform 0
					// reports blocking; a map with no platforms at all may save.
					if ((platforms != null) && (!platforms[0].isBlocking())) {
						if (ResourceLoader.saveGame(cursor)) {
							cursor = 0;
							menuState = 1;
						} else {
							cursor = 0;
							menuState = 2;
						}
					} else if (platforms == null) {
						if (ResourceLoader.saveGame(cursor)) {
							cursor = 0;
							menuState = 1;
						} else {
							cursor = 0;
							menuState = 2;
						}
					} else {
						cursor = 0;
						menuState = 2;
					}
				} else {
					menuState = 0;
				}
				break;
			case 8192:
				menuState = 0;
				break;
			}
		} else if (keyCode != 0) {
			cursor = 0;
			menuState = 0;
			menuCursor = 0;
			menuMode = 0;
			Camera.clampToMap();
			setGameMode(0);
		}
	}

	public static final void resetAll() {
		QuestManager.reset();
		// Nor an event battle that the last game started and lost.
		Story.firstEventBattle = Story.secondEventBattle = Story.thirdEventBattle = false;
		// A new game keeps no money, bag or worn equipment of the last one.
		Inventory.money = 0;
		Tables.resetTables();
		for (int i = 0; i < Inventory.items.length; i++) Inventory.items[i] = -1;
		// The lead ('#') starts with the first party slot.
		Settings.activeRole = 0;
		Game.heroIndex = 0;
		// A new game's first encounter is the tutorial battle (state 9); winning it clears this.
		SceneFlags.altScene = true;
		ResourceLoader.refreshRole(0);
		ResourceLoader.refreshRole(1);
		ResourceLoader.refreshRole(2);
		flagQ = false;
		// The panel pieces a continued game loads in handleSelection (the collect game's result,
		// the mission screen).
		ResourceLoader.prepareScreen(11);
	}

	public final void handleKeySoundPrompt(int keyCode) {
		// 5 or 4096 turns sound on and starts the music, and 8192 leaves it off; both then
		// continue through afterPaymentCheck.
		switch (keyCode) {
		default:
			break;
		case 16:
		case 4096:
			ResourceLoader.soundOn = true;
			musicPlayer.play();
			afterPaymentCheck();
			break;
		case 8192:
			ResourceLoader.soundOn = false;
			afterPaymentCheck();
		}
	}

	public static final void drawGameOverScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// The overlay alpha rises by 4 per paint (4, 8, ... 92, then 95). The text appears once it
		// passes 85, from the 22nd paint (88).
		fadeTimer = fadeTimer < 95 ? fadeTimer + 4 : 95;
		// Alpha 95 over 16711680 gives a translucent red layer; a new 76,800-int buffer is built
		// on each paint.
		fadeBuffer = makeIntArray(240, 320, fadeTimer, 16711680);
		g.drawRGB(fadeBuffer, 0, 240, 0, 0, 240, 320, true);

		if (fadeTimer > 85) {
			ResourceLoader.drawText(g, "Chi\u1ebfn \u0111\u1ea5u th\u1ea5t b\u1ea1i", 120, 80, 16711680, 17);
		}
	}

	/**
	 * Revives fallen party members with 1 hp.
	 */
	public static final void reviveFallenRoles() {
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].active && roles[i].isDead()) {
				roles[i].setState((byte) 0);
				roles[i].hp = 1;
				roles[i].cooldown = 0;
			}
		}
	}

	public static final boolean isAnyRoleDisabled() {
		// True when any battle slot's role is disabled, except that under battleType 2 it is
		// always false.
		for (int i = 0; i < roleIndexes.length; i++) {
			if (roles[roleIndexes[i]].disabled && battleType != 2) {
				return true;
			}
		}

		return false;
	}

	public static final void setDrawEntry(int slotIndex, int category, int actorIndex, int anchorY) {
		// One drawList row: category (which array drawActors uses and how it draws), the index in
		// that array, and the y used for sorting.
		drawList[slotIndex][0] = category;
		drawList[slotIndex][1] = actorIndex;
		drawList[slotIndex][2] = anchorY;
	}

	/**
	 * Bubble sorts the draw list by its y key, swapping with xor.
	 */
	public static final void sortDrawList(int length) {
		drawCount = length;
		// Larger keys move later and so are drawn over smaller ones; keys 120 and 80 become 80 and
		// 120. A row whose category is 0 is not compared from its own position. The XOR swap needs
		// two distinct rows, which j and j + 1 always are.
		for (int i = length; --i >= 0; ) {
			for (int j = 0; j < i; j++) {
				if (drawList[j][0] != 0) {
					if (drawList[j][2] > drawList[(j + 1)][2]) {
						drawList[j][0] ^= drawList[(j + 1)][0];
						drawList[(j + 1)][0] ^= drawList[j][0];
						drawList[j][0] ^= drawList[(j + 1)][0];

						drawList[j][1] ^= drawList[(j + 1)][1];
						drawList[(j + 1)][1] ^= drawList[j][1];
						drawList[j][1] ^= drawList[(j + 1)][1];

						drawList[j][2] ^= drawList[(j + 1)][2];
						drawList[(j + 1)][2] ^= drawList[j][2];
						drawList[j][2] ^= drawList[(j + 1)][2];
					}
				}
			}
		}
	}

	public static final void setupParty(int partyType) {
		// heroTypes[0] stays 0, so the first walker is role 0 in every party.
		activeIndex = partyType;
		// partyType picks the party: 1 gives role 0; 2 gives roles 0 and 2; 3 gives roles 0, 1
		// and 2; 4 gives roles 0 and 1. Roles left out are deactivated.
		switch (partyType) {
		case 1:
			heroTypes = new int[1];
			roles[1].setActive(false);
			roles[2].setActive(false);
			break;
		case 2:
			heroTypes = new int[2];
			heroTypes[1] = 2;
			roles[1].setActive(false);
			break;
		case 3:
			heroTypes = new int[3];
			heroTypes[1] = 1;
			heroTypes[2] = 2;
			break;
		case 4:
			heroTypes = new int[2];
			heroTypes[1] = 1;
			roles[2].setActive(false);
			break;
		}

		// Party type 4 has two walkers.
		if (partyType > 3) {
			heroCount = 2;
		}
		else {
			heroCount = partyType;
		}
		heroes = new Hero[heroCount];
		// A fresh trail of 20 entries with 4 values each comes with the new party.
		Hero.trail = new int[20][4];
		for (int i = 0; i < heroes.length; i++) {
			// Each walker gets its role type and an offset of heroSpacing × index. Its role is set
			// up again at its current level and activated.
			heroes[i] = new Hero(heroTypes[i], heroSpacing * i);
			roles[heroTypes[i]].initRole(heroTypes[i], roles[heroTypes[i]].level);
			roles[heroTypes[i]].setActive(true);
		}
	}

	/**
	 * Collects every visible object into the draw list and sorts it.
	 */
	public static final void buildDrawList() {
		// The camera rectangle, 240×320 from the camera's top-left, decides visibility.
		int[] visibleArea = { Camera.cameraX, Camera.cameraY, 240, 320 };
		int count = 0;

		// Each of the heroCount walkers is listed, keyed by its feet y.
		for (int i = 0; i < heroCount; i++) {
			setDrawEntry(count, 1, i, heroes[i].y);
			count++;
		}

		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].active && sprites[i].collides(visibleArea)) {
				// Sprites are keyed by their feet y, except categories 6 and 7, which are keyed by
				// their top. Category 9 adds two rows: its top part (category 13) at its top, and
				// its body at its middle plus offsetFor.
				switch (sprites[i].category) {
				case 6:
				case 7:
					setDrawEntry(count, 2, i, sprites[i].y - sprites[i].height);
					break;
				case 9:
					setDrawEntry(count, 13, i, sprites[i].y - sprites[i].height);
					count++;
					setDrawEntry(count, 2, i, sprites[i].y -
							(sprites[i].height >> 1) + sprites[i].offsetFor(
									sprites[i].height));
					break;
				default:
					setDrawEntry(count, 2, i, sprites[i].y);
					break;
				}
				count++;
			}
		}

		for (int i = 0; i < extraSprites.length; i++) {
			if (extraSprites[i].active && extraSprites[i].collides(visibleArea)) {
				setDrawEntry(count, 3, i, extraSprites[i].y);
				count++;
			}
		}
		if ((boss != null) && (boss.active) && boss.inRect(visibleArea[0], visibleArea[1], visibleArea[2], visibleArea[3])) {
			setDrawEntry(count, 4, 0, boss.y);
			count++;
		}

		if (frameTables != null) {
			// The hero's hit flag is cleared before hazards are listed.
			heroes[0].setHit(false);
			for (int i = 0; i < frameTables.length; i++) {
				if (frameTables[i].active && frameTables[i].inView(visibleArea)) {
					if (frameTables[i].kind == 0) {
						setDrawEntry(count, 8, i, frameTables[i].y -
								frameTables[i].height);
					} else {
						setDrawEntry(count, 8, i, frameTables[i].y);
					}
					count++;
				}
			}
		}

		if (platforms != null) {
			for (int i = 0; i < platforms.length; i++) {
				if (platforms[i].active && platforms[i].inView(visibleArea)) {
					if (platforms[i].kind != 5) {
						setDrawEntry(count, 9, i, platforms[i].y);
						count++;
					} else {
						setDrawEntry(count, 9, i, platforms[i].y - platforms[i].height);
						count++;
					}
				}
			}
		}
		if (movers != null) {
			for (int i = 0; i < movers.length; i++) {
				if (movers[i].active && movers[i].collides(visibleArea)) {
					if (movers[i].phase == 0) {
						setDrawEntry(count, 10, i, movers[i].y - movers[i].height);
						count++;
					} else {
						setDrawEntry(count, 10, i, movers[i].y);
						count++;
					}
				}
			}
		}
		if (actorViews != null) {
			for (int i = 0; i < actorViews.length; i++) {
				if (actorViews[i].active && actorViews[i].collides(visibleArea)) {
					// Action views get key -1, and some decorations and all bullets get key 0, so
					// they sort ahead of larger keys and draw under those rows.
					setDrawEntry(count, 15, i, -1);
					count++;
				}
			}
		}
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i] != null && obstacles[i].active
					&& obstacles[i].inRect(visibleArea[0], visibleArea[1], visibleArea[2], visibleArea[3])) {
				setDrawEntry(count, 11, i, obstacles[i].y - obstacles[i].height);
				count++;
			}
		}
		if (spawnSprites != null) {
			for (int i = 0; i < spawnSprites.length; i++) {
				if (spawnSprites[i].active && spawnSprites[i].collides(visibleArea)) {
					setDrawEntry(count, 12, i, spawnSprites[i].y + spawnSprites[i].height);
					count++;
				}
			}
		}
		// map decorations come in triples: image id, x, y
		if (Camera.decorations != null) {
			// Every decoration is listed, in view or not. Ids 0, 7 and 9 get key 0, and the others
			// get their y plus the height of the image picked by the id's absolute value.
			for (int i = 0; i < Camera.decorations.length / 3; i++) {
				switch (Camera.decorations[(i * 3)]) {
				case 0:
				case 7:
				case 9:
					setDrawEntry(count, 5, i, 0);
					break;
				default:
					setDrawEntry(count, 5, i, Camera.decorations[(2 + i * 3)] + Camera.decorationImages[Math.abs(Camera.decorations[(i * 3)])].getHeight());
					break;
				}
				count++;
			}
		}
		if (bullets != null) {
			for (int i = 0; i < bullets.length; i++) {
				if (bullets[i].active && bullets[i].collidesWith(visibleArea)) {
					setDrawEntry(count, 14, i, 0);
					count++;
				}
			}
		}
		// Every object adds rows to the same 100-row drawList.
		sortDrawList(count);
	}

	public static final void drawActors(Graphics g) {
		try {
			// The list is rebuilt and sorted on each paint, then each row is drawn by its
			// category.
			buildDrawList();
			for (int i = 0; i < drawCount; i++) {
				switch (drawList[i][0]) {
				case 1:
					// Heroes are hidden while a ghost walker is active, and while a skill is
					// active until its effect's frame passes 20. With Hero.overlay only heroes[0]
					// is drawn, and drawn still.
					if (Game.skillEffect.frame > 20) {
						if (!ghostHero.active) {
							if (Hero.overlay) {
								heroes[0].drawStill(g);
							} else if (gameMode != 10 && gameMode != 11) {
								heroes[drawList[i][1]].draw(g);
							} else {
								// In modes 10 and 11 heroes are drawn still and updated here,
								// since updateWorld skips their update in mode 10.
								heroes[drawList[i][1]].drawStill(g);
								heroes[drawList[i][1]].update();
							}
						}
					} else if (!Game.skillActive && !ghostHero.active) {
						if (Hero.overlay) {
							heroes[0].drawStill(g);
						} else if (gameMode != 10 && gameMode != 11) {
							heroes[drawList[i][1]].draw(g);
						} else {
							heroes[drawList[i][1]].drawStill(g);
							heroes[drawList[i][1]].update();
						}
					}
					break;
				case 2:
					sprites[drawList[i][1]].draw(g);
					break;
				case 3:
					extraSprites[drawList[i][1]].draw(g);
					break;
				case 4:
					boss.draw(g);
					break;
				case 5:
					Camera.drawDecoration(g, drawList[i][1]);
					break;
				case 8:
					frameTables[drawList[i][1]].draw(g);
					break;
				case 9:
					platforms[drawList[i][1]].draw(g);
					break;
				case 10:
					movers[drawList[i][1]].paint(g);
					break;
				case 11:
					obstacles[drawList[i][1]].draw(g);
					break;
				case 12:
					spawnSprites[drawList[i][1]].draw(g);
					break;
				case 13:
					sprites[drawList[i][1]].drawTop(g);
					break;
				case 14:
					bullets[drawList[i][1]].draw(g);
					break;
				case 15:
					actorViews[drawList[i][1]].paint(g);
				}
			}
		} catch (Exception e) {
			System.out.println("drawActor g   er:" + e);
		}
	}

	public static final void drawNameLabel(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// Text 128, centred in the bottom 30 px strip.
		int x = (240 - Drawable.MAIN_FONT.stringWidth(MathUtil.getText(35, 128))) / 2;
		int y = 290 + (30 - Drawable.MAIN_FONT.getHeight()) / 2;
		ResourceLoader.drawShadowStringColored(g, MathUtil.getText(35, 128), x, y, 20, 0, 7077884);
	}

	public static final void drawWorld(Graphics g) {
		try {
			// The animated map is used when mapId is not 0 and either the tile set is below 13 or
			// the map id is even.
			if ((Camera.mapId != 0) &&
					((Camera.tileSetId() < 13) || (Camera.mapId % 2 != 1))) {
				Camera.drawAnimatedMap(g);
			} else {
				Camera.drawMap(g);
			}
			// Layers in order: ground, sorted actors, achievements, battle start, foreground and
			// top. Then come the ghost walker, the HUD, damage numbers, flashes, messages, bars,
			// transition, fade, notice, quest bars and hints, with a running skill effect last.
			Camera.drawGround(g);
			drawActors(g);
			Achievements.draw(g);
			drawBattleStart(g);
			Camera.drawForeground(g);
			Camera.drawTop(g);
			if (ghostHero.active) {
				g.setClip(0, 0, 240, 320);
				ghostHero.drawGhost(g);
			}
			// frameCount counts world paints.
			Camera.frameCount += 1;
			MathUtil.drawStatusBar(g);
			MathUtil.drawHpBars(g);
			MathUtil.drawLabels(g);
			drawEffect(g);

			Settings.drawRedFlash(g);
			MathUtil.drawMessages(g);
			Game.drawStatus(g);
			Game.drawBar(g, 0);
			Game.drawBar(g, 1);
			MathUtil.drawSoftKeys(g);
			drawTransition(g);

			ScreenTransition.drawFade(g);
			drawNotice(g);
			// Quest scenes add black 30 px bars at the top and bottom.
			if (QuestManager.questFlag) {
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 30);
				g.fillRect(0, 290, 240, 30);
			}
			drawHint(g);
			if (!Game.skillActive) return;
			Game.skillEffect.draw(g, false);
		} catch (Exception e) {
			System.out.println(" drawGameWorld  game world draw err: " + e);
		}
	}

	/**
	 * Plays the battle start effect; the battle begins once it ends.
	 */
	public static final void drawBattleStart(Graphics g) {
		// While the effect plays, paused blocks world input. When it ends, only a battle that is
		// not a random encounter enters state 5 from here.
		if (!battleStartEffect.isFinished()) {
			paused = true;
			battleStartEffect.draw(g, false);
			if (battleStartEffect.isFinished()) {
				paused = false;
				Hero.resetView();
				if (!Settings.randomEncounter) setState(5);
			}
		}
	}

	public static final void updatePlatforms() {
		if (platforms != null) {
			for (int i = 0; i < platforms.length; i++)
				if (platforms[i].active)
					platforms[i].update();
		}
	}

	public static final boolean collidesWithPlayer(int x, int y, int w, int h,
			boolean useOffset) {
		// True when the hero's box overlaps a box whose x is its centre and whose y is its bottom;
		// touching edges count. useOffset shifts the hero's box by offsetX and offsetY. A hero at
		// x 100 with width 16 spans 92 to 108.
		int left = heroes[0].x - (heroes[0].width >> 1);
		int top = heroes[0].y - heroes[0].height;
		int width = heroes[0].width;
		int height = heroes[0].height;
		x -= (w >> 1);
		if ((left + (useOffset ? heroes[0].offsetX : 0) <= x + w) &&
				(left + width + (useOffset ? heroes[0].offsetX : 0) >= x) &&
				(top + (useOffset ? heroes[0].offsetY : 0) <= y) &&
				(top + height + (useOffset ? heroes[0].offsetY : 0) >= y - h)) {
			return true;
		}
		return false;
	}

	public static final boolean collidesWithBox(int x, int y, int w, int h,
			boolean useOffset) {
		// Here x and y are the box's top-left. The boxes overlap when their joint span on each
		// axis is less than their summed sizes, so touching edges do not count. Hero span 92 to
		// 108 and a box at x 100, w 10 give a joint span of 18, which is less than 26.
		int left = heroes[0].x - (heroes[0].width >> 1);
		int top = heroes[0].y - heroes[0].height;
		int width = heroes[0].width;
		int height = heroes[0].height;

		int sx = useOffset ? left + heroes[0].offsetX : left;
		int sy = useOffset ? top + heroes[0].offsetY : top;
		int minX;
		int maxX;
		if (sx < x) {
			minX = sx;
			maxX = x + w;
		} else {
			minX = x;
			maxX = sx + width;
		}
		int minY;
		int maxY;
		if (sy < y) {
			minY = sy;
			maxY = y + h;
		} else {
			minY = y;
			maxY = sy + height;
		}
		if ((maxX - minX < width + w) && (maxY - minY < height + h)) {
			return true;
		}
		return false;
	}

	public static final void breakObstacles(int[] bounds) {
		for (int i = 0; i < obstacles.length; i++) {
			// Before each test the rectangle is shifted right by half the obstacle's width and
			// down by its height.
			if ((obstacles[i].active) && (obstacles[i].isBreakable()) &&
					(obstacles[i].inRect(bounds[0] +
							obstacles[i].width / 2, bounds[1] +
							obstacles[i].height, bounds[2], bounds[3]))) {
				obstacles[i].breakApart();
			}
		}
	}

	/**
	 * The hero's feet meet the map's objects each update: hazards hurt (handleHit), breakable
	 * obstacles break (breakObstacles), and a closed switch or chest under them waits for 5.
	 */
	public static final void touchObjects() {
		// A 12×8 px box centred on the hero's x and ending at its y.
		int[] feet = {heroes[0].x - 6, heroes[0].y - 8, 12, 8};
		handleHit(feet);
		breakObstacles(feet);
		ActorView.clearAll();
		for (int i = 0; actorViews != null && i < actorViews.length; i++) {
			if (actorViews[i].active && actorViews[i].phase == 0 && actorViews[i].collides(feet)) {
				actorViews[i].markActive();
			}
		}
	}

	/**
	 * A hazard's hit costs the leader damageValue hp; it wounds him but does not kill him.
	 */
	public static final void loseHp() {
		Role role = roles[Settings.activeRole];
		role.hp = Math.max(1, role.hp - damageValue);
	}

	public static final void drawTransition(Graphics g) {
		// In gameMode 12, black bars transitionSize px tall close in from the top and bottom.
		if (gameMode == 12) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, transitionSize);
			g.fillRect(0, 320 - transitionSize, 240, transitionSize);
		}
	}

	public static final void drawHint(Graphics g) {
		// Reads as canOpen() or (a target exists and the mode is not 10 or 11).
		// prepareInteraction(false) also sets the target's savedFacing to -1 on every paint, so
		// resetDialog will not restore that facing.
		if (ActorView.canOpen() || prepareInteraction(false) && gameMode != 10 && gameMode != 11) {
			if (ActorView.canOpen()) {
				ResourceLoader.drawText(g, "\u1ea4n ph\u00edm 5 \u0111\u1ec3 m\u1edf",
						heroes[0].x - Camera.cameraX - 8, heroes[0].y -
						Camera.cameraY - 55, 16777215, 20);
				return;
			}
			if ((gameMode != 24) &&
					(gameMode != 17) &&
					(sprites[Hero.targetSprite].active))
				drawTip(g, sprites[Hero.targetSprite].tipType);
		}
	}

	public static final void drawTip(Graphics g, int tipType) {
		// Tip text above the bottom bar: types 3, 4 and 15 or 16 have their own texts, and every
		// other type uses text 131.
		int fontH = Drawable.MAIN_FONT.getHeight();
		switch (tipType) {
		case 3:
			ResourceLoader.drawText(g, MathUtil.getText(35, 130), 120, 290 - fontH, 16777215, 17);
			return;
		case 4:
			ResourceLoader.drawText(g, MathUtil.getText(35, 134), 120, 290 - fontH, 16777215, 17);
			return;
		case 16:
		case 15:
			ResourceLoader.drawText(g, MathUtil.getText(35, 129), 120, 290 - fontH, 16777215, 17);
			return;
		default:
			ResourceLoader.drawText(g, MathUtil.getText(35, 131), 120, 290 - fontH, 16777215, 17);
			return;
		}
	}

	public static final void updateWorld() {
		ScreenTransition.update();
		// While transitionId is 1 only the transition runs.
		if (ScreenTransition.transitionId == 1) return;
		// The hero moves, takes the sprite at its middle as target and touches objects, unless a
		// ghost walker is active or the mode is 10.
		if ((!ghostHero.active) && (gameMode != 10) && (heroes[0] != null)) {
			heroes[0].update();
			pickActor(heroes[0].x, heroes[0].y - (heroes[0].height >> 1));
			touchObjects();
		}
		updatePlatforms();
		if (spawnSprites != null) {
			for (int i = 0; i < spawnSprites.length; i++) {
				if (spawnSprites[i].active) spawnSprites[i].animate();
			}
		}
		if (frameTables != null) {
			for (int i = 0; i < frameTables.length; i++) {
				if (frameTables[i].active) frameTables[i].update();
			}
		}
		if (movers != null) {
			for (int i = 0; i < movers.length; i++)
				movers[i].update();
		}
		if (gameMode != 10) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i].active) sprites[i].update();
			}
		}
		if (gameMode != 10) {
			for (int i = 0; i < extraSprites.length; i++) {
				if (extraSprites[i].active) extraSprites[i].update();
			}
		}
		addBlockers();
		if (gameMode == 10) {
			Achievements.update();
		}
		updateEnergy();
		if (cooldown > 0)
			cooldown -= 1;
		Achievements.tick();
		Camera.updateEffects();
		// Quest 2 finds Tina in the forest (map 2 stands for Thí Luyện Sâm Lâm).
		if ((QuestManager.currentQuest == 2) && (QuestManager.questValues[2] == 0) &&
				(ScreenTransition.progress == 0) && (Camera.mapId == 2)) {
			QuestManager.questValues[2] = 2;
			QuestManager.tryAdvance(-1);
		}
		// Quest 3 finds the spirit in the field (Thí Luyện Sơn Mạch): its kills count from here.
		if ((QuestManager.currentQuest == 3) && (QuestManager.questValues[3] == 0) &&
				(ScreenTransition.progress == 0) && (Camera.mapId == 1)) {
			QuestManager.questValues[3] = 1;
			QuestManager.showHint = true;
			hintText = QuestManager.getDialogue(3, 1);
		}
		// Quests 4 and 7 at step 1 are completed on the return to map 0, which also clears NPC
		// mark 5.
		if ((QuestManager.currentQuest == 4) && (QuestManager.questValues[4] == 1) &&
				(ScreenTransition.progress == 0) && (Camera.mapId == 0)) {
			QuestManager.questValues[4] = 2;
			QuestManager.npcMarks[5] = 0;
			QuestManager.tryAdvance(-1);
		}
		if ((QuestManager.currentQuest == 7) && (QuestManager.questValues[7] == 1) &&
				(ScreenTransition.progress == 0) && (Camera.mapId == 0)) {
			QuestManager.questValues[7] = 2;
			QuestManager.npcMarks[5] = 0;
			QuestManager.tryAdvance(-1);
		}
	}

	/**
	 * Standing at a rest spot slowly restores hp and mp.
	 */
	public static final void updateEnergy() {
		// Each role regains 1 hp (up to maxHp + bonusMaxHp) and 1 mp per frame while on an active
		// category 5 sprite.
		if (Hero.targetSprite != -1) {
			SpriteDataTables target = sprites[Hero.targetSprite];
			if ((target.category == 5) && (target.active)) {
				for (int i = 0; i < roles.length; i++) {
					if (roles[i].hp < roles[i].maxHp + roles[i].bonusMaxHp) {
						restoring = true;
						roles[i].hp += 1;
						if (roles[i].hp >= roles[i].maxHp +
								roles[i].bonusMaxHp) {
							restoring = false;
							roles[i].hp = (roles[i].maxHp +
									roles[i].bonusMaxHp);
						}
					}
					if (roles[i].mp < roles[i].maxMp) {
						roles[i].mp += 1;
						restoring = true;
						if (roles[i].mp >= roles[i].maxMp) {
							restoring = false;
							roles[i].mp = roles[i].maxMp;
						}
					}
				}

				return;
			}
		} else {
			restoring = false;
		}
	}

	public static final void syncPlayer() {
		// Ends the ghost walker: heroes[0] takes its position and the view is reset.
		if (ghostHero.active) {
			heroes[0].x = ghostHero.x;
			heroes[0].y = ghostHero.y;
			ghostHero.setActive(false);
			Hero.resetView();
		}
	}

	public final void handleKeyInput(int keyCode) {
		// Runs every tick with the press or 0; nothing happens while paused or while a fade runs.
		if (paused) return;
		if (fadeStage == 0)
		switch (keyCode) {
		// 5 first opens an openable action view, then remembers the targeted sprite's direction
		// and interacts with it.
		case 16:
			try {
				if (actorViews != null && ActorView.canOpen()) {
					onInteract();
				}
				if (Hero.targetSprite == -1) break;
				SpriteDataTables target = sprites[Hero.targetSprite];
				target.savedFacing = target.direction;
				interactWithTarget();
			} catch (Exception e) {
				System.out.println(" inputGameWorld  : , er:" + e);
			}
			break;
		// 0 opens the status screen (gameMode 2) with pending level 70.
		case 32:
			statusOpen = true;
			ResourceLoader.loadStep = 0;
			cursor = 0;
			transitionSize = 1;
			menuState = 0;
			setGameMode(2);
			game.openStatus();
			setPendingAction(70);
			break;
		// 7 opens gameMode 2 with Game.tab 1 through openItems; 9 toggles the hint banner and
		// restarts its scroll.
		case 256:
			statusOpen = true;
			setGameMode(2);
			Game.tab = 1;
			game.openItems();
			break;
		case 512:
			QuestManager.showHint = (!QuestManager.showHint);
			if (QuestManager.showHint) scrollPos = 0;
			break;
		case 1024:
			break;
		case 2048:
			// cycle the party leader
			switch (slotOrder.length) {
			case 1:
				Settings.activeRole = slotOrder[0];
				Game.heroIndex = 0;
				break;
			case 2:
				// activeRole is a slot position here and a role index after the lookup. With
				// slotOrder {0, 2}: 0 becomes 1, then role 2; the next press gives 3, which wraps
				// to 0, then role 0.
				Game.heroIndex += 1;
				Settings.activeRole += 1;
				if (Settings.activeRole > 1) {
					Game.heroIndex = 0;
					Settings.activeRole = 0;
				}
				Settings.activeRole = slotOrder[Settings.activeRole];
				break;
			// With three members, activeRole goes 0, 1, 2 and back to 0; slotOrder {0, 1, 2} gives
			// the same role numbers.
			case 3:
				Settings.activeRole += 1;
				Game.heroIndex += 1;
				if (Settings.activeRole > 2) {
					Game.heroIndex = 0;
					Settings.activeRole = 0;
				}
				Settings.activeRole = slotOrder[Settings.activeRole];
			}
			break;
		// 4096 opens gameMode 2 with pending level 0.
		case 4096:
			targetLevel = 0;
			ResourceLoader.loadStep = 0;
			cursor = 0;
			transitionSize = 1;
			menuState = 0;
			setGameMode(2);
			break;
		default:
			// Other keys, 0 included, reach heroes[0] once waitFrames is -1. Until then each call
			// lowers it, so it counts ticks.
			if (!ghostHero.active) {
				if (waitFrames <= -1) heroes[0].handleKey(keyCode);
				if (waitFrames != -1) waitFrames -= 1;
			}
		}
	}

	public final void interactWithTarget() {
		// Acts on the targeted sprite by its category. Talk categories open a dialog when
		// getDialogueId gives a positive id, and 1 and 2 otherwise open Menu pages 0 and 4.
		// Category 5 opens the save menu, 6 and 7 the collect game, 9 the trap screen and 10 a
		// warp; 14 takes a crystal and 25 marks an achievement as pending.
		int nextDialog = 0;
		if (Hero.targetSprite != -1) {
			SpriteDataTables target = sprites[Hero.targetSprite];
			switch (target.category) {
			case -1:
				break;
			case 0:
				if ((nextDialog = QuestManager.getDialogueId(5)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				break;
			case 1:
				if ((nextDialog = QuestManager.getDialogueId(6)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				else
				{
					Menu.page = 0;
					menuTarget = 7;
					setGameMode(3);
				}
				break;
			case 2:
				if ((nextDialog = QuestManager.getDialogueId(7)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				else
				{
					Menu.page = 4;
					menuTarget = 7;
					setGameMode(3);
				}
				break;
			case 3:
				startDialogSlot(QuestManager.getDialogueId(8), 6);
				break;
			case 4:
				startDialogSlot(QuestManager.getDialogueId(9), 6);
				break;
			case 5:
				if (target.active) {
					setGameMode(22);
				}
				break;
			case 6:
				rewardBase = 6;
				rewardOffset = 74;
				// Repeated values weight the draw. Of rewardTableB's 8 entries four are 2, two are
				// 1 and two are 0.
				pendingSymbol = rewardTableB[ResourceLoader.randomRange(0, rewardTableB.length - 1)];
				// An inactive target draws a symbol but starts nothing. Category 6 also adds 1
				// gold, up to 999.
				if (target.active) {
					setGameMode(17);
					QuestManager.advanceTimer(3);
					QuestManager.advanceTimer(4);
					QuestManager.advanceTimer(5);
					streakB += 1;
					gold += 1;
					if (gold > 999) gold = 999;
				}
				break;
			case 7:
				rewardBase = 0;
				rewardOffset = 68;
				// Of rewardTableA's 21 entries six are 0, five are 1, four are 2, three are 3, two
				// are 4 and one is 5.
				pendingSymbol = rewardTableA[ResourceLoader.randomRange(0, rewardTableA.length - 1)];
				if (target.active) {
					QuestManager.advanceTimer(3);
					QuestManager.advanceTimer(4);
					QuestManager.advanceTimer(5);
					setGameMode(17);
					streakA += 1;
				}
				break;
			case 8:
				break;
			case 9:
				Trap.open();
				setGameMode(15);
				ScreenTransition.start(0);
				break;
			case 10:
				// A warp stone covers the screen, then checkActions moves the hero to its target.
				SpriteDataTables.warpTarget = target.warp;
				ScreenTransition.start(1);
				break;
			case 14:
				// crystalCount marks slotUnlocked entries in order and stops counting at 10.
				if (QuestManager.crystalCount < slotUnlocked.length) {
					slotUnlocked[QuestManager.crystalCount] = -1;
				}
				QuestManager.crystalCount += 1;
				if (QuestManager.crystalCount >= 10) {
					QuestManager.crystalCount = 10;
					// The tenth crystal is quest 8's step 1 to 2, which onChoice leaves to the count.
					if (QuestManager.getCurrentQuest() == 8 && QuestManager.getQuestValue(8) == 1) {
						QuestManager.setQuestValue(8, 2);
					}
				}
				hintText = "\u1ede b\u00ean trong T\u1eed Vong S\u00e2m L\u00e2m t\u00ecm ki\u1ebfm" + QuestManager.crystalCount + "/10" + "Kh\u1ed1i Ma L\u1ef1c Th\u1ee7y Tinh";

				target.setActive(false);
				// A taken crystal is no target any more: another 5 does not count it again.
				Hero.targetSprite = -1;
				break;
			case 20:
				if ((nextDialog = QuestManager.getDialogueId(10)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				break;
			case 21:
				if ((nextDialog = QuestManager.getDialogueId(11)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				break;
			case 22:
				if ((nextDialog = QuestManager.getDialogueId(15)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				break;
			case 23:
				if ((nextDialog = QuestManager.getDialogueId(13)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				break;
			case 24:
				if ((nextDialog = QuestManager.getDialogueId(14)) > 0) {
					startDialogSlot(nextDialog, 6);
				}
				break;
			case 25:
				Achievements.pending = true;
			}
		}
	}

	public final void onInteract() {
		// Opens each action view whose id matches ActorView.targetId(), then finishes the last one
		// matched.
		int index = -1;
		for (int i = 0; i < actorViews.length; i++) {
			if (actorViews[i].id() == ActorView.targetId()) {
				actorViews[i].open();
				index = i;
			}
		}
		if (index != -1) {
			actorViews[index].finish();
		}
	}

	public static final void addBlockers() {
		// Adds a 16 px wide block for each hero, sprite and extra sprite row of the last draw
		// list: 26 px tall above the feet, or 16 px for extras. It uses drawCount from the last
		// paint.
		for (int i = 0; i < drawCount; i++) {
			switch (drawList[i][0]) {
			case 1:
				if (heroes == null) break;
				Camera.addBlock(heroes[0].x - 8,
						heroes[0].y - 26, heroes[0].x + 8,
						heroes[0].y);
				break;
			case 2:
				if (sprites == null) break;
				Camera.addBlock(sprites[drawList[i][1]].x - 8,
						sprites[drawList[i][1]].y - 26, sprites[drawList[i][1]].x + 8,
						sprites[drawList[i][1]].y);
				break;
			case 3:
				if (extraSprites == null) break;
				Camera.addBlock(extraSprites[drawList[i][1]].x - 8,
						extraSprites[drawList[i][1]].y - 16, extraSprites[drawList[i][1]].x + 8,
						extraSprites[drawList[i][1]].y);
			}
		}
	}

	public static final void toggleBlink() {
		// blinkTicks counts 0 to 6, so blinkOn flips on every seventh call.
		if (blinkTicks > 5) {
			blinkTicks = 0;
			blinkOn = (!blinkOn);
		} else {
			blinkTicks += 1;
		}
	}

	public static final void drawMenuItems(Graphics g, int cursor) {
		int arrowOffset;
		g.setClip(0, 0, 240, 320);
		// The arrow's x is 70, 120 or 170 for cursor 0 to 2 (45 + cursor × 50 + 25).
		g.drawImage(ResourceLoader.gameMenuImages[0], 38, 56, 20);
		toggleBlink();
		// the arrow bobs up and down
		if (blinkOn) arrowOffset = 37; else arrowOffset = 45;

		ResourceLoader.drawRegion(g, ResourceLoader.arrowImages[1], 0, 0, 8, 10, 1,
				45 + cursor * 50 + 25, 50 + arrowOffset, 17);

		g.setClip(0, 0, 240, 320);
		g.setClip(0, 0, 240, 320);
		g.setColor(12910353);
		ResourceLoader.drawShadowStringColored(g, MathUtil.getText(35, 21), 120, 170, 17, 160767, 12910354);
	}

	public static final void computeRatio(int value, int divisor, int unused) {
		// pageIndex becomes value / divisor, or 0 when value is smaller: 7 and 3 give 2.
		pageIndex = 0;
		if (value < divisor)
		{
			pageIndex = 0;
			return;
		}
		pageIndex = value / divisor;
	}

	public final void onSelect(int key) {
		// Any key on the reward screen grants mission missionIndex, marks the boss beaten in
		// mapFlags and returns to the world.
		if (key != 0) {
			QuestManager.grantReward(missionIndex);
			mapFlags[boss.flagIndex] = 1;
			// A boss's flag is its quest (4: Hồng Long, 7: Lục Long): beaten, that quest is at step
			// 1, which the return to the town completes.
			if (QuestManager.currentQuest == boss.flagIndex) QuestManager.setQuestValue(boss.flagIndex, 1);
			setGameMode(0);
		}
	}

	public static final void setShopPage(int keeper, int choice) {
		// Keeper 0 with choice 0, 1 or 2 gives Menu pages 4, 5 or 6; keepers 1, 2 and 3 give pages
		// 3, 2 and 1.
		switch (keeper) {
		case 0:
			switch (choice) {
			case 0:
				Menu.page = 4;
				break;
			case 1:
				Menu.page = 5;
				break;
			case 2:
				Menu.page = 6;
			}
			break;
		case 1:
			Menu.page = 3;
			break;
		case 2:
			Menu.page = 2;
			break;
		case 3:
			Menu.page = 1;
		}
	}

	/**
	 * Battle counterpart of setupParty's party choice. slotOrder lists the role in each slot.
	 */
	public static final void setupSlots() {
		switch (activeIndex) {
		case 1:
			roleIndexes = new int[1];
			slotOrder = new byte[1];
			slotOrder[0] = 0;
			break;
		case 2:
			roleIndexes = new int[2];
			roleIndexes[1] = 2;
			slotOrder = new byte[2];
			slotOrder[0] = 0;
			slotOrder[1] = 2;
			break;
		case 3:
			roleIndexes = new int[3];
			roleIndexes[1] = 1;
			roleIndexes[2] = 2;
			slotOrder = new byte[3];
			slotOrder[0] = 0;
			slotOrder[1] = 1;
			slotOrder[2] = 2;
			break;
		case 4:
			roleIndexes = new int[2];
			roleIndexes[1] = 1;
			slotOrder = new byte[2];
			slotOrder[0] = 0;
			slotOrder[1] = 1;
		}

		// Party types above 3 have two members, as in setupParty.
		int members = activeIndex;
		if (members > 3)
			members = 2;
		for (int i = 0; i < members; i++) {
			if (roles[slotOrder[i]].active) {
				// Slot anchors are (30, 213) for slot 0, (30, 183) for slot 1 and (30, 243) for
				// slot 2, each role's image is loaded, and its counters are reset.
				if (i == 0) roles[slotOrder[i]].setAnchor(30, 213);
				else if (i == 1) roles[slotOrder[i]].setAnchor(30, 183);
				else roles[slotOrder[i]].setAnchor(30, 243);
				slotMap[i] = (byte) i;
				roles[slotOrder[i]].frameIndex = 0;
				roles[slotOrder[i]].resetCounters();
				ResourceLoader.loadPlayerImage(roles[slotOrder[i]].typeId + 7);
			} else {
				slotMap[i] = -1;
			}
			// partyOrder starts in slot order for every slot, active or not.
			ResourceLoader.partyOrder[i] = (byte) i;
		}
	}

	public static final void resetWorld() {
		// Drops the last map's objects and images and resets fades and the game before the battle
		// slots are rebuilt.
		if (QuestManager.questFlag) ResourceLoader.cityMap = ResourceLoader.loadData(3, "7");
		ResourceLoader.mapData = null;
		frameTables = null;
		platforms = null;
		boss = null;
		movers = null;
		spawnSprites = null;
		actorViews = null;
		FrameDataTables.clearImages();
		ActorView.clearAll();
		MathUtil.clearEffects();
		ResourceLoader.clearMap();
		ResourceLoader.tileData = null;
		for (int i = 0; i < obstacles.length; i++)
			obstacles[i].setActive(false);
		resetFade();
		Game.reset();
		System.gc();
		setupSlots();
		Trap.worldMap = Camera.mapId;
		ActorDataLoader.load(3);
		// The item table the map's prizes pay from (the collect game, quest rewards).
		ActorDataLoader.load(6);
		ActorDataLoader.load(4);
		// applyActorLoad walks spawnQueue, so it must hold rows by this point; it is null
		// afterwards.
		applyActorLoad();
		QuestManager.startQuest(QuestManager.getCurrentQuest());
		ActorDataLoader.load(0);
		ActorDataLoader.load(1);
		ActorDataLoader.load(2);
		// The camera and map are reloaded after the objects, and transition 0 and a HUD reset
		// follow.
		camera.reload();
		ResourceLoader.loadMap();
		ResourceLoader.loadMapObjects();
		ScreenTransition.start(0);
		MathUtil.resetHud();
	}

	public static final void initGame() {
		// Builds the long-lived loader, camera, menu and settings and fresh pools. It runs after
		// the loop thread has started; the logo state's code here reads none of these objects.
		heroes[0] = new Hero();
		loader = new ResourceLoader();
		camera = new Camera();
		menu = new Menu();
		new Settings();
		resetArrays();
		for (int i = 0; i < slotUnlocked.length; i++)
			slotUnlocked[i] = 0;
		ActorDataLoader.preload(7);
		ActorDataLoader.preload(8);
		flagU = false;
		ResourceLoader.loadStep = 0;
		Menu.setPosition(100, 315);
	}

	public static final void resetArrays() {
		// Only indices below Achievements.unlocked.length are refilled. A pool longer than that
		// keeps its old objects past that point.
		for (int i = 0; i < Achievements.unlocked.length; i++) {
			if (i < roles.length) {
				roles[i] = new Role();
				actors[i] = new Actor();
			}
			if (i < enemies.length)
				enemies[i] = new Cell();
			if (i < items.length)
				items[i] = new Item();
			if (i < traps.length)
				traps[i] = new Cell();
			if (i < effects.length)
				effects[i] = new Effect();
			if (i < Bullet.ownedKeys.length) {
				Bullet.ownedKeys[i] = 0;
			}
			if (i < mapFlags.length)
				mapFlags[i] = 0;
			if (i < Settings.slots.length)
				Settings.slots[i] = new Slot();
			if (i < obstacles.length)
				obstacles[i] = new Obstacle();
			Achievements.unlocked[i] = -1;
			if (i < MathUtil.unlockFlags.length)
				MathUtil.unlockFlags[i] = 0;
			if (i < sprites.length)
				sprites[i] = new SpriteDataTables();
		}
	}

	public static final int findFreeEffect() {
		// Index of the first finished effect, or -1 while all three are running.
		for (int i = 0; i < effects.length; i++) {
			if (effects[i].isFinished()) {
				return i;
			}
		}
		return -1;
	}

	public static final void drawFloaters(Graphics g) {
		// Draws each running effect with true as its second argument.
		for (int i = 0; i < effects.length; i++)
			if (!effects[i].isFinished()) {
				effects[i].draw(g, true);
			}
	}

	/**
	 * Sets up the monsters of a new battle.
	 */
	public static final void respawn() {
		ResourceLoader.battleTurn = 0;
		Settings.clear();
		Actor.clearBattle();
		hitCount = 0;
		MathUtil.clearEffects();
		Settings.prepare();
		setupSlots();
		// Pairs for the three monster spots, (210, 183), (210, 213) and (210, 243), passed as the
		// two spawn coordinates.
		short[] positions = {210, 183, 210, 213, 210, 243};
		for (int i = 0; i < actors.length; i++)
			actors[i].targetIndex = -1;
		ResourceLoader.battleExp = 0;
		ResourceLoader.battleMoney = 0;
		for (int i = 0; i < actorCount; i++) {
			// Event battles use the first kind of groups 9, 10 and 11, placed 38 px left and 38 px
			// lower. They set exp and money to that one monster's values instead of summing.
			if (Story.firstEventBattle) {
				byte kind = ResourceLoader.monsterGroups[9][0];
				for (int ii = 0; ii < ResourceLoader.monsterData[kind].length; ii++) {
					System.out.print(ResourceLoader.monsterData[kind][ii] + "  ");
				}
				actors[i].spawn(
						ResourceLoader.monsterData[kind], i,
						positions[i * 2] - 38, positions[i * 2 + 1] + 38,
						kind);
				ResourceLoader.loadMonsterImage(ResourceLoader.monsterData[kind][7]);
				ResourceLoader.battleExp = ResourceLoader.monsterData[kind][5];
				ResourceLoader.battleMoney = ResourceLoader.monsterData[kind][3];
			} else if (Story.secondEventBattle) {
				byte kind = ResourceLoader.monsterGroups[10][0];
				actors[i].spawn(
						ResourceLoader.monsterData[kind], i,
						positions[i * 2] - 38, positions[i * 2 + 1] + 38,
						kind);
				ResourceLoader.loadMonsterImage(ResourceLoader.monsterData[kind][7]);
				ResourceLoader.battleExp = ResourceLoader.monsterData[kind][5];
				ResourceLoader.battleMoney = ResourceLoader.monsterData[kind][3];
			} else if (Story.thirdEventBattle) {
				byte kind = ResourceLoader.monsterGroups[11][0];
				actors[i].spawn(
						ResourceLoader.monsterData[kind], i,
						positions[i * 2] - 38, positions[i * 2 + 1] + 38,
						kind);
				ResourceLoader.loadMonsterImage(ResourceLoader.monsterData[kind][7]);
				ResourceLoader.battleExp = ResourceLoader.monsterData[kind][5];
				ResourceLoader.battleMoney = ResourceLoader.monsterData[kind][3];
			} else {
				// encounterGroup is the group chosen by startTransition for a random encounter.
				byte kind = ResourceLoader.monsterGroups[encounterGroup][ResourceLoader.randomRange(0, ResourceLoader.monsterGroups[encounterGroup].length - 1)];
				actors[i].spawn(
						ResourceLoader.monsterData[kind], i,
						positions[i * 2], positions[i * 2 + 1],
						kind);
				ResourceLoader.loadMonsterImage(ResourceLoader.monsterData[kind][7]);
				// Random battles add each monster's exp ([5]) and money ([3]): kinds worth 10 and
				// 15 exp give 25.
				ResourceLoader.battleExp += ResourceLoader.monsterData[kind][5];
				ResourceLoader.battleMoney += ResourceLoader.monsterData[kind][3];
			}
		}
		ResourceLoader.prepareScreen(5);
	}

	/**
	 * Creates the map objects queued in spawnQueue; the first value selects the kind.
	 */
	public static final void applyActorLoad() {
		for (int i = 0; i < spawnQueue.length; i++) {
			short[] actorData = spawnQueue[i];
			// A row that throws is logged and skipped, and later rows still load.
			try {
				switch (actorData[0]) {
				case 0: {
					int slot;
					// Map sprites on maps 3 and 24 appear only in quest 6, and on map 19 only in
					// quest 5; once the pool is full, further rows are dropped.
					if (((slot = findFreeSlot(0)) > -1) && ((Camera.mapId != 3) || (QuestManager.currentQuest == 6)) && ((Camera.mapId != 19) || (QuestManager.currentQuest == 5)) && ((Camera.mapId != 24) || (QuestManager.currentQuest == 6))) {
						sprites[slot].load(actorData);
					}
					break;
				}
				case 1: {
					int slot;
					// Monsters load only from quest 2 on and never in mode 10.
					if (QuestManager.currentQuest >= 2 && gameMode != 10 && (slot = findFreeSlot(1)) > -1) {
						extraSprites[slot].loadMonster(actorData);
					}
					break;
				}
				case 2: {
					int slot;
					if ((slot = findFreeBullet()) > -1) {
						bullets[slot].initBasic(actorData);
					}
					break;
				}
				case 3:
					// Decoration and overlay rows are copied without their kind value; a later row
					// of the same kind replaces an earlier one.
					Camera.decorations = new short[actorData.length - 1];
					System.arraycopy(actorData, 1, Camera.decorations, 0, actorData.length - 1);
					break;
				case 4:
					Camera.overlays = new short[actorData.length - 1];
					System.arraycopy(actorData, 1, Camera.overlays, 0, actorData.length - 1);
					break;
				case 5: {
					int slot;
					if (gameMode != 10 && (slot = findFreeBullet()) > -1) {
						bullets[slot].initWithKind(actorData);
					}
					break;
				}
				case 6:
					if (gameMode != 10) {
						// One boss object is reused for every boss row.
						if (boss == null) {
							boss = new Boss();
						}
						boss.load(actorData);
					}
					break;
				case 10: {
					// The hazard, platform, view and mover pools are built on first use, with 16,
					// 5, 4 and 4 entries.
					if (frameTables == null) {
						frameTables = new FrameDataTables[16];
						for (int j = 0; j < frameTables.length; j++) {
							frameTables[j] = new FrameDataTables();
						}
					}
					int slot;
					if ((slot = findFreeFrameTable()) > -1) {
						frameTables[slot].load(actorData);
					}
					break;
				}
				case 11: {
					if (platforms == null) {
						platforms = new Platform[5];
						for (int j = 0; j < platforms.length; j++) {
							platforms[j] = new Platform();
						}
					}
					// Subtype 5 always takes platform 0, which findFreePlatform never hands out.
					if (actorData[1] == 5) {
						platforms[0].load(actorData);
						break;
					}
					int slot;
					if ((slot = findFreePlatform()) > -1) {
						platforms[slot].load(actorData);
					}
					break;
				}
				case 12: {
					if (actorViews == null) {
						actorViews = new ActorView[4];
						for (int j = 0; j < actorViews.length; j++) {
							actorViews[j] = new ActorView();
						}
					}
					int slot;
					if ((slot = findFreeActorView()) != -1) {
						actorViews[slot].load(actorData);
					}
					break;
				}
				case 13: {
					if (movers == null) {
						movers = new SpriteMover[4];
						for (int j = 0; j < movers.length; j++) {
							movers[j] = new SpriteMover();
						}
					}
					int slot;
					if ((slot = findFreeMover()) != -1) {
						movers[slot].load(actorData);
					}
					break;
				}
				case 14: {
					// The row is a list of triples. Each triple's first value is passed last to
					// place, after the second and third, and the pool holds exactly one sprite per
					// triple.
					short[] triples = new short[actorData.length - 1];
					System.arraycopy(actorData, 1, triples, 0, actorData.length - 1);
					spawnSprites = new SpriteDataTables[triples.length / 3];
					for (int j = 0; j < triples.length / 3; j++) {
						spawnSprites[j] = new SpriteDataTables();
					}
					for (int j = 0; j < triples.length / 3; j++) {
						int slot;
						if ((slot = findFreeSpawnSprite()) != -1) {
							spawnSprites[slot].place(triples[(j * 3 + 1)], triples[(j * 3 + 2)], triples[(j * 3)]);
						}
					}
					System.gc();
					break;
				}
				case 15: {
					int slot;
					if (gameMode != 10 && (slot = findFreeObstacle()) != -1) {
						obstacles[slot].load(actorData);
					}
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// spawnQueue must be filled again before the next call.
		spawnQueue = null;
	}

	public static final int findFreeActorView() {
		for (int i = 0; i < actorViews.length; i++) {
			if (!actorViews[i].active)
				return i;
		}
		return -1;
	}

	public static final int findFreeMover() {
		for (int i = 0; i < movers.length; i++) {
			if (!movers[i].active)
				return i;
		}
		return -1;
	}

	/**
	 * Slot 0 is reserved for the special platform, so the search starts at 1.
	 */
	public static final int findFreePlatform() {
		for (int i = 1; i < platforms.length; i++) {
			if (!platforms[i].active)
				return i;
		}
		return -1;
	}

	public static final int findFreeFrameTable() {
		for (int i = 0; i < frameTables.length; i++) {
			if (!frameTables[i].active) {
				return i;
			}
		}
		return -1;
	}

	public static final void resetSlots() {
		// Deactivates every active extra sprite and map sprite and zeroes its timer. A null entry
		// ends the method at once, which also skips resetting hitCount and transitionSize.
		for (int i = 0; i < extraSprites.length; i++) {
			if (extraSprites[i] == null) return;
			if (extraSprites[i].active) {
				extraSprites[i].timer = 0;
				extraSprites[i].setActive(false);
			}
		}

		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] == null) return;
			if (sprites[i].active) {
				sprites[i].timer = 0;
				sprites[i].setActive(false);
			}
		}

		hitCount = 0;
		transitionSize = 0;
	}

	public static final int findFreeSlot(int slotType) {
		// First inactive entry, from map sprites for type 0 and extra sprites for any other type;
		// -1 when full.
		if (slotType == 0) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i].active) continue;
				return i;
			}
			return -1;
		}
		for (int i = 0; i < extraSprites.length; i++) {
			if (extraSprites[i].active) continue;
			return i;
		}

		return -1;
	}

	public static final int findFreeSpawnSprite() {
		if (spawnSprites != null) {
			for (int i = 0; i < spawnSprites.length; i++) {
				if (!spawnSprites[i].active)
					return i;
			}
			return -1;
		}

		return -1;
	}

	public static final int findFreeObstacle() {
		for (int i = 0; i < obstacles.length; i++) {
			if (!obstacles[i].active)
				return i;
		}
		return -1;
	}

	public static final int findFreeBullet() {
		for (int i = 0; i < bullets.length; i++) {
			if (!bullets[i].active) {
				return i;
			}
		}
		return -1;
	}

	public static final int hitTestActor(int[] bounds, int slotType) {
		// First active entry overlapping bounds: solid map sprites for type 0, otherwise extra
		// sprites not in mode 2. Entries checked before the hit lose their highlight, and later
		// ones keep it.
		if (slotType == 0) {
			for (int actorId = 0; actorId < sprites.length; actorId++) {
				if (sprites[actorId].active) {
					if ((sprites[actorId].solid) &&
							(sprites[actorId].collides(bounds))) {
						return actorId;
					}
					sprites[actorId].highlighted = false;
				}
			}
		} else {
			for (int actorId = 0; actorId < extraSprites.length; actorId++) {
				if (!extraSprites[actorId].active)
					continue;
				if (extraSprites[actorId].mode == 2)
					continue;
				if (extraSprites[actorId].collides(bounds)) {
					return actorId;
				}
				extraSprites[actorId].highlighted = false;
			}
		}
		return -1;
	}

	/**
	 * Marks the sprite at the given point as the interaction target.
	 */
	public static final int pickActor(int x, int y) {
		// While a dialog is open (gameMode 6) the target stays as it is.
		if (gameMode == 6) return -1;
		for (int i = 0; i < sprites.length; i++)
			if (sprites[i].active) {
				// Only non-solid sprites can be targets, and the first one containing the point
				// wins. A highlighted sprite that no longer holds the point clears
				// Hero.targetSprite.
				if (sprites[i].solid) {
					continue;
				}
				if (sprites[i].contains(x, y)) {
					sprites[i].highlighted = true;
					Hero.targetSprite = i;
					return i;
				}
				if (sprites[i].highlighted) {
					Hero.targetSprite = -1;
				}
				sprites[i].highlighted = false;
			}

		return -1;
	}

	public static final int pickBullet(int[] bounds) {
		// First active bullet entry overlapping bounds, or -1; these entries also carry the door
		// targets that checkActions reads.
		for (int actorId = 0; actorId < bullets.length; actorId++) {
			if ((!bullets[actorId].active) ||
					(!bullets[actorId].collidesWith(bounds))) continue;
			return actorId;
		}

		return -1;
	}

	public static final boolean checkBossHit(int[] bounds) {
		if ((boss != null) && (boss.active) &&
				(boss.inRect(bounds[0], bounds[1], bounds[2], bounds[3]))) {
			return true;
		}
		return false;
	}

	/**
	 * Flashing damage number rising above the hit point.
	 */
	public static final void drawEffect(Graphics g) {
		if (damageShown) {
			damageTicks += 2;
			// damageTicks rises 2 per paint, so the number shows for 15 paints. It rises 2 px each
			// time, is centred as 9 px per character and alternates red and white.
			if (damageTicks < 30) {
				int halfWidth = (String.valueOf(-damageValue).length() * 9) >> 1;
				damageBlink += 1;
				if (damageBlink % 2 == 0)
					g.setColor(16711680);
				else {
					g.setColor(16777215);
				}
				g.drawString(String.valueOf(-damageValue), damageX - halfWidth,
						damageY - 50 - damageTicks, 20);
			} else {
				damageShown = false;
				damageBlink = 0;
				damageTicks = 0;
				damageValue = 0;
			}
		}
	}

	public static final void handleHit(int[] bounds) {
		// All hazards share cooldown, so at most one hit lands per 30 ticks.
		if (movers != null) {
			for (int i = 0; i < movers.length; i++) {
				if ((movers[i].active) && (movers[i].collides(bounds))) {
					// A mover in phase 0 is shaken up and out of the way; only a mover in phase 2
					// hurts.
					if (movers[i].phase == 0) {
						// A mover in phase 0 shakes the camera and lifts 160 px into phase 1; only
						// phase 2 hurts the hero.
						Camera.shake(4, 4, 10, 0);
						movers[i].y = (movers[i].y - 160);
						movers[i].accel = 0;
						movers[i].phase = 1;
					} else if (movers[i].phase == 2 && cooldown == 0) {
						Settings.flashRed = true;
						cooldown = 30;
						damageValue = movers[i].damage;
						heroes[0].setAction((byte) 6);
						loseHp();
					}
				}
			}
		}
		// Buff 1 (Game.hasBuff) makes frame hazards harmless.
		if ((frameTables != null) && (!Game.hasBuff(1))) {
			for (int i = 0; i < frameTables.length; i++) {
				if ((frameTables[i].active) && (frameTables[i].hits(bounds))) {
					switch (frameTables[i].kind) {
					case 0:
					case 1:
					case 2:
						// Kinds 0 to 2 hurt only while isHarmful; other kinds hurt on any contact.
						if (frameTables[i].isHarmful() && cooldown == 0) {
							Settings.flashRed = true;
							cooldown = 30;
							damageValue = frameTables[i].damage;
							heroes[0].setAction((byte) 6);
							loseHp();
						}
						break;
					default:
						if (cooldown == 0) {
							Settings.flashRed = true;
							cooldown = 30;
							damageValue = frameTables[i].damage;
							heroes[0].setAction((byte) 6);
							loseHp();
						}
						break;
					}
				}
			}
		}
		if (platforms != null) {
			for (int i = 0; i < platforms.length; i++) {
				// A kind 5 platform marks platform 0 as touched, tested with platform 0's box,
				// instead of hurting.
				if (platforms[i].kind == 5) {
					platforms[0].setTouched(collidesWithPlayer(platforms[0].x, platforms[0].y, platforms[0].width, platforms[0].height, false));
				} else if ((platforms[i].active) &&
						(platforms[i].hits(bounds)) && cooldown == 0) {
					Settings.flashRed = true;
					cooldown = 30;
					damageValue = platforms[i].damage;
					heroes[0].setAction((byte) 6);
					loseHp();
				}
			}
		}
	}

	/**
	 * Turns the targeted sprite to face the hero when requested.
	 */
	public static final boolean prepareInteraction(boolean faceHero) {
		// The target turns toward the hero: directions 0 and 1 swap, as do 2 and 3. The result
		// tells whether a target exists, and savedFacing is cleared in either case.
		if (Hero.targetSprite != -1) {
			SpriteDataTables target = sprites[Hero.targetSprite];
			if (faceHero) {
				switch (heroes[0].direction) {
				case 0:
					target.facing = 1;
					target.direction = 1;
					break;
				case 1:
					target.facing = 0;
					target.direction = 0;
					break;
				case 2:
					target.facing = 3;
					target.direction = 3;
					break;
				case 3:
					target.facing = 2;
					target.direction = 2;
				}
			}
			target.savedFacing = -1;
			return true;
		}
		return false;
	}

	public static final void startDialog(int dialogId) {
		// Loads text dialogId into dialogText and takes its first line.
		dialogActive = true;
		Player.dialogId = dialogId;
		if (Player.dialogId == 106) {
			// Below level 2, runsLeft = (threshold - progress) / 10, so 100 and 40 give 6, and the
			// rank name is text 106 + level of group 35.
			if (roles[2].expLevel < 2) {
				int runsLeft = (roles[2].expThresholds[roles[2].expLevel] - roles[2].expProgress) / 10;
				String rankStr = MathUtil.getText(35, 106 + roles[2].expLevel);
				dialogText = String.valueOf(texts[Player.dialogId]) + "Luy\u1ec7n Kim S\u01b0 \u0111i\u1ec3m kinh nghi\u1ec7m l\u00e0" + roles[2].expProgress + ",Sau \u0111\u00f3" + runsLeft + "L\u1ea7n luy\u1ec7n Kim c\u00f3 th\u1ec3 th\u0103ng c\u1ea5p l\u00e0m" + rankStr + "Thu\u1eadt\n";
			} else {
				dialogText = String.valueOf(texts[Player.dialogId]) + "Ch\u00fac m\u1eebng b\u1ea1n luy\u1ec7n kim thu\u1eadt \u0111\u00e3 \u0111\u1ea1t t\u1edbi \u0111\u1ec9nh c\u1ea5p. \n";
			}
		} else {
			dialogText = texts[Player.dialogId];
		}
		dialogLine = nextDialogLine();
	}

	public static final void startDialogNoBox(int dialogId) {
		// Same as startDialog without the text 106 addition, and drawn in the small box at y 150.
		dialogBoxSmall = true;
		dialogActive = true;
		Player.dialogId = dialogId;
		dialogText = texts[Player.dialogId];
		dialogLine = nextDialogLine();
	}

	public static final void handleDialogInput(int keyCode, boolean inBattle) {
		// Only 5 or 4096 act, and only while a dialog is open. The first press shows the whole
		// page; with the page complete, the next press turns the page if more remain, and on the
		// last line either ends the dialog or takes the next line of dialogText.
		if (((keyCode == 16) || (keyCode == 4096)) && dialogActive) {
			if (!pageComplete) {
				// show the rest of the page at once
				if (lineCount <= linesPerPage * (pageIndex + 1))
					lineIndex = (lineCount - 1);
				else {
					lineIndex = ((pageIndex + 1) * linesPerPage - 1);
				}
				lineChars = lines[lineIndex].length();
				return;
			}
			// With 5 lines and 2 per page, 5 / 2 = 2, so pages 0, 1 and 2 are shown in turn.
			if ((lineCount != -1) && (pageIndex < lineCount / linesPerPage)) {
				pageIndex += 1;
				pageComplete = false;
			}
			if (lineIndex == lineCount - 1) {
				if (isDialogDone()) {
					// Mode 11 ends into mode 10; at story step 26, bonus also grows by 1.
					if (gameMode == 11) {
						if (Achievements.storyStep == 26) bonus += 1;
						setGameMode(10);
					} else {
						dialogActive = false;
						// inBattle true ends a small-box dialog and sets stageIdx 20. Otherwise the
						// talk target is told the talk is over.
						if (inBattle) {
							dialogBoxSmall = false;
							stageIdx = 20;
						} else {
							gameMode = 0;
							if (Hero.targetSprite != -1) {
								QuestManager.onEvent(sprites[Hero.targetSprite]);
							}
							dialogBoxSmall = false;
						}
					}
				} else {
					dialogLine = nextDialogLine();
				}
				// Clearing the paging makes drawSubsection wrap the new line on its next call.
				resetDialog();
			}
		}
	}

	public static final void drawDialog(Graphics g) {
		try {
			// Two lines per page, 210 px wide, inside the dialog frame.
			if (!dialogActive) return;
			drawDialogFrame(g);
			drawSubsection(g, dialogLine, 20, 269, 2, 210, 0, 0, 14272882, 0);
		} catch (Exception e) {
			System.out.println(" drawDialog : " + e);
		}
	}

	public static final void drawDialogAt(Graphics g, int x, int y) {
		// Shades the screen, then draws the box at y with the page mark at its right.
		Settings.drawShade(g);
		if (dialogActive) {
			drawDialogBackground(g, x, y);
			drawSubsection(g, dialogLine, 20, y + 5 + 3 + 4, 2, 210, 0, 0, 14272882, 0);
			g.drawImage(ResourceLoader.dialogImages[1], 240 - ResourceLoader.dialogImages[1].getWidth() - 2, y + ResourceLoader.dialogImages[0].getHeight() - ResourceLoader.dialogImages[1].getHeight() - 5, 20);
		}
	}

	public static final void drawDialogFrame(Graphics g) {
		g.setClip(0, 0, 240, 320);
		try {
			// The full box sits at the bottom with the page mark in the corner; the small box is
			// drawn at y 150 without the mark.
			if (!dialogBoxSmall) {
				drawDialogBackground(g, 0, 320 - ResourceLoader.dialogImages[0].getHeight());
				g.setClip(0, 0, 240, 320);
				g.drawImage(ResourceLoader.dialogImages[1], 240 - ResourceLoader.dialogImages[1].getWidth() - 2, 320 - ResourceLoader.dialogImages[1].getHeight(), 20);
			} else {
				drawDialogBackground(g, 0, 150);
			}
		} catch (Exception e) {
			System.out.println(" drawDialogFrame : " + e);
		}
	}

	public static final void drawDialogBackground(Graphics g, int x, int y) {
		// A left cap image at x, a transformed copy 218 px further right, and between them a 218
		// px band of three nested fills, 64, 62 and 60 px tall.
		g.setClip(0, 0, 240, 320);
		g.drawImage(ResourceLoader.dialogImages[0], x, y, 20);
		ResourceLoader.drawTransformed(g, 0, 0, ResourceLoader.dialogImages[0].getWidth(), ResourceLoader.dialogImages[0].getHeight(),
				x + ResourceLoader.dialogImages[0].getWidth() + 218, y, 1, ResourceLoader.dialogImages[0], false);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(x + ResourceLoader.dialogImages[0].getWidth(), y, 218, 64);
		g.setColor(14272882);
		g.fillRect(x + ResourceLoader.dialogImages[0].getWidth(), y + 1, 218, 62);
		g.setColor(1907997);
		g.fillRect(x + ResourceLoader.dialogImages[0].getWidth(), y + 2, 218, 60);
	}

	/**
	 * Takes the next line of dialogText; a line ended by a newline loses its 3-char prefix.
	 */
	public static final String nextDialogLine() {
		// Looks for the first newline. The text before it, minus its first three characters, is
		// returned, and the text after it is kept. With no newline the whole text, prefix
		// included, is returned and dialogText becomes empty. "abcHi\nNext" gives "Hi" and keeps
		// "Next"; an empty text returns "".
		for (int count = 0; count < dialogText.length(); count++) {
			if (dialogText.charAt(0) <= '9') {
				dialogText.charAt(0);
			}
			if ((dialogText.charAt(1) >= 'a') && (dialogText.charAt(1) <= 'd')) {
				dialogText.charAt(1);
			}
			if ((dialogText.charAt(2) <= '9') && (dialogText.charAt(2) >= '0')) {
				dialogText.charAt(2);
			}
			if (dialogText.charAt(count) == '\n') {
				String line = dialogText.substring(3, count);
				dialogText = dialogText.substring(count + 1);
				return line;
			}
			if (count == dialogText.length() - 1) {
				String line = dialogText.substring(0);
				dialogText = "";
				return line;
			}
		}
		return dialogText;
	}

	/**
	 * Draws wrapped text page by page, revealing one character per call.
	 */
	public static final void drawSubsection(Graphics g, String text, int x, int y, int pageLines, int maxWidth, int lineSpacing, int mode, int color1, int color2) {
		int stage = 0;
		try {
			linesPerPage = pageLines;
			// Wraps once per dialog line: resetDialog sets lineCount to 0 to ask for a new wrap.
			if (lineCount == 0) {
				stage = 1;
				wrapText(text, Drawable.MAIN_FONT, maxWidth);
			}
			stage = 2;
			// Mode 1 shows the current line whole and mode 2 the whole page; mode 0 reveals one
			// character per call.
			if (mode == 1) {
				lineChars = lines[lineIndex].length();
			} else if (mode == 2) {
				lineIndex = (linesPerPage - 1 + pageIndex * linesPerPage);
				if (lineIndex >= lineCount) {
					lineIndex = (lineCount - 1);
					lineChars = lines[lineIndex].length();
				} else {
					lineChars = lines[lineIndex].length();
				}
			}
			stage = 3;
			// A finished line moves on to the next line of the same page. The page's last line, or
			// the text's last line, marks the page complete.
			if (lineChars >= lines[lineIndex].length()) {
				if (lineIndex < linesPerPage - 1 + pageIndex * linesPerPage) {
					lineIndex++;
					lineChars = 0;
				} else {
					pageComplete = true;
				}
				if (lineIndex >= lineCount) {
					lineIndex = (lineCount - 1);
					lineChars = lines[lineIndex].length();
					pageComplete = true;
				}
			} else {
				lineChars++;
			}
			stage = 4;
			g.setClip(0, 0, 240, 320);
			String partialLine = lines[lineIndex].substring(0, lineChars);
			// Earlier lines of the page are drawn whole and then the partial line, each over a
			// black copy 1 px down and right as a shadow.
			int startIndex = lineIndex % linesPerPage;
			for (int i = 0; i < startIndex; i++) {
				drawColoredText(g, lines[(i + pageIndex * linesPerPage)], x + 1, y + i * (Drawable.MAIN_FONT.getHeight() + lineSpacing) + 1, 0, color2);
				drawColoredText(g, lines[(i + pageIndex * linesPerPage)], x, y + i * (Drawable.MAIN_FONT.getHeight() + lineSpacing), color1, color2);
			}
			stage = 5;
			drawColoredText(g, partialLine, x + 1, y + startIndex * (Drawable.MAIN_FONT.getHeight() + lineSpacing) + 1, 0, color2);
			drawColoredText(g, partialLine, x, y + startIndex * (Drawable.MAIN_FONT.getHeight() + lineSpacing), color1, color2);
		} catch (Exception e) {
			System.out.println(" drawSubsection er : " + e + " , bug :" + stage);
		}
	}

	/**
	 * Draws text where brackets switch the colour; they are not drawn themselves.
	 */
	public static final void drawColoredText(Graphics g, String text, int x, int y, int baseColor, int altColor) {
		// altColor is the second colour. When it equals baseColor (the shadow pass with a second
		// colour of 0), marks keep the base colour. Opening marks switch colour and closing marks
		// restore the base; no mark is drawn or takes width.
		g.setColor(baseColor);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '<') {
				if (baseColor == altColor) {
					g.setColor(baseColor);
				} else {
					g.setColor(16711680);
				}
			} else if (text.charAt(i) == '{') {
				if (baseColor == altColor) {
					g.setColor(baseColor);
				} else {
					g.setColor(16711935);
				}
			} else if (text.charAt(i) == '[') {
				if (baseColor == altColor) {
					g.setColor(baseColor);
				} else {
					g.setColor(16711680);
				}
			} else {
				char c;
				if ((c = text.charAt(i)) == '(') {
					if (baseColor == altColor) {
						g.setColor(baseColor);
					} else {
						g.setColor(16711896);
					}
				} else if (text.charAt(i) == ']') {
					g.setColor(baseColor);
				} else if (text.charAt(i) == ')') {
					g.setColor(baseColor);
				} else if (text.charAt(i) == '>') {
					g.setColor(baseColor);
				} else if (text.charAt(i) == '}') {
					g.setColor(baseColor);
				} else {
					g.drawChar(c, x, y, 20);
					x += Drawable.MAIN_FONT.charWidth(c);
				}
			}
		}
	}

	public static final int measureText(String text) {
		// Skips the same eight colour marks that drawColoredText skips, so wrapping and drawing
		// agree on widths.
		int width = 0;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if ((chars[i] == '{') || (chars[i] == '}') ||
					(chars[i] == '<') || (chars[i] == '>') ||
					(chars[i] == '[') || (chars[i] == ']') ||
					(chars[i] == '(') || (chars[i] == ')')) continue;
			width += Drawable.MAIN_FONT.charWidth(chars[i]);
		}

		return width;
	}

	/**
	 * Splits text into lines no wider than maxWidth, carrying open colour marks over.
	 */
	public static final void wrapText(String text, Font font, int maxWidth) {
		// Appends from lineCount onward, so callers reset the dialog first, and at most 20 lines
		// fit. A line runs to the first newline when the text before it fits; otherwise it is the
		// longest prefix that fits, found by moving the end one character at a time from 1.
		String rest = text;
		int index = 1;
		try {
			while (!rest.equals("")) {
				int end;
				if ((end = rest.indexOf("\n")) > 0 && measureText(rest.substring(0, end - 1)) >= maxWidth) {
					end = -1;
				}
				if (end == -1) {
					if (index > rest.length()) {
						end = rest.length();
					} else {
						end = index;
						int step = measureText(rest.substring(0, end)) > maxWidth ? -1 : 1;
						if (end < rest.length()) {
							while ((measureText(rest.substring(0, end)) > maxWidth ||
									measureText(rest.substring(0, end + 1)) <= maxWidth)
									&& (end += step) != rest.length()) {
							}
						}
					}
				}
				index = end;
				lineCount += 1;
				lines[(lineCount - 1)] = rest.substring(0, end);
				// Marks opened in this line and not closed are put in front of the rest, so the
				// colour carries on to the next line. A mark at position 0 is not counted as
				// opening.
				int openAngle = 0;
				int openSquare = 0;
				int openRound = 0;
				for (int i = 0; i < lines[(lineCount - 1)].length(); i++) {
					if ((lines[(lineCount - 1)].charAt(i) == '<') && (i != 0)) {
						openAngle = 1;
					}
					if ((lines[(lineCount - 1)].charAt(i) == '>') && (openAngle != 0)) {
						openAngle = 0;
					}
					if ((lines[(lineCount - 1)].charAt(i) == '[') && (i != 0)) {
						openSquare = 1;
					}
					if ((lines[(lineCount - 1)].charAt(i) == ']') && (openSquare != 0)) {
						openSquare = 0;
					}
					if ((lines[(lineCount - 1)].charAt(i) == '(') && (i != 0)) {
						openRound = 1;
					}
					if ((lines[(lineCount - 1)].charAt(i) == ')') && (openRound != 0)) {
						openRound = 0;
					}
				}
				if (end == rest.length()) {
					rest = "";
				} else {
					rest = rest.substring(end);
					index = 1;
					if (openAngle != 0) {
						rest = "<" + rest;
					}
					if (openSquare != 0) {
						rest = "[" + rest;
					}
					if (openRound != 0) {
						rest = "(" + rest;
					}
					// A newline left at the start of the rest is dropped.
					if (rest.substring(0, 1).equals("\n")) {
						rest = rest.substring(1);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(" getSubsection er : " + e + " subLength :" + lineCount);
		}
	}

	public static final boolean isDialogDone() {
		if (dialogText.equals("")) {
			return true;
		}
		return false;
	}

	public static final void resetDialog() {
		// Clears all paging and gives lines a fresh 20-entry array.
		linesPerPage = 0;
		pageIndex = 0;
		lineIndex = 0;
		lineChars = 0;
		pageComplete = false;
		lineCount = 0;
		lines = null;
		lines = null;
		lines = new String[20];
		// Restores the target's facing from savedFacing, unless prepareInteraction has set it to -1.
		if (Hero.targetSprite != -1 && sprites[Hero.targetSprite].savedFacing != -1)
			sprites[Hero.targetSprite].facing = sprites[Hero.targetSprite].savedFacing;
	}

	/**
	 * Banner sliding in from the top; long text scrolls.
	 */
	public static final void drawNotice(Graphics g) {
		if (QuestManager.showHint || bannerY != 0) {
			g.setClip(0, 0, 240, 320);
			int textWidth = Drawable.MAIN_FONT.stringWidth(hintText);
			drawBox(g, 0, bannerY - 25, 240, 25, 0, 2125517);

			g.setClip(0, 0, 240, 320);
			if (textWidth > 240) {
				if (QuestManager.showHint) {
					bannerY = (bannerY < 25) ? bannerY + 2 : 25;
				}
				if (bannerY == 25)
					scrollPos += 3;
				if (scrollPos > textWidth + 240 + 2) {
					scrollPos = 0;
				}
				ResourceLoader.drawBannerText(g, hintText, 240 - scrollPos,
						bannerY - 25, 20, 0, 64766);
			} else {
				if (QuestManager.showHint) {
					bannerY = (bannerY < 25) ? bannerY + 2 : 25;
				}
				ResourceLoader.drawBannerText(g, hintText, 120, bannerY - 25, 17, 0,
						64766);
			}
		}
		if ((bannerY > 0) && (!QuestManager.showHint))
			bannerY -= 2;
	}

	public static final int[] makeIntArray(int w, int h, int alpha, int color) {
		// Fills w × h ARGB pixels with alpha in the top byte: alpha 95 over 16711680 gives
		// 0x5FFF0000 in every pixel.
		int[] pixels = new int[w * h];
		for (int i = 0; i < w * h; i++)
			pixels[i] = (alpha << 24 | color);
		return pixels;
	}

	public static final void startTransition(int count, int target, boolean isRandom) {
		// Prepares a battle: the dialog ends, the kind of encounter and the monster count are
		// stored, the start effect (type 6) is set at the hero, and ScreenTransition phase 9
		// begins from timer 0.
		resetDialog();
		dialogActive = false;
		Settings.randomEncounter = isRandom;
		actorCount = count;
		// A random encounter stores the monster group in encounterGroup; otherwise the target is
		// kept in pendingTarget.
		battleStartEffect.init(6, heroes[0].x, heroes[0].y, 0, 0, false);
		if (isRandom) {
			encounterGroup = (byte) target;
			ScreenTransition.timer = 0;
			ScreenTransition.phase = 9;
			return;
		}
		pendingTarget = target;
		ScreenTransition.timer = 0;
		ScreenTransition.phase = 9;
	}

	public static final void checkActions() {
		// Acts only after an odd transition has finished. A pending door goes first, then a warp
		// target, then a trap exit.
		if (ScreenTransition.transitionId == -1) return;
		if ((ScreenTransition.transitionId % 2 == 1) && (ScreenTransition.finished)) {
			if (Hero.pendingDoor != -1) {
				// The door's bullet entry gives the map, position and kind that startLevel
				// receives.
				if ((bullets[Hero.pendingDoor].keyIndex >= 0) && (Bullet.ownedKeys[bullets[Hero.pendingDoor].keyIndex] <= 0)) {
					startLevel(bullets[Hero.pendingDoor].targetMap, bullets[Hero.pendingDoor].targetX, bullets[Hero.pendingDoor].targetY, bullets[Hero.pendingDoor].kind);
				}
				else startLevel(bullets[Hero.pendingDoor].targetMap, bullets[Hero.pendingDoor].targetX, bullets[Hero.pendingDoor].targetY, bullets[Hero.pendingDoor].kind);

				Hero.pendingDoor = -1;
				return;
			}
			if (SpriteDataTables.warpTarget != null) {
				// warpTarget holds map, x, y and direction in entries 0 to 3.
				heroes[0].setPosition(SpriteDataTables.warpTarget[1], SpriteDataTables.warpTarget[2]);
				heroes[0].setDirection(SpriteDataTables.warpTarget[3]);
				// As startLevel does: the party gathers at the leader, who has no target there.
				Hero.resetView();
				Camera.mapId = SpriteDataTables.warpTarget[0];
				gameMode = 0;
				setState(4);
				SpriteDataTables.warpTarget = null;
				ScreenTransition.reset();
				return;
			}
			if (Trap.exitPoint() != null) {
				startLevel(Trap.exitPoint()[0], Trap.exitPoint()[1], Trap.exitPoint()[2], Trap.exitPoint()[3]);
			}
		}
	}

	public static final void startLevel(int mapId, int spawnX, int spawnY, int direction) {
		// Places heroes[0] and sets the map. Map -1 opens the trap screen (gameMode 15) instead of
		// the world; any other map sets the facing and enters state 4 through the loading screen.
		MathUtil.clearEffects();
		heroes[0].x = spawnX;
		heroes[0].y = spawnY;

		Camera.mapId = mapId;
		if (Camera.mapId == -1) {
			Trap.reset();
			Trap.open();
			setGameMode(15);
			ScreenTransition.start(0);
		} else {
			heroes[0].facing = (heroes[0].direction = direction);
			setState(4);
			setGameMode(0);
		}

		Hero.resetView();
	}

	/**
	 * Starts the battle that ResourceLoader has just loaded: each party member aims at the first
	 * monster, a plain battle forgets the tutorial's dialog chain (stageIdx), and the columns open
	 * on the battle.
	 */
	public static final void startBattle() {
		for (int i = 0; i < slotOrder.length; i++) {
			roles[slotOrder[i]].targetIndex = 0;
			roles[slotOrder[i]].lastActorCount = 0;
		}
		if (Settings.phase == 22) {
			stageIdx = 0;
		}
		ScreenTransition.phase = 3;
		ScreenTransition.timer = 0;
	}

	/**
	 * Clears the scene before a menu screen opens: the keys held on the map are let go, so the
	 * hero stands when the map comes back, and the map's effects end.
	 */
	public static final void clearScene() {
		keyStates[3] = 0;
		MathUtil.clearEffects();
	}

	public static final void startDialogSlot(int dialogId, int mode) {
		// Starts the dialog, then switches to mode; talks use gameMode 6.
		startDialog(dialogId);
		setGameMode(mode);
	}

	public Player() {
		// The order below matters: canvas registration, full screen and music come first, then the
		// settings, then state 0, whose entry loads the logo. The loop starts before initGame
		// builds the objects that later states use.
		Entity.setCanvas(this);
		setFullScreenMode(true);
		musicPlayer = new MusicPlayer();
		musicPlayer.load("city", -1);
		ResourceLoader.initResources();
		ResourceLoader.loadSettings();
		setState(0);
		gameThread.start();
		initGame();
	}

	public static final void drawBox(Graphics g, int x, int y, int w, int h, int lineColor, int fillColor) {
		// Outline at x, y in lineColor, filled from 1 px inside with a w - 1 by h - 1 fill.
		g.setColor(lineColor);
		g.drawRect(x, y, w, h);
		g.setColor(fillColor);
		g.fillRect(x + 1, y + 1, w - 1, h - 1);
	}

	public static final void drawRoundBox(Graphics g, int x, int y, int w, int h, int lineColor, int fillColor) {
		// Same as drawBox with rounded corners of arc 10.
		g.setColor(lineColor);
		g.drawRoundRect(x, y, w, h, 10, 10);
		g.setColor(fillColor);
		g.fillRoundRect(x + 1, y + 1, w - 1, h - 1, 10, 10);
	}
}
