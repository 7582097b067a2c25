/*
 * Runs one dodge round. init with event 21 builds columns of obstacles and enters state 1, where
 * tick turns keyState into a flap flag. In state 1, update applies gravity and flap to the bird,
 * scrolls, then checks bounds, collisions and the finish in that order. State 2 keeps scrolling
 * while GameScreen's win timer advances, state 3 only advances the loss timer, and both paint the
 * scene with a caption at centerX, centerY. Obstacles keep fixed unscrolled positions while the
 * bird's x shrinks, and everything is drawn shifted by scrollOffset.
 */
import javax.microedition.lcdui.Graphics;

public final class Gameplay implements Screen {
    public static int centerX;
    public static int centerY;

    public int panelHeight;
    private int mode = 0;

    /**
     * birdX and birdY are the integer parts of the fixed-point fields, refreshed by >> 6 after
     * each step. That shift rounds toward negative infinity, so -160 fixed gives -3.
     */
    private int birdX;
    private int birdY;
    private int birdXFixed;
    private int birdYFixed;

    private int scrollSpeed;
    private int verticalSpeed;

    private int scrollStepFixed;
    private int verticalStep;

    /**
     * Each entry is unscrolled x, then y. Entries are grouped by column, so index 0 is in column
     * 0, the furthest left after shiftObstacles, and checkFinish relies on that.
     */
    private int[][] obstacles;
    private int obstacleCount;
    private int columnCount;

    private int flapVelocity;
    private int flapVelocityFixed;
    private int gravity;
    private int gravityFixed;

    /**
     * Read from GameScreen when this object is constructed, so GameScreen.init must already have
     * set the size.
     */
    private final int width = GameScreen.screenWidth;
    private final int halfWidth = GameScreen.screenWidth / 2;
    private final int twiceWidth = GameScreen.screenWidth * 2;

    private int columnSpacing;
    private int obstacleEndX;

    private boolean flapping;
    /**
     * Grows by the same fixed step that birdXFixed shrinks by, so the bird is drawn at a nearly
     * constant screen x while obstacles drawn at x + scrollOffset slide right.
     */
    private int scrollOffset;
    private int scrollOffsetFixed;
    private boolean moving;

    public int posX = 0, posY = 0;
    private int currentState;
    public long timerValue = 0;
    public long startTime = 0;
    public long duration = 10;
    public boolean timing = false;
    public boolean paused = false;
    public long pauseStart = 0;
    /**
     * Ten bands between y 16 and the panel; on a 128 high screen with no panel, drawGradient makes
     * each band 11 px and the last one 13.
     */
    private final int[] palette = {
        6533337, 7122651, 8104926, 9545698,
        11117286, 9545698, 13081836, 13867758,
        14391536, 14784497
    };

    private void updateTimer() {
        // A duration of -1000 or less leaves timerValue untouched, which is how setDuration(-1)
        // marks an untimed round.
        if (this.duration > -1000) {
            if (!this.timing) {
                this.timerValue = this.duration;
            } else {
                if (!this.paused) {
                    // Remaining time is duration minus the time since startTime, clamped at 0;
                    // while paused the value stays frozen.
                    this.timerValue = this.duration - (System.currentTimeMillis() - this.startTime);
                    if (this.timerValue < 0) {
                        this.timerValue = 0;
                    }
                }
            }
        }
    }

    private boolean isTimeUp() {
        // The > -1000 test keeps the untimed marker from counting as time up.
        if (this.timerValue <= 0 && this.timerValue > -1000) {
            return true;
        }
        return false;
    }

    private void startTimer() {
        // Called on every update in state 1; only the first call records startTime.
        if (!this.timing) {
            this.startTime = System.currentTimeMillis();
            this.timing = true;
            updateTimer();
        }
        if (this.paused) {
            this.paused = false;
        }
    }

    public final long getTimerValue() {
        return this.timerValue;
    }

    private void setDuration(int seconds) {
        this.resetTimer();
        // Converts seconds to milliseconds; -1 gives -1000, which also sets timerValue to the
        // untimed marker.
        this.duration = seconds * 1000;
        if (this.duration == -1000) {
            this.timerValue = -1000;
        }
    }

