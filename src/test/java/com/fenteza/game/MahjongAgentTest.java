/*
 * Tests MahjongAgent's response to a discard by writing its fields directly instead of playing a
 * round. youFace gives you a hand and a computer discard, then calls evaluateActions, which fills
 * actionSlots and slotsUsed. take picks a slot and calls processAction, and the test then checks
 * the melds, counts and phase left behind. computerFaces does the same for the computer's hand and
 * calls tryClaimLastDiscard. The rule tables are loaded once for the class, and each test starts
 * from a reset agent dealt with seed 1.
 */
package com.fenteza.game;

import static com.fenteza.game.MahjongScorerTest.tile;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The slots offered on a discard, what each does, the computer's claims and the cursor. */
public class MahjongAgentTest {
    MahjongAgent agent;

    @BeforeClass
    public static void loadRules() throws Exception {
        // Reads the fan and rule files into MahjongScorer's static tables once for the whole
        // class, using the scorer test's loader.
        MahjongScorerTest.load();
    }

    @Before
    public void newAgent() {
        // reset followed by the seed-1 deal gives every test the same starting table, which the
        // helpers below then partly overwrite.
        agent = new MahjongAgent();
        agent.reset();
        agent.startRoundWithSeed(1);
    }

    /** Gives you the hand and sets the computer's discard d before you. */
    void youFace(String hand, String d) {
        agent.visibleCounts = MahjongScorerTest.counts(hand);
        // sortedHand is rebuilt from the counts, so sortedHand and sortedHandCount match the
        // injected hand.
        agent.rebuildSortedHand();
        agent.lastDiscard = tile(d);
        agent.discardHistory[0] = tile(d);
        // True keeps the discard open on the table. The tests below show that kong, pong and chow
        // clear it and a draw leaves it set.
        agent.discardClaimed[0] = true;
        agent.discardCount = 1;
        // Phase 2 is answering a discard: after a kong the phase stays 2, a pong or draw moves it
        // to 1, and a win moves it to 4.
        agent.phase = 2;
        agent.evaluateActions();
    }

    String slots() {
        StringBuffer b = new StringBuffer();
        // Labels are joined with single spaces in slot order, giving strings such as "杠 碰 五六吃 三五吃
        // 摸".
        for (int i = 0; i < agent.slotsUsed; i++) b.append(i == 0 ? "" : " ").append(agent.actionSlots[i].getLabel());
        return b.toString();
    }

    /**
     * Selects the slot and fires it, the same as the cursor landing there and confirming.
     */
    void take(int slot) {
        agent.currentSlot = slot;
        agent.processAction();
    }

    @Test
    public void discardOffersKongPongEachChowAndDraw() {
        // Three w4 allow kong and pong. The discard w4 makes runs with w5 w6 and with w3 w5, but
        // not with w2 w3, since there is no w2.
        youFace("w3 w4 w4 w4 w5 w6 t1 t1 t9 b1 b5 dong nan", "w4");
        assertEquals("杠 碰 五六吃 三五吃 摸", slots());
        assertEquals(5, agent.actionSlots[1].type);
        // Chows are listed with the discard low (五六), then high (二三), then in the middle (三五).
        youFace("w2 w3 w5 w6 t1 t1 t2 t3 t9 b1 b5 dong nan", "w4");
        assertEquals("五六吃 二三吃 三五吃 摸", slots());
    }

    @Test
    public void discardThatCompletesTheHandOffersTheWin() {
        youFace("w1 w2 w3 w4 w5 w6 t5 t6 t7 b1 b1 b1 xi", "xi");
        assertEquals("和 摸", slots());
        take(0);
        // Phase 4 ends the hand, and outcome 0 is your win; the other tests use 1 for the
        // computer's win and -1 for a drawn hand.
        assertEquals(4, agent.phase);
        assertEquals(0, agent.outcome);
    }

