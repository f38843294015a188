/*
 * Runs one hero in a side-view battle: its stats, growth, turn meter, action choice, animation and
 * drawing. Each tick update calls refreshFrame to take the frame of the current step, then
 * updateFrame to advance the step and switch state at the row's end, and then runs that state's
 * logic. When the turn meter is full, tryAct picks a target and think spends MP and enters an
 * attack (state 1), a skill (state 9 via startSkill) or an item (state 14). On the steps that
 * hitFrames marks as negative, performAction queues an action on the targets. Incoming hits go
 * from requestHit through state 3 to applyDamage, and experience goes from addProgress through
 * updateStats. All roles share the static frame tables and doubleSpeed, which are indexed by
 * typeId, and initRole must run before update does anything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Role extends Actor {

	/**
	 * Slots 0..2 hold learnt skills and index 3 holds the action think performs; a negative entry
	 * means none, and getSelection reports it as -1.
	 */
	public byte[] skillSlots;
	/**
	 * -1 until initRole has run once; after that, initRole restores slot 3 from it for the leader.
	 */
	public int savedSlot;
	public int dropCount;
	public int armorBonus;
	public int bonusTimer;
	public int bonusValue;
	/**
	 * -1 means no item is queued; otherwise think spends the turn using the item at queuedSlot.
	 */
	public int queuedItem;
	/**
	 * Set by requestHit and taken off HP by applyDamage on step 2 of state 3.
	 */
	public int incomingDamage;
	/**
	 * Compared with slot 3 in think to decide whether a skill costs MP; updateStats raises it at
	 * fixed stages, up to 6.
	 */
	public int level;
	/**
	 * Amount last restored by heal or restoreMana, which useGoodsEffect shows as a popup; useItem
	 * sets it to -1 first.
	 */
	public int lastHeal;
	public int spareIndex;
	/**
	 * Counts updates for the rage drain while decaying.
	 */
	public int actionTick;
	public int selectedSlot;
	public int shieldTimer;
	/**
	 * Narrows the dodge roll in requestHit.
	 */
	public int defense;
	public int shieldValue;
	public int comboIndex;
	public boolean levelUpFlag;
	/**
	 * Shared by regenHp and regenMana; updateRegen calls only one of them per update.
	 */
	private int regenTick;
	public boolean decaying;
	public int savedLevel;
	public int queuedSlot;
	public int savedMaxHp;
	public int savedMaxMp;
	public int savedAtk;
	public int savedDef;
	
	public byte slotFlagA;
	public byte slotFlagB;
	public byte slotFlagC;
	public byte slotFlagD;
	public int expLevel;
	/**
	 * addExp resets it to 0 when it crosses expThresholds[expLevel], dropping any excess.
	 */
	public int expProgress;
	/**
	 * Static, so one item doubles the stage progress of every role.
	 */
	private static boolean doubleSpeed;
	/**
	 * Static; doubles gold from addGold until initRole clears it.
	 */
	private static boolean doubleGain;
	public static short[][] rectTable = null;
	/**
	 * Per type, per animation row, one entry per step: the absolute value is a frame index and a
	 * negative value marks a step that triggers a hit or move.
	 */
	public static byte[][][] hitFrames = null;
	public static short[][][] frameData = null;
	/**
	 * addExp never lets expLevel pass 2, so only the first three entries are read.
	 */
	public short[] expThresholds = new short[]{ 100, 200, 300, 400, 500, 600, 700, 800, 900 };
	/**
	 * Scratch list that pickRandomTarget refills on every call.
	 */
	public static Vector candidateList = new Vector();
	private byte prevState;
	public int pendingSlot;
	/**
	 * Per type: {baseFrame, height}: the type's first frame in frameData, which paint adds to
	 * frameIndex, and the count of its animation rows in hitFrames, which initRole also keeps as
	 * maxFrames.
	 */
	public static short[][] stateTable = { {0, 15}, {0, 15}, {0, 15} };
	/**
	 * Animation row in hitFrames for each skill action of state 9: the rows no other state uses.
	 */
	public byte[] chargeFrames = { 7, 8, 10, 11, 14 };
	/**
	 * Set once initRole has run.
	 */
	public boolean started;
	/**
	 * Makes performAction hit every living actor instead of actors[targetIndex].
	 */
	public boolean targetAll;
	/**
	 * A disabled role makes Player.isAnyRoleDisabled true.
	 */
	public boolean disabled;
	/**
	 * Skill action 0..4 played in state 9.
	 */
	public int action;
	/**
	 * State that setState enters when the current animation row ends.
	 */
	public int nextState;
	/**
	 * 0 means the run-up of state 1 leads to a plain strike; 1 means resumeAction starts the skill
	 * in slot 3 instead.
	 */
	public int attackFlag;
	/**
	 * Step within the current state's row of hitFrames.
	 */
	public int frameStep;
	/**
	 * Counts down the extra ticks each idle frame is held.
	 */
	public int frameTick;
	/**
	 * Absolute value of the current hitFrames entry; paint adds baseFrame to it.
	 */
	public int frameIndex;
	public int prevFrameIndex;
	public int maxFrames;
	/**
	 * Set to 3 on entering state 8 and zeroed by every other state change.
	 */
	public int subTimer;
	public int holdCounter;
	/**
	 * Turn meter: filled by tickRate plus cooldownBonus per idle call, acts at 100.
	 */
	public int cooldown;
	/**
	 * Extra meter fill per idle call, cleared by tickTimers once cooldownBonusTurns runs out.
	 */
	public int cooldownBonus;
	/**
	 * Base meter fill per idle call: 3, 2 or 1 by type, set in updateStats.
	 */
	public int tickRate;
	/**
	 * tryAct does nothing while this equals Player.actorCount.
	 */
	public int lastActorCount;
	/**
	 * updateRegen rewrites it every idle update according to the leader's type.
	 */
	public int attackBonus;
	public int attackBonusTurns;
	public int armorBonusTurns;
	public int cooldownBonusTurns;
	public int timerD;
	/**
	 * Raised by applyDamage through addRage, capped at rageMax, and drained while decaying.
	 */
	public int rage;
	public int rageMax;
	public int extraA;
	public int extraB;
	/**
	 * Growth stage, with the experience toward the next one and the amount it needs.
	 */
	public int stage;
	public int stageProgress;
	public int stageThreshold;
	/**
	 * Added to maxHp as the HP cap.
	 */
	public int bonusMaxHp;
	/**
	 * Saved with the game.
	 */
	public int baseMaxHp;
	public int hpCost;
	public int mpCost;
	public int regen;
	public int dodge;
	public int luck;
	public int charm;
	public int weapon;
	public int accessory;
	public int mapId;
	public int turn;
	public byte skillPoints;
	public byte critRate;
	public byte comboCount;
	public byte waitTime;
	/**
	 * Written whole; nothing else holds or reads it, so it keeps no entries.
	 */
	public byte[] attributes = new byte[0];
	/**
	 * The hero's effect, its rising numbers and its status mark, drawn in screen coordinates.
	 */
	public Effect effects = new Effect();
	public Effect popups = new Effect();
	public Effect statusBar = new Effect();
	
	/**
	 * A Role stays not alive until initRole runs. It is in the party (active) until
	 * Player.setupParty leaves it out, which is all a new game's party choice does.
	 */
	public Role() {
		// Index 3 is the selection, so the array needs one entry more than the three skill slots.
		skillSlots = new byte[4];
		savedSlot = -1;
		// local table, not used afterwards
		byte[][] offsetTable = new byte[3][];
		offsetTable[0] = new byte[]{ -16, -8, -9, -2, 0, 10, 15, 20, 6, 11, 0 };
		offsetTable[1] = new byte[0];
		offsetTable[2] = new byte[0];
		pendingSlot = -1;
		// update returns at once until initRole makes the role alive.
		setAlive(false);
		setActive(true);
	}

	/**
	 * Sets the type's base stats and then runs updateStats once as the stage 1 growth. Type 0 ends
	 * with maxHp 150 and full HP, tickRate 3 and stageThreshold 125.
	 */
	public final void applyClassStats(int type) {
		this.stage = 1;
		switch (type) {
		case 0:
			this.maxHp = 143;
			this.maxMp = 100;
			this.attack = 30;
			this.accuracy = 10;
			this.armor = 15;
			this.agility = 8;
			break;
		case 1:
			this.maxHp = 126;
			this.maxMp = 150;
			this.attack = 25;
			this.armor = 10;
			this.accuracy = 13;
			this.agility = 10;
			break;
		case 2:
			this.maxHp = 190;
			this.maxMp = 50;
			this.attack = 35;
			this.armor = 30;
			this.accuracy = 25;
			this.agility = 15;
		}
		typeId = type;
		updateStats();
	}

	// 初始化角色 状态
	public final void initRole(int type, int lev) {
		// Resets animation, meter and per-battle counters, fills the skill slots, and takes
		// baseFrame and height from stateTable.
		started = true;
		setAlive(true);
		typeId = type;
		level = lev;
		savedLevel = stage;
		// 上此动画  | 当前动画 | 下此动画
		prevFrameIndex = 0;
		frameIndex = 0;
		state = 0;
		nextState = 0;
		Sprite.idleFrameTicks = 0;
		frameStep = 0;
		cooldown = timerD = lastHeal = 0;
		decaying = false;
		actionTick = expLevel = comboIndex = 0;
		doubleGain = false;
		// After the first run, only the leader (Settings.activeRole) gets its saved selection
		// back; other roles fall back to slot value 0, the plain attack.
		if (savedSlot != -1) {
			if (typeId != Settings.activeRole) {
				setSlot(3, 0);
				for (int i = 0; i < 3; i++) {
					setSlot(i, skillSlots[i]);
				}
			} else {
				setSlot(3, savedSlot);
				for (int i = 0; i < 3; i++) {
					setSlot(i, skillSlots[i]);
				}
			}
		} else {
			// First run: plain attack in slot 3 and slot 0, skill slots 1 and 2 empty (-1), and
			// savedSlot set so this branch runs only once.
			setSlot(3, 0);
			setSlot(0, 0);
			setSlot(1, -1);
			setSlot(2, -1);
			savedSlot = 0;
		}
		prevState = -1;
		queuedItem = -1;
		baseFrame = stateTable[typeId][0];
		// 暂且设置为 职业状态 数量
		height = maxFrames = stateTable[typeId][1];
	}

	public final void resetCounters() {
		// Ends every timed buff at once; an entry queued in pendingSlot becomes the selection only
		// here.
		attackBonus = armorBonusTurns = attackBonusTurns = cooldownBonus = cooldownBonusTurns = timerD = bonusTimer = bonusValue = shieldTimer = shieldValue = 0;
		setPrevState(-1);
		queuedItem = -1;
		if (pendingSlot != -1) {
			skillSlots[3] = (byte) pendingSlot;
			pendingSlot = -1;
		}
	}

	public final void setAnchor(int x, int y) {
		// Places the hero at its home spot and snapshots level and stats into the saved fields for
		// later comparison with the values after growth.
		state = nextState = 0;
		// 设置 x y 坐标
		this.anchorX = this.posX = x;
		this.anchorY = this.posY = y;
		savedLevel = stage;
		savedMaxHp = maxHp;
		savedMaxMp = maxMp;
		savedDef = armor;
		savedAtk = attack;
		levelUpFlag = false;
		// Skill i is learnt once level passes i (think charges its MP from then on).
		for (int i = 1; i < 3 && i < level; i++) setSlot(i, i);
		Sprite.idleFrameTicks = 0;
		frameStep = 0;
		cooldown = timerD = lastHeal = 0;
		decaying = false;
		effects.deactivate();
		popups.deactivate();
		statusBar.deactivate();
	}

	/**
	 * selectedSlot reads the stored byte back, so it matches skillSlots: 200 becomes -56.
	 */
	public final void setSelectedSlot(int skill) {
		this.skillSlots[3] = (byte)skill;
		this.selectedSlot = this.skillSlots[3];
	}

	public final void setSlot(int slot, int skill) {
		skillSlots[slot] = (byte) skill;
	}

	public final int getSelection() {
		// A negative slot value, the byte form of -1 included, is reported as -1.
		return this.skillSlots[3] >= 0 ? this.skillSlots[3] : -1;
	}

	public final void setDoubleSpeed(boolean enabled) {
		doubleSpeed = enabled;
	}

	/**
	 * With doubleGain on, 50 gold adds 100.
	 */
	public static final void addGold(int goldDelta) {
		if (doubleGain) {
			Inventory.money += goldDelta << 1;
		} else {
			Inventory.money += goldDelta;
		}
	}

	public static final void subGold(int goldDelta) {
		Inventory.money -= goldDelta;
	}

	/**
	 * Returns true when the threshold is reached; the excess is dropped. From expLevel 0 with 90
	 * progress, adding 30 gives 120, which is at least 100, so expLevel becomes 1 and progress 0.
	 * At expLevel 3 it drops back to 2 with progress 300, so every later call again returns true.
	 */
	public final boolean addExp(int expDelta) {
		boolean isGrew = false;
		expProgress += expDelta;
		if (expProgress >= expThresholds[expLevel]) {
			expProgress = 0;
			expLevel += 1;
			isGrew = true;
			if (expLevel == 3) {
				expLevel = 2;
				expProgress = expThresholds[expLevel];
			}
		}
		return isGrew;
	}

	
	/**
	 * First raises level at the type's milestone stages (capped at 6, with levelUpFlag set), then
	 * applies one stage of growth. The growth refills HP and MP to the new maxima and sets the
	 * next stageThreshold. For type 1 at stage 3, level rises by one and the threshold is 100 + 2
	 * * 50 = 200.
	 */
	private void updateStats() {
		switch (typeId) {
        case 0:
        	switch (this.stage) {
            case 3:
            case 6:
            case 10:
            case 14:
            case 18:
            	if (this.level < 6) {
	                this.level++;
	                this.levelUpFlag = true;
	            }
        	}
        	break;
        case 1:
        	switch (stage) {
            case 3:
            case 7:
            case 11:
            case 15:
            case 20:
            	if (level < 6) {
	                level++;
	                levelUpFlag = true;
	            }
        	}
        	break;
        case 2:
        	switch (this.stage) {
            case 4:
            case 7:
            case 10:
            case 13:
            case 16:
            	if (level < 6) {
	                level++;
	                levelUpFlag = true;
	            }
        	}
        	break;
		}
		switch (typeId) {
		case 0:
			this.hp = (this.maxHp += 7);
			this.mp = (this.maxMp += 7);
			this.attack += 2;
			// Accuracy and agility gain more each stage: at stage 3, accuracy gains 1 plus
			// ResourceLoader.randomRange(1, 2).
			this.accuracy += stage * 1 - 2 + ResourceLoader.randomRange(1, 2);
			this.armor++;
			this.agility += stage * 2 - 2 + ResourceLoader.randomRange(1, 2);
			tickRate = 3;
			stageThreshold = 125 + (this.stage - 1) * 75;
			break;
		case 1:
			this.hp = (this.maxHp += 4);
			this.mp = (this.maxMp += 10);
			this.attack++;
			this.armor += 2;
			this.accuracy += stage * 2 - 2 + ResourceLoader.randomRange(1, 2);
			this.agility += stage * 2 - 2 + ResourceLoader.randomRange(1, 2);
			tickRate = 2;
			stageThreshold = 100 + (this.stage - 1) * 50;
			break;
		case 2:
			this.hp = (this.maxHp += 10);
			this.mp = (this.maxMp += 4);
			this.attack += 3;
			this.armor++;
			this.accuracy += stage * 3 - 2 + ResourceLoader.randomRange(1, 2);
			this.agility += stage * 3 - 2 + ResourceLoader.randomRange(1, 2);
			tickRate = 1;
			stageThreshold = 150 + (this.stage - 1) * 100;
		}
	}

	public final void paint(Graphics g) {
		// A dead hero (state 13) draws only its effect. Otherwise the body is drawn first, so the
		// meter, popups, effect and status mark lie over it. Any exception is printed and the
		// frame skipped.
		try {
			if (state == 13) {
				effects.draw(g, true);
			} else {
				paintWithOffset(g, baseFrame);
				paintBody(g);
				popups.drawOverlay(g);
				effects.draw(g, true);
				statusBar.draw(g, true);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer("role draw er := ").append(e).toString());
		}
	}

	public final void startSkill(byte newAction) {
		// Enters state 9, whose animation row is chargeFrames[action]. If nextState is 10, the
		// turn ends when the state 10 return finishes. If nextState is 0, the meter resets here,
		// but Player.actionLocked and tickTimers are left untouched.
		state = 9;
		prevFrameIndex = frameIndex;
		action = newAction;
		switch (typeId) {
		case 0:
			if (action == 3 || action == 4) {
				nextState = 10;
			} else {
				nextState = 0;
				cooldown = 0;
			}
			break;
		case 1:
			nextState = 10;
			break;
		case 2:
			if (action == 0) {
				nextState = 10;
			} else {
				nextState = 0;
				cooldown = 0;
			}
		}
		frameStep = 0;
		subTimer = 0;
		holdCounter = 0;
	}

	private boolean isLowHp() {
		// True below half of maxHp: with maxHp 150, 74 HP is low and 75 is not.
		if (hp < (maxHp >> 1)) {
			return true;
		}
		return false;
	}

	// set 状态 操作
	public final void setState(byte newState) {
		// A hit (3) arriving while prevState is 2 resumes state 2 instead. nextState is then
		// chosen: a strike (2) returns through 5, and other states go to 4 at low HP, else to 0.
		if (newState == 3) {
			if (prevState == 2) {
				newState = prevState;
				prevState = -1;
			} else {
				prevState = -1;
			}
		} else {
			prevState = -1;
		}
		prevState = (byte) state;
		state = newState;
		prevFrameIndex = frameIndex;
		if (state == 2) {
			nextState = 5;
		} else if (isLowHp()) {
			nextState = 4;
		} else {
			nextState = 0;
		}
		frameStep = 0;
		subTimer = 0;
		holdCounter = 0;
		// State 13 makes itself its nextState, so a dead hero stays dead however often its row
		// ends.
		switch (state) {
		case 0 :
		case 1 : 
		case 5 :
			return;
		case 8 :
			subTimer = 3;
			return;
		case 13 :
			nextState = 13;
		}
	}

	public final void updateFrame() {
		try {
			// Each case moves frameStep up to frameCount and then changes state; steps marked
			// negative in the row also reposition the hero.
			switch (state) {
			//待机
			case 0:
				if (frameStep < frameCount()) {
					// Each idle frame is held for Sprite.idleFrameTicks extra ticks.
					if (frameTick-- <= 0) {
						frameTick = Sprite.idleFrameTicks;
						frameStep++;
					}
				} else {
					setState((byte) nextState);
				}
				break;
			case 1:
				if (frameStep < frameCount()) {
					// Run-up: on marked steps the hero stands 75 px left of the target (149 px for
					// type 1).
					if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
						if (typeId == 0) {
							moveTo(Player.actors[targetIndex].anchorX - 75, Player.actors[targetIndex].anchorY);
						} else if (typeId == 2) {
							moveTo(Player.actors[targetIndex].anchorX - 75, Player.actors[targetIndex].anchorY);
						} else if (typeId == 1) {
							moveTo(Player.actors[targetIndex].anchorX - 149, Player.actors[targetIndex].anchorY);
						}
					}
					frameStep++;
				} else {
					frameStep = 0;
					// attackFlag 0 goes to the strike; otherwise resumeAction starts the skill
					// held in slot 3.
					if (attackFlag == 0) {
						setState((byte) 2);
					} else {
						resumeAction();
					}
				}
				break;
			case 5:
				if (frameStep < frameCount()) {
					// On marked steps of the return the hero stands 50 px right of its anchor.
					if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
						moveTo(anchorX + 50, anchorY);
					}
					frameStep++;
				} else {
					// Ending state 5 or 10 ends the turn: cooldown restarts,
					// Player.actionLocked is released and the timed buffs count down once.
					frameStep = 0;
					moveTo(anchorX, anchorY);
					setState((byte) 0);
					cooldown = 0;
					Player.actionLocked = false;
					tickTimers();
				}
				break;
			case 6:
				if (frameStep < frameCount()) {
					frameStep++;
				} else {
					// At the end, the hero lands at the target's anchor shifted by the target's
					// baseFrame.
					int offset = Player.actors[targetIndex].baseFrame;
					moveTo(Player.actors[targetIndex].anchorX + offset, Player.actors[targetIndex].anchorY);
					setState((byte) nextState);
				}
				break;
			case 8:
				if (frameStep < frameCount()) {
					if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
						// An all-target jump aims 160 px left of actors[0], a single one 160 px
						// left of the chosen target.
						if (targetAll) {
							moveTo(Player.actors[0].anchorX - 160, Player.actors[0].anchorY + 1);
						} else {
							moveTo(Player.actors[targetIndex].anchorX - 160, Player.actors[targetIndex].anchorY + 1);
						}
					}
					frameStep++;
				} else {
					resumeAction();
				}
				break;
			case 9:
				if (typeId == 0) {
					switch (action) {
					case 0:
						if (frameStep < frameCount()) {
							frameStep++;
							if (frameStep > 8 && frameStep < 16) {
								posY = Player.actors[Player.roles[typeId].targetIndex].posY;
							} else if (frameStep > 15) {
								// Fixed screen x for the last steps of the move.
								posX = 110;
							}
						} else {
							setState((byte) nextState);
							moveTo(anchorX, anchorY);
						}
						break;
					case 1:
						if (frameStep < frameCount()) {
							frameStep++;
							if (frameStep >= 12 && frameStep < 17) {
								posX = Player.actors[Player.roles[typeId].targetIndex].posX - 50;
								posY = Player.actors[Player.roles[typeId].targetIndex].posY;
							}
						} else {
							setState((byte) nextState);
							moveTo(anchorX, anchorY);
						}
						break;
					case 2:
						if (frameStep < frameCount()) {
							frameStep++;
							if (frameStep > 14) {
								posX = 110;
							}
						} else {
							setState((byte) nextState);
							moveTo(anchorX, anchorY);
						}
						break;
					case 4:
						if (frameStep < frameCount()) {
							moveTo(anchorX + 30, Player.actors[targetIndex].anchorY);
							frameStep++;
						} else {
							setState((byte) nextState);
							moveTo(anchorX, anchorY);
						}
						break;
					case 3:
						if (frameStep < frameCount()) {
							frameStep++;
							moveTo(anchorX + 30, Player.actors[targetIndex].anchorY);
							// A free slot is looked up on every step but used only on steps 7, 14,
							// 21 and 28. Each use spawns effect 15 carrying attack, alternately 8
							// px above and below the target's anchor, and skips the spawn when no
							// slot is free.
							int effectIndex = Player.findFreeEffect();
							if (frameStep == 7) {
								if (effectIndex != -1) {
									Player.effects[effectIndex].spawn(15, posX, Player.actors[targetIndex].anchorY - 8, 0, 0, attack, targetIndex);
								}
							} else if (frameStep == 14) {
								if (effectIndex != -1) {
									Player.effects[effectIndex].spawn(15, posX, Player.actors[targetIndex].anchorY + 8, 0, 0, attack, targetIndex);
								}
							} else if (frameStep == 21) {
								if (effectIndex != -1) {
									Player.effects[effectIndex].spawn(15, posX, Player.actors[targetIndex].anchorY - 8, 0, 0, attack, targetIndex);
								}
							} else if (frameStep == 28) {
								if (effectIndex != -1) {
									Player.effects[effectIndex].spawn(15, posX, Player.actors[targetIndex].anchorY + 8, 0, 0, attack, targetIndex);
								}
							}
						} else {
							setState((byte) nextState);
							moveTo(anchorX, anchorY);
						}
						break;
					}
				} else if (typeId == 2) {
					switch (action) {
					case 0:
						if (frameStep < frameCount()) {
							frameStep++;
						} else {
							setState((byte) nextState);
						}
						break;
					case 1:
					case 2:
					case 4:
						if (frameStep < frameCount()) {
							moveTo(anchorX + 30, Player.actors[targetIndex].anchorY);
							frameStep++;
						} else {
							setState((byte) nextState);
							moveTo(anchorX, anchorY);
						}
						break;
					case 3:
						if (frameStep < frameCount()) {
							frameStep++;
						} else {
							setState((byte) nextState);
						}
						break;
					}
				} else if (typeId == 1) {
					switch (action) {
					case 0:
						if (frameStep < frameCount()) {
							frameStep++;
						} else {
							setState((byte) nextState);
						}
						break;
					case 1:
					case 2:
					case 3:
					case 4:
						if (frameStep < frameCount()) {
							moveTo(anchorX + 30, Player.actors[targetIndex].anchorY);
							frameStep++;
						} else {
							setState((byte) nextState);
							moveTo(anchorX, anchorY);
						}
						break;
					}
				}
				break;
			case 10:
				// Return from a skill; on marked steps the hero snaps back to its anchor.
				if (frameStep < frameCount()) {
					if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
						moveTo(anchorX, anchorY);
					}
					frameStep++;
				} else {
					frameStep = 0;
					moveTo(anchorX, anchorY);
					setState((byte) 0);
					cooldown = 0;
					Player.actionLocked = false;
					tickTimers();
				}
				break;
			case 14:
				if (frameStep < frameCount()) {
					frameStep++;
				} else {
					cooldown = 0;
					tickTimers();
					Player.actionLocked = false;
					setState((byte) nextState);
				}
				break;
			default:
				// State 13 has no animation row (mapFrame gives -1), so it must not reach
				// frameCount; it goes straight to nextState instead.
				if (state != 13) {
					if (frameStep < frameCount()) {
						frameStep++;
					} else {
						setState((byte) nextState);
					}
				} else {
					setState((byte) nextState);
				}
				break;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer(" role frameUpdate er : ").append(e).append("-----status ").append(state).toString());
		}
	}

	public final void regenMana() {
		// No regeneration in game modes 6 and 19; MP rises by 1 on every 5th call, capped at
		// maxMp.
		if (Player.gameMode != 6 && Player.gameMode != 19) {
			regenTick++;
			if (regenTick == 5) {
				if (mp < maxMp) {
					mp += 1;
					if (mp > maxMp) {
						mp = maxMp;
					}
				}
				regenTick = 0;
			}
		}
	}

	public final void regenHp() {
		if (Player.gameMode != 6 && Player.gameMode != 19) {
			regenTick++;
			// Runs on every 6th call and adds maxHp / 140, capped at maxHp + bonusMaxHp: maxHp 150
			// gives 1 HP, and any maxHp below 140 gives 0.
			if (regenTick > 5) {
				if (this.hp < maxHp + bonusMaxHp) {
					hp += (maxHp / 140);
					if (this.hp > maxHp + bonusMaxHp) {
						hp = maxHp + bonusMaxHp;
					}
				}
				regenTick = 0;
			}
		}
	}

	public final void updateRegen() {
		// Chosen by the leader's type, not this role's: leader 0 regenerates HP, leader 1 MP, and
		// leader 2 sets attackBonus to half of attack (attack 40 gives 20).
		switch (Settings.activeRole) {
		case 0:
			regenHp();
			attackBonus = 0;
			break;
		case 1:
			attackBonus = 0;
			regenMana();
			break;
		case 2:
			attackBonus = attack / 2;
		}
	}

	// 刷新 状态 每个状态都有 不同的更新 可能 释放 技能 也可能 行走 ||  受攻击 
	public final void update() {
		try {
			// The order matters: refreshFrame reads the frame of the current step before
			// updateFrame advances it, and the state logic then sees the new step.
			if ((alive) == false) {
				return;
			}
			refreshFrame();
			updateFrame();
			switch (state) {
			case 0:
			case 4:
				// In phase 9, phaseTimer rises once per idle stretch (phaseFlag blocks repeats
				// until state 5 clears it). Its second rise opens dialog 97, switches to mode 21
				// and moves on to phase 10.
				if (Settings.phase == 9) {
					if (Settings.phaseFlag == false) {
						Settings.phaseTimer++;
						Settings.phaseFlag = true;
					}
					if (Settings.phaseTimer == 2) {
						Player.startDialogNoBox(97);
						Settings.changeMode(21);
						Settings.phase = 10;
						Settings.phaseTimer = 0;
					}
				}
				tryAct();
				updateRegen();
				// While decaying, rage drops by 1 every two updates unless Player.actionLocked
				// is set; decaying ends at 0 rage, below.
				if (decaying == true && !Player.actionLocked) {
					actionTick++;
					if (actionTick >= 2) {
						actionTick = 0;
						rage--;
					}
				}
				// Type 1 bobs 1 px up or down by the parity of frameStep.
				if (typeId == 1) {
					if (frameStep % 2 == 0) {
						moveTo(posX, posY - 1);
					} else {
						moveTo(posX, posY + 1);
					}
				}
				break;
			case 2:
				strikeTarget();
				break;
			// 受攻击
			case 3:
				updateHit();
				break;
			case 5:
				if (Settings.phase == 9) {
					if (Settings.phaseFlag == true) {
						Settings.phaseFlag = false;
					}
				}
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				updateSkill();
				break;
			case 10:
				if (typeId == 0) {
					break;
				}
				if (typeId == 2) {
					// Type 2 rises 20 px per step to 80 px, holds 300 px above its anchor for
					// steps 4 to 8 (snapping back to anchorX at step 7), then descends the same
					// way.
					if (frameStep == 0) {
						moveTo(this.posX, anchorY - 20);
					} else if (frameStep == 1) {
						moveTo(this.posX, anchorY - 40);
					} else if (frameStep == 2) {
						moveTo(this.posX, anchorY - 60);
					} else if (frameStep == 3) {
						moveTo(this.posX, anchorY - 80);
					} else if (frameStep == 4) {
						moveTo(this.posX, anchorY - 300);
					} else if (frameStep == 5) {
						moveTo(this.posX, anchorY - 300);
					} else if (frameStep == 6) {
						moveTo(this.posX, anchorY - 300);
					} else if (frameStep == 7) {
						moveTo(anchorX, anchorY - 300);
					} else if (frameStep == 8) {
						moveTo(anchorX, anchorY - 300);
					} else if (frameStep == 9) {
						moveTo(anchorX, anchorY - 80);
					} else if (frameStep == 10) {
						moveTo(anchorX, anchorY - 60);
					} else if (frameStep == 11) {
						moveTo(anchorX, anchorY - 40);
					} else if (frameStep == 12) {
						moveTo(anchorX, anchorY - 20);
					}
				}
				break;
			case 11:
				break;
			case 12:
				if (frameStep == 1) {
					// A dodge (state 12) shows a kind 2 popup on step 1.
					popups.initImage(posX - 10, posY - 45, 0, 2);
				}
				break;
			case 13:
				checkDeath();
				break;
			case 14:
				// Falls through into default, which does nothing.
				useGoodsEffect();
			default:
				break;
			}
			if (decaying == true && rage <= 0) {
				decaying = false;
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer(" role updateplayer er:").append(e).toString());
			return;
		}
	}

	// 技能攻击
	public final void think() {
		// A skill in slot 3 costs MP only when its index is below level, and not on a turn that a
		// queued item takes. The cost table holds six entries per role, indexed by slot plus
		// typeId * 6. Without enough MP, the hero drops to idle and spawns an effect instead of
		// acting.
		try {
			if (queuedItem == -1 && skillSlots[3] < this.level) {
				// A role that is not the leader may first use an item when low on HP.
				if (Settings.activeRole != typeId) {
					useItemWhenLow();
				}
				// Type 2 with slot 3 reads skillCosts[3 + 12] = skillCosts[15].
				if (mp < Player.skillCosts[skillSlots[3] + (typeId * 6)]) {
					cooldown = 0;
					setState((byte) 0);
					MathUtil.showBattleMessage(typeId, 20, 3, 200, 30, 28, 115);
					return;
				}
				mp -= Player.skillCosts[skillSlots[3] + (typeId * 6)];
			}
			switch (typeId) {
			case 0:
				// A queued item takes the whole turn: state 14 and the item are used, and the
				// queue is cleared.
				if (queuedItem != -1) {
					setState((byte) 14);
					useItem(queuedSlot);
					queuedItem = -1;
					return;
				}
				targetAll = false;
				// 状态改变 且 改变方式 set 个状态 update循环进入到想应状态 ，实现 人物的 动作 等
				if (skillSlots[3] > -1) {
					attackFlag = 1;
					selectedSlot = skillSlots[3];
					switch (skillSlots[3]) {
					case 0:
						attackFlag = 0;
						setState((byte) 1); // 普通攻击
						break;
					case 1:
						startSkill((byte) 0); // 技能
						return;
					case 2:
						startSkill((byte) 1); // 技能
						return;
					case 3:
						targetAll = true;
						startSkill((byte) 2); // 技能
						return;
					case 4:
						startSkill((byte) 3); // 技能
						return;
					case 5:
						startSkill((byte) 4); // 技能
						return;
					}
					return;
				}
				targetAll = false;
				attackFlag = 0;
				setState((byte) 1); // 默认动作
				return;
			case 1:
				if (queuedItem != -1) {
					setState((byte) 14);
					useItem(queuedSlot);
					queuedItem = -1;
					return;
				}
				targetAll = false;
				if (skillSlots[3] > -1) {
					attackFlag = 1;
					selectedSlot = skillSlots[3];
					switch (skillSlots[3]) {
					case 0:
						attackFlag = 0;
						setState((byte) 1);
						break;
					case 1:
						targetAll = true;
						startSkill((byte) 2);
						return;
					case 2:
						// This skill heals every living hero by 80 at once, capped at maxHp +
						// bonusMaxHp, before its animation starts; slot 5 does the same with 200.
						for (int i = 0; i < Player.roles.length; i++) {
							if ((Player.roles[i].alive) && (Player.roles[i].hp > 0)) {
								Player.roles[i].hp += 80;
								if (Player.roles[i].hp > Player.roles[i].maxHp + Player.roles[i].bonusMaxHp) {
									Player.roles[i].hp = Player.roles[i].maxHp + Player.roles[i].bonusMaxHp;
								}
							}
						}
						startSkill((byte) 1);
						return;
					case 3:
						targetAll = true;
						startSkill((byte) 4);
						return;
					case 4:
						targetAll = true;
						startSkill((byte) 3);
						return;
					case 5:
						for (int i = 0; i < Player.roles.length; i++) {
							if ((Player.roles[i].alive) && (Player.roles[i].hp > 0)) {
								Player.roles[i].hp += 200;
								if (Player.roles[i].hp > Player.roles[i].maxHp + Player.roles[i].bonusMaxHp) {
									Player.roles[i].hp = Player.roles[i].maxHp + Player.roles[i].bonusMaxHp;
								}
							}
						}
						startSkill((byte) 0);
						return;
					}
					return;
				}
				attackFlag = 0;
				setState((byte) 1);
				return;
			case 2:
				if (queuedItem != -1) {
					setState((byte) 14);
					useItem(queuedSlot);
					queuedItem = -1;
					return;
				}
				
				targetAll = false;
				if (skillSlots[3] > -1) {
					attackFlag = 1;
					selectedSlot = skillSlots[3];
					switch (skillSlots[3]) {
					case 0:
						attackFlag = 0;
						setState((byte) 1);
						break;
					case 1:
						targetAll = false;
						startSkill((byte) 0);
						return;
					case 2:
						targetAll = false;
						startSkill((byte) 1);
						return;
					case 3:
						targetAll = false;
						startSkill((byte) 2);
						return;
					case 4:
						targetAll = false;
						startSkill((byte) 4);
						return;
					case 5:
						targetAll = true;
						startSkill((byte) 3);
						return;
					}
					return;
				}
				attackFlag = 0;
				setState((byte) 1);

				return;
			}
		}catch (Exception e) {
			System.out.println(new StringBuffer(" role actorAI :").append(e).toString());
		}
	}

	public final void useItem(int index) {
		byte revived = 0;
		byte itemId = 0;
		Item item = null;
		// An empty inventory slot (-1) does nothing and consumes nothing.
		if ((itemId = Inventory.slotIds[index]) == -1) {
			return;
		}
		item = Player.items[itemId];
		// Kinds that restore HP or MP overwrite this with the amount; other kinds leave -1 for the
		// popup.
		lastHeal = -1;
		switch (item.kind) {
		case 0:
			heal(100);
			break;
		case 1:
			restoreMana(100);
			break;
		case 2:
			heal(100);
			restoreMana(100);
			break;
		case 3:
			heal(200);
			break;
		case 4:
			restoreMana(200);
			break;
		case 5:
			heal(200);
			restoreMana(200);
			break;
		case 6:
			// Raises the maximum only; HP and MP stay where they are.
			Player.roles[typeId].maxHp += 20;
			break;
		case 7:
			Player.roles[typeId].maxMp += 20;
			break;
		case 12:
			// Revives every dead hero except the leader, with full HP (including bonusMaxHp) and
			// MP.
			for (int x = 0; x < Player.roles.length; x++) {
				if (x != Settings.activeRole && Player.roles[x].isDead()) {
					revived++;
					Player.roles[x].setState((byte) 0);
					Player.roles[x].hp = Player.roles[x].maxHp + Player.roles[x].bonusMaxHp;
					Player.roles[x].mp = Player.roles[x].maxMp;
				}
			}
			break;
		case 13:
			doubleGain = true;
			break;
		case 14:
			setDoubleSpeed(true);
			break;
		case 16:
			Actor.frozen = true;
			break;
		case 17:
			// Hits every living actor with action 3, then goes back to single-target mode.
			targetAll = true;
			performAction((byte) 3, false);
			targetAll = false;
			break;
		}
		// Every kind except 12 uses up the item, unknown kinds included; a revive item is kept
		// when no one was revived.
		if (item.kind != 12) {
			Inventory.consume(Player.items, Inventory.slotIds, index, 0);
			return;
		}
		if (revived != 0) {
			Inventory.consume(Player.items, Inventory.slotIds, index, 0);
		}
	}

	public final int pickTarget() {
		// Heroes other than the leader pick at random. The leader keeps its target while it lives,
		// otherwise takes the living actor with the highest index: with actor 0 dead and 1 and 2
		// alive, it takes 2.
		if (typeId != Settings.activeRole) {
			return pickRandomTarget();
		}
		if (Player.actors[targetIndex].alive == false) {
			for (int i = 0; i < Player.actorCount; i++) {
				if (Player.actors[i].alive) {
					targetIndex = i;
				}
			}
		}
		return targetIndex;
	}

	public final int pickRandomTarget() {
		int pick = 0;
		// Collects the indices of living actors and picks one of them through
		// ResourceLoader.randomRange(0, size - 1).
		candidateList.removeAllElements();
		for (int i = 0; i < Player.actorCount; i++) {
			if (Player.actors[i].alive) {
				candidateList.addElement(new Integer(i));
			}
		}
		pick = ResourceLoader.randomRange(0, candidateList.size() - 1);
		return (Integer) candidateList.elementAt(pick);
	}

	public final void tryAct() {
		// Each blocked call still fills the meter inside canAct unless the first test already
		// returned.
		if (lastActorCount == Player.actorCount || !canAct(100)) {
			return;
		}
		// Ends the current row, so if no action is started, the next updateFrame moves on to
		// nextState.
		frameStep = frameCount();
		if (typeId != Settings.activeRole) {
			actOnTarget();
			return;
		}
		targetIndex = pickTarget();
		if ((Player.actors[targetIndex].alive)) {
			think();
		}
	}

	public final void actOnTarget() {
		targetIndex = pickTarget();
		if (Player.actors[targetIndex].alive) {
			think();
		}
	}

	public final boolean isDead() {
		if (state == 13) {
			return true;
		}
		return false;
	}

	/**
	 * Each refused call adds tickRate plus cooldownBonus to cooldown. The call that reaches
	 * threshold still returns false, and the next idle call acts. With tickRate 3 and no bonus,
	 * cooldown reaches 102 on the 34th call and the 35th call acts. Callers reset cooldown to 0 when
	 * a turn ends.
	 */
	public final boolean canAct(int threshold) {
		boolean act = true;
		if (isBusy()) {
			act = false;
		} else if (cooldown < threshold) {
			cooldown += tickRate + cooldownBonus;
			act = false;
		}
		return act;
	}

	public final boolean isBusy() {
		// Marks a hero at 0 HP as dead first. The result is false only in states 0 or 4 once
		// popups and effects have finished.
		checkDeath();
		if (isDead() == false && state == 0 || state == 4) {
			if (popups.isFinished() == false) {
				return true;
			}
			if (effects.isFinished() == false) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	private void useGoodsEffect() {
		try {
			byte heroIndex = 0;
			// Acts on the hero at the current party index, not necessarily this one. Step 1 starts
			// effect 6, and the last step shows that hero's lastHeal as a kind 0 popup.
			heroIndex = ResourceLoader.partyOrder[ResourceLoader.partyIndex];
			if (frameStep == 1) {
				Player.roles[heroIndex].effects.initAt(6, Player.roles[heroIndex].posX, Player.roles[heroIndex].posY, 0);
			}
			if (frameStep != frameCount() - 1) {
				return;
			}
			Player.roles[heroIndex].popups.initImage(Player.roles[heroIndex].posX - 5, Player.roles[heroIndex].posY - 60,
					Player.roles[heroIndex].lastHeal, 0);
		} catch (Exception er) {
			System.out.println(new StringBuffer(" useGoodsEffect er : ")
					.append(er).toString());
			er.printStackTrace();
		}
	}

	public final void updateHit() {
		// Step 1 starts the hit effect, step 2 takes the damage, and the hero dies once HP is 0 or
		// less.
		if (frameStep == 1) {
			effects.init(0, posX, posY, 0, -5, false);
		}
		if (frameStep == 2) {
			applyDamage();
		}
		if (hp <= 0) {
			setState((byte) 13);
		}
	}

	public final void checkDeath() {
		// For the leader the death effect is followed, once its frame passes 10, by clearing all
		// three roles' effects and switching to mode 7. Other heroes only play the death effect.
		if (typeId == Settings.activeRole) {
			if (hp <= 0) {
				state = 13;
				if (effects.isFinished()) {
					effects.init(7, posX, posY, 0, 0, true);
				}
				if (effects.frame > 10) {
					Player.roles[0].effects.deactivate();
					Player.roles[1].effects.deactivate();
					Player.roles[2].effects.deactivate();
					Settings.changeMode(7);
				}
			}
		} else if (hp <= 0) {
			state = 13;
			if (effects.isFinished()) {
				effects.init(7, posX, posY, 0, 0, true);
			}
		}
	}

	public final void strikeTarget() {
		switch (state) {
		case 2:
			switch (typeId) {
			case 0:
			case 2:
				// On marked strike steps, types 0 and 2 roll 0..20: a 0 queues action 12 on the
				// target, and anything else deals the normal action 3.
				if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
					int roll = ResourceLoader.randomRange(0, 20);
					if (roll == 0) {
						Player.actors[targetIndex].queueAction((byte) 12);
					} else {
						performAction((byte) 3, false);
					}
				}
				break;
			case 1:
				if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
					performAction((byte) 3, false);
				}
			}
			break;
		}
	}

	public final void resumeAction() {
		// Maps slots 1..5 to skill actions 0..4; slot 0 or an empty slot starts nothing.
		switch (skillSlots[3]) {
		case 1:
			startSkill((byte) 0);
			return;
		case 2:
			startSkill((byte) 1);
			return;
		case 3:
			startSkill((byte) 2);
			return;
		case 4:
			startSkill((byte) 3);
			return;
		case 5:
			startSkill((byte) 4);
		}
		return;
	}

	/**
	 * Counts each timer down; when armorBonusTurns, attackBonusTurns or cooldownBonusTurns reaches 0,
	 * its effect is cleared.
	 */
	public final void tickTimers() {
		if (armorBonusTurns > 0) {
			armorBonusTurns--;
		} else {
			armorBonus = 0;
		}
		if (attackBonusTurns > 0) {
			attackBonusTurns--;
		} else {
			attackBonus = 0;
		}
		if (cooldownBonusTurns > 0) {
			cooldownBonusTurns--;
		} else {
			cooldownBonus = 0;
		}
		// These two timers count down, but their values are left as they are.
		if (bonusTimer > 0) {
			bonusTimer--;
		}
		if (shieldTimer > 0) {
			shieldTimer--;
		}
	}

	public final void addRage(int amount) {
		// Does nothing at or above rageMax; with rageMax 100, rage 95 plus 12 gives 100.
		if (rage < rageMax) {
			rage += amount;
			if (rage > rageMax) {
				rage = rageMax;
			}
		}
	}

	public final void heal(int amount) {
		// Capped at maxHp only, without bonusMaxHp.
		hp += amount;
		if (hp > maxHp) {
			hp = maxHp;
		}
		lastHeal = amount;
	}

	public final void restoreMana(int amount) {
		mp += amount;
		if (mp > maxMp) {
			mp = maxMp;
		}
		lastHeal = amount;
	}

	// 获取经验 升级 数据
	public final void addProgress(int progress) {
		// Any excess carries over, so one call can pass several stages. Type 1 at stage 1
		// (threshold 100) gaining 260 reaches stage 2 with 160 (threshold 150), then stage 3 with
		// 10 (threshold 200), where level also rises.
		if (doubleSpeed) {
			stageProgress += progress << 1;
		} else {
			stageProgress += progress;
		}
		while (stageProgress >= stageThreshold) {
			stage++;
			stageProgress -= stageThreshold;
			updateStats();
		}
	}

	// 获取 执行状态 判断
	public final boolean canInterrupt() {
		// Skills (9), jumps (8) and item use (14) cannot be interrupted by hits.
		if (state == 9 || state == 8 || state == 14) {
			return false;
		} else {
			return true;
		}
	}

	public final void setPrevState(int value) {
		prevState = (byte) value;
	}

	/**
	 * Ignored while canInterrupt() is false, and the timerD countdown is skipped then too. Unless
	 * forceHit is set, a roll of 0 in 0..25-defense gives state 12 instead of taking damage.
	 * Higher defense narrows the range and makes that roll more likely.
	 */
	public final void requestHit(int dmg, boolean forceHit) {
		if (canInterrupt()) {
			// With defense 5 the roll is 0..20.
			if (forceHit || ResourceLoader.randomRange(0, 25 - defense) != 0) {
				setState((byte) 3);
				incomingDamage = dmg;
			} else {
				setState((byte) 12);
			}
			if (timerD != 0) {
				timerD--;
			}
		}
	}

	public final void applyDamage() {
		int load = 0;
		// Mitigation is armor plus extraA and extraB. If it covers the hit, a flat 10 plus
		// randomRange(1, 5) is taken instead. Armor 15 against 40 damage takes 25. HP never goes
		// below 0.
		armorBonus = 0;
		load = armor + armorBonus + extraA + extraB;
		if (load >= incomingDamage) {
			load = 10 + ResourceLoader.randomRange(1, 5);
			hp -= load;
			popups.initImage(posX - 5, posY - 45, load, 1);
		} else {
			hp -= incomingDamage - load;
			popups.initImage(posX - 5, posY - 45, incomingDamage - load, 1);
		}
		if (hp < 0) {
			hp = 0;
		}
		// Each hit builds rage unless rage is draining.
		if (decaying == false) {
			addRage(ResourceLoader.randomRange(8, 15));
		}
	}


    public final void updateSkill() {
        // Per-step choreography of state 9. On steps marked negative in the skill's row, action 3
        // is sent through performAction.
        if (typeId == 0) {
            switch (action) {
                case 0:
                    // Dashes 45 px right on each of steps 13 to 17.
                    if (frameStep >= 13 && frameStep <= 17) {
                    	posX+=45;
                    }
                    if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
                    	performAction((byte)3, false);
                    }
                    return;
                case 1:
                case 3:
                case 4:
                	if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
                        performAction((byte)3, false);
                    }
                    return;
                case 2:
                    // Drops onto the target: 30, 25, then 20 px above its top (posY minus height),
                    // and from step 12 on level with it.
                    if (frameStep == 9) {
                    	posX = Player.actors[targetIndex].posX - 60;
                    	posY = Player.actors[targetIndex].posY - Player.actors[targetIndex].height - 30;
                    } else if (frameStep == 10) {
                    	posY = Player.actors[targetIndex].posY - Player.actors[targetIndex].height - 25;
                    } else if (frameStep == 11) {
                    	posY = Player.actors[targetIndex].posY - Player.actors[targetIndex].height - 20;
                    } else if (frameStep >= 12) {
                    	posY = Player.actors[targetIndex].posY;
                    }
                    if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
                    	performAction((byte)3, false);
                    }
            }
        } else if(typeId == 1) {
            switch (action) {
                case 0:
                	// Pins x at 20 and sends no hits of its own.
                	posX = 20;
                    return;
                case 1:
                case 2:
                case 3:
                    // Lifts 1 px on every sixth step.
                    if (frameStep % 6 == 0) {
                    	moveTo(posX, anchorY - 1);
                    } else {
                    	moveTo(posX, anchorY);
                    }
                    if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
                    	performAction((byte)3, false);
                    }
                    return;
                case 4:
                    if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
                    	performAction((byte)3, false);
                    }
            }
        }else if(typeId == 2) {
            switch (action) {
                case 0:
                    if (frameStep == 9) {
                    	posX = Player.actors[targetIndex].posX;
                    	posY = Player.actors[targetIndex].posY - Player.actors[targetIndex].height - 30;
                    } else if (frameStep == 10) {
                    	posY = Player.actors[targetIndex].posY - Player.actors[targetIndex].height - 25;
                    } else if (frameStep == 11) {
                    	posY = Player.actors[targetIndex].posY - Player.actors[targetIndex].height - 20;
                    } else if (frameStep >= 12) {
                    	posY = Player.actors[targetIndex].posY;
                    }
                    if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
                    	performAction((byte)3, false);
                    }
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                    if (hitFrames[typeId][mapFrame(state)][frameStep] < 0) {
                    	performAction((byte)3, false);
                    }
            }
        }
    }

	/**
	 * targetAll sends the action to every living actor and records this hero's type in actorType.
	 * The single-target path also sets Settings.pendingFlag, and asSkill chooses startSkill over
	 * queueAction.
	 */
	private void performAction(byte targetAction, boolean asSkill) {
        if (targetAll) {
            for(int i = 0; i < Player.actors.length; ++i) {
                if (Player.actors[i].alive) {
                	Player.actors[i].actorIndex = i;
                	Player.actors[i].actorType = typeId;
                    // Dead actors still get the index and type set but receive no action.
                    if (Player.actors[i].state == 13) {
                        continue;
                    }
                    Player.actors[i].queueAction(targetAction);
                }
            }
        } else {
            if (Player.actors[targetIndex].alive) {
            	Settings.pendingFlag = true;
            	Player.actors[targetIndex].actorType = typeId;
                if (Player.actors[targetIndex].state == 13) {
                    return;
                }
                if (asSkill) {
                    Player.actors[targetIndex].startSkill(targetAction);
                    return;
                }
                Player.actors[targetIndex].queueAction(targetAction);
            }
            return;
        }

    }

	public final int frameCount() {
		// Index of the last step: a row of 15 entries runs steps 0..14.
		return hitFrames[typeId][mapFrame(state)].length - 1;
	}

	public final short getHitFrame(int row) {
		return hitFrames[typeId][row][frameStep];
	}

	public final short[] getFrameData(int frame) {
		return frameData[typeId][frame];
	}

	public final short[] getRect(int index, int unused) {
		// Rect ids are 1-based and the sign is ignored, so id 3 or -3 reads rectTable entries
		// 8..11.
		int idx = Math.abs(index) - 1;
		short rect[] = new short[4];
		for (int i = 0; i < rect.length; i++) {
			rect[i] = rectTable[typeId][(idx << 2) + i];
		}
		return rect;
	}

	public final Image getImage(int index) {
		return ResourceLoader.playerImages[index];
	}

	/**
	 * Moves the hero to (x, y); the anchor stays where it was.
	 */
	public final void moveTo(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Takes the frame of the current animation step: the entry's value without its hit mark. A
	 * state without a row (13) keeps the last frame.
	 */
	public final void refreshFrame() {
		if (mapFrame(state) < 0) {
			return;
		}
		frameIndex = Math.abs(hitFrames[typeId][mapFrame(state)][frameStep]);
	}

	/**
	 * Draws frame offset + frameIndex of this type's frameData at (posX, posY) on the battle
	 * screen: four shorts per part, image id (playerImages), 1-based rect id in rectTable (a
	 * negative id mirrors the part), x and y offset.
	 */
	public final void paintWithOffset(Graphics g, int offset) {
		short[] parts = getFrameData(offset + frameIndex);
		for (int i = 0; i < parts.length >> 2; i++) {
			short[] rect = getRect(parts[(i << 2) + 1], 0);
			ResourceLoader.drawTransformed(g, rect[0], rect[1], rect[2], rect[3], posX + parts[(i << 2) + 2],
					posY + parts[(i << 2) + 3], parts[(i << 2) + 1] < 0 ? 1 : 0, getImage(Math.abs(parts[i << 2])), false);
		}
		// Restores the full 240 by 320 clip.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the turn meter under the feet (cooldown of 100), and over the head the arrow that
	 * marks the leader, whom the keys command.
	 */
	public final void paintBody(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(posX - 16, posY + 3, 32, 4);
		g.setColor(cooldown >= 100 ? 16776960 : 3381759);
		// The meter is 30 px wide: cooldown 50 fills 15 px, and it changes color once it reaches
		// 100.
		g.fillRect(posX - 15, posY + 4, (cooldown >= 100 ? 100 : cooldown) * 30 / 100, 2);
		if (typeId == Settings.activeRole) {
			ResourceLoader.drawRegion(g, ResourceLoader.arrowImages[1], 0, 0, ResourceLoader.arrowImages[1].getWidth(),
					ResourceLoader.arrowImages[1].getHeight(), 0, posX, posY - 32, 33);
		}
	}


	public final int mapFrame(int stateId) {
		// States 14 and 15 share the idle row, skills pick their row by action, and states without
		// a case (7, 11, 13) return -1.
		switch (stateId) {
		case 0:
		case 14:
		case 15:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 13;
		case 8:
			return 9;
		case 9:
			return chargeFrames[action];
		case 10:
			return 12;
		case 12:
			return 6;
		case 13:
		}
		return -1;
	}
	
	
	public final void useItemWhenLow() {
		int i = 0;
		int lowestGroup = 4;
		// Below a third of maxHp (under 50 of 150), if any entry of Player.items has group 0 or 3,
		// the item at Settings.itemSlot is used.
		if (hp < maxHp / 3) {
			for(i = 0; i < Player.items.length; ++i) {
				if ((Player.items[i].group == 0 || Player.items[i].group == 3) && Player.items[i].group < lowestGroup) {
					lowestGroup = Player.items[i].group;
				}
			}
		}
		if (lowestGroup != 4) {
			useItem(Settings.itemSlot);
		}
	}
	
}
