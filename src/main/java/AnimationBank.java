/*
 * Loads, restarts and frees the sprite sets for four event ids. handleEvent builds an Animation
 * from a .ani resource and one Sprite per frame index, plus six-sprite sets cut from one frame for
 * ids 7 and 2 and a mirror image for id 2. handleEventEnd calls setFrame(0) on every sprite of
 * that id. releaseAll releases each Animation, nulls all arrays and calls System.gc(). The arrays
 * and counts are static and shared with the screens, with Gameplay reading dodgeBirdFrames, so an
 * id's handleEvent must run before its handleEventEnd or any drawing.
 */
import javax.microedition.lcdui.Image;

public final class AnimationBank {

    public static Sprite[] dodgeBirdFrames;
    public static Animation dodgeBirdAni;

    public static Sprite[] feedSoupFrames;
    /**
     * Built from feedSoupAni, so it can only be filled after loadFeedSoup, and releaseFeedSoup
     * nulls it along with that Animation.
     */
    public static Sprite[] soupFrames;
    public static Animation feedSoupAni;

    public static Sprite[] findThemFrames;
    public static Animation findThemAni;

    public static Sprite[] findThemExtraFrames;
    /**
     * Loaded by startFindThem for id 2 and set to null by releaseFindThem.
     */
    public static Image mirrorImage;

    public static Sprite[] dropFlowerFrames;
    public static Animation dropFlowerAni;
    /**
     * Set from dropFlowerAni.frameCount on each load. Like the other counts, release leaves it
     * unchanged while nulling the array, so a play call after releaseAll needs a fresh load first.
     */
    public static int dropFlowerCount;

    public static int feedSoupCount;
    public static int dodgeBirdCount;

    public static int findThemCount;

    /**
     * Event 2 loads the FindThem assets, 7 FeedSoup, 15 DropFlower and 21 DodgeBird.
     */
    public static void handleEvent(int eventId) {
        // Any other id falls through the switch and loads nothing.
        switch (eventId) {
            case 2:
                startFindThem();
                break;
            case 7:
                startFeedSoup();
                break;
            case 15:
                startDropFlower();
                break;
            case 21:
                startDodgeBird();
                break;
        }
    }

    /**
     * Each play step loops over arrays that its start step fills. Calling this for an id never
     * started, or after releaseAll, reaches a null array once the count is above zero.
     */
    public static void handleEventEnd(int eventId) {
        switch (eventId) {
            case 7:
                playFeedSoup();
                break;
            case 21:
                playDodgeBird();
                break;
            case 15:
                playDropFlower();
                break;
            case 2:
                playFindThem();
                break;
        }
    }

    /**
     * Each release checks only its Animation for null, so this may be called with any group
     * unloaded. The arrays are nulled either way before System.gc() asks the VM to reclaim them.
     */
    public static void releaseAll() {
        releaseFeedSoup();
        releaseDropFlower();
        releaseDodgeBird();
        releaseFindThem();
        System.gc();
    }

    // === Event 21: DodgeBird ===
    private static void startDodgeBird() {
        loadDodgeBird();
    }

    private static void playDodgeBird() {
        playDodgeBirdFrames();
    }

    private static void playDodgeBirdFrames() {
        // Bounded by dodgeBirdCount, not by the array length; both come from the same load.
        for (int i = 0; i < dodgeBirdCount; i++) {
            dodgeBirdFrames[i].setFrame(0);
        }
    }

    private static void releaseDodgeBird() {
        if (dodgeBirdAni != null) {
            dodgeBirdAni.release();
        }
        dodgeBirdAni = null;
        dodgeBirdFrames = null;
    }

