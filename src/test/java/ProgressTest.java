/*
 * Checks that game progress survives a save and comes back when the loading state runs, and that
 * loading with no stored record resets every field to its default. Each test starts from a fresh
 * engine with the stored record deleted, because the progress fields are static and shared between
 * tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class ProgressTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Without this, a record saved by an earlier test would be loaded and the defaults test
        // would fail.
        GameScreen.deleteProgress();
    }

    @Test
    public void progressIsSavedAndLoadedAtStart() {
        GameScreen.unlockedCharacters[2] = true;
        GameScreen.firstAttemptFlags[1] = false;
        GameScreen.challengeUnlocked = true;
        GameScreen.challengeFirstAttempt = false;
        GameScreen.bestRecord = 12;
        GameScreen.lastRecord = 4;
        GameScreen.saveProgress();
        // Changing the fields after saving means the later assertions pass only if the loading
        // step restores them from storage.
        GameScreen.unlockedCharacters[2] = false;
        GameScreen.firstAttemptFlags[1] = true;
        GameScreen.challengeUnlocked = false;
        GameScreen.bestRecord = 0;
        // One step from state 1 must reach state 4 with the saved values back in place.
        Game.menu(1);
        Game.step();
        assertEquals(4, MenuScreen.currentState);
        assertArrayEquals(new boolean[] {true, false, true, false}, GameScreen.unlockedCharacters);
        assertArrayEquals(new boolean[] {true, false, true, true}, GameScreen.firstAttemptFlags);
        assertTrue(GameScreen.challengeUnlocked);
        assertFalse(GameScreen.challengeFirstAttempt);
        assertEquals(12, GameScreen.bestRecord);
        assertEquals(4, GameScreen.lastRecord);
    }

    @Test
    public void withNoRecordTheDefaults() {
        GameScreen.bestRecord = 3;
        GameScreen.challengeUnlocked = true;
        GameScreen.unlockedCharacters[3] = true;
        // No record is stored at this point, so every field set above must fall back to its
        // default.
        GameScreen.loadProgress();
        assertArrayEquals(new boolean[] {true, false, false, false}, GameScreen.unlockedCharacters);
        assertArrayEquals(new boolean[] {true, true, true, true}, GameScreen.firstAttemptFlags);
        assertFalse(GameScreen.challengeUnlocked);
        assertTrue(GameScreen.challengeFirstAttempt);
        assertEquals(0, GameScreen.bestRecord);
    }
}
