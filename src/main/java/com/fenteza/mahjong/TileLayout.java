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
        int leftX = (GameConfig.screenWidth - 10 * GameConfig.tileSpacingX) / 2;
        int rightX = leftX + 9 * GameConfig.tileSpacingY;
        int i;
        for (i = 0; i <= 9; i++) {
            this.blockX[i] = leftX + i * GameConfig.tileSpacingX;
            this.blockY[i] = 107;
            this.rowX[i] = rightX - i * GameConfig.tileSpacingY;
            this.rowY[i] = 84;
        }
        for (i = 10; i < 20; i++) {
            this.blockX[i] = leftX + (i - 10) * GameConfig.tileSpacingX;
            this.blockY[i] = 123;
            this.rowX[i] = rightX - (i - 10) * GameConfig.tileSpacingY;
            this.rowY[i] = 68;
        }
    }

    protected void onRefresh() {
        MahjongAgentBase agent = GameContext.world.agent;
        int x = GameConfig.screenWidth - GameConfig.markOffset - 2;
        int y = 177 - (GameConfig.markSize + 2) * agent.slotsUsed;
        for (int i = 0; i < agent.slotsUsed; i++) {
            this.markerX[i] = x;
            this.markerY[i] = y;
            y += GameConfig.markSize + 2;
        }
    }

    protected void onLogic() {
        MahjongAgentBase agent = GameContext.world.agent;
        int totalSets = agent.kongCount + agent.chowLowCount + agent.pongDiscardCount + agent.chowDiscardCount;
        int spacing = agent.resultReady ? GameConfig.tileSpacingY : (GameConfig.rowSpacing + (agent.resultReady ? 3 : 0));
        int startX = (GameConfig.screenWidth - agent.handSize * spacing) / 2;
        int i;
        for (i = 0; i < agent.handSize; i++) {
            this.labelX[i] = startX + i * spacing;
            this.labelY[i] = 9;
        }
        startX = (GameConfig.screenWidth - 12 * GameConfig.tileWidthSmall - 9) / 2;
        this.groupX[0] = startX;
        this.groupX[1] = startX + 1 * (3 * GameConfig.tileWidthSmall + 3);
        this.groupX[2] = startX + 2 * (3 * GameConfig.tileWidthSmall + 3);
        this.groupX[3] = startX + 3 * (3 * GameConfig.tileWidthSmall + 3);
        this.groupY[3] = 40;
        this.groupY[2] = 40;
        this.groupY[1] = 40;
        this.groupY[0] = 40;
    }

    protected void onInput() {
        MahjongAgentBase agent = GameContext.world.agent;
        int setCount = agent.meldCount + agent.claimedCount + agent.ponCount + agent.chowCount;
        int x = (GameConfig.screenWidth - (agent.sortedHandCount + 1) * GameConfig.slotWidth - 5) / 2;
        this.slotX[0] = x;
        this.slotY[0] = 193;
        int i;
        for (i = 1; i < agent.sortedHandCount; i++) {
            this.slotX[i] = this.slotX[i - 1] + GameConfig.slotWidth;
            this.slotY[i] = 193;
        }
        this.focusX = this.slotX[i - 1] + GameConfig.slotWidth + 3;
        this.focusY = 193;
        x = (GameConfig.screenWidth - 12 * GameConfig.tileWidth - 9) / 2;
        this.pieceX[0] = x;
        this.pieceX[1] = x + 1 * (3 * GameConfig.tileWidth + 3);
        this.pieceX[2] = x + 2 * (3 * GameConfig.tileWidth + 3);
        this.pieceX[3] = x + 3 * (3 * GameConfig.tileWidth + 3);
        this.pieceY[3] = 160;
        this.pieceY[2] = 160;
        this.pieceY[1] = 160;
        this.pieceY[0] = 160;
    }
}
