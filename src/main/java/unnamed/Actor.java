package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A fighter in battle: the monsters in Player.actors, and the base of the party's Role.
 */
public class Actor {
	/**
	 * Monster tables from Data2 (ActorDataLoader type 2): rects, frame sequences and part lists.
	 */
	public static short[][] actorRects;
	public static byte[][][] actorSequences;
	public static short[][][] actorFrames;
	/**
	 * While set (item kind 16), monster turn meters do not fill.
	 */
	public static boolean frozen;
	/**
	 * Saved with the game only; nothing reads it.
	 */
	public static byte[] learnedSkills = new byte[0];

	public boolean active;
	public boolean alive;
	/**
	 * Row in this actor's tables: role type 0..2, or monster kind.
	 */
	public int typeId;
	/**
	 * Matched by ActorView's events.
	 */
	public int actorId;
	public int actorIndex;
	/**
	 * Type of the role whose action hit this actor last.
	 */
	public int actorType;
	/**
	 * Role index this monster attacks, -1 for none.
	 */
	public int targetIndex;
	public int state;
	public int posX;
	public int posY;
	public int anchorX;
	public int anchorY;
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
	 * Row in actorRects, actorSequences, actorFrames and ResourceLoader.enemyImages.
	 */
	public int imageId;
	/**
	 * A monster's turn meter: speed (monsterData [4]) is added per update, and it acts at 100.
	 */
	public int meter;
	public int speed;
	public int step;
	public Effect hitEffect = new Effect();
	public Effect numbers = new Effect();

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
	 * data is a monsterData row: {hp, attack, armor, money, speed, exp, height, image id}.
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
	 * States: 0 stands, 1 walks up, 2 strikes, 5 walks back, 3 is hit, 12 dodges, 13 falls.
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
		return actorSequences[imageId][row()];
	}

	public final boolean isActing() {
		return state == 1 || state == 2 || state == 5;
	}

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
	 * action 3: take a hit of role actorType's attack; 12: dodge it.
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

	public final void takeHit(int damage) {
		if (!alive) {
			return;
		}
		int loss = damage > armor ? damage - armor : 10 + ResourceLoader.randomRange(1, 5);
		hp -= loss;
		numbers.initImage(posX - 5, posY - height - 10, loss, 1);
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

	public void startSkill(byte action) {
		Player.actionLocked = true;
		changeState(action);
	}

	/**
	 * A part in actorFrames: enemyImages id, 1-based actorRects rect (negative flips), x, y.
	 */
	public void paint(Graphics g) {
		if (!active) {
			return;
		}
		if (state != 13) {
			short[] parts = actorFrames[imageId][Math.abs(steps()[step])];
			for (int i = 0; i < parts.length >> 2; i++) {
				int rect = (Math.abs(parts[(i << 2) + 1]) - 1) << 2;
				ResourceLoader.drawTransformed(g, actorRects[imageId][rect], actorRects[imageId][rect + 1],
						actorRects[imageId][rect + 2], actorRects[imageId][rect + 3], posX + parts[(i << 2) + 2],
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