    private void resetTimer() {
        this.paused = false;
        this.timing = false;
        this.timerValue = 0;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void pause() {
        if (!this.paused) {
            this.paused = true;
            this.pauseStart = System.currentTimeMillis();
        }
    }

    public final void resume() {
        if (this.paused) {
            this.paused = false;
            // Shifts startTime by the paused span so the countdown continues from where it
            // stopped: a 300 ms pause moves startTime 300 ms later.
            this.startTime += System.currentTimeMillis() - this.pauseStart;
        }
    }

    public final int[] getPosition() {
        return new int[]{this.posX, this.posY};
    }

    private void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public Gameplay(int event, int param) {
        init(event, param);
    }

    private void setPanelHeight(int height) {
        this.panelHeight = height;
        updateLayout();
    }

    private void updateLayout() {
        centerX = GameScreen.screenWidth / 2;
        // centerY is the middle of the area between the 16 px top strip and the panel: 72 on a 128
        // high screen with no panel.
        centerY = ((GameScreen.screenHeight - this.panelHeight) - 16) / 2 + 16;
    }

    public final int getPanelHeight() {
        return this.panelHeight;
    }

    public final void init(int event, int param) {
        this.mode = param;
        // Only event 21 sets up a round. Any other event leaves currentState at 0, which tick,
        // update and paint ignore.
        switch (event) {
            case 21:
                initGame();
                setState(1);
                break;
        }
    }

    /**
     * Every call for state 2 or 3 starts the matching win or loss caption and pauses the
     * timer, even when already in that state.
     */
    public final void setState(int state) {
        switch (state) {
            case 2:
                GameScreen.beginWin(this.panelHeight);
                pause();
                break;
            case 3:
                GameScreen.beginLoss();
                pause();
                break;
        }
        this.currentState = state;
    }

    public final void tick() {
        switch (this.currentState) {
            case 1:
                // Flaps only while keyState is exactly the up bit or exactly 0x8000, the value
                // GameScreen stores for the 2 key. Combinations such as up with fire (0x101) do
                // not flap.
                if (!(GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768)) {
                    this.flapping = false;
                    break;
                }
                this.flapping = true;
                break;
        }
    }

    public final void update() {
        switch (this.currentState) {
            case 1:
                startTimer();
                // With the untimed duration that every mode sets, isTimeUp stays false.
                if (isTimeUp()) {
                    setState(3);
                }
                moveObstacles();
                // These checks run in order and each can call setState, so the later one wins:
                // checkFinish's state 2 replaces a crash's state 3 in the same update.
                checkBounds();
                checkCollision();
                checkFinish();
                break;
            case 2:
                // moveObstacles clears moving in state 2, so the bird stops falling while the
                // scrolling goes on.
                moveObstacles();
                GameScreen.advanceWinTimer();
                break;
            case 3:
                GameScreen.advanceLossTimer();
                break;
        }
        // Runs in every state; after setState has paused the timer, timerValue stays frozen.
        updateTimer();
    }

    public final void paint(Graphics g) {
        switch (this.currentState) {
            // Every state draws the panel, then the bird, then the obstacles, so obstacles are
            // painted over the bird.
            case 1:
                drawPanel(g);
                drawBird(g);
                drawObstacles(g);
                break;
            case 2:
                drawPanel(g);
                drawBird(g);
                drawObstacles(g);
                GameScreen.drawRank(g, centerX, centerY);
                break;
            case 3:
                drawPanel(g);
                drawBird(g);
                drawObstacles(g);
                GameScreen.drawRetryText(g, centerY);
                break;
        }
    }

    private void initGame() {
        setupGame();
    }

    private void setupGame() {
        setPanelHeight(0);
        setupMode();
        createObstacles();
        shiftObstacles();
        // scrollSpeed 50 becomes (50 << 6) / 20 = 160 below, that is 2.5 px per update;
        // verticalSpeed 0 starts the bird with no vertical motion.
        this.scrollSpeed = 50;
        this.verticalSpeed = 0;
        // positions and speeds are kept in fixed point with 6 fractional bits
        this.scrollStepFixed = (this.scrollSpeed << 6) / 20;
        this.verticalStep = (this.verticalSpeed << 6) / 20;
        // 39 and 24 are the bird width and height used by checkFinish and checkBounds; on 128 by
        // 128 the bird starts at x 79, y 60.
        this.birdX = (GameScreen.screenWidth - 39) - 10;
        this.birdY = (((GameScreen.screenHeight - this.panelHeight) - 16) - 24) / 2 + 16;
        this.birdXFixed = this.birdX << 6;
        this.birdYFixed = this.birdY << 6;
        // With gravity 15 and flapVelocity -30 these become 48 and -96. Each update adds 0.75 px
        // of downward speed, and a held flap gives a net -48, which is 0.75 px upward.
        this.gravityFixed = (this.gravity << 6) / 20;
        this.flapVelocityFixed = (this.flapVelocity << 6) / 20;
        this.scrollOffset = 0;
        this.scrollOffsetFixed = this.scrollOffset << 6;
        this.flapping = false;
        this.moving = false;
    }

    private void createObstacles() {
        // Rows at an eighth, a half and seven eighths of the play area, moved up 13 px: 17, 59 and
        // 101 on a 128 high screen with no panel.
        int[] yPositions = new int[]{
            16 + (((GameScreen.screenHeight - 16) - this.panelHeight) / 8) - 13,
            16 + (((GameScreen.screenHeight - 16) - this.panelHeight) / 2) - 13,
            16 + ((((GameScreen.screenHeight - 16) - this.panelHeight) * 7) / 8) - 13
        };
        this.obstacleCount = 0;
        int[] obstaclesPerColumn = new int[this.columnCount];
        for (int i = 0; i < this.columnCount; i++) {
            // Each column gets one or two obstacles, so the total lies between columnCount and
            // twice that.
            obstaclesPerColumn[i] = GameScreen.randomInt(2) + 1;
            this.obstacleCount += obstaclesPerColumn[i];
        }
        this.obstacles = new int[this.obstacleCount][2];
        int idx = 0;
        for (int i = 0; i < this.columnCount; i++) {
            switch (obstaclesPerColumn[i]) {
                case 1:
                    this.obstacles[idx][0] = (i * this.columnSpacing) + this.width + this.twiceWidth;
                    this.obstacles[idx][1] = yPositions[GameScreen.randomInt(3)];
                    idx++;
                    break;
                case 2:
                    this.obstacles[idx][0] = (i * this.columnSpacing) + this.width + this.twiceWidth;
                    this.obstacles[idx][1] = yPositions[GameScreen.randomInt(3)];
                    idx++;
                    this.obstacles[idx][0] = (i * this.columnSpacing) + this.width + this.twiceWidth;
                    this.obstacles[idx][1] = yPositions[GameScreen.randomInt(3)];
                    // Re-rolls until the second row differs from the first, so a column never
                    // stacks two obstacles on one row.
                    while (this.obstacles[idx][1] == this.obstacles[idx - 1][1]) {
                        this.obstacles[idx][1] = yPositions[GameScreen.randomInt(3)];
                    }
                    idx++;
                    break;
                default:
                    break;
            }
        }
        this.obstacleEndX = (((this.width + this.halfWidth) + (this.columnCount * this.columnSpacing)) + this.twiceWidth);
    }

    private void shiftObstacles() {
        // With three columns obstacleEndX is 718, so the shift is -590 and the columns land at x
        // -206, -116 and -26 before scrolling.
        int shift = GameScreen.screenWidth - this.obstacleEndX;
        for (int i = 0; i < this.obstacles.length; i++) {
            this.obstacles[i][0] += shift;
        }
    }

    private void moveObstacles() {
        if (this.moving) {
            if (this.flapping) {
                this.verticalStep += this.flapVelocityFixed;
            }
            this.verticalStep += this.gravityFixed;
            this.birdYFixed += this.verticalStep;
            this.birdY = this.birdYFixed >> 6;
        } else if (this.birdX < 130 && this.currentState != 2) {
            this.moving = true;
        }
        // If moving was still set when a win began, one last fall step runs above before this
        // clears it.
        if (this.currentState == 2) {
            this.moving = false;
        }
        this.birdXFixed -= this.scrollStepFixed;
        this.birdX = this.birdXFixed >> 6;
        this.scrollOffsetFixed += this.scrollStepFixed;
        this.scrollOffset = this.scrollOffsetFixed >> 6;
    }

    private void checkBounds() {
        // Lost only when the bird is fully out of the play area: its top below the panel edge or
        // its bottom above y 16.
        if (this.birdY > (GameScreen.screenHeight - this.panelHeight) || (this.birdY + 24) < 16) {
            setState(3);
        }
    }

    private void checkFinish() {
        // Won once column 0, the last to reach the bird, has scrolled past the bird's right edge.
        // With three columns that needs birdX below -245, about 130 updates at 2.5 px each.
        if (this.birdX + 39 < this.obstacles[0][0]) {
            setState(2);
        }
    }

    private void checkCollision() {
        for (int i = 0; i < this.obstacles.length; i++) {
            // Both boxes use unscrolled x, which stays consistent because birdX shrinks by the
            // same amount that scrollOffset grows. The bird box is inset from its 39 by 24 size.
            if (overlaps(this.birdX + 7, this.birdY + 2, 25, 19, this.obstacles[i][0] + 1, this.obstacles[i][1] + 6, 22, 14)) {
                setState(3);
            }
        }
    }

    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Same test as GameScreen.rectsOverlap.
        if (x2 < x1) {
            if (y2 < y1) {
                if (x1 - x2 < w2 && y1 - y2 < h2) {
                    return true;
                }
            } else if (x1 - x2 < w2 && y2 - y1 < h1) {
                return true;
            }
        } else if (y2 < y1) {
            if (x2 - x1 < w1 && y1 - y2 < h2) {
                return true;
            }
        } else if (x2 - x1 < w1 && y2 - y1 < h1) {
            return true;
        }
        return false;
    }

