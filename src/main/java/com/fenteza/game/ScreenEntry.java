package com.fenteza.game;

/**
 * Groups a renderer, cursor controller and agent under an int id; GameCanvas keeps these records
 * in a list and makes one GameContext.world.
 */
public class ScreenEntry {
    public BoardRenderer display;
    public CursorController screen;
    public MahjongAgentBase listener;
    public int id;

	public ScreenEntry(BoardRenderer display, CursorController screen, MahjongAgentBase listener, int id) {
	    this.display=display;
	    this.screen=screen;
	    this.id=id;
	    this.listener=listener;
	}
}
