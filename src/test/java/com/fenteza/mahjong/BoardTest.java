/*
 * Drives the running game through Phone's helpers to test the hero board of won hands, a hand's
 * picture and its replay. It also tests ScoreBoard and SaveData directly. The tests run in name
 * order and build on each other. a sees an empty board, and b plays two hands so the board holds
 * two records. c replays the top record and finds still two, and d fills the board to ten. Going
 * by the assertions, state 3 is the main menu, 10 is the board list and 11 is one hand's view.
 */
package com.fenteza.mahjong;

import static com.fenteza.mahjong.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenteza.game.SaveData;
import com.fenteza.game.ScoreBoard;

/** The hero board (麻将英雄榜), a hand's picture and its replay. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardTest {
    @BeforeClass
    public static void startGame() {
        start();
        command("开始");
    }

    static void openBoard() {
        for (int i = 0; i < 5; i++) key(Canvas.UP);
        for (int i = 0; i < 3; i++) key(Canvas.DOWN);
        fire();
        // Five UPs put the main-menu cursor at the top, and three DOWNs reach the board.
        assertEquals(10, state());
        screen.paint(Image.createImage(240, 289).getGraphics());
    }

    /** Plays the hand of a seed from the main menu and goes back there. */
    static void play(int seed) {
        // The first main-menu item starts a game. The seeded hand is then played to its end, and
        // the game menu's fourth item leads back to the main menu.
        for (int i = 0; i < 5; i++) key(Canvas.UP);
        fire();
        GameTest.deal(seed);
        GameTest.playHand();
        command("菜单");
        for (int i = 0; i < 3; i++) key(Canvas.DOWN);
        fire();
        assertEquals(3, state());
    }

    static SaveData shown() {
        // The record the BoardCanvas on screen is showing.
        return ((BoardCanvas) current()).model;
    }

    @Test
    public void a_emptyBoardViewsNothing() {
        openBoard();
        // With nothing listed, 查看 stays on the list.
        command("查看");
        assertEquals(10, state());
        command("返回");
        assertEquals(3, state());
    }

    @Test
    public void b_wonHandsAreListedByFansAndOpenTheirPicture() {
        play(Hands.COMPUTER_WINS);
        play(Hands.YOU_WIN);
        openBoard();
        command("查看");
        assertEquals(11, state());
        // mode holds the hand's outcome, 0 being your win, and score holds its fans.
        assertEquals("the most fans first: your win, 七对 and 五门齐", 0, shown().mode);
        assertEquals(30, shown().score);
        ((BoardCanvas) current()).paint(Image.createImage(240, 289).getGraphics());
        command("返回");
        key(Canvas.DOWN);
        command("查看");
        assertEquals(1, shown().mode);
        assertTrue(shown().score < 30);
        command("返回");
        key(Canvas.UP);
        // This y lands in the list's second row. The first tap only selects it and the second
        // opens it, as mode 1 shows.
        tap(50, 22 * 2 + 5 + 22);
        assertEquals("a tap picks the row", 10, state());
        tap(50, 22 * 2 + 5 + 22);
        assertEquals(11, state());
        assertEquals(1, shown().mode);
        command("返回");
        command("返回");
        assertEquals(3, state());
    }

    @Test
    public void c_replayPlaysTheHandToTheSameEnd() {
        openBoard();
        command("查看");
        SaveData hand = shown();
        command("重放");
        // The replay plays itself out and comes back to the hand's view; up to a minute is
        // allowed.
        waitFor(new Condition() {
            public boolean holds() {
                return state() == 11 && current() instanceof BoardCanvas;
            }
        }, 60000);
        assertEquals(4, agent().getPhase());
        // The replay must end as recorded: same outcome and same fan total.
        assertEquals(hand.mode, agent().outcome);
        assertEquals(hand.score, agent().evaluator.fanTotal);
        assertEquals("no new record", 2, countRecords());
        command("返回");
        command("返回");
    }

    static int countRecords() {
        ScoreBoard board = new ScoreBoard();
        int n = 0;
        // Counts records by stepping with selectNext until the selection is null or stops changing
        // at the last record. An empty board gives 0.
        for (SaveData last = null; board.getSelected() != null && board.getSelected() != last; n++) {
            last = board.getSelected();
            board.selectNext();
        }
        return n;
    }

    static byte[] bytes(int n, int v) {
        byte[] b = new byte[n];
        // Filler bytes v, v+1, ... so the round trip below can tell the arrays apart.
        for (int i = 0; i < n; i++) b[i] = (byte) (v + i);
        return b;
    }

    @Test
    public void d_boardKeepsTheTenWithMostFansAndReadsThemBack() {
        ScoreBoard board = new ScoreBoard();
        for (int fans = 1; fans <= 12; fans++) {
            // The first argument is the timestamp (1 to 12) and the third is the score, 3 to 36.
            // Each insert is accepted as it beats the lowest kept.
            assertTrue(board.insert(fans, (byte) (fans % 2), fans * 3, (byte) 1, bytes(20, fans), (byte) 14,
                    bytes(20, 0), (byte) 3, bytes(50, 50)));
        }
        // A score of 0 is below all ten kept, so the insert is refused.
        assertFalse("fewer fans than all ten", board.insert(9, (byte) 0, 0, (byte) 0, bytes(20, 0), (byte) 0,
                bytes(20, 0), (byte) 0, bytes(50, 0)));
        // A fresh ScoreBoard reads the stored records back, listed from the highest score down.
        ScoreBoard again = new ScoreBoard();
        assertEquals(10, countRecords());
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < 10; i++) {
            SaveData d = again.getSelected();
            assertTrue(d.score <= last);
            last = d.score;
            again.selectNext();
        }
        assertEquals("36, 33, 30, 30 (the won hand), 27 ... 12", 12, last);
        assertEquals(36, new ScoreBoard().getSelected().score);
        // The top record, score 36, came from the insert with timestamp 12.
        assertEquals(12, new ScoreBoard().getSelected().timestamp);
    }

    @Test
    public void e_saveDataWritesAndReadsTheSameRecord() throws Exception {
        SaveData d = new SaveData();
        // setAll takes timestamp, mode, score, level, gridA, count, gridB, flags, gridC, in that
        // order, as the assertions below pair them.
        d.setAll(1234567, (byte) 1, 88, (byte) 2, bytes(20, 3), (byte) 14, bytes(20, 4), (byte) 9, bytes(50, 5));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.writeTo(new DataOutputStream(out));
        SaveData r = new SaveData();
        r.readFrom(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(1234567, r.timestamp);
        assertEquals(1, r.mode);
        assertEquals(88, r.score);
        assertEquals(2, r.level);
        assertEquals(14, r.count);
        assertEquals(9, r.flags);
        assertArrayEquals(bytes(20, 3), r.gridA);
        assertArrayEquals(bytes(20, 4), r.gridB);
        assertArrayEquals(bytes(50, 5), r.gridC);
    }
}
