package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen (Player states 5 and 9).
 */
public class Settings {
	/**
	 * Battle phase: 22 the banner slides in (Player.drawAnimatedText), then 1 the fight. The
	 * tutorial battle starts at 20 with dialog 90, slides the banner, reads dialog 91 (21, scene 3),
	 * fights in 9 until Role starts dialog 97 (10). 2 the battle is won, 3 the screen closes.
	 */
	public static int phase;
	public static int phaseTimer;
	/**
	 * Lets Role count phaseTimer once per idle entry.
	 */
	public static boolean phaseFlag;
	/**
	 * Set by Role when its action reaches a single monster.
	 */
	public static boolean pendingFlag;
	/**
	 * What follows the dialog of phase 21: 3 the tutorial's fight (phase 9), else the fight.
	 */
	public static int scene;
	/**
	 * The battle comes from a random encounter, not from a map event.
	 */
	public static boolean randomEncounter;
	/**
	 * Role index of the party leader ('#' on the map); in battle the other roles act on their own.
	 */
	public static int activeRole;
	/**
	 * Bag slot a companion uses when low on HP.
	 */
	public static int itemSlot;
	/**
	 * Set when a map hazard hurts the hero.
	 */
	public static boolean flashRed;
	/**
	 * One per party slot.
	 */
	public static Slot[] slots = new Slot[3];
	/**
	 * What the fight waits on (changeMode): 0 nothing, 21 a dialog the fighters stand still for, 7
	 * the leader has fallen and the battle is lost.
	 */
	public static int mode;
	/**
	 * Frames since the leader fell (mode 7).
	 */
	public static int endTimer;
	/**
	 * The leader's bag list is open: the directions move itemSlot, 5 gives the item to the leader
	 * for its next turn.
	 */
	public static boolean itemMenu;
	/**
	 * Shade drawn behind the battle's dialogs (setOverlay), and the map's red flash.
	 */
	public static Image overlay;
	private static Image redFlash;
	/**
	 * By map id: the monster group (ResourceLoader.monsterGroups) of the map's random encounters,
	 * -1 for a map without them (the town).
	 */
	public static final byte[] ENCOUNTERS = { -1, 1 };
	/**
	 * Steps the leader has left to walk before the next random encounter; -1 when none is counted.
	 */
	public static int stepsLeft = -1;
	/**
	 * The battle is the map boss's: winning it opens the mission screen (gameMode 19).
	 */
	public static boolean bossBattle;

	public static final void setPhase(int newPhase) {
		phase = newPhase;
	}

	public static final void changeMode(int mode) {
		Settings.mode = mode;
		endTimer = 0;
	}

	/**
	 * Player.respawn runs it first: forgets the last battle's phase, dialog mode and menus.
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
	 * Before the monsters are placed (after MathUtil.clearEffects has ended the projectiles): the
	 * fighters' tables are read if the map has not read them, the monster slots are emptied, and
	 * no one holds the turn.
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

	/**
	 * Hero.walk calls it after each step of the leader, with his feet box: walking into the map's
	 * boss starts its battle (monster group Boss.group, then the mission Boss.mission); on a map
	 * with random encounters, 1 to 3 monsters of its group attack after 60 to 120 steps.
	 */
	public static final void onStep(int[] feet) {
		if (Player.gameMode != 0 || ScreenTransition.phase != 0 || !Player.floater.isFinished()) {
			return;
		}
		if (Player.checkBossHit(feet)) {
			bossBattle = true;
			Player.missionIndex = Player.boss.mission;
			Player.startTransition(1, Player.boss.group, true);
			return;
		}
		if (Camera.mapId < 0 || Camera.mapId >= ENCOUNTERS.length || ENCOUNTERS[Camera.mapId] < 0) {
			return;
		}
		if (stepsLeft < 0) {
			stepsLeft = ResourceLoader.randomRange(60, 120);
		}
		if (--stepsLeft == 0) {
			stepsLeft = -1;
			Player.startTransition(ResourceLoader.randomRange(1, 3), ENCOUNTERS[Camera.mapId], true);
		}
	}

	private static boolean isFighting() {
		return phase == 1 || phase == 9 || phase == 10;
	}