    private void drawPanel(Graphics g) {
        GameScreen.setFullClip(g);
        GameScreen.drawGradient(g, this.palette, 16, GameScreen.screenHeight - this.panelHeight);
    }

    private void drawObstacles(Graphics g) {
        for (int i = 0; i < this.obstacles.length; i++) {
            // Obstacles are drawn only while their scrolled x lies between -37 and the screen
            // width. All of them share sprite 1, and nextFrame runs once per paint, so they
            // animate in step.
            if (this.obstacles[i][0] + this.scrollOffset > -37 && this.obstacles[i][0] + this.scrollOffset < GameScreen.screenWidth) {
                AnimationBank.dodgeBirdFrames[1].draw(g, this.obstacles[i][0] + this.scrollOffset, this.obstacles[i][1]);
            }
        }
        // Skipping nextFrame in state 3 freezes the scene on a loss.
        if (this.currentState != 3) {
            AnimationBank.dodgeBirdFrames[1].nextFrame();
        }
    }

    private void drawBird(Graphics g) {
        // Needs AnimationBank to have handled id 21, so that dodgeBirdFrames holds at least two
        // sprites.
        AnimationBank.dodgeBirdFrames[0].draw(g, this.birdX + this.scrollOffset, this.birdY);
        if (this.currentState != 3) {
            AnimationBank.dodgeBirdFrames[0].nextFrame();
        }
    }

    /**
     * Modes 0 to 3 differ only in column count, from 3 to 6. Any other mode sets no columns, and
     * checkFinish needs at least one obstacle.
     */
    private void setupMode() {
        switch (this.mode) {
            case 0:
                this.gravity = 15;
                this.flapVelocity = -30;
                this.columnCount = 3;
                this.columnSpacing = 90;
                setDuration(-1);
                setPosition(-1, -1);
                return;
            case 1:
                this.gravity = 15;
                this.flapVelocity = -30;
                this.columnCount = 4;
                this.columnSpacing = 90;
                setDuration(-1);
                setPosition(-1, -1);
                return;
            case 2:
                this.gravity = 15;
                this.flapVelocity = -30;
                this.columnCount = 5;
                this.columnSpacing = 90;
                setDuration(-1);
                setPosition(-1, -1);
                return;
            case 3:
                this.gravity = 15;
                this.flapVelocity = -30;
                this.columnCount = 6;
                this.columnSpacing = 90;
                setDuration(-1);
                setPosition(-1, -1);
                return;
            default:
                return;
        }
    }
}
