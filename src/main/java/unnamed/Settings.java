/*
 * Runs the battle screen and the map's encounter counter. Hero.walk calls onStep on each step,
 * which starts a boss or random battle through Player.startTransition. Once a frame, update moves
 * the phase through the opening dialogs, updates monsters, roles and effects during the fight, and
 * pays the rewards once on a win; mode 7 (a lost battle) overrides every phase. handleKey routes
 * keys to dialogs, closing the result, the item menu, or target and skill choice, and draw layers
 * the background, fighters, party panel, command line and messages. All state is static and shared
 * with Player, Role and ScreenTransition.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen (Player states 5 and 9).
 */
public class Settings {
	/**
	 * 22 the banner slides in, 1 the fight, 2 won, 3 the screen closes. The tutorial: 20 dialog 90,
	 * 21 dialog 91, 9 its fight, 10 after dialog 97.
	 */
	public static int phase;
	public static int phaseTimer;
	public static boolean phaseFlag;
	/**
	 * Set by Role when its action reaches a single monster.
	 */
	public static boolean pendingFlag;
	/**
	 * After the dialog of phase 21: 3 the tutorial's fight (phase 9), else the fight.
	 */
	public static int scene;
	public static boolean randomEncounter;
	/**
	 * Role index of the party leader; in battle the other roles act on their own.
	 */
	public static int activeRole;
	/**
	 * Bag slot (an index into Inventory.slotIds) under the item menu's cursor.
	 */
	public static int itemSlot;
	public static boolean flashRed;
	public static Slot[] slots = new Slot[3];
	/**
	 * What the fight waits on: 0 nothing, 21 a dialog, 7 the fallen leader (battle lost).
	 */
	public static int mode;
	public static int endTimer;
	public static boolean itemMenu;
	/**
	 * Shade drawn behind the battle's dialogs; redFlash is the map's hazard flash.
	 */
	public static Image overlay;
	private static Image redFlash;
	/**
	 * By map id: monster group (ResourceLoader.monsterGroups) of its random encounters, -1 none.
	 */
	public static final byte[] ENCOUNTERS = { -1, 1, 2 };
	/**
	 * Steps left before the next random encounter; -1 when none is counted.
	 */
	public static int stepsLeft = -1;
	public static boolean bossBattle;

	public static final void setPhase(int newPhase) {
		phase = newPhase;
	}

	/**
	 * Zeroes endTimer so the mode 7 countdown always starts from the beginning.
	 */
	public static final void changeMode(int mode) {
		Settings.mode = mode;
		endTimer = 0;
	}

	/**
	 * Leaves scene, activeRole, stepsLeft and bossBattle as they are, so those carry over from one
	 * battle to the next.
	 */
	public static final void clear() {
		phase = 0;
		phaseTimer = 0;
		phaseFlag = false;
		pendingFlag = false;
		mode = 0;
		endTimer = 0;
		itemMenu = false;
		MathUtil.battleMessageTimer = 0;
	}

	/**
	 * Loads tables 0 to 2 and turns every actor off, so only the actors the battle sets up
	 * afterwards take part.
	 */
	public static final void prepare() {
		ActorDataLoader.load(0);
		ActorDataLoader.load(1);
		ActorDataLoader.load(2);
		for (int i = 0; i < Player.actors.length; i++) {
			Player.actors[i].setActive(false);
			Player.actors[i].setAlive(false);
		}
		Player.actionLocked = false;
	}

	public static final void onStep(int[] feet) {
		// Nothing is counted outside the map (gameMode 0), during a screen transition, or while
		// the battle-start effect is still running.
		if (Player.gameMode != 0 || ScreenTransition.phase != 0 || !Player.battleStartEffect.isFinished()) {
			return;
		}
		// The boss is checked first, so a step onto it starts only the boss battle and does not
		// advance the random count.
		if (Player.checkBossHit(feet)) {
			bossBattle = true;
			Player.missionIndex = Player.boss.mission;
			Player.startTransition(1, Player.boss.group, true);
			return;
		}
		// Maps outside the table, or with a -1 entry, have no encounters and leave the count
		// untouched.
		if (Camera.mapId < 0 || Camera.mapId >= ENCOUNTERS.length || ENCOUNTERS[Camera.mapId] < 0) {
			return;
		}
		// A fresh count is drawn and decremented on the same step: a draw of 60 leaves 59, so the
		// battle starts on the 60th step counting this one.
		if (stepsLeft < 0) {
			stepsLeft = ResourceLoader.randomRange(60, 120);
		}
		if (--stepsLeft == 0) {
			// Back to -1 so the step after the battle draws a new count.
			stepsLeft = -1;
			Player.startTransition(ResourceLoader.randomRange(1, 3), ENCOUNTERS[Camera.mapId], true);
		}
	}

