import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator: the game is started once per test JVM from its class
 * name, as a MIDlet, and each test class is loaded by the same MIDlet class loader as the game, so
 * that it sees the game's own classes, statics and resources.
 */
public final class InEmulator extends BlockJUnit4ClassRunner {

    private static ClassLoader midletLoader;

    public InEmulator(Class<?> testClass) throws Exception {
        super(midletLoader().loadClass(testClass.getName()));
    }

    private static synchronized ClassLoader midletLoader() throws Exception {
        if (midletLoader == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclass", InEmulator.class.getName(), "GameMIDlet",
                    "--propertiesjad", "Princess.jad"});
            for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(50);
            }
            MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // The runner must find the same annotations that the test classes carry.
            String[] shared = {"org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.runner.RunWith"};
            for (int i = 0; i < shared.length; i++) {
                loader.disableClassPreporcessing(shared[i]);
            }
            midletLoader = loader;
        }
        return midletLoader;
    }
}
