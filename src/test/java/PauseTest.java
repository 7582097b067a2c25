/*
 * Starts a story mini game through the engine before each test. It sets character 1 and three
 * hearts, steps state 10 once so gameEvent is set, loads that event's animations, then sets state
 * 66 and waits until the engine switches to the game. The tests check that key -6 or hiding the
 * canvas pauses into state 47, and that resuming keeps the same game and timer. They also check
 * that leaving for the main menu asks first, and the pause menus of the challenge game and the
 * story texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class PauseTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        GameScreen.deleteProgress();
        MenuScreen.selectedCharacter = 1;
        GameScreen.hearts = 3;
        Game.menu(10);
        Game.step();
        AnimationBank.handleEvent(GameEngine.gameEvent);
        Game.menu(66);
        assertTrue(Game.untilGame(6000));
    }

    @Test
    public void theLeftSoftKeyPausesAndResumeGoesOnWithTheSameTimer() throws Exception {
        Screen game = GameEngine.storyGame;
        Game.step();
        long left = game.getTimerValue();
        Game.press(-6);
        assertEquals(47, MenuScreen.currentState);
        assertEquals(1, GameEngine.screenMode);
        assertTrue(game.isPaused());
        // The 600 ms spent paused must not come off the timer: after resuming it has dropped by
        // under 300 ms since before the pause.
        Thread.sleep(600);
        Game.press(53);
        assertEquals(0, GameEngine.screenMode);
        assertTrue(GameEngine.storyGame == game);
        assertFalse(game.isPaused());
        assertTrue("the pause did not count", left - game.getTimerValue() < 300);
    }

    @Test
    public void hidingTheGamePausesItToo() {
        Game.screen.hideNotify();
        assertEquals(47, MenuScreen.currentState);
        assertTrue(GameEngine.storyGame.isPaused());
    }

    @Test
    public void mainMenuAsksFirst() {
        Game.press(-6);
        Game.press(56);
        Game.press(56);
        Game.press(53);
        // Two downs and 53 on the pause menu reach the main menu question, state 44. Its cursor
        // starts on No, and 50 moves it to Yes.
        assertEquals(44, MenuScreen.currentState);
        Game.press(53);
        assertEquals("No: paused again", 47, MenuScreen.currentState);
        Game.press(53);
        assertEquals(44, MenuScreen.currentState);
        Game.press(50);
        Game.press(53);
        assertEquals(5, MenuScreen.currentState);
        // Leaving for the main menu drops the paused story game.
        assertEquals(null, GameEngine.storyGame);
    }

    @Test
    public void theChallengeGamePauseMenuCanRestart() {
        GameScreen.challengeUnlocked = true;
        Game.menu(27);
        Game.menu(31);
        Game.step();
        // Switching the engine to screen mode 2 makes the challenge game active at once, so -6
        // opens its own pause menu, state 50.
        Game.engine.changeScreen(2);
        Game.press(-6);
        assertEquals(50, MenuScreen.currentState);
        Game.press(56);
        Game.press(53);
        assertEquals(51, MenuScreen.currentState);
        Game.press(50);
        Game.press(53);
        // 50 then 53 on the restart question (51) goes back to the challenge start, state 27.
        assertEquals("the challenge anew", 27, MenuScreen.currentState);
    }

    @Test
    public void theStoryTextsPauseAndResumeOnTheirPage() {
        Game.menu(9);
        Game.step();
        Game.press(-6);
        // Pausing on story text state 9 gives state 37, and 53 returns to state 9.
        assertEquals(37, MenuScreen.currentState);
        Game.press(53);
        assertEquals(9, MenuScreen.currentState);
    }
}
