/**
 * What follows a mini game's end caption: the menu becomes the active screen again, in the state
 * that goes on from the win or the loss of the story (screenMode 0) or challenge (2) game.
 */
public final class GameFlow {

    public static void onWinTimerEnd() {
        if (GameEngine.screenMode == 0) {
            showMenu(56);
        } else {
            GameScreen.challengeRound++;
            showMenu(57);
        }
    }

    public static void onLossTimerEnd() {
        if (GameEngine.screenMode == 0) {
            GameScreen.hearts--;
            showMenu(19);
        } else if (GameScreen.challengeRound > GameScreen.bestRecord) {
            showMenu(34);
        } else {
            showMenu(33);
        }
    }

    private static void showMenu(int state) {
        GameEngine.screenMode = 1;
        GameMIDlet.midlet.game.engine.menu.setState(state);
    }
}
