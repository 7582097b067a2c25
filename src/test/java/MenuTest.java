/*
 * Walks the main menu with the number keys: 56 moves the cursor down, 50 moves it up and 53
 * confirms. setUp starts each test on state 5 with progress wiped. The tests map each entry to the
 * state it opens, with and without the challenge entry, and check cursor wrapping, the help pages,
 * the about text and the reset question.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        GameScreen.deleteProgress();
        Game.menu(5);
    }

    /**
     * Setting state 5 first puts the cursor back on Play, so the count of downs alone picks the
     * entry. With no reset, the counts would add up across calls.
     */
    private static int open(int downs) {
        Game.menu(5);
        for (int i = 0; i < downs; i++) {
            Game.press(56);
        }
        Game.press(53);
        return MenuScreen.currentState;
    }

    @Test
    public void eachEntryOpensItsScreen() {
        int[] states = {6, 35, 39, 36, 40};
        for (int i = 0; i < states.length; i++) {
            assertEquals("entry " + i, states[i], open(i));
        }
        GameScreen.challengeUnlocked = true;
        // Unlocking inserts the challenge entry (26) second, which moves the other four entries
        // down by one.
        int[] unlocked = {6, 26, 35, 39, 36, 40};
        for (int i = 0; i < unlocked.length; i++) {
            assertEquals("entry " + i, unlocked[i], open(i));
        }
    }

    @Test
    public void theCursorWrapsBothWays() {
        Game.press(50);
        Game.press(53);
        assertEquals("up from Play is Exit", 40, MenuScreen.currentState);
        // Five downs from Play pass all five entries and wrap back to Play. With the challenge
        // entry there are six entries, so it takes six.
        assertEquals("down from Exit is Play", 6, open(5));
        GameScreen.challengeUnlocked = true;
        assertEquals("down from Exit is Play", 6, open(6));
    }

    @Test
    public void helpPagesAndBackToItsEntry() {
        assertEquals(39, open(2));
        int[] first = Game.snapshot();
        Game.press(56);
        // 56 turns the help page and 50 turns it back, and the screen is compared pixel for pixel.
        assertFalse("the next page", java.util.Arrays.equals(first, Game.snapshot()));
        Game.press(50);
        assertArrayEquals(first, Game.snapshot());
        // Key -6 leaves help for the main menu, and the cursor is still on Help.
        Game.press(-6);
        assertEquals(5, MenuScreen.currentState);
        Game.press(53);
        assertEquals("back on Help", 39, MenuScreen.currentState);
    }

    @Test
    public void aboutShowsTheVersionFromTheDescriptor() {
        assertEquals("1.0.0", GameMIDlet.strGameVersion);
        assertTrue(GameScreen.aboutText.indexOf("v1.0.0.") > 0);
        assertEquals(36, open(3));
        Game.press(53);
        Game.press(53);
        assertEquals("back on About", 36, MenuScreen.currentState);
    }

    @Test
    public void resetGameErasesOnYesAndKeepsOnNo() {
        GameScreen.bestRecord = 7;
        GameScreen.saveProgress();
        assertEquals(35, open(1));
        // The question's cursor starts on No, so 53 keeps the save, while 50 and then 53 answers
        // Yes and erases it.
        Game.press(53);
        assertEquals("the question", 38, MenuScreen.currentState);
        Game.press(53);
        assertEquals("No", 35, MenuScreen.currentState);
        assertNotNull(ResourceUtil.loadRecord("Princess"));
        Game.press(53);
        Game.press(50);
        Game.press(53);
        assertEquals("Yes", 5, MenuScreen.currentState);
        assertNull(ResourceUtil.loadRecord("Princess"));
        assertEquals(0, GameScreen.bestRecord);
    }
}
