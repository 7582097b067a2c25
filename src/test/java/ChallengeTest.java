/*
 * Plays challenge mode through the real engine and menu. setUp starts each test from wiped
 * progress on menu state 5 with the challenge unlocked. Each round waits for the engine to switch
 * to a mini game, ends it through Game.end, then steps until the engine is back in menu mode. The
 * tests check round counting, the best and last record, the two end screens, and how challenge
 * picks are spread over games and stages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class ChallengeTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Statics live for the whole test JVM, so wiping progress keeps records and flags from
        // earlier tests out of these assertions.
        GameScreen.deleteProgress();
        GameScreen.challengeUnlocked = true;
        Game.menu(5);
    }

    private static void round(boolean win) throws Exception {
        assertTrue(Game.untilGame(6000));
        assertEquals(2, GameEngine.screenMode);
        Game.end(win);
        // The loop is capped at 100 steps, so a result screen that never hands back to the menu
        // fails the next assertion instead of hanging.
        for (int i = 0; i < 100 && GameEngine.screenMode != 1; i++) {
            Game.step();
        }
    }

    @Test
    public void winsCountRoundsAndALossBeatingTheBestIsANewRecord() throws Exception {
        // With the challenge unlocked, one press of 56 moves the cursor from Play to the challenge
        // entry, and 53 opens it.
        Game.press(56);
        Game.press(53);
        assertEquals("the first-time text", 26, MenuScreen.currentState);
        assertFalse(GameScreen.challengeFirstAttempt);
        Game.readThrough();
        Game.readThrough();
        assertEquals(28, MenuScreen.currentState);
        round(true);
        assertEquals(1, GameScreen.challengeRound);
        // A loss after one won round ends the challenge at 1, which beats the wiped best of 0, so
        // the record screen follows.
        round(false);
        assertEquals("New Record!", 34, MenuScreen.currentState);
        assertEquals("Best Record", 1, GameScreen.bestRecord);
        assertTrue("Try Again?", Game.stepUntil(30, 8000));
        assertEquals("Last Record", 1, GameScreen.lastRecord);
        Game.press(53);
        assertEquals("the later text", 27, MenuScreen.currentState);
        assertEquals(0, GameScreen.challengeRound);
    }

    @Test
    public void aLossThatBeatsNothingIsGameOver() throws Exception {
        GameScreen.bestRecord = 5;
        // Starts straight at the text state 27 with a best of 5, which a loss after 0 rounds
        // cannot beat.
        Game.menu(27);
        Game.readThrough();
        round(false);
        assertEquals("Game Over", 33, MenuScreen.currentState);
        assertEquals(5, GameScreen.bestRecord);
        assertTrue(Game.stepUntil(30, 8000));
        Game.press(56);
        // One press of 56 and then 53 picks the second answer on Try Again?, which leads to main
        // menu state 5.
        Game.press(53);
        assertEquals("No: the main menu", 5, MenuScreen.currentState);
    }

    @Test
    public void picksNeverRepeatNorTripleOneGameAndTheStageComesFromThePick() {
        Game.menu(27);
        int[] picks = new int[60];
        boolean otherStage = false;
        for (int i = 0; i < picks.length; i++) {
            Game.menu(31);
            Game.step();
            // Each pick packs a game and a stage as game * 4 + stage. For pick 9, the event must
            // be the level id of game 2 and the stage index must be 1.
            picks[i] = MenuScreen.recentPicks[0];
            assertEquals(GameEngine.getLevelId(picks[i] / 4), GameEngine.gameEvent);
            assertEquals(picks[i] % 4, GameEngine.stageIndex);
            // Records whether a stage ever differs from its game's number, which shows the stage
            // comes from the pick's remainder.
            otherStage |= GameEngine.stageIndex != picks[i] / 4;
            if (i > 0) {
                assertTrue(picks[i] != picks[i - 1]);
            }
            if (i > 1) {
                assertFalse(picks[i] / 4 == picks[i - 1] / 4 && picks[i - 1] / 4 == picks[i - 2] / 4);
            }
        }
        assertTrue("a stage other than the level's number", otherStage);
    }
}
