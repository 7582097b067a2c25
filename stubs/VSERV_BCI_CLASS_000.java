/**
 * Stand-in for the ad SDK that wraps the MIDlet's start and end. Ads are not rebuilt: no ad is
 * shown and nothing goes over the network. showAtStart runs the MIDlet's own start, showAtEnd
 * ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000 {

    private final GameMIDlet midlet;

    public VSERV_BCI_CLASS_000(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        midlet.VSERV_BCI_orgApp_Start_000();
        midlet.VSERV_BCI_orgApp_Start_001();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
