/*
 * Runs two timed mini-games on one object, chosen by the event passed to init. In the soup game a
 * single key press must land while a bouncing icon sits inside a narrow window. In the flower game
 * a walking figure throws items that must fall into a central basket. tick reads input, update
 * advances motion and timers, and paint draws; all three branch on one shared integer state, and
 * paint also advances animations and can change that state. Positions move in fixed point with six
 * fractional bits and are shifted back to whole pixels after each step, while a pausable
 * millisecond countdown ends either game in a loss when it runs out.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen implements Screen {
  private static final int FACING_RIGHT = 0;

  private static final int MOVING_UP = 2;

  private static final int MOVING_DOWN = 3;

  /**
   * Milliseconds left, floored at 0 by updateRemaining; -1000 marks a level with no time limit,
   * which isExpired never treats as expired.
   */
  public long remainingMillis = 0L;

  public long startTime = 0L;

  /**
   * Length of the countdown in milliseconds; setDuration stores seconds times 1000, so
   * setDuration(-1) yields the -1000 no-limit value.
   */
  public long duration = 10L;

  public boolean running;

  public boolean paused;

  /**
   * Wall-clock time of the last pause; resume shifts startTime by the time elapsed since then.
   */
  public long pauseStart;

  /**
   * FACING_RIGHT or 1 for facing left; bounceHero flips it at the screen edges, and
   * spawnProjectile and drawHero offset positions by it.
   */
  private byte heroDirection = FACING_RIGHT;

  /**
   * MOVING_UP or MOVING_DOWN; the soup game flips it at both ends of the bounce, while a flower
   * throw sets it to MOVING_UP so the figure rises.
   */
  private byte verticalMode = MOVING_UP;

  /**
   * Grows by 50 per update in state 49, which moves to the final loss state once it reaches 2000.
   */
  private int waitTimer = 0;

  /**
   * Difficulty index read by loadSoupLevel and loadFlowerLevel; only 0 to 3 match a case, and any
   * other value leaves the level fields as they were.
   */
  private int level = 0;

  private int heroX = 0;
  
  private int heroY = 0;
  
  // Hero position in 1/64 pixel units
  private int heroPixelX = 0;
  
  private int heroPixelY = 0;
  
  /**
   * Number of items caught in the basket so far; copied into posX after each catch.
   */
  private int caughtCount = 0;

  /**
   * Horizontal distance the flower figure covers in 20 updates; forwardSpeed is derived from it.
   */
  private int moveRange;

  private int forwardSpeed;

  private int backwardSpeed;

  private int riseSpeed;

  private int fallSpeed;

  private int startX;

  private int startY;

  /**
   * Five slots per array, one per throw; currentIndex picks the slot in play, which is enough for
   * the largest spawnCount of 5.
   */
  private boolean[] fired;

  private boolean[] landed;

  private int[] projectileX;

  private int[] projectileY;

  private int[] projectileXFixed;

  private int[] projectileYFixed;

  /**
   * Slot of the item being thrown; it advances only on a catch, so a missed throw reuses the same
   * slot.
   */
  private int currentIndex;

  /**
   * Catches needed to win the flower level: 1, 2, 3 or 5 by level.
   */
  private int spawnCount;

  /**
   * Fall speed of a thrown item in 1/64 pixel units per update: 512 is 8 pixels.
   */
  private int ySpeed;

  /**
   * Sideways drift per update of a thrown item, (spawnSide << 6) / 20; zero on level 0.
   */
  private int xSpeed;

  private int initialX;

  private int initialY;

  /**
   * Flyer velocity in 1/64 pixel units; panSpeedX is computed exactly like xSpeed, and panSpeedY
   * of 64 moves the flyer one pixel down per update.
   */
  private int panSpeedX;

  private int panSpeedY;

  private int targetX;
  
  private int targetY;
  
  /**
   * Top-left of the soup game's body sprite; windowTop, the steam dots and the target's draw x are
   * placed relative to it.
   */
  private int bodyX;
  
  private int bodyY;
  
  private int targetDrawX;
  
  private int targetDrawY;
  
  /**
   * Popup cycle counter: grows by 50 per update up to timerLimit while idle, and up to 500 while
   * the popup is showing.
   */
  private int timer;
  
  private int timerLimit;
  
  /**
   * Distance above the bottom panel of the highest point of the soup icon's bounce; jumpHeight
   * sets how fast the icon moves, not how high.
   */
  private int groundOffset;
  
  private int jumpHeight;
  
  /**
   * Offset from bodyY down to the top of the feeding window.
   */
  private int hudOffset;
  
  /**
   * Bounds, in the same units as timer, of the random idle time before the next popup.
   */
  private int maxDelay;
  
  private int minDelay;
  
  /**
   * Signed value: its sign picks the side the flyer starts on and the direction of drift, and its
   * magnitude scales xSpeed and panSpeedX.
   */
  private int spawnSide;
  
  /**
   * Width of the basket opening; hitLeft is centred on centerX - 1, and the item's point at x + 2
   * must fall strictly inside it.
   */
  private int hitWidth;
  
  private int hitLeft;
  
  /**
   * Decorative flyer position in pixels and in 1/64 pixels; it is drawn only when flying is set,
   * but it moves either way.
   */
  private int flyerX;
  
  private int flyerY;
  
  private int flyerXFixed;
  
  private int flyerYFixed;
  
  /**
   * True while the popup animation plays; a press during this time is a loss even when the icon is
   * inside the window.
   */
  private boolean waiting;
  
  /**
   * Updates spent in the soup win state; drawSteam starts dot i once this exceeds 3 * i.
   */
  private int effectCount;
  
  /**
   * Slots whose item has landed in the basket; drawCaughtProjectiles keeps drawing them for the
   * rest of the level.
   */
  private boolean[] reachedFlags;
  
  /**
   * Height of the band below windowTop in which a press wins; the strict comparisons in tryFeed
   * leave windowHeight - 1 winning pixel rows.
   */
  private int windowHeight;
  
  private int windowTop;

  /**
   * States 13, 14, 16 and 49 belong to the soup game; 23 to 28, 41 and 42 belong to the flower
   * game.
   */
  private int state = 0;

  /**
   * Basket overlay chosen per level and drawn at the same anchor as the basket layers.
   */
  public Sprite levelSprite;

  /**
   * Set while a thrown item is in the air; drawHero then draws one animation layer fewer.
   */
  private boolean holding = false;
  
  private Sprite bodySprite = null;

  private boolean flying;

  /**
   * Steam dot offsets, applied relative to bodyX - 47 and bodyY + 10; row i goes with soup
   * animation i.
   */
  private final int[][] dotOffsets = {{107, -10}, {115, -15}, {107, -20}, {99, -25}, {107, -30}, {115, -35}};

  public final boolean isPaused() {
    return this.paused;
  }
  
  /**
   * Recomputes the countdown only for timed levels. Before the timer starts it reports the full
   * duration, and while paused it keeps the last value so the display freezes. Example: with
   * duration 10000 and 3500 ms elapsed since startTime it gives 6500; after 12000 ms it clamps to
   * 0.
   */
  private void updateRemaining() {
    if (this.duration > -1000L) {
      if (this.running) {
        if (this.paused)
          return; 
        this.remainingMillis = this.duration - (System.currentTimeMillis() - this.startTime);
        if (this.remainingMillis < 0L) {
          this.remainingMillis = 0L;
          return;
        } 
      } else {
        this.remainingMillis = this.duration;
      } 
    } 
  }

  /**
   * Clears the running and paused flags first, so the next startTimer begins a fresh countdown.
   */
  private void setDuration(int newDuration) {
    resetTimer();
    // The product is computed as an int and then widened; 10 seconds give 10000.
    this.duration = (newDuration * 1000);
    if (this.duration == -1000L)
      this.remainingMillis = -1000L; 
  }

  /**
   * Called on every update in states 13 and 23; only the first call records startTime and fills
   * remainingMillis, and later calls just clear paused.
   */
  private void startTimer() {
    if (!this.running) {
      this.startTime = System.currentTimeMillis();
      this.running = true;
      // Fills remainingMillis right away; otherwise the value of 0 left by resetTimer would make
      // the isExpired check that follows report expiry on the very first update.
      updateRemaining();
    } 
    if (this.paused)
      this.paused = false; 
  }

  private void resetTimer() {
    this.paused = false;
    this.running = false;
    this.remainingMillis = 0L;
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
      // Moving startTime forward by the pause length keeps elapsed time unchanged. Example: paused
      // 4000 ms into a 10000 ms countdown for 2000 ms, the next update still reads 6000 remaining.
      this.startTime = this.startTime + System.currentTimeMillis() - this.pauseStart;
    } 
  }

  public final long getTimerValue() {
    return this.remainingMillis;
  }

  /**
   * Counts as expired for 0 or for values between -1000 and 0. updateRemaining clamps at 0, so
   * this means the countdown hit zero; the -1000 no-limit value never qualifies.
   */
  private boolean isExpired() {
    if (this.remainingMillis <= 0L && this.remainingMillis > -1000L)
      return true; 
    return false;
  }

  /**
   * Each call returns a new array. Soup levels report (-1, -1). Flower levels report
   * (caughtCount, spawnCount).
   */
  public final int[] getPosition() {
    return new int[] { this.posX, this.posY };
  }
  
  /**
   * Results published through getPosition; set per level by the level tables and by each catch.
   */
  public int posX = 0;
  
  public int posY = 0;

  private void setPosition(int newX, int newY) {
    this.posX = newX;
    this.posY = newY;
  }
  
  /**
   * Height of a strip at the bottom excluded from the play area: 36 in the soup game and 0 in the
   * flower game.
   */
  public int panelHeight;

  public int centerX;

  public int centerY;

  /**
   * Only event 7 (soup game, state 13) and 15 (flower game, state 23) set up a game. Any other
   * value just stores the level.
   */
  public LevelScreen(int event, int lvl) {
    init(event, lvl);
  }

  private void setPanelHeight(int height) {
    this.panelHeight = height;
    updateCenter();
  }

  /**
   * centerY is the middle of the area between a 16-pixel top band and the panel. Example: a
   * 208-pixel-high screen with a 36-pixel panel gives (208 - 36 - 16) / 2 + 16 = 94.
   */
  private void updateCenter() {
    this.centerX = GameScreen.screenWidth / 2;
    this.centerY = (GameScreen.screenHeight - this.panelHeight - 16) / 2 + 16;
  }

  public final int getPanelHeight() {
    return this.panelHeight;
  }

  /**
   * Stores the level before setup because both setups read it through the level tables; events
   * other than 7 and 15 change only the level.
   */
  public final void init(int event, int lvl) {
    this.level = lvl;
    switch (event) {
      case 7:
        startSoupGame();
        setState(13);
        return;
      case 15:
        startFlowerGame();
        setState(23);
        break;
    } 
  }

  public final void setState(int newState) {
    switch (newState) {
      case 14:
        // Win and loss entries pause the countdown, so the remaining time freezes at the moment of
        // the result.
        GameScreen.beginWin(this.panelHeight);
        this.waitTimer = 0;
        pause();
        break;
      case 16:
        GameScreen.beginLoss();
        pause();
        break;
      case 23:
        // Runs before every throw, including after a catch or a miss: the figure returns to its
        // start off the left edge and its animations rewind.
        this.heroDirection = FACING_RIGHT;
        this.heroX = this.startX;
        this.heroY = this.startY;
        this.heroPixelX = this.heroX << 6;
        this.heroPixelY = this.heroY << 6;
        AnimationBank.dropFlowerFrames[5].setFrame(0);
        AnimationBank.dropFlowerFrames[1].setFrame(0);
        AnimationBank.dropFlowerFrames[0].setFrame(0);
        break;
      case 24:
        // Throw entry: the item is spawned at the figure's current position, and its slot is
        // marked fired so drawProjectiles shows it.
        this.verticalMode = MOVING_UP;
        this.heroPixelY = this.heroY << 6;
        spawnProjectile();
        this.holding = true;
        this.fired[this.currentIndex] = true;
        break;
      case 25:
        GameScreen.beginWin(this.panelHeight);
        pause();
        break;
      case 26:
        GameScreen.beginLoss();
        pause();
        break;
      case 28:
        this.waitTimer = 0;
        break;
      case 41:
        // Snaps the caught item horizontally onto the basket's centre line before it drops into
        // place.
        centerProjectile();
        break;
      case 49:
        // A wrong press first waits in state 49, while the failure animations play, before moving
        // to loss state 16.
        GameScreen.beginLoss();
        this.waitTimer = 0;
        pause();
        break;
    } 
    this.state = newState;
  }

  /**
   * Only states 13 and 23 react to keys; every other state ignores them.
   */
  public final void tick() {
    switch (this.state) {
      case 13:
        // Either accepted key settles the soup round at once, as a win or a loss, through tryFeed.
        if (GameScreen.getKeyState() != 256 && GameScreen.getKeyState() != -4096)
          break; 
        tryFeed();
        break;
      case 23:
        // Keys 256 and -4096 throw only once the hero has walked onto the screen (heroX >= 0).
        // clearKeys runs after every call, whatever the state.
        if ((GameScreen.getKeyState() != 256 && GameScreen.getKeyState() != -4096) || this.heroX < 0)
          break; 
        setState(24);
        break;
    } 
    GameScreen.clearKeys();
  }

  /**
   * Advances the current state by one step, then refreshes the countdown. Expiry is checked only
   * in 13, 23 and 24, so once an item crosses the rim (41, 42, 27, 28) the throw plays out even if
   * time has run out.
   */
  public final void update() {
    
    switch (this.state) {
      case 13:
        // startTimer must run before isExpired; see startTimer.
        startTimer();
        if (isExpired()) {
          setState(16);
        } 
        // Movement still runs in the same update after expiry has switched the state to 16.
        moveHeroVertically();
        clampHeroVertical();
        updatePopup();
        break;
      case 14:
        GameScreen.advanceWinTimer();
        this.effectCount++;
        break;
      case 16:
        GameScreen.advanceLossTimer();
        break;
      case 23:
        startTimer();
        if (isExpired()) {
          setState(26);
        } 
        moveHeroHorizontally();
        // Reverses direction when the 16-pixel-wide figure reaches either edge.
        bounceHero(16);
        updateFlyer();
        break;
      case 24:
        // No startTimer here: the countdown was already started in state 23.
        if (isExpired()) {
          setState(26);
        } 
        moveHeroHorizontally();
        // The figure keeps rising after the throw, because entering 24 set MOVING_UP; drawHero
        // stops drawing it once heroY drops below 1.
        moveHeroUp();
        moveProjectileX();
        // fallProjectile may switch the state to 41 or 42 during this same update.
        fallProjectile();
        updateFlyer();
        break;
      case 25:
        updateFlyer();
        GameScreen.advanceWinTimer();
        break;
      case 26:
        updateFlyer();
        GameScreen.advanceLossTimer();
        break;
      case 27:
        // A catch advances caughtCount, which is published as posX. After spawnCount catches the
        // level ends in state 25; otherwise the next slot is thrown from state 23.
        this.caughtCount++;
        this.posX = this.caughtCount;
        this.currentIndex++;
        // Example: level 2 has spawnCount 3, so the third catch brings currentIndex to 3 and wins.
        if (this.currentIndex >= this.spawnCount) {
          setState(25);
          break;
        } 
        this.holding = false;
        setState(23);
        break;
      case 41:
        updateFlyer();
        // A hit drops straight down; checkBasketHit then rests it in the basket and moves to 27.
        dropProjectile();
        checkBasketHit();
        break;
      case 42:
        updateFlyer();
        // A miss keeps its sideways drift and falls until checkGroundHit moves to 28, whose
        // landing animation runs from paint.
        moveProjectile();
        checkGroundHit();
        break;
      case 49:
        // At 50 per update, 2000 takes 40 updates.
        if (this.waitTimer >= 2000) {
          setState(16);
        } else {
          this.waitTimer += 50;
        } 
        GameScreen.advanceLossTimer();
        break;
    } 
    // Runs after every state; if a pause was entered above, this leaves the value frozen.
    updateRemaining();
  }

  /**
   * Several draw helpers advance animation frames, and drawProjectiles changes state in state 28,
   * so after a miss the game moves on only as paint is called.
   */
  public final void paint(Graphics graphics) {
    switch (this.state) {
      case 13:
        drawSoupBackground(graphics);
        drawBody(graphics);
        drawTarget(graphics);
        drawHeroIcon(graphics);
        break;
      case 14:
        drawSoupBackground(graphics);
        drawBody(graphics);
        drawTarget(graphics);
        drawSteam(graphics);
        GameScreen.drawRank(graphics, this.centerX, this.centerY);
        break;
      case 16:
        drawSoupBackground(graphics);
        drawBody(graphics);
        drawTarget(graphics);
        drawHeroIcon(graphics);
        GameScreen.drawRetryText(graphics, this.centerY);
        break;
      case 23:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        drawProjectiles(graphics);
        drawHero(graphics);
        break;
      case 24:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        drawProjectiles(graphics);
        drawHero(graphics);
        break;
      case 25:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        GameScreen.drawRank(graphics, this.centerX, this.centerY);
        break;
      case 26:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        drawProjectiles(graphics);
        drawHero(graphics);
        GameScreen.drawRetryText(graphics, this.centerY);
        break;
      case 28:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        drawProjectiles(graphics);
        break;
      case 27:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        drawProjectiles(graphics);
        break;
      case 41:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        drawProjectiles(graphics);
        break;
      case 42:
        drawFlowerBackground(graphics);
        drawFlyer(graphics);
        drawBasketBack(graphics);
        drawBasketFront(graphics);
        drawCaughtProjectiles(graphics);
        drawCaughtProjectiles(graphics);
        drawLevelSprite(graphics);
        drawProjectiles(graphics);
        break;
      case 49:
        drawSoupBackground(graphics);
        drawBody(graphics);
        drawTarget(graphics);
        drawHeroIcon(graphics);
        GameScreen.drawRetryText(graphics, this.centerY);
        break;
    } 
  }

  /**
   * Places the item 3 pixels right of heroX when facing right or 7 when facing left, and 16 pixels
   * below heroY, with the fixed-point copies set to match.
   */
  private void spawnProjectile() {
    if (this.heroDirection == FACING_RIGHT) {
      this.projectileX[this.currentIndex] = this.heroX + 3;
      this.projectileXFixed[this.currentIndex] = this.projectileX[this.currentIndex] << 6;
    } else {
      this.projectileX[this.currentIndex] = this.heroX + 7;
      this.projectileXFixed[this.currentIndex] = this.projectileX[this.currentIndex] << 6;
      this.landed[this.currentIndex] = false;
    } 
    this.projectileY[this.currentIndex] = this.heroY + 16;
    this.projectileYFixed[this.currentIndex] = this.projectileY[this.currentIndex] << 6;
  }

  private void startSoupGame() {
    setupSoupGame();
  }

  private void startFlowerGame() {
    setupFlowerGame();
  }

  /**
   * setPanelHeight also computes centerX, which loadFlowerLevel reads for hitLeft. loadFlowerLevel
   * must in turn run before initialX and the speeds, which read spawnSide and moveRange. Example:
   * level 0 moveRange 70 gives forwardSpeed 70 * 64 / 20 = 224, that is 3.5 pixels per update.
   */
  private void setupFlowerGame() {
    setPanelHeight(0);
    this.fired = new boolean[5];
    for (int i = 0; i < this.fired.length; i++)
      this.fired[i] = false; 
    this.landed = new boolean[5];
    for (int i = 0; i < this.landed.length; i++)
      this.landed[i] = true; 
    this.reachedFlags = new boolean[5];
    for (int i = 0; i < this.reachedFlags.length; i++)
      this.reachedFlags[i] = false; 
    this.projectileX = new int[5];
    this.projectileXFixed = new int[5];
    for (int i = 0; i < this.fired.length; i++) {
      this.projectileX[i] = 0;
      this.projectileXFixed[i] = 0;
    } 
    this.projectileY = new int[5];
    this.projectileYFixed = new int[5];
    for (int i = 0; i < this.fired.length; i++) {
      this.projectileY[i] = 0;
      this.projectileYFixed[i] = 0;
    } 
    // The figure starts 16 pixels off the left edge and walks in.
    this.startX = -16;
    this.startY = 16;
    this.heroX = this.startX;
    this.heroY = this.startY;
    this.heroPixelX = this.heroX << 6;
    this.heroPixelY = this.heroY << 6;
    loadFlowerLevel();
    if (this.spawnSide < 0) {
      this.initialX = GameScreen.screenWidth - 5;
    } else {
      this.initialX = 0;
    } 
    this.initialY = 20;
    this.forwardSpeed = (this.moveRange << 6) / 20;
    this.backwardSpeed = -this.forwardSpeed;
    // 160 is 2.5 pixels per update; its negation, riseSpeed, lifts the figure after a throw.
    this.fallSpeed = 160;
    this.riseSpeed = -this.fallSpeed;
    this.ySpeed = 512;
    this.xSpeed = (this.spawnSide << 6) / 20;
    this.waitTimer = 0;
    this.heroDirection = FACING_RIGHT;
    this.holding = false;
    this.currentIndex = 0;
    this.panSpeedX = (this.spawnSide << 6) / 20;
    this.panSpeedY = 64;
    this.flyerX = this.initialX;
    this.flyerY = this.initialY;
    this.flyerXFixed = this.flyerX << 6;
    this.flyerYFixed = this.flyerY << 6;
    this.caughtCount = 0;
  }

  /**
   * The panel height must be set before anything reads centerX or centerY, and loadSoupLevel must
   * run before targetY and the speeds, which read groundOffset and jumpHeight. The icon starts at
   * the top of its bounce, heading down. Example: level 0 jumpHeight 60 gives fallSpeed 60 * 64 /
   * 20 = 192, which is 3 pixels per update.
   */
  private void setupSoupGame() {
    setPanelHeight(36);
    loadSoupLevel();
    this.bodyX = this.centerX - 68;
    this.bodyY = GameScreen.screenHeight - this.panelHeight - 53;
    this.targetX = this.centerX + 8;
    this.targetDrawY = GameScreen.screenHeight - this.panelHeight - 46;
    this.targetDrawX = this.bodyX + 75;
    this.targetY = GameScreen.screenHeight - this.panelHeight - this.groundOffset;
    this.heroX = this.targetDrawX;
    this.heroY = this.targetY;
    this.heroPixelX = this.heroX << 6;
    this.heroPixelY = this.heroY << 6;
    this.fallSpeed = (this.jumpHeight << 6) / 20;
    this.riseSpeed = -this.fallSpeed;
    this.waitTimer = 0;
    this.verticalMode = MOVING_DOWN;
    this.holding = false;
    this.waiting = false;
    // Example, level 0: bodyY = screenHeight - 89, so windowTop = screenHeight - 59, and a press
    // wins for heroY from screenHeight - 58 to screenHeight - 48, while the bounce runs between
    // screenHeight - 106 and screenHeight - 41.
    this.windowTop = this.bodyY + this.hudOffset;
    resetPopupTimer();
  }

  private void resetPopupTimer() {
    // The idle time is minDelay plus a random offset from GameScreen.randomInt over the span
    // maxDelay - minDelay.
    this.timerLimit = this.minDelay + GameScreen.randomInt(this.maxDelay - this.minDelay);
    this.timer = 0;
  }

  /**
   * Alternates between an idle phase lasting timerLimit and a popup phase lasting 500, counted in
   * steps of 50 per update. The popup animation is rewound when it starts and advanced by
   * drawBody. Example: a timerLimit of 3000 means about 60 idle updates, then 10 updates of popup.
   */
  private void updatePopup() {
    if (!this.waiting) {
      if (this.timer >= this.timerLimit) {
        AnimationBank.feedSoupFrames[4].setFrame(0);
        this.waiting = true;
        this.timer = 0;
        return;
      } 
      this.timer += 50;
    } else {
      if (this.timer >= 500) {
        this.waiting = false;
        resetPopupTimer();
        return;
      } 
      this.timer += 50;
    } 
  }

  /**
   * The arithmetic shift rounds toward minus infinity, so positions left of the screen stay
   * correct: fixed value -1 becomes pixel -1.
   */
  private void moveHeroHorizontally() {
    if (this.heroDirection == FACING_RIGHT) {
      this.heroPixelX += this.forwardSpeed;
    } else {
      this.heroPixelX += this.backwardSpeed;
    } 
    this.heroX = this.heroPixelX >> 6;
  }

  private void moveHeroVertically() {
    if (this.verticalMode == MOVING_UP) {
      this.heroPixelY += this.riseSpeed;
    } else {
      this.heroPixelY += this.fallSpeed;
    } 
    this.heroY = this.heroPixelY >> 6;
  }

  /**
   * Sends the flyer back to its start once it falls below the play area or passes the edge it
   * drifts toward; with spawnSide 0, only the bottom test applies.
   */
  private void updateFlyer() {
    this.flyerXFixed += this.panSpeedX;
    this.flyerYFixed += this.panSpeedY;
    this.flyerX = this.flyerXFixed >> 6;
    this.flyerY = this.flyerYFixed >> 6;
    if (this.flyerY > GameScreen.screenHeight - this.panelHeight || (this.spawnSide < 0 && this.flyerX + 5 < 0) || (this.spawnSide > 0 && this.flyerX > GameScreen.screenWidth)) {
      this.flyerX = this.initialX;
      this.flyerY = this.initialY;
      this.flyerXFixed = this.flyerX << 6;
      this.flyerYFixed = this.flyerY << 6;
    } 
  }

  /**
   * Either branch sets x to centerX - 27 + 26 - 2, which is centerX - 3.
   */
  private void centerProjectile() {
    if (this.projectileX[this.currentIndex] < this.centerX - 27 + 26 - 2) {
      this.projectileX[this.currentIndex] = this.centerX - 27 + 26 - 2;
    } else if (this.projectileX[this.currentIndex] > this.centerX - 27 + 26 - 2) {
      this.projectileX[this.currentIndex] = this.centerX - 27 + 26 - 2;
    } 
  }

  /**
   * Unlike moveHeroVertically it never moves down; because the throw set MOVING_UP, it lifts the
   * figure by riseSpeed on each update.
   */
  private void moveHeroUp() {
    if (this.verticalMode == MOVING_UP)
      this.heroPixelY += this.riseSpeed; 
    this.heroY = this.heroPixelY >> 6;
  }

  private void moveProjectileX() {
    this.projectileXFixed[this.currentIndex] = this.projectileXFixed[this.currentIndex] + this.xSpeed;
    this.projectileX[this.currentIndex] = this.projectileXFixed[this.currentIndex] >> 6;
  }

  /**
   * Used after a miss: both axes advance, whereas dropProjectile, used after a hit, moves only
   * vertically.
   */
  private void moveProjectile() {
    this.projectileYFixed[this.currentIndex] = this.projectileYFixed[this.currentIndex] + this.ySpeed;
    this.projectileY[this.currentIndex] = this.projectileYFixed[this.currentIndex] >> 6;
    this.projectileXFixed[this.currentIndex] = this.projectileXFixed[this.currentIndex] + this.xSpeed;
    this.projectileX[this.currentIndex] = this.projectileXFixed[this.currentIndex] >> 6;
  }

  private void dropProjectile() {
    this.projectileYFixed[this.currentIndex] = this.projectileYFixed[this.currentIndex] + this.ySpeed;
    this.projectileY[this.currentIndex] = this.projectileYFixed[this.currentIndex] >> 6;
  }

  /**
   * The bottom of the item is taken as y + 17; on crossing the bottom of the play area it is
   * clamped to rest there.
   */
  private void checkGroundHit() {
    if (this.projectileY[this.currentIndex] + 17 > GameScreen.screenHeight - this.panelHeight) {
      this.projectileY[this.currentIndex] = GameScreen.screenHeight - this.panelHeight - 17;
      setState(28);
    } 
  }

  /**
   * The item comes to rest with y + 15 at centerY + 32, two pixels lower than the rim test in
   * fallProjectile, and is recorded in reachedFlags.
   */
  private void checkBasketHit() {
    if (this.projectileY[this.currentIndex] + 15 > this.centerY + 32) {
      this.projectileY[this.currentIndex] = this.centerY + 32 - 15;
      this.reachedFlags[this.currentIndex] = true;
      setState(27);
    } 
  }

  /**
   * Comparing the previous and new y makes the rim check fire on only one update of the fall.
   * Example, level 0 with hitWidth 15: hitLeft is centerX - 8, so x from centerX - 9 to centerX +
   * 4 goes to 41, and any other x goes to 42.
   */
  private void fallProjectile() {
    int prevY = this.projectileY[this.currentIndex];
    this.projectileYFixed[this.currentIndex] = this.projectileYFixed[this.currentIndex] + this.ySpeed;
    this.projectileY[this.currentIndex] = this.projectileYFixed[this.currentIndex] >> 6;
    // The projectile just crossed the basket rim in this step
    if (this.projectileY[this.currentIndex] + 17 >= this.centerY + 32 && prevY + 17 < this.centerY + 32)
      if (this.projectileX[this.currentIndex] + 2 > this.hitLeft && this.projectileX[this.currentIndex] + 2 < this.hitLeft + this.hitWidth) {
        setState(41);
      } else {
        setState(42);
      }  
  }

  private void bounceHero(int width) {
    // At a turn, resetting heroPixelX from the clamped pixel value keeps both positions in step.
    // Example: on a 176-pixel-wide screen, a figure moving right stops at x 160.
    if (this.heroDirection == 1 && this.heroX <= 0) {
      this.heroX = 0;
      this.heroPixelX = this.heroX << 6;
      this.heroDirection = FACING_RIGHT;
    } else if (this.heroDirection == FACING_RIGHT && this.heroX + width >= GameScreen.screenWidth) {
      this.heroX = GameScreen.screenWidth - width;
      this.heroPixelX = this.heroX << 6;
      this.heroDirection = 1;
    } 
  }

  /**
   * Turns the soup icon around at the top (groundOffset above the panel) and the bottom (5 above
   * the panel), snapping it back to whichever limit it passed.
   */
  private void clampHeroVertical() {
    if (this.verticalMode == MOVING_UP && this.heroY < GameScreen.screenHeight - this.panelHeight - this.groundOffset) {
      this.heroY = GameScreen.screenHeight - this.panelHeight - this.groundOffset;
      this.heroPixelY = this.heroY << 6;
      this.verticalMode = MOVING_DOWN;
    } else if (this.verticalMode == MOVING_DOWN && this.heroY > GameScreen.screenHeight - this.panelHeight - 5) {
      this.heroY = GameScreen.screenHeight - this.panelHeight - 5;
      this.heroPixelY = this.heroY << 6;
      this.verticalMode = MOVING_UP;
    } 
  }

  /**
   * A press wins only when no popup is showing and heroY is strictly inside the window; every
   * other press goes to state 49.
   */
  private void tryFeed() {
    if (!this.waiting) {
      if (this.heroY > this.windowTop && this.heroY < this.windowTop + this.windowHeight) {
        setState(14);
        return;
      } 
    } 
    setState(49);
  }

  private void drawSoupBackground(Graphics graphics) {
    GameScreen.setFullClip(graphics);
    GameScreen.drawGradient(graphics, GameScreen.colorsMid, 16, GameScreen.screenHeight - this.panelHeight);
  }
  
  /**
   * In state 49, the body waits for the target's animation (set 7, advanced by drawTarget) to
   * finish before switching to set 2; until then it shows the popup or the normal body, as during
   * play.
   */
  private void drawBody(Graphics graphics) {
    if (this.state == 14) {
      AnimationBank.feedSoupFrames[3].draw(graphics, this.bodyX, this.bodyY);
    } else if (this.state == 49) {
      if (AnimationBank.feedSoupFrames[7].isFinished()) {
        AnimationBank.feedSoupFrames[2].draw(graphics, this.bodyX, this.bodyY);
      } else {
        if (!this.waiting) {
          this.bodySprite.draw(graphics, this.bodyX, this.bodyY);
        } else {
          AnimationBank.feedSoupFrames[4].draw(graphics, this.bodyX, this.bodyY);
          if (!AnimationBank.feedSoupFrames[4].isFinished())
            AnimationBank.feedSoupFrames[4].nextFrame(); 
          return;
        } 
      } 
    } else if (this.waiting) {
      AnimationBank.feedSoupFrames[4].draw(graphics, this.bodyX, this.bodyY);
      if (!AnimationBank.feedSoupFrames[4].isFinished()) {
        AnimationBank.feedSoupFrames[4].nextFrame();
      } 
    } else {
      this.bodySprite.draw(graphics, this.bodyX, this.bodyY);
    } 
  }

  private void drawHeroIcon(Graphics graphics) {
    GameScreen.drawIcon(graphics, this.heroX, this.heroY - 4, 0, 2);
  }
  
  private void drawTarget(Graphics graphics) {
    if (this.state == 14) {
      AnimationBank.feedSoupFrames[6].draw(graphics, this.targetX, this.targetDrawY);
    } else if (this.state == 49) {
      AnimationBank.feedSoupFrames[7].draw(graphics, this.targetX, this.targetDrawY);
      if (!AnimationBank.feedSoupFrames[7].isFinished()) {
        AnimationBank.feedSoupFrames[7].nextFrame();
      } 
    } else {
      AnimationBank.feedSoupFrames[5].draw(graphics, this.targetX, this.targetDrawY);
    } 
  }

  /**
   * Each dot is drawn twice, the second copy 10 pixels right and 3 down, and the dots start three
   * updates apart. When the last animation finishes, all six rewind and effectCount restarts at 0,
   * so the cycle repeats.
   */
  private void drawSteam(Graphics graphics) {
    for (int i = 0; i < 6; i++) {
      if (this.effectCount > 3 * i) {
        AnimationBank.soupFrames[i].draw(graphics, this.bodyX + this.dotOffsets[i][0] - 47, this.bodyY + this.dotOffsets[i][1] + 10);
        AnimationBank.soupFrames[i].draw(graphics, this.bodyX + 10 + this.dotOffsets[i][0] - 47, this.bodyY + 3 + this.dotOffsets[i][1] + 10);
        AnimationBank.soupFrames[i].nextFrame();
      } 
    } 
    if (AnimationBank.soupFrames[5].isFinished())
      for (int i = 0; i < 6; i++) {
        AnimationBank.soupFrames[i].setFrame(0);
        this.effectCount = 0;
      }  
  }

  private void drawFlowerBackground(Graphics graphics) {
    GameScreen.setFullClip(graphics);
    GameScreen.drawGradient(graphics, GameScreen.colorsLight, 16, GameScreen.screenHeight - this.panelHeight);
  }

  private void drawBasketBack(Graphics graphics) {
    // Back and front basket layers share the anchor centerX - 27, centerY - 11, the same as
    // levelSprite.
    AnimationBank.dropFlowerFrames[8].draw(graphics, this.centerX - 27, this.centerY - 11);
  }

  private void drawBasketFront(Graphics graphics) {
    AnimationBank.dropFlowerFrames[7].draw(graphics, this.centerX - 27, this.centerY - 11);
  }

  /**
   * The flyer's animation advances on each paint while it is shown.
   */
  private void drawFlyer(Graphics graphics) {
    if (this.flying) {
      AnimationBank.dropFlowerFrames[6].draw(graphics, this.flyerX, this.flyerY);
      AnimationBank.dropFlowerFrames[6].nextFrame();
    } 
  }

  /**
   * While holding, only layer 0 is drawn. Facing left, layer 1 shifts 4 pixels and layer 0 is
   * mirrored with drawTransformed mode 1 at heroX + 16, the width bounceHero uses. In state 26 the
   * animations stop advancing.
   */
  private void drawHero(Graphics graphics) {
    GameScreen.setFullClip(graphics);
    if (this.heroY >= 1) {
      if (this.heroDirection == FACING_RIGHT) {
        if (!this.holding) {
          AnimationBank.dropFlowerFrames[1].draw(graphics, this.heroX, this.heroY);
          AnimationBank.dropFlowerFrames[0].draw(graphics, this.heroX, this.heroY);
          if (this.state != 26) {
            AnimationBank.dropFlowerFrames[1].nextFrame();
            AnimationBank.dropFlowerFrames[0].nextFrame();
          } 
        } else {
          AnimationBank.dropFlowerFrames[0].draw(graphics, this.heroX, this.heroY);
          if (this.state != 26)
            AnimationBank.dropFlowerFrames[0].nextFrame(); 
        } 
      } else if (!this.holding) {
        AnimationBank.dropFlowerFrames[1].draw(graphics, this.heroX + 4, this.heroY);
        AnimationBank.dropFlowerFrames[0].drawTransformed(graphics, this.heroX + 16, this.heroY, 1);
        if (this.state != 26) {
          AnimationBank.dropFlowerFrames[1].nextFrame();
          AnimationBank.dropFlowerFrames[0].nextFrame();
        } 
      } else {
        AnimationBank.dropFlowerFrames[0].drawTransformed(graphics, this.heroX + 16, this.heroY, 1);
        if (this.state != 26)
          AnimationBank.dropFlowerFrames[0].nextFrame(); 
      } 
    } 
  }

  /**
   * During 41 and 27 the current item is drawn here even before reachedFlags is set, because
   * drawProjectiles draws nothing in those states.
   */
  private void drawCaughtProjectiles(Graphics graphics) {
    GameScreen.setFullClip(graphics);
    if (this.state == 41 || this.state == 27)
      AnimationBank.dropFlowerFrames[9].draw(graphics, this.projectileX[this.currentIndex], this.projectileY[this.currentIndex]); 
    for (int i = 0; i < this.reachedFlags.length; i++) {
      if (this.reachedFlags[i])
        AnimationBank.dropFlowerFrames[9].draw(graphics, this.projectileX[i], this.projectileY[i]); 
    } 
  }

  /**
   * In state 28 the landing animation plays to its end, then clears the slot and hands control
   * back to state 23 from inside paint.
   */
  private void drawProjectiles(Graphics graphics) {
    GameScreen.setFullClip(graphics);
    if (this.state == 28 || this.state == 41 || this.state == 27) {
      if (this.state == 28) {
        AnimationBank.dropFlowerFrames[5].draw(graphics, this.projectileX[this.currentIndex], this.projectileY[this.currentIndex]);
        AnimationBank.dropFlowerFrames[5].nextFrame();
        if (AnimationBank.dropFlowerFrames[5].isFinished()) {
          this.fired[this.currentIndex] = false;
          this.holding = false;
          setState(23);
        } 
      } 
    } else {
      for (int i = 0; i < this.fired.length; i++) {
        if (this.fired[this.currentIndex]) {
          AnimationBank.dropFlowerFrames[9].draw(graphics, this.projectileX[this.currentIndex], this.projectileY[this.currentIndex]);
        } 
      } 
    } 
  }

  private void drawLevelSprite(Graphics graphics) {
    this.levelSprite.draw(graphics, this.centerX - 27, this.centerY - 11);
  }

  /**
   * Harder levels bounce faster (jumpHeight 60 to 120 gives 3 to 6 pixels per update), narrow the
   * window from 12 to 8, and shorten the idle time between popups; every level lasts 10 seconds.
   */
  private void loadSoupLevel() {
    switch (this.level) {
      case 0:
        this.jumpHeight = 60;
        this.hudOffset = 30;
        this.bodySprite = AnimationBank.feedSoupFrames[0];
        this.windowHeight = 12;
        this.minDelay = 3000;
        this.maxDelay = 4000;
        this.groundOffset = 70;
        setDuration(10);
        setPosition(-1, -1);
        break;
      case 1:
        this.bodySprite = AnimationBank.feedSoupFrames[1];
        this.jumpHeight = 80;
        this.hudOffset = 32;
        this.windowHeight = 8;
        this.minDelay = 2000;
        this.maxDelay = 3000;
        this.groundOffset = 70;
        setDuration(10);
        setPosition(-1, -1);
        break;
      case 2:
        this.bodySprite = AnimationBank.feedSoupFrames[1];
        this.jumpHeight = 100;
        this.hudOffset = 32;
        this.windowHeight = 8;
        this.minDelay = 1000;
        this.maxDelay = 2000;
        this.groundOffset = 70;
        setDuration(10);
        setPosition(-1, -1);
        break;
      case 3:
        this.bodySprite = AnimationBank.feedSoupFrames[1];
        this.jumpHeight = 120;
        this.hudOffset = 32;
        this.windowHeight = 8;
        this.minDelay = 1000;
        this.maxDelay = 2000;
        this.groundOffset = 70;
        setDuration(10);
        setPosition(-1, -1);
        break;
    } 
  }

  /**
   * Each level picks the basket overlay, opening width, walking range and catches needed. Levels 1
   * to 3 also pick a random side and a growing drift, while level 0 has no drift and no visible
   * flyer. Example: if spawnSide comes out as 30, xSpeed is 30 * 64 / 20 = 96, or 1.5 pixels per
   * update to the right.
   */
  private void loadFlowerLevel() {
    switch (this.level) {
      case 0:
        this.spawnSide = 0;
        this.moveRange = 70;
        this.hitWidth = 15;
        this.levelSprite = AnimationBank.dropFlowerFrames[2];
        this.hitLeft = this.centerX - 27 + 26 - this.hitWidth / 2;
        this.spawnCount = 1;
        this.flying = false;
        setDuration(10);
        setPosition(0, this.spawnCount);
        break;
      case 1:
        // The sign comes from one random draw and the magnitude from a second.
        this.spawnSide = (GameScreen.randomInt(2) == 0) ? 1 : -1;
        this.spawnSide = this.spawnSide* (GameScreen.randomInt(21) + 20);
        this.moveRange = 100;
        this.hitWidth = 10;
        this.levelSprite = AnimationBank.dropFlowerFrames[3];
        this.hitLeft = this.centerX - 27 + 26 - this.hitWidth / 2;
        this.spawnCount = 2;
        this.flying = true;
        setDuration(10);
        setPosition(0, this.spawnCount);
        break;
      case 2:
        this.spawnSide = (GameScreen.randomInt(2) == 0) ? 1 : -1;
        this.spawnSide = this.spawnSide * (GameScreen.randomInt(21) + 70);
        this.moveRange = 130;
        this.hitWidth = 8;
        this.levelSprite = AnimationBank.dropFlowerFrames[4];
        this.hitLeft = this.centerX - 27 + 26 - this.hitWidth / 2;
        this.spawnCount = 3;
        this.flying = true;
        setDuration(15);
        setPosition(0, this.spawnCount);
        break;
      case 3:
        this.spawnSide = (GameScreen.randomInt(2) == 0) ? 1 : -1;
        this.spawnSide = this.spawnSide * (GameScreen.randomInt(11) + 110);
        this.moveRange = 160;
        this.hitWidth = 8;
        this.levelSprite = AnimationBank.dropFlowerFrames[4];
        this.hitLeft = this.centerX - 27 + 26 - this.hitWidth / 2;
        this.spawnCount = 5;
        this.flying = true;
        setDuration(15);
        setPosition(0, this.spawnCount);
        break;
    } 
  }
}