    @Test
    public void kongTakesThreeFromYourHandAndTheDiscard() {
        youFace("w3 w4 w4 w4 w5 w6 t1 t1 t9 b1 b5 dong nan", "w4");
        take(0);
        assertEquals(1, agent.exposedKongCount);
        assertEquals(tile("w4"), agent.exposedKongTiles[0]);
        assertEquals(0, agent.visibleCounts[tile("w4")]);
        // Three w4 leave the hand: 13 - 3 = 10.
        assertEquals(10, agent.sortedHandCount);
        assertFalse("the discard is taken", agent.discardClaimed[0]);
        assertEquals("a replacement draw follows", 2, agent.phase);
        // The claimed discard is no longer the last discard.
        assertEquals(-1, agent.lastDiscard);
    }

    @Test
    public void pongTakesTwoAndYouDiscardNext() {
        youFace("w3 w4 w4 w4 w5 w6 t1 t1 t9 b1 b5 dong nan", "w4");
        take(1);
        assertEquals(1, agent.pongCount);
        assertEquals(tile("w4"), agent.pongTiles[0]);
        assertEquals(1, agent.visibleCounts[tile("w4")]);
        // Two of the three w4 go into the pong: 13 - 2 = 11, and one w4 stays in the hand.
        assertEquals(11, agent.sortedHandCount);
        assertFalse(agent.discardClaimed[0]);
        assertEquals(1, agent.phase);
        // A pong brings no draw, so you discard from your 11 tiles.
        assertEquals(-1, agent.drawnTile);
    }

    @Test
    public void chowTakesTheTwoTilesOfItsShape() {
        youFace("w2 w3 w5 w6 t1 t1 t2 t3 t9 b1 b5 dong nan", "w4");
        // Slot 1 is 二三吃, since slot 0 is 五六吃.
        take(1);
        assertEquals(1, agent.claimedCount);
        assertEquals("recorded by its lowest tile", tile("w2"), agent.claimedTiles[0]);
        assertEquals(0, agent.visibleCounts[tile("w2")]);
        assertEquals(0, agent.visibleCounts[tile("w3")]);
        // The other shapes' tiles are left in place.
        assertEquals(1, agent.visibleCounts[tile("w5")]);
        assertEquals(11, agent.sortedHandCount);
        assertEquals(1, agent.phase);
        assertFalse(agent.discardClaimed[0]);
    }

    @Test
    public void drawGivesYouATileToDiscard() {
        youFace("w2 w3 w5 w6 t1 t1 t2 t3 t9 b1 b5 dong nan", "w4");
        // Slot 3 is 摸 in the four-slot list above.
        take(3);
        assertEquals(1, agent.phase);
        assertTrue(agent.drawnTile >= 0);
        // The drawn tile is counted in visibleCounts: 13 in hand plus 1 drawn = 14.
        assertEquals(14, sum(agent.visibleCounts));
        assertTrue("the discard stays open", agent.discardClaimed[0]);
    }

    static int sum(byte[] counts) {
        int n = 0;
        for (int i = 0; i < counts.length; i++) n += counts[i];
        return n;
    }

    /** Gives the computer the hand and sets your discard d. */
    boolean computerFaces(String hand, String d) {
        // handSize is cleared and insertHandTile adds each tile, while handCounts is kept up
        // separately, so both describe the same hand.
        agent.handSize = 0;
        agent.handCounts = new byte[34];
        String[] t = hand.split(" ");
        for (int i = 0; i < t.length; i++) {
            agent.insertHandTile(tile(t[i]));
            agent.handCounts[tile(t[i])]++;
        }
        agent.currentTile = tile(d);
        // One discard of yours lies on the table, still open.
        agent.turnCount = 1;
        agent.turnFlags[0] = true;
        // The return is true for a pong or chow and false for a win, a kong or no claim, as the
        // test below shows.
        return agent.tryClaimLastDiscard();
    }

