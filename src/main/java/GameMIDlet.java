/*
 * A MIDlet whose startApp and destroyApp each hand this instance to VSERV_BCI_CLASS_000.
 * VSERV_BCI_orgApp_Start_000 stores the Display, the static midlet and the version. It must run
 * before _001, which creates and shows GameScreen once and afterwards only calls showNotify on it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public static GameMIDlet midlet;
    public static String strGameVersion;
    public Display display;
    public GameScreen game;

    protected void startApp() {
        new VSERV_BCI_CLASS_000(this).showAtStart();
    }

    public void destroyApp(boolean unconditional) {
        new VSERV_BCI_CLASS_000(this).showAtEnd();
    }

    @Override
    public void pauseApp() {
        if (game != null) {
            game.hideNotify();
        }
    }

    public void getGameVersion() {
        strGameVersion = getAppProperty("MIDlet-Version");
    }

    public void VSERV_BCI_orgApp_Start_000() {
        this.display = Display.getDisplay(this);
        midlet = this;
        getGameVersion();
    }

    public void VSERV_BCI_orgApp_Start_001() {
        if (game == null) {
            game = new GameScreen();
            display.setCurrent(game);
        } else {
            game.showNotify();
        }
    }
}
