/*
 * Declares callbacks for cancel, draw, pass, skip, sort, quit, and index or action selection.
 */
package com.fenteza.game;

public interface GameListener {
    void onCancel();

    void onDraw();

    void onSelectIndex(int index);

    void onSort();

    void onPass();

    void onSkip();

    void onActionSelect(int actionIndex);

    void onQuit();
}
