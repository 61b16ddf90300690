/*
 * Static holders for the current screen, world, MIDlet and pause flag, shared by all game code;
 * the class cannot be instantiated.
 */
package com.fenteza.game;

import javax.microedition.midlet.MIDlet;

public class GameContext {
	public static boolean paused=false;
	public static ActionHandler screen=null;
	public static ScreenEntry world=null;
	public static MIDlet midlet=null;
	private GameContext(){

	}
	public static void pause(){ paused=true;}
	public static void resume(){ paused=false;}
}
