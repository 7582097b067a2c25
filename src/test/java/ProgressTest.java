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
        GameScreen3.firstPlayFlags[2] = true;
        GameScreen3.unlockedFlags[1] = false;
        GameScreen3.storyExtraUnlocked = true;
        GameScreen3.sfxOn = false;
        GameScreen3.points = 12;
        GameScreen3.bestPoints = 4;
        GameScreen3.saveProgress();
        GameScreen3.firstPlayFlags[2] = false;
        GameScreen3.unlockedFlags[1] = true;
        GameScreen3.storyExtraUnlocked = false;
        GameScreen3.points = 0;
        Game.menu(1);
        Game.step();
        assertEquals(4, GameScreen2.currentState);
        assertArrayEquals(new boolean[] {true, false, true, false}, GameScreen3.firstPlayFlags);
        assertArrayEquals(new boolean[] {true, false, true, true}, GameScreen3.unlockedFlags);
        assertTrue(GameScreen3.storyExtraUnlocked);
        assertFalse(GameScreen3.sfxOn);
        assertEquals(12, GameScreen3.points);
        assertEquals(4, GameScreen3.bestPoints);
    }

    @Test
    public void withNoRecordTheDefaults() {
        GameScreen3.points = 3;
        GameScreen3.storyExtraUnlocked = true;
        GameScreen3.firstPlayFlags[3] = true;
        GameScreen3.loadProgress();
        assertArrayEquals(new boolean[] {true, false, false, false}, GameScreen3.firstPlayFlags);
        assertArrayEquals(new boolean[] {true, true, true, true}, GameScreen3.unlockedFlags);
        assertFalse(GameScreen3.storyExtraUnlocked);
        assertTrue(GameScreen3.sfxOn);
        assertEquals(0, GameScreen3.points);
    }
}
