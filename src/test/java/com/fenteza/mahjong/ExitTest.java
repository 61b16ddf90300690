/*
 * Starts the game, presses 退出 on the title and waits up to five seconds for the emulator to drop
 * the MIDlet's context, showing that the MIDlet has ended.
 */
package com.fenteza.mahjong;

import static com.fenteza.mahjong.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitOnTheTitleEndsTheMidlet() {
        start();
        final MIDlet midlet = MjMidlet.getInstance();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        press("退出");
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        }, 5000);
    }
}