    private static void loadDodgeBird() {
        // Loads only when the frames are absent, so a repeated id 21 reuses the sprites already
        // built. FeedSoup, FindThem and DropFlower have no such guard and rebuild on each call.
        if (dodgeBirdFrames == null) {
            try {
                dodgeBirdAni = new Animation("DodgeBird.ani");
                dodgeBirdCount = dodgeBirdAni.frameCount;
                dodgeBirdFrames = new Sprite[dodgeBirdCount];
                for (int i = 0; i < dodgeBirdCount; i++) {
                    dodgeBirdFrames[i] = new Sprite(dodgeBirdAni, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // === Event 7: FeedSoup + SoupFrames ===
    private static void startFeedSoup() {
        loadFeedSoup();
        // Must follow loadFeedSoup, because the soup sprites are built from the feedSoupAni it has
        // just assigned.
        loadSoupFrames();
    }

    private static void playFeedSoup() {
        playFeedSoupFrames();
        playSoupFrames();
    }

    private static void releaseFeedSoup() {
        if (feedSoupAni != null) {
            feedSoupAni.release();
        }
        feedSoupAni = null;
        // soupFrames shares feedSoupAni, so releasing that one Animation covers both sprite sets.
        feedSoupFrames = null;
        soupFrames = null;
    }

    private static void loadFeedSoup() {
        try {
            feedSoupAni = new Animation("FeedSoup.ani");
            feedSoupCount = feedSoupAni.frameCount;
            feedSoupFrames = new Sprite[feedSoupCount];
            for (int i = 0; i < feedSoupCount; i++) {
                feedSoupFrames[i] = new Sprite(feedSoupAni, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void playFeedSoupFrames() {
        for (int i = 0; i < feedSoupCount; i++) {
            feedSoupFrames[i].setFrame(0);
        }
    }

    // === SoupFrames: six non-looping copies of FeedSoup.ani frame 8 ===
    private static void loadSoupFrames() {
        try {
            soupFrames = new Sprite[6];
            for (int i = 0; i < 6; i++) {
                soupFrames[i] = new Sprite(feedSoupAni, 8);
                soupFrames[i].looping = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void playSoupFrames() {
        for (int i = 0; i < 6; i++) {
            soupFrames[i].setFrame(0);
        }
    }

    // === Event 2: FindThem + mirror ===
    private static void startFindThem() {
        loadFindThem();
        // Needs findThemAni, so it comes after loadFindThem; loadMirror depends on neither.
        loadFindThemExtra();
        loadMirror();
    }

    private static void playFindThem() {
        playFindThemFrames();
        playFindThemExtra();
    }

    private static void releaseFindThem() {
        if (findThemAni != null) {
            // Only findThemAni is released. The extra sprites and the mirror image are nulled
            // without a release call, because they own no Animation.
            findThemAni.release();
        }
        findThemAni = null;
        findThemFrames = null;
        findThemExtraFrames = null;
        mirrorImage = null;
    }

    private static void loadFindThem() {
        try {
            findThemAni = new Animation("FindThem.ani");
            findThemCount = findThemAni.frameCount;
            findThemFrames = new Sprite[findThemCount];
            for (int i = 0; i < findThemCount; i++) {
                findThemFrames[i] = new Sprite(findThemAni, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadMirror() {
        mirrorImage = ResourceUtil.loadImage("mirror.png");
    }

    private static void playFindThemFrames() {
        for (int i = 0; i < findThemCount; i++) {
            findThemFrames[i].setFrame(0);
        }
    }

    // === FindThemExtra: six non-looping copies of FindThem.ani frame 1 ===
    private static void loadFindThemExtra() {
        // Guarded like loadDodgeBird, so once built these six sprites stay until releaseFindThem
        // nulls them, even though loadFindThem assigns a new findThemAni on each id 2.
        if (findThemExtraFrames == null) {
            try {
                findThemExtraFrames = new Sprite[6];
                for (int i = 0; i < 6; i++) {
                    findThemExtraFrames[i] = new Sprite(findThemAni, 1);
                    findThemExtraFrames[i].looping = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void playFindThemExtra() {
        for (int i = 0; i < 6; i++) {
            findThemExtraFrames[i].setFrame(0);
        }
    }

    // === Event 15: DropFlower ===
    private static void startDropFlower() {
        loadDropFlower();
    }

    private static void playDropFlower() {
        playDropFlowerFrames();
    }

    private static void releaseDropFlower() {
        if (dropFlowerAni != null) {
            dropFlowerAni.release();
        }
        dropFlowerAni = null;
        dropFlowerFrames = null;
    }

    private static void loadDropFlower() {
        try {
            dropFlowerAni = new Animation("DropFlower.ani");
            dropFlowerCount = dropFlowerAni.frameCount;
            dropFlowerFrames = new Sprite[dropFlowerCount];
            for (int i = 0; i < dropFlowerCount; i++) {
                dropFlowerFrames[i] = new Sprite(dropFlowerAni, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void playDropFlowerFrames() {
        for (int i = 0; i < dropFlowerCount; i++) {
            dropFlowerFrames[i].setFrame(0);
        }
    }
}