	/**
	 * One battle update. In the fight the monsters and the party act on their turn meters; a role
	 * stops acting once every monster is beaten (lastActorCount). When all are gone and the party
	 * stands still, the battle is won: each standing member gains battleExp, the party
	 * battleMoney, and the fallen get up with 1 hp.
	 */
	public static final void update() {
		if (MathUtil.battleMessageTimer > 0) {
			MathUtil.battleMessageTimer--;
		}
		if (mode == 7) {
			// The leader's fall shows a moment, then the game-over screen (gameMode 5). It is set
			// without loadGameResources(5), which would drop the dialog frames that nothing loads
			// again for the next game.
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
		if (!isFighting()) {
			return;
		}
		if (mode == 21) {
			if (Player.dialogActive) {
				return;
			}
			Player.stageIdx = 0;
			mode = 0;
		}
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
				role.lastActorCount = beaten;
				role.update();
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
		if (gone == Player.actorCount && still) {
			setPhase(2);
			for (int i = 0; i < Player.slotOrder.length; i++) {
				Role role = Player.roles[Player.slotOrder[i]];
				if (role.active && role.hp > 0) {
					role.addProgress(ResourceLoader.battleExp);
				}
			}
			Role.addGold(ResourceLoader.battleMoney);
			Player.updateActorQueues();
			// The tutorial is fought once; a beaten boss leaves the map.
			if (Player.state == 9) {
				SceneFlags.altScene = false;
			}
			if (bossBattle) {
				Player.boss.active = false;
			}
		}
	}

	/**
	 * Keys of the battle: a dialog takes 5 and the left soft key; in the fight up and down pick
	 * the leader's target, left and right the skill of its next turn (slotItems 0..2), 5 opens the
	 * bag; after a win any key leaves for the map.
	 */
	public static final void handleKey(int keyCode) {
		if (keyCode == 0 || mode == 7) {
			return;
		}
		if (phase == 20 || phase == 21 || mode == 21 && Player.dialogActive) {
			Player.handleDialogInput(keyCode, true);
			return;
		}
		if (phase == 2) {
			// The disc closes over the battle and ScreenTransition returns to the map (state 4).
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
			leader.targetIndex = nextTarget(leader.targetIndex, Player.actorCount - 1);
			break;
		case 32768:
			leader.targetIndex = nextTarget(leader.targetIndex, 1);
			break;
		case 65536:
			leader.setSelectedSlot(nextSkill(leader, 2));
			break;
		case 131072:
			leader.setSelectedSlot(nextSkill(leader, 1));
			break;
		case 16:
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
			// The leader uses it when its turn comes (Role.think, state 14).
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
	 * The next monster still standing after target, stepping by step around Player.actors.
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
	 * The skill in the next of the leader's three skill slots that holds one.
	 */
	private static int nextSkill(Role leader, int step) {
		int slot = 0;
		for (int i = 0; i < 3; i++) {
			if (leader.slotItems[i] == leader.slotItems[3]) {
				slot = i;
			}
		}
		for (int i = 1; i <= 3; i++) {
			if (leader.slotItems[(slot + i * step) % 3] >= 0) {
				return leader.slotItems[(slot + i * step) % 3];
			}
		}
		return leader.slotItems[3];
	}

	/**
	 * The next bag slot after slot that holds an item, stepping by step; -1 for an empty bag.
	 */
	private static int nextItem(int slot, int step) {
		int length = Inventory.slotIds.length;
		for (int i = 1; i <= length; i++) {
			int next = ((slot + i * step) % length + length) % length;
			if (Inventory.slotIds[next] != -1) {
				return next;
			}
		}
		return -1;
	}

	/**
	 * The battle screen: background, monsters, party, projectiles, the party panel, then what the
	 * phase shows over it (banner, dialog, result), and the wipe.
	 */
	public static final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (ResourceLoader.pkBackgroundImages[0] != null) {
			g.drawImage(ResourceLoader.pkBackgroundImages[0], 0, 0, 20);
		} else {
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
		// An event battle's closing column wipe (phase 9) was cut short by its start effect.
		if (ScreenTransition.phase != 9) {
			ScreenTransition.drawPhase(g);
		}
		// Back on the map from a boss battle: its mission screen.
		if (bossBattle && Player.state == 4) {
			bossBattle = false;
			Player.setGameMode(19);
		}
	}

	/**
	 * The party panel: each member's name, hp and mp.
	 */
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

	/**
	 * The leader's command: the arrow over its target, the skill its next turn uses, or the bag.
	 */
	private static void drawCommand(Graphics g) {
		Role leader = Player.roles[activeRole];
		if (leader.targetIndex >= 0 && leader.targetIndex < Player.actorCount && Player.actors[leader.targetIndex].alive) {
			Actor target = Player.actors[leader.targetIndex];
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

	/**
	 * The won battle's panel: what it paid.
	 */
	private static void drawResult(Graphics g) {
		Player.drawBox(g, 30, 90, 180, 70, 16777215, 0);
		ResourceLoader.drawText(g, MathUtil.getText(38, 0), 120, 96, 16776960, 17);
		ResourceLoader.drawText(g, MathUtil.getText(38, 1) + ResourceLoader.battleExp, 120, 116, 16777215, 17);
		ResourceLoader.drawText(g, MathUtil.getText(38, 2) + ResourceLoader.battleMoney, 120, 136, 16777215, 17);
	}

	/**
	 * On the map (Player.drawWorld): a hazard's hit flashes the screen red once.
	 */
	public static final void drawPopup(Graphics g) {
		if (flashRed) {
			flashRed = false;
			if (redFlash == null) {
				redFlash = Painter.createMask(240, 320, 1627324416);
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(redFlash, 0, 0, 20);
		}
	}

	/**
	 * The shade behind a battle dialog (Player.drawDialogAt).
	 */
	public static final void drawShade(Graphics g) {
		if (overlay != null) {
			g.setClip(0, 0, 240, 320);
			g.drawImage(overlay, 0, 0, 20);
		}
	}

	/**
	 * Builds the shade: width by height pixels of colour argb (alpha in the top byte).
	 */
	public static final void setOverlay(int width, int height, int argb) {
		overlay = Painter.createMask(width, height, argb);
	}
}
