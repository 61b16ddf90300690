/*
 * Turns input and game notifications into actions on the current world's agent, then calls
 * notifyChange so the view is redrawn. Keys and taps are read by agent phase: phases 1 and 2 move
 * the cursor or pick a row and fire onEnter, and phase 4 hands over to the canvas's onWait. Engine
 * callbacks re-evaluate the available actions, update the renderer with a mode and re-enter via
 * triggerEnter, sleeping to pace moves. playSequence replays a recorded list of ops while
 * notifications are off.
 */
package com.fenteza.game;

import javax.microedition.lcdui.Canvas;

public class GameHandler extends CursorController implements GameListener {
	/**
	 * playSequence continues only while this is true; clearing it stops a replay after the current
	 * step.
	 */
	public static boolean running = false;
	public void onEnter(){
		MahjongAgentBase listener = GameContext.world.listener;
		// A quit slot opens choice 1, which is answered in onPointer; any other slot type runs the
		// agent's action directly.
		switch (listener.actionSlots[listener.currentSlot].type) {
		case ActionSlot.ACTION_QUIT:
			listener.requestChoice(1);
			notifyChange();
			break;
		default:
			listener.processAction();
		}
	}

	@Override
	public void onCancel(){
	    // Phase 4 input ends here, passing control to the canvas's onWait.
	    GameContext.screen.onWait();
    }

	@Override
	public void onChoiceRequested(){
	}

	@Override
	public void onHandDrawn(){
		GameContext.world.listener.resultReady=true;
		notifyChange();
	}

	@Override
	public void onComputerMoved(int type){
		GameContext.world.listener.evaluateActions();
		GameContext.world.display.update(FrameLoop.UPDATE_LOGIC);
		triggerEnter();
		try {
			// Sleeps 200 ms on the calling thread so a computer move stays on screen; player moves
			// below wait 1000 ms.
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPlayerWon(){
		MahjongAgentBase listener = GameContext.world.listener;
		listener.resultReady=true;
		// Marks the result ready, requests choice 0, resets the board and clears the choice again
		// before redrawing; onComputerWon does the same.
		listener.requestChoice(0);
		GameContext.world.display.onReset();
		listener.clearChoice();
		notifyChange();
	}

	public void onResume(){
	}

	@Override
	public void onRoundStart(){
		GameContext.world.listener.evaluateActions();
		GameContext.world.display.update(FrameLoop.UPDATE_ALL);
		triggerEnter();
	}

	@Override
	public void onPlayerMoved(int type){
		GameContext.world.listener.evaluateActions();
		GameContext.world.display.update(FrameLoop.UPDATE_INPUT);
		triggerEnter();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
	}

	@Override
	public void onComputerWon(){
		MahjongAgentBase listener = GameContext.world.listener;
		listener.resultReady=true;
		listener.requestChoice(0);
		GameContext.world.display.onReset();
		listener.clearChoice();
		notifyChange();
	}

	public void playSequence(int handSeed, int length, byte[] ops) {
		MahjongAgent listener = (MahjongAgent)GameContext.world.listener;
		listener.resultReady = true;
		listener.disableNotify();
		// The hand is built from handSeed; then each op is applied, ticked and painted, with a
		// one-second pause between steps.
		listener.startRoundWithSeed(handSeed);
		int i=0;
		do {
			// values below 50 are operations, the rest select a slot
			if (ops[i] < 50) {
				listener.pendingOp = ops[i];
			} else {
				// For example, 53 selects slot 3.
				listener.currentSlot = ops[i] - 50;
			}
			listener.processAction();
			GameContext.screen.onUpdate();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}while (++i < length && listener.phase != 4&&running);
		listener.resultReady = false;
		listener.enableNotify();
	}

	public void onLeave(){
		MahjongAgentBase listener = GameContext.world.listener;
		// Resets the agent state and immediately starts a new round.
		listener.resetState();
		listener.startRound();
		notifyChange();
	}

	@Override
	public void onKey(int key){
		MahjongAgentBase listener = GameContext.world.listener;
		// While a choice is pending keys are ignored; only taps in onPointer answer it.
		if(listener.choicePending) return;
		switch (listener.getPhase()) {
		case 1:
			switch (key) {
			case Canvas.UP:
				// With one slot in use, UP and DOWN step the cursor sideways; otherwise they
				// change the row.
				if (listener.slotsUsed == 1) {
					moveCursor(SHIFT_LEFT);
				} else {
					moveRow(SHIFT_LEFT);
				}
				notifyChange();
				break;
			case Canvas.DOWN:
				if (listener.slotsUsed == 1) {
					moveCursor(SHIFT_RIGHT);
				} else {
					moveRow(SHIFT_RIGHT);
				}
				notifyChange();
				break;
			case Canvas.RIGHT:
				moveCursor(FORWARD);
				notifyChange();
				break;
			case Canvas.LEFT:
				moveCursor(BACK);
				notifyChange();
				break;
			case Canvas.FIRE:
				onEnter();
				notifyChange();
				break;
			default:
			}
			break;
		case 2:
			switch (key) {
			case Canvas.UP:
				moveRow(SHIFT_LEFT);
				notifyChange();
				break;
			case Canvas.DOWN:
				moveRow(SHIFT_RIGHT);
				notifyChange();
				break;
			case Canvas.FIRE:
				onEnter();
				notifyChange();
				break;
			default:
			}
			break;
		case 4:
			onCancel();
			break;
		default:
		}
	}

	@Override
	public void onPointer(int x, int y){
		MahjongAgentBase listener = GameContext.world.listener;
		if(!listener.choicePending) {
		    switch (listener.getPhase()) {
		        case 1:
		        case 2:
		            // A row hit is tried before a single-cell hit, and either one fires onEnter.
		            if (selectRowAt(x, y)) {
		                onEnter();
		                notifyChange();
		            }else if (selectAt(x, y)) {
		                onEnter();
		                notifyChange();
		            }
		            break;
		        case 4:
		            onCancel();
		            break;
		        default:
		    }
		}else{
			switch (listener.requestedIndex) {
            case 1:
                switch (findHitSide(x,y)) {
                    // On the quit choice, side 0 sets outcome to -2 and hands over to onCancel,
                    // while side 1 clears the choice and resumes play.
                    case 0:
                        listener.outcome=-2;
                        onCancel();
                        break;
                    case 1:
                        listener.clearChoice();
                        notifyChange();
                        break;
                    default:
                }
                break;
            default:
            }
		}
	}
}
