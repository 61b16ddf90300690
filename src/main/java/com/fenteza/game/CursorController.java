/*
 * Turns directional keys and pointer hits into changes of the shared agent's selection: pendingOp
 * indexes sortedHand with -1 for the drawn tile, pendingInt keeps its value from before a move,
 * and currentSlot cycles through the action slots. The pointer methods return true when the hit
 * lands on what is already selected, and otherwise move the selection, call notifyChange and
 * return false. Subclasses supply the key, pointer, enter, cancel and leave handlers, while the
 * notify and trigger methods forward to GameContext.screen.
 */
package com.fenteza.game;

public abstract class CursorController {
	public static final int SHIFT_LEFT=2;
	public static final int SHIFT_RIGHT=3;
	public static final int PREV=0;
	public static final int NEXT=1;
	public static final int BACK=0;
	public static final int FORWARD=1;
	public CursorController(){	}
	/**
	 * BACK and FORWARD step through the hand and pass through -1 only when a drawn tile exists:
	 * with 13 tiles and a drawn tile, FORWARD goes 12, -1, 0 and BACK goes 0, -1, 12.
	 */
	public void	moveCursor(int dir){
		MahjongAgentBase lst= GameContext.world.listener;
		switch(dir){
			case BACK:
				lst.pendingInt= lst.pendingOp;
				if(lst.pendingOp>0) {
					lst.pendingOp--;
				}else
					if(lst.pendingOp== -1){
						lst.pendingOp= (byte)(lst.sortedHandCount-1);
					}else
						if(lst.pendingOp==0){
							if(lst.drawnTile== -1){
							lst.pendingOp= (byte)(lst.sortedHandCount-1);
							}else lst.pendingOp= -1;
						}
				break;
			case FORWARD:
				lst.pendingInt= lst.pendingOp;
				if((lst.pendingOp<lst.sortedHandCount-1)
					&&(lst.pendingOp>=0))
				{
					lst.pendingOp++;
				}else
					if(lst.pendingOp== -1){
						lst.pendingOp= 0;
					}else
						if(lst.pendingOp==lst.sortedHandCount-1){
							if(lst.drawnTile>= 0)
								lst.pendingOp= -1;
							else lst.pendingOp= 0;
						}
				break;
			case SHIFT_RIGHT:
			case SHIFT_LEFT:
				// Both shift keys swap between two rows and act only with wrapEnabled and more
				// than 8 hand tiles; total is the hand size, 14 less three per meld.
				if(GameConfig.altLayout){
					if((GameConfig.wrapEnabled)&(lst.sortedHandCount>8))
					{
					lst.pendingInt= lst.pendingOp;
					if(lst.drawnTile!= -1){
						int total=14-(lst.meldCount+lst.claimedCount+lst.exposedKongCount+lst.pongCount)*3;
						if(lst.pendingOp==-1) lst.pendingOp= (byte)(total-1);
						// Rows of 7: index 3 becomes 10 and 10 becomes 3, a move past the end
						// stays in its row, and landing on the last index selects the drawn tile.
						// With total 14, -1 is first taken as 13 and moves to 6.
						if(lst.pendingOp<7){
							lst.pendingOp+=7;
							if(lst.pendingOp>=total)
								lst.pendingOp-=7;
						}else 	lst.pendingOp-=7;
						if(lst.pendingOp==total-1){
							lst.pendingOp=  -1;
						}
					}else{
						int total=14-(lst.meldCount+lst.claimedCount+lst.exposedKongCount+lst.pongCount)*3;
						if(lst.pendingOp<7){
							lst.pendingOp+=7;
							if(lst.pendingOp>=total)
								lst.pendingOp-=7;
						}else 	lst.pendingOp-=7;}
					}

				}else{
					if((GameConfig.wrapEnabled)&(lst.sortedHandCount>8))	{
						lst.pendingInt= lst.pendingOp;
						if(lst.drawnTile== -1){
							int total=14-(lst.meldCount+lst.claimedCount+lst.exposedKongCount+lst.pongCount)*3;
							// Rows split at total/2: with total 14, 3 becomes 10, 10 becomes 3,
							// and the last index 13 becomes 6.
							if(lst.pendingOp==total-1){
								lst.pendingOp= (byte)(total/2-1);
							}else if(lst.pendingOp>=total/2)
									lst.pendingOp-=total/2;
								else
									lst.pendingOp+=total/2;
						}else{
						int total=14-(lst.meldCount+lst.claimedCount+lst.exposedKongCount+lst.pongCount)*3;
						if(lst.pendingOp==total-1){
						lst.pendingOp= (byte)(total/2-1);
						}else
							if(lst.pendingOp>=total/2)
								lst.pendingOp-=total/2;
							else
								lst.pendingOp+=total/2;
						// With a drawn tile, landing on the last index selects the drawn tile
						// instead.
						if(lst.pendingOp==total-1){
							lst.pendingOp=  -1;
						}

				}
			}
				}
			break;

		}
	}
	/**
	 * Cycles currentSlot through 0 to slotsUsed-1 with wrap-around, then refreshes the
	 * required-tile marks for the new slot.
	 */
	public void moveRow(int dir){
		MahjongAgentBase lst= GameContext.world.listener;
		switch(dir){
			case SHIFT_LEFT:
				lst.currentSlot--;
				if(lst.currentSlot== -1) lst.currentSlot= lst.slotsUsed-1;
				lst.markRequiredTiles();
				break;
			case SHIFT_RIGHT:

					lst.currentSlot++;
					if(lst.currentSlot== lst.slotsUsed) lst.currentSlot= 0;
					lst.markRequiredTiles();


				break;
		}
	}

