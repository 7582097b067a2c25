import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that drives the game from its own thread, with about one tick and repaint
 * every 50 ms.
 */
public final class GameScreen extends FullCanvas implements Runnable, Screen {

    public GameEngine engine;
    public int posX = 0, posY = 0;
    public static int screenWidth, screenHeight;
    public static int keyState = 0;
    public static boolean running = true;
    public static boolean cheatsEnabled = false;

    public GameScreen() {
        init(0, 0);
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public int getPanelHeight() {
        return 0;
    }

    @Override
    public long getTimerValue() {
        return 0;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public int[] getPosition() {
        return new int[]{posX, posY};
    }

    @Override
    public void init(int mode, int param) {
        // The logical size is fixed at 128 by 128. Gameplay reads these statics when it is built,
        // so they must be set first.
        screenWidth = 128;
        screenHeight = 128;
        engine = new GameEngine(this);
        // Each GameScreen starts its own loop thread.
        new Thread(this).start();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public final void tick() {
        engine.tick();
        update();
    }

    public final void update() {
        this.engine.update();
    }

    public final void paint(Graphics g) {
        engine.paint(g);
    }

    public final void run() {
        while (running) {
            long startTime = System.currentTimeMillis();
            tick();
            repaint();
            // In render mode 1 the paint finishes before the frame time is measured.
            if (GameEngine.renderMode == 1) {
                serviceRepaints();
            }
            long elapsed = System.currentTimeMillis() - startTime;
            // Pads each frame to 50 ms: a 30 ms frame sleeps 20 ms, and a slower frame runs
            // straight on.
            if (elapsed < 50) {
                try {
                    Thread.sleep(50 - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after running is cleared.
        GameMIDlet.midlet.destroyApp(false);
    }

    public static int getKeyState() {
        return keyState;
    }

    public final void keyPressed(int keyCode) {
        int action;
        // -10 is not excluded from the chain below, so it can also pick up game-action bits.
        if (keyCode == -10) {
            keyState = -64;
        }
        // Soft keys and keypad keys replace keyState outright; only game actions are ORed in.
        if (keyCode == -6) {
            keyState = 1024;
        } else if (keyCode == -7) {
            keyState = 2048;
        } else if (keyCode == 48) {
            keyState = 0x1000; // 0 key
        } else if (keyCode == 49) {
            keyState = 0x4000;
        } else if (keyCode == 50) {
            keyState = 0x8000; // 2 key
        } else if (keyCode == 51) {
            keyState = -32768;
        } else if (keyCode == 52) {
            keyState = -16384; // 4 key
        } else if (keyCode == 53) {
            keyState = -4096;
        } else if (keyCode == 54) {
            keyState = -8192; // 6 key
        } else if (keyCode == 55) {
            keyState = -2048;
        } else if (keyCode == 56) {
            keyState = -1024; // 8 key
        } else if (keyCode == 57) {
            keyState = -256;
        } else if (keyCode == 42) {
            keyState = 0x2000; // * key
        } else if (keyCode == 35) {
            keyState = -128;    // # key
        } else {
            action = getGameAction(keyCode);
            if (action == 1) {
                keyState |= 0x01;   // UP
            }
            if (action == 6) {
                keyState |= 0x02;   // DOWN
            }
            if (action == 2) {
                keyState |= 0x04;   // LEFT
            }
            if (action == 5) {
                keyState |= 0x08;   // RIGHT
            }
            if (action == 8) {
                keyState |= 0x100;  // FIRE
            }
        }
    }

    public static void clearKeys() {
        keyState = 0;
    }

    public final void keyReleased(int keyCode) {
        // Any release clears every key, not just the released one.
        keyState = 0;
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        this.engine.hide();
    }

    public final void refresh() {
        repaint();
        serviceRepaints();
    }
}
