/*
 * Holds the state shared by both sides of a hand, plus helpers that keep it consistent. Tile kinds
 * are indexed 0..33. Count arrays hold copies per kind, while sortedHand and handTiles list tiles
 * in ascending order and must be kept in step with visibleCounts and handCounts by the caller.
 * reset must run before any slot is read, because it creates the ActionSlot objects that
 * evaluateActions fills and that markRequiredTiles and onlyDrawLeft read.
 */
package com.fenteza.game;

import java.util.Random;

public abstract class MahjongAgentBase {

    public static final int ACTION_KONG = 3;
    public static final int ACTION_CONCEALED_KONG = 4;
    public static final int RESULT_DRAW = -1;
    public static final int ACTION_WIN = 0;
    public static final int ACTION_PASS = 6;
    public static final int ACTION_ADDED_KONG = 7;
    public static final int ACTION_CHOW = 2;
    public static final int ACTION_DISCARD = 1;
    public static final int ACTION_PONG = 5;
    public static final int RESULT_PLAYER_WIN = 0;
    public static final int RESULT_AI_WIN = 1;
    public static final int OPTION_PASS = 6;
    public static final int OPTION_CHOW = 2;
    public static final int OPTION_PONG = 5;
    public static final int OPTION_DISCARD = 1;
    public static final int OPTION_WIN = 0;
    public static final int OPTION_ADDED_KONG = 7;
    /**
     * Shared by all instances and replaced at each round start.
     */
    protected static Random random = null;
    public byte[] sortedHand;
    public byte[] handTiles;
    public byte[] placedTiles;
    public boolean[] turnFlags;
    public boolean[] discardClaimed;
    public byte[] discardHistory;
    public byte[] claimedTiles;
    public byte[] pongTiles;
    public byte[] exposedKongTiles;
    public byte[] meldTiles;
    public byte[] chowLowStarts;
    public byte[] pongDiscards;
    public byte[] kongDiscards;
    public byte[] kongTiles;
    /**
     * Copies of each kind still in the wall: 4 at round start, decremented by drawRandomTile.
     */
    public byte[] unseenCounts;
    /**
     * Per-kind counts of the slot-choosing side, including drawnTile while it is held apart from
     * sortedHand.
     */
    public byte[] visibleCounts;
    /**
     * Per-kind counts of the automatically played side.
     */
    public byte[] handCounts;
    public byte outcome;
    public byte sortedHandCount;
    /**
     * -1 after reset; 0 idle; 1 the choosing side must discard; 2 it may claim or draw; 3 the
     * automatic side moves next; 4 the hand is over.
     */
    public int phase;
    public boolean enabled = true;
    /**
     * Discard choice read by discardTile: a sortedHand index, -1 for drawnTile, or -2 for none.
     */
    public byte pendingOp;
    public boolean resultReady = false;
    public int lastResult;
    /**
     * -1 when no tile is held apart from sortedHand.
     */
    public byte drawnTile;
    public byte kongCount;
    public byte pendingFlags;
    public byte pongCount;
    public byte exposedKongCount;
    public byte meldCount;
    public byte claimedCount;
    public byte kongDiscardCount;
    public byte chowLowCount;
    public byte pongDiscardCount;
    public byte turnCount;
    public int currentSlot;
    public byte discardCount;
    public byte handSize;
    public ActionSlot[] actionSlots;
    public int requestedIndex;
    public boolean choicePending;
    public int pendingInt;
    public int slotsUsed;
    public boolean[] actionFlags;
    public boolean hasCandidate;
    public boolean stuckFlag;
    protected int difficulty;
    protected byte[] actionLog;
    protected byte currentTile;
    protected byte lastDiscard;
    protected byte logCount;
    protected byte currentDraw;
    protected GameListener gameListener;
    public boolean claimPending;
    public boolean claimMade;
    int actionMode;

    public MahjongAgentBase() {
        sortedHand = new byte[20];
        handTiles = new byte[20];
        placedTiles = new byte[25];
        turnFlags = new boolean[25];
        discardHistory = new byte[25];
        discardClaimed = new boolean[25];
        claimedTiles = new byte[4];
        pongTiles = new byte[4];
        exposedKongTiles = new byte[4];
        meldTiles = new byte[4];
        chowLowStarts = new byte[4];
        pongDiscards = new byte[4];
        kongDiscards = new byte[4];
        kongTiles = new byte[4];
        unseenCounts = new byte[34];
        visibleCounts = new byte[34];
        handCounts = new byte[34];
        actionSlots = new ActionSlot[10 + 1];
        choicePending = false;
        difficulty = 1;
        stuckFlag = false;
        // Indexed by sortedHand position.
        actionFlags = new boolean[13 + 1];
        actionLog = new byte[50];
        gameListener = null;
    }

