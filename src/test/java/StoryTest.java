/*
 * Plays story mode in the emulator: choosing characters, reading their texts, winning and losing
 * rounds, and checking what is unlocked and saved. Each test starts in the character list, state
 * 6, with progress deleted. The helper play reaches a running mini game and round ends it; tests
 * then reload progress to prove changes were written to storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class StoryTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        GameScreen.deleteProgress();
        Game.menu(5);
        Game.press(53);
    }

    /** From the character list to her mini game, through her texts and the countdown. */
    private static void play(int ups) throws Exception {
        for (int i = 0; i < ups; i++) {
            Game.press(50);
        }
        Game.press(53);
        Game.step();
        // A first visit shows up to three texts before the countdown state 11, and a later visit
        // fewer, so reading stops as soon as state 11 is reached.
        for (int i = 0; i < 3 && MenuScreen.currentState != 11; i++) {
            Game.readThrough();
        }
        assertTrue(Game.untilGame(6000));
    }

    /** Wins or loses the round being played, then waits for the menu. */
    private static void round(boolean win) throws Exception {
        Game.end(win);
        // Capped at 100 steps so a round that never hands back to screen mode 1 still lets the
        // test finish; the extra step afterwards lets the menu act on the result.
        for (int i = 0; i < 100 && GameEngine.screenMode != 1; i++) {
            Game.step();
        }
        Game.step();
    }

    @Test
    public void aLockedCharacterCannotBeChosen() {
        Game.press(56);
        Game.press(53);
        assertEquals(6, MenuScreen.currentState);
        Game.press(-6);
        assertEquals(6, MenuScreen.currentState);
    }

    @Test
    public void aCharacterLoadsWithHerTextsThenHerGame() throws Exception {
        Game.press(53);
        Game.step();
        assertEquals("the first-time text", 17, MenuScreen.currentState);
        assertFalse(GameScreen.firstAttemptFlags[0]);
        Game.readThrough();
        assertEquals("Are you ready?", 18, MenuScreen.currentState);
        Game.readThrough();
        assertEquals("the text before the game", 16, MenuScreen.currentState);
        Game.readThrough();
        assertEquals("loaded, the countdown", 11, MenuScreen.currentState);
        // After three seconds and one step the countdown state remains, so untilGame must wait
        // further for the game.
        Thread.sleep(3000);
        Game.step();
        assertEquals(11, MenuScreen.currentState);
        assertTrue(Game.untilGame(2000));
        assertEquals(0, GameEngine.screenMode);
        assertTrue(GameEngine.storyGame instanceof Gameplay);
        assertEquals(21, GameEngine.gameEvent);
        assertEquals(0, GameEngine.stageIndex);
        // Reloading from storage proves the cleared first-attempt flag was saved, not just set in
        // memory.
        GameScreen.loadProgress();
        assertFalse("saved", GameScreen.firstAttemptFlags[0]);

        // Choosing the same character again skips the first-time text and lands on state 9.
        Game.menu(6);
        Game.press(53);
        Game.step();
        assertEquals("the later text", 9, MenuScreen.currentState);
    }

    @Test
    public void threeWinsUnlockTheNextCharacter() throws Exception {
        play(0);
        // Stages 1 and 2 follow a win with Level Up and a game whose mode field equals the new
        // stage index; the third win ends her story.
        for (int stage = 1; stage < 3; stage++) {
            round(true);
            assertEquals("Level Up!", 12, MenuScreen.currentState);
            assertEquals(stage, GameEngine.stageIndex);
            assertTrue(Game.untilGame(6000));
            assertEquals(stage, Game.getInt(GameEngine.storyGame, "mode"));
        }
        round(true);
        assertEquals("Congratulations!", 21, MenuScreen.currentState);
        Game.press(-7);
        assertEquals("the story's end", 13, MenuScreen.currentState);
        Game.readThrough();
        assertEquals(6, MenuScreen.currentState);
        assertTrue(GameScreen.unlockedCharacters[1]);
        GameScreen.loadProgress();
        assertTrue("saved", GameScreen.unlockedCharacters[1]);
        Game.press(53);
        assertEquals("Belle can be chosen", 17, MenuScreen.currentState);
        assertEquals(1, MenuScreen.selectedCharacter);
    }

    @Test
    public void theFourthCharacterUnlocksChallenge() throws Exception {
        // Setting the flag by hand skips winning the three earlier stories.
        GameScreen.unlockedCharacters[3] = true;
        play(1);
        assertEquals(3, MenuScreen.selectedCharacter);
        for (int i = 0; i < 2; i++) {
            round(true);
            assertTrue(Game.untilGame(6000));
        }
        round(true);
        Game.press(-7);
        // Finishing the fourth character's story returns to state 5 rather than the list.
        Game.readThrough();
        assertEquals(5, MenuScreen.currentState);
        assertTrue(GameScreen.challengeUnlocked);
        GameScreen.loadProgress();
        assertTrue("saved", GameScreen.challengeUnlocked);
    }

    @Test
    public void aLossCostsAHeartAndReplaysTheRound() throws Exception {
        play(0);
        Screen game = GameEngine.storyGame;
        round(false);
        assertEquals(19, MenuScreen.currentState);
        assertEquals(2, GameScreen.hearts);
        assertTrue(Game.untilGame(8000));
        // The same object means the lost round is replayed, not rebuilt.
        assertTrue("the same round again", GameEngine.storyGame == game);
        assertEquals(1, Game.getInt(game, "currentState"));
        assertEquals(0, GameEngine.stageIndex);
    }

    @Test
    public void noHeartLeftIsGameOverThenTryAgain() throws Exception {
        play(0);
        GameScreen.hearts = 1;
        round(false);
        assertTrue("Game Over", Game.stepUntil(14, 5000));
        assertTrue("Try Again?", Game.stepUntil(20, 5000));
        Game.press(53);
        assertEquals("Yes reloads her", 9, MenuScreen.currentState);
        assertEquals(3, GameScreen.hearts);
        // Re-entering state 20 and pressing 56 before 53 picks the other answer.
        Game.menu(20);
        Game.press(56);
        Game.press(53);
        assertEquals("No: the list", 6, MenuScreen.currentState);
    }
}
