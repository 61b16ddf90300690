/*
 * Computes screen positions for coordinate arrays inherited from FrameLoop, using GameConfig sizes
 * and the agent's counts. onStart fills two mirrored rows, and onRefresh stacks markers upward
 * from y 177. The other two methods center a hand and four groups across the width. GameConfig
 * must already be set, as GameScreen.onInit does.
 */
package com.fenteza.mahjong;

import com.fenteza.game.FrameLoop;
import com.fenteza.game.GameConfig;
import com.fenteza.game.GameContext;
import com.fenteza.game.MahjongAgentBase;

public class TileLayout extends FrameLoop {
    private final int originX;
    private final int originY;

    public TileLayout() {
        super();
        this.originY = 0;
        this.originX = 0;
    }

    protected void onStart() {
        // With onInit's values leftX is (240-150)/2 = 45 and rightX is 180, so blocks run left to
        // right from 45 in steps of 15 while rows run right to left from 180.
        int leftX = (GameConfig.SCREEN_WIDTH - 10 * GameConfig.FONT_SIZE) / 2;
        int rightX = leftX + 9 * GameConfig.TEXT_SIZE;
        int i;
        for (i = 0; i <= 9; i++) {
            this.blockX[i] = leftX + i * GameConfig.FONT_SIZE;
            this.blockY[i] = 107;
            this.rowX[i] = rightX - i * GameConfig.TEXT_SIZE;
            this.rowY[i] = 84;
        }
        for (i = 10; i < 20; i++) {
            this.blockX[i] = leftX + (i - 10) * GameConfig.FONT_SIZE;
            this.blockY[i] = 123;
            this.rowX[i] = rightX - (i - 10) * GameConfig.TEXT_SIZE;
            this.rowY[i] = 68;
        }
    }

    protected void onRefresh() {
        MahjongAgentBase agent = GameContext.world.listener;
        int x = GameConfig.SCREEN_WIDTH - GameConfig.MARKER_WIDTH - 2;
        // The stack ends 2 pixels above y 177. With 3 slots and a marker height of 16, markers sit
        // at x 218 and y 123, 141 and 159.
        int y = 177 - (GameConfig.MARKER_HEIGHT + 2) * agent.slotsUsed;
        for (int i = 0; i < agent.slotsUsed; i++) {
            this.markerX[i] = x;
            this.markerY[i] = y;
            y += GameConfig.MARKER_HEIGHT + 2;
        }
    }

    protected void onLogic() {
        MahjongAgentBase agent = GameContext.world.listener;
        // resultReady gives spacing TEXT_SIZE 15; otherwise it is CARD_WIDTH 7. The hand is
        // centered, so 14 labels at 7 start at x 71.
        int spacing = agent.resultReady ? GameConfig.TEXT_SIZE : (GameConfig.CARD_WIDTH + (agent.resultReady ? 3 : 0));
        int startX = (GameConfig.SCREEN_WIDTH - agent.handSize * spacing) / 2;
        int i;
        for (i = 0; i < agent.handSize; i++) {
            this.labelX[i] = startX + i * spacing;
            this.labelY[i] = 9;
        }
        // Groups step by 3*MARGIN+3 = 48 from (240-189)/2 = 25, giving x 25, 73, 121 and 169.
        startX = (GameConfig.SCREEN_WIDTH - 12 * GameConfig.MARGIN - 9) / 2;
        this.groupX[0] = startX;
        this.groupX[1] = startX + 1 * (3 * GameConfig.MARGIN + 3);
        this.groupX[2] = startX + 2 * (3 * GameConfig.MARGIN + 3);
        this.groupX[3] = startX + 3 * (3 * GameConfig.MARGIN + 3);
        this.groupY[3] = 40;
        this.groupY[2] = 40;
        this.groupY[1] = 40;
        this.groupY[0] = 40;
    }

    protected void onInput() {
        MahjongAgentBase agent = GameContext.world.listener;
        // The width counts one extra tile plus 5 pixels. With 13 tiles, x = (240-224-5)/2 = 5. The
        // focus sits 3 pixels past the slot after the last tile, and with no tiles it falls back
        // to slotX[0].
        int x = (GameConfig.SCREEN_WIDTH - (agent.sortedHandCount + 1) * GameConfig.HAND_TILE_WIDTH - 5) / 2;
        this.slotX[0] = x;
        this.slotY[0] = 193;
        int i;
        for (i = 1; i < agent.sortedHandCount; i++) {
            this.slotX[i] = this.slotX[i - 1] + GameConfig.HAND_TILE_WIDTH;
            this.slotY[i] = 193;
        }
        this.focusX = this.slotX[i - 1] + GameConfig.HAND_TILE_WIDTH + 3;
        this.focusY = 193;
        // Pieces step by 3*16+3 = 51 from x 19.
        x = (GameConfig.SCREEN_WIDTH - 12 * GameConfig.HEADER_HEIGHT - 9) / 2;
        this.pieceX[0] = x;
        this.pieceX[1] = x + 1 * (3 * GameConfig.HEADER_HEIGHT + 3);
        this.pieceX[2] = x + 2 * (3 * GameConfig.HEADER_HEIGHT + 3);
        this.pieceX[3] = x + 3 * (3 * GameConfig.HEADER_HEIGHT + 3);
        this.pieceY[3] = 160;
        this.pieceY[2] = 160;
        this.pieceY[1] = 160;
        this.pieceY[0] = 160;
    }
}
