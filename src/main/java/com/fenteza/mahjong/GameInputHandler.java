package com.fenteza.mahjong;

import com.fenteza.game.GameContext;
import com.fenteza.game.GameHandler;
import com.fenteza.game.MahjongAgentBase;

/** Table input handler that reports back to the menu controller. */
public class GameInputHandler extends GameHandler {
    MahjongMenuController controller;

    public GameInputHandler(MahjongMenuController controller) {
        this.controller = controller;
    }

    /** Re-shows the continue command unless the controller is in state 12. */
    public void onFail() {
        super.onFail();
        int state = this.controller.getCurrentState();
        MahjongMenuController controller = this.controller;
        if (state != 12) {
            this.controller.showContinueCommand();
        }
    }

    /** Re-evaluates the agent's actions and updates the renderer with mode 2. */
    public void pauseBriefly(int ms) {
        GameContext.world.agent.evaluateActions();
        GameContext.world.renderer.update(2);
        refresh();
    }

    /** Re-shows the continue command unless the controller is in state 12. */
    public void onGameOver() {
        super.onGameOver();
        int state = this.controller.getCurrentState();
        MahjongMenuController controller = this.controller;
        if (state != 12) {
            this.controller.showContinueCommand();
        }
    }

    /** Re-evaluates the agent's actions and updates the renderer with mode 1. */
    public void pauseLong(int ms) {
        GameContext.world.agent.evaluateActions();
        GameContext.world.renderer.update(1);
        refresh();
    }

    /** Re-shows the continue command unless the controller is in state 12. */
    public void onLose() {
        super.onLose();
        int state = this.controller.getCurrentState();
        MahjongMenuController controller = this.controller;
        if (state != 12) {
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
        MahjongAgentBase engine = GameContext.world.agent;
        if (!engine.choicePending) {
            int phase = engine.getPhase();
            switch (phase) {
            case 1:
            case 2:
                if (isStartPress(x, y)) {
                    onEnter();
                    finish();
                    return;
                }
                if (isEndPress(x, y)) {
                    onEnter();
                    finish();
                }
                return;
            default:
                return;
            }
        }
        switch (engine.pendingState) {
        case 1:
            int hit = hitOption(x, y);
            switch (hit) {
            case 0:
                engine.outcome = -2;
                onCancel();
                return;
            case 1:
                engine.clearChoice();
                finish();
                return;
            default:
                return;
            }
        default:
            return;
        }
    }
}
