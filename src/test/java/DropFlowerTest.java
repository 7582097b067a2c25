/*
 * Plays the flower mini game (event 15) in a LevelScreen, frame by frame, with reflection access
 * to its fields. Fire moves the walking state 23 to the thrown state 24. The flight ends in 23 on
 * a miss, or on a catch before the level's count is reached. It ends in 25 when the level is won,
 * and 26 ends the game when ten seconds run out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class DropFlowerTest {

    private LevelScreen game;

    @Before
    public void setUp() throws Exception {
        Game.start();
        AnimationBank.handleEvent(15);
        AnimationBank.handleEventEnd(15);
        game = new LevelScreen(15, 0);
    }

    private int state() throws Exception {
        return Game.getInt(game, "state");
    }

    /** Walks the hero until the flower would fall inside the basket (or outside), then throws. */
    private void throwFlower(boolean inside) throws Exception {
        // The target window is the hit box moved 5 pixels left. For example, hitLeft 60 and
        // hitWidth 20 put heroX strictly between 55 and 75.
        int left = Game.getInt(game, "hitLeft") - 5;
        int right = left + Game.getInt(game, "hitWidth");
        for (int i = 0; i < 200; i++) {
            int x = Game.getInt(game, "heroX");
            // A throw is made only once the hero is on screen (x >= 0) and facing direction 0,
            // with x inside or outside the window as asked.
            if (x >= 0 && Game.getInt(game, "heroDirection") == 0 && (x > left && x < right) == inside) {
                break;
            }
            Game.play(game, 0);
        }
        Game.play(game, Game.screen.getKeyCode(Canvas.FIRE));
        assertEquals("thrown", 24, state());
        // Waits up to 100 frames for the flight to land in 23 or 25.
        for (int i = 0; i < 100 && state() != 23 && state() != 25; i++) {
            Game.play(game, 0);
        }
    }

    @Test
    public void fireBeforeTheHeroWalksInThrowsNothing() throws Exception {
        assertTrue(Game.getInt(game, "heroX") < 0);
        Game.play(game, Game.screen.getKeyCode(Canvas.FIRE));
        Game.play(game, 53);
        assertEquals(23, state());
    }

    @Test
    public void aFlowerInTheBasketWinsTheFirstLevel() throws Exception {
        throwFlower(true);
        assertEquals(25, state());
        assertEquals(1, game.getPosition()[0]);
    }

    @Test
    public void aMissSplashesAndTheHeroThrowsAgain() throws Exception {
        throwFlower(false);
        assertEquals(23, state());
        assertEquals(0, game.getPosition()[0]);
        // After a miss the hero starts again off screen at -16, the same place as at the start.
        assertEquals(-16, Game.getInt(game, "heroX"));
    }

    @Test
    public void aLevelEndsAfterItsCountOfCatches() throws Exception {
        // Level parameter 1 needs two catches. The first returns to 23 with one counted, and the
        // second wins.
        game = new LevelScreen(15, 1);
        Game.set(game, "xSpeed", 0);
        throwFlower(true);
        assertEquals(23, state());
        assertEquals(1, game.getPosition()[0]);
        throwFlower(true);
        assertEquals(25, state());
    }

    @Test
    public void tenSecondsRunOut() throws Exception {
        Game.play(game, 0);
        // Moving the start time 10 s back makes the following frames find the time limit passed.
        game.startTime -= 10000;
        Game.play(game, 0);
        Game.play(game, 0);
        assertEquals(26, state());
    }
}
