/*
 * Drives the opening sequence in the emulator: splash, loading bar, title with its prompt, then a
 * key press into the main menu, checking menu states and sampled pixel colours. A key during the
 * splash jumps straight to the title state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    @Test
    public void splashThenLoadingThenTitleThenMainMenu() throws Exception {
        Game.engine.menu.init(0, 0);
        Game.step();
        assertEquals("splash", 0xF799CB, Game.pixel(64, 64));
        // Forty steps in all, counting the one above, take the splash to the loading state.
        for (int i = 1; i < 40; i++) {
            Game.step();
        }
        assertEquals(1, MenuScreen.currentState);
        assertEquals("loading bar", 0x610541, Game.pixel(14, 75));
        Game.step();
        assertEquals(4, MenuScreen.currentState);
        assertEquals("title image", 0xFCD7F0, Game.pixel(64, 30));
        assertTrue("Press Any Key", Game.count(0xF4FF44, 0, 94, 128, 14) > 20);
        Game.press(53);
        assertEquals(5, MenuScreen.currentState);
    }

    @Test
    public void aKeyCutsTheSplashShort() throws Exception {
        Game.engine.menu.init(0, 0);
        Game.press(50);
        assertEquals(4, MenuScreen.currentState);
    }
}
