/*
 * Starts the game. The constructor builds the GameScreen and records the static instance. startApp
 * shows that screen and starts its loading thread. pauseApp and exitApp both end the app and clear
 * the instance.
 */
package com.fenteza.mahjong;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MjMidlet extends MIDlet {
    private GameScreen gameScreen;
    private static MjMidlet instance;

    public MjMidlet() {
        this.gameScreen = new GameScreen();
        instance = this;
    }

    public void destroyApp(boolean unconditional) { }

    public static MIDlet getInstance() { return instance; }

    public void pauseApp() { exitApp(); }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(this.gameScreen);
        this.gameScreen.startLoading();
    }
}
