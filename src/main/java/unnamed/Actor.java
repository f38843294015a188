package unnamed;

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
	 * Saved with the game, one byte per entry.
	 */
	public static byte[] learnedSkills;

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
	 * Matched by ActorView's events.
	 */
	public int actorId;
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
	/**
	 * Saved with the game for Player.actors[0].
	 */
	public int direction;
	public int mode;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int attack;
	public int armor;
	public int accuracy;
	public int agility;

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
	 * Places monster kind from its monsterData row at slot index, home position (x, y).
	 */
	public void spawn(short[] data, int index, int x, int y, int kind) {
	}

	/**
	 * Makes this actor react to an action: 3 takes a hit, 12 dodges.
	 */
	public void queueAction(byte action) {
	}

	public void startSkill(byte action) {
	}
}
