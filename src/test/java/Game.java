import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the running game from the test thread as GameScreen.run does (tick, then paint), after
 * parking the game's own loop inside this screen's tick, so that no loop races a test.
 */
public final class Game implements Screen {

    public static GameScreen screen;
    public static GameEngine engine;
    public static Thread loop;
    public static final Image image = Image.createImage(128, 128);
    private static final Object lock = new Object();
    private static boolean released = false;

    /** Waits for the title, then parks the loop; later calls find it parked. */
    public static void start() throws Exception {
        if (screen != null) {
            return;
        }
        for (int i = 0; i < 200 && MenuScreen.currentState != 4; i++) {
            Thread.sleep(50);
        }
        synchronized (lock) {
            GameEngine.storyGame = new Game();
            GameEngine.screenMode = 0;
            while (loop == null) {
                lock.wait();
            }
        }
        GameEngine.screenMode = 1;
        screen = GameMIDlet.midlet.game;
        engine = screen.engine;
    }

    /** Lets the parked loop go on. */
    public static void release() {
        synchronized (lock) {
            released = true;
            lock.notifyAll();
        }
    }

    public static void step() {
        screen.tick();
        screen.paint(image.getGraphics());
    }

    /** Steps until the menu is in the state, at most for the time given; true once it is. */
    public static boolean stepUntil(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (MenuScreen.currentState != state && System.currentTimeMillis() < end) {
            step();
            Thread.sleep(5);
        }
        return MenuScreen.currentState == state;
    }

    /** Steps until a mini game is the active screen; true once it is. */
    public static boolean untilGame(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameEngine.screenMode == 1 && System.currentTimeMillis() < end) {
            step();
            Thread.sleep(5);
        }
        return GameEngine.screenMode != 1;
    }

    /** Ends the active mini game through its own win or loss state. */
    public static void end(boolean win) {
        Screen game = GameEngine.screenMode == 0 ? GameEngine.storyGame : GameEngine.challengeGame;
        if (game instanceof Gameplay) {
            game.setState(win ? 2 : 3);
        } else if (GameEngine.gameEvent == 7) {
            game.setState(win ? 14 : 16);
        } else {
            game.setState(win ? 25 : 26);
        }
    }

    /** Confirms page after page while the menu stays in its state. */
    public static void readThrough() {
        int state = MenuScreen.currentState;
        for (int i = 0; i < 20 && MenuScreen.currentState == state; i++) {
            press(53);
        }
    }

    /** One frame of a mini game on its own: the key held through it, or none. */
    public static void play(Screen game, int keyCode) {
        if (keyCode != 0) {
            screen.keyPressed(keyCode);
        }
        game.tick();
        game.update();
        game.paint(image.getGraphics());
        screen.keyReleased(keyCode);
    }

    /** A key press held for one tick, then released. */
    public static void press(int keyCode) {
        screen.keyPressed(keyCode);
        step();
        screen.keyReleased(keyCode);
    }

    public static void menu(int state) {
        GameEngine.screenMode = 1;
        engine.menu.setState(state);
    }

    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    public static int[] snapshot() {
        int[] rgb = new int[128 * 128];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        return rgb;
    }

    /** How many pixels of the colour lie in the rectangle. */
    public static int count(int color, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == color) {
                n++;
            }
        }
        return n;
    }

    public static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(Object target, String name, int value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(target, value);
    }

    public void tick() {
        synchronized (lock) {
            loop = Thread.currentThread();
            lock.notifyAll();
            while (!released) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void setState(int state) {
    }

    public int getPanelHeight() {
        return 0;
    }

    public long getTimerValue() {
        return -1000;
    }

    public boolean isPaused() {
        return false;
    }

    public int[] getPosition() {
        return new int[] {-1, -1};
    }

    public void init(int event, int param) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }
}
