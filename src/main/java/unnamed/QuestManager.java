/*
 * Drives an eleven-quest storyline through static tables and counters that other classes read and
 * write directly. NPC interactions reach onChoice through onEvent and processEvent; onChoice steps
 * the current quest's progress value, and once that value equals the quest's target, completeQuest
 * pays rewards through grantReward. A later choice 0, or completeQuest itself for quest 0, sets
 * pendingAdvance. advanceQuest then moves currentQuest on, sets an unlock flag, and calls
 * startQuest and completeStep, which read that quest's questDefs row to place NPC markers. onTick
 * cycles dispatch codes that feed the twelve item timers, run a queued advance and poll player
 * actions, while getDialogueId picks NPC dialogue from the same quest state.
 */
package unnamed;

public final class QuestManager {

    /**
     * Index of the active quest, 0 to 10, used to read every per-quest array here; advanceQuest
     * only ever increments it, resetQuestStatus sets it to 0, and setCurrentQuest sets it
     * directly.
     */
    public static byte currentQuest;
    /**
     * Per-quest status: -1 not started, 0 started by startQuest, 1 after completeStep, 2 complete
     * (set by completeQuest). Checks written as "!= 2" or "< 2" mean the quest is still in
     * progress.
     */
    public static byte[] questStatus = new byte[11];
    /**
     * Per-quest progress, compared with questTargets to detect completion; onChoice steps it, for
     * example 0 to 5 for quests 5 and 6 and 0 to 4 for quest 8.
     */
    public static byte[] questValues = new byte[11];
    /**
     * Compared against 10 for quest 3, both in onChoice (choice 20) and in NPC type 10's dialogue
     * choice.
     */
    public static int killCount;
    public static int secondKillCount;
    public static int thirdKillCount;
    /**
     * Copied into the quest 8 hint as "n/10".
     */
    public static int crystalCount;
    public static boolean questFlag = false;
    public static String crystalName = "Ma Lực Thủy Tinh";
    /**
     * Hint texts indexed [quest][step]; rows differ in length, so a valid column depends on the
     * quest.
     */
    private static String[][] dialogues = new String[][]{{"Thăm dò Thí Luyện Chi Tháp!"}, {"Cùng chào hỏi đạo cụ,thợ rèn,Luyện Kim Sư,phụ ma sư",
            "Cùng chào hỏi đạo cụ,thợ rèn,Luyện Kim Sư,phụ ma sư", "Cùng chào hỏi đạo cụ,thợ rèn,Luyện Kim Sư,phụ ma sư",
            "Cùng chào hỏi đạo cụ,thợ rèn,Luyện Kim Sư,phụ ma sư"}, {"Đến Thí Luyện Sâm Lâm tìm pháp sư Tina", "Đến Thí Luyện Sâm Lâm tìm pháp sư Tina"},
            {"Đến Thí Luyện Sơn Mạch tìm tinh linh trấn giử điểm truyền tống",
                    "Đến Thí Luyện Sơn Mạch tiêu diệt 10 tên Bán Thú Nhân",
                    "Quay lại nơi tinh linh trấn giữ điểm truyền tống giao nhiệm vụ",
                    "Quay lại nơi tinh linh trấn giữ điểm truyền tống giao nhiệm vụ"},
            {"Đến Thí Luyện Chi Tháp tìm Samis", "Tiêu diệt Hồng Long", "Tiêu diệt Hồng Long"}, {"Cùng tinh linh trấn giữ điểm truyền tống ở Tà Ác Sâm Lâm chào hỏi", "Cùng Luyện Kim Sư ở Nguyệt Quang Tiễu Bích đối thoại", "Tiêu diệt 10 tên Độc Nha Thú,10 tên Độc Biên Bức", "Quay lại Nguyệt Quang Tiễu Bích cùng Luyện Kim Sư đối thoại", "Quay lại nơi tinh linh trấn giữ điểm truyền tống cùng hắn đối thoại", "Quay lại nơi tinh linh trấn giữ điểm truyền tống cùng hắn đối thoại"},
            {"Đến Thí Luyện Chi Tháp tìm Liệt Hỏa Tiên Tri", "Đến Thí Luyện Sâm Lâm ở bên trong tìm nước suối tiên tri", "Đến Thí Luyện Sâm Lâm ở bên trong tìm nước suối tiên tri",
                    "Đến tà ác sơn mạch tìm Đại Địa Tiên Tri", "Đến Tà Ác Sâm Lâm tìm Cụ Phong Tiên Tri", "Đến Tà Ác Sâm Lâm tìm Cụ Phong Tiên Tri"},
            {"Đến Tà Ác Chi Tháp phong ấn Lục Long", "Phong ấn Lục Long", "Phong ấn Lục Long"}, {"Cùng Phụ Ma Sư ở Nguyệt Quang Tiễu Bích đối thoại", "Đến Tử Vong Sâm Lâm tìm Ma Lực Thủy Tinh", "Quay lại Nguyệt Quang Tiễu Bích cùng Phụ Ma Sư đối thoại", "Quay lại Nguyệt Quang Tiễu Bích cùng Phụ Ma Sư đối thoại", "Cùng Phụ Ma Sư ở Nguyệt Quang Tiễu Bích đối thoại"},
            {"Đến Tử Vong Sơn Mạch tìm Đồ Long Chi Kiếm", "Đến Tử Vong Sơn Mạch tìm Đồ Long Chi Kiếm"}, {"Đến Tử Vong Chi Tháp đánh bại Hắc Long", "Quay lại Nguyệt Quang Tiễu Bích"}};
    /**
     * Twelve parallel timers, each paying its reward item row once its count reaches its limit;
     * limits and rewards repeat in threes, so timer 1 pays item row 5 after 50 counts.
     */
    public static short[] timerLimits = new short[]{5, 50, 200, 5, 50, 200, 5, 50, 200, 5, 50, 200};
    public static short[] timerRewards = new short[]{2, 5, 8, 2, 5, 8, 2, 5, 8, 2, 5, 8};
    public static short[] timerCounts = new short[12];
    /**
     * -1 counting, 0 ready to pay, 1 paid; only resetTimers returns a paid timer to -1.
     */
    public static byte[] timerStates = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Quest marker per NPC type, 16 types, kept alongside the sprite's questMark; -1 means no
     * marker, 0 and 1 are the two marker states used by startQuest and completeStep.
     */
    public static int[] npcMarks = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static byte[] cycleTable;
    /**
     * tickCount counts ticks up to 3 and eventIndex is the dispatch code it advances; see onTick.
     */
    public static int tickCount;
    public static int eventIndex;
    /**
     * Set together with most new Player.hintText values; only resetState clears it here.
     */
    public static boolean showHint;
    /**
     * One row per quest: byte 0 is the map startQuest requires, byte 1 a count n, the next n bytes
     * NPC types to mark 0, byte n+3 must be -1 for completeStep to set status 1, byte n+4 is then
     * the NPC to mark 1, and bytes n+6 and n+7 are the pair checkStep compares.
     */
    public static byte[][] questDefs;
    /**
     * The value each quest's progress must equal; quest 0's target 0 is met as soon as
     * processEvent checks it.
     */
    public static int[] questTargets;
    /**
     * Quest 1 greetings for choices 1 to 4; each flag makes its NPC's rewards one-time.
     */
    public static boolean greetedShop;
    public static boolean greetedSmith;
    public static boolean greetedEnchanter;
    public static boolean greetedAlchemist;
    /**
     * 0 until quest 1's all-greeted bonus is paid, then 1.
     */
    public static int greetingRewardGiven;
    /**
     * Request read by advanceQuest, which clears it on every call that finds it set, even when the
     * quest is not yet complete.
     */
    public static boolean pendingAdvance;
    // Reward table: {type, amount, item group, item index}
    public static final byte[][] rewards;

