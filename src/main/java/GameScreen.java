/*
 * Runs the game on a thread started by init and forwards tick, update, paint and hide to one
 * GameEngine; destroyApp is called once running turns false. Key callbacks store one shared
 * keyState that screens such as Gameplay poll rather than receiving events. The static helpers
 * form a toolkit for the screens: win and loss timers that call GameFlow after 2000 units,
 * clip-and-offset drawing of strips from tileImage and iconImage, and a banner run by
 * startMessage, then updateMessage per update and drawMessage per paint. They also save and load
 * progress in the record store and read string tables by index.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that drives the game from its own thread, with about one tick and repaint
 * every 50 ms. Its static part is the state the screens share: the rank and retry captions, the
 * sliding message banner, border and icon tiles, saved progress and text loading.
 */
public final class GameScreen extends FullCanvas implements Runnable, Screen {

    /**
     * Built in init before the thread starts, so run never finds it null; tick, update, paint and
     * hideNotify all forward to it.
     */
    public GameEngine engine;
    public int posX = 0, posY = 0;
    /**
     * Fixed at 128 by init rather than read from the canvas. Gameplay copies screenWidth into
     * final fields when it is constructed, so init must run first.
     */
    public static int screenWidth, screenHeight;
    /**
     * Holds one code at a time, except for the direction and fire bits, which are ORed together;
     * any key release sets it back to 0.
     */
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
        // Set before GameEngine is constructed, so anything it builds reads the fixed size.
        screenWidth = 128;
        screenHeight = 128;
        engine = new GameEngine(this);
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
            // The sleep covers only what the work leaves of 50 ms. A pass of 12 ms for tick,
            // repaint and flush sleeps 38 ms, while a pass of 50 ms or more starts the next at
            // once with no catch-up.
            long startTime = System.currentTimeMillis();
            tick();
            repaint();
            if (GameEngine.renderMode == 1) {
                // With renderMode 1 this waits for paint to finish, so drawing counts toward the
                // measured time; otherwise repaint only queues it.
                serviceRepaints();
            }
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < 50) {
                try {
                    Thread.sleep(50 - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on the game thread once running is false.
        GameMIDlet.midlet.destroyApp(false);
    }

    public static int getKeyState() {
        return keyState;
    }

    public final void keyPressed(int keyCode) {
        int action;
        // This branch does not return, so the chain below still runs for -10, and its final else
        // ORs any game action onto -64.
        if (keyCode == -10) {
            keyState = -64;
        }
        // Number, star and pound keys replace keyState outright, so when two such keys are held
        // only the later press counts.
        if (keyCode == -6) {
            keyState = 1024;
        } else if (keyCode == -7) {
            keyState = 2048;
        } else if (keyCode == KEY_NUM0) {
            keyState = 0x1000; // 0 key
        } else if (keyCode == KEY_NUM1) {
            keyState = 0x4000;
        } else if (keyCode == KEY_NUM2) {
            keyState = 0x8000; // 2 key
        } else if (keyCode == KEY_NUM3) {
            keyState = -32768;
        } else if (keyCode == KEY_NUM4) {
            keyState = -16384; // 4 key
        } else if (keyCode == KEY_NUM5) {
            keyState = -4096;
        } else if (keyCode == KEY_NUM6) {
            keyState = -8192; // 6 key
        } else if (keyCode == KEY_NUM7) {
            keyState = -2048;
        } else if (keyCode == KEY_NUM8) {
            keyState = -1024; // 8 key
        } else if (keyCode == KEY_NUM9) {
            keyState = -256;
        } else if (keyCode == KEY_STAR) {
            keyState = 0x2000; // * key
        } else if (keyCode == KEY_POUND) {
            keyState = -128;    // # key
        } else {
            // Directions and fire are added to what is already there. Up then right gives 0x01 |
            // 0x08 = 0x09, and a direction pressed while a number key is held is ORed onto that
            // key's code.
            action = getGameAction(keyCode);
            if (action == UP) {
                keyState |= 0x01;   // UP
            }
            if (action == DOWN) {
                keyState |= 0x02;   // DOWN
            }
            if (action == LEFT) {
                keyState |= 0x04;   // LEFT
            }
            if (action == RIGHT) {
                keyState |= 0x08;   // RIGHT
            }
            if (action == FIRE) {
                keyState |= 0x100;  // FIRE
            }
        }
    }

    public static void clearKeys() {
        keyState = 0;
    }

    public final void keyReleased(int keyCode) {
        // Clears every key whatever keyCode went up, so releasing one of two held keys drops both.
        keyState = 0;
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // Also reached from GameMIDlet.pauseApp, not only from the platform.
        this.engine.hide();
    }

    /**
     * Paints synchronously whatever renderMode is.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    public static Random random = new Random();

    public static int winTimer;

    public static int lossTimer;

    /**
     * pickRankText chooses one of these at random for each win.
     */
    public static String[] rankTexts = {
        "FANTASTIC", "NICE", "GOOD"
    };

    public static String rankText;

    public static String retryText;

    public static final int[] colorsDark = {
        0x88C9E6, 0x73C3E7, 0x6AC0E7, 0x5BBCE7
    };

    public static final int[] colorsMid = {
        0xFCD7F0, 0xFAC3E4, 0xF9B9DF, 0xF799CB
    };

    public static final int[] colorsLight = {
        0xD8FBB5, 0xD1F9AD, 0xC9F6A5, 0xC1F39D
    };

    public static final int[] colorsBright = {
        0xFED4A8, 0xFDC394, 0xFCAD7B, 0xFCA36F
    };

    public static final int[] singleColor = {
        0x73C3E7
    };

    /**
     * Strip read by the border helpers at fixed x offsets. Each helper calls getHeight on it, so
     * it must be loaded before any of them runs.
     */
    public static Image tileImage;

    public static Image iconImage;

    public static Font font = Font.getDefaultFont();

    public static int textWidth = 0;

    /**
     * Counts up by 50 per updateMessage call while pausing; startMessage and the phase changes set
     * it back to 0.
     */
    public static int phaseTimer = 0;

    public static int textTargetX = 0;

    public static int targetY = 0;

    public static String message = "";

    public static int messageX = 0;

    public static int messageY = 0;

    /**
     * barTop and barBottom start at targetY and open by 4 px each way per update, up to topLimit
     * and bottomLimit 20 px either side, then close back.
     */
    public static int barTop = 0;

    public static int barBottom = 0;

    public static int topLimit = 0;

    public static int bottomLimit = 0;

    /**
     * Phase flags for updateMessage. startMessage sets only slidingIn, and each phase hands over
     * to the next in the order slidingIn, holding, pausing, exiting, slidingOut.
     */
    public static boolean slidingIn = true;

    public static boolean holding = false;

    public static boolean pausing = false;

    public static boolean slidingOut = false;

    public static boolean exiting = false;

    public static int hearts = 0;

    /**
     * Must be assigned before startMessage and drawMessage, which use its line height, text width
     * and drawing.
     */
    public static TextRenderer renderer;

    public static String storyFirstAttText;
    public static String helpText;
    public static String aboutText;
    public static String storyText;
    public static String storyCleanText;
    public static String miniGameText;
    public static String challengeFirstText;
    public static String challengeText;

    public static int challengeRound = 0;
    /**
     * The length of this array and of firstAttemptFlags fixes the save layout, since both save and
     * load walk them by length.
     */
    public static boolean[] unlockedCharacters = new boolean[4];

    public static boolean[] firstAttemptFlags = new boolean[4];

    public static boolean challengeFirstAttempt = true;
    public static boolean challengeUnlocked = false;

    public static int bestRecord = 0;
    public static int lastRecord = 0;

    public static int randomInt(int bound) {
        // Gives 0 to bound - 1 for a positive bound; a bound of 0 throws ArithmeticException.
        return Math.abs(random.nextInt()) % bound;
    }

    private static void checkWinTimer() {
        // At 50 per tick this is reached after 40 ticks. The callback then fires on every later
        // tick until beginWin resets the timer.
        if (winTimer >= 2000) {
            GameFlow.onWinTimerEnd();
        }
    }

    private static void checkLossTimer() {
        // Same rule as the win timer; only beginLoss resets it.
        if (lossTimer >= 2000) {
            GameFlow.onLossTimerEnd();
        }
    }

    public static void beginWin(int avatarIdx) {
        // Resetting to 0 means the callback fires again 40 advances after this call.
        winTimer = 0;

        pickRankText();
    }

    public static void beginLoss() {
        lossTimer = 0;

        setRetryText();
    }

    public static void advanceWinTimer() {
        winTimer += 50;
        checkWinTimer();
    }

    public static void advanceLossTimer() {
        lossTimer += 50;
        checkLossTimer();
    }

    /**
     * Draws the width by height region at srcX, srcY to destX, destY by clipping to the
     * destination box and offsetting the whole image. Under the 180-degree turn the region's
     * offset is measured from the far corner: in a 45 px wide image, srcX 27 and width 9 put the
     * image 45 - 27 - 9 = 9 px left of destX. Other rotation values set no clip and draw nothing.
     */
    private static void drawImagePart(Graphics g, Image srcImg, int srcX, int srcY, int width, int height, int rotation, int destX, int destY) {

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        switch (rotation) {
        case 0:
            g.setClip(destX, destY, width, height);
            dg.drawImage(srcImg, destX - srcX, destY - srcY, 0, 0);
            break;

        case 2:

            // rotated by 180 degrees, so the source region is mirrored
            g.setClip(destX, destY, width, height);
            dg.drawImage(srcImg, destX - (srcImg.getWidth() - srcX - width), destY - (srcImg.getHeight() - srcY - height), 0, 180);
            break;
        }
    }

    public static void drawRank(Graphics g, int charIdx, int y) {
        drawRankLine(g, y);
    }

    private static void drawRankLine(Graphics g, int y) {
        // rankText must be set by beginWin first, because stringWidth throws on null. On a 128
        // wide screen a 40 px caption starts at x 44.
        drawShadowedText(g, rankText, (GameScreen.screenWidth - font.stringWidth(rankText)) / 2, y - 10);
    }

    public static void drawRetryText(Graphics g, int y) {
        drawShadowedText(g, retryText, (GameScreen.screenWidth - font.stringWidth(retryText)) / 2, y - 10);
    }

    private static void pickRankText() {

        rankText = rankTexts[randomInt(3)];
    }

    private static void setRetryText() {
        retryText = "TRY AGAIN";
    }

    public static void drawGradient(Graphics g, int[] colors, int startY, int endY) {
        setFullClip(g);

        // Each band starts at startY + i * ((endY - startY) / colors.length) and is filled down to
        // endY, so later colours paint over the lower part and the last band takes the rounding
        // remainder. Four colours over 16 to 128 give band tops of 16, 44, 72 and 100.
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            g.fillRect(0, startY + i * ((endY - startY) / colors.length), GameScreen.screenWidth, endY - (startY + i * ((endY - startY) / colors.length)));
        }
    }

    public static void setFullClip(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public static void drawBottomLeftBorder(Graphics g) {

        setFullClip(g);

        // The image is drawn at x -31 under a 10 px clip, so image columns 31 to 40 show at the
        // left edge.
        g.setClip(0, GameScreen.screenHeight - tileImage.getHeight(), 10, tileImage.getHeight());
        g.drawImage(tileImage, -21 - 10, GameScreen.screenHeight - tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Cells are 9×9 in a row of iconImage. Each case shifts the image so the chosen cell lies
     * under the clip at x, y. Other tileIdx or slotIdx values draw nothing.
     */
    public static void drawIcon(Graphics g, int x, int y, int tileIdx, int slotIdx) {

        if (tileIdx == 0) {
            // For tileIdx 0, slots 0, 1 and 3 show the cells at image x 9, 18 and 0, and slot 2
            // shows cell 0 turned 180 degrees.
            switch (slotIdx) {
            case 0:
                g.setClip(x, y, 9, 9);
                g.drawImage(iconImage, x - 9, y, Graphics.TOP | Graphics.LEFT);
                return;
            case 1:
                g.setClip(x, y, 9, 9);
                g.drawImage(iconImage, x - 9 - 9, y, Graphics.TOP | Graphics.LEFT);
                return;
            case 2:
                setFullClip(g);
                drawImagePart(g, iconImage, 0, 0, 9, 9, 2, x, y);
                break;
            case 3:
                g.setClip(x, y, 9, 9);
                g.drawImage(iconImage, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            }
        } else if (tileIdx == 1) {
            // For tileIdx 1, slots 0, 1 and 3 show the cells at image x 36, 45 and 27, and slot 2
            // shows cell 27 turned 180 degrees.
            switch (slotIdx) {
            case 0:
                g.setClip(x, y, 9, 9);
                g.drawImage(iconImage, x - 18 - 9 - 9, y, Graphics.TOP | Graphics.LEFT);
                return;
            case 1:
                g.setClip(x, y, 9, 9);
                g.drawImage(iconImage, x - 18 - 18 - 9, y, Graphics.TOP | Graphics.LEFT);
                return;
            case 2:
                setFullClip(g);
                drawImagePart(g, iconImage, 27, 0, 9, 9, 2, x, y);
                break;
            case 3:
                g.setClip(x, y, 9, 9);
                g.drawImage(iconImage, x - 9 - 9 - 9, y, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
    }

    public static void drawBottomRightBorder(Graphics g) {
        // On a 128 wide screen the image sits at x 79 and the 7 px clip at x 121, so image columns
        // 42 to 48 show in the corner.
        g.setClip(GameScreen.screenWidth - 7, GameScreen.screenHeight - tileImage.getHeight(), 7, tileImage.getHeight());
        g.drawImage(tileImage, GameScreen.screenWidth - (21 + 7) * 2 + 7, GameScreen.screenHeight - tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public static void drawLeftEdge(Graphics g) {
        g.setClip(0, GameScreen.screenHeight - tileImage.getHeight(), 11, tileImage.getHeight());
        // Drawn at x -10 under an 11 px clip, which shows image columns 10 to 20.
        g.drawImage(tileImage, -10, GameScreen.screenHeight - tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public static void drawEdgePair(Graphics g, int edgeWidth, int y) {

        // Both sides show image columns 21 to 30: the left one as stored at x edgeWidth, the right
        // one turned 180 degrees.
        g.setClip(edgeWidth, y, 10, tileImage.getHeight());

        g.drawImage(tileImage, -21 + edgeWidth, y, Graphics.TOP | Graphics.LEFT);

        g.setClip(GameScreen.screenWidth - edgeWidth - 10 - 1, y, 10, tileImage.getHeight());
        drawImagePart(g, tileImage, 21, 0, 10, tileImage.getHeight(), 2, GameScreen.screenWidth - edgeWidth - 10 - 1, y);
    }

    public static void drawRepeatedBorder(Graphics g, int x, int y, int width) {

        // Fills the middle with (width - 15) / 5 + 1 copies of image columns 5 to 9, placed 5 px
        // apart from x + 5, and the caps drawn afterwards cover any overrun. For width 40 that is
        // 6 copies across x + 5 to x + 35, then the left cap at x and the right cap at x + 30,
        // which is image columns 0 to 9 turned 180 degrees.
        for (int i = 0; i <= (width - 10 - 5) / 5; i++) {
            g.setClip(x + 5 + i * 5, y, 5, tileImage.getHeight());
            g.drawImage(tileImage, x + 5 + i * 5 - 5, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x, y, 5, tileImage.getHeight());
        g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);

        setFullClip(g);
        drawImagePart(g, tileImage, 0, 0, 10, tileImage.getHeight(), 2, x + width - 5 - 5, y);
    }

    public static void drawBottomBar(Graphics g) {
        setFullClip(g);
        g.setColor(0x9F2445);
        // A 60 px band across the bottom, with a 2 px line along its top edge.
        g.fillRect(0, GameScreen.screenHeight - 60, GameScreen.screenWidth, 60);
        g.setColor(0xF5EE4F);
        g.fillRect(0, GameScreen.screenHeight - 60, GameScreen.screenWidth, 2);
    }

    public static void drawShadowedText(Graphics g, String text, int x, int y) {
        setFullClip(g);
        g.setFont(font);

        // The dark copy is drawn at the four one-pixel offsets before the bright copy, so the
        // outline shows only around the glyphs.
        g.setColor(0x470119);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xF4FF44);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawPlainText(Graphics g, String text, int x, int y) {
        setFullClip(g);
        g.setFont(font);

        g.setColor(0xF4FF44);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Layout, 18 bytes: 4 first-attempt flags, 4 unlocked flags, challengeUnlocked,
     * challengeFirstAttempt, then bestRecord and lastRecord as 4-byte ints. loadProgress must read
     * in the same order.
     */
    public static void saveProgress() {
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < firstAttemptFlags.length; i++) {
                dos.writeBoolean(firstAttemptFlags[i]);
            }
            for (int i = 0; i < unlockedCharacters.length; i++) {
                dos.writeBoolean(unlockedCharacters[i]);
            }

            dos.writeBoolean(challengeUnlocked);

            dos.writeBoolean(challengeFirstAttempt);

            dos.writeInt(bestRecord);
            dos.writeInt(lastRecord);
            byte[] buf = baos.toByteArray();

            // DataOutputStream writes straight through to baos, so toByteArray already holds every
            // byte before the streams are closed.
            ResourceUtil.saveRecord("Princess", buf, 0, buf.length);

            dos.close();
            baos.close();
        } catch (Exception exception) {
            System.out.println("save rms error!!!");
            exception.printStackTrace();

        }
    }

    public static void loadProgress() {

        // Defaults are set first. With a missing or short record, the values read before the
        // failure are kept and the rest stay at their defaults.
        resetProgress();
        try {

            byte[] buf = ResourceUtil.loadRecord("Princess");

            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);

            for (int i = 0; i < firstAttemptFlags.length; i++) {
                firstAttemptFlags[i] = dis.readBoolean();
            }
            for (int i = 0; i < unlockedCharacters.length; i++) {
                unlockedCharacters[i] = dis.readBoolean();
            }
            challengeUnlocked = dis.readBoolean();
            challengeFirstAttempt = dis.readBoolean();
            bestRecord = dis.readInt();
            lastRecord = dis.readInt();

            dis.close();
            bais.close();
        } catch (Exception exception) {
            System.out.println("load rms error!!!");
            exception.printStackTrace();

        }
    }

    public static void deleteProgress() {
        ResourceUtil.deleteRecordStore("Princess");

        // Also resets the values in memory, so play continues on defaults without a reload.
        resetProgress();
    }

    /**
     * Every first-attempt flag starts set; only the first character is unlocked.
     */
    private static void resetProgress() {
        for (int i = 0; i < firstAttemptFlags.length; i++) {
            firstAttemptFlags[i] = true;
        }
        for (int i = 0; i < unlockedCharacters.length; i++) {
            if (i == 0) {
                unlockedCharacters[i] = true;
            } else {
                unlockedCharacters[i] = false;
            }
        }
        challengeUnlocked = false;
        challengeFirstAttempt = true;
        bestRecord = 0;
        lastRecord = 0;
    }

    public static void startMessage(int barY, String msg) {
        phaseTimer = 0;
        targetY = barY;
        message = msg;

        messageX = GameScreen.screenWidth;
        // The text starts just past the right edge, and messageY sits half a line above barY so
        // the text is centred on it.
        messageY = barY - renderer.lineHeight / 2;
        topLimit = barY - 20;
        bottomLimit = barY + 20;
        barTop = barY;
        barBottom = barY;
        slidingIn = true;
        holding = false;
        slidingOut = false;
        exiting = false;
        pausing = false;
        textWidth = renderer.getTextWidth(msg);
        // The target is the centred x: a 60 px message on a 128 wide screen stops at x 34.
        textTargetX = GameScreen.screenWidth / 2 - textWidth / 2;
    }

    // bars open, text slides in, waits, slides out, bars close; true once finished
    public static boolean updateMessage() {
        // The phase checks are separate ifs, so when a phase ends, the next phase runs in the same
        // call. With limits 20 px out, the bars reach them after five calls, and the sixth call
        // snaps them and moves the text its first 10 px.
        if (slidingIn) {
            if (barTop > topLimit) {
                barTop -= 4;
                barBottom += 4;
            } else {
                barTop = topLimit;
                barBottom = bottomLimit;
                slidingIn = false;
                holding = true;
            }
        }

        if (holding) {
            // From 128 to a target of 34 takes ten calls of 10 px, the last one clamped.
            messageX -= 10;
            if (messageX <= textTargetX) {
                messageX = textTargetX;
                holding = false;
                pausing = true;
                phaseTimer = 0;
            }
        }

        if (pausing) {
            // Counting from 0 in steps of 50, the wait lasts 20 calls and the 21st switches to
            // exiting.
            if (phaseTimer < 1000) {
                phaseTimer += 50;
            } else {
                phaseTimer = 0;
                pausing = false;
                exiting = true;
            }
        }

        if (exiting) {
            // Moves until the text's right edge reaches 0, then parks it at -textWidth.
            if (messageX + textWidth > 0) {
                messageX -= 10;
            } else {
                messageX = -textWidth;
                exiting = false;
                slidingOut = true;
                phaseTimer = 0;
            }
        }

        if (slidingOut) {
            // Only this branch returns true. Afterwards every phase flag is false, so later calls
            // change nothing and return false.
            if (barTop >= targetY) {
                barTop = targetY;
                barBottom = targetY;
                slidingOut = false;
                return true;
            } else {
                barTop += 4;
                barBottom -= 4;
            }
        }
        return false;
    }

    public static void drawMessage(Graphics g) {
        // The black band is painted only while the bars are open, in two halves that meet at
        // targetY; the text is drawn on every call.
        if (barTop != targetY) {
            setFullClip(g);
            g.setColor(0);
            g.fillRect(0, barTop, GameScreen.screenWidth, targetY - barTop);
            g.fillRect(0, targetY, GameScreen.screenWidth, barBottom - targetY);
        }
        renderer.drawText(g, message, messageX, messageY);
    }

    public static boolean isInside(int srcX, int srcY, int srcW, int srcH, int destX, int destY, int destW, int destH) {
        // Containment is strict: src 0, 0, 10, 10 with dest 0, 2, 4, 4 returns false because destX
        // equals srcX.
        if (destX > srcX && destY > srcY && destX + destW < srcX + srcW && destY + destH < srcY + srcH) {
            return true;
        }
        return false;
    }

    public static boolean rectsOverlap(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h) {
        // Branches on which rectangle starts further left and further up, then requires the gap
        // between the origins on each axis to be smaller than the size of the rectangle that
        // starts first; edges that only touch do not overlap. For r1 at 10, 10 and r2 at 12, 8,
        // both 5 by 5, it tests 12 - 10 < 5 and 10 - 8 < 5 and returns true.
        if (r2x < r1x) {
            if (r2y < r1y) {
                if (r1x - r2x < r2w && r1y - r2y < r2h) {
                    return true;
                }
                return false;
            }
            if (r1x - r2x < r2w && r2y - r1y < r1h) {
                return true;
            }
            return false;
        }
        if (r2y < r1y) {
            if (r2x - r1x < r1w && r1y - r2y < r2h) {
                return true;
            }
            return false;
        }
        if (r2x - r1x < r1w && r2y - r1y < r1h) {
            return true;
        }
        return false;
    }

    private static String loadStringEntry(String filename, int entryIdx) {
        // Reads the resource String/ plus filename as a sequence of readUTF strings, each with a
        // two-byte length prefix, and skips entryIdx of them, so entry 2 is the third string. Any
        // error, including an index past the end, returns "Err", and the file is read again on
        // every call.
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ResourceUtil.readResourceBytes(new StringBuffer().append("String/").append(filename).toString())));
            for (int i = 0; i < entryIdx; i++) {
                dis.readUTF();
            }
            return dis.readUTF();
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Err:").append(filename).toString());
            return "Err";
        }
    }

    public static void loadStoryTexts(int levelIdx) {
        storyFirstAttText = loadStringEntry("StoryModeFirstAtt.str", levelIdx);
        storyText = loadStringEntry("StoryMode.str", levelIdx);
    }

    public static void loadMiniGameText(int gameIdx) {
        miniGameText = loadStringEntry("MiniGameStory.str", gameIdx);
    }

    public static void loadStoryCleanText(int levelIdx) {
        storyCleanText = loadStringEntry("StoryModeClean.str", levelIdx);
        // Level 3 has entry 4 appended while challengeUnlocked is false.
        if (levelIdx == 3 && !challengeUnlocked) {
            storyCleanText = new StringBuffer().append(storyCleanText).append(loadStringEntry("StoryModeClean.str", 4)).toString();
        }
    }

    public static void clearStoryTexts() {
        // Help, about and challenge texts stay loaded.
        storyFirstAttText = null;
        storyText = null;
        storyCleanText = null;
        miniGameText = null;
    }

    private static void loadChallengeTexts() {
        challengeFirstText = loadStringEntry("ChallengeModeFirstAtt.str", 0);
        challengeText = loadStringEntry("ChallengeMode.str", 0);
    }

    public static void loadHelpTexts() {
        helpText = loadStringEntry("Help.str", 0);
        String[] aboutLines = new String[2];
        for (int i = 0; i < aboutLines.length; i++) {
            aboutLines[i] = loadStringEntry("About.str", i);
        }
        // strGameVersion must be set first, by GameMIDlet.VSERV_BCI_orgApp_Start_000, because
        // StringBuffer.append turns a null into the text "null".
        aboutText = new StringBuffer().append(aboutLines[0]).append(GameMIDlet.strGameVersion).append(aboutLines[1]).toString();
        loadChallengeTexts();
    }
}
