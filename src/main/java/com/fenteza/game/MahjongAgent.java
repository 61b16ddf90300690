/*
 * Plays a hand of mahjong between two sides. One side is kept in visibleCounts and sortedHand and
 * acts through ActionSlot choices. The other side is kept in handCounts and handTiles and is
 * played automatically. startRoundWithSeed deals both sides from one seeded generator,
 * evaluateActions fills the slots for the current phase, and processAction applies the chosen
 * slot. Once a discard moves phase to 3, processAction runs decideDiscard, which claims, draws,
 * scores and discards for the automatic side and hands phase back as 2. Phase 4 ends the hand, and
 * outcome and the optional listeners carry the result.
 */
package com.fenteza.game;

import java.util.Random;

public class MahjongAgent extends MahjongAgentBase {

    /**
     * Scores both sides' hands and picks the automatic side's discards; startRoundWithSeed hands
     * it the shared Random on every round.
     */
    public MahjongScorer evaluator = null;
    public ScoreBoard stateListener;
    /**
     * Seed of the current round; notifyListener passes it to stateListener together with the
     * result and the action log.
     */
    protected int seed;
    protected boolean notifyEnabled;

    public MahjongAgent() {
        notifyEnabled = true;
        evaluator = new MahjongScorer();
        // The constructor ends with reporting switched off, so no result reaches stateListener
        // until enableNotify is called.
        disableNotify();
    }

    /**
     * Reports only decided hands: a draw (outcome -1), disabled reporting or a missing listener
     * sends nothing. The evaluator's fan, waiting and sorted-tile fields are passed as they stand
     * after its last scoreHand call.
     */
    private void notifyListener() {
        if (notifyEnabled && outcome != -1 && stateListener != null) {
            stateListener.insert(seed, outcome,
                    evaluator.fanTotal, evaluator.fanCount, evaluator.fanIds,
                    evaluator.sortedCount, evaluator.sortedTiles, logCount, actionLog);
        }
    }

    /**
     * Reacts to the tile the other side just discarded (currentTile) and takes at most one claim,
     * in this order: win, three matching copies, two matching copies, then the three run shapes.
     * Returns true only after a two-copy or run claim, which tells decideDiscard to discard
     * without drawing. A three-copy claim returns false with claimPending set, so the following
     * draw is scored with flag 16.
     */
    protected boolean tryClaimLastDiscard() {
        claimPending = false;
        // -1 means there is no discard to claim, as at round start.
        if (currentTile < 0) {
            return false;
        }

        byte flags;
        // The flags value goes straight to scoreHand; 3 rather than 1 is used once turnCount has
        // reached 20.
        if (turnCount == 20) {
            flags = 3;
        } else {
            flags = 1;
        }

        if (evaluator.scoreHand(handCounts, currentTile, flags,
                chowLowCount, pongDiscardCount,
                kongDiscardCount, kongCount,
                chowLowStarts, pongDiscards,
                kongDiscards, kongTiles)) {
            phase = 4;
            outcome = 1;
            return false;
        } else if (handCounts[currentTile] == 3) {
            // Three copies in hand plus the discard: all three hand copies leave handTiles, and
            // the discard is recorded in kongDiscards.
            kongDiscards[kongDiscardCount++] = currentTile;
            removeFromHand(currentTile);
            removeFromHand(currentTile);
            removeFromHand(currentTile);
            // discardTile stored the discard at placedTiles[turnCount-1]; clearing its flag marks
            // it as taken.
            turnFlags[turnCount-1] = false;
            claimPending = true;
            return false;
        } else if (handCounts[currentTile] == 2) {
            // Two copies plus the discard are recorded in pongDiscards; decideDiscard can later
            // move this entry to kongDiscards if the fourth copy is drawn.
            pongDiscards[pongDiscardCount++] = currentTile;
            removeFromHand(currentTile);
            removeFromHand(currentTile);
            turnFlags[turnCount-1] = false;

        } else if (currentTile >= 27) {
            // honour tiles cannot form a sequence
            return false;
        } else if (currentTile % 9 < 7 && handCounts[currentTile + 1] > 0 && handCounts[currentTile + 2] > 0) {
            // The discard is the low end of the run, so its rank must be below 7 to keep tile+2 in
            // the same suit. Example: a discard of 4 with 5 and 6 in hand records 4 and removes 5
            // and 6. The discard was never in handTiles, so only two tiles leave.
            chowLowStarts[chowLowCount++] = currentTile;
            removeFromHand((byte) (currentTile + 1));
            removeFromHand((byte) (currentTile + 2));
            turnFlags[turnCount-1] = false;

        } else if (currentTile % 9 > 1 && handCounts[currentTile - 1] > 0 && handCounts[currentTile - 2] > 0) {
            // The discard is the high end. Example: 8 (rank 8) with 7 and 6 in hand records the
            // run by its lowest tile, 6.
            chowLowStarts[chowLowCount++] = (byte) (currentTile-2);
            removeFromHand((byte) (currentTile-1));
            removeFromHand((byte) (currentTile-2));
            turnFlags[turnCount-1] = false;

        } else if (currentTile % 9 > 0 && currentTile % 9 < 8 && handCounts[currentTile - 1] > 0 && handCounts[currentTile + 1] > 0) {
            // The discard is in the middle, which needs rank 1 to 7. Example: 13 with 12 and 14 in
            // hand records 12.
            chowLowStarts[chowLowCount++] = (byte) (currentTile-1);
            removeFromHand((byte) (currentTile-1));
            removeFromHand((byte) (currentTile+1));
            turnFlags[turnCount-1] = false;

        } else {
            // no sequence can be formed
            return false;
        }

        // Reached only after a two-copy or run claim.
        return true;
    }

