/*
 * Checks the exit flow. setUp wraps the cursor up from Play to Exit and opens it (state 40). The
 * test answers No, reopens Exit and answers Yes, then checks the save, the end of the game loop
 * and the end of the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(InEmulator.class)
public class ExitTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        GameScreen.deleteProgress();
        Game.menu(5);
        Game.press(50);
        Game.press(53);
        assertEquals(40, MenuScreen.currentState);
    }

    @Test
    public void exitAsksThenSavesAndEndsTheMidlet() throws Exception {
        Game.press(53);
        assertEquals("No", 5, MenuScreen.currentState);
        Game.press(53);
        assertEquals("back on Exit", 40, MenuScreen.currentState);
        Game.press(50);
        GameScreen.bestRecord = 9;
        // A best record is set just before Yes, so the save that exit writes can be found
        // afterwards.
        Game.press(53);
        assertFalse(GameScreen.running);
        assertNotNull(ResourceUtil.loadRecord("Princess"));
        // The game's loop is parked in Game.tick, so it must be released before it can see that
        // running is false and end.
        Game.release();
        Game.loop.join(3000);
        assertFalse("the loop ended", Game.loop.isAlive());
        assertNull("the MIDlet ended", MIDletBridge.getMIDletContext(GameMIDlet.midlet));
    }
}
