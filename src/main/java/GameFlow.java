/**
 * What follows a mini game's end caption: the menu becomes the active screen again, in the state
 * that goes on from the win or the loss of the story (soundMode 0) or challenge (2) game.
 */
public final class GameFlow {

    public static void onStoryTimerEnd() {
        if (GameEngine.soundMode == 0) {
            showMenu(56);
        } else {
            GameScreen3.spare++;
            showMenu(57);
        }
    }

    public static void onChallengeTimerEnd() {
        if (GameEngine.soundMode == 0) {
            GameScreen3.reserved--;
            showMenu(19);
        } else if (GameScreen3.spare > GameScreen3.points) {
            showMenu(34);
        } else {
            showMenu(33);
        }
    }

    private static void showMenu(int state) {
        GameEngine.soundMode = 1;
        GameMIDlet.midlet.game.engine.menu.setState(state);
    }
}
