/*
 * Loads, caches and frees the game's images and data files, draws numbers and outlined text from
 * them, moves menu cursors, and saves and restores the whole game to record stores. Images sit in
 * static arrays. loadImage fills them on demand from a folder index and a name. They are freed by
 * setting entries to null and calling System.gc(), with prepareScreen and unloadScreen paired by
 * screen id. startLoading runs loadByType on its own thread and clears loading when it returns.
 * saveGame and loadGame write and read one record field by field in the same order, and enemy
 * images can be recoloured by patching a PNG palette and its CRC.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds all of its state in statics. The only instance work is run, which lets startLoading pass
 * this object to a Thread.
 */
public final class ResourceLoader implements Runnable, Drawable {

    /**
     * Store opened by loadGame. It is kept in a field so the catch block can close it, and it is
     * set back to null after every load, whether the load succeeds or fails.
     */
    public static RecordStore recordStore;

    /**
     * Set to true by startLoading before the thread starts, so a caller polling it never sees
     * false before the work begins. Cleared by run once loadByType returns.
     */
    public static boolean loading = false;

    /**
     * Carries the type from startLoading to run, because Runnable.run takes no argument.
     */
    public static byte loadType = 0;

    /**
     * Seeded from the clock here and again by loadGameResources(15); randomRange draws from it.
     */
    public static Random random = new Random(System.currentTimeMillis());

    public static boolean stateFlag = false;

    /**
     * Music chosen at the sound prompt; saveSettings keeps it.
     */
    public static boolean soundOn = false;

    /**
     * Filled by prepareScreen(0) or loadLogoImage, and cleared by unloadScreen(0), which
     * prepareScreen(3) calls.
     */
    public static Image logoImage;

    public static Image auxImage;

    /**
     * Images m0..m5 from the menu folder, loaded by prepareScreen(3). unloadScreen(3) frees every
     * entry except index 3.
     */
    public static Image[] menuImages = new Image[6];

    /**
     * Images sm0..sm3 from the smap folder, loaded by prepareScreen(11) and freed by
     * unloadScreen(11).
     */
    public static Image[] smallMapImages = new Image[4];

    /**
     * Images 0..6 from the gamemenu folder, loaded by prepareScreen(12). They are freed by
     * unloadScreen(12), which releaseMapResources also calls.
     */
    public static Image[] gameMenuImages = new Image[7];

    /**
     * Battle images 0..9 from the pk folder. loadPkBackground reloads them on every call, and
     * releasePkResources drops them.
     */
    public static Image[] pkImages = new Image[10];

    /**
     * Battle status icons from pk/status. Index 3 is the only one that releasePkResources keeps,
     * because the main menu uses it through loadPkStatusIcon.
     */
    public static Image[] pkStatusImages = new Image[9];

    /**
     * Battle menu images from pk/menu. loadPkMenuImages never fills index 3, so that entry stays
     * null.
     */
    public static Image[] pkMenuImages = new Image[8];

    /**
     * Battle backdrop chosen by Camera.stageType. Both entries are filled only for stage type 3;
     * the other types set entry 0 alone.
     */
    public static Image[] pkBackgroundImages = new Image[2];

    /**
     * Indexed by player image id through loadPlayerImage. Id 3 comes from the effect folder, not
     * the actor folder.
     */
    public static final Image[] playerImages = new Image[10];

    /**
     * Indexed by enemy id 0..6, the ids createEnemyImage knows palette pairs for.
     */
    public static final Image[] enemyImages = new Image[7];

    /**
     * Indexed by npc image id. loadMapObjects uses the absolute value of frame entries as that id,
     * so those values must stay below 21. releaseNpcImages keeps ids 0..2.
     */
    public static final Image[] npcImages = new Image[21];

    public static Image placeholderImage = null;

    /**
     * Arrow images 0..4. drawPanel passes entry 0 to DrawUtil.drawPanel, so it must be loaded
     * (initResources does it) before any panel is drawn.
     */
    public static Image[] arrowImages = new Image[5];

    public static Image[] extraImages = new Image[4];

    /**
     * Effect images by id from the effect folder. Id 6 survives releasePkResources and
     * releaseMapResources because prepareScreen(3) loads it for the main menu.
     */
    public static Image[] effectImages = new Image[17];

    /**
     * Portraits h0..h2 from the head folder, shared by battle (loadPkResources) and dialog
     * (loadDialogResources). Only releaseMapResources(true) frees them.
     */
    public static Image[] headImages = new Image[3];

    /**
     * Digit strips from the num folder. loadNumberImages fills empty slots with 0..6, while
     * loadPkResources puts h1 and h6 into slots 1 and 6 if they are empty. Whichever of the two
     * runs first decides what those two slots hold.
     */
    public static Image[] numberImages = new Image[7];

    /**
     * RoleStatus0 and RoleStatus1 from the status folder. They are loaded by prepareScreen(13) and
     * freed before a battle by prepareScreen(5).
     */
    public static Image[] roleStatusImages = new Image[2];

    /**
     * Trap images by id, filled one at a time by loadTrapImage.
     */
    public static Image[] trapImages = new Image[9];

    /**
     * dialog0 and dialog1, loaded together with the portraits by loadDialogResources.
     */
    public static Image[] dialogImages = new Image[2];

    /**
     * Loaded by prepareScreen(1), which also stops story playback.
     */
    public static Image borderImage;

    /**
     * Loaded once by loadPhizImage; releaseRoleStatusImages drops it.
     */
    public static Image phizImage;

    public static Image auxImage2;

    public static Image auxImage3;

    /**
     * Loaded the first time any npc image is loaded, and kept after that.
     */
    public static Image taskImage;

    /**
     * Cursor for the menu on screen. prevMenuIndex and nextMenuIndex move it, and several loaders
     * set it back to 0 so a new screen opens at the first entry.
     */
    public static int menuIndex = 0;

    /**
     * Saved and restored right after the hero's facing, so its place in the record must not move.
     */
    public static int storedValue = 0;

    public static int subMenuIndex = 0;

    public static int auxValue = 0;

    public static int selectIndex = 0;

    /**
     * Three entries that shiftQueue moves forward; entry 2 is never changed there.
     */
    public static byte[] queue = new byte[3];

    public static short[][] shortData = null;

    public static short[][] shortData2 = null;

    /**
     * Monster records by kind: {hp, attack, armor, money, speed, exp, height, image id} (Actor.spawn).
     * Kind 0 is the half-beast quest 3 counts, 2 and 3 the bats and fangs of quest 5.
     */
    public static short[][] monsterData = {
            {60, 22, 5, 20, 3, 30, 28, 0},
            {80, 26, 8, 25, 3, 40, 30, 1},
            {50, 24, 3, 20, 5, 35, 24, 2},
            {90, 30, 10, 30, 3, 50, 28, 3},
            {120, 30, 8, 80, 3, 120, 44, 4},
            {150, 34, 10, 100, 3, 160, 46, 5},
            {180, 38, 12, 150, 3, 200, 50, 6},
    };

    /**
     * Monster kinds of each encounter group: 0..8 the field maps' random encounters
     * (Player.startTransition), 9..11 the three event battles.
     */
    public static byte[][] monsterGroups = {
            {0}, {0, 1}, {2, 3}, {1, 3}, {0, 2}, {3}, {1, 2, 3}, {4}, {4, 5},
            {4}, {5}, {6},
    };

    /**
     * Stage tables that ActorDataLoader reads from Data1 after the effect tables.
     */
    public static short[][] stageShorts;

    public static int[][] stageInts;

    /**
     * The item records, read from Data6 (ActorDataLoader type 6); Level.itemIndex and the reward
     * tables hold row numbers into it. A row is {group, entry, kind, price, attack, armor,
     * accuracy, agility, maxHp}: group 0 usable items (kind is Role.useItem's effect), 1..6
     * equipment, 7 special items; the name is text group `group`, line `entry`; price 0 is sold
     * by no shop.
     */
    public static short[][] itemData;

    public static byte[] cityMap;

    /**
     * Raw bytes of the current map that loadMap parses. The header layout is given on loadMap.
     */
    public static byte[] mapData;

    public static byte[] tileData;

    public static Image coverImage;

    public static Image[] actorImages;

    /**
     * Demo images that the story scripts show.
     */
    public static Image[] demoImages = new Image[3];

    public static int loadStep = 0;

    public static int slideOffset = 0;

    /**
     * Exp and money the current battle pays, summed by Player.respawn.
     */
    public static int battleExp = 0;

    public static int battleMoney = 0;

    public static int battleTurn = 0;

    /**
     * Party slot of each battle position; Player.setupSlots fills it.
     */
    public static byte[] partyOrder = new byte[3];

    public static int partyIndex = 0;

    /**
     * Animation frame lists. Rows 0..8 are six-step cycles and rows 9..11 a single still frame.
     */
    public static final byte[][] frameSequences = {
            {0, 1, 0, 0, 1, 1},
            {2, 3, 2, 3, 2, 3},
            {4, 5, 4, 5, 5, 5},
            {8, 7, 8, 7, 8, 7},
            {9, 10, 10, 9, 10, 9},
            {11, 12, 11, 12, 11, 11},
            {14, 14, 15, 14, 15, 15},
            {17, 16, 16, 17, 17, 16},
            {18, 19, 19, 18, 18, 19},
            {6},
            {13},
            {20},
    };

