package com.fenteza.mahjong;

import com.fenteza.game.FrameLoop;
import com.fenteza.game.GameContext;
import com.fenteza.game.GameHandler;
import com.fenteza.game.MahjongAgentBase;

/** Table input handler that reports back to the menu controller. */
public class GameInputHandler extends GameHandler {
    MahjongMenuController controller;

    public GameInputHandler(MahjongMenuController controller) {
        this.controller = controller;
    }

    /** Re-shows the continue command unless a replay is running. */
    public void onHandDrawn() {
        super.onHandDrawn();
        if (this.controller.getCurrentState() != MahjongMenuController.STATE_REPLAYING) {
            this.controller.showContinueCommand();
        }
    }

    /** Re-evaluates the agent's actions and updates the renderer with mode 2. */
    public void onComputerMoved(int type) {
        GameContext.world.listener.evaluateActions();
        GameContext.world.display.update(FrameLoop.UPDATE_LOGIC);
        triggerEnter();
    }

    /** Re-shows the continue command unless a replay is running. */
    public void onPlayerWon() {
        super.onPlayerWon();
        if (this.controller.getCurrentState() != MahjongMenuController.STATE_REPLAYING) {
            this.controller.showContinueCommand();
        }
    }

    /** Re-evaluates the agent's actions and updates the renderer with mode 1. */
    public void onPlayerMoved(int type) {
        GameContext.world.listener.evaluateActions();
        GameContext.world.display.update(FrameLoop.UPDATE_INPUT);
        triggerEnter();
    }

    /** Re-shows the continue command unless a replay is running. */
    public void onComputerWon() {
        super.onComputerWon();
        if (this.controller.getCurrentState() != MahjongMenuController.STATE_REPLAYING) {
            this.controller.showContinueCommand();
        }
    }

    /**
     * Handles a touch press. In phases 1 and 2 it checks the start and end
     * zones; while a choice is pending it checks the option buttons.
     *
     * @param x  touch X coordinate
     * @param y  touch Y coordinate
     */
    public void onPointer(int x, int y) {
        MahjongAgentBase engine = GameContext.world.listener;
        if (!engine.choicePending) {
            switch (engine.getPhase()) {
            case 1:
            case 2:
                if (selectRowAt(x, y)) {
                    onEnter();
                    notifyChange();
                    return;
                }
                if (selectAt(x, y)) {
                    onEnter();
                    notifyChange();
                }
                return;
            default:
                return;
            }
        }
        switch (engine.requestedIndex) {
        case 1:
            switch (findHitSide(x, y)) {
            case 0:
                engine.outcome = -2;
                onCancel();
                return;
            case 1:
                engine.clearChoice();
                notifyChange();
                return;
            default:
                return;
            }
        default:
            return;
        }
    }
}