	private static boolean isFighting() {
		return phase == 1 || phase == 9 || phase == 10;
	}

	public static final void update() {
		if (MathUtil.battleMessageTimer > 0) {
			MathUtil.battleMessageTimer--;
		}
		// A lost battle waits out 16 frames (endTimer 1 to 16) and then leaves for Player state 4
		// in gameMode 5, skipping everything else meanwhile.
		if (mode == 7) {
			// Set directly: loadGameResources(5) would drop dialog frames nothing reloads.
			if (++endTimer > 15) {
				mode = 0;
				bossBattle = false;
				ScreenTransition.phase = 0;
				Player.fadeTimer = 0;
				ResourceLoader.releasePkResources();
				Player.gameMode = 5;
				Player.state = 4;
			}
			return;
		}
		switch (phase) {
		// Both dialog phases wait for Player.dialogActive to clear; phase 20 then goes to the
		// banner (22), and phase 21 goes to phase 9 or 1 depending on scene.
		case 20:
			if (!Player.dialogActive) {
				setPhase(22);
			}
			return;
		case 21:
			if (!Player.dialogActive) {
				Player.stageIdx = 0;
				setPhase(scene == 3 ? 9 : 1);
			}
			return;
		}
		// The banner, won and closing phases update nothing more here.
		if (!isFighting()) {
			return;
		}
		// A dialog in the middle of the fight pauses monsters and roles until it closes.
		if (mode == 21) {
			if (Player.dialogActive) {
				return;
			}
			Player.stageIdx = 0;
			mode = 0;
		}
		// beaten counts actors no longer alive and gone those no longer active; the win needs
		// every actor inactive, so one that is dead but still active holds it off.
		int beaten = 0;
		int gone = 0;
		for (int i = 0; i < Player.actorCount; i++) {
			Player.actors[i].update();
			if (!Player.actors[i].alive) {
				beaten++;
			}
			if (!Player.actors[i].active) {
				gone++;
			}
		}
		boolean still = true;
		for (int i = 0; i < Player.slotOrder.length; i++) {
			Role role = Player.roles[Player.slotOrder[i]];
			if (role.active) {
				// Each role gets the number of beaten actors before its own update.
				role.lastActorCount = beaten;
				role.update();
				// Role states 0, 4 and 13 count as idle; any other state, or any unfinished
				// effect, holds off the result.
				if (role.state != 0 && role.state != 4 && role.state != 13) {
					still = false;
				}
			}
		}
		for (int i = 0; i < Player.effects.length; i++) {
			if (!Player.effects[i].isFinished()) {
				still = false;
			}
		}
		// Phase 2 is not a fighting phase, so this block runs once and the rewards are paid only
		// once.
		if (gone == Player.actorCount && still) {
			setPhase(2);
			for (int i = 0; i < Player.slotOrder.length; i++) {
				Role role = Player.roles[Player.slotOrder[i]];
				// Only active roles still standing gain battleExp; the fallen are revived
				// afterwards and get none.
				if (role.active && role.hp > 0) {
					role.addProgress(ResourceLoader.battleExp);
				}
			}
			Role.addGold(ResourceLoader.battleMoney);
			Player.reviveFallenRoles();
			// Winning the tutorial battle (state 9) clears altScene, so the next wipe opens a
			// normal battle.
			if (Player.state == 9) {
				SceneFlags.altScene = false;
			}
			if (bossBattle) {
				Player.boss.active = false;
			}
		}
	}