    /**
     * Colour lists by palette number. createEnemyImage reads rows 13..40 as from/to pairs, so it
     * must hold those rows before a tiered enemy image is built.
     */
    public static int[][] palettes = null;

    // effect image ids needed by each enemy
    public static byte[][] effectIds = {
            null,
            null,
            {14,},
            {9,},
            {16,},
            {12, 13,},
            null,
            {0, 7, 15,},
            {2,},
            null,
    };

    static {
        // PNG file signature
        byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    }

    /**
     * Shared counter that tickMod reads. tickMod puts it back to 0 once it is above 10000.
     */
    public static int tick = 0;

    /**
     * Loads only status icon 3, the one releasePkResources keeps. prepareScreen(3) calls this so
     * the main menu has it without loading the whole battle set.
     */
    public static final void loadPkStatusIcon() {
        if (pkStatusImages[3] == null) {
            pkStatusImages[3] = loadImage(17, "3");
        }
    }

    /**
     * Fills each empty digit slot i with num/i. A slot already set, for example with h1 by
     * loadPkResources, is left alone.
     */
    public static final void loadNumberImages() {
        for (int i = 0; i < numberImages.length; i++) {
            if (numberImages[i] == null) {
                numberImages[i] = loadImage(23, (new StringBuffer()).append(i).toString());
            }
        }
    }

    /**
     * loading and loadType are both set before start(), so run reads the right type and a caller
     * polling loading cannot see false before the thread begins.
     */
    public final void startLoading(int type) {
        Thread thread = new Thread(this);
        loading = true;
        loadType = (byte) type;
        thread.start();
    }

    /**
     * loading is cleared only after loadByType returns.
     */
    public final void run() {
        loadByType(loadType);
        loading = false;
    }

