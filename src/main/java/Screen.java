import javax.microedition.lcdui.Graphics;

/**
 * What the engine drives every 50 ms: the canvas, the menu screen and each mini game.
 */
public interface Screen {

    void setState(int state);

    int getPanelHeight();

    long getTimerValue();

    boolean isPaused();

    int[] getPosition();

    void init(int event, int param);

    void pause();

    void resume();

    void tick();

    void update();

    void paint(Graphics g);
}
