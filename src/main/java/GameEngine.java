import javax.microedition.lcdui.Graphics;

/**
 * Drives the active screen: the menu (MenuScreen), the story mode's mini game (storyGame) or the
 * challenge mode's one (challengeGame), as screenMode says, and switches between them.
 */
public final class GameEngine {

    public static Screen storyGame;
    public static Screen challengeGame;
    public static int gameEvent;
    public static int stageIndex;
    // 1 the menu, 0 the story game, 2 the challenge game
    public static int screenMode = 1;
    // Set when a game is paused, so that Resume in the pause menus resumes it.
    public static boolean gamePaused = false;
    // 1 makes GameScreen wait for each paint, so paint never runs beside tick and update.
    public static int renderMode = 1;
    // What the countdowns of states 11 and 28 show once 2999 ms have passed: "1".
    public static long storyCountdownEnd = 2999;
    public static long challengeCountdownEnd = 2999;

    // The game event of each of the four levels (characters).
    private static final int[] levelEvents = {21, 7, 15, 21};

    public GameScreen display;
    public MenuScreen menu;

    public GameEngine(GameScreen display) {
        this.display = display;
        this.menu = new MenuScreen(this);
    }

    private Screen current() {
        switch (screenMode) {
            case 0:
                return storyGame;
            case 2:
                return challengeGame;
            default:
                return menu;
        }
    }

    public void tick() {
        if (screenMode != 1 && GameScreen.getKeyState() == 1024) {
            hide();
        } else {
            current().tick();
        }
    }

    public void update() {
        current().update();
    }

    public void paint(Graphics g) {
        Screen screen = current();
        screen.paint(g);
        if (screen != menu) {
            paintFrame(g, screen);
        }
    }

    /**
     * Pauses the active game and opens the menu's pause menu: 47 in story mode, 50 in challenge.
     */
    public void hide() {
        if (screenMode != 1) {
            current().pause();
            gamePaused = true;
            menu.setState(screenMode == 0 ? 47 : 50);
        }
    }

    public void changeScreen(int mode) {
        if (mode == 2) {
            challengeGame = loadGame(gameEvent, stageIndex);
        }
        AnimationBank.handleEventEnd(gameEvent);
        screenMode = mode;
    }

    public static Screen loadGame(int event, int stage) {
        if (event == 21) {
            return new Gameplay(21, stage);
        }
        return new LevelScreen(event, stage);
    }

    public static int getLevelId(int level) {
        return levelEvents[level];
    }

    public static void setStage(int level) {
        setStage(level, 0);
    }

    public static void setStage(int level, int stage) {
        gameEvent = getLevelId(level);
        stageIndex = stage;
    }

    public static void releaseStoryGame() {
        storyGame = null;
    }

    /**
     * The strip at the top with the seconds left and the position pair, and the bottom panel.
     */
    private static void paintFrame(Graphics g, Screen game) {
        GameScreen.setFullClip(g);
        g.setColor(0x9F2445);
        g.fillRect(0, 0, GameScreen.screenWidth, 16);
        g.fillRect(0, GameScreen.screenHeight - game.getPanelHeight(), GameScreen.screenWidth, game.getPanelHeight());
        long time = game.getTimerValue();
        if (time != -1000) {
            GameScreen.drawPlainText(g, String.valueOf((time + 999) / 1000), 3, 1);
        }
        int[] position = game.getPosition();
        if (position[0] != -1 || position[1] != -1) {
            String text = new StringBuffer().append(position[0]).append('/').append(position[1]).toString();
            GameScreen.drawPlainText(g, text, GameScreen.screenWidth - GameScreen.font.stringWidth(text) - 3, 1);
        }
    }
}