    public abstract void declareConcealedKong();

    public abstract void declareChow();

    public abstract void discardTile();

    public abstract void abortHand();

    public abstract void decideDiscard();

    public abstract void declareKongFromDiscard();

    public abstract void finishHand();

    public abstract void drawFromWall();

    public abstract void declarePong();

    public abstract void resetState();

    public abstract void startRound();

    public abstract void processAction();

    public abstract byte drawRandomTile();

    public abstract void evaluateActions();

    /**
     * Sets actionFlags at the sortedHand positions the current slot would use. Equal tiles sit
     * next to each other in sortedHand, so a group of copies starts at the first match. Example: a
     * kong slot on 7 with sortedHand [2,7,7,7,9] marks positions 1 to 3.
     */
    public void markRequiredTiles() {
        hasCandidate = false;
        if (phase == 2 || phase == 1) {
            stuckFlag = false;
            for (int idx = 0; idx < sortedHandCount; ++idx) {
                actionFlags[idx] = false;
            }
            ActionSlot slot = actionSlots[currentSlot];
            switch (slot.type) {
                default:
                    break;
                case ACTION_CHOW:
                    hasCandidate = true;
                    // The two tiles of a run differ, so tiles[0] is taken at its last copy and
                    // tiles[1] at its first.
                    int i = findSortedIndex(slot.tiles[0], false);
                    actionFlags[i] = true;
                    int j = findSortedIndex(slot.tiles[1], true);
                    actionFlags[j] = true;
                    break;
                case ACTION_KONG:
                    hasCandidate = true;
                    int k = findSortedIndex(slot.tiles[0], true);
                    actionFlags[k] = actionFlags[k + 1] = actionFlags[k + 2] = true;
                    break;
                case ACTION_CONCEALED_KONG:
                    hasCandidate = true;
                    int l = findSortedIndex(slot.tiles[0], true);
                    actionFlags[l] = actionFlags[l + 1] = actionFlags[l + 2] = true;
                    // The fourth copy may be the separately held drawnTile, which sortedHand does
                    // not contain; stuckFlag records that case.
                    if (l + 3 < sortedHandCount && sortedHand[l + 3] == sortedHand[l]) {
                        actionFlags[l + 3] = true;
                    } else {
                        stuckFlag = true;
                    }
                    break;
                case ACTION_PONG:
                    hasCandidate = true;
                    int idx2 = findSortedIndex(slot.tiles[0], true);
                    actionFlags[idx2] = actionFlags[idx2 + 1] = true;
                    break;
                case ACTION_ADDED_KONG:
                    hasCandidate = true;
                    // tiles[2] is the sortedHand index set by collectAddedKongOptions, or -1 when the
                    // matching copy is the drawn tile.
                    if (slot.tiles[2] != -1) {
                        actionFlags[slot.tiles[2]] = true;
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Leaves actionSlots null, so reset and every slot-reading method fail until the array is
     * assigned again.
     */
    public void releaseSlots() {
        for (int i = 0; i < 10; ++i) {
            actionSlots[i] = null;
        }
        actionSlots = null;
    }

    /**
     * Returns the first (forward) or last position of tile in sortedHand, or -1 when it is absent.
     */
    protected int findSortedIndex(byte tile, boolean forward) {
        if (forward) {
            for (int idx = 0; idx < sortedHandCount; ++idx) {
                if (sortedHand[idx] == tile) {
                    return idx;
                }
            }
            return -1;
        } else {
            for (int idx = sortedHandCount - 1; idx >= 0; --idx) {
                if (sortedHand[idx] == tile) {
                    return idx;
                }
            }
            return -1;
        }
    }

    public void requestChoice(int index) {
        requestedIndex = index;
        choicePending = true;
        if (gameListener != null) {
            gameListener.onChoiceRequested();
        }
    }

    public void clearChoice() {
        choicePending = false;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * Phase -1 matches neither branch of evaluateActions, so the fresh slots stay empty apart from
     * an optional quit slot, and markRequiredTiles only clears hasCandidate.
     */
    public void reset() {
        phase = -1;
        lastResult = -1;
        for (int i = 0; i < 10; ++i) {
            actionSlots[i] = new ActionSlot();
        }
        evaluateActions();
    }

    /**
     * Inserts before the first entry not smaller than tile, which keeps ascending order; example:
     * [2,5,9] with 5 gives [2,5,5,9]. Counts are left to the caller, and the array holds at most
     * 20 tiles.
     */
    protected void insertHandTile(byte tile) {
        int i = 0;
        while (i < handSize && handTiles[i] < tile) {
            ++i;
        }
        for (int j = handSize; j > i; --j) {
            handTiles[j] = handTiles[j - 1];
        }
        handTiles[i] = tile;
        ++handSize;
    }

    /**
     * Same ordered insertion as insertHandTile, for sortedHand; visibleCounts is left to the
     * caller.
     */
    protected void insertSortedTile(byte tile) {
        int i = 0;
        while (i < sortedHandCount && sortedHand[i] < tile) {
            ++i;
        }
        for (int j = sortedHandCount; j > i; --j) {
            sortedHand[j] = sortedHand[j - 1];
        }
        sortedHand[i] = tile;
        ++sortedHandCount;
    }

    public void setListener(GameListener listener) {
        gameListener = listener;
    }

    public void setDifficulty(int level) {
        difficulty = level;
    }

    /**
     * visibleCounts includes drawnTile, so the four copies may be split between sortedHand and the
     * drawn tile.
     */
    protected void collectKongOptions() {
        for (byte i = 0; i < 34; ++i) {
            if (visibleCounts[i] == 4) {
                actionSlots[slotsUsed++].setConcealedKong(i);
            }
        }
    }

    /**
     * Offers a fourth copy for each pongTiles entry: one slot with index -1 if drawnTile matches,
     * and one slot per matching sortedHand position. Example: pongTiles [6], sortedHand [6,9] and
     * drawnTile 6 give (6,0,-1) and (6,0,0).
     */
    protected void collectAddedKongOptions() {
        for (int i = 0; i < pongCount; ++i) {
            if (pongTiles[i] == drawnTile) {
                actionSlots[slotsUsed++].setAddedKong(pongTiles[i], (byte) i, (byte) -1);
            }
            for (int j = 0; j < sortedHandCount; ++j) {
                if (pongTiles[i] == sortedHand[j]) {
                    actionSlots[slotsUsed++].setAddedKong(pongTiles[i], (byte) i, (byte) j);
                }
            }
        }
    }

    /**
     * True when slot 0 has type 6 and is the only slot, or the only one besides the quit slot that
     * GameConfig.QUIT_SLOT_ENABLED adds. After 20 turns it is also true whenever slot 0 is not a win
     * or kong type.
     */
    public boolean onlyDrawLeft() {
        if (slotsUsed == 1 && actionSlots[0].type == ACTION_PASS && !GameConfig.QUIT_SLOT_ENABLED) {
            return true;
        } else if (slotsUsed == 2 && actionSlots[0].type == ACTION_PASS && GameConfig.QUIT_SLOT_ENABLED) {
            return true;
        } else {
            if (turnCount >= 20) {
                return actionSlots[0].type != ACTION_WIN && actionSlots[0].type != ACTION_KONG
                        && actionSlots[0].type != ACTION_CONCEALED_KONG && actionSlots[0].type != ACTION_ADDED_KONG;
            }
            return false;
        }
    }

    /**
     * Regenerates sortedHand from visibleCounts in ascending order, which folds a held drawnTile
     * into it; that is why drawnTile and pendingOp are cleared. Example: count 2 for kind 3 and 1
     * for kind 5 gives [3,3,5].
     */
    protected void rebuildSortedHand() {
        sortedHandCount = 0;
        for (byte tile = 0; tile < 34; ++tile) {
            for (int i = 0; i < visibleCounts[tile]; ++i) {
                sortedHand[sortedHandCount++] = tile;
            }
        }
        drawnTile = -1;
        pendingOp = -2;
    }

    /**
     * actionLog holds 50 entries, enough for the longest hand (20 discards each way, kongs and the win), and logCount is reset only by startRoundWithSeed.
     */
    protected void logAction(byte action) {
        actionLog[logCount++] = action;
    }
}
