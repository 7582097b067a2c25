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
        GameScreen3.deleteProgress();
    }

    @Test
    public void progressIsSavedAndLoadedAtStart() {
        GameScreen3.unlockedCharacters[2] = true;
        GameScreen3.firstAttemptFlags[1] = false;
        GameScreen3.challengeUnlocked = true;
        GameScreen3.challengeFirstAttempt = false;
        GameScreen3.bestRecord = 12;
        GameScreen3.lastRecord = 4;
        GameScreen3.saveProgress();
        GameScreen3.unlockedCharacters[2] = false;
        GameScreen3.firstAttemptFlags[1] = true;
        GameScreen3.challengeUnlocked = false;
        GameScreen3.bestRecord = 0;
        Game.menu(1);
        Game.step();
        assertEquals(4, GameScreen2.currentState);
        assertArrayEquals(new boolean[] {true, false, true, false}, GameScreen3.unlockedCharacters);
        assertArrayEquals(new boolean[] {true, false, true, true}, GameScreen3.firstAttemptFlags);
        assertTrue(GameScreen3.challengeUnlocked);
        assertFalse(GameScreen3.challengeFirstAttempt);
        assertEquals(12, GameScreen3.bestRecord);
        assertEquals(4, GameScreen3.lastRecord);
    }

    @Test
    public void withNoRecordTheDefaults() {
        GameScreen3.bestRecord = 3;
        GameScreen3.challengeUnlocked = true;
        GameScreen3.unlockedCharacters[3] = true;
        GameScreen3.loadProgress();
        assertArrayEquals(new boolean[] {true, false, false, false}, GameScreen3.unlockedCharacters);
        assertArrayEquals(new boolean[] {true, true, true, true}, GameScreen3.firstAttemptFlags);
        assertFalse(GameScreen3.challengeUnlocked);
        assertTrue(GameScreen3.challengeFirstAttempt);
        assertEquals(0, GameScreen3.bestRecord);
    }
}
