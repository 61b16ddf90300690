package com.fenteza.mahjong;

import java.util.Random;

import com.fenteza.game.MahjongAgent;
import com.fenteza.game.MahjongScorer;

/**
 * How the tests play a hand: take 和 when it is offered, else discard the tile the computer's own
 * discard rule picks, and never claim (draw instead). Seeds below were found by playing so.
 */
class Hands {
    /** Seeds whose hand, played so, ends in your win, the computer's win, and a draw. */
    static final int YOU_WIN = 125, COMPUTER_WINS = 334, DRAWN = 1;
    /** A hand of twenty discards each way in which you decline many claims: over 30 logged actions. */
    static final int LONG = 114;

    MahjongScorer chooser = new MahjongScorer();

    Hands() {
        chooser.setRandom(new Random(7));
    }

    /** The slot to take and, for a discard, the tile: a sortedHand index or -1 for the drawn tile. */
    int[] decide(MahjongAgent a) {
        if (a.actionSlots[0].type == 0) return new int[] {0, -2};
        int slot = a.slotsUsed - 1;
        if (a.getPhase() != 1) return new int[] {slot, -2};
        byte t = chooser.chooseDiscard(a.visibleCounts);
        if (t == a.drawnTile) return new int[] {slot, -1};
        int i = 0;
        while (a.sortedHand[i] != t) i++;
        return new int[] {slot, i};
    }
}
