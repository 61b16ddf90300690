/*
 * Declares callbacks for cancel, a choice to make, a new round, each side's move and the end of a
 * hand: drawn, or won by either side.
 */
package com.fenteza.game;

public interface GameListener {
    void onCancel();

    void onHandDrawn();

    void onComputerMoved(int type);

    void onComputerWon();

    void onChoiceRequested();

    void onRoundStart();

    void onPlayerMoved(int type);

    void onPlayerWon();
}