    @Test
    public void computerClaimsYourDiscard() {
        assertFalse(computerFaces("w1 w2 w3 w4 w5 w6 t5 t6 t7 b1 b1 b1 xi", "xi"));
        assertEquals("a win", 4, agent.phase);
        assertEquals(1, agent.outcome);

        // A kong sets claimPending and takes three tiles (13 - 3 = 10), and the discard is no
        // longer open.
        assertFalse(computerFaces("w4 w4 w4 w7 t1 t2 t5 t8 b1 b5 b9 dong xi", "w4"));
        assertEquals("three copies: a kong, then a draw", tile("w4"), agent.kongDiscards[0]);
        assertTrue(agent.claimPending);
        assertEquals(10, agent.handSize);
        assertFalse(agent.turnFlags[0]);

        assertTrue(computerFaces("w4 w4 w7 w9 t1 t2 t5 t8 b1 b5 b9 dong xi", "w4"));
        assertEquals("two copies: a pong", tile("w4"), agent.pongDiscards[0]);
        assertEquals(11, agent.handSize);

        // chowLowStarts is not cleared between calls, so the three chows fill indexes 0, 1 and 2,
        // each recorded by its run's lowest tile.
        assertTrue(computerFaces("w5 w6 w9 t1 t2 t5 t8 b1 b5 b9 dong xi bai", "w4"));
        assertEquals("low end", tile("w4"), agent.chowLowStarts[0]);
        assertTrue(computerFaces("w2 w3 w9 t1 t2 t5 t8 b1 b5 b9 dong xi bai", "w4"));
        assertEquals("high end", tile("w2"), agent.chowLowStarts[1]);
        assertTrue(computerFaces("w3 w5 w9 t1 t2 t5 t8 b1 b5 b9 dong xi bai", "w4"));
        assertEquals("middle", tile("w3"), agent.chowLowStarts[2]);
        assertEquals(11, agent.handSize);

        // t9 has no t7 or t8 beside it, so nothing is claimed and the hand keeps its 13 tiles.
        assertFalse(computerFaces("w8 w9 t1 t2 t5 t8 b1 b5 b9 dong nan xi bai", "t9"));
        assertFalse("no run across suits", computerFaces("w8 w9 t2 t4 t6 t8 b1 b5 b9 dong nan xi bai", "t1"));
        assertFalse("honours form no run", computerFaces("w8 w9 t2 t4 t6 t8 b1 b5 b9 dong xi bei bai", "nan"));
        assertEquals(13, agent.handSize);
    }

    @Test
    public void cursorMovesOverTheHandAndTheDrawnTile() {
        GameHandler cursor = new GameHandler();
        // A ScreenEntry holding this cursor and agent goes into GameContext.world, so the
        // handler's moves reach this agent.
        GameContext.world = new ScreenEntry(null, cursor, agent, 0);
        agent.evaluateActions();
        // pendingOp -1 is the drawn tile, and 0 to 12 are hand positions. Moving forward from the
        // drawn tile goes to 0, and moving back from 0 returns to it.
        assertEquals(-1, agent.pendingOp);
        cursor.moveCursor(CursorController.FORWARD);
        assertEquals(0, agent.pendingOp);
        cursor.moveCursor(CursorController.BACK);
        assertEquals("back to the drawn tile", -1, agent.pendingOp);
        cursor.moveCursor(CursorController.BACK);
        assertEquals(12, agent.pendingOp);
        cursor.moveCursor(CursorController.FORWARD);
        assertEquals(-1, agent.pendingOp);
        // Without a drawn tile the cursor cycles through 0 to 12 only.
        agent.drawnTile = -1;
        agent.pendingOp = 12;
        cursor.moveCursor(CursorController.FORWARD);
        assertEquals("no drawn tile: wraps to the first", 0, agent.pendingOp);
        cursor.moveCursor(CursorController.BACK);
        assertEquals(12, agent.pendingOp);

        youFace("w3 w4 w4 w4 w5 w6 t1 t1 t9 b1 b5 dong nan", "w4");
        // Starting on slot 0 of the five offered, moving left wraps to slot 4.
        cursor.moveRow(CursorController.SHIFT_LEFT);
        assertEquals("wraps to the last slot", 4, agent.currentSlot);
        cursor.moveRow(CursorController.SHIFT_RIGHT);
        assertEquals(0, agent.currentSlot);
        // The sorted hand is w3 w4 w4 w4 ..., so the kong marks positions 1 to 3 and the pong
        // marks positions 1 and 2.
        assertTrue("the kong's tiles are marked", agent.actionFlags[1] && agent.actionFlags[3] && !agent.actionFlags[4]);
        cursor.moveRow(CursorController.SHIFT_RIGHT);
        assertTrue("the pong's two", agent.actionFlags[1] && agent.actionFlags[2] && !agent.actionFlags[3]);
    }
}
