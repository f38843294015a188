package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A fighter in battle: the monsters in Player.actors, and the base of the party's Role.
 */
public class Actor {
	/**
	 * Monster tables from Data2 (ActorDataLoader type 2): rects, frame sequences and part lists.
	 */
	public static short[][] actorShorts;
	public static byte[][][] actorBytes;
	public static short[][][] actorFrames;
	/**
	 * Set by item kind 16; cleared by clearBattle.
	 */
	public static boolean frozen;
	/**
	 * Saved with the game, one byte per entry; nothing else holds or reads it, so it keeps none.
	 */
	public static byte[] learnedSkills = new byte[0];

	public boolean active;
	/**
	 * False once beaten; dead actors are not targeted.
	 */
	public boolean alive;
	/**
	 * Row in this actor's tables: role type 0..2, or monster kind.
	 */
	public int typeId;
	/**
	 * Position in Player.actors.
	 */
	public int actorIndex;
	/**
	 * Type of the role whose action hit this actor last.
	 */
	public int actorType;
	/**
	 * Index of the actor this one attacks, -1 for none.
	 */
	public int targetIndex;
	/**
	 * Animation state; 13 is dead.
	 */
	public int state;
	/**
	 * Screen position, and the home position it returns to after an action.
	 */
	public int posX;
	public int posY;
	public int anchorX;
	public int anchorY;
	/**
	 * Read from Role.stateTable; an attacker stands at the target's anchorX plus its baseFrame.
	 */
	public int baseFrame;
	public int height;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int attack;
	public int armor;
	public int accuracy;
	public int agility;

	/**
	 * A monster's row in actorShorts, actorBytes, actorFrames and ResourceLoader.enemyImages: its
	 * image, monsterData [7].
	 */
	public int imageId;
	/**
	 * A monster's turn meter: speed (monsterData [4]) is added per update, and it acts at 100.
	 */
	public int meter;
	public int speed;
	/**
	 * Step within the current state's row of actorBytes.
	 */
	public int step;
	/**
	 * A monster's hit and death effects, and its rising numbers, in screen coordinates.
	 */
	public Effect hitEffect = new Effect();
	public Effect numbers = new Effect();

