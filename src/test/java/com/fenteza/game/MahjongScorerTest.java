package com.fenteza.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scores hands with the game's own data files, read by MahjongScorer's loaders. */
public class MahjongScorerTest {
    static MahjongScorer scorer;

    @BeforeClass
    public static void load() throws Exception {
        MahjongScorer.loadFanNames(MahjongScorerTest.class.getResourceAsStream("/res/fanlist.png"));
        MahjongScorer.loadPatternRules(MahjongScorerTest.class.getResourceAsStream("/res/typeA.png"));
        MahjongScorer.loadSetRules(MahjongScorerTest.class.getResourceAsStream("/res/typeB.png"));
        MahjongScorer.loadAlwaysRules(MahjongScorerTest.class.getResourceAsStream("/res/typeD.png"));
        scorer = new MahjongScorer();
        scorer.setRandom(new Random(1));
    }

    static byte tile(String name) {
        return (byte) Arrays.asList(TileListView.TILE_NAMES).indexOf(name);
    }

    static byte[] counts(String tiles) {
        byte[] c = new byte[34];
        for (String t : tiles.split(" ")) c[tile(t)]++;
        return c;
    }

    static byte[] tiles(String list) {
        byte[] b = new byte[4];
        if (list.length() > 0) {
            String[] t = list.split(" ");
            for (int i = 0; i < t.length; i++) b[i] = tile(t[i]);
        }
        return b;
    }

    /** Scores a win on tile win; flags 1 is a discard, 0 self-drawn (then win is among hand). */
    static boolean score(String hand, String win, int flags, String chows, String pungs) {
        int nc = chows.length() == 0 ? 0 : chows.split(" ").length;
        int np = pungs.length() == 0 ? 0 : pungs.split(" ").length;
        return scorer.scoreHand(counts(hand), tile(win), (byte) flags, (byte) nc, (byte) np, (byte) 0, (byte) 0,
                tiles(chows), tiles(pungs), new byte[4], new byte[4]);
    }

    static Vector fans() {
        Vector v = new Vector();
        for (int i = 0; i < scorer.fanCount; i++) v.addElement(MahjongScorer.fanNames[scorer.fanIds[i]]);
        return v;
    }

    static void assertFans(String expected, int total) {
        Vector got = fans();
        Vector want = new Vector(Arrays.asList(expected.split(" ")));
        assertTrue("fans " + got, got.containsAll(want) && want.containsAll(got));
        assertEquals("total of " + got, total, scorer.fanTotal);
    }

    @Test
    public void fanListHoldsTheEightyFansWithTheirValues() {
        assertEquals("大四喜", MahjongScorer.fanNames[1]);
        assertEquals(88, MahjongScorer.fanValues[1]);
        assertEquals("自摸", MahjongScorer.fanNames[80]);
        assertEquals(1, MahjongScorer.fanValues[80]);
        assertEquals(8, MahjongScorer.fanValues[MahjongScorer.findFanByName("无番和")]);
        assertNull(MahjongScorer.fanNames[81]);
    }

    @Test
    public void completeHandScoresIncompleteDoesNot() {
        assertFalse(score("w1 w2 w4 t5 t6 t7 b1 b1 b1 dong dong xi xi", "bai", 1, "", ""));
        assertTrue(score("w1 w2 w3 w4 w5 w6 t5 t6 t7 b1 b1 b1 xi", "xi", 1, "", ""));
    }

    /** typeA (大三元, 三暗刻), code (门前清, 单钓将), typeD (缺一门); 大三元 drops 双箭刻, and through it 箭刻 and 幺九刻. */
    @Test
    public void bigThreeDragonsExcludesTheDragonPungFans() {
        assertTrue(score("zhong zhong zhong fa fa fa bai bai bai w1 w2 w3 t5", "t5", 1, "", ""));
        assertFans("大三元 三暗刻 门前清 缺一门 单钓将", 108);
    }

    /** typeB (清龙, which drops 连六 and 老少副), typeA (平和, which drops 无字), self-drawn 不求人 drops 自摸. */
    @Test
    public void pureStraightSelfDrawn() {
        assertTrue(score("t1 t2 t3 t4 t5 t6 t7 t8 t9 w3 w4 w5 b6 b6", "b6", 0, "", ""));
        assertFans("清龙 平和 不求人 单钓将", 23);
    }

    /** An exposed pung and a self-drawn win: 自摸 from the win flags, 断幺 drops 无字. */
    @Test
    public void selfDrawnWithAnExposedPung() {
        assertTrue(score("t3 t4 t5 b4 b5 b6 b6 b7 b8 w8 w8", "w8", 0, "", "w2"));
        assertFans("断幺 自摸 单钓将", 4);
    }

    /** A pair that waits on two tiles is no 单钓将. */
    @Test
    public void twoWayWaitIsNoSingleWait() {
        assertTrue(score("w1 w2 w3 w4 t2 t3 t4 t5 t6 t7 b2 b3 b4", "w4", 1, "", ""));
        assertFans("平和 门前清 喜相逢 连六", 6);
    }

