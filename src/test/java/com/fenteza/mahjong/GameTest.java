/*
 * Plays hands in the running game through Phone's helpers, with state 4 being the table. deal
 * reseeds the agent so the next hand follows a known deal. playHand then asks Hands what to do at
 * each step, moving the slot with DOWN and the tile with RIGHT before firing, until phase 4. The
 * tests cover a first discard, a win for each side, a hand drawn after twenty discards, a long
 * hand, pointer discards, a table layout and the game menu. Before each test, inGame returns to
 * the table if the last one left it.
 */
package com.fenteza.mahjong;

import static com.fenteza.mahjong.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenteza.game.GameConfig;
import com.fenteza.game.MahjongAgent;

/** Playing hands against the computer, by keys and by pointer. */
public class GameTest {
    @BeforeClass
    public static void startGame() {
        start();
        command("开始");
        // Firing on the main menu's first item starts the game.
        fire();
        assertEquals("开始游戏", 4, state());
    }

    @Before
    public void inGame() {
        if (state() != 4) {
            // A test that ended in the main menu is left there, so five UPs and a fire start a
            // game again.
            for (int i = 0; i < 5; i++) key(Canvas.UP);
            fire();
        }
        assertEquals(4, state());
        assertTrue(labels().contains("菜单"));
    }

    /** Deals the hand of a seed, as the replay does. */
    static void deal(final int seed) {
        onPhone(new Runnable() {
            public void run() {
                // Runs through onPhone, as the replay does, so the keys that follow play this
                // seed's deal.
                agent().startRoundWithSeed(seed);
            }
        });
    }

    /** Plays the hand to its end the way Hands decides, by keys. */
    static void playHand() {
        Hands hands = new Hands();
        for (int steps = 0; agent().getPhase() != 4; steps++) {
            // Bounds the loop at 100 steps so a hand that never ends fails the test.
            assertTrue(steps < 100);
            MahjongAgent a = agent();
            // d[0] is the slot to choose, and d[1] is the tile position (pendingOp) to choose, or
            // -2 to leave the tile cursor where it is.
            int[] d = hands.decide(a);
            while (a.currentSlot != d[0]) key(Canvas.DOWN);
            if (d[1] != -2) {
                while (a.pendingOp != d[1]) key(Canvas.RIGHT);
            }
            fire();
        }
    }

    static void paintsTheTable() {
        // Paints the current screen on a 240×289 image, so paint runs on the state just reached.
        screen.paint(Image.createImage(240, 289).getGraphics());
    }

    static void continueDealsANewHand() {
        assertTrue(labels().contains("继续"));
        // 继续 deals a new hand: phase 1, no discards, 13 tiles, a drawn tile, and the 继续 command
        // gone.
        command("继续");
        MahjongAgent a = agent();
        assertEquals(1, a.getPhase());
        assertEquals(0, a.turnCount);
        assertEquals(13, a.sortedHandCount);
        assertTrue(a.drawnTile >= 0);
        assertFalse(labels().contains("继续"));
    }

    @Test
    public void newGameDealsAndADiscardBringsTheComputersTurnAndYourDraw() {
        MahjongAgent a = agent();
        assertEquals(1, a.getPhase());
        assertEquals(13, a.sortedHandCount);
        assertEquals(13, a.handSize);
        assertTrue(a.drawnTile >= 0);
        deal(Hands.DRAWN);
        byte drawn = a.drawnTile;
        // On a fresh deal the fire discards the drawn tile. The computer then discards and its
        // hand is back to 13.
        fire();
        assertEquals(1, a.turnCount);
        assertEquals(drawn, a.placedTiles[0]);
        assertEquals("the computer discarded", 1, a.discardCount);
        assertEquals(13, a.handSize);
        assertTrue("your next draw", a.getPhase() == 1 && a.drawnTile >= 0 || a.getPhase() == 2);
        paintsTheTable();
    }

    @Test
    public void yourWinShowsYourFansThenContinue() {
        deal(Hands.YOU_WIN);
        playHand();
        MahjongAgent a = agent();
        assertEquals(0, a.outcome);
        assertTrue(a.resultReady);
        assertTrue(a.evaluator.fanTotal > 0 && a.evaluator.fanCount > 0);
        paintsTheTable();
        continueDealsANewHand();
    }

    @Test
    public void computersWinThenContinue() {
        deal(Hands.COMPUTER_WINS);
        playHand();
        assertEquals(1, agent().outcome);
        assertTrue(agent().evaluator.fanTotal > 0);
        paintsTheTable();
        continueDealsANewHand();
    }

    @Test
    public void twentyDiscardsEndInADraw() {
        deal(Hands.DRAWN);
        playHand();
        assertEquals(-1, agent().outcome);
        // The seeded hand ends as a draw at exactly twenty discards.
        assertEquals(20, agent().discardCount);
        paintsTheTable();
        continueDealsANewHand();
    }

    @Test
    public void longHandLogsEveryActionToItsEnd() {
        deal(Hands.LONG);
        playHand();
        assertEquals(4, agent().getPhase());
        continueDealsANewHand();
    }

    @Test
    public void pointerPicksATileThenDiscardsItAndTapsTheMarker() {
        deal(Hands.DRAWN);
        MahjongAgent a = agent();
        // x lands in the fourth tile (index 3) of the hand row, which holds sortedHandCount tiles
        // plus the drawn one, laid out 16 pixels apart and centred across 240 pixels.
        int x = (240 - (a.sortedHandCount + 1) * 16 - 5) / 2 + 3 * 16 + 4, y = 193 + 4;
        byte tile = a.sortedHand[3];
        // The first tap only selects the tile, and the second discards it.
        tap(x, y);
        assertEquals(3, a.pendingOp);
        assertEquals(0, a.turnCount);
        tap(x, y);
        assertEquals(1, a.turnCount);
        assertEquals(tile, a.placedTiles[0]);
        if (a.getPhase() == 1) {
            byte drawn = a.drawnTile;
            // Taps the 出 marker in the slot column, which discards the drawn tile when it is your
            // turn again.
            tap(218 + 4, 177 - 18 * a.slotsUsed + 18 * (a.slotsUsed - 1) + 4);
            assertEquals("the 出 marker discards the drawn tile", drawn, a.placedTiles[1]);
        }
    }

    /** Each table's layout places its discards on its first update, not only the first table's. */
    @Test
    public void aSecondLayoutPlacesItsDiscardsToo() {
        TileLayout layout = new TileLayout();
        // The first update places the discard blocks one FONT_SIZE apart.
        layout.update(0);
        assertEquals(GameConfig.FONT_SIZE, layout.blockX[1] - layout.blockX[0]);
    }

    @Test
    public void gameMenuItems() {
        command("菜单");
        assertEquals(16, state());
        paintsTheTable();
        // The menu's first item, 继续游戏, goes back to the table.
        fire();
        assertEquals("继续游戏", 4, state());
        command("菜单");
        key(Canvas.DOWN);
        fire();
        // The second item opens help, state 18, and three DOWNs and a fire there return to the
        // game menu.
        assertEquals("帮助", 18, state());
        for (int i = 0; i < 3; i++) key(Canvas.DOWN);
        fire();
        assertEquals(16, state());
        for (int i = 0; i < 3; i++) key(Canvas.DOWN);
        fire();
        assertEquals("返回主菜单", 3, state());
    }
}