    /**
     * Takes the first tile kind in handTiles that is held four times and removes all four copies
     * as a kong; claimPending then marks the next draw in decideDiscard. When no kind has four
     * copies, it returns false with claimPending cleared.
     */
    protected boolean checkConcealedKong() {
        claimPending = false;
        for (int i = 0; i < handSize; i++) {
            if (handCounts[handTiles[i]] == 4) {
                byte tile = handTiles[i];
                kongTiles[kongCount++] = tile;
                removeFromHand(tile);
                removeFromHand(tile);
                removeFromHand(tile);
                removeFromHand(tile);
                claimPending = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a four-copy kong from the active slot: all four copies leave visibleCounts and
     * sortedHand is rebuilt from the counts. Phase 2 with no lastDiscard leaves only the draw and
     * quit slots at the next evaluateActions, and claimMade adds flag 0x10 when that replacement
     * draw is scored.
     */
    public void declareConcealedKong() {
        ActionSlot slot = actionSlots[currentSlot];
        meldTiles[meldCount++] = slot.tiles[0];
        visibleCounts[slot.tiles[0]] -= 4;
        rebuildSortedHand();
        phase = 2;
        lastDiscard = -1;
        claimMade = true;
    }

    /**
     * Combines the two hand tiles in tiles[0] and tiles[1] with the automatic side's last discard
     * and records extraTile in claimedTiles. Phase then returns to 1, so this side must discard.
     */
    public void declareChow() {
        ActionSlot slot = actionSlots[currentSlot];
        claimedTiles[claimedCount++] = slot.extraTile;
        visibleCounts[slot.tiles[0]]--;
        visibleCounts[slot.tiles[1]]--;
        rebuildSortedHand();
        // Must come after rebuildSortedHand, which resets pendingOp to -2. The value 0 makes the
        // next discardTile remove a sortedHand tile, because no drawn tile is held after a claim.
        pendingOp = 0;
        claimMade = false;
        // Marks the automatic side's latest discard, at discardCount-1, as taken.
        discardClaimed[discardCount - 1] = false;
        phase = 1;
    }

    /**
     * pendingOp chooses the discard: a sortedHand index (0 or more), or -1 for the separately held
     * drawnTile. Any other value removes no tile, but the entry is still logged and the turn still
     * passes.
     */
    public void discardTile() {
        if (pendingOp >= 0) {
            byte tile = sortedHand[pendingOp];
            visibleCounts[tile]--;
            // Closes the gap at pendingOp, then inserts the drawn tile in order, since it was held
            // apart from sortedHand. Example: [3,5,8] with pendingOp 1 and drawnTile 6 becomes
            // [3,8] and then [3,6,8].
            for (int i = pendingOp; i < sortedHandCount - 1; i++) {
                sortedHand[i] = sortedHand[i + 1];
            }
            sortedHandCount--;
            if (drawnTile >= 0) {
                insertSortedTile(drawnTile);
            }
            // currentTile is the tile tryClaimLastDiscard examines next; turnFlags true marks the
            // placed tile as not yet taken.
            currentTile = tile;
            turnFlags[turnCount] = true;
            placedTiles[turnCount++] = tile;
        } else if (pendingOp == -1) {
            byte d = drawnTile;
            currentTile = d;
            turnFlags[turnCount] = true;
            placedTiles[turnCount++] = d;
            visibleCounts[d]--;
        }
        // Logs the raw pendingOp, which stays below 50 and so is kept apart from the 50-plus-slot
        // codes written by processAction.
        logAction(pendingOp);
        drawnTile = -1;
        pendingOp = -2;
        // Phase 3 makes processAction call decideDiscard next.
        phase = 3;
        claimMade = false;
    }

    /**
     * Ends the hand as a draw; outcome -1 keeps notifyListener silent.
     */
    public void abortHand() {
        phase = 4;
        outcome = -1;
    }

    /**
     * Plays one turn for the automatic side. Unless it claimed the other side's discard as a set,
     * it keeps drawing until a draw neither wins nor adds a kong. A draw matching a pongDiscards
     * entry upgrades that entry to kongDiscards, and a fourth copy in hand is taken by
     * checkConcealedKong; both cases draw again. The evaluator then picks the discard, which
     * becomes lastDiscard for the other side's phase 2.
     */
    public void decideDiscard() {
        boolean passEnabled = false;
        if (!tryClaimLastDiscard()) {
            // A win found by tryClaimLastDiscard is reported without drawing.
            if (phase == 4) {
                notifyListener();
                if (gameListener != null) {
                    gameListener.onComputerWon();
                }
                return;
            }

            do {
                currentDraw = drawRandomTile();
                currentTile = -1;
                // The draw is counted in handCounts before scoring but only inserted into
                // handTiles once kept, so scoreHand sees the full hand while the two arrays
                // briefly differ.
                handCounts[currentDraw]++;
                byte flags = 0;
                if (claimPending) {
                    flags |= MahjongScorer.FLAG_AFTER_KONG;
                }
                if (discardCount == 20) {
                    flags |= MahjongScorer.FLAG_LAST_TILE;
                }

                // Flag 0x20 is set when no copy of the drawn tile remains unseen or in the other
                // side's counts.
                if (currentDraw != -1 && unseenCounts[currentDraw] == 0 && visibleCounts[currentDraw] == 0) {
                    flags |= MahjongScorer.FLAG_LAST_COPY;
                }
                if (evaluator.scoreHand(handCounts, currentDraw, flags,
                        chowLowCount, pongDiscardCount,
                        kongDiscardCount, kongCount,
                        chowLowStarts, pongDiscards,
                        kongDiscards, kongTiles)) {
                    insertHandTile(currentDraw);
                    phase = 4;
                    outcome = 1;
                    notifyListener();
                    if (gameListener != null) {
                        gameListener.onComputerWon();
                    }
                    return;
                }

                int idx = 0;
                for (; idx < pongDiscardCount && pongDiscards[idx] != currentDraw; idx++) {
                    // empty
                }
                // Example: pongDiscards [5, 20] and a draw of 20 moves 20 to kongDiscards and
                // leaves [5]. The handCounts increment is undone, because the tile joins the set
                // rather than the hand.
                if (idx < pongDiscardCount) {
                    kongDiscards[kongDiscardCount++] = currentDraw;
                    handCounts[currentDraw]--;
                    for (int i = idx; i < pongDiscardCount - 1; i++) {
                        pongDiscards[i] = pongDiscards[i + 1];
                    }
                    pongDiscardCount--;
                    claimPending = true;
                    if( gameListener != null ){
                        gameListener.onComputerMoved(3);
                    }
                } else {
                    insertHandTile(currentDraw);
                    // Only a draw that neither wins, nor upgrades a set, nor completes a kong ends
                    // the loop.
                    passEnabled = !checkConcealedKong();
                }
            } while (!passEnabled);
        }

        if (phase == 4) {
            notifyListener();
            if (gameListener != null) {
                gameListener.onComputerWon();
            }
            return;
        }

        // chooseDiscard works from handCounts alone; the loop then finds the first position of
        // that tile in the ascending handTiles.
        byte tile = evaluator.chooseDiscard(handCounts);
        byte index = 0;
        for (; index < handSize && handTiles[index] != tile; index++) {
            // empty
        }

        handCounts[tile]--;
        lastDiscard = tile;
        // true marks the discard as open to the other side; declareChow, declarePong and
        // declareKongFromDiscard clear it when they take it.
        discardClaimed[discardCount] = true;
        discardHistory[discardCount++] = tile;
        for (int i = index; i < handSize - 1; i++) {
            handTiles[i] = handTiles[i + 1];
        }

        handSize--;
        phase = 2;
        if( gameListener != null){
            gameListener.onComputerMoved(1);
        }

        // After the 20th discard the hand ends as a draw, before the other side can act on that
        // tile.
        if (discardCount >= 20) {
            phase = 4;
            outcome = -1;
            if (gameListener != null) {
                gameListener.onHandDrawn();
            }
        }
    }

    /**
     * In phase 1 it upgrades the pongTiles entry at index tiles[1] with the fourth copy from the
     * hand, moves the tile to exposedKongTiles and closes the gap in pongTiles. In phase 2 it takes the
     * automatic side's discard with three hand copies. Both paths leave phase 2 with no
     * lastDiscard, so a draw follows.
     */
    public void declareKongFromDiscard() {
        ActionSlot slot = actionSlots[currentSlot];
        if (phase == 1) {
            exposedKongTiles[exposedKongCount++] = slot.tiles[0];
            visibleCounts[slot.tiles[0]]--;
            rebuildSortedHand();
            phase = 2;
            claimMade = true;
            for (int i = slot.tiles[1]; i < pongCount - 1; i++) {
                pongTiles[i] = pongTiles[i + 1];
            }
            pongCount--;
            lastDiscard = -1;
        } else {
            exposedKongTiles[exposedKongCount++] = slot.tiles[0];
            visibleCounts[slot.tiles[0]] -= 3;
            rebuildSortedHand();
            lastDiscard = -1;
            discardClaimed[discardCount - 1] = false;
            claimMade = true;
            phase = 2;
        }
    }

    /**
     * Records outcome 0, the value of RESULT_PLAYER_WIN, and reports it.
     */
    public void finishHand() {
        outcome = 0;
        phase = 4;
        notifyListener();
    }

    /**
     * Gives the other side a tile that is counted in visibleCounts but held apart from sortedHand;
     * pendingOp -1 makes discardTile discard it unless another index is chosen.
     */
    public void drawFromWall() {
        drawnTile = drawRandomTile();
        visibleCounts[drawnTile]++;
        pendingOp = -1;
        phase = 1;
    }

    /**
     * Combines the automatic side's discard with two hand copies of tiles[0] and records the tile
     * in pongTiles, where collectAddedKongOptions later looks for a fourth copy.
     */
    public void declarePong() {
        ActionSlot slot = actionSlots[currentSlot];
        pongTiles[pongCount++] = slot.tiles[0];
        visibleCounts[slot.tiles[0]] -= 2;
        rebuildSortedHand();
        pendingOp = 0;
        claimMade = false;
        discardClaimed[discardCount - 1] = false;
        phase = 1;
    }

    /**
     * Phase 0 and outcome -2 mean no round is in progress; -2 is neither a result nor a draw.
     */
    public void resetState() {
        choicePending = false;
        resultReady = false;
        outcome = -2;
        phase = 0;
    }

    public void startRound() {
        startRoundWithSeed(-1);
    }

    public void startRoundWithSeed(int seedValue) {
        resultReady = false;
        choicePending = false;
        if (seedValue == -1) {
            // -1 asks for a time-based seed below 10,000,000. Any other value seeds the generator
            // directly, so the same value gives the same sequence of draws.
            seed = (int) (System.currentTimeMillis() % 10000000L);
        } else {
            seed = seedValue;
        }

        // The generator is static, so replacing it affects every instance of MahjongAgentBase.
        MahjongAgentBase.random = new Random(seed);
        evaluator.setRandom(MahjongAgentBase.random);
        logCount = 0;
        for (int i = 0; i < 34; i++) {
            unseenCounts[i] = 4;
        }

        claimMade = false;
        claimPending = true;
        meldCount = 0;
        exposedKongCount = 0;
        pongCount = 0;
        claimedCount = 0;
        turnCount = 0;
        pendingOp = -1;
        currentTile = -1;
        lastDiscard = -1;
        kongCount = 0;
        kongDiscardCount = 0;
        pongDiscardCount = 0;
        chowLowCount = 0;
        discardCount = 0;
        handSize = 0;
        sortedHandCount = 0;

        for (int i = 0; i < 34; i++) {
            visibleCounts[i] = 0;
            handCounts[i] = 0;
        }

        // Deals 13 tiles to each side in alternation. The first of each pair goes to sortedHand
        // and visibleCounts, the second to handTiles and handCounts. The insert helpers keep order
        // but leave the counts to the caller.
        for (int i = 0; i < 13; i++) {
            byte tile1 = drawRandomTile();
            insertSortedTile(tile1);
            visibleCounts[tile1]++;
            byte tile2 = drawRandomTile();
            insertHandTile(tile2);
            handCounts[tile2]++;
        }

        // The other side's 14th tile stays in drawnTile, so that side opens the round in phase 1
        // with a discard to make.
        drawnTile = drawRandomTile();
        visibleCounts[drawnTile]++;
        phase = 1;
        hasCandidate = false;
        if (gameListener != null) {
            gameListener.onRoundStart();
        }
    }

    /**
     * Applies the slot at currentSlot for the current phase, then runs the automatic side when a
     * discard has moved phase to 3. It also draws automatically when onlyDrawLeft reports no
     * other choice. Claims and quits are logged as 50 plus the slot index; for example, slot 2
     * gives 52.
     */
    public void processAction() {
        ActionSlot slot = null;
        if (currentSlot >= 0) {
            slot = actionSlots[currentSlot];
        }

        // After 20 turns the hand is abandoned as a draw unless some slot has type 0; abortHand's
        // phase 4 then skips both branches below.
        if (turnCount >= 20) {
            int i;
            for (i = 0; i < slotsUsed && actionSlots[i].type != 0; i++) {
                // empty
            }
            if (i == slotsUsed) {
                abortHand();
                if (gameListener != null) {
                    gameListener.onHandDrawn();
                }
            }
        }

        if (phase == 1) {
            switch (slot.type) {
                case 0:
                    logAction((byte) (50 + currentSlot));
                    finishHand();
                    if (gameListener != null) {
                        gameListener.onPlayerWon();
                    }
                    return;
                case 1:
                    discardTile();
                    break;
                case 4:
                    declareConcealedKong();
                    logAction((byte) (50 + currentSlot));
                    break;
                case 7:
                    declareKongFromDiscard();
                    logAction((byte) (50 + currentSlot));
                    break;
            }
            if( gameListener != null ){
                gameListener.onPlayerMoved(slot.type);
            }
        } else if (phase == 2) {
            if (turnCount >= 20 && slot.type != 0) {
                // wall exhausted without a win
                abortHand();
                if (gameListener != null) {
                    gameListener.onHandDrawn();
                }
                return;
            }
            switch (slot.type) {
                case 0:
                    logAction((byte) (50 + currentSlot));
                    finishHand();
                    if (gameListener != null) {
                        gameListener.onPlayerWon();
                    }
                    return;
                case 2:
                    declareChow();
                    logAction((byte) (50 + currentSlot));
                    break;
                case 3:
                    declareKongFromDiscard();
                    logAction((byte) (50 + currentSlot));
                    break;
                case 5:
                    declarePong();
                    logAction((byte) (50 + currentSlot));
                    break;
                case 6:
                    drawFromWall();
                    // A draw is logged only when it was picked from several slots.
                    if (slotsUsed > 1) {
                        logAction((byte) (50 + currentSlot));
                    }
                    break;
                case 1:
                case 4:
                default:
                    break;
            }
            if (gameListener != null) {
                gameListener.onPlayerMoved(slot.type);
            }
            // Clearing lastDiscard after any phase 2 action stops evaluateActions from offering
            // the same tile again.
            lastDiscard = -1;
        }

        if (phase == 3) {
            decideDiscard();
        }

        // When the draw is the only real option, the slot count is reduced and slot 0 is retyped
        // to 8. The draw then happens without waiting for a choice, and onPlayerMoved still
        // reports type 6.
        if (onlyDrawLeft() && phase == 2) {
            slotsUsed--;
            actionSlots[0].type = 8;
            drawFromWall();
            if (gameListener != null) {
                gameListener.onPlayerMoved(6);
            }
        }
    }

    /**
     * Retries random tile kinds until it finds one with unseen copies left, then removes one copy
     * from unseenCounts. At least one unseen copy must remain, or the loop cannot end.
     */
    public byte drawRandomTile() {
        int i;
        do {
            // nextInt may be negative, so the remainder lies in -33..33 and is folded into 0..33.
            i = random.nextInt() % 34;
            if (i < 0) {
                i = -i;
            }
        } while (unseenCounts[i] == 0);

        unseenCounts[i]--;
        return (byte) i;
    }

    public void reset() {
        super.reset();
    }

    public void disableNotify() {
        notifyEnabled = false;
    }

    public void enableNotify() {
        notifyEnabled = true;
    }

    public void setStateListener(ScoreBoard listener) {
        this.stateListener = listener;
    }

    /**
     * Removes the first copy of tile from handTiles and lowers its count. A tile absent from
     * handTiles changes nothing, handCounts included.
     */
    protected void removeFromHand(byte tile) {
        for (byte i = 0; i < handSize; i++) {
            if (handTiles[i] == tile) {
                for (int j = i; j < handSize - 1; j++) {
                    handTiles[j] = handTiles[j + 1];
                }
                handCounts[tile]--;
                handSize--;
                return;
            }
        }
    }

    /**
     * Rebuilds the slot list from slot 0 and resets the selection to the first slot. Phase 1
     * offers a win on the drawn tile, kongs, upgrades and a discard. Phase 2 offers a win and
     * claims on lastDiscard and always a draw. A quit slot is added when
     * GameConfig.QUIT_SLOT_ENABLED is set, and onlyDrawLeft relies on this order.
     */
    @Override
    public void evaluateActions() {
        slotsUsed = 0;
        currentSlot = 0;
        if (phase == 1) {
            byte flags = 0;
            if (claimMade) {
                flags |= MahjongScorer.FLAG_AFTER_KONG;
            }
            if (turnCount == 20) {
                flags |= MahjongScorer.FLAG_LAST_TILE;
            }
            // Flag 0x20 is set when no copy of the drawn tile is left unseen or in the automatic
            // side's counts.
            if (drawnTile != -1 && unseenCounts[drawnTile] == 0 && handCounts[drawnTile] == 0) {
                flags |= MahjongScorer.FLAG_LAST_COPY;
            }
            if (evaluator.scoreHand(visibleCounts, drawnTile, flags,
                    claimedCount, pongCount,
                    exposedKongCount, meldCount,
                    claimedTiles, pongTiles,
                    exposedKongTiles, meldTiles)) {
                actionMode = 0;
                actionSlots[slotsUsed++].setHu();
            }

            collectKongOptions();
            collectAddedKongOptions();
            actionSlots[slotsUsed++].setDiscard();

        } else if (phase == 2) {
            if (lastDiscard != -1) {
                byte flags;
                if (discardCount == 20) {
                    flags = 3;
                } else {
                    flags = 1;
                }

                if (lastDiscard != -1 && unseenCounts[lastDiscard] == 0 && handCounts[lastDiscard] == 0) {
                    flags |= MahjongScorer.FLAG_LAST_COPY;
                }

                if (evaluator.scoreHand(visibleCounts, lastDiscard, flags,
                        claimedCount, pongCount,
                        exposedKongCount, meldCount,
                        claimedTiles, pongTiles,
                        exposedKongTiles, meldTiles)) {
                    actionMode = 1;
                    actionSlots[slotsUsed++].setHu();
                }

                // Three copies plus the discard give a kong slot. Two or more copies also give the
                // setPong slot, so three copies yield both.
                if (visibleCounts[lastDiscard] == 3) {
                    actionSlots[slotsUsed++].setKong(lastDiscard);
                }

                if (visibleCounts[lastDiscard] >= 2) {
                    actionSlots[slotsUsed++].setPong(lastDiscard);
                }

                // Honour kinds (27 and above) form no runs. Example: lastDiscard 13 (rank 4) can
                // give 14-15, then setChowPair(11, 12, 11) and setChowPair(12, 14, 12); the third
                // argument is always the run's lowest tile.
                if (lastDiscard < 27) {
                    if (lastDiscard % 9 < 7 && visibleCounts[lastDiscard + 1] > 0 && visibleCounts[lastDiscard + 2] > 0) {
                        actionSlots[slotsUsed++].setChowPair((byte) (lastDiscard + 1), (byte) (lastDiscard + 2), lastDiscard);
                    }
                    if (lastDiscard % 9 > 1 && visibleCounts[lastDiscard - 1] > 0 && visibleCounts[lastDiscard - 2] > 0) {
                        actionSlots[slotsUsed++].setChowPair((byte) (lastDiscard - 2), (byte) (lastDiscard - 1), (byte) (lastDiscard - 2));
                    }
                    if (lastDiscard % 9 > 0 && lastDiscard % 9 < 8 && visibleCounts[lastDiscard - 1] > 0 && visibleCounts[lastDiscard + 1] > 0) {
                        actionSlots[slotsUsed++].setChowPair((byte) (lastDiscard - 1), (byte) (lastDiscard + 1), (byte) (lastDiscard - 1));
                    }
                }
            }

            actionSlots[slotsUsed++].setDraw();
        }

        if (GameConfig.QUIT_SLOT_ENABLED) {
            actionSlots[slotsUsed++].setQuit();
        }

        // Marks the tiles used by slot 0, since currentSlot was just reset.
        markRequiredTiles();
    }
}