    static {
        short[][] pairs = {{1000, 23}, {100, 23}, {100, 23}, {100, 23}, {100, 23}};
        cycleTable = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 1, 2, 3, 4, 5, 1, 7, 8, 9, 10};
        questDefs = new byte[11][];
        questDefs[0] = new byte[]{13, 0, 13, -1, -1, -1, 2, 6};
        questDefs[1] = new byte[]{0, 5, 5, 6, 7, 8, 9, 0, -1, 5, 0, 4, 6, 7, 8, 9};
        questDefs[2] = new byte[]{0, 1, 5, 0, 0, 5, 2, 2, 7};
        questDefs[3] = new byte[]{0, 1, 5, 0, 0, 5, 8, 0, 10};
        questDefs[4] = new byte[]{0, 1, 5, 0, 0, 5, 0, 0, 5};
        questDefs[5] = new byte[]{0, 1, 5, 0, 0, 5, 0, 0, 10};
        questDefs[6] = new byte[]{0, 1, 5, 0, 0, 5, 23, 0, 14};
        questDefs[7] = new byte[]{0, 1, 5, 0, 0, 5, 0, 0, 5};
        questDefs[8] = new byte[]{0, 1, 5, 0, 0, 5, 0, 0, 9};
        questDefs[9] = new byte[]{0, 1, 5, 0, 0, 5, 0, 0, 5};
        questDefs[10] = new byte[]{0, 1, 5, 0, 0, 5, 0, 0, 5};
        // Targets match the last value onChoice writes for each quest: 3 for quest 1's greeting
        // bonus, 3 for quest 3's kill report, 5 for quests 5 and 6, 4 for quest 8.
        questTargets = new int[]{0, 3, 2, 3, 2, 5, 5, 2, 4, 2, 8};
        greetingRewardGiven = 0;
        byte[][] dialogueRanges = {new byte[0], {21, 26}, {26, 27}, {32, 33}, {40, 41}, {49, 50}, {59, 87}};
        // Type 0 pays amount × 100 gold, type 1 adds the item amount times, type 2 puts one item
        // in the bag numbered by its group (1 to 6), and type 3 adds it amount times through
        // addSpecial; see grantReward.
        rewards = new byte[54][];
        rewards[0] = new byte[]{1, 1, 0, 0};
        rewards[1] = new byte[]{1, 1, 0, 3};
        rewards[2] = new byte[]{1, 1, 0, 1};
        rewards[3] = new byte[]{1, 1, 0, 4};
        rewards[4] = new byte[]{1, 1, 0, 2};
        rewards[5] = new byte[]{1, 1, 0, 5};
        rewards[6] = new byte[]{-1, 1, 0, 0};
        rewards[7] = new byte[]{0, 3, -1, -1};
        rewards[8] = new byte[]{0, 1, -1, -1};
        // Greeting the first NPC in quest 1 pays rows 9 and 10, five items each of group 0 indexes
        // 0 and 1.
        rewards[9] = new byte[]{1, 5, 0, 0};
        rewards[10] = new byte[]{1, 5, 0, 1};
        rewards[11] = new byte[]{1, 5, 0, 2};
        rewards[12] = new byte[]{2, 1, 4, 0};
        rewards[13] = new byte[]{1, 3, 0, 7};
        rewards[14] = new byte[]{2, 1, 5, 0};
        rewards[15] = new byte[]{2, 1, 5, 1};
        rewards[16] = new byte[]{2, 1, 5, 2};
        rewards[17] = new byte[]{2, 1, 6, 0};
        rewards[18] = new byte[]{2, 1, 6, 1};
        rewards[19] = new byte[]{2, 1, 1, 0};
        rewards[20] = new byte[]{2, 1, 1, 0};
        rewards[21] = new byte[]{2, 1, 3, 0};
        rewards[22] = new byte[]{2, 1, 2, 0};
        rewards[23] = new byte[]{1, 6, 0, 9};
        rewards[24] = new byte[]{3, 1, 7, 0};
        rewards[25] = new byte[]{3, 8, 7, 3};
        rewards[26] = new byte[]{3, 8, 7, 7};
        rewards[27] = new byte[]{3, 8, 7, 5};
        rewards[28] = new byte[]{3, 8, 7, 2};
        rewards[29] = new byte[]{3, 1, 7, 11};
        rewards[30] = new byte[]{3, 1, 7, 12};
        rewards[31] = new byte[]{3, 1, 7, 10};
        rewards[32] = new byte[]{3, 1, 7, 9};
        rewards[33] = new byte[]{3, 1, 7, 13};
        rewards[34] = new byte[]{3, 1, 7, 14};
        rewards[35] = new byte[]{1, 1, 0, 12};
        rewards[36] = new byte[]{1, 1, 0, 13};
        rewards[37] = new byte[]{3, 10, 7, 8};
        // Quest 1's all-greeted bonus: 5 × 100 = 500 gold.
        rewards[38] = new byte[]{0, 5, 7, 8};
        rewards[39] = new byte[]{2, 1, 3, 2};
        rewards[40] = new byte[]{3, 10, 7, 7};
        rewards[41] = new byte[]{0, 10, 7, 8};
        rewards[42] = new byte[]{2, 1, 2, 4};
        rewards[43] = new byte[]{0, 15, 7, 8};
        rewards[44] = new byte[]{2, 1, 5, 6};
        rewards[45] = new byte[]{2, 1, 1, 7};
        // Rows 46 to 53 pay out as quests 5, 2, 3, 4, 6, 7, 8 and 9 complete; row 47, for quest 2,
        // adds group 0 item 12 ten times.
        rewards[46] = new byte[]{1, 5, 0, 8};
        rewards[47] = new byte[]{1, 10, 0, 12};
        rewards[48] = new byte[]{1, 10, 0, 13};
        rewards[49] = new byte[]{1, 5, 0, 7};
        rewards[50] = new byte[]{1, 20, 0, 12};
        rewards[51] = new byte[]{1, 20, 0, 13};
        rewards[52] = new byte[]{1, 10, 0, 7};
        rewards[53] = new byte[]{1, 10, 0, 8};
    }

    /**
     * A new game's quests: quest 0 current with its giver marked, nothing counted, greeted or paid.
     */
    public static final void reset() {
        resetQuestStatus();
        resetState();
        greetingRewardGiven = 0;
        // Must follow resetState, which sets every npcMarks entry to -1; this gives the quest
        // giver, type 5, its marker for quest 0.
        npcMarks[5] = 0;
        Player.hintText = getDialogue(0, 0);
    }

    /**
     * Clears progress kept outside the quest arrays: kill and crystal counters, greeting flags,
     * all NPC marks and the timers. It leaves currentQuest, questStatus, questValues and
     * greetingRewardGiven as they are, so on its own it does not restart any quest.
     */
    public static final void resetState() {
        showHint = false;
        killCount = 0;
        secondKillCount = 0;
        thirdKillCount = 0;
        crystalCount = 0;
        greetedShop = false;
        greetedSmith = false;
        greetedEnchanter = false;
        greetedAlchemist = false;
        for (int i = 0; i < npcMarks.length; i++) {
            npcMarks[i] = -1;
        }
        resetTimers();
    }

    /**
     * Moves each counting timer that reached its limit to ready, then pays every ready timer. For
     * example, timer 2 has limit 200: the first tickTimers after its count hits 200 sets state 0
     * and count 0, and playReadyTimers grants item row 8 and sets state 1.
     */
    public static final void tickTimers() {
        for (int i = 0; i < timerCounts.length; i++) {
            if (timerStates[i] == -1 && timerCounts[i] >= timerLimits[i]) {
                timerStates[i] = 0;
                timerCounts[i] = 0;
            }
        }
        playReadyTimers();
    }

    /**
     * A timer pays once: the same pass that grants its item and shows the popup numbered by the
     * timer's index moves its state from 0 to 1.
     */
    public static final void playReadyTimers() {
        for (int i = 0; i < timerStates.length; i++) {
            if (timerStates[i] == 0) {
                grantItem(timerRewards[i]);
                MathUtil.showPopup(i, 50, 9, 200, 50, 28, 115);
                timerStates[i] = 1;
            }
        }
    }

    /**
     * Passes row index of the item table (ResourceLoader.itemData) to Spawner.addItem.
     */
    public static final void grantItem(int index) {
        Spawner.addItem(ResourceLoader.itemData[index]);
    }

    public static final void resetTimers() {
        for (int i = 0; i < timerStates.length; i++) {
            timerStates[i] = -1;
            timerCounts[i] = 0;
        }
    }

    /**
     * Counts only while a timer is unpaid; a count can pass its limit until the next tickTimers,
     * which runs only during the tick's code-1 phase.
     */
    public static final void advanceTimer(int index) {
        if (timerStates[index] != 1) {
            timerCounts[index]++;
        }
    }

    /**
     * Code 0 and codes above 3 do nothing. Code 2 runs a queued quest advance only while no menu
     * or popup is open and currentQuest is below 11, so an advance queued during a popup waits for
     * a later tick.
     */
    public static final void dispatchEvent(int code) {
        switch (code) {
            case 0:
                return;
            case 1:
                tickTimers();
                return;
            case 2:
                if (Player.menuState == 0 && !MathUtil.popupActive && getCurrentQuest() < questStatus.length) {
                    runPending();
                    return;
                }
                break;
            case 3:
                Player.checkActions();
                break;
            default:
                break;
        }
    }

    /**
     * Each dispatch code is held for three ticks, and codes cycle 0, 1, 2, 3, 4, so one full round
     * is 15 ticks. Starting from tickCount 0 and eventIndex 0, ticks 1 and 2 dispatch 0, tick 3
     * switches to 1, and ticks 4 and 5 dispatch 1 again.
     */
    public static final void onTick() {
        tickCount++;
        if (tickCount >= 3) {
            eventIndex = eventIndex >= 4 ? 0 : ++eventIndex;
            tickCount = 0;
        }
        dispatchEvent(eventIndex);
    }

    /**
     * Marks all 11 quests not started with progress 0 and makes quest 0 current; startQuest begins
     * a quest only from status -1.
     */
    public static final void resetQuestStatus() {
        for (int i = 0; i < questStatus.length; i++) {
            questStatus[i] = -1;
            questValues[i] = 0;
        }
        currentQuest = 0;
    }

    public static final String getDialogue(int row, int column) {
        return dialogues[row][column];
    }

    /**
     * Narrowing cast: values outside the byte range wrap, so 200 is stored as -56.
     */
    public static final void setQuestValue(int quest, int value) {
        questValues[quest] = (byte) value;
    }

    public static final int getCurrentValue() {
        return questValues[currentQuest];
    }

    public static final int getQuestValue(int quest) {
        return questValues[quest];
    }

    /**
     * Returns the first visible sprite with the given NPC type, or -1; hidden sprites are skipped.
     */
    private static int findNpc(int npcType) {
        for (int index = 0; index < Player.sprites.length; index++) {
            if (Player.sprites[index].visible && Player.sprites[index].npcType == npcType) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Reads the marker from the matching visible sprite, not from npcMarks.
     */
    private static int getMarker(int npcType) {
        int index = findNpc(npcType);
        return Player.sprites[index].questMark;
    }

    /**
     * Writes both the sprite marker and npcMarks, but only when a visible sprite of that type
     * exists; callers that also assign npcMarks directly keep the stored mark up to date even when
     * no sprite is found.
     */
    public static final void setMarker(int npcType, int value) {
        int index;
        if ((index = findNpc(npcType)) != -1) {
            Player.sprites[index].questMark = value;
            npcMarks[npcType] = value;
        }
    }

    /**
     * Performs the same two writes as setMarker.
     */
    public static final void updateMarker(int npcType, int value) {
        int index;
        if ((index = findNpc(npcType)) != -1) {
            Player.sprites[index].questMark = value;
            npcMarks[npcType] = value;
        }
    }

    /**
     * The sprite's category is the choice code that onChoice switches on.
     */
    public static final void onEvent(SpriteDataTables sprite) {
        processEvent(sprite);
    }

    public static final void tryAdvance(int quest) {
        checkCompletion(quest);
    }

    public static final void checkStep(int mapId) {
        // Reads the pair just past completeStep's pair. For questDefs[0] (count 0), index 6 holds
        // 2, so nothing fires. For questDefs[1] (count 5), index 11 holds 4. notifyStep runs only
        // when the first byte is 1 and the second equals the argument, which startQuest passes as
        // Camera.mapId.
        int index = questDefs[currentQuest][1] + 6;
        if (questDefs[currentQuest][index] == 1 && questDefs[currentQuest][index + 1] == mapId) {
            notifyStep(currentQuest);
        }
    }

    /**
     * Applies the choice first, so a choice that brings progress up to its target completes the
     * quest in the same call. For example, quest 5 at value 4 with choice 20 becomes 5, which
     * equals questTargets[5], so completeQuest pays reward 46. An exception from either step is
     * printed, and any state changes made before it remain.
     */
    public static final void processEvent(SpriteDataTables sprite) {
        try {
            onChoice(sprite.category);
            // The status test keeps a completed quest from completing and paying again when its
            // NPC is used a second time.
            if (getQuestValue(currentQuest) == questTargets[currentQuest] && questStatus[currentQuest] != 2) {
                Level.update();
                notifyStep(currentQuest);
                completeQuest();
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("tfn_bug:=  e:= ").append(ex).toString());
        }

    }

    /**
     * Runs the same test as processEvent without applying a choice; here completeQuest runs before
     * notifyStep.
     */
    public static final void checkCompletion(int quest) {
        if (getQuestValue(currentQuest) == questTargets[currentQuest] && questStatus[currentQuest] != 2) {
            Level.update();
            completeQuest();
            notifyStep(currentQuest);
        }
    }

    /**
     * Begins a quest only on its start map and only while the current quest is unstarted;
     * advanceQuest calls it right after moving currentQuest, so both indexes name the same quest.
     * On any other map the new quest stays at -1, and the following completeStep then leaves it
     * alone.
     */
    public static final void startQuest(int quest) {
        // Runs before the start test, against whichever quest is current at that moment.
        checkStep(Camera.mapId);
        if (questDefs[quest][0] == Camera.mapId && questStatus[currentQuest] == -1) {
            questStatus[quest] = 0;
            questValues[quest] = 0;
            if (questDefs[quest][1] > 0) {
                // For questDefs[1] (n = 5), this marks NPC types 5, 6, 7, 8 and 9. For
                // questDefs[2] (n = 1), it marks only type 5.
                for (int index = 0; index < questDefs[quest][1]; index++) {
                    setMarker(questDefs[quest][2 + index], 0);
                }
            }
        }
    }

    /**
     * Status 0 becomes 1 only when byte [n+3] is -1. For questDefs[1], index 8 holds -1, so the
     * status becomes 1 and type 5 (index 9) gets marker 1. For questDefs[0], index 3 is -1 but
     * index 4 is also -1, so no marker is set. For questDefs[2], index 4 holds 0, so the status
     * stays 0.
     */
    public static final void completeStep() {
        if (questStatus[currentQuest] == 0) {
            int index = questDefs[currentQuest][1] + 3;
            if (questDefs[currentQuest][index] == -1) {
                questStatus[currentQuest] = 1;
                if (questDefs[currentQuest][index + 1] != -1) {
                    setMarker(questDefs[currentQuest][index + 1], 1);
                }
            }
        }
    }

    /**
     * Sets player state 24 for every quest except quest 0.
     */
    public static final void notifyStep(int quest) {
        if (currentQuest != 0) {
            Player.setState(24);
        }
    }

    /**
     * Quest 0 completes only on map 0 and queues its own advance through pendingAdvance. Quest 1
     * sets a hint instead of paying, quests 2 to 9 each pay one row from 46 to 53, and quest 10
     * only sets status 2.
     */
    public static final void completeQuest() {
        switch (currentQuest) {
            case 0:
                // On any other map quest 0 stays below status 2, so the next processEvent call
                // tries again.
                if (Camera.mapId == 0) {
                    questStatus[currentQuest] = 2;
                    pendingAdvance = true;
                    updateMarker(5, -1);
                    return;
                }
                break;
            case 1:
                questStatus[currentQuest] = 2;
                showHint = true;
                Player.hintText = "Quay lại Nguyệt Quang Tiễu Bích cùng Tiger Lise đối thoại!";
                updateMarker(5, 0);
                Game.update();
                return;
            case 2:
                questStatus[currentQuest] = 2;
                setQuestValue(2, 1);
                npcMarks[5] = 0;
                Game.update();
                grantReward(47);
                MathUtil.showPopup(4, 30, 2, 220, 80, 20, 120);
                return;
            case 3:
                questStatus[currentQuest] = 2;
                npcMarks[5] = 0;
                Game.update();
                grantReward(48);
                return;
            case 4:
                questStatus[currentQuest] = 2;
                npcMarks[5] = 0;
                Game.update();
                grantReward(49);
                return;
            case 5:
                questStatus[currentQuest] = 2;
                updateMarker(5, 0);
                npcMarks[5] = 0;
                grantReward(46);
                return;
            case 6:
                questStatus[currentQuest] = 2;
                updateMarker(14, -1);
                updateMarker(5, 0);
                npcMarks[5] = 0;
                grantReward(50);
                return;
            case 7:
                questStatus[currentQuest] = 2;
                updateMarker(5, 0);
                npcMarks[5] = 0;
                grantReward(51);
                return;
            case 8:
                questStatus[currentQuest] = 2;
                updateMarker(5, 0);
                npcMarks[5] = 0;
                updateMarker(9, -1);
                grantReward(52);
                return;
            case 9:
                questStatus[currentQuest] = 2;
                updateMarker(5, 0);
                npcMarks[5] = 0;
                grantReward(53);
                return;
            case 10:
                questStatus[currentQuest] = 2;
                break;
            default:
                break;
        }
    }

    public static final void onChoice(int choice) {
        switch (currentQuest) {
            case 0:
                npcMarks[5] = -1;
                return;

            case 1:
                // At most one greeting is handled per call.
                if (choice == 1 && !greetedShop) {
                    greetedShop = true;
                    setMarker(6, -1);
                    grantReward(9);
                    grantReward(10);
                    MathUtil.showPopup(0, 30, 2, 220, 80, 20, 120);
                    Player.popupTimer = 30;
                } else if (choice == 2 && !greetedSmith) {
                    greetedSmith = true;
                    setMarker(7, -1);
                    grantReward(12);
                    grantReward(20);
                    grantReward(21);
                    grantReward(22);
                    MathUtil.showPopup(1, 30, 2, 220, 50, 25, 120);
                    Player.popupTimer = 30;
                } else if (choice == 3 && !greetedAlchemist) {
                    greetedAlchemist = true;
                    setMarker(8, -1);
                    grantReward(24);
                    grantReward(29);
                    grantReward(36);
                    MathUtil.showPopup(2, 30, 2, 220, 80, 20, 120);
                    Player.popupTimer = 30;
                } else if (choice == 4 && !greetedEnchanter) {
                    greetedEnchanter = true;
                    setMarker(9, -1);
                    grantReward(35);
                    grantReward(37);
                    MathUtil.showPopup(3, 30, 2, 220, 80, 20, 120);
                    Player.popupTimer = 30;
                }
                // Pays the bonus once all four greeting markers are -1. greetingRewardGiven is set
                // only here, at a new game (reset) and from a save, so the bonus is paid once per game.
                if (getMarker(6) == -1 && getMarker(7) == -1 && getMarker(8) == -1 && getMarker(9) == -1 && greetingRewardGiven == 0) {
                    greetingRewardGiven = 1;
                    grantReward(38);
                    // The target is already 3 from the static table; setting the value to 3 is
                    // what lets processEvent complete quest 1 right after this call.
                    questTargets[currentQuest] = 3;
                    setQuestValue(currentQuest, 3);
                }
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    pendingAdvance = true;
                    // pendingAdvance was just set and status is 2, so advanceQuest moves to quest
                    // 2 within this call.
                    advanceQuest();
                    updateMarker(5, 1);
                    showHint = true;
                    Player.hintText = "Đến Thí Luyện Sâm Lâm tìm pháp sư Tina";
                    Player.setState(24);
                    return;
                }
                break;

            case 2:
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    showHint = true;
                    Player.hintText = "Đến Thí Luyện Sơn Mạch tìm tinh linh trấn giữ điểm truyền tống";
                    pendingAdvance = true;
                    advanceQuest();
                    updateMarker(5, 1);
                    npcMarks[10] = 0;
                    Player.setState(24);
                    return;
                }
                break;
            case 3:
                // Value 3 matches questTargets[3], so processEvent completes quest 3 in the same
                // event.
                if (choice == 20 && killCount >= 10) {
                    showHint = true;
                    Player.hintText = "Quay lại Nguyệt Quang Tiễu Bích cùng Tiger Lise đối thoại";
                    setQuestValue(3, 3);
                }
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    showHint = true;
                    Player.hintText = "Đến Thí Luyện Chi Tháp tìm Samis";
                    pendingAdvance = true;
                    advanceQuest();
                    updateMarker(5, 1);
                    Player.setState(24);
                    return;
                }
                break;
            case 4:
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    pendingAdvance = true;
                    showHint = true;
                    Player.hintText = "Cùng tinh linh trấn giữ điểm truyền tống ở Tà Ác Sâm Lâm chào hỏi";
                    advanceQuest();
                    updateMarker(5, 1);
                    npcMarks[5] = 1;
                    updateMarker(10, 0);
                    npcMarks[10] = 0;
                    Player.setState(24);
                    return;
                }
                break;
            case 5:
                // Quest 5 runs 0 to 1 on choice 20, 1 to 2 on choice 3, then from 3 to 4 on choice
                // 3 and 4 to 5 on choice 20, which equals questTargets[5]; the else-if chain
                // applies at most one step per choice.
                if (choice == 20 && getQuestValue(5) == 0) {
                    updateMarker(10, 1);
                    updateMarker(8, 0);
                    showHint = true;
                    Player.hintText = "Cùng Luyện Kim Sư ở Nguyệt Quang Tiễu Bích đối thoại";
                    npcMarks[8] = 0;
                    setQuestValue(5, 1);
                } else if (choice == 3 && getQuestValue(5) == 1) {
                    updateMarker(10, 1);
                    updateMarker(8, 1);
                    showHint = true;
                    Player.hintText = "Đến Tà Ác Sâm Lâm tiêu diệt 10 tên Độc Nha Thú và 10 tên Độc Biên Bức";
                    setQuestValue(5, 2);
                } else if (choice == 3 && getQuestValue(5) == 3) {
                    showHint = true;
                    Player.hintText = "Quay lại nơi tinh linh trấn giữ điểm truyền tống cùng hắn đối thoại";
                    updateMarker(10, 0);
                    npcMarks[10] = 0;
                    updateMarker(8, -1);
                    setQuestValue(5, 4);
                } else if (choice == 20 && getQuestValue(5) == 4) {
                    showHint = true;
                    Player.hintText = "Quay lại Nguyệt Quang Tiễu Bích cùng Tiger Lise đối thoại";
                    updateMarker(10, -1);
                    npcMarks[10] = -1;
                    setQuestValue(5, 5);
                }
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    pendingAdvance = true;
                    showHint = true;
                    Player.hintText = "Đến Thí Luyện Chi Tháp tìm Liệt Hỏa Tiên Tri";
                    advanceQuest();
                    updateMarker(5, 1);
                    npcMarks[5] = 1;
                    updateMarker(11, 0);
                    npcMarks[11] = 0;
                    Player.setState(24);
                    return;
                }
                break;
            case 6:
                // The fire prophet (choice 21) sends the hero to the spring: 0 to 1.
                if (choice == 21 && getQuestValue(6) == 0) {
                    showHint = true;
                    Player.hintText = getDialogue(6, 1);
                    setQuestValue(6, 1);
                    setMarker(15, 0);
                    npcMarks[15] = 0;
                }
                // The else-if matters: with two plain ifs, one choice 22 at value 1 would step to
                // 2 and then straight on to 3, skipping the second talk.
                if (choice == 22 && getQuestValue(6) == 1) {
                    setQuestValue(6, 2);
                    setMarker(15, 0);
                    npcMarks[15] = 0;
                } else if (choice == 22 && getQuestValue(6) == 2) {
                    showHint = true;
                    Player.hintText = "Đến tà ác sơn mạch tìm Đại Địa Tiên Tri";
                    setQuestValue(6, 3);
                    // Unlock flag 4 is set at this step of quest 6 rather than in advanceQuest.
                    MathUtil.unlockFlags[4] = 1;
                    setMarker(13, 0);
                    npcMarks[13] = 0;
                }
                if (choice == 23 && getQuestValue(6) == 3) {
                    showHint = true;
                    Player.hintText = "Đến Tà Ác Sâm Lâm tìm Cụ Phong Tiên Tri";
                    setQuestValue(6, 4);
                    setMarker(13, -1);
                    npcMarks[13] = -1;
                    setMarker(14, 0);
                    npcMarks[14] = 0;
                }
                // Value 5 equals questTargets[6], so processEvent then completes quest 6.
                if (choice == 24 && getQuestValue(6) == 4) {
                    showHint = true;
                    Player.hintText = "Quay lại Nguyệt Quang Tiễu Bích cùng Tiger Lise đối thoại";
                    setQuestValue(6, 5);
                }
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    showHint = true;
                    pendingAdvance = true;
                    Player.hintText = "Đến Tà Ác Chi Tháp phong ấn Lục Long";
                    advanceQuest();
                    updateMarker(5, 1);
                    npcMarks[5] = 1;
                    Player.setState(24);
                    return;
                }
                break;
            case 7:
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    showHint = true;
                    pendingAdvance = true;
                    Player.hintText = "Cùng Phụ Ma Sư ở Nguyệt Quang Tiễu Bích đối thoại";
                    advanceQuest();
                    updateMarker(5, 1);
                    npcMarks[5] = 1;
                    updateMarker(9, 0);
                    npcMarks[9] = 0;
                    Player.setState(24);
                    return;
                }
                break;
            case 8:
                // Choice 4 steps quest 8 from 0 to 1, from 2 to 3 and from 3 to 4, which is its
                // target.
                if (choice == 4 && questValues[currentQuest] == 0) {
                    showHint = true;
                    // The count is copied into the string when it is built, so this hint does not
                    // follow later changes to crystalCount.
                    Player.hintText = new StringBuffer("Đến Tử Vong Sâm Lâm ở bên trong tìm kiếm").append(crystalCount).append("/10").append("Khối Ma Lực Thủy Tinh").toString();
                    setQuestValue(currentQuest, 1);
                    MathUtil.unlockFlags[6] = 1;
                    updateMarker(9, 1);
                    npcMarks[9] = 1;
                } else if (choice == 4 && questValues[currentQuest] == 2) {
                    setQuestValue(currentQuest, 3);
                    updateMarker(9, 0);
                    npcMarks[9] = 0;
                } else if (choice == 4 && questValues[currentQuest] == 3) {
                    showHint = true;
                    Player.hintText = "Quay lại Nguyệt Quang Tiễu Bích cùng Tiger Lise đối thoại";
                    setQuestValue(currentQuest, 4);
                }
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    pendingAdvance = true;
                    advanceQuest();
                    updateMarker(5, 1);
                    npcMarks[5] = 1;
                    showHint = true;
                    Player.hintText = "Đến Tử Vong Sơn Mạch tìm Đồ Long Chi Kiếm";
                    Player.setState(24);
                    return;
                }
                break;
            case 9:
                // Turn-in to quest 10; this case breaks instead of returning, which has the same
                // effect here.
                if (choice == 0 && questStatus[currentQuest] == 2) {
                    pendingAdvance = true;
                    advanceQuest();
                    updateMarker(5, 1);
                    npcMarks[5] = 1;
                    showHint = true;
                    Player.hintText = "Đến Tử Vong Chi Tháp đánh bại Hắc Long";
                    Player.setState(24);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the index only, without touching status, values, markers or unlock flags.
     */
    public static final void setCurrentQuest(byte quest) {
        currentQuest = quest;
    }

    public static final byte getCurrentQuest() {
        return currentQuest;
    }

    /**
     * Moves to the next quest only when an advance is queued and the current quest is complete,
     * then sets that quest's unlock flag and starts it. Flags map quest 2→0, 3→1, 4→2, 5→3, 7→5,
     * 9→7 and 10→8; onChoice sets flags 4 and 6 during quests 6 and 8. The request is dropped in
     * both cases, so one made before completion has to be queued again.
     */
    private static void advanceQuest() {
        if (questStatus == null) {
            return;
        }
        if (pendingAdvance) {
            if (questStatus[currentQuest] == 2) {
                if (currentQuest == 0) {
                    Player.setState(24);
                    Player.hintText = "Cùng chào hỏi đạo cụ,thợ rèn,Luyện Kim Sư,phụ ma sư";
                    currentQuest = 1;
                } else {
                    currentQuest++;
                }
                switch (currentQuest) {
                    case 2:
                        MathUtil.unlockFlags[0] = 1;
                        break;
                    case 3:
                        MathUtil.unlockFlags[1] = 1;
                        break;
                    case 4:
                        MathUtil.unlockFlags[2] = 1;
                        break;
                    case 5:
                        MathUtil.unlockFlags[3] = 1;
                        break;
                    case 7:
                        MathUtil.unlockFlags[5] = 1;
                        break;
                    case 9:
                        MathUtil.unlockFlags[7] = 1;
                        break;
                    case 10:
                        MathUtil.unlockFlags[8] = 1;
                        break;
                    default:
                        break;
                }

                // Order matters: completeStep acts only on status 0, which startQuest has just
                // set; run first, it would find -1 and do nothing.
                startQuest(currentQuest);
                completeStep();
            }
            pendingAdvance = false;
        }
    }

    /**
     * dispatchEvent code 2 calls this, so the advance completeQuest queues for quest 0 happens on
     * a later tick, once no menu or popup is open.
     */
    public static final void runPending() {
        advanceQuest();
    }

    // Returns the dialogue id for the given NPC, or -1 if none applies.
    public static final int getDialogueId(int npcType) {
        // Several branches also clear the NPC's marker as a side effect, so calling this only to
        // read an id still changes quest markers.
        int dialogueId = -1;
        switch (npcType) {
            case 10:
                if (getCurrentQuest() == 3) {
                    if (killCount < 10 && getQuestValue(3) == 1) {
                        dialogueId = 37;
                    } else if (killCount >= 10 && getQuestValue(3) == 2) {
                        setMarker(10, -1);
                        npcMarks[10] = -1;
                        dialogueId = 39;
                    }
                }
                // For quest 5, value 0 gives 52 and clears the marker, values 1 to 3 give 53, and
                // 4 or more give 58.
                if (getCurrentQuest() == 5) {
                    if (questValues[5] == 0) {
                        setMarker(10, -1);
                        npcMarks[10] = -1;
                        dialogueId = 52;
                    }
                    if (questValues[5] > 0 && questValues[5] < 4) {
                        dialogueId = 53;
                    }
                    if (questValues[5] >= 4) {
                        dialogueId = 58;
                    }
                }
                break;
            case 9:
                // In quest 1 the first talk gives 25 and clears the marker; later talks get an id
                // from ResourceLoader.randomRange(88, 89). During quest 8 the block below replaces
                // that id according to progress.
                if (getCurrentQuest() == 1 && getMarker(9) == 0) {
                    dialogueId = 25;
                    setMarker(9, -1);
                } else {
                    dialogueId = ResourceLoader.randomRange(88, 89);
                }
                if (getCurrentQuest() == 8) {
                    if (questValues[8] == 0) {
                        setMarker(9, -1);
                        npcMarks[9] = -1;
                        dialogueId = 70;
                    } else if (questValues[8] == 1) {
                        dialogueId = 103;
                    } else if (questValues[8] == 2) {
                        dialogueId = 73;
                    } else if (questValues[8] == 3) {
                        setMarker(9, -1);
                        npcMarks[9] = -1;
                        dialogueId = 74;
                    }
                }
                break;
            case 8:
                if (getCurrentQuest() == 1 && getMarker(8) == 0) {
                    dialogueId = 24;
                    setMarker(8, -1);
                } else {
                    dialogueId = 106;
                }
                if (getCurrentQuest() == 5) {
                    if (questValues[5] == 1) {
                        setMarker(8, -1);
                        npcMarks[8] = -1;
                        dialogueId = 54;
                    }
                    if (questValues[5] == 2) {
                        dialogueId = 55;
                    }
                    if (questValues[5] == 3) {
                        dialogueId = 57;
                    }
                }
                break;
            case 7:
                if (getCurrentQuest() == 1 && getMarker(7) == 0) {
                    dialogueId = 23;
                    setMarker(7, -1);
                }
                break;
            case 6:
                if (getCurrentQuest() == 1 && getMarker(6) == 0) {
                    dialogueId = 22;
                    setMarker(6, -1);
                }
                break;
            case 5:
                // The quest giver returns an in-progress line while status is below 2 and a
                // turn-in line once the quest is complete, clearing its marker. For example, a
                // completed quest 3 gives 40 and also resets quest 4's value to 0. Quest 10 has
                // only the in-progress line, so once it is complete the result stays -1.
                switch (getCurrentQuest()) {
                    case 1:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 21;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 26;
                        }
                        break;
                    case 2:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 27;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 32;
                        }
                        break;
                    case 3:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 33;
                        } else {
                            updateMarker(5, -1);
                            setQuestValue(4, 0);
                            dialogueId = 40;
                        }
                        break;
                    case 4:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 41;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 49;
                        }
                        break;
                    case 5:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 50;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 59;
                        }
                        break;
                    case 6:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 101;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 66;
                        }
                        break;
                    case 7:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 102;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 69;
                        }
                        break;
                    case 8:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 103;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 75;
                        }
                        break;
                    case 9:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 104;
                        } else {
                            updateMarker(5, -1);
                            dialogueId = 79;
                        }
                        break;
                    case 10:
                        if (questStatus[getCurrentQuest()] < 2) {
                            dialogueId = 105;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Types 11, 13, 14 and 15 answer only during quest 6, at values 0, 3, 4 and 1 to 2,
            // the same values at which onChoice accepts choices 21, 23, 24 and 22.
            case 11:
                if (getCurrentQuest() == 6 && questValues[6] == 0) {
                    setMarker(11, -1);
                    npcMarks[11] = -1;
                    dialogueId = 60;
                }
                break;
            case 13:
                if (getCurrentQuest() == 6 && questValues[6] == 3) {
                    dialogueId = 64;
                }
                break;
            case 14:
                if (getCurrentQuest() == 6 && questValues[6] == 4) {
                    setMarker(14, -1);
                    npcMarks[14] = -1;
                    dialogueId = 65;
                }
                break;
            case 15:
                if (getCurrentQuest() == 6) {
                    if (questValues[6] == 1) {
                        dialogueId = 62;
                    }
                    if (questValues[6] == 2) {
                        dialogueId = 63;
                    }
                }
                break;
            default:
                break;
        }
        return dialogueId;
    }

    /**
     * Resolves the item through Level.itemIndex from the row's group and index for every reward
     * type, then acts on the type. For example, row 38 {0, 5, 7, 8} resolves group 7 index 8 and
     * then pays 5 × 100 = 500 gold.
     */
    public static final void grantReward(int index) {
        short[] item = ResourceLoader.itemData[Level.itemIndex[rewards[index][2]][rewards[index][3]]];
        // Prints the item's fields to standard output, separated by spaces.
        for (int i = 0; i < item.length; i++) {
           System.out.print(new StringBuffer(String.valueOf(item[i])).append("  ").toString());
        }
        switch (rewards[index][0]) {
            case 0:
                Role.addGold(rewards[index][1] * 100);
                return;
            case 1:
                // An exception is printed and ends the loop; copies already added stay.
                try {
                    for (int i = 0; i < rewards[index][1]; i++) {
                        Spawner.addItem(item);
                    }
                    return;
                } catch (Exception ex) {
                    System.out.println(new StringBuffer("missionReward index   er:").append(ex).append(" bug=").append(0).toString());
                    return;
                }
            case 2:
                // For type 2 the group doubles as the bag number, 1 to 6; any other group adds
                // nothing.
                switch (rewards[index][2]) {
                    case 1:
                        Spawner.addToBag(item, Spawner.bag1);
                        return;
                    case 2:
                        Spawner.addToBag(item, Spawner.bag2);
                        return;
                    case 3:
                        Spawner.addToBag(item, Spawner.bag3);
                        return;
                    case 4:
                        Spawner.addToBag(item, Spawner.bag4);
                        return;
                    case 5:
                        Spawner.addToBag(item, Spawner.bag5);
                        return;
                    case 6:
                        Spawner.addToBag(item, Spawner.bag6);
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                // Adds the item amount times; row 25, for example, adds eight.
                for (int i = 0; i < rewards[index][1]; i++) {
                    Spawner.addSpecial(item);
                }
                break;
            default:
                break;
        }
    }
}
