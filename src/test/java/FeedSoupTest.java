/*
 * Plays the soup mini game (event 7) in a LevelScreen frame by frame. Fire while the hero's y lies
 * strictly inside the window and no popup is waiting wins (state 14). Key 53 outside the window or
 * during the popup loses (49). Letting ten seconds pass ends in 16 with the timer at 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class FeedSoupTest {

    private LevelScreen game;

    @Before
    public void setUp() throws Exception {
        Game.start();
        AnimationBank.handleEvent(7);
        AnimationBank.handleEventEnd(7);
        game = new LevelScreen(7, 0);
    }

    private int state() throws Exception {
        return Game.getInt(game, "state");
    }

    private boolean inWindow() throws Exception {
        int y = Game.getInt(game, "heroY");
        int top = Game.getInt(game, "windowTop");
        // Both edges are excluded, and the hero counts as outside whenever waiting is set, so a
        // pass through the window during the popup never counts as inside.
        return y > top && y < top + Game.getInt(game, "windowHeight") && !((Boolean) Game.get(game, "waiting")).booleanValue();
    }

    /** Plays until the hero is inside the window, or outside it. */
    private void playUntil(boolean inside) throws Exception {
        for (int i = 0; i < 200 && inWindow() != inside; i++) {
            Game.play(game, 0);
        }
    }

    @Test
    public void fireInsideTheWindowWins() throws Exception {
        playUntil(true);
        Game.play(game, Game.screen.getKeyCode(Canvas.FIRE));
        assertEquals(14, state());
    }

    @Test
    public void fiveOutsideTheWindowLoses() throws Exception {
        playUntil(false);
        Game.play(game, 53);
        assertEquals(49, state());
    }

    @Test
    public void fiveDuringThePopupLoses() throws Exception {
        for (int i = 0; i < 200 && !((Boolean) Game.get(game, "waiting")).booleanValue(); i++) {
            Game.play(game, 0);
        }
        // The hero is put 5 pixels inside the window, so the loss can only come from the popup.
        Game.set(game, "heroY", Game.getInt(game, "windowTop") + 5);
        Game.play(game, 53);
        assertEquals(49, state());
    }

    @Test
    public void tenSecondsRunOut() throws Exception {
        Game.play(game, 0);
        // Pushing startTime back 10 s lets the next two frames reach the time limit.
        game.startTime -= 10000;
        Game.play(game, 0);
        Game.play(game, 0);
        assertEquals(16, state());
        assertEquals(0, game.getTimerValue());
    }
}
