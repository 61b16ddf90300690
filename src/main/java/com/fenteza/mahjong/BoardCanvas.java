/*
 * Draws a result screen: paint passes the mode, count, gridB, score, level and gridA fields of the
 * SaveData given to setModel to the board renderer's paintResult, so setModel must run before
 * painting.
 */
package com.fenteza.mahjong;

import com.fenteza.MjN810.MahjongBoardRenderer;
import com.fenteza.game.GameContext;
import com.fenteza.game.SaveData;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BoardCanvas extends Canvas {
    SaveData model;

    public static void start(String[] args) {
        new BoardCanvas();
    }

    public void paint(Graphics g) {
        ((MahjongBoardRenderer) GameContext.world.display).paintResult(g, this.model.mode, this.model.count, this.model.gridB, this.model.score, this.model.level, this.model.gridA);
    }

    public void setModel(SaveData model) {
        this.model = model;
    }
}
