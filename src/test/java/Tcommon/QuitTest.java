/*
 * Starts the MIDlet through GameTest's setup and chooses the fifth menu item. It then checks that
 * the game thread ends within a second and that the emulator no longer reports this MIDlet as
 * current.
 */
package Tcommon;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting ends the MIDlet, so it runs in a JVM of its own (see the pom's surefire settings). */
public class QuitTest {

    @Test
    public void quitStopsTheGameThreadAndEndsTheMidlet() throws Exception {
        GameTest.start();
        Thread gameThread = GameTest.g.gameThread;
        GameTest.menu(4);
        GameTest.key(GameTest.SELECT);
        gameThread.join(1000);
        assertFalse(gameThread.isAlive());
        assertNotSame(GameTest.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
