/*
 * Runs every screen outside active play as one state machine keyed by the static currentState. Its
 * screens are the splash, loading, title, main menu, character pick, story text pages, countdowns,
 * game over, challenge setup, options, help, about and the pause dialogs. tick reads and clears
 * keys, update advances timers and does loading work, and paint draws; all three switch on
 * currentState. setState runs each state's entry work before storing the new number, and several
 * dialogs record the state they were opened from so they can return there. Progress, records and
 * unlock flags live in static GameScreen fields, and play starts through owner.changeScreen or
 * GameEngine.screenMode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {

	/**
	 * Engine hosting this screen; its display is refreshed between loading steps so the bar can
	 * advance, and changeScreen hands control to play once a countdown ends.
	 */
	public GameEngine	owner;

	/**
	 * Only read back through getPosition, which returns them in a new two-element array on each
	 * call.
	 */
	public int			offsetX		= 0;
	public int			offsetY		= 0;

	public int[] getPosition() {
		return new int[] { offsetX, offsetY };
	}

	/**
	 * Calls init straight away, so building the screen creates the text renderer, loads the splash
	 * image and enters the splash state.
	 */
	public MenuScreen( GameEngine owner ) {
		this.owner = owner;
		init( 0, 0 );
	}

	/**
	 * Shared counter whose unit depends on the state. It grows by one per update in splash (2) and
	 * title (4), by 50 per update in the timed states 12, 14, 21, 33 and 34, and by 50 per paint
	 * in state 19. Entry to each of these states resets it to 0.
	 */
	private int			ticks		= 0;

	/**
	 * Where dialog 51 returns on No: the state and cursor in effect when 51 was entered.
	 */
	private int			savedMenu;
	private int			savedCursor;
	/**
	 * Where dialog 44 returns on No, saved when 44 is entered.
	 */
	private int			returnState;
	private int			returnCursor;
	/**
	 * Where the help pages of state 67 return on confirm, saved when 67 is entered.
	 */
	private int			pendingState;
	private int			pendingCursor;
	/**
	 * Compared with ticks, which step by 50 per update, so Game Over (14 and 33) leaves on the
	 * 62nd update, the first to see 3050. The new-record state 34 waits for longTimeoutTicks
	 * instead.
	 */
	private int			timeoutTicks		= 3000;
	private int			longTimeoutTicks	= 5000;
	/**
	 * Index 0 is Yes and 1 is No; every dialog that uses it treats cursor 0 as the accepting
	 * choice.
	 */
	private final String	yesNoOptions[]		= { "Yes", "No" };

	/**
	 * Wall-clock start of the countdown in states 11 and 28; elapsedTime is the milliseconds since
	 * then and paint also reads it.
	 */
	private long		startTime			= 0;
	private long		elapsedTime			= 0;

	/**
	 * Screen centre, set by centerScreen during init; the static paint helpers position everything
	 * relative to it.
	 */
	public static int	centerX;
	public static int	centerY;

	/**
	 * The two most recent challenge picks, newest at index 0, with -1 meaning none. resetPicks
	 * creates it and update in state 31 shifts each new pick in.
	 */
	public static int	recentPicks[];

	/**
	 * State that Resume in pause menus 37 and 48 jumps back to.
	 */
	private int resumeState = 0;

	public long getDelay() {
		return 0;
	}

	public void onEnter() {}

	public void onLeave() {}

	// private state
	final private int	screenWidth	= GameScreen.screenWidth;
	/**
	 * Top of the text band at the bottom of the screen (screenHeight - 60). It is set by
	 * initLayout at the end of loading, and story pages are painted just below it.
	 */
	private int			textTopY;
	/**
	 * Width assumed for the title image when centring it in paintTitle.
	 */
	private static final int titleWidth = 130;

	private final String	mainMenuItems[]		= { "Play", "Challenge", "Options", "Help", "About", "Exit" };
	private final String	menuItems[]			= { "Play", "Options", "Help", "About", "Exit" };
	/**
	 * Display names by character index, matching selectedCharacter and the unlockedCharacters
	 * flags; locked entries show as Locked instead.
	 */
	private final String	characterNames[]	= { "Cinderella", "Belle", "Snow White", "Jasmine" };

	private Image			headImage;
	private Image			splashImage;
	/**
	 * The title image is drawn at splashY + 15, so with -9 its top sits at y 6.
	 */
	private int				splashY				= -9;
	private Image			titleImage;

	/**
	 * Highlighted row of whichever list the current state shows. Paint uses it to index that
	 * state's option array, so it must stay below the array's length. In the help and about states
	 * it counts scrolled pages instead.
	 */
	private int				cursor				= 0;

	/**
	 * Percentage drawn by the loading bar, 0 to 100.
	 */
	private int				loadProgress;
	/**
	 * For scrolling text, the wrapped line count minus one. Scrolling stops at cursor optionCount
	 * / 5, with five lines per page.
	 */
	private int				optionCount			= 0;

	/**
	 * Text paging: pageTexts holds one wrapped string per page and textPageCount is the last page
	 * index. textShown turns true once the current page has been painted, and advanceText ignores
	 * keys until then. textDone becomes true after the last page is passed.
	 */
	private boolean			textDone			= false;
	private int				textPage;
	private int				textPageCount;
	private String[]		pageTexts;
	private boolean			textShown;
	/**
	 * Cycles 0, 1, 2 on each paint of a text page.
	 */
	private int				textAnimFrame;
	/**
	 * Strip of heart frames that paintHeart cuts apart using frameOffsets and frameWidths.
	 */
	private Image			heartImage;

	/**
	 * Left edge and width of each of the four frames inside heartImage, so frame 2 spans columns
	 * 44 to 68.
	 */
	private final int		frameOffsets[]		= { 0, 18, 44, 78 };
	private final int		frameWidths[]		= { 12, 18, 25, 34 };

	/**
	 * Index 0 to 3 of the chosen character. It picks the head image, background palette, story
	 * texts and stage set.
	 */
	public static int	selectedCharacter;
	/**
	 * Read by tick, update and paint. setState writes it after the entry work, and Resume in the
	 * pause menus writes it directly.
	 */
	public static int	currentState;

	/**
	 * Integer division, so an odd width such as 175 gives centerX 87.
	 */
	private static void centerScreen() {
		centerX = GameScreen.screenWidth / 2;
		centerY = GameScreen.screenHeight / 2;
	}

	/**
	 * Constant results: the screen reports no result, never finishes, and has no panel, timer or
	 * pause of its own.
	 */
	public int getResult() {
		return 0;
	}

	public boolean isDone() {
		return false;
	}

	public int getPanelHeight() {
		return 0;
	}

	public long getTimerValue() {
		return 0;
	}

	public boolean isPaused() {
		return false;
	}

	public void pause() {}

	public void resume() {}

	/**
	 * stage and round are unused. Font and splash are prepared before setState(2) because the
	 * splash state paints splashImage on its first frame.
	 */
	public void init(int stage, int round) {
		initResources();
		centerScreen();
		setState(2);
	}

	/**
	 * Entry work runs while currentState still holds the old state, which is what lets cases 37,
	 * 44, 48, 51 and 67 record where they were opened from. textPage is reset and textDone set
	 * true for every state, and only the states that call setText clear textDone again.
	 */
	public void setState(int state) {
		textPage = 0;
		textDone = true;

		switch ( state ) {
			// The splash image is dropped before loading starts; state 1 paints only the loading
			// screen.
			case 1:
				ticks = 0;
				loadProgress = 0;
				splashImage = null;
				break;
			case 2:
				ticks = 0;
				break;
			case 4:
				ticks = 0;
				break;
			case 5:
				// Entering the main menu drops the title image, animations, both mini games and the
				// story texts, then runs the garbage collector.
				clearCaches();
				titleImage = null;
				releaseAndGc();
				releaseAll();

				cursor = 0;
				break;
			case 6:
				// Entering character select frees the story texts and the story game. The cursor
				// is left as the caller set it, which lets unlockNext highlight the newly unlocked
				// character.
				releaseAll();
				System.gc();
				ticks = 0;
				break;

			case 9:
				// Text states 9, 13, 16, 17 and 18 load their pages on entry and start at page 0
				// with textDone false.
				showStoryClean();
				break;

			case 10:
				loadProgress = 0;
				break;

			case 11:
				// Starts the story countdown; update hands over to play 3999 ms later.
				elapsedTime = 0;
				startTime = System.currentTimeMillis();
				break;

			case 12:
				ticks = 0;
				break;

			case 13:
				showStory();
				break;

			case 14:
				ticks = 0;
				break;

			case 16:
				showStoryFirstAtt();
				break;

			case 17:
				showMiniGameStory();
				break;

			case 18:
				setText( "Are you ready?" );
				break;

			case 19:
				// Restarts the story game for the current event and stage index, and restarts the
				// ticks that paintReady advances and checkReady reads.
				ticks = 0;
				cursor = 0;
				GameEngine.storyGame.init( GameEngine.gameEvent, GameEngine.stageIndex );
				break;

			case 20:
				cursor = 0;
				break;

			case 21:
				ticks = 0;
				break;

			case 26:
				// challengeRound is shown as "Round:" in paintStats and restarts at 0 with each
				// challenge. resetPicks clears the repeat history that state 31 checks.
				GameScreen.challengeRound = 0;
				setText( GameScreen.challengeFirstText );
				resetPicks();
				break;

			case 27:
				GameScreen.challengeRound = 0;
				setText( GameScreen.challengeText );
				resetPicks();
				break;

			case 28:
				// Starts the challenge countdown; update hands over with changeScreen(2) 3999 ms
				// later.
				elapsedTime = 0;
				startTime = System.currentTimeMillis();
				break;

			case 30:
				cursor = 0;

				// Stores challengeRound into lastRecord, shown as "Last Record", and saves it.
				GameScreen.lastRecord = GameScreen.challengeRound;
				GameScreen.saveProgress();
				break;

			case 31:
				loadProgress = 0;
				break;

			case 33:
				ticks = 0;
				break;

			case 34:
				ticks = 0;
				// Stores challengeRound into bestRecord, shown as "Best Record", and saves it. The
				// message started here is advanced by update and drawn by paint while in this state.
				GameScreen.bestRecord = GameScreen.challengeRound;
				GameScreen.saveProgress();
				GameScreen.startMessage( centerY - 35, "New Record!" );
				break;

			case 35:
				cursor = 0;
				break;

			case 36:
				// Example: about text that wraps to 12 lines at width 110 gives optionCount 11.
				// Cursor can then reach 11 / 5 = 2, which is three pages of five lines.
				optionCount = GameScreen.renderer.getLineCount( GameScreen.aboutText, 110 ) - 1;
				cursor = 0;
				break;

			case 37:
				// resumeState is kept when the pause menu is re-entered from its own help (67) or
				// exit dialog (44), so Resume still returns to the paused state rather than to the
				// sub-dialog.
				if (currentState != 67 && currentState != 44)resumeState = currentState;
				cursor = 0;
				break;

			case 38:
				// The reset confirmation opens on No.
				cursor = 1;
				break;

			case 39:
				optionCount = GameScreen.renderer.getLineCount( GameScreen.helpText, 110 ) - 1;
				cursor = 0;
				break;

			case 40:
				cursor = 1;
				break;

			case 41:
				cursor = 1;
				break;

			case 42:
				cursor = 0;
				break;

			case 43:
				cursor = 0;
				break;

			case 44:
				// Records the state and cursor to restore if the answer is No; the dialog opens on
				// No.
				returnState = currentState;
				returnCursor = cursor;
				cursor = 1;
			break;

			case 47:
				// Pausing during the story game: keys are cleared so the press that paused is not
				// acted on again, and screenMode becomes 1 until Resume sets it back to 0.
				GameScreen.clearKeys();
				GameEngine.screenMode = 1;
				cursor = 0;
				break;

			case 48:
				// 51 is also skipped, so answering No in the restart dialog does not make Resume
				// return to that dialog.
				if (currentState != 67 && currentState != 44 && currentState != 51)resumeState = currentState;
				cursor = 0;
				break;

			case 50:
				// Challenge counterpart of 47; Resume sets screenMode 2 instead of 0.
				GameScreen.clearKeys();
				GameEngine.screenMode = 1;
				cursor = 0;
				break;

			case 51:
				savedMenu = currentState;
				savedCursor = cursor;
				cursor = 1;
				break;

			case 56:
				ticks = 0;
				break;

			case 57:
				ticks = 0;
				break;

			case 64:
				loadProgress = 0;
				break;

			case 66:
				loadProgress = 0;
				break;

			case 67:
				// Help opened from a pause menu: the caller and its cursor are saved so that
				// confirm can go back, and cursor is then reused as the scroll page.
				pendingState = currentState;
				pendingCursor = cursor;
				optionCount = GameScreen.renderer.getLineCount( GameScreen.helpText, 110 ) - 1;
				cursor = 0;
			break;
			default:
				break;
		}

		// Stored last, so a cursor assignment made after setState in tick overrides the cursor
		// chosen by the entry case.
		currentState = state;
	}

	/**
	 * Each case reads the key state, acts on it for the current state, then clears keys so that
	 * one press acts only once. States 1, 28 and 29, and states without a case, leave the keys
	 * uncleared.
	 */
	public void tick() {
		switch ( currentState ) {
			case 1:
				break;
			case 2:
				// Any key skips the rest of the splash wait.
				if ( GameScreen.getKeyState() != 0 ) {
					setState( 1 );
				}
				GameScreen.clearKeys();
				break;

			case 4:
				if ( GameScreen.getKeyState() != 0 ) {
					setState( 5 );
				}
				GameScreen.clearKeys();
				break;

			case 5:
				// These key codes move the cursor back one entry, wrapping from 0 to the last.
				// There are six entries (0..5) when challengeUnlocked adds "Challenge" and five
				// (0..4) otherwise, matching mainMenuItems and menuItems.
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					} else if ( cursor == 0 ) {
						if (GameScreen.challengeUnlocked)
						cursor = 5;
						else
						cursor = 4;
				}}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024  ) {
					if (GameScreen.challengeUnlocked) {
					if ( cursor < 5 ) {
						cursor++;
					} else if ( cursor == 5 ) {
						cursor = 0;
					}}
					else {if ( cursor < 4 ) {
						cursor++;
					} else if ( cursor == 4 ) {
						cursor = 0;
					}}
				}
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					// With "Challenge" in the list, every later entry moves down one index, so
					// each case branches on challengeUnlocked. Keep this mapping in step with the
					// two item arrays.
					switch ( cursor ) {
						case 0:
							cursor = 0;
							setState( 6 );
							break;
						case 1:
							if (GameScreen.challengeUnlocked) {
								// When challengeFirstAttempt is set, the challenge opens with state 26 and
								// the flag is cleared and saved. Every later entry uses 27.
								if (GameScreen.challengeFirstAttempt)
								{
									setState(26);
									GameScreen.challengeFirstAttempt = false;
									GameScreen.saveProgress();
								}
								else {
									setState(27);
								}
							}
							else
							{
							setState(35);cursor=0;
							}
							break;
						case 2:
							if (GameScreen.challengeUnlocked)
							{
								setState(35);
								}
							else
								{
								setState(39);
								}
							break;
						case 3:
							if (GameScreen.challengeUnlocked) {
								setState(39);
								}
							else {
								setState(36);
								}
							break;
						case 4:
							if (GameScreen.challengeUnlocked)
							{
								setState(36);
								}
							else
							{
							setState(40);
							}
							break;
							
						case 5:
							setState(40);
							break;
						default:
							break;
					}
				}
				GameScreen.clearKeys();
				break;

			case 6:
				// Four characters, so the cursor wraps between 0 and 3 in both directions.
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor <= 0 ) cursor = 3;
					else
						cursor--;
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor >= 3 ) {
						cursor = 0;
					} else cursor++;
				}
				// 2048 goes back to the main menu.
				if ( GameScreen.getKeyState() == 2048 ) {
					setState( 5 );
				}
				// Locked characters can be highlighted but not chosen: the confirm keys only act
				// when unlockedCharacters[cursor] is set.
				if ( ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 )
					&& GameScreen.unlockedCharacters[cursor] ) {
					// Each branch enters loading state 10 and then records the character.
					// setState(10) only resets loadProgress, and update in state 10 loads
					// whichever character is recorded by then.
					switch ( cursor ) {
						case 0:
							setState( 10 );
							setCharacter( 0 );
							break;
						case 1:
							setState( 10 );
							setCharacter( 1 );
							break;
						case 2:
							setState( 10 );
							setCharacter( 2 );
							break;
						case 3:
							setState( 10 );
							setCharacter( 3 );
							break;
						default:
							break;
					}
				}
				GameScreen.clearKeys();
				break;

			case 9:
				// With cheatsEnabled, 8192 skips the text and unlocks the next character, or the
				// challenge after the last one.
				if ( GameScreen.getKeyState() == 8192 && GameScreen.cheatsEnabled ) {
					unlockNext();
				}
				// In the text states, 1024 opens the pause menu rather than confirming.
				if ( GameScreen.getKeyState() == 1024 ) setState( 37 );
				// After the last page, advanceText sets textDone and the Are you ready page (18)
				// follows.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 2048 ) {
					advanceText();
					if ( textDone ) setState( 18 );
				}
				GameScreen.clearKeys();
				break;

			case 12:
				if ( GameScreen.getKeyState() == 1024 ) setState( 37 );
				GameScreen.clearKeys();
				break;

			case 13:
				// Finishing the story text unlocks the next character, or the challenge after the
				// last one.
				if ( GameScreen.getKeyState() == 1024 ) setState( 37 );
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 2048 ) {
					advanceText();
					if ( textDone ) unlockNext();
				}
				GameScreen.clearKeys();
				break;

			case 14:
				// Confirm skips the Game Over wait; animations are released here before the Try
				// Again dialog.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					setState( 20 );
					AnimationBank.releaseAll();
				}
				GameScreen.clearKeys();
				break;

			case 16:
				// The last text before play: once its pages end, state 66 loads the story game.
				if ( GameScreen.getKeyState() == 1024 ) setState( 37 );
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 2048 ) {
					advanceText();
					if ( textDone ) setState( 66 );
				}
				GameScreen.clearKeys();
				break;

			case 17:
				if ( GameScreen.getKeyState() == 8192 && GameScreen.cheatsEnabled ) {
					unlockNext();
				}
				if ( GameScreen.getKeyState() == 1024 ) setState( 37 );
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 2048 ) {
					advanceText();
					if ( textDone ) setState( 18 );
				}
				GameScreen.clearKeys();
				break;

			case 18:
				// 16 follows 18 whichever text came before it.
				if ( GameScreen.getKeyState() == 1024 ) setState( 37 );
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 2048 ) {
					advanceText();
					if ( textDone ) setState( 16 );
				}
				GameScreen.clearKeys();
				break;

			case 20:
				// Yes (0) reloads the same character through state 10, which also puts hearts back
				// to 3. No returns to character select.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						setState( 10 );
					} else {
						setState( 6 );
					}
				}
				if ( ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) && cursor > 0 ) {
					cursor--;
				}
				if ( ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) && cursor < 1 ) {
					cursor++;
				}
				GameScreen.clearKeys();
				break;

			case 21:
				if ( GameScreen.getKeyState() == 1024 ) setState( 37 );
				// Only 256 and 2048 skip the wait. A 1024 press opens the pause menu and then
				// leaves through the early break, and any other key is discarded.
				if ( GameScreen.getKeyState() != 256 && GameScreen.getKeyState() != 2048 ) {
					GameScreen.clearKeys();
					break;
				}
				setState( 13 );
				GameScreen.clearKeys();
				break;

			// Challenge
			case 26:
				// When the intro pages end, state 31 picks the first challenge level.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 2048 ) {
					advanceText();
					if ( textDone ) setState( 31 );
				}
				if ( GameScreen.getKeyState() == 1024 ) setState(48);
				GameScreen.clearKeys();
				break;

			case 27:
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 2048 ) {
					advanceText();
					if ( textDone ) setState( 31 );
				}
				if ( GameScreen.getKeyState() == 1024 ) setState(48);
				GameScreen.clearKeys();
				break;

			case 28:
				break;

			case 29:
				if ( GameScreen.getKeyState() == 1024 ) setState(48);
				break;

			case 30:
				// No returns to the main menu at index 1, the Challenge entry when
				// challengeUnlocked is set. setState(5) first resets cursor to 0, so the
				// assignment must come after it.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						setState( 27 );
					} else {
						setState( 5 );
						cursor = 1;
					}
				}
				if ( ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) && cursor > 0 ) {
					cursor--;
				}
				if ( ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) && cursor < 1 ) {
					cursor++;
				}
				GameScreen.clearKeys();
				break;

			case 33:
				// Only 256 and -4096 skip to the dialog here; 1024 pauses instead.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 ) {
					setState( 30 );
					AnimationBank.releaseAll();
				}
				if ( GameScreen.getKeyState() == 1024 ) setState(48);
				GameScreen.clearKeys();
				break;

			case 34:
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 ) {
					setState( 30 );
					AnimationBank.releaseAll();
				}
				if ( GameScreen.getKeyState() == 1024 ) setState(48);
				GameScreen.clearKeys();
				break;

			case 35:
				// Confirm opens the reset confirmation. 2048 returns to the main menu with the
				// cursor back on Options, index 2 with Challenge and 1 without.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					setState(38);
				
				}
				if ( GameScreen.getKeyState() == 2048) {
					setState( 5 );
					if (GameScreen.challengeUnlocked)
					cursor = 2;
					else
					cursor = 1;
				}
				GameScreen.clearKeys();
				break;

			case 36:
				// Confirm returns to the main menu on About. Up and down scroll whole pages
				// between 0 and optionCount / 5.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					setState( 5 );
					if (GameScreen.challengeUnlocked)
					cursor = 4;
					else
					cursor = 3;
				
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < optionCount / 5 ) {
						cursor++;
					}
				}
				GameScreen.clearKeys();
				break;

			// Paused menu
			case 37:
				// Resume assigns currentState directly instead of calling setState. The paused
				// state's entry work therefore does not run again, and a text state keeps its
				// page.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						currentState = resumeState;
					}
					if ( cursor == 1 ) {
						setState(67);
					}
					if ( cursor == 2 ) {
						setState(44);
					}
				}
				if ( GameScreen.getKeyState() == 2048) {
					currentState = resumeState;
				}
				// Three entries, wrapping between 0 and 2.
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					} else if ( cursor == 0 ) {
						cursor = 2;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 2 ) {
						cursor++;
					} else if ( cursor == 2 ) {
						cursor = 0;
					}
				}
				GameScreen.clearKeys();
				break;

			case 38:
				// Yes (0) deletes saved progress and returns to the main menu; No and 2048 both
				// return to the options screen.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						GameScreen.deleteProgress();
						setState( 5 );
						cursor = 0;
					} else {
						setState( 35 );
						cursor = 0;
					}
				}
				if ( GameScreen.getKeyState() == 2048) {
					setState( 35 );
					cursor = 0;

				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 1 ) {
						cursor++;
					}
				}
				GameScreen.clearKeys();
				break;

			case 39:
				// Help counterpart of state 36; confirm returns to the main menu on Help.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					setState( 5 );
					if (GameScreen.challengeUnlocked)
					cursor = 3;
					else
					cursor = 2;
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < optionCount / 5 ) {
						cursor++;
					}
				}
				GameScreen.clearKeys();
				break;

			case 40:
				// Yes saves progress and clears GameScreen.running; No returns to the main menu on
				// Exit.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						GameScreen.saveProgress();
						GameScreen.running = false;
					} else {
						setState( 5 );	
						if (GameScreen.challengeUnlocked)
						cursor = 5;
					else
						cursor = 4;
					}
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 1 ) {
						cursor++;
					}
				}

				GameScreen.clearKeys();
				break;

			case 41:
				// Yes deletes progress and opens character select. No shows dialog 42 with the
				// cursor on Restart.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {

					if ( cursor == 0 ) {
						GameScreen.deleteProgress();
						cursor = 0;
						setState( 6 );
						cursor = 0;
					} else {
						setState( 42 );
						cursor = 1;
					}
				}

				if ( GameScreen.getKeyState() == 2048 ) {
					setState( 35 );
					cursor = 1;
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 1 ) {
						cursor++;
					}
				}
				GameScreen.clearKeys();
				break;

			case 42:
				// Continue (0) opens character select without deleting anything; Restart goes back
				// to dialog 41.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {

					if ( cursor == 0 ) {
						cursor = 0;
						setState( 6 );
						cursor = 0;
					} else {
						setState( 41 );
					}
				}

				if ( GameScreen.getKeyState() == 2048 ) {
					setState( 35 );
					cursor = 1;
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 1 ) {
						cursor++;
					}
				}

				GameScreen.clearKeys();
				break;

			case 43:
				// The single New Game entry leads to character select; 2048 goes to the main menu.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					cursor = 0;
					setState( 6 );
				}

				if ( GameScreen.getKeyState() == 2048 ) {
					setState( 5 );
				}
				GameScreen.clearKeys();
				break;

			case 44:
				// Yes returns to the main menu. No re-enters returnState through setState, which
				// reruns its entry work, and then puts the saved cursor back. For 37 and 48 the
				// rerun keeps resumeState, because currentState is still 44 at that point.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						setState(5);
						cursor = 0;
					} else {
						setState( returnState );
						cursor = returnCursor;
					}
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 1 ) {
						cursor++;
					}
				}

				GameScreen.clearKeys();
				break;

			case 47:
				// Resume hands control back to the story game by setting screenMode 0, and resumes
				// it when gamePaused is set.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						GameEngine.screenMode = 0;
						if(GameEngine.gamePaused){
							GameEngine.storyGame.resume();}
					}
					if ( cursor == 1 ) {
						setState( 67 );
					}
					if ( cursor == 2 ) {
						setState(44);
					}
				}
				if ( GameScreen.getKeyState() == 2048 ) {
					GameEngine.screenMode = 0;
					if(GameEngine.gamePaused){
						GameEngine.storyGame.resume();}
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					} else if ( cursor == 0 ) {
						cursor = 2;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 2 ) {
						cursor++;
					} else if ( cursor == 2 ) {
						cursor = 0;
					}
				}
				GameScreen.clearKeys();
				break;

			case 48:
				// Four entries wrap between 0 and 3: Resume, Restart (51), Help (67) and Main Menu
				// (44).
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						currentState = resumeState;
					}
					if ( cursor == 1 ) {
						setState(51);
					}
					if ( cursor == 2 ) {
						setState(67);
					}
					if ( cursor == 3 ) {
						setState(44);
					}
				}
				if ( GameScreen.getKeyState() == 2048) {
					currentState = resumeState;
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					} else if ( cursor == 0 ) {
						cursor = 3;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 3 ) {
						cursor++;
					} else if ( cursor == 3 ) {
						cursor = 0;
					}
				}
				GameScreen.clearKeys();
				break;

			case 50:
				// As in 47, but Resume returns to the challenge game with screenMode 2.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						GameEngine.screenMode = 2;
						if(GameEngine.gamePaused){
							GameEngine.challengeGame.resume();}
					}
					if ( cursor == 1 ) {
						setState(51);
					}
					if ( cursor == 2 ) {
						setState(67);
					}
					if ( cursor == 3 ) {
						setState(44);
					}
				}
				if ( GameScreen.getKeyState() == 2048 ) {
					GameEngine.screenMode = 2;
					if(GameEngine.gamePaused){
						GameEngine.challengeGame.resume();}
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					} else if ( cursor == 0 ) {
						cursor = 3;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 3 ) {
						cursor++;
					} else if ( cursor == 3 ) {
						cursor = 0;
					}
				}
				GameScreen.clearKeys();
				break;

			case 51:
				// Yes restarts the challenge from its text state 27 with the cursor at 0. No
				// reopens the menu it came from with that menu's cursor.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					if ( cursor == 0 ) {
						setState(27);
						cursor=0;
					} else {
						setState( savedMenu );
						cursor = savedCursor;
					}
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < 1 ) {
						cursor++;
					}
				}
				GameScreen.clearKeys();
				break;

			case 67:
				// Confirm returns to the saved state, rerunning its entry work, and then restores
				// the saved cursor. Up and down scroll pages as in help.
				if ( GameScreen.getKeyState() == 256 || GameScreen.getKeyState() == -4096 || GameScreen.getKeyState() == 1024 ) {
					setState( pendingState );
					cursor = pendingCursor;
				}
				if ( GameScreen.getKeyState() == 1 || GameScreen.getKeyState() == 32768 ) {
					if ( cursor > 0 ) {
						cursor--;
					}
				}
				if ( GameScreen.getKeyState() == 2 || GameScreen.getKeyState() == -1024 ) {
					if ( cursor < optionCount / 5 ) {
					cursor++;
					}
				}
				GameScreen.clearKeys();

				break;
			default:
				break;
		}
	}

	/**
	 * Time and loading work for each state. Loading states do all their steps in one call,
	 * refreshing the display between steps so the bar can advance, and then switch state. Timed
	 * states count ticks or wall-clock time.
	 */
	public void update() {

		switch ( currentState ) {
			case 1:
				// The stepped values give the bar visible progress before the real loads start.
				// loadTitle and loadSoftkeys set 75, 85 and 90 themselves.
				loadProgress = 7;
				owner.display.refresh();
				loadProgress = 14;
				owner.display.refresh();
				loadProgress = 21;
				owner.display.refresh();
				loadProgress = 28;
				owner.display.refresh();
				loadProgress = 35;
				owner.display.refresh();
				loadProgress = 42;
				owner.display.refresh();
				loadProgress = 50;
				owner.display.refresh();
				loadTitle();
				loadProgress = 80;
				owner.display.refresh();
				loadSoftkeys();
				loadProgress = 95;
				owner.display.refresh();
				GameScreen.loadHelpTexts();
				GameScreen.loadProgress();
				loadProgress = 100;
				owner.display.refresh();
				// initLayout runs before any text state can be painted, since it sets textTopY.
				initLayout();
				setState( 4 );
				break;

			case 2:
				ticks++;
				// The splash lasts 40 updates before loading starts, unless a key comes first.
				if ( ticks >= 40 ) setState( 1 );
				break;

			case 4:
				ticks++;
				// ticks wraps to stay in range; paintTitle uses it for the Press Any Key blink.
				if ( ticks >= 65530 ) {
					ticks = 0;
				}
				break;

			case 10:
				owner.display.refresh();
				// The old head image, heart strip and story texts are released before the new
				// character's are loaded.
				releaseAndGc();
				loadProgress = 10;
				owner.display.refresh();
				loadCharacter();
				loadProgress = 90;
				owner.display.refresh();
				// Each case calls GameEngine.setStage with the character's index. Case 0 does so
				// before the final refresh, and the others after it.
				switch ( selectedCharacter ) {
					case 0:
						GameEngine.setStage( 0 );
					
					loadProgress = 100;
					owner.display.refresh();
					// When firstAttemptFlags is set for the character, state 17 is shown and the
					// flag is cleared and saved at once. Later loads of that character go to state 9.
					if(GameScreen.firstAttemptFlags[0]) {
						setState(17);
						GameScreen.firstAttemptFlags[0] = false;
						GameScreen.saveProgress();
					}
					else {
						setState(9);
					}
					break;

					case 1:
					loadProgress = 100;
					owner.display.refresh();
					GameEngine.setStage( 1 );
					if(GameScreen.firstAttemptFlags[1]) {
						setState(17);
						GameScreen.firstAttemptFlags[1] = false;
						GameScreen.saveProgress();
					}
					else {
						setState(9);
					}

					break;

					case 2:
					loadProgress = 100;
					owner.display.refresh();
					GameEngine.setStage( 2 );
					if(GameScreen.firstAttemptFlags[2]) {
						setState(17);
						GameScreen.firstAttemptFlags[2] = false;
						GameScreen.saveProgress();
					}
					else {
						setState(9);
					}
				break;

					case 3:
					loadProgress = 100;
					owner.display.refresh();
					GameEngine.setStage( 3 );
					if(GameScreen.firstAttemptFlags[3]) {
						setState(17);
						GameScreen.firstAttemptFlags[3] = false;
						GameScreen.saveProgress();
							}
					else {
						setState(9);
					}
					break;
					default:
					break;
				}
				// hearts is the count drawn by paintLives and is restarted at 3 on each
				// character load. checkReady goes to state 14 once it is 0 or less.
				GameScreen.hearts = 3;
				break;

			case 11:
				// Example: 3999 ms after setState(11) starts the clock, play begins through
				// changeScreen(0). paint reads the same elapsedTime for the countdown digit.
				elapsedTime = System.currentTimeMillis() - startTime;
				if ( elapsedTime >= 3999 ) {
					owner.changeScreen( 0 );
					elapsedTime = 0;
				}
				break;

			case 12:
				// Level Up stays for 20 steps of 50. State 66 follows on the 21st update, the
				// first to see 1000.
				if ( ticks >= 1000 ) {
						setState( 66 );
						ticks = 0;
					} else ticks = ticks + 50;
				break;

			case 14:
				if ( ticks > timeoutTicks ) {
					ticks = 0;
					setState( 20 );
				} else ticks = ticks + 50;
				break;

			case 19:
				// In this state ticks is advanced by paintReady, not here; checkReady leaves once
				// ticks passes 3000.
				checkReady();
				break;

			case 21:
				// Congratulations waits until ticks passes 2999 and then shows the story text in
				// state 13.
				if ( ticks > 2999 ) {
					ticks = 0;
					setState( 13 );
				} else {
					ticks = ticks + 50;
				}
				break;
			case 28:
				elapsedTime = System.currentTimeMillis() - startTime;
				if ( elapsedTime >= 3999 ) {
					owner.changeScreen( 2 );
					elapsedTime = 0;
				}
				break;

			case 31:
				int rand;
				// Draws again while isValidPick reports the value as a repeat of the history in
				// recentPicks.
				do {
					rand = GameScreen.randomInt( 16 );
				} while ( isValidPick( rand ) );

				loadProgress = 20;
				owner.display.refresh();

				// Example: rand 13 gives level 3 and stage 1, and rand 6 gives level 1 and stage
				// 2.
				int currentLevel = rand / 4;
				int currentStage = rand % 4;

				loadProgress = 30;
				owner.display.refresh();

				// The history is shifted so the next pick is compared with this one and the one
				// before it.
				recentPicks[1] = recentPicks[0];
				recentPicks[0] = rand;

				AnimationBank.releaseAll();

				loadProgress = 80;
				owner.display.refresh();

				// Animations for the picked level are loaded before setStage selects the level and
				// stage.
				AnimationBank.handleEvent( GameEngine.getLevelId( currentLevel ) );
				GameEngine.setStage( currentLevel, currentStage );
				loadProgress = 100;
				owner.display.refresh();
				setState( 28 );
				break;

			case 33:
				if ( ticks > timeoutTicks ) {
					ticks = 0;
					setState( 30 );
				} else {
					ticks = ticks + 50;
				}
				break;

			case 34:
				// Keeps the New Record! message that was started on entry moving.
				GameScreen.updateMessage();
				if ( ticks > longTimeoutTicks ) {
					ticks = 0;
					setState( 30 );
				} else {
					ticks = ticks + 50;
				}
				break;

			case 56:
				nextRound();
				break;

			case 57:
				setState(31);
				break;

			case 66:
			// Releases the old animations, loads those for gameEvent, creates the story game for
			// gameEvent and stageIndex, then starts the countdown in state 11.
			loadProgress = 20;
			owner.display.refresh();
			AnimationBank.releaseAll();
			loadProgress = 40;
			owner.display.refresh();
			AnimationBank.handleEvent( GameEngine.gameEvent );
		loadProgress = 80;
		owner.display.refresh();
		loadProgress = 100;
		owner.display.refresh();
		GameEngine.storyGame = GameEngine.loadGame( GameEngine.gameEvent , GameEngine.stageIndex );
		loadProgress = 100;
		owner.display.refresh();
		setState( 11 );
		loadProgress = 100;
		owner.display.refresh();
				break;

			default:
				break;
		}
	}

	/**
	 * Text states draw paintMenu's background, head and hearts first, then the page, the left edge
	 * and the next icon.
	 */
	public void paint( Graphics graphics ) {
		switch ( currentState ) {
			case 1:
				paintLoading( graphics );
				break;

			case 2:
				paintSplash( graphics );
				break;

			case 4:
				paintTitle( graphics );
				break;

			// Menu 1 (Main)
			case 5:
				paintMainMenu( graphics );
				break;

			// Character
			case 6:
				paintCharacterMenu( graphics );
				break;

			case 9:
				paintMenu( graphics );
				paintTextLine( graphics );
				GameScreen.drawLeftEdge( graphics );
				paintNextIcon( graphics, textShown );
				break;

			case 10:
				paintLoading( graphics );
				break;

			case 11:
				paintMenu( graphics );

				// Below 2999 ms the digit counts down from elapsedTime; after that
				// GameEngine.storyCountdownEnd is passed in its place.
				if ( elapsedTime < 2999 ) {
					paintCountdown( graphics, elapsedTime );
				} else {
					paintCountdown( graphics, GameEngine.storyCountdownEnd );
				}
				break;

			case 12:
				paintMenu( graphics );
				paintCenteredText( graphics, "Level Up!" );
				GameScreen.drawLeftEdge( graphics );
				break;

			case 13:
				paintMenu( graphics );
				paintTextLine( graphics );
				GameScreen.drawLeftEdge( graphics );
				paintNextIcon( graphics, textShown );
				break;

			case 14:
				paintMenu( graphics );
				paintCenteredText( graphics, "Game Over" );
				break;

			case 16:
				paintMenu( graphics );
				GameScreen.drawLeftEdge( graphics );
				paintTextLine( graphics );
				paintNextIcon( graphics, textShown );
				break;
				
			case 17:
				paintMenu( graphics );
				paintTextLine( graphics );
				GameScreen.drawLeftEdge( graphics );
				paintNextIcon( graphics, textShown );
				break;
			case 18:
				paintMenu( graphics );
				paintTextLine( graphics );
				GameScreen.drawLeftEdge( graphics );
				// State 18 always shows the next icon in its ready frame.
				paintNextIcon( graphics, true );
				break;
			case 19:
				paintMenu( graphics );
				paintReady( graphics );
				break;

			case 20:
				paintDialog( graphics, "Try Again?", yesNoOptions, 22 );
				break;

			case 21:
				paintMenu( graphics );
				paintCenteredText( graphics, "Congratulations!" );
				paintNextIcon( graphics, true );
				GameScreen.drawLeftEdge( graphics );
				break;

			case 26:
				paintStats( graphics );
				GameScreen.drawLeftEdge( graphics );
				paintTextLine( graphics );
				paintNextIcon( graphics, textShown );
				break;
			
			case 27:
				paintStats( graphics );
				GameScreen.drawLeftEdge( graphics );
				paintTextLine( graphics );
				paintNextIcon( graphics, textShown );
				break;

			case 28:
				paintStats( graphics );
				if ( elapsedTime < 2999 ) {
					paintCountdown( graphics, elapsedTime );
				} else {
					paintCountdown( graphics, GameEngine.challengeCountdownEnd );
				}
				break;

			case 30:
				paintDialog( graphics, "Try Again?", yesNoOptions, 22 );
				break;

			case 31:
				paintLoading( graphics );
				break;

			case 33:
				paintStats( graphics );
				paintCenteredText( graphics, "Game Over" );
				GameScreen.drawLeftEdge( graphics );
				break;

			case 34:
				paintStats( graphics );
				paintCenteredText( graphics, "Game Over" );
				GameScreen.drawLeftEdge( graphics );
				GameScreen.drawMessage( graphics );
				break;

			case 35:
				paintResetMenu( graphics );
				break;

			case 36:
				paintTextMenu( graphics, GameScreen.aboutText );
				break;

			case 37:
				// The title argument is empty; paintTitleText draws Paused above the options
				// instead.
				paintPausedMenu( graphics, "", new String[] {"Resume", "Help", "Main Menu"} , 0 );
				paintTitleText( graphics, "Paused", 4 );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 38:
				GameScreen.drawGradient(graphics,GameScreen.singleColor,0,GameScreen.screenHeight);
				paintFrame( graphics );
				paintOptions( graphics, "", yesNoOptions, 37 );
				paintWrappedText( graphics, "Your progress will be erased if you reset the game. Continue?" );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 39:
				paintTextMenu( graphics, GameScreen.helpText );
				break;

			case 40:
				paintDialog( graphics, "Exit Game?", yesNoOptions, 22 );
				break;

			case 41:
				paintDialog( graphics, "", yesNoOptions, 22 );
				paintWrappedText( graphics, "Your progress will be erased if you Restart the game. Restart?" );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 42:
				paintDialog( graphics, "", new String[] { "Continue", "Restart" }, 22 );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 43:
				paintDialog( graphics, "", new String[] { "New Game" }, 73 );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 44:
				paintDialog( graphics, "", yesNoOptions, 22 );
				// The text wraps in a 110-pixel column centred on screen, starting 15 pixels below
				// the frame top at (screenHeight - 114) / 2.
				GameScreen.renderer.drawWrapped( graphics, "Exit to\nMain Menu?", ( GameScreen.screenWidth - 110 ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 15, 110, GameScreen.screenHeight, 2 );
				break;

			case 47:
				paintPausedMenu( graphics, "", new String[] { "Resume", "Help", "Main Menu" }, 0 );
				paintTitleText( graphics, "Paused", 4 );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 48:
				// Four entries, so they start 9 pixels higher than the three-entry pause menus.
				paintPausedMenu( graphics, "", new String[] { "Resume", "Restart", "Help", "Main Menu" }, -9 );
				paintTitleText( graphics, "Paused", 4 );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 50:
				paintPausedMenu( graphics, "", new String[] { "Resume", "Restart", "Help", "Main Menu" }, -9 );
				paintTitleText( graphics, "Paused", 4 );
				GameScreen.drawBottomRightBorder( graphics );
				break;

			case 51:
				paintDialog( graphics, "Restart Game?", yesNoOptions, 22 );
				break;

			case 56:
				paintMenu( graphics );
				break;

			case 57:
				paintStats( graphics );
				break;

			case 64:
				paintLoading( graphics );
				break;

			case 66:
				paintLoading( graphics );
				break;

			case 67:
				paintStringMenu( graphics, GameScreen.helpText );
				break;

			default:
				break;
		}
	}

	// true when the pick repeats the last one or would make a third pick in a row from the same group
	private static boolean isValidPick( int pick ) {
		// Example: with recentPicks {5, 6}, both in group 1, pick 5 is rejected as a repeat, 7 is
		// rejected as a third pick from group 1, and 9 (group 2) is accepted. The group rule only
		// applies once recentPicks[1] holds a pick.
		if ( pick == recentPicks[0] ) {
			return true;
		} else if ( recentPicks[1] != -1 && ( recentPicks[0] % 20 / 4 ) == ( recentPicks[1] % 20 / 4 ) && ( pick % 20 / 4 ) == ( recentPicks[1] % 20 / 4 ) ) return true;

		return false;
	}

	/**
	 * Replaces the history with a new two-slot array filled with -1, which isValidPick reads as no
	 * earlier pick.
	 */
	private static void resetPicks() {
		if ( recentPicks != null ) {
			recentPicks = null;
		}

		recentPicks = new int[2];

		for ( int i = 0; i < recentPicks.length; i++ ) {
			recentPicks[i] = -1;
		}
	}

	private void setCharacter( int index ) {
		selectedCharacter = index;
	}

	/**
	 * Loads the head image for characters 0 to 3 and leaves headImage unchanged for any other
	 * index. The heart strip is loaded every time.
	 */
	private void loadHead( int index ) {
		switch ( index ) {
			case 0:
				headImage = ResourceUtil.loadImage( "cinderella_head.png" );
				break;
			case 1:
				headImage = ResourceUtil.loadImage( "belle_head.png" );
				break;
			case 2:
				headImage = ResourceUtil.loadImage( "snowwhite_head.png" );
				break;
			case 3:
				headImage = ResourceUtil.loadImage( "jasmine_head.png" );
				break;
			default:
				break;
		}
		heartImage = ResourceUtil.loadImage( "07.png" );
	}

	private void clearImages() {
		headImage = null;
		heartImage = null;
	}

	/**
	 * Sets the bar to 75 itself after the load, between the 50 and 80 that update sets around this
	 * call.
	 */
	private void loadTitle() {
		titleImage = ResourceUtil.loadImage( "title_bg.png" );
		loadProgress = 75;
		owner.display.refresh();
	}

	private void initResources() {
		initFont();
		loadSplash();
		resetLoad();
	}

	/**
	 * Creates the shared text renderer that the paint helpers here use for measuring and drawing,
	 * so it must exist before any text is drawn; init runs it first.
	 */
	private static void initFont() {
		GameScreen.renderer = new TextRenderer();
		GameScreen.renderer.initCharWidths();
		GameScreen.renderer.letterSpacing = 1;
	}

	private void loadSplash() {
		splashImage = ResourceUtil.loadImage( "splash.png" );
	}

	private void resetLoad() {
		loadProgress = 0;
	}

	/**
	 * Loads the two softkey images into GameScreen, then moves the bar to 85 and 90.
	 */
	private void loadSoftkeys() {
		GameScreen.iconImage = ResourceUtil.loadImage( "softkey-0.png" );
		GameScreen.tileImage = ResourceUtil.loadImage( "softkey-1.png" );
		loadProgress = 85;
		owner.display.refresh();
		loadProgress = 90;
		owner.display.refresh();
	}

	private void initLayout() {
		computeBottomY();
	}

	/**
	 * Loads the head and heart images and the three story texts for selectedCharacter, raising
	 * loadProgress from 30 to 80 as it goes.
	 */
	private void loadCharacter() {
		loadHead( selectedCharacter );
		loadProgress = 30;
		owner.display.refresh();
		GameScreen.loadStoryTexts( selectedCharacter );

		loadProgress = 40;
		owner.display.refresh();

		GameScreen.loadMiniGameText( selectedCharacter );
		loadProgress = 60;
		owner.display.refresh();
		GameScreen.loadStoryCleanText( selectedCharacter );

		loadProgress = 80;
		owner.display.refresh();
	}

	/**
	 * Frees the story texts and the story game; it is used when entering the main menu and
	 * character select.
	 */
	private static void releaseAll() {
		GameScreen.clearStoryTexts();
		GameEngine.releaseStoryGame();
	}

	/**
	 * Drops the head and heart images and the story texts before asking the VM to collect garbage.
	 */
	private void releaseAndGc() {
		clearImages();
		GameScreen.clearStoryTexts();
		System.gc();
	}

	/**
	 * Releases all animations and drops the challenge game.
	 */
	private static void clearCaches() {
		AnimationBank.releaseAll();

		GameEngine.challengeGame = null;
	}

	/**
	 * Example: stageIndex 1 becomes 2 and Level Up (12) follows. From 2 it reaches 3, so
	 * Congratulations (21) follows and stageIndex goes back to 0.
	 */
	private void nextRound() {
		ticks = 0;
		GameEngine.stageIndex++;
		if ( GameEngine.stageIndex >= 3 ) {
			setState( 21 );
			GameEngine.stageIndex = 0;
		} else {
			setState( 12 );
		}
	}

	private void computeBottomY() {
		textTopY = GameScreen.screenHeight - 60;
	}

	/**
	 * Three rows 20 pixels apart, left-aligned at centerX - 55.
	 */
	private static void paintStats( Graphics graphics ) {
		GameScreen.drawGradient( graphics, GameScreen.colorsDark, 0, GameScreen.screenHeight );
		GameScreen.drawBottomBar( graphics );
		GameScreen.drawShadowedText( graphics, "Best Record: " + GameScreen.bestRecord, centerX - 55, centerY - 59 );
		GameScreen.drawShadowedText( graphics, "Last Record: " + GameScreen.lastRecord, centerX - 55, centerY - 39 );
		GameScreen.drawShadowedText( graphics, "Round: " + GameScreen.challengeRound, centerX - 55, centerY - 19 );
	}

	/**
	 * The palette is picked by selectedCharacter; for any other index only the hearts are drawn.
	 */
	private void paintMenu( Graphics graphics ) {
		switch ( selectedCharacter ) {
			case 0:
				paintHeadList( graphics, GameScreen.colorsDark, headImage );
				break;
			case 1:
				paintHeadList( graphics, GameScreen.colorsMid, headImage );
				break;
			case 2:
				paintHeadList( graphics, GameScreen.colorsLight, headImage );
				break;
			case 3:
				paintHeadList( graphics, GameScreen.colorsBright, headImage );
				break;
			default:
				break;
		}
		paintLives( graphics, GameScreen.hearts );
	}

	/**
	 * The gradient stops at screenHeight - 60, the same line as textTopY, leaving the text band
	 * below it. The head's bottom edge sits at centerY + 4, with its centre 26 pixels right of
	 * centerX. head must not be null, since its width is read.
	 */
	private static void paintHeadList( Graphics graphics, int[] palette, Image head ) {
		GameScreen.drawGradient( graphics, palette, 0, GameScreen.screenHeight - 60 );
		GameScreen.setFullClip( graphics );
		graphics.drawImage( head, centerX - head.getWidth() / 2 + 26, centerY + 4 - head.getHeight(), Graphics.TOP | Graphics.LEFT );
		GameScreen.drawBottomBar( graphics );
		GameScreen.drawRepeatedBorder( graphics, centerX - 63, centerY - 57, 45 );
	}

	private static void paintCountdown( Graphics graphics, long time ) {
		// Example: elapsed 0 to 999 ms shows 3, 1000 to 1999 shows 2, and 2000 to 2998 shows 1, by
		// truncating division of the remaining time.
		long remaining = ( 3999 - time ) / 1000;
		GameScreen.drawPlainText( graphics, String.valueOf( remaining ), centerX - GameScreen.renderer.getTextWidth( String.valueOf( remaining ) ) / 2, centerY + 26 );
	}

	/**
	 * Wraps text across the full screen width and centres the block vertically on centerY + 33
	 * using its measured height.
	 */
	private static void paintCenteredText( Graphics graphics, String text ) {
		int titleHeight = GameScreen.renderer.getTextHeight( text, GameScreen.screenWidth );
		GameScreen.renderer.drawWrapped( graphics, text, 0, centerY + 33 - titleHeight / 2, GameScreen.screenWidth, GameScreen.screenHeight, 2 );
	}

	/**
	 * Rows are 18 pixels apart, and the five-item list starts 9 pixels lower than the six-item
	 * one. The marker goes 18 pixels left of the highlighted entry's centred text.
	 */
	private void paintMainMenu( Graphics graphics ) {
		GameScreen.drawGradient( graphics, GameScreen.singleColor, 0, GameScreen.screenHeight );
		paintFrame( graphics );
		GameScreen.drawBottomLeftBorder( graphics );
		if(GameScreen.challengeUnlocked) {
			for ( int i = 0; i < mainMenuItems.length; i++ ) {
				GameScreen.drawPlainText( graphics, mainMenuItems[i], centerX - GameScreen.font.stringWidth( mainMenuItems[i] ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 0 + 18 * i );
			}
			GameScreen.drawEdgePair( graphics, ( GameScreen.screenWidth - GameScreen.font.stringWidth( mainMenuItems[cursor] ) ) / 2 - 18, ( GameScreen.screenHeight - 114 ) / 2 + 0 + 18 * cursor + 2 );
		}
		else {
			for ( int i = 0; i < menuItems.length; i++ ) {
				GameScreen.drawPlainText( graphics, menuItems[i], centerX - GameScreen.font.stringWidth( menuItems[i] ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 9 + 18 * i );
				GameScreen.drawEdgePair( graphics, ( GameScreen.screenWidth - GameScreen.font.stringWidth( menuItems[cursor] ) ) / 2 - 18, ( GameScreen.screenHeight - 114 ) / 2 + 9 + 18 * cursor + 2 );
			}
		}
	}

	/**
	 * Locked entries show Locked, and the marker is placed from whichever text is displayed.
	 */
	private void paintCharacterMenu( Graphics graphics ) {
		GameScreen.drawGradient( graphics, GameScreen.singleColor, 0, GameScreen.screenHeight - 2 );
		paintFrame( graphics );
		GameScreen.drawBottomLeftBorder( graphics );
		GameScreen.drawBottomRightBorder( graphics );
		for ( int i = 0; i < characterNames.length; i++ ) {
			String textDraw = GameScreen.unlockedCharacters[i] ? characterNames[i] : "Locked";
			GameScreen.drawPlainText( graphics, textDraw, centerX - GameScreen.font.stringWidth( textDraw ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 17 + 18 * i );
		}
		String selectedText = GameScreen.unlockedCharacters[cursor] ? characterNames[cursor] : "Locked";
		GameScreen.drawEdgePair( graphics, ( GameScreen.screenWidth - GameScreen.font.stringWidth( selectedText ) ) / 2 - 18, ( GameScreen.screenHeight - 114 ) / 2 + 17 + 18 * cursor + 2 );
	}

	private void paintSplash( Graphics graphics ) {
		GameScreen.setFullClip( graphics );
		graphics.setColor( 0xffffff );
		graphics.fillRect( 0, 0, GameScreen.screenWidth, GameScreen.screenHeight );
		// The computed x and y are the image's top-left corner, which centres it.
		graphics.drawImage( splashImage, ( GameScreen.screenWidth - splashImage.getWidth() ) / 2, ( GameScreen.screenHeight - splashImage.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * ticks % 10 <= 5 shows the prompt for six updates out of every ten: ticks 0 to 5 show it and
	 * 6 to 9 hide it.
	 */
	private void paintTitle( Graphics graphics ) {
		GameScreen.drawGradient( graphics, GameScreen.colorsDark, 0, GameScreen.screenHeight );
		graphics.drawImage( titleImage, ( GameScreen.screenWidth - titleWidth ) / 2 + 6, splashY + 15, Graphics.TOP | Graphics.LEFT );

		if ( ticks % 10 <= 5 ) {
			GameScreen.drawShadowedText( graphics, "Press Any Key", ( GameScreen.screenWidth - GameScreen.font.stringWidth( "Press Any Key" ) ) / 2, GameScreen.screenHeight - 34 );
		}

	}

	/**
	 * The outer 120x114 rectangle is centred on centerX with its top at centerY - 60, and the
	 * inner panel is inset 2 pixels on each side.
	 */
	public static void paintFrame( Graphics graphics ) {
		GameScreen.setFullClip( graphics );
		graphics.setColor( 0xf5ee4f );
		graphics.fillRect( centerX - 60, centerY - 57 - 3, 120, 114 );
		graphics.setColor( 0x9f2445 );
		graphics.fillRect( centerX - 60 + 2, centerY - 57 + 2 - 3, 116, 110 );
	}

	/**
	 * The text and the bar are placed relative to a 78-pixel block centred vertically.
	 */
	private void paintLoading( Graphics graphics ) {
		GameScreen.drawGradient( graphics, GameScreen.colorsDark, 0, GameScreen.screenHeight );
		GameScreen.drawShadowedText( graphics, "Loading...", ( GameScreen.screenWidth - GameScreen.font.stringWidth( "Loading..." ) ) / 2, ( GameScreen.screenHeight - 78 ) / 2 + 31 );
		paintProgressBar( graphics, loadProgress );
	}

	private static void paintProgressBar( Graphics graphics, int percent ) {
		GameScreen.setFullClip( graphics );
		graphics.setColor( 0x610541 );
		graphics.fillRect( ( GameScreen.screenWidth - 100 ) / 2, ( GameScreen.screenHeight - 78 ) / 2 + 50, 100, 4 );
		graphics.setColor( 0x0 );
		graphics.fillRect( ( GameScreen.screenWidth - 100 ) / 2 + 1, ( GameScreen.screenHeight - 78 ) / 2 + 50 + 1, 98, 2 );
		graphics.setColor( 0xf5ee4f );
		// The fill width is percent - 2, so 100 fills all 98 inner pixels and 50 fills 48. At 0 or
		// 1 the width is zero or less, and fillRect then draws nothing.
		graphics.fillRect( ( GameScreen.screenWidth - 100 ) / 2 + 1, ( GameScreen.screenHeight - 78 ) / 2 + 50 + 1, 100 * percent / 100 - 2, 2 );
	}

	/**
	 * Frame 1 while the page is not yet drawn and frame 0 once it is, both at the bottom-right
	 * corner.
	 */
	private static void paintNextIcon( Graphics graphics, boolean ready ) {
		if ( !ready ) GameScreen.drawIcon( graphics, GameScreen.screenWidth - 9, GameScreen.screenHeight - 9, 1, 3 );
		else
			GameScreen.drawIcon( graphics, GameScreen.screenWidth - 9, GameScreen.screenHeight - 9, 0, 3 );
	}

	/**
	 * After the last character (3) it opens the challenge and returns to the main menu. Otherwise
	 * it unlocks selectedCharacter + 1 and opens character select with that entry highlighted. The
	 * cursor is set after setState(5) because that entry resets it, and before setState(6) because
	 * that entry leaves it alone. Progress is saved either way.
	 */
	private void unlockNext() {
		if ( selectedCharacter == 3 ) {
			GameScreen.challengeUnlocked = true;
			setState( 5 );
			cursor = 0;
		} else {
		GameScreen.unlockedCharacters[selectedCharacter + 1] = true;
		cursor = selectedCharacter + 1;
		setState( 6 );
		}
		AnimationBank.releaseAll();
		GameScreen.saveProgress();
	}

	/**
	 * Does nothing until ticks passes 3000. It then shows Game Over (14) when no hearts remain, or
	 * starts the story countdown (11).
	 */
	private void checkReady() {
		if ( ticks > 3000 ) {
			if ( GameScreen.hearts <= 0 ) {
				setState( 14 );
			} else setState( 11 );
		}
	}

	private void paintReady( Graphics graphics ) {
		paintLives( graphics, GameScreen.hearts );

		// Truncating division gives the frame: ticks 0 gives -1, which paintHeart clamps to frame
		// 0. 450 gives 1, 850 gives 3, and 1050 gives 4, which stops the extra heart. The +50 per
		// paint below is the clock that checkReady reads.
		if ( ( ticks - 250 ) / 50 / 4 < 4 ) {
			paintHeartAt( graphics, GameScreen.hearts, ( ticks - 250 ) / 50 / 4 );
			System.out.println( ( ticks - 250 ) / 50 / 4 );
		}
		ticks = ticks + 50;
	}

	/**
	 * Same row layout as paintDialog, but without the background and frame, which the caller
	 * draws.
	 */
	private void paintOptions( Graphics graphics, String title, String options[], int offset ) {
		GameScreen.renderer.drawText( graphics, title, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( title ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 24 );
		for ( int j = 0; j < options.length; j++ ) {
			GameScreen.renderer.drawText( graphics, options[j], ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( options[j] ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 18 * j + offset );
		}
		GameScreen.drawEdgePair( graphics, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( options[cursor] ) ) / 2 - 18, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 18 * cursor + 2 + offset );

		GameScreen.drawBottomLeftBorder( graphics );
	}

	/**
	 * Example: with screenHeight 208 the frame top (screenHeight - 114) / 2 is 47. With offset 22
	 * the rows land at 101 and 119, and the marker at 103 or 121.
	 */
	private void paintDialog( Graphics graphics, String question, String[] options, int charOffset ) {
		GameScreen.drawGradient(graphics,GameScreen.singleColor,0,GameScreen.screenHeight);
		paintFrame( graphics );
		GameScreen.renderer.drawText( graphics, question, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( question ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 24 );
		for ( int i = 0; i < options.length; i++ ) {
			GameScreen.renderer.drawText( graphics, options[i], ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( options[i] ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 18 * i + charOffset );
		}
		GameScreen.drawEdgePair( graphics, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( options[cursor] ) ) / 2 - 18, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 18 * cursor + 2 + charOffset );
		GameScreen.drawBottomLeftBorder( graphics );
	}

	/**
	 * Like paintDialog, but with rows 20 pixels apart instead of 18.
	 */
	private void paintPausedMenu( Graphics graphics, String title, String[] options, int charOffset ) {
		GameScreen.drawGradient(graphics,GameScreen.singleColor,0,GameScreen.screenHeight);
		paintFrame( graphics );
		GameScreen.renderer.drawText( graphics, title, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( title ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 24 );
		for ( int i = 0; i < options.length; i++ ) {
			GameScreen.renderer.drawText( graphics, options[i], ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( options[i] ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 20 * i + charOffset );
		}
		GameScreen.drawEdgePair( graphics, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( options[cursor] ) ) / 2 - 18, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 20 * cursor + 2 + charOffset );
		GameScreen.drawBottomLeftBorder( graphics );
	}

	private static void paintTitleText( Graphics graphics, String title, int offsetY ) {
		GameScreen.renderer.drawText( graphics, title, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( title ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + offsetY );
	}

	/**
	 * Wraps text in a 110-pixel column centred on screen, from y 10.
	 */
	private static void paintWrappedText( Graphics graphics, String text ) {
		GameScreen.renderer.drawWrapped( graphics, text, ( GameScreen.screenWidth - 110 ) / 2, 10, 110, GameScreen.screenHeight, 2 );
	}

	private void paintTextMenu( Graphics graphics, String fullText ) {
		GameScreen.drawGradient( graphics, GameScreen.singleColor, 0, GameScreen.screenHeight );
		paintFrame( graphics );
		GameScreen.renderer.drawWrappedClipped( graphics, fullText, ( GameScreen.screenWidth - 110 ) / 2, centerY - 43 - 5 * GameScreen.renderer.lineHeight * cursor, 110, centerY - 43 - 1, centerY - 43 + GameScreen.renderer.lineHeight * 5,
				2 );

		GameScreen.drawIcon( graphics, centerX - 4, centerY - 56, cursor > 0 ? 0 : 1, 0 );
		GameScreen.drawIcon( graphics, centerX - 4, centerY + 41, cursor < optionCount / 5 ? 0 : 1, 1 );
		GameScreen.drawBottomLeftBorder( graphics );
	}

	/**
	 * Same drawing as paintTextMenu; it is used for help opened from a pause menu.
	 */
	private void paintStringMenu( Graphics graphics, String fullText ) {
		GameScreen.drawGradient( graphics, GameScreen.singleColor, 0, GameScreen.screenHeight );
		paintFrame( graphics );
		GameScreen.renderer.drawWrappedClipped( graphics, fullText, ( GameScreen.screenWidth - 110 ) / 2, centerY - 43 - 5 * GameScreen.renderer.lineHeight * cursor, 110, centerY - 43 - 1, centerY - 43 + GameScreen.renderer.lineHeight * 5,
				2 );

		GameScreen.drawIcon( graphics, centerX - 4, centerY - 56, cursor > 0 ? 0 : 1, 0 );
		GameScreen.drawIcon( graphics, centerX - 4, centerY + 41, cursor < optionCount / 5 ? 0 : 1, 1 );
		GameScreen.drawBottomLeftBorder( graphics );
	}

	/**
	 * A single Reset Game entry, drawn 12 pixels lower than a dialog row, with the marker beside
	 * it.
	 */
	private void paintResetMenu( Graphics graphics ) {
		GameScreen.drawGradient(graphics,GameScreen.singleColor,0,GameScreen.screenHeight);
		paintFrame( graphics );
		String text = "Reset Game";
		GameScreen.renderer.drawText( graphics, text, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( text ) ) / 2, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 12 );
		GameScreen.drawEdgePair( graphics, ( GameScreen.screenWidth - GameScreen.renderer.getTextWidth( text ) ) / 2 - 18, ( GameScreen.screenHeight - 114 ) / 2 + 32 + 18 * cursor + 2 + 12 );

		GameScreen.drawBottomLeftBorder( graphics );
		GameScreen.drawBottomRightBorder( graphics );
	}

	/**
	 * Draws the current page in the bottom band with the same width, screenWidth - 15, that
	 * setText wrapped it to. It then marks the page shown so advanceText accepts the next press.
	 */
	private void paintTextLine( Graphics graphics ) {
		if ( textPageCount >= textPage ) {
			GameScreen.renderer.drawWrapped( graphics, pageTexts[textPage], 10, textTopY + 2, screenWidth - 15, 60, 1 );
			textShown = true;

			textAnimFrame++;
			if ( textAnimFrame > 2 ) {
				textAnimFrame = 0;
			}
		}
	}

	/**
	 * Example with three pages (textPageCount 2): presses move textPage from 0 to 1 to 2, and the
	 * next press resets it to 0 and sets textDone. A press before the current page has been
	 * painted does nothing.
	 */
	private void advanceText() {
		if ( !textShown ) return;
		if ( textPageCount > textPage ) {
			textPage++;
			textShown = false;
		} else {
			textPage = 0;
			textDone = true;
		}
	}

	/**
	 * Example: "Hi*There" gives two pages and textPageCount 1. Each page is wrapped to screenWidth
	 * - 15 and stored as its lines, each followed by a newline, and the buffer is emptied for the
	 * next page.
	 */
	private void setText( String text ) {
		pageTexts = ResourceUtil.splitString( text, '*' );
		
		StringBuffer buf = new StringBuffer( "" );
		
		for ( int i = 0; i < pageTexts.length; i++ ) {
			String[] wrappedLines = GameScreen.renderer.wrapText( pageTexts[i], screenWidth - 15 );
			
			for ( int line = 0; line < wrappedLines.length; line++ ) {
				buf = buf.append( wrappedLines[line] ).append( "\n" );
			}
			
			pageTexts[i] = buf.toString();
			buf = buf.delete( 0, buf.length() );
		}
		textPageCount = pageTexts.length - 1;
		textDone = false;
		textShown = false;
	}
	private void showStoryFirstAtt() {
		setText( GameScreen.storyFirstAttText );
	}

	private void showStory() {
		setText( GameScreen.storyText );
	}

	private void showStoryClean() {
		setText( GameScreen.storyCleanText );
	}

	private void showMiniGameStory() {
		setText( GameScreen.miniGameText );
	}

	private void paintLives( Graphics graphics, int hearts ) {
		for ( int i = 0; i < hearts; i++ ) {
			// Hearts sit 13 pixels apart, starting at centerX - 54. paintHeartAt uses the same
			// spacing at index hearts, the slot right after the last drawn heart.
			paintHeart( graphics, centerX - 63 + 9 + i * 13, centerY - 57 - 1, 0 );
		}
	}

	/**
	 * Cuts frame i out of the heart strip: the clip is frameWidths[i] wide and centred on drawX,
	 * and the image is shifted left by frameOffsets[i] so that frame lands inside the clip.
	 * Indices above 3 become 3 and below 0 become 0. Example: i 2 clips 25 pixels from drawX - 12
	 * and draws the strip at drawX - 56.
	 */
	private void paintHeart( Graphics graphics, int drawX, int drawY, int i ) {

		if ( i >= 4 ) {
			i = 4 - 1;
		} else if ( i < 0 ) {
			i = 0;
		}

		graphics.setClip( drawX - frameWidths[i] / 2, drawY - heartImage.getHeight() / 2, frameWidths[i], heartImage.getHeight() );

		graphics.drawImage( heartImage, drawX - frameWidths[i] / 2 - frameOffsets[i], drawY - heartImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Draws frame frameIndex in the slot right after the last life, at index hearts.
	 */
	private void paintHeartAt( Graphics graphics, int hearts, int frameIndex ) {
		paintHeart( graphics, centerX - 63 + 9 + hearts * 13, centerY - 57 - 1, frameIndex );
	}
}
