/*
 * Declares the callbacks a game canvas answers: commands, key and menu input, tick and repaint
 * requests, setup, waiting, and registration of screen entries by id.
 */
package com.fenteza.game;

import javax.microedition.lcdui.Command;

public interface ActionHandler {
    public void onCommand(Command c);
	public void register(BoardRenderer display, CursorController screen, MahjongAgentBase listener, int id);
    public void onTick();
    public void onRepaint();
    public void onRefresh();
	public void onUpdate();
	public boolean handleKey(int keyCode);
	public void onCancel();
	public void onMenuCommand(final Command c);
	public void onInit();
	public void onWait();

}
