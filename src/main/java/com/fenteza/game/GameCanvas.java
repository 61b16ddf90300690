/*
 * A Canvas that keeps a list of ScreenEntry records keyed by id and routes input and painting to
 * the one held in GameContext.world. register adds or replaces an entry, and handleKey selects an
 * entry by matching its id and makes it current. Key and pointer events go to the current entry's
 * controller. paint draws through the current entry's renderer, or copies an off-screen image once
 * createBuffer has been called, in which case onTick renders into that image first.
 */
package com.fenteza.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements ActionHandler{
    public Vector screens=new Vector();
    private boolean buffered=false;
    private Image buffer=null;

	public GameCanvas() {
		super();
        // Publishes this canvas as GameContext.screen, so the most recently constructed subclass
        // instance is the one the rest of the game calls.
        GameContext.screen=this;
	}

	/**
	 * An existing id is updated in place, so each id appears at most once in the list; an unknown
	 * id is appended.
	 */
	public void register(BoardRenderer display, CursorController screen, MahjongAgentBase listener, int id){
		for(int i=0;i<screens.size();i++){
			if(((ScreenEntry)(screens.elementAt(i))).id==id){
				((ScreenEntry)(screens.elementAt(i))).screen=screen;
				((ScreenEntry)(screens.elementAt(i))).display=display;
				((ScreenEntry)(screens.elementAt(i))).listener=listener;
				return;
			}
		}
		screens.addElement(new ScreenEntry(display, screen, listener, id));
	}

	public abstract void onCommand(Command c);

	/**
	 * screens is set to null here, so register, onRefresh and handleKey, which all read it, cannot
	 * be called afterwards.
	 */
	public void onCancel(){
		if(screens!=null){
		    screens.removeAllElements();
			screens = null;
		}
		buffer = null;
	}

	public void exit() {
		onCancel();
		GameContext.midlet.notifyDestroyed();
	}

	/**
	 * serviceRepaints blocks until the repaint queued by onTick has been painted, so each call
	 * shows one finished frame.
	 */
	public void onUpdate() {
		onTick();
		serviceRepaints();
    }

	/**
	 * Runs the subclass onInit first, then for each entry in turn calls controller setup, agent
	 * reset and image preparation.
	 */
	public void onRefresh() {
		onInit();
		for(int i=0;i<screens.size();i++){
			((ScreenEntry)(screens.elementAt(i))).screen.onSetup();
			((ScreenEntry)(screens.elementAt(i))).listener.reset();
			((ScreenEntry)(screens.elementAt(i))).display.prepareImages();
		}
    }
	
	public void onRepaint() {
		repaint();
	}

	public abstract void onMenuCommand(Command c);

	public boolean handleKey(int code){
	    // The code is compared with entry ids, not with key values; for example, after
	    // register(..., 3) a call of handleKey(3) makes that entry current and returns true.
	    for(int i=0;i<screens.size();i++){
            if(((ScreenEntry)(screens.elementAt(i))).id==code){
    			GameContext.world=(ScreenEntry)(screens.elementAt(i));
    			return true;
    		}
        }
		return false;
	}

	public abstract void onInit();
	public void onTick(){
		// In buffered mode the current renderer draws into the off-screen image here, and paint
		// only copies that image; this needs GameContext.world to be set.
		if(buffered)GameContext.world.display.paint(buffer.getGraphics());
	    repaint();
    }

	public void createBuffer() {
		// Switches to buffered mode with an image sized to the configured screen.
		buffered=true;
		buffer=Image.createImage(GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
	}
	public void onWait(){
	}

	protected void keyPressed(int keyCode) {
		if (GameContext.world != null) {
			// getGameAction turns the raw key code into a Canvas game action such as UP or FIRE
			// before the controller sees it.
			GameContext.world.screen.onKey(getGameAction(keyCode));
		}
		super.keyPressed(keyCode);
	}

	protected void paint(Graphics g) {
		// Nothing is drawn until handleKey has selected a world.
		if (GameContext.world == null) return;
		if (buffered) {
			g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		} else
			GameContext.world.display.paint(g);
	}
	
	protected void pointerPressed(int x, int y) {
		if(GameContext.world!=null){
			GameContext.world.screen.onPointer(x,y);
		}
		super.pointerPressed(x, y);
	}
}