	/**
	 * Candidate tiles are tested first and any hit confirms at once; free picking is allowed only
	 * when the current action slot has type 1.
	 */
	public boolean selectAt(int x,int y){
		MahjongAgentBase a= GameContext.world.listener;
		BoardRenderer r= GameContext.world.display;
		for(int i=0;i<a.sortedHandCount;i++){
			if(a.hasCandidate)if(a.actionFlags[i]) if(r.hitCell(i, x, y))
				return true;
		}
		if(a.stuckFlag)if(a.hasCandidate)if(r.hitCell(-1, x, y)) return true;
		if(a.currentSlot==-1)
			return false;
		if((a.actionSlots[a.currentSlot].type!=1))
		return false;
		// Starting at -1 tests the drawn tile before the hand tiles.
		for(byte i=-1; i<a.sortedHandCount; i++){
			if(r.hitCell(i, x, y)){
					if(i==a.pendingOp)
						return true;
					else	{
						a.pendingOp=i;
						notifyChange();
						return false;
					}
			}
		}
		return false;
	};
	/**
	 * Tests side 0 before side 1 and returns the first hit, or -1 when neither is hit.
	 */
	public int findHitSide(int x,int y){
		BoardRenderer r= GameContext.world.display;
		if(r.hitSideAt(0, x, y)) return 0;
		if(r.hitSideAt(1, x, y)) return 1;
		return -1;
	};
	public boolean selectRowAt(int x,int y){
		MahjongAgentBase a= GameContext.world.listener;
		BoardRenderer r= GameContext.world.display;
		// In phase 5 only the last slot can be picked, and picking it skips the markRequiredTiles
		// call the other phases make.
		if(a.getPhase()== 5){
			if(r.hitMarker(a.slotsUsed-1, x, y))
			{
				if(a.currentSlot==a.slotsUsed-1) return true;
				else
				{
					a.currentSlot=a.slotsUsed-1;
					notifyChange();
					return false;
				}
			}
			return false;
		}else{

			for(int i=0; i<a.slotsUsed; i++){
				if(r.hitMarker(i, x, y)){
					if(a.currentSlot==i)
						return true;
					a.currentSlot=i;
					a.markRequiredTiles();
					notifyChange();
					return false;
				}
			}
		}
		return false;
	}
	public abstract void onKey(int key_code);
	public abstract void onPointer(int x_coord,int y_coord);
	public void onCursorChanged(){};
	public abstract void onEnter();
	public abstract void onCancel();
	public void triggerEnter(){
		GameContext.screen.onUpdate();
	}
	public void onSetup(){};
	public void triggerLeave(){
		GameContext.screen.onRepaint();
	};
	public abstract void onLeave();
	public void notifyChange(){
		GameContext.screen.onTick();
	};
	public void onMessage(String message){	};
}