    /**
     * Main resource loader by type
     *
     * @param type int
     */
    public static final void loadByType(int type) {
        // Types 1–3 and unknown types do nothing. Types 5 and 9 share setup and differ only in the
        // state entered: 5 sets Settings.phase 22 directly, while 9 goes through
        // Settings.setPhase(20).
        switch (type) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                // Loading screen for entering the world. It rebuilds the sprite slots, then resets
                // the world, then sets the full 240x320 overlay also used by the battle path
                // below.
                resetSprites();
                Player.resetWorld();
                Settings.setOverlay(240, 320, -1996488705);
                break;
            case 5:
            case 9:
                // Battle entry resets the mode and both menu cursors before respawn, so the battle
                // menus open at their first entries. respawn also gathers the exp and money noted
                // on battleExp.
                Player.gameMode = 0;
                menuIndex = 0;
                subMenuIndex = 0;
                Player.respawn();
                if (type == 5) {
                    Settings.phase = 22;
                } else {
                    Settings.setPhase(20);
                }
                Settings.setOverlay(240, 320, -1996488705);
                Player.startBattle();
                break;
            case 10:
                // Frees the main menu images (index 3 is kept) before the story starts.
                unloadScreen(3);
                Story.startStory();
                break;
        }

    }

    /**
     * Runs one setup step chosen by type. Types 14, 19 and any other type with no case return
     * without effect. An exception in any step is logged and swallowed, so the caller cannot tell
     * that the step failed.
     */
    public static final void loadGameResources(int type) {
        try {
            switch (type) {
                case 2:
                    Player.clearScene();
                    // Builds each lookup table N from its data array N. loadGame restores
                    // data1..data8 byte by byte, so running this step after a load rebuilds the
                    // tables from the saved contents.
                    Tables.table2 = Tables.buildTable(Tables.data2);
                    Tables.table1 = Tables.buildTable(Tables.data1);
                    Tables.table3 = Tables.buildTable(Tables.data3);
                    Tables.table4 = Tables.buildTable(Tables.data4);
                    Tables.table5 = Tables.buildTable(Tables.data5);
                    Tables.table6 = Tables.buildTable(Tables.data6);
                    Tables.table7 = Tables.buildTable(Tables.data7);
                    Tables.table8 = Tables.buildTable(Tables.data8);
                    return;

                case 3:
                    Player.clearScene();
                    menuIndex = 0;
                    return;

                case 7:
                    menuIndex = 0;
                    LevelDataTables.init();
                    return;

                case 15:
                    // Reseeds the shared generator from the current clock.
                    random = new Random(System.currentTimeMillis());
                    return;

                case 16:
                    LevelDataTables.reset();
                    return;

                case 14:
                case 19:
                    return;

                case 4:
                    // Types 4 and 5 differ only in the dialog portraits and frames: 4 keeps them,
                    // 5 frees them too.
                    releaseMapResources(false);
                    return;

                case 5:
                    releaseMapResources(true);
                    return;

            }
            return;
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("load gameres er:").append(exception).toString());
            return;
        }
    }

    /**
     * Loads the battle status icons, the three portraits and the two h-variant digit strips. Only
     * empty slots are loaded, so calling it twice reads nothing new.
     */
    public static final void loadPkResources() {
        for (int i = 0; i < pkStatusImages.length; i++) {
            if (pkStatusImages[i] == null) {
                pkStatusImages[i] = loadImage(17, (new StringBuffer()).append(i).toString());
            }
        }

        for (int j = 0; j < 3; j++) {
            if (headImages[j] == null) {
                headImages[j] = loadImage(9, (new StringBuffer()).append("h").append(j).toString());
            }
        }

        // Only empty slots take the h-variants. If loadNumberImages ran first, slots 1 and 6 keep
        // num/1 and num/6.
        if (numberImages[1] == null) {
            numberImages[1] = loadImage(23, "h1");
        }
        if (numberImages[6] == null) {
            numberImages[6] = loadImage(23, "h6");
        }
    }

    /**
     * Skips index 3, which leaves pkMenuImages[3] null; drawing code must not expect it.
     */
    public static final void loadPkMenuImages() {
        for (int i = 0; i < pkMenuImages.length; i++) {
            if (i != 3 && pkMenuImages[i] == null) {
                pkMenuImages[i] = loadImage(18, (new StringBuffer()).append(i).toString());
            }
        }

    }

    /**
     * Builds the 34x34 battle mask through Painter and stores it in Painter.maskImage. refreshMask
     * does the same.
     */
    public static final void createMask() {
        Painter.maskImage = Painter.createMask(34, 34, 1725673027);
    }

    /**
     * Loads both images on every call with no null check, replacing any already held.
     */
    public static final void loadRoleStatusImages() {
        for (int i = 0; i < roleStatusImages.length; i++) {
            roleStatusImages[i] = loadImage(16, (new StringBuffer()).append("RoleStatus").append(i).toString());
        }

    }

    /**
     * Also drops the phiz image, so loadPhizImage reads it again next time.
     */
    public static final void releaseRoleStatusImages() {
        for (int i = 0; i < roleStatusImages.length; i++) {
            roleStatusImages[i] = null;
        }

        phizImage = null;
    }

    /**
     * Id 3 is read from effect/2. Every other id is read from actor/p<id>; for example, id 5 loads
     * /res/actor/p5.png. An id already loaded is skipped.
     */
    public static final void loadPlayerImage(int id) {
        if (playerImages[id] == null) {
            if (id == 3) {
                playerImages[id] = loadImage(10, "2");
                return;
            }

            playerImages[id] = loadImage(0, (new StringBuffer()).append("p").append(id).toString());
        }
    }

    /**
     * Clears the slot first, so the image is read again on every call. Id 12 uses the enemy image
     * e5; every other id uses n<id>. The task image is loaded with the first npc image and kept.
     */
    public static final void loadNpcImage(int id) {
        npcImages[id] = null;
        if (npcImages[id] == null) {
            if (id == 12) {
                npcImages[id] = loadImage(0, "e5");
            } else if (npcImages[id] == null) {
                npcImages[id] = loadImage(0, (new StringBuffer()).append("n").append(id).toString());
            }
        }
        if (taskImage == null) {
            taskImage = loadImage(3, "task");
        }
    }

    /**
     * Starts at 3, so npc images 0..2 stay loaded across map changes.
     */
    public static final void releaseNpcImages() {
        for (int i = 3; i < npcImages.length; i++) {
            npcImages[i] = null;
        }

        System.gc();
    }

    /**
     * There are three portraits but only two dialog frames. The i < dialogImages.length guard lets
     * the loop run over all three portraits while it loads frames only for i = 0 and 1.
     */
    public static final void loadDialogResources() {
        for (int i = 0; i < headImages.length; i++) {
            if (headImages[i] == null) {
                headImages[i] = loadImage(9, (new StringBuffer()).append("h").append(i).toString());
            }
            if (i < dialogImages.length && dialogImages[i] == null) {
                dialogImages[i] = loadImage(19, (new StringBuffer()).append("dialog").append(i).toString());
            }
        }

    }

    public static final void refreshMask() {
        createMask();
    }

    /**
     * Stage types 1 and 4 use gm0, types 2 and 5 use sky0, and type 3 uses frame0 and frame1. Any
     * other type leaves the backdrop entries as they were. All ten pk images are then read again
     * with no null check, while player images are loaded only where missing.
     */
    public static final void loadPkBackground() {
        switch (Camera.stageType) {
            case 1:
                pkBackgroundImages[0] = loadImage(1, "gm0");
                break;

            case 2:
                pkBackgroundImages[0] = loadImage(1, "sky0");
                break;

            case 3:
                for (int j = 0; j < pkBackgroundImages.length; j++) {
                    pkBackgroundImages[j] = loadImage(1, (new StringBuffer()).append("frame").append(j).toString());
                }

                break;

            case 4:
                pkBackgroundImages[0] = loadImage(1, "gm0");
                break;

            case 5:
                pkBackgroundImages[0] = loadImage(1, "sky0");
                break;
        }
        for (int k = 0; k < pkImages.length; k++) {
            pkImages[k] = loadImage(1, (new StringBuffer()).append(k).toString());
        }

        for (int l = 0; l < playerImages.length; l++) {
            loadPlayerImage(l);
        }

    }

    public static final void loadArrowImages() {
        for (int i = 0; i < arrowImages.length; i++) {
            if (arrowImages[i] == null) {
                arrowImages[i] = loadImage(22, (new StringBuffer()).append(i).toString());
            }
        }

    }

    /**
     * The enemy image is built once and kept, but the effect images are checked on every call.
     * Those can be freed separately by releasePkResources or releaseMapResources.
     */
    public static final void loadMonsterImage(int enemyId) {
        if (enemyImages[enemyId] == null) {
            enemyImages[enemyId] = createEnemyImage(enemyId);
        }
        loadEffectImages(enemyId);
    }

    /**
     * A null row means the enemy needs no effect images. For example, enemy 5 loads effect/12 and
     * effect/13. An id outside the ten rows throws, and the catch logs it along with the id.
     */
    public static final void loadEffectImages(int enemyId) {
        try {
            if (effectIds[enemyId] != null) {
                for (int j = 0; j < effectIds[enemyId].length; j++) {
                    if (effectImages[effectIds[enemyId][j]] == null) {
                        effectImages[effectIds[enemyId][j]] = loadImage(10, (new StringBuffer()).append(effectIds[enemyId][j]).toString());
                    }
                }

            }
            return;
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append(" loadEffectImg er : ").append(exception).append(" , id :").append(enemyId).toString());
        }
    }

    /**
     * Builds an enemy image, recoloured by tier when MathUtil.lookup(Camera.mapId, 0) is non-zero. A
     * lookup of 0, tier 0, or an enemy id outside 0–6 falls through to the plain e<id> image.
     */
    public static final Image createEnemyImage(int enemyId) {
        int fromPalette = -1;
        int toPalette = -1;
        int l;
        // The lookup value less one, divided by three, gives the tier. Values 1..3 give tier 0,
        // which uses the plain image. For enemy 0, value 5 gives l = 4 and tier 1, so palettes 21
        // to 22. Value 7 or more gives tier 2 or higher, and all of those take the second pair,
        // here 23 to 24.
        if ((l = MathUtil.lookup(Camera.mapId, 0)) != 0) {
            l--;
            int tier;
            // every three steps picks another recolour palette pair
            if ((tier = l / 3) != 0) {
                switch (enemyId) {
                    case 0:
                        fromPalette = tier == 1 ? 21 : 23;
                        toPalette = tier == 1 ? 22 : 24;
                        break;

                    case 1:
                        fromPalette = tier == 1 ? 25 : 27;
                        toPalette = tier == 1 ? 26 : 28;
                        break;

                    case 2:
                        fromPalette = tier == 1 ? 17 : 19;
                        toPalette = tier == 1 ? 18 : 20;
                        break;

                    case 3:
                        fromPalette = tier == 1 ? 13 : 15;
                        toPalette = tier == 1 ? 14 : 16;
                        break;

                    case 4:
                        fromPalette = tier == 1 ? 29 : 31;
                        toPalette = tier == 1 ? 30 : 32;
                        break;

                    case 5:
                        fromPalette = tier == 1 ? 37 : 39;
                        toPalette = tier == 1 ? 38 : 40;
                        break;

                    case 6:
                        fromPalette = tier == 1 ? 33 : 35;
                        toPalette = tier == 1 ? 34 : 36;
                        break;
                }
            }
            if (fromPalette != -1 && toPalette != -1) {
                // palettes[fromPalette] supplies the source colours and palettes[toPalette] the
                // replacements. The path must stay in step with the one loadImage(0, "e" + enemyId)
                // builds.
                return loadRecoloredImage((new StringBuffer()).append("/res/actor/e").append(enemyId).append(".png").toString(), palettes[fromPalette], palettes[toPalette], false);
            }
        }
        // Used for a lookup of 0, for tier 0, and for ids with no palette case. The result is
        // actor/e<id>, the same file the recoloured path reads.
        return loadImage(0, (new StringBuffer()).append("e").append(enemyId).toString());
    }

    /**
     * Reads trap/trap<id> only when the slot is empty.
     */
    public static final void loadTrapImage(int id) {
        if (trapImages[id] == null) {
            trapImages[id] = loadImage(11, (new StringBuffer()).append("trap").append(id).toString());
        }
    }

    public static final void loadPhizImage() {
        if (phizImage == null) {
            phizImage = loadImage(3, "phiz");
        }
    }

    /**
     * pkStatusImages[3] and effectImages[6] are kept; prepareScreen(3) loads them for the main menu.
     * The map offset and menu index go back to 0.
     */
    public static final void releasePkResources() {
        for (int i = 0; i < pkStatusImages.length; i++) {
            if (i != 3) {
                pkStatusImages[i] = null;
            }
        }

        for (int j = 0; j < pkMenuImages.length; j++) {
            pkMenuImages[j] = null;
        }

        for (int k = 0; k < effectImages.length; k++) {
            if (k != 6) {
                effectImages[k] = null;
            }
        }

        for (int l = 0; l < pkBackgroundImages.length; l++) {
            pkBackgroundImages[l] = null;
        }

        for (int i1 = 0; i1 < pkImages.length; i1++) {
            pkImages[i1] = null;
        }

        // Player images are dropped as well, so the next loadPkBackground reads them again.
        for (int j1 = 0; j1 < playerImages.length; j1++) {
            playerImages[j1] = null;
        }

        Player.mapOffset = 0;
        menuIndex = 0;
        System.gc();
    }

    /**
     * Tears down the current map. It resets the sprites, frees the game menu images, effects other
     * than 6, the three layers and the five map data arrays. It also resets menuIndex. With
     * releaseDialogs true, it drops the portraits and dialog frames as well.
     */
    public static final void releaseMapResources(boolean releaseDialogs) {
        resetSprites();
        // unloadScreen(12) calls System.gc() itself; this method calls it again at the end.
        unloadScreen(12);
        for (int j = 0; j < effectImages.length; j++) {
            if (j != 6) {
                effectImages[j] = null;
            }
        }

        Camera.mapLayer1 = null;
        Camera.mapLayer2 = null;
        Camera.mapLayer3 = null;
        menuIndex = 0;
        Camera.mapData1 = null;
        Camera.mapData2 = null;
        Camera.mapData3 = null;
        Camera.mapData4 = null;
        Camera.mapData5 = null;
        if (releaseDialogs) {
            for (int k = 0; k < headImages.length; k++) {
                headImages[k] = null;
            }

            dialogImages[0] = null;
            dialogImages[1] = null;
        }
        System.gc();
    }

    /**
     * Every sprite and extra sprite slot is given a fresh SpriteDataTables, and every bullet slot
     * a fresh Bullet, so these slots hold new objects rather than null. Scene index, blocks and
     * the cache are reset at the same time.
     */
    public static final void resetSprites() {
        for (int i = 0; i < Player.sprites.length; i++) {
            Player.sprites[i] = null;
            Player.sprites[i] = new SpriteDataTables();
        }

        for (int j = 0; j < Player.extraSprites.length; j++) {
            Player.extraSprites[j] = null;
            Player.extraSprites[j] = new SpriteDataTables();
        }

        Player.sceneIndex = 0;
        Camera.blocks = null;
        Camera.lastBlocks = null;
        Cache.cache = null;
        for (int k = 0; k < Player.bullets.length; k++) {
            Player.bullets[k] = new Bullet();
        }

        // Tile images are cleared only when slot 0 is set. If slot 0 is empty, any later slot that
        // is set is kept.
        if (Camera.tileImages[0] != null) {
            for (int l = 0; l < Camera.tileImages.length; l++) {
                Camera.tileImages[l] = null;
            }

        }
        Camera.blocks = null;
        Camera.lastBlocks = null;
        System.gc();
    }

    /**
     * Returns a value in min..max inclusive. The unsigned shift clears the sign bit, so the
     * remainder is never negative. For example, min 2 and max 5 give a span of 4, a remainder in
     * 0..3, and a result in 2..5. max must be at least min: a span of 0 divides by zero.
     */
    public static final int randomRange(int min, int max) {
        return ((random.nextInt() >>> 1) % ((max + 1) - min) + min);
    }

    /**
     * Clips to the destination rectangle, then draws the source rectangle there. Transform 0 draws
     * the whole image offset so the source corner lands at the destination. Values 1, 2 and 3 pass
     * the MIDP Sprite codes TRANS_MIRROR, TRANS_MIRROR_ROT180 and TRANS_ROT180 with anchor
     * TOP|LEFT (20). When hidden is set, or for any other transform value, only the clip is
     * changed.
     */
    public static final void drawTransformed(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY, int transform, Image image, boolean hidden) {
        g.setClip(destX, destY, width, height);
        if (!hidden) {
            switch (transform) {
                case 0:
                    g.drawImage(image, destX - srcX, destY - srcY, 20);
                    return;

                case 1:
                    g.drawRegion(image, srcX, srcY, width, height, 2, destX, destY, 20);
                    return;

                case 2:
                    g.drawRegion(image, srcX, srcY, width, height, 1, destX, destY, 20);
                    return;

                case 3:
                    g.drawRegion(image, srcX, srcY, width, height, 3, destX, destY, 20);
                    break;
            }
        }
    }

    /**
     * Passes straight through to Graphics.drawRegion with the caller's transform and anchor.
     */
    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }

    /**
     * Draws one frame out of a sheet by clipping. For example, source 32,0, width 16 and
     * destination 100,50 draw the sheet at 68,50, so sheet column 32 lands at x 100 and the clip
     * shows 16 pixels from there. The clip is left set for the caller.
     */
    public static final void drawClipped(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY, Image image) {
        g.setClip(destX, destY, width, height);
        g.drawImage(image, destX - srcX, destY - srcY, 20);
    }

    /**
     * Builds /res/<folder>/<name>.png from the folder index. For example, loadImage(0, "p5") reads
     * /res/actor/p5.png, and folder 3 reads straight from /res/. A missing file or an index
     * outside the 27 folders is logged and gives null. Loaders that check for null will then try
     * again on their next call.
     */
    public static final Image loadImage(int folder, String name) {
        try {
            String folders[] = {
                    "actor/", "pk/", "buiding/", "", "gamemenu/", "map/", "building/", "button/", "menu/", "head/",
                    "effect/", "trap/", "bullet/", "demo/", "wmap/", "smap/", "status/", "pk/status/", "pk/menu/", "dialog/",
                    "sound/", "shop/", "Arrow/", "num/", "task/", "logo/", "logonew/"
            };
            name = (new StringBuffer()).append("/res/").append(folders[folder]).append(name).append(".png").toString();
            return Image.createImage(name);
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("createImage er name = ").append(name).append("ex = ").append(exception).toString());
            return null;
        }
    }

    /**
     * Resets the clip to the full 240x320 screen first, because the cell and frame drawers leave a
     * narrow clip behind.
     */
    public static final void drawPanel(Graphics g, int x, int y, int width) {
        g.setClip(0, 0, 240, 320);
        DrawUtil.drawPanel(g, x, y, width, arrowImages[0]);
    }

    /**
     * Draws the text in black one pixel down and to the right, then draws it in the colour on top,
     * giving a drop shadow.
     */
    public static final void drawText(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(0);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the text in outlineColor at the four one-pixel offsets around the point, then in color
     * at the point, giving a one-pixel outline.
     */
    public static final void drawBannerText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int color) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Same drop shadow as drawText, but the shadow colour is chosen by the caller.
     */
    public static final void drawShadowStringColored(Graphics g, String text, int x, int y, int anchor, int shadowColor, int color) {
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the decimal digits left to right, one cell width apart, using drawCell. For example,
     * 305 at x 10 with width 8 puts 3, 0 and 5 at x 10, 18 and 26. A negative value draws nothing.
     */
    public static final void drawNumber(Graphics g, int value, int x, int y, int width, int height, Image image) {
        if (value >= 0) {
            String text = String.valueOf(value);
            for (int i = 0; i < text.length(); i++) {
                drawCell(g, i * width + x, y, width, height, Integer.parseInt(text.substring(i, i + 1)), image);
            }

        }
    }

    // right-aligned at x
    public static final void drawNumberRight(Graphics g, int value, int x, int y, int width, int height, Image image) {
        if (value >= 0) {
            String text;
            int length = (text = String.valueOf(value)).length();
            for (int i = 0; i < length; i++) {
                drawCell(g, x - ((length - 1) * width - i * width), y, width, height, Integer.parseInt(text.substring(i, i + 1)), image);
            }

        }
    }

    // digits overlap by one pixel each
    public static final void drawNumberCompact(Graphics g, int value, int x, int y, int width, int height, Image image) {
        if (value >= 0) {
            String text = String.valueOf(value);
            for (int i = 0; i < text.length(); i++) {
                drawCell(g, i * width + x - i, y, width, height, Integer.parseInt(text.substring(i, i + 1)), image);
            }

        }
    }

    // right-aligned at x, digits taken from a horizontal strip
    public static final void drawNumberTight(Graphics g, int value, int x, int y, int width, int height, Image image) {
        String text;
        int[] digits = new int[(text = String.valueOf(value)).length()];
        for (int i = 0; i < text.length(); i++) {
            digits[i] = Integer.parseInt(text.substring(i, i + 1));
        }
        g.setClip(0, 0, 240, 320);
        for (int i = digits.length - 1; i > -1; i--) {
            g.drawRegion(image, digits[i] * width, 0, width, height, 0, x - (digits.length - 1 - i) * (width - 1), y, 20);
        }
    }

    /**
     * Cells run left to right, then top to bottom, with columns = image width / cell width. For
     * example, a 40-wide image with width 8 has 5 columns, so cell 7 is column 2, row 1, and the
     * image is drawn at x - 16, y - height under a one-cell clip.
     */
    public static final void drawCell(Graphics g, int x, int y, int width, int height, int cell, Image image) {
        int columns = image.getWidth() / width;
        g.setClip(x, y, width, height);
        g.drawImage(image, x - cell % columns * width, y - cell / columns * height, 20);
    }

    /**
     * Mode 0 moves each entry one step forward, so {a, b, c} becomes {b, c, c}. Mode 1 copies
     * entry 2 into entry 1, and into entry 0 only when entry 0 is 1. Any other mode changes
     * nothing.
     */
    public static final void shiftQueue(int mode) {
        switch (mode) {
            case 0:
                queue[0] = queue[1];
                queue[1] = queue[2];
                return;

            case 1:
                if (queue[0] == 1) {
                    queue[0] = queue[2];
                }
                queue[1] = queue[2];
                break;
        }
    }

    /**
     * Steps menuIndex down by one, and jumps to wrapTo when it equals first. For example, with
     * first 0 and wrapTo 4, index 3 becomes 2 and index 0 becomes 4. The test is equality, so an
     * index already below first keeps going down.
     */
    public static final void prevMenuIndex(int first, int wrapTo) {
        menuIndex = menuIndex != first ? --menuIndex : wrapTo;
    }

    /**
     * Steps menuIndex up by one, and jumps to wrapTo when it equals last. For example, with last 4
     * and wrapTo 0, index 4 becomes 0.
     */
    public static final void nextMenuIndex(int last, int wrapTo) {
        menuIndex = menuIndex != last ? ++menuIndex : wrapTo;
    }

    /**
     * Moves the selection up within first..last. In free mode it steps by one and wraps from last
     * to first. Otherwise slots whose state is -1 are skipped: it tries one ahead, then two. When
     * only one step remains and that slot is unusable, it tries one back. At last it wraps to
     * first, or to first + 1. If none qualify, the selection stays. Index errors are caught and
     * logged.
     */
    public static final void selectUpArrow(int first, int last) {
        if (Player.freeSelection) {
            selectIndex = selectIndex < last ? ++selectIndex : first;
            return;
        }
        try {
            // slotOrder maps a position to a slot, and a slotStates value of -1 marks that slot
            // unusable. For example, with first 0 and last 3 at position 1, if slot 2 is unusable
            // it tries 3. At position 2 it can only try 3, then falls back to 1.
            if (selectIndex < last) {
                if (Player.slotStates[Player.slotOrder[selectIndex + 1]] != -1) {
                    selectIndex++;
                    return;
                }
                if (selectIndex + 1 < last) {
                    if (Player.slotStates[Player.slotOrder[selectIndex + 2]] != -1) {
                        selectIndex += 2;
                        return;
                    }
                    selectIndex = selectIndex;
                    return;
                }
                if (Player.slotStates[Player.slotOrder[selectIndex - 1]] != -1) {
                    selectIndex--;
                    return;
                }
                selectIndex = selectIndex;
                return;
            }
            if (Player.slotStates[Player.slotOrder[first]] != -1) {
                selectIndex = first;
                return;
            }
            if (Player.slotStates[Player.slotOrder[first + 1]] != -1) {
                selectIndex = first + 1;
                return;
            }
            selectIndex = selectIndex;
            return;
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("selectUpArrow : ").append(exception).toString());
        }
    }

    /**
     * Mirror of selectUpArrow for moving down within first..last, wrapping from first to last or
     * last - 1. There is no catch here: a lookup outside slotOrder or slotStates throws to the
     * caller.
     */
    public static final void selectDownArrow(int first, int last) {
        if (Player.freeSelection) {
            selectIndex = selectIndex > first ? --selectIndex : last;
            return;
        }
        if (selectIndex > first) {
            if (Player.slotStates[Player.slotOrder[selectIndex - 1]] != -1) {
                selectIndex--;
                return;
            }
            if (selectIndex - 1 > first) {
                if (Player.slotStates[Player.slotOrder[selectIndex - 2]] != -1) {
                    selectIndex -= 2;
                    return;
                }
                selectIndex = selectIndex;
                return;
            }
            // This backward-fallback step alone checks slotOrder's length before indexing. The
            // other lookups rely on first and last being valid positions.
            if (selectIndex + 1 < Player.slotOrder.length && Player.slotStates[Player.slotOrder[selectIndex + 1]] != -1) {
                selectIndex++;
                return;
            }
            selectIndex = selectIndex;
            return;
        }
        if (Player.slotStates[Player.slotOrder[last]] != -1) {
            selectIndex = last;
            return;
        }
        if (Player.slotStates[Player.slotOrder[last - 1]] != -1) {
            selectIndex = last - 1;
            return;
        } else {
            selectIndex = selectIndex;
            return;
        }
    }

    /**
     * Builds the whole record in memory first, so the store is opened only after every field has
     * been written. loadGame reads the same fields in the same order and types, so any field
     * added, removed or reordered here must change there too.
     */
    public static final boolean saveGame(int slot) {
        // The store is named after the slot number; for example, slot 2 uses the store "2".
        String storeName = String.valueOf(slot);
        boolean saved;
        RecordStore store = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);
            // Role stages come first in the record, and loadGame reads them back first.
            // refreshRole reads stage 0 as "no figures yet".
            for (int k = 0; k < Player.roles.length; k++) {
                out.writeInt(Player.roles[k].stage);
            }

            out.writeInt(QuestManager.greetingRewardGiven);
            out.writeUTF(Player.playerName);
            out.writeBoolean(QuestManager.greetedShop);
            out.writeBoolean(QuestManager.greetedSmith);
            out.writeBoolean(QuestManager.greetedEnchanter);
            out.writeBoolean(QuestManager.greetedAlchemist);
            for (int k = 0; k < Inventory.items.length; k++) {
                out.writeByte(Inventory.items[k]);
            }

            out.writeInt(QuestManager.crystalCount);
            out.writeInt(Story.storyChapter);
            out.writeInt(Story.storyPage);
            out.writeInt(Story.storyLine);
            out.writeInt(QuestManager.killCount);
            out.writeInt(QuestManager.secondKillCount);
            out.writeInt(QuestManager.thirdKillCount);
            out.writeInt(Player.activeIndex);
            out.writeInt(Camera.mapId);
            out.writeInt(Player.heroes[0].x);
            out.writeInt(Player.heroes[0].y);
            out.writeInt(Player.heroes[0].direction);
            out.writeInt(Player.heroes[0].facing);
            out.writeInt(storedValue);
            out.writeBoolean(Player.companion.active);
            out.writeInt(Player.companion.typeId);
            out.writeInt(Player.companion.posX);
            out.writeInt(Player.companion.posY);
            for (int k = 0; k < 3; k++) {
                out.writeBoolean(Player.roles[k].active);
                out.writeInt(Player.roles[k].maxHp);
                out.writeInt(Player.roles[k].hp);
                out.writeInt(Player.roles[k].maxMp);
                out.writeInt(Player.roles[k].mp);
                out.writeInt(Player.roles[k].attack);
                out.writeInt(Player.roles[k].defense);
                out.writeInt(Player.roles[k].tickRate);
                out.writeInt(Player.roles[k].accuracy);
                out.writeInt(Player.roles[k].regen);
                out.writeInt(Player.roles[k].dodge);
                // Inventory.money is written in each of the three role blocks and again after the
                // hint flag. loadGame reads it at every one of these places, so the last copy read
                // is the value kept.
                out.writeInt(Inventory.money);
                out.writeInt(Player.roles[k].luck);
                out.writeInt(Player.roles[k].agility);
                out.writeInt(Player.roles[k].level);
                out.writeInt(Player.roles[k].hpCost);
                out.writeInt(Player.roles[k].mpCost);
                out.writeInt(Player.roles[k].stageProgress);
                out.writeInt(Player.roles[k].stageThreshold);
                out.writeInt(Player.roles[k].weapon);
                out.writeInt(Player.roles[k].armor);
                out.writeInt(Player.roles[k].accessory);
                out.writeInt(Player.roles[k].charm);
                // The attribute bytes are written with no length in front. loadGame reads into the
                // role's existing array, so that array must be the same length when the record is
                // read.
                out.write(Player.roles[k].attributes);
                out.writeInt(Player.roles[k].mapId);
                out.writeByte(Player.roles[k].skillPoints);
                out.writeByte(Player.roles[k].critRate);
                out.writeByte(Player.roles[k].comboCount);
                out.writeByte(Player.roles[k].waitTime);
                out.writeInt(Player.roles[k].turn);
            }

            for (int k = 0; k < QuestManager.questStatus.length; k++) {
                out.writeByte(QuestManager.questStatus[k]);
            }

            for (int k = 0; k < QuestManager.questValues.length; k++) {
                out.writeByte(QuestManager.questValues[k]);
            }

            // The current quest is stored as one byte, so quest numbers outside the byte range do
            // not survive a save.
            out.writeByte(QuestManager.getCurrentQuest());
            out.writeInt(Achievements.points);
            for (int k = 0; k < Tables.unlockGrid.length; k++) {
                for (int m = 0; m < Tables.unlockGrid[k].length; m++) {
                    out.writeByte(Tables.unlockGrid[k][m]);
                }

            }

            // The eight data arrays are stored raw with no length in front, in the order 1 to 8.
            // loadGame reads them back by the arrays' current lengths, so a change in any length
            // changes the layout.
            for (int k = 0; k < Tables.data1.length; k++) {
                out.writeByte(Tables.data1[k]);
            }

            for (int k = 0; k < Tables.data2.length; k++) {
                out.writeByte(Tables.data2[k]);
            }

            for (int k = 0; k < Tables.data3.length; k++) {
                out.writeByte(Tables.data3[k]);
            }

            for (int k = 0; k < Tables.data4.length; k++) {
                out.writeByte(Tables.data4[k]);
            }

            for (int k = 0; k < Tables.data5.length; k++) {
                out.writeByte(Tables.data5[k]);
            }

            for (int k = 0; k < Tables.data6.length; k++) {
                out.writeByte(Tables.data6[k]);
            }

            for (int k = 0; k < Tables.data7.length; k++) {
                out.writeByte(Tables.data7[k]);
            }

            for (int k = 0; k < Tables.data8.length; k++) {
                out.writeByte(Tables.data8[k]);
            }

            for (int k = 0; k < Bullet.ownedKeys.length; k++) {
                out.writeByte(Bullet.ownedKeys[k]);
            }

            out.writeBoolean(Player.eventFlag);
            out.writeBoolean(Player.eventFlag2);
            for (int k = 0; k < Player.enemies.length; k++) {
                out.writeBoolean(Player.enemies[k].alive);
                out.writeInt(Player.enemies[k].life);
                out.writeBoolean(Player.enemies[k].visible);
                out.writeInt(Player.enemies[k].delay);
                out.writeInt(Player.enemies[k].height);
                out.writeInt(Player.enemies[k].x);
                out.writeInt(Player.enemies[k].y);
                out.writeInt(Player.enemies[k].width);
                out.writeInt(Player.enemies[k].direction);
                out.writeInt(Player.enemies[k].frame);
                out.writeInt(Player.enemies[k].kind);
                out.writeInt(Player.enemies[k].dx);
                out.writeInt(Player.enemies[k].dy);
                out.writeInt(Player.enemies[k].flags);
                out.writeInt(Player.enemies[k].type);
                out.writeInt(Player.enemies[k].timer);
                out.writeInt(Player.enemies[k].phase);
                out.writeInt(Player.enemies[k].speed);
                out.writeInt(Player.enemies[k].state);
            }

            for (int k = 0; k < Player.items.length; k++) {
                out.writeBoolean(Player.items[k].alive);
                out.writeInt(Player.items[k].x);
                out.writeInt(Player.items[k].y);
                out.writeInt(Player.items[k].life);
                out.writeInt(Player.items[k].width);
                out.writeInt(Player.items[k].kind);
                out.writeInt(Player.items[k].height);
                out.writeBoolean(Player.items[k].visible);
                out.writeInt(Player.items[k].speed);
                out.writeInt(Player.items[k].state);
            }

            for (int k = 0; k < Player.traps.length; k++) {
                out.writeBoolean(Player.traps[k].alive);
                out.writeInt(Player.traps[k].x);
                out.writeInt(Player.traps[k].y);
                out.writeInt(Player.traps[k].life);
                out.writeInt(Player.traps[k].width);
                out.writeInt(Player.traps[k].kind);
                out.writeInt(Player.traps[k].height);
                out.writeBoolean(Player.traps[k].visible);
                out.writeInt(Player.traps[k].timer);
                out.writeInt(Player.traps[k].type);
                out.writeInt(Player.traps[k].phase);
                out.writeInt(Player.traps[k].delay);
                out.writeInt(Player.traps[k].speed);
                out.writeInt(Player.traps[k].state);
            }

            for (int k = 0; k < QuestManager.npcMarks.length; k++) {
                out.writeInt(QuestManager.npcMarks[k]);
            }

            for (int k = 0; k < Player.sprites.length; k++) {
                out.writeInt(Player.sprites[k].x);
                out.writeInt(Player.sprites[k].y);
                out.writeInt(Player.sprites[k].direction);
                out.writeInt(Player.sprites[k].frame);
                out.writeInt(Player.sprites[k].action);
                out.writeInt(Player.sprites[k].counter);
            }

            out.writeByte(Player.currentChapter);
            for (int k = 0; k < Player.chapterStates.length; k++) {
                out.writeByte(Player.chapterStates[k]);
            }

            out.writeBoolean(Tables.shopUnlocked);
            out.writeBoolean(Tables.forgeUnlocked);
            for (int k = 0; k < Actor.learnedSkills.length; k++) {
                out.writeByte(Actor.learnedSkills[k]);
            }

            out.writeInt(Player.playTime);
            out.writeInt(Progress.current);
            for (int k = 0; k < MathUtil.unlockFlags.length; k++) {
                out.writeByte(MathUtil.unlockFlags[k]);
            }

            for (int k = 0; k < Achievements.unlocked.length; k++) {
                out.writeByte(Achievements.unlocked[k]);
            }

            out.writeBoolean(Player.hintShown);
            out.writeInt(Inventory.money);
            for (int k = 0; k < Player.mapFlags.length; k++) {
                out.writeByte(Player.mapFlags[k]);
            }

            out.writeBoolean(Story.playing);
            out.writeBoolean(Story.finished);
            out.writeInt(LevelDataTables.getSelectedLevel());
            out.writeInt(LevelDataTables.getUnlockedLevel());
            for (int k = 0; k < Game.visited.length; k++) {
                out.writeBoolean(Game.visited[k]);
            }

            for (int k = 0; k < Game.scores.length; k++) {
                out.writeShort(Game.scores[k]);
            }

            for (int k = 0; k < Game.times.length; k++) {
                out.writeShort(Game.times[k]);
            }

            for (int k = 0; k < QuestManager.timerStates.length; k++) {
                out.writeByte(QuestManager.timerStates[k]);
            }

            for (int k = 0; k < QuestManager.timerCounts.length; k++) {
                out.writeShort(QuestManager.timerCounts[k]);
            }

            // The bytes are taken before the streams are closed; closing a ByteArrayOutputStream
            // has no effect on data already taken.
            byte data[] = byteStream.toByteArray();
            byteStream.close();
            out.close();
            // A new store gets its first record, which MIDP numbers 1. Later saves overwrite
            // record 1, so each slot holds one record.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            System.gc();
            return true;
        } catch (Exception exception) {
            // Any failure, such as a full store, makes the save return false; an opened store is
            // closed all the same.
            System.out.println((new StringBuffer()).append("save er : ").append(exception).toString());
            try {
                if (store != null) store.closeRecordStore();
            } catch (Exception e) {
            }
            saved = false;
        }
        return saved;
    }

    /**
     * Opens the store without creating it, so a slot that was never saved throws and the method
     * returns false.
     */
    public static final boolean loadGame(int slot) {
        String storeName = String.valueOf(slot);
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            if (recordStore == null) {
                return false;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream in = new DataInputStream(byteStream);
            for (int j = 0; j < Player.roles.length; j++) {
                Player.roles[j].stage = in.readInt();
            }

            QuestManager.greetingRewardGiven = in.readInt();
            Player.playerName = in.readUTF();
            QuestManager.greetedShop = in.readBoolean();
            QuestManager.greetedSmith = in.readBoolean();
            QuestManager.greetedEnchanter = in.readBoolean();
            QuestManager.greetedAlchemist = in.readBoolean();
            for (int j = 0; j < Inventory.items.length; j++) {
                Inventory.items[j] = in.readByte();
            }

            QuestManager.crystalCount = in.readInt();
            Story.storyChapter = in.readInt();
            Story.storyPage = in.readInt();
            Story.storyLine = in.readInt();
            QuestManager.killCount = in.readInt();
            QuestManager.secondKillCount = in.readInt();
            QuestManager.thirdKillCount = in.readInt();
            // setupParty gets the active index stored at this point in the record.
            Player.setupParty(in.readInt());
            Camera.mapId = in.readInt();
            // The leader is activated before its position and facing are set from the record.
            Player.heroes[0].setActive(true);
            Player.heroes[0].x = in.readInt();
            Player.heroes[0].y = in.readInt();
            Player.heroes[0].direction = in.readInt();
            Player.heroes[0].facing = in.readInt();
            Tables.resetTables();
            storedValue = in.readInt();
            Player.companion.setActive(in.readBoolean());
            Player.companion.typeId = in.readInt();
            Player.companion.posX = in.readInt();
            Player.companion.posY = in.readInt();
            for (int j = 0; j < 3; j++) {
                Player.roles[j].setActive(in.readBoolean());
                // Only maxHp is stored, so baseMaxHp is set to the same saved value.
                Player.roles[j].baseMaxHp = Player.roles[j].maxHp = in.readInt();
                Player.roles[j].hp = in.readInt();
                Player.roles[j].maxMp = in.readInt();
                Player.roles[j].mp = in.readInt();
                Player.roles[j].attack = in.readInt();
                Player.roles[j].defense = in.readInt();
                Player.roles[j].tickRate = in.readInt();
                Player.roles[j].accuracy = in.readInt();
                Player.roles[j].regen = in.readInt();
                Player.roles[j].dodge = in.readInt();
                Inventory.money = in.readInt();
                Player.roles[j].luck = in.readInt();
                Player.roles[j].agility = in.readInt();
                Player.roles[j].level = in.readInt();
                Player.roles[j].hpCost = in.readInt();
                Player.roles[j].mpCost = in.readInt();
                Player.roles[j].stageProgress = in.readInt();
                Player.roles[j].stageThreshold = in.readInt();
                Player.roles[j].weapon = in.readInt();
                Player.roles[j].armor = in.readInt();
                Player.roles[j].accessory = in.readInt();
                Player.roles[j].charm = in.readInt();
                in.read(Player.roles[j].attributes);
                Player.roles[j].mapId = in.readInt();
                Player.roles[j].skillPoints = in.readByte();
                Player.roles[j].critRate = in.readByte();
                Player.roles[j].comboCount = in.readByte();
                Player.roles[j].waitTime = in.readByte();
                Player.roles[j].turn = in.readInt();
                // typeId is not stored; each role takes its position 0..2 as its type.
                Player.roles[j].typeId = j;
            }

            for (int j = 0; j < QuestManager.questStatus.length; j++) {
                QuestManager.questStatus[j] = in.readByte();
            }

            for (int j = 0; j < QuestManager.questValues.length; j++) {
                QuestManager.questValues[j] = in.readByte();
            }

            // The byte stored by saveGame is passed to setCurrentQuest instead of being assigned
            // directly.
            QuestManager.setCurrentQuest(in.readByte());
            Achievements.points = in.readInt();
            for (int j = 0; j < Tables.unlockGrid.length; j++) {
                for (int k = 0; k < Tables.unlockGrid[j].length; k++) {
                    Tables.unlockGrid[j][k] = in.readByte();
                }

            }

            for (int j = 0; j < Tables.data1.length; j++) {
                Tables.data1[j] = in.readByte();
            }

            for (int j = 0; j < Tables.data2.length; j++) {
                Tables.data2[j] = in.readByte();
            }

            for (int j = 0; j < Tables.data3.length; j++) {
                Tables.data3[j] = in.readByte();
            }

            for (int j = 0; j < Tables.data4.length; j++) {
                Tables.data4[j] = in.readByte();
            }

            for (int j = 0; j < Tables.data5.length; j++) {
                Tables.data5[j] = in.readByte();
            }

            for (int j = 0; j < Tables.data6.length; j++) {
                Tables.data6[j] = in.readByte();
            }

            for (int j = 0; j < Tables.data7.length; j++) {
                Tables.data7[j] = in.readByte();
            }

            for (int j = 0; j < Tables.data8.length; j++) {
                Tables.data8[j] = in.readByte();
            }

            for (int j = 0; j < Bullet.ownedKeys.length; j++) {
                Bullet.ownedKeys[j] = in.readByte();
            }

            Player.eventFlag = in.readBoolean();
            Player.eventFlag2 = in.readBoolean();
            for (int j = 0; j < Player.enemies.length; j++) {
                Player.enemies[j].alive = in.readBoolean();
                Player.enemies[j].life = in.readInt();
                Player.enemies[j].visible = in.readBoolean();
                Player.enemies[j].delay = in.readInt();
                Player.enemies[j].height = in.readInt();
                Player.enemies[j].x = in.readInt();
                Player.enemies[j].y = in.readInt();
                Player.enemies[j].width = in.readInt();
                Player.enemies[j].direction = in.readInt();
                Player.enemies[j].frame = in.readInt();
                Player.enemies[j].kind = in.readInt();
                Player.enemies[j].dx = in.readInt();
                Player.enemies[j].dy = in.readInt();
                Player.enemies[j].flags = in.readInt();
                Player.enemies[j].type = in.readInt();
                Player.enemies[j].timer = in.readInt();
                Player.enemies[j].phase = in.readInt();
                Player.enemies[j].speed = in.readInt();
                Player.enemies[j].state = in.readInt();
            }

            for (int j = 0; j < Player.items.length; j++) {
                Player.items[j].alive = in.readBoolean();
                Player.items[j].x = in.readInt();
                Player.items[j].y = in.readInt();
                Player.items[j].life = in.readInt();
                Player.items[j].width = in.readInt();
                Player.items[j].kind = in.readInt();
                Player.items[j].height = in.readInt();
                Player.items[j].visible = in.readBoolean();
                Player.items[j].speed = in.readInt();
                Player.items[j].state = in.readInt();
            }

            for (int j = 0; j < Player.traps.length; j++) {
                Player.traps[j].alive = in.readBoolean();
                Player.traps[j].x = in.readInt();
                Player.traps[j].y = in.readInt();
                Player.traps[j].life = in.readInt();
                Player.traps[j].width = in.readInt();
                Player.traps[j].kind = in.readInt();
                Player.traps[j].height = in.readInt();
                Player.traps[j].visible = in.readBoolean();
                Player.traps[j].timer = in.readInt();
                Player.traps[j].type = in.readInt();
                Player.traps[j].phase = in.readInt();
                Player.traps[j].delay = in.readInt();
                Player.traps[j].speed = in.readInt();
                Player.traps[j].state = in.readInt();
            }

            for (int j = 0; j < QuestManager.npcMarks.length; j++) {
                QuestManager.npcMarks[j] = in.readInt();
            }

            for (int j = 0; j < Player.sprites.length; j++) {
                Player.sprites[j].x = in.readInt();
                Player.sprites[j].y = in.readInt();
                Player.sprites[j].direction = in.readInt();
                Player.sprites[j].frame = in.readInt();
                Player.sprites[j].action = in.readInt();
                Player.sprites[j].counter = in.readInt();
            }

            Player.currentChapter = in.readByte();
            for (int j = 0; j < Player.chapterStates.length; j++) {
                Player.chapterStates[j] = in.readByte();
            }

            Tables.shopUnlocked = in.readBoolean();
            Tables.forgeUnlocked = in.readBoolean();
            for (int j = 0; j < Actor.learnedSkills.length; j++) {
                Actor.learnedSkills[j] = in.readByte();
            }

            Player.playTime = in.readInt();
            Progress.current = in.readInt();
            for (int j = 0; j < MathUtil.unlockFlags.length; j++) {
                MathUtil.unlockFlags[j] = in.readByte();
            }

            for (int j = 0; j < Achievements.unlocked.length; j++) {
                Achievements.unlocked[j] = in.readByte();
            }

            Player.hintShown = in.readBoolean();
            Inventory.money = in.readInt();
            for (int j = 0; j < Player.mapFlags.length; j++) {
                Player.mapFlags[j] = in.readByte();
            }

            Story.playing = in.readBoolean();
            Story.finished = in.readBoolean();
            // The selected and unlocked levels go back through the LevelDataTables setters, the
            // same values saveGame took from their getters.
            LevelDataTables.setSelectedLevel(in.readInt());
            LevelDataTables.setUnlockedLevel(in.readInt());
            for (int j = 0; j < Game.visited.length; j++) {
                Game.visited[j] = in.readBoolean();
            }

            for (int j = 0; j < Game.scores.length; j++) {
                Game.scores[j] = in.readShort();
            }

            for (int j = 0; j < Game.times.length; j++) {
                Game.times[j] = in.readShort();
            }

            for (int j = 0; j < QuestManager.timerStates.length; j++) {
                QuestManager.timerStates[j] = in.readByte();
            }

            for (int j = 0; j < QuestManager.timerCounts.length; j++) {
                QuestManager.timerCounts[j] = in.readShort();
            }

            byteStream.close();
            in.close();
            // On success the store is closed and the field cleared, so the next loadGame starts
            // from null.
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
            return true;
        } catch (Exception exception) {
            // A slot too short for the arrays, or empty, still closes the store it opened.
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            recordStore = null;
            return false;
        }
    }

    /**
     * Puts the game that loadGame read into play: the usable items are laid out again from the bag
     * read, and the party gathers behind the leader at his saved place. The map and its sprites
     * are built afresh by the loading screen (loadByType(4)) that Player.handleSelection opens.
     */
    public static final void applyLoadedData() {
        Inventory.refresh();
        Hero.resetView();
    }

    /**
     * Gives the role at roleIndex its class's starting figures (Role.applyClassStats) while it has
     * none, as in a new game (Player.resetAll); a role loadGame has read keeps its figures (its
     * stage is 1 or more).
     */
    public static final void refreshRole(int roleIndex) {
        if (Player.roles[roleIndex].stage == 0) {
            Player.roles[roleIndex].applyClassStats(roleIndex);
        }
    }

    /**
     * Reads the data resource /res/data/<folder>/<name>: folder 3 holds the maps by id, folder 4
     * the tile flags by tile set. A missing resource is logged and gives null.
     */
    public static final byte[] loadData(int folder, String name) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/data/" + folder + "/" + name));
            // The size comes from available() on the resource stream and is then read fully. For
            // example, loadData(3, "12") reads /res/data/3/12.
            byte[] data = new byte[in.available()];
            in.readFully(data);
            in.close();
            return data;
        } catch (Exception exception) {
            System.out.println("loadData er name = " + folder + "/" + name + " ex = " + exception);
            return null;
        }
    }

    /**
     * Builds the layers of the map in mapData: tile set, stage type, columns, rows, layer count,
     * then each layer's tiles row by row, a byte each; and loads the tile set image map/t<set>.
     */
    public static final void loadMap() {
        // Sizes are read unsigned, so up to 255 columns and rows. For example, with 20 columns and
        // 15 rows, layer 1 starts at byte 5 + 300 = 305, and the tile at row 1, column 3 of that
        // layer is byte 305 + 23 = 328. The layer count must be at most 3; unused layers stay
        // null.
        int cols = mapData[2] & 0xff;
        int rows = mapData[3] & 0xff;
        short[][][] layers = new short[3][][];
        for (int l = 0; l < mapData[4]; l++) {
            layers[l] = new short[rows][cols];
            for (int i = 0; i < rows * cols; i++) {
                layers[l][i / cols][i % cols] = (short) (mapData[5 + l * rows * cols + i] & 0xff);
            }
        }
        Camera.mapLayer1 = layers[0];
        Camera.mapLayer2 = layers[1];
        Camera.mapLayer3 = layers[2];
        // Tiles are 16 pixels square, so for example 20 columns give a map 320 pixels wide.
        Camera.mapWidth = cols * 16;
        Camera.mapHeight = rows * 16;
        // The tile set image is map/t<set>, chosen through Camera.tileSetId.
        Camera.tileImages[0] = loadImage(5, "t" + Camera.tileSetId());
    }

    /**
     * Loads the images the map's objects draw with: decorations and overlays (building/<id>, ids
     * below 32) and the npc images every sprite's frames name.
     */
    public static final void loadMapObjects() {
        Camera.decorationImages = new Image[32];
        // Decorations and overlays are flat lists read in threes. The first value of each three is
        // an image id, with its sign ignored, and must be below 32. A null list is skipped, and
        // each id is loaded once even if several entries share it.
        short[][] triples = {Camera.decorations, Camera.overlays};
        for (int i = 0; i < triples.length; i++) {
            for (int j = 0; triples[i] != null && j < triples[i].length; j += 3) {
                if (Camera.decorationImages[Math.abs(triples[i][j])] == null) {
                    Camera.decorationImages[Math.abs(triples[i][j])] = loadImage(6, String.valueOf(Math.abs(triples[i][j])));
                }
            }
        }
        // Each active sprite with a type names its frames in SpriteDataTables.spriteFrames. A
        // frame is read in groups of four, and the first value of each group, with its sign
        // ignored, is the npc image id loaded if missing.
        SpriteDataTables[][] groups = {Player.sprites, Player.extraSprites, Player.spawnSprites};
        for (int i = 0; i < groups.length; i++) {
            for (int j = 0; groups[i] != null && j < groups[i].length; j++) {
                if (groups[i][j].active && groups[i][j].typeId >= 0) {
                    short[][] frames = SpriteDataTables.spriteFrames[groups[i][j].typeId];
                    for (int f = 0; f < frames.length; f++) {
                        for (int p = 0; p < frames[f].length; p += 4) {
                            if (npcImages[Math.abs(frames[f][p])] == null) {
                                loadNpcImage(Math.abs(frames[f][p]));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the current map's layers, decorations, overlays and their images, and the npc images
     * from id 3 up.
     */
    public static final void clearMap() {
        Camera.mapLayer1 = null;
        Camera.mapLayer2 = null;
        Camera.mapLayer3 = null;
        Camera.decorations = null;
        Camera.overlays = null;
        Camera.decorationImages = null;
        releaseNpcImages();
    }

    /**
     * Reads the whole PNG into memory, patches its palette in place, and builds the image from the
     * patched bytes. Any failure gives null without logging. With fillAll set, every palette entry
     * becomes toColors[0] and fromColors is not used.
     */
    public static final Image loadRecoloredImage(String path, int fromColors[], int toColors[], boolean fillAll) {
        try {
            InputStream inputStream;
            byte data[] = new byte[(inputStream = "".getClass().getResourceAsStream(path)).available()];
            new DataInputStream(inputStream).readFully(data);
            inputStream.close();
            recolorPalette(data, fromColors, toColors, fillAll);
            return Image.createImage(data, 0, data.length);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Replaces colours in the PLTE chunk of PNG data and rewrites the chunk's CRC.
     */
    public static final void recolorPalette(byte data[], int fromColors[], int toColors[], boolean fillAll) {
        try {
            int plteStart = 0;
            int crc = -1;
            // Scans from the start of the data for the chunk type. If none is found, plteStart
            // stays 0, the length read at index -4 throws, and the catch logs it with the data
            // left as it was.
            for (int k = 0; k < data.length; k++) {
                if (data[k] == 80 && data[k + 1] == 76 && data[k + 2] == 84 && data[k + 3] == 69) {
                    plteStart = k;
                    break;
                }
            }

            // The chunk length is the big-endian int in the four bytes before the type. Each entry
            // is three bytes, so for example a length of 48 means 16 entries.
            int length = ((data[plteStart - 4] & 0xff) << 24 | (data[plteStart - 3] & 0xff) << 16 | (data[plteStart - 2] & 0xff) << 8 | data[plteStart - 1] & 0xff);
            if (!fillAll) {
                for (int colorIndex = 0; colorIndex < fromColors.length; colorIndex++) {
                    for (int entry = 0; entry < length / 3; entry++) {
                        int offset;
                        int red = data[offset = plteStart + 4 + entry * 3] & 0xff;
                        int green = data[offset + 1] & 0xff;
                        int blue = data[offset + 2] & 0xff;
                        // Colours are packed as 0xRRGGBB; for example, 0xFF0000 matches red 255,
                        // green 0, blue 0. The pairs are applied in order over the whole palette,
                        // so a later from colour can match an entry an earlier pair has already
                        // rewritten.
                        if (red == (fromColors[colorIndex] >> 16 & 0xff) && green == (fromColors[colorIndex] >> 8 & 0xff) && blue == (fromColors[colorIndex] & 0xff)) {
                            data[offset] = (byte) (toColors[colorIndex] >> 16 & 0xff);
                            data[offset + 1] = (byte) (toColors[colorIndex] >> 8 & 0xff);
                            data[offset + 2] = (byte) (toColors[colorIndex] & 0xff);
                        }
                    }

                }

            } else {
                for (int entry = 0; entry < length / 3; entry++) {
                    int offset;
                    data[offset = plteStart + 4 + entry * 3] = (byte) (toColors[0] >> 16 & 0xff);
                    data[offset + 1] = (byte) (toColors[0] >> 8 & 0xff);
                    data[offset + 2] = (byte) (toColors[0] & 0xff);
                }

            }
            // As the PNG format requires, the CRC covers the type and data, which is length + 4
            // bytes. It starts from all ones and is inverted at the end.
            for (int k = plteStart; k < plteStart + length + 4; k++) {
                crc = updateCrc(data[k], crc);
            }

            crc = ~crc;
            // The new CRC is stored big-endian in the four bytes right after the chunk data.
            data[plteStart + 4 + length] = (byte) (crc >> 24);
            data[plteStart + 4 + length + 1] = (byte) (crc >> 16);
            data[plteStart + 4 + length + 2] = (byte) (crc >> 8);
            data[plteStart + 4 + length + 3] = (byte) crc;
            return;
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("imgConvert error ").append(exception).toString());
        }
    }

    // one byte step of CRC-32
    public static final int updateCrc(byte value, int crc) {
        // The byte is masked to 0..255 before the XOR, so negative Java bytes do not carry sign
        // bits into the CRC. Each of the eight steps shifts right and applies the reflected
        // polynomial 0xEDB88320 when the low bit was 1.
        int updated = crc ^ value & 0xff;
        for (int k = 0; k < 8; k++) {
            if ((updated & 1) != 0) {
                updated = updated >>> 1 ^ 0xedb88320;
            } else {
                updated >>>= 1;
            }
        }

        return updated;
    }

    /**
     * Wraps the shared tick to 0 once it passes 10000, so the result stays in 0..divisor-1 for a
     * positive divisor. The divisor must not be 0.
     */
    public static final int tickMod(int divisor) {
        if (tick > 10000) {
            tick = 0;
        }
        return tick % divisor;
    }

    /**
     * Loads what the screen with this id needs. Ids with no work fall through with nothing loaded.
     * unloadScreen frees the matching set.
     */
    public static final void prepareScreen(int screenId) {
        switch (screenId) {
            case 0:
                logoImage = loadImage(3, "logo");
                break;

            case 1:
                Story.playing = false;
                borderImage = loadImage(3, "border");
                break;

            case 2:
                break;

            case 5:
                // Before a battle, the role status images are freed and memory is collected. Only
                // then are the backdrop, battle images, battle menu and mask loaded.
                releaseRoleStatusImages();
                System.gc();
                loadPkBackground();
                loadPkResources();
                loadPkMenuImages();
                createMask();
                break;

            case 8:
                break;

            case 3:
                // The main menu drops the logo first. It then loads status icon 3, menu images
                // m0..m5 and effect 6, which the battle and map releases are written to keep.
                unloadScreen(0);
                loadPkStatusIcon();
                for (int j = 0; j < menuImages.length; j++) {
                    menuImages[j] = loadImage(8, (new StringBuffer()).append("m").append(j).toString());
                }

                effectImages[6] = loadImage(10, "6");
                break;

            case 10:
                break;

            case 4:
                break;

            case 12:
                for (int j = 0; j < gameMenuImages.length; j++) {
                    if (gameMenuImages[j] == null) {
                        gameMenuImages[j] = loadImage(4, (new StringBuffer()).append(j).toString());
                    }
                }

                break;

            case 11:
                for (int k = 0; k < smallMapImages.length; k++) {
                    smallMapImages[k] = loadImage(15, (new StringBuffer()).append("sm").append(k).toString());
                }

                break;

            case 13:
                loadRoleStatusImages();
                break;

            case 6:
                break;

            case 9:
                break;

            case 7:
                break;
        }
    }

    /**
     * Frees what prepareScreen loaded for the id and ends with System.gc() for every id, including
     * those with nothing to free.
     */
    public static final void unloadScreen(int screenId) {
        // Ids with no case here, such as 13, fall to the default and release all map resources
        // including dialogs, not just what prepareScreen loaded for that id.
        switch (screenId) {
            case 0:
                logoImage = null;
                break;

            case 1:
                break;

            case 2:
                break;

            case 3:
                for (int j = 0; j < menuImages.length; j++) {
                    // Menu image 3 is kept, while the other five are freed.
                    if (j != 3) {
                        menuImages[j] = null;
                    }
                }

                break;

            case 4:
                break;

            case 5:
                releasePkResources();
                break;

            case 6:
                break;

            case 7:
                break;

            case 8:
                break;

            case 9:
                break;

            case 10:
                // Screen 10 releases nothing here and only ends story playback.
                Story.endStory();
                break;

            case 11:
                for (int k = 0; k < smallMapImages.length; k++) {
                    smallMapImages[k] = null;
                }

                break;

            case 12:
                for (int l = 0; l < gameMenuImages.length; l++) {
                    gameMenuImages[l] = null;
                }

                break;

            default:
                releaseMapResources(true);
                break;
        }
        System.gc();
    }

    /**
     * Loads the images every screen draws with: numbers, arrows, heads and dialog frames. Images
     * already present are kept.
     */
    public static final void initResources() {
        loadNumberImages();
        loadArrowImages();
        loadDialogResources();
    }

    public static final void loadLogoImage() {
        if (logoImage == null) {
            logoImage = loadImage(3, "logo");
        }
    }

    /**
     * Reads the sound setting that saveSettings writes and the activation that saveActivation
     * records. A store never written leaves both as they are.
     */
    public static final void loadSettings() {
        try {
            // Both stores are opened with create set, so on first run they exist but are empty,
            // and soundOn and Player.paymentDone keep their current values.
            RecordStore store = RecordStore.openRecordStore("xy", true);
            if (store.getNumRecords() > 0) {
                soundOn = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean();
            }
            store.closeRecordStore();
            store = RecordStore.openRecordStore("kh", true);
            if (store.getNumRecords() > 0) {
                // The activation counts as done only when the first byte of record 1 is 1, the
                // value saveActivation writes.
                Player.paymentDone = store.getRecord(1)[0] == 1;
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Records a successful activation in its own store, so the next start skips the cover.
     */
    public static final void saveActivation() {
        try {
            RecordStore store = RecordStore.openRecordStore("kh", true);
            byte data[] = {1};
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stores soundOn as a one-boolean record in the same store loadSettings reads. A new store
     * gets its first record; later calls overwrite record 1. Failures are printed and otherwise
     * ignored.
     */
    public static final void saveSettings() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(byteStream)).writeBoolean(soundOn);
            RecordStore store = RecordStore.openRecordStore("xy", true);
            byte data[] = byteStream.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            byteStream.close();
            out.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