    @Test
    public void chowsTakenFromDiscardsAndTheLastTile() {
        // 海底捞月 from flags 3 (a discard at the end of the wall); exposed chows leave no 门前清
        assertTrue(score("t2 t3 t4 b5 b6 dong dong", "b7", 3, "w1 w4", ""));
        assertFans("海底捞月 连六", 9);
    }

    /** A discard that completes a pung leaves it exposed, though a chow above the tile could take it. */
    @Test
    public void discardTakenOnlyByAChowThatHoldsIt() {
        assertTrue(score("w5 w6 w7 t3 t3 t4 t4 t5 t6 t7 bai bai bai", "t4", 1, "", ""));
        assertFans("箭刻 喜相逢 缺一门 门前清", 6);
    }

    /** 门前清 counts the melds claimed before the win, not the group the discard completes. */
    @Test
    public void concealedHandWonOnADiscardIsConcealed() {
        assertTrue(score("w4 w5 w6 t1 t2 t3 t8 t8 b1 b2 b3 dong dong", "dong", 1, "", ""));
        assertFans("门前清 喜相逢 幺九刻", 4);
        assertTrue(score("w3 w4 w4 w5 w5 t1 t2 t3 b5 b6 b7 zhong zhong", "w6", 1, "", ""));
        assertFans("门前清", 2);
    }

    /** The chow a discard completes is the hand's own: it gives 边张. */
    @Test
    public void edgeWaitOnADiscard() {
        assertTrue(score("w5 w5 t5 t5 t5 b2 b3 b4 b4 b5 b6 b8 b9", "b7", 1, "", ""));
        assertFans("门前清 连六 无字 边张", 5);
    }

    /** 一般高 is found on any rank, not only on the hand's lowest chow. */
    @Test
    public void pureDoubleChowAboveTheLowestChow() {
        assertTrue(score("w8 w8 t3 t4 t4 t4 t5 t5 t6 t6 t7 t8 t9", "t2", 1, "", ""));
        assertFans("门前清 平和 一般高 连六 缺一门", 7);
    }

    /** 连七对 takes seven pairs in a run of one suit, not a run that crosses into the next suit. */
    @Test
    public void sevenShiftedPairsStayInOneSuit() {
        assertTrue(score("t2 t2 t3 t3 t4 t4 t5 t5 t6 t6 t7 t7 t8", "t8", 1, "", ""));
        assertTrue(fans().contains("连七对"));
        assertTrue(score("w6 w6 w7 w7 w8 w8 w9 w9 t1 t1 t2 t2 t3", "t3", 1, "", ""));
        assertTrue(fans().contains("七对"));
        assertFalse(fans().contains("连七对"));
    }

    @Test
    public void handWithNoFanScoresNoFanHand() {
        assertTrue(score("w1 w2 w3 b2 b3 b4 t7 t8 dong dong", "t6", 1, "", "w5"));
        assertFans("无番和", 8);
    }

    @Test
    public void nineGatesAndThirteenOrphansByName() {
        assertTrue(score("w1 w1 w1 w2 w3 w4 w5 w6 w7 w8 w9 w9 w9", "w5", 1, "", ""));
        assertTrue(fans().contains("九莲宝灯"));
        assertFalse(fans().contains("清一色"));
        assertTrue(score("w1 w9 t1 t9 b1 b9 dong nan xi bei zhong fa bai", "bai", 1, "", ""));
        assertFans("国士无双", 88);
    }

    @Test
    public void computerDiscardsATileOfItsHand() {
        byte[] hand = counts("w1 w2 w3 w5 t4 t4 b7 b8 b9 dong nan zhong zhong fa");
        byte d = scorer.chooseDiscard(hand);
        assertTrue(hand[d] > 0);
        assertTrue("a lone honour goes first", d == tile("dong") || d == tile("nan") || d == tile("fa"));
    }

    /** The record reader skips blank lines and, at the end of the data, gives an empty line. */
    @Test(timeout = 10000)
    public void recordReaderEndsAtTheEndOfTheData() throws Exception {
        LineReader reader = new LineReader(new ByteArrayInputStream("\ufeff\r\n1 大四喜 88\r\n\r\n".getBytes("UTF-16LE")));
        assertEquals("1 大四喜 88", reader.readNonEmptyLine());
        assertEquals("", reader.readNonEmptyLine());
    }

    @Test
    public void fanShowPackHoldsEightyRecords() throws Exception {
        TileListView list = new TileListView();
        list.loadFromText(MahjongScorerTest.class.getResourceAsStream("/res/FanShowPack.png"));
        assertEquals(80, list.tileCount);
        for (int i = 0; i < 80; i++) {
            PlayerRecord r = list.tiles[i];
            assertEquals(i + 1, r.score);
            assertEquals(MahjongScorer.fanNames[i + 1], r.title);
            assertEquals(MahjongScorer.fanValues[i + 1], r.level);
            assertTrue(r.name.length() > 0);
        }
        assertEquals(tile("dong"), list.tiles[0].cardIds[0]);
        assertEquals(tile("w5"), list.tiles[3].pairs[0]);
        assertEquals(-1, list.tiles[4].cardIds[0]);
    }
}