	public static final void handleKey(int keyCode) {
		// Checks run in order: a lost battle takes no keys, an open dialog takes them all, and on
		// the result any key closes the screen through ScreenTransition phase 8.
		if (keyCode == 0 || mode == 7) {
			return;
		}
		if (phase == 20 || phase == 21 || mode == 21 && Player.dialogActive) {
			Player.handleDialogInput(keyCode, true);
			return;
		}
		if (phase == 2) {
			setPhase(3);
			ScreenTransition.phase = 8;
			ScreenTransition.timer = 0;
			return;
		}
		if (!isFighting()) {
			return;
		}
		Role leader = Player.roles[activeRole];
		if (itemMenu) {
			handleItemKey(leader, keyCode);
			return;
		}
		switch (keyCode) {
		case 16384:
			// A step of actorCount - 1 moves one back: with 4 actors and target 0 it tries (0 + 3)
			// % 4 = 3.
			leader.targetIndex = nextTarget(leader.targetIndex, Player.actorCount - 1);
			break;
		case 32768:
			leader.targetIndex = nextTarget(leader.targetIndex, 1);
			break;
		case 65536:
			// A step of 2 over three skill slots moves one back, as 1 moves one forward.
			leader.setSelectedSlot(nextSkill(leader, 2));
			break;
		case 131072:
			leader.setSelectedSlot(nextSkill(leader, 1));
			break;
		case 16:
			// The search starts one slot before itemSlot, so the last used slot is offered again
			// if it still holds an item; an empty bag leaves the menu closed.
			if (Inventory.slotIds != null && nextItem(itemSlot - 1, 1) != -1) {
				itemSlot = nextItem(itemSlot - 1, 1);
				itemMenu = true;
			}
			break;
		}
	}

	private static void handleItemKey(Role leader, int keyCode) {
		switch (keyCode) {
		case 16384:
			itemSlot = nextItem(itemSlot, Inventory.slotIds.length - 1);
			break;
		case 32768:
			itemSlot = nextItem(itemSlot, 1);
			break;
		case 16:
			// The chosen item and its slot are stored on the leader and the menu closes.
			leader.queuedItem = Inventory.slotIds[itemSlot];
			leader.queuedSlot = itemSlot;
			itemMenu = false;
			break;
		case 8192:
			itemMenu = false;
			break;
		}
	}

	/**
	 * Tries each actor once in step order and keeps the old target when none is alive; with no
	 * actors the loop does not run.
	 */
	private static int nextTarget(int target, int step) {
		for (int i = 1; i <= Player.actorCount; i++) {
			int next = (target + i * step) % Player.actorCount;
			if (Player.actors[next].alive) {
				return next;
			}
		}
		return target;
	}

	/**
	 * skillSlots[3] holds the current skill; its position among slots 0 to 2 is found, then the
	 * next non-negative slot in step order: slots {5, -1, 7} with 7 current and step 1 give slot
	 * 0, skill 5.
	 */
	private static int nextSkill(Role leader, int step) {
		int slot = 0;
		for (int i = 0; i < 3; i++) {
			if (leader.skillSlots[i] == leader.skillSlots[3]) {
				slot = i;
			}
		}
		for (int i = 1; i <= 3; i++) {
			if (leader.skillSlots[(slot + i * step) % 3] >= 0) {
				return leader.skillSlots[(slot + i * step) % 3];
			}
		}
		return leader.skillSlots[3];
	}

	private static int nextItem(int slot, int step) {
		int length = Inventory.slotIds.length;
		for (int i = 1; i <= length; i++) {
			// The double modulo keeps a negative start in range: slot -1 with step 1 gives 0, and
			// slot 0 with step 19 of 20 gives 19.
			int next = ((slot + i * step) % length + length) % length;
			if (Inventory.slotIds[next] != -1) {
				return next;
			}
		}
		return -1;
	}