	/**
	 * Resets the battle-wide state before a new battle.
	 */
	public static final void clearBattle() {
		frozen = false;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setAlive(boolean alive) {
		this.alive = alive;
	}

	/**
	 * Places monster kind from its monsterData row at slot index, home position (x, y). The row:
	 * {hp, attack, armor, money, speed, exp, height, image id}.
	 */
	public void spawn(short[] data, int index, int x, int y, int kind) {
		typeId = kind;
		actorIndex = index;
		hp = maxHp = data[0];
		attack = data[1];
		armor = data[2];
		speed = agility = data[4];
		height = data[6];
		imageId = data[7];
		anchorX = posX = x;
		anchorY = posY = y;
		baseFrame = 0;
		targetIndex = -1;
		meter = 0;
		changeState(0);
		hitEffect.deactivate();
		numbers.deactivate();
		setActive(true);
		setAlive(true);
	}

	/**
	 * Monster states: 0 stands, 1 walks up to its target, 2 strikes, 5 walks back, 3 is hit, 12
	 * dodges, 13 falls. Each has its row in actorBytes.
	 */
	public final void changeState(int newState) {
		state = newState;
		step = 0;
	}

	private int row() {
		switch (state) {
		case 1:
		case 5:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 12:
			return 4;
		case 13:
			return 5;
		}
		return 0;
	}

	private byte[] steps() {
		return actorBytes[imageId][row()];
	}

	/**
	 * True while this monster walks, strikes or walks back on its turn.
	 */
	public final boolean isActing() {
		return state == 1 || state == 2 || state == 5;
	}

	/**
	 * One battle update of a monster. Standing, its meter fills unless the monsters are frozen;
	 * full, it takes its turn once no one else acts (Player.actionLocked). A fallen monster leaves
	 * the battle (active false) once its death effect ends.
	 */
	public void update() {
		if (!active) {
			return;
		}
		if (state == 13) {
			if (hitEffect.isFinished()) {
				setActive(false);
			}
			return;
		}
		if (step < steps().length - 1) {
			step++;
		} else {
			endRow();
		}
		Role target = targetIndex != -1 ? Player.roles[targetIndex] : null;
		switch (state) {
		case 0:
			if (!frozen) {
				if (meter < 100) {
					meter += speed;
				} else if (!Player.actionLocked && chooseTarget() != -1) {
					startSkill((byte) 1);
				}
			}
			break;
		case 1:
			// Walks from home to 40 px right of the target in the row's steps.
			posX = anchorX + (target.anchorX + 40 - anchorX) * step / (steps().length - 1);
			posY = anchorY + (target.anchorY - anchorY) * step / (steps().length - 1);
			break;
		case 2:
			// A negative entry is a blow: the target takes it by Role.requestHit.
			if (steps()[step] < 0) {
				target.requestHit(attack, false);
			}
			break;
		case 5:
			posX = target.anchorX + 40 + (anchorX - target.anchorX - 40) * step / (steps().length - 1);
			posY = target.anchorY + (anchorY - target.anchorY) * step / (steps().length - 1);
			break;
		}
	}

	private void endRow() {
		switch (state) {
		case 1:
			changeState(2);
			return;
		case 2:
			changeState(5);
			return;
		case 5:
			posX = anchorX;
			posY = anchorY;
			meter = 0;
			Player.actionLocked = false;
			changeState(0);
			return;
		}
		changeState(0);
	}

	/**
	 * Picks a party member still standing at random as targetIndex (a role index), -1 if none.
	 */
	public final int chooseTarget() {
		int count = 0;
		for (int i = 0; i < Player.slotOrder.length; i++) {
			if (canBeHit(Player.roles[Player.slotOrder[i]])) {
				count++;
			}
		}
		targetIndex = -1;
		if (count > 0) {
			count = ResourceLoader.randomRange(1, count);
			for (int i = 0; i < Player.slotOrder.length && count > 0; i++) {
				if (canBeHit(Player.roles[Player.slotOrder[i]]) && --count == 0) {
					targetIndex = Player.slotOrder[i];
				}
			}
		}
		return targetIndex;
	}

	private static boolean canBeHit(Role role) {
		return role.active && role.hp > 0 && !role.isDead();
	}

	/**
	 * Makes this actor react to an action of the role of type actorType: 3 takes a hit of the
	 * role's attack, 12 dodges it.
	 */
	public void queueAction(byte action) {
		if (!alive) {
			return;
		}
		if (action == 3) {
			takeHit(Player.roles[actorType].attack);
		} else if (action == 12) {
			numbers.initImage(posX - 10, posY - height - 15, 0, 2);
			if (!isActing()) {
				changeState(12);
			}
		}
	}

	/**
	 * A monster takes a blow of the given strength. It loses the part its armor does not stop;
	 * when the armor stops it all, a chip of 10 plus randomRange(1, 5), as a role does. At 0 hp it
	 * falls. A blow while it acts does not stop its turn.
	 */
	public final void takeHit(int damage) {
		if (!alive) {
			return;
		}
		int load = damage > armor ? damage - armor : 10 + ResourceLoader.randomRange(1, 5);
		hp -= load;
		numbers.initImage(posX - 5, posY - height - 10, load, 1);
		hitEffect.init(0, posX, posY, 0, -5, false);
		if (hp <= 0) {
			hp = 0;
			if (isActing()) {
				Player.actionLocked = false;
			}
			setAlive(false);
			changeState(13);
			hitEffect.init(7, posX, posY, 0, 0, true);
		} else if (!isActing()) {
			changeState(3);
		}
	}

	/**
	 * Starts this monster's turn on targetIndex: action is the state it begins with (1 walks up to
	 * the target, then strikes). No one else starts acting until it is back.
	 */
	public void startSkill(byte action) {
		Player.actionLocked = true;
		changeState(action);
	}

	/**
	 * Draws a monster: the current frame of its row (actorFrames: four shorts per part, image id
	 * in enemyImages, 1-based rect id in actorShorts, x and y offset), its hp bar, then its
	 * effects.
	 */
	public void paint(Graphics g) {
		if (!active) {
			return;
		}
		if (state != 13) {
			short[] parts = actorFrames[imageId][Math.abs(steps()[step])];
			for (int i = 0; i < parts.length >> 2; i++) {
				int rect = (Math.abs(parts[(i << 2) + 1]) - 1) << 2;
				ResourceLoader.drawTransformed(g, actorShorts[imageId][rect], actorShorts[imageId][rect + 1],
						actorShorts[imageId][rect + 2], actorShorts[imageId][rect + 3], posX + parts[(i << 2) + 2],
						posY + parts[(i << 2) + 3], parts[(i << 2) + 1] < 0 ? 1 : 0,
						ResourceLoader.enemyImages[Math.abs(parts[i << 2])], false);
			}
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(posX - 16, posY - height - 8, 32, 4);
			g.setColor(16711680);
			g.fillRect(posX - 15, posY - height - 7, hp * 30 / maxHp, 2);
		}
		g.setClip(0, 0, 240, 320);
		numbers.drawOverlay(g);
		hitEffect.draw(g, true);
	}
}
