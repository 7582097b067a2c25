/*
 * Runs the bird mini game (event 21) frame by frame outside the engine, after its animations are
 * loaded and rewound. Its private fields are read and edited by reflection. The tests check that
 * clearing the columns gives state 2, and that hitting the bottom, the top or a column gives state
 * 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class DodgeBirdTest {

    private Gameplay game;

    @Before
    public void setUp() throws Exception {
        Game.start();
        AnimationBank.handleEvent(21);
        AnimationBank.handleEventEnd(21);
        game = new Gameplay(21, 0);
    }

    private int state() throws Exception {
        return Game.getInt(game, "currentState");
    }

    /** Plays with UP held whenever the bird is below the height given, until the game ends. */
    private void playAt(int height) throws Exception {
        for (int i = 0; i < 400 && state() == 1; i++) {
            // Key 50 is held on every frame the bird is lower (larger y) than the height given. A
            // height of 200 lets it fall past 128, and -100 keeps it flapping up out of the top.
            Game.play(game, Game.getInt(game, "birdY") > height ? 50 : 0);
        }
    }

    @Test
    public void flappingPastEveryColumnWins() throws Exception {
        int[][] obstacles = (int[][]) Game.get(game, "obstacles");
        for (int i = 0; i < obstacles.length; i++) {
            // Every column gets the same second value, 17, so the run held near height 70 meets
            // the same layout at each column.
            obstacles[i][1] = 17;
        }
        Game.play(game, 0);
        int x = Game.getInt(game, "birdX") + Game.getInt(game, "scrollOffset");
        assertEquals("the bird is drawn", 0x470119, Game.pixel(x + 5, Game.getInt(game, "birdY") + 5));
        playAt(70);
        assertEquals(2, state());
    }

    @Test
    public void theBottomEndsIt() throws Exception {
        playAt(200);
        assertEquals(3, state());
        assertTrue(Game.getInt(game, "birdY") > 128);
    }

    @Test
    public void theTopEndsIt() throws Exception {
        playAt(-100);
        assertEquals(3, state());
        assertTrue(Game.getInt(game, "birdY") + 24 < 16);
    }

    @Test
    public void anObstacleEndsIt() throws Exception {
        Game.play(game, 0);
        int[][] obstacles = (int[][]) Game.get(game, "obstacles");
        // Moving column 1 onto the bird's own position forces a collision on the next frame.
        obstacles[1][0] = Game.getInt(game, "birdX");
        obstacles[1][1] = Game.getInt(game, "birdY");
        Game.play(game, 0);
        assertEquals(3, state());
    }
}
