package com.fenteza.mahjong;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.fenteza.game.GameContext;
import com.fenteza.game.MahjongAgent;

/** Starts MjMidlet in MicroEmulator's headless start and presses its keys, pointer and commands. */
public class Phone {
    static GameScreen screen;

    /** Starts the game as the phone does and waits for its title. */
    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "device/device.xml", "com.fenteza.mahjong.MjMidlet"});
        waitFor(new Condition() {
            public boolean holds() {
                return GameContext.screen != null && ((GameScreen) GameContext.screen).controller.getCurrentState() == 2;
            }
        }, 30000);
        screen = (GameScreen) GameContext.screen;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    static void waitForState(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                return state() == state;
            }
        }, 10000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MjMidlet.getInstance()).getDisplayAccess();
    }

    static int state() {
        return screen.controller.getCurrentState();
    }

    static MahjongAgent agent() {
        return (MahjongAgent) GameContext.world.listener;
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses the key of a game action (Canvas.UP, FIRE, ...) on the screen shown. */
    static void key(int gameAction) {
        display().keyPressed(screen.getKeyCode(gameAction));
        display().keyReleased(screen.getKeyCode(gameAction));
        sync();
    }

    /** Waits until the phone has handled every event sent so far. */
    static void sync() {
        final boolean[] done = {false};
        Display.getDisplay(MjMidlet.getInstance()).callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done[0];
            }
        }, 60000);
    }

    /** Runs r on the phone's event thread, as the game's own callbacks run. */
    static void onPhone(Runnable r) {
        Display.getDisplay(MjMidlet.getInstance()).callSerially(r);
        sync();
    }

    static void fire() {
        key(Canvas.FIRE);
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    static Vector labels() {
        Vector v = new Vector();
        Vector cs = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < cs.size(); i++) v.addElement(((CommandUI) cs.elementAt(i)).getCommand().getLabel());
        return v;
    }

    /** Chooses the soft key labelled label on the screen shown, on the phone's event thread. */
    static void press(String label) {
        Vector cs = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < cs.size(); i++) {
            final Command c = ((CommandUI) cs.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                final Displayable shown = current();
                Display.getDisplay(MjMidlet.getInstance()).callSerially(new Runnable() {
                    public void run() {
                        display().commandAction(c, shown);
                    }
                });
                return;
            }
        }
        fail("no command " + label + " in " + labels());
    }

    /** Chooses a soft key and waits until the phone has handled it. */
    static void command(String label) {
        press(label);
        sync();
    }
}