	public static final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (ResourceLoader.pkBackgroundImages[0] != null) {
			g.drawImage(ResourceLoader.pkBackgroundImages[0], 0, 0, 20);
		} else {
			// A plain fill over the area above the party panel when no background image is loaded.
			g.setColor(2768421);
			g.fillRect(0, 0, 240, 264);
		}
		for (int i = 0; i < Player.actorCount; i++) {
			Player.actors[i].paint(g);
		}
		for (int i = 0; i < Player.slotOrder.length; i++) {
			if (Player.roles[Player.slotOrder[i]].active) {
				Player.roles[Player.slotOrder[i]].paint(g);
			}
		}
		g.setClip(0, 0, 240, 320);
		Player.drawFloaters(g);
		g.setClip(0, 0, 240, 320);
		drawParty(g);
		// The command line is hidden once the battle is lost.
		if (isFighting() && mode != 7) {
			drawCommand(g);
		}
		if (phase == 22) {
			Player.drawAnimatedText(g);
		}
		if (Player.dialogActive && (phase == 20 || phase == 21 || mode == 21)) {
			Player.drawDialogAt(g, 0, 20);
		}
		if (phase == 2) {
			drawResult(g);
		}
		if (MathUtil.battleMessageTimer > 0) {
			int[] box = MathUtil.battleMessageBox;
			Player.drawBox(g, box[0], box[1], box[2], box[3], 16777215, 0);
			ResourceLoader.drawText(g, MathUtil.battleMessage, box[0] + (box[2] >> 1), box[1] + 6, 16777215, 17);
		}
		// An event battle's column wipe (phase 9) was cut short by its start effect.
		if (ScreenTransition.phase != 9) {
			ScreenTransition.drawPhase(g);
		}
		// When the lost-battle countdown in update has reached state 4 during a boss battle, the
		// game mode changes to 19 and the flag clears so this happens once.
		if (bossBattle && Player.state == 4) {
			bossBattle = false;
			Player.setGameMode(19);
		}
	}

	private static void drawParty(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 264, 240, 56);
		g.setColor(8421504);
		g.drawRect(0, 264, 239, 55);
		for (int i = 0; i < Player.slotOrder.length; i++) {
			Role role = Player.roles[Player.slotOrder[i]];
			if (!role.active) {
				continue;
			}
			// Rows follow the slot position, so an inactive role leaves its row empty.
			int y = 267 + i * 17;
			int color = role.typeId == activeRole ? 16776960 : 16777215;
			g.setColor(color);
			g.drawString(Player.heroNames[role.typeId], 4, y, 20);
			g.setColor(0);
			g.fillRect(104, y, 136, 17);
			g.setColor(color);
			g.drawString(MathUtil.getText(38, 4) + role.hp + "/" + (role.maxHp + role.bonusMaxHp), 176, y, 24);
			g.drawString(MathUtil.getText(38, 5) + role.mp, 236, y, 24);
		}
	}

	private static void drawCommand(Graphics g) {
		Role leader = Player.roles[activeRole];
		if (leader.targetIndex >= 0 && leader.targetIndex < Player.actorCount && Player.actors[leader.targetIndex].alive) {
			Actor target = Player.actors[leader.targetIndex];
			// The arrow is drawn only over a living target whose index is in range.
			g.drawImage(ResourceLoader.arrowImages[1], target.posX, target.posY - target.height - 12, 33);
		}
		String line;
		if (itemMenu) {
			line = MathUtil.getText(38, 6) + MathUtil.getText(0, Inventory.slotIds[itemSlot]);
		} else {
			line = MathUtil.getText(38, 7) + MathUtil.getText(38, 20 + leader.typeId * 6 + leader.getSelection());
		}
		Player.drawBox(g, 0, 0, 239, 20, 8421504, 0);
		ResourceLoader.drawText(g, line, 120, 3, 16777215, 17);
	}

	private static void drawResult(Graphics g) {
		Player.drawBox(g, 30, 90, 180, 70, 16777215, 0);
		ResourceLoader.drawText(g, MathUtil.getText(38, 0), 120, 96, 16776960, 17);
		ResourceLoader.drawText(g, MathUtil.getText(38, 1) + ResourceLoader.battleExp, 120, 116, 16777215, 17);
		ResourceLoader.drawText(g, MathUtil.getText(38, 2) + ResourceLoader.battleMoney, 120, 136, 16777215, 17);
	}

	public static final void drawRedFlash(Graphics g) {
		// The flag is cleared on drawing, so each request shows the red shade for one frame; the
		// mask is built once and reused.
		if (flashRed) {
			flashRed = false;
			if (redFlash == null) {
				redFlash = Painter.createMask(240, 320, 1627324416);
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(redFlash, 0, 0, 20);
		}
	}

	public static final void drawShade(Graphics g) {
		if (overlay != null) {
			g.setClip(0, 0, 240, 320);
			g.drawImage(overlay, 0, 0, 20);
		}
	}

	public static final void setOverlay(int width, int height, int argb) {
		overlay = Painter.createMask(width, height, argb);
	}
}
