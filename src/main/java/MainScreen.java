/*
 * Runs a two-player property-trading board game on a full-screen canvas. A thread calls repaint
 * about every 80 ms, and paint does both the game logic and the drawing by dispatching on
 * screenState to the logo, title, loading, board, result or settings painter. keyPressed stores
 * one code in pendingAction, which each painter reads and resets to 9999 once it acts on it.
 * loadMap, buildObjects and buildPath turn a map resource into buildingInfo, boardCells and
 * boardMap, which the turn, card, shop and event state machines update one frame at a time. Each
 * board frame copies the current player's playerPara row into working fields and writes it back at
 * the end.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;

public class MainScreen extends FullCanvas implements Runnable {

    // 背景音乐开关

    private boolean musicOn = true;
    private byte unitCount;

    private static final Font smallFont;

    /**
     * Width in pixels of one CJK character in smallFont. Layout treats every character as this
     * wide, so charsPerLine, scrollCharsPerLine and the menu widths computed in runMenu all derive
     * from it. The fallback of 18 keeps those divisions and products from collapsing to zero when
     * the font reports no width.
     */
    private static final int cjkCharWidth;

    /**
     * Line height of smallFont. It is the row pitch of menus, the dialog box and wrapped text, and
     * part of every panel height computed from a row count.
     */
    private static final int fontHeight;

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // some devices report zero width for CJK glyphs
        cjkCharWidth = smallFont.charWidth('\u56FD') == 0 ? 18 : smallFont.charWidth('\u56FD');
        fontHeight = smallFont.getHeight();
    }
    private int frameCount;
    private int tickCount;
    private byte[][] mapData;
    private byte[][] ownerMap;
    private byte[][] levelMap;
    private int mapIndex;
    private byte turnIndex;
    private boolean paused;
    private byte diceValue;
    private byte stepCount;
    private byte direction;
    private byte animFrame;
    private boolean dialogVisible;
    private byte dialogType;
    private byte[][] playerCards;
    private short roundCount;
    private long[] playerCash;
    private long[] playerDeposit;
    private long[] playerLoan;
    private long[] playerAssets;
    private long[] playerPoints;
    private int[] playerPositions;
    private int[] playerScores;
    private byte[][] propertyLevels;
    private byte[] propertyOwners;
    private int messageTimer;
    private byte loadedSlot;
    private Image backgroundImage;
    private Image cursorImage;
    private Image[][] playerFrames;
    private Image[] iconImages;
    private Image[] digitImages;
    private Image titleImage;
    private int loadProgress;
    public long startTime;
    public long lastTime;
    public int heroY;
    public long pauseTime;
    public byte[][] stockData;
    public byte[] stockTrend;
    public byte[][] cardHands;
    private byte levelIndex;
    private byte nameIndex;
    private String[] playerNames;
    private String[] menuItems;
    private int viewShift;
    public int heroFrameOffset;
    public byte alignment;
    public int heroDrawX;
    public int heroDrawY;
    public String message;
    public boolean[] optionFlags;
    public boolean showCard;
    public boolean showHelp;
    public byte cardCursor;
    public byte helpPage;
    public byte helpPageCount;
    public String[] textLines;
    public int[] textWidths;
    public int headX;
    public int tileRow;
    public byte scrollLine;
    public int scrollCharsPerLine;
    public String[] shopItems;
    public String[] shopDescriptions;
    public String[] stockNames;
    public String[] eventTexts;
    public String[] tileNames;
    public byte rowStep;
    public int spriteX;
    public int headY;
    public byte spriteFrame;
    public String[] newsTexts;
    public String[] bankItems;
    public byte comboStep;
    public byte bankSelection;
    public int targetCell;
    public byte tradeMode;
    public boolean[] unlocked;
    public byte unlockIndex;
    public boolean gameOver;
    public byte[] buildingLevels;
    public byte[] buildingTypes;
    public int[] buildingPrices;
    public int[] rentPrices;
    public int[] itemPrices;
    public int[] itemCounts;
    public int[] eventValues;
    public boolean[] eventDone;
    public byte diceCount;
    public byte moveSpeed;
    public byte moveDelay;
    public byte moveFrame;
    public boolean moving;
    public int[] pathCells;
    public byte weatherType;
    public byte weatherDays;
    public short interestRate;
    public short loanRate;
    public int multiplier;
    public short year;
    public short month;
    public short day;
    public short weekday;
    public short startYear;
    public short startMonth;
    public boolean demoMode;
    public int tileCol;
    public int tileCount;
    public byte[][] neighbourMap;
    public int footerX;
    public String[] rankNames;
    public int[] rankScores;
    public boolean[] achievements;
    public boolean keyLocked;
    public String title;
    public int titleX;
    public int titleSpeed;
    private int scrollX;
    private int scrollY;
    private int scrollMax;
    public int viewX;
    public int viewY;
    private int tilesPerRow;
    private int cameraY;
    public int[] cellCosts;
    public int cellTotal;
    public byte[] saveData;
    public Calendar calendar;
    public short currentYear;
    public short currentMonth;
    public short currentDay;
    private boolean[] cellVisited;
    private int[] cellTimers;
    private int lastTick;
    private int tickDelay;
    public byte[][][] eventTables;
    public byte[][] chanceTable;
    public String statusText;
    public String hintText;
    public String[] chanceTexts;
    public String[] fateTexts;
    public int[] fateValues;
    public String[][][] dialogTexts;
    public String[][][] storyTexts;
    public String[][] tipTexts;

    // 播放器


	private Player player;

	private final int boardOffset = 8;
	private final boolean fullScreen = false;
	private byte hudStyle = 0;

    // 关卡

	private byte stage = 1;

	private byte mapCount = 2;

	private final byte kind = 2;

    //游戏变量集中定义


	private byte totalPlayer = 2;

	private final boolean soundEnabled = true;

	private final boolean bgEnabled = false;

	private Random random = new Random();	//随机数产生器
	private short screenWidth = 128, screenHeight = 128;//屏幕分辨率
	/**
	 * Number of 16-pixel tile columns that cover the screen, rounded up: a width of 128 gives 8,
	 * and a width of 130 would give 9. It is final and computed from the starting screenWidth, so
	 * a later change to screenWidth does not change it.
	 */
	public final int cols = screenWidth % 16 == 0 ? screenWidth / 16 : screenWidth / 16 + 1;//列
	/**
	 * Rows of the board view: the rounded-up tile count minus 2, so a height of 128 gives 8 - 2 =
	 * 6. moveToward, moveTo, initPlayers and isWalkable use it to keep the view origin inside the
	 * map, and drawScene extends it by 2 when choosing the rows to draw.
	 */
	public final int gridRows = screenHeight % 16 == 0 ? screenHeight / 16 - 2 : screenHeight / 16 + 1 - 2;//行数

	/**
	 * Working copy of the shown piece's map column and row. swapPlayerState loads them from
	 * playerPara[k][2] and [3] and stores them back. stepPiece and tickMove change col by 2 and
	 * cellY by 1 per step, because board steps are diagonal in the map grid.
	 */
	private byte col = 0, cellY = 0;

	private final byte maxPlayers = 3;
	private final byte edgeMargin = 3;

    //0,1,2,3表示小人朝向


    //玩家所持的徽章数

	private byte animOffsetX = 0, animOffsetY = 0, stepTick = 0, stepsLeft = 0;

	private final byte jumpHeight = 4;
	private final byte maxSteps = 8;
	private final byte lineCount = 4;
	private boolean humanPlaying = true;
	/**
	 * Position in turnOrder of the player whose turn it is. nextTurn advances it modulo
	 * totalPlayer and skips eliminated players; resetGame puts it back at 0.
	 */
	private byte turnOrderIndex = 0;

    //当前玩家

	private byte currentPlayer = 0;

	/**
	 * Player ids in turn order. Entry 0 is picked on the setup screen and is the human player:
	 * nextTurn sets humanPlaying only for it, and checkTurnEnd ends the game when it is
	 * eliminated. The other entries are filled at random in title phase 11.
	 */
	private byte[] turnOrder = new byte[2];

	/**
	 * Per-player state, one 20-byte row per id: [0] index into boardCells, [1] travel direction (0
	 * forward along the path, 1 backward), [2] and [3] map column and row, [4] heading 1 to 4, [5]
	 * and [6] view origin column and row, [7] status (0 free, 1 hospital, 2 jail, 3 hotel) and [8]
	 * days left in that status. The whole row is saved and loaded as bytes.
	 */
	private byte[][] playerPara = new byte[2][20];

	// 颜色值
	private final int[] ownerColors = {0xF6FF8D, 0xFF0000, 0x00FF00, 0x0000FF};

	/**
	 * True while the player is still in the game. pay clears it on elimination, and nextTurn
	 * skips such players.
	 */
	private boolean[] playerActive = new boolean[2];

    // 物价指数


	private short priceIndex = 1;

	private final int animDelay = 20000;

    // 期初价格指数


	private final short[] baseLotRents = new short[] {
			200, 400, 600, 1000, 1200};
	/**
	 * Base price tables indexed by lot level. resetGame and updatePriceIndex multiply each base
	 * table by priceIndex into the matching long array, so with priceIndex 3 lotPrices[2] becomes
	 * 1800. The base tables themselves never change.
	 */
	private final short[] baseLotPrices = new short[] {200, 400, 600, 1000, 1200};
	private final short[] baseBuildingFees = new short[] {
			600, 800, 1000, 1200, 1500};
	private final short[] baseBuildingLotPrices = new short[] {600, 800, 1000, 1200, 1500};
    // 4个玩家信息


	private long[] balances = new long[2];
	/**
	 * Scaled fee and purchase price of type-21 buildings by level. buildingFees is charged per
	 * hotel day or per spending multiple, and buildingLotPrices is the price of buying the plot.
	 */
	private long[] buildingFees = new long[baseBuildingFees.length];
	private long[] buildingLotPrices = new long[baseBuildingLotPrices.length];

	/**
	 * Rent and purchase price of a type-20 lot by level, after scaling by priceIndex. Upgrading
	 * also charges lotPrices at the current level, so going up from level 2 costs lotPrices[2].
	 */
	private long[] lotRents = new long[baseLotRents.length];
	private long[] lotPrices = new long[baseLotPrices.length];

	/**
	 * Number of buildings each player owns. It goes up on a purchase or transfer and down when a
	 * building is lost or taken, and pickRandomEvent reads it to decide whether events that
	 * destroy a building can be chosen.
	 */
	private int[] buildCount = new int[2];
	private final int maxCount = 0;

	/**
	 * Coupon points per player. They are earned on coupon cells (code 12), spent in the card shop
	 * and refunded at two thirds when a card is sold.
	 */
	private int[] couponCounts = new int[2];
	private final byte jailCell = 9;

    /**
     * Number of cards each player owns of each type:
     * cardCounts[playerIndex][cardIndex]
     */
	private byte[][] cardCounts = new byte[2][30];

	/**
	 * Card type ids that prepareSelection lists for one player, in ascending id order, with
	 * cardTypeCount valid entries. Menus show cardInfoLines built from this list, so a menu row i
	 * maps back to cardTypes[i].
	 */
	private byte[] cardTypes = new byte[100];
	private int cardTypeCount = 0;
	/**
	 * boardCells index of the hospital. buildPath sets it from the path tile with code 10, and
	 * mines and missiles send players there with moveTo.
	 */
	private byte hospitalCell = 0;
	private final byte cardLimit = 3;

    // 数据加载的阶段

	private byte screenState = 0;
	/**
	 * Sub-state within screenState. Each painter advances it, and setState sets it from its second
	 * argument. Negative starting values such as -3 give a few empty frames before a screen starts
	 * taking input.
	 */
	private byte menuPhase = 0;
	private byte gameMenuPage = 0;
	private final byte alignX = 0, aiLevel2 = 1, gravity = 2, hitRadius = 3, kindD = 4;

    // 图像资源


	private Image[] logoImages = new Image[2];
	/**
	 * Hero sprite sheets for each player, loaded as /p0.png and /p1.png. Frames lie side by side,
	 * two per heading, and drawHero, drawHeadImage and drawHead2 pick one by shifting the sheet
	 * left under a clip.
	 */
	private Image[] images = new Image[2];
	/**
	 * Building images indexed by buildingMap code and animation frame. loadMapStep fills only
	 * entries [0][0], [11][0], [14][0], [20][0], [21][0] and [21][1], and freeing the map clears
	 * the whole table.
	 */
	private Image[][] tileImages = new Image[40][4];
	private Image[][] houseImages = new Image[20][4];
	private Image[] buttonImages = new Image[2];
	private Image[] effectFrames = new Image[2];
	private Image[] buttonImages2 = new Image[4];

	/**
	 * Cleared by the exit entry of the title menu. run then leaves its loop and destroys the
	 * MIDlet.
	 */
	private boolean appRunning = true;
	/**
	 * Frame count incremented once per paint. Its parity drives blinking text, and its value
	 * modulo 3 or 6 drives tile animation and the blinking menu arrows.
	 */
	private int frameCounter = 0;
	public long lastKeyTime = 0;

	public int payloadSize = 0;
	public int gold = 0;
	public long elapsedTime = Runtime.getRuntime().totalMemory();

	public boolean busy = false;
	public long logoStartTime = 0;

	public final byte baseX = 0;
	public final byte baseSize = 19;
	public final byte dimension = 0;
	public final byte twoIndex = 2;
	public final byte amplitude = 20;
	public final byte flagMode = 39;

	// 主菜单列表
	private String[] titleMenuLabels = {"新游戏", "读取进度", "游戏帮助", "关于游戏", "退出游戏", "游戏设置"};
	private byte menuIndex = 0, newGameTab = 0;

	private String[] newGameLabels = {"人数", "主角", "地图"};

	private String[] levelNames = {"赤壁", "华容", "赤壁", "华容"};//关卡名

	/**
	 * Frame counter of the current loading step. loadLevelImages and loadMapStep act only on
	 * certain values of it, and it also sets the length of the progress bar.
	 */
	private int loadGauge = -1;

	/**
	 * Frames spent in the end-of-turn wait of paintGame's phase 10; it goes back to 0 when the
	 * next turn starts.
	 */
	public int turnEndWait = 0;

	/**
	 * Card type chosen by chooseCpuCard for the computer player, or -1. While playCpuCard runs it
	 * indexes messageTable and cardNames, and the finish step sets it back to -1.
	 */
	public byte cpuCard = -1;

	/**
	 * cpuTargetLot is a buildingInfo index used by card 10, and cpuTargetCell a boardCells index
	 * used by cards 3, 6 and 7. chooseCpuCard fills only the one the chosen card needs and clears
	 * both beforehand.
	 */
	public int cpuTargetLot = -1;
	public int cpuTargetCell = -1;
	/**
	 * Per-card-type switch read by chooseCpuCard. A type whose entry is false is never chosen for
	 * the computer, however many the computer holds.
	 */
	public final boolean[] enabledItems = {true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,
			true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true};
	/**
	 * Step of playCpuCard: -1 before the opening message, 0 and up while the card works, and 100
	 * when it has finished and the shared cleanup runs.
	 */
	public int cpuCardStep = -1;

	public int cpuCardWait = 0;
	/**
	 * Call counter behind hasElapsed. drawResult and playCpuCard share it, so a count left over by
	 * one caller carries into the other's wait.
	 */
	public int elapsedCalls = 0;

	public String[] turnMenuLabels = {"骰子", "卡片"};
	/**
	 * Index into turnOrder of the player shown on the info screen. Left and right keys move it
	 * among active players, and leaving the screen sets it back to 0.
	 */
	public byte infoOrderIndex = 0;
	public String statusLine = "1";

	/**
	 * Per-player flag that the info screen has built cardInfoLines for that player, so the list is
	 * not rebuilt every frame. It is cleared when the screen is left or switches player.
	 */
	public boolean[] cardListBuilt = new boolean[2];

	// 游戏菜单
	public String[] gameMenuLabels = {
			"返回游戏", "游戏帮助", "保存", "回主菜单"};
	public byte gameMenuIndex = 0;
	/**
	 * Set by loadRecord when a save exists. drawLoading then calls loadProgress after the map is
	 * built instead of starting fresh players with initPlayers, and clears the flag.
	 */
	public boolean hasSave = false;
	/**
	 * True while a roadblock or mine on the board is being resolved. drawState then calls
	 * updateCardEffect every frame, and updateTurn stops moving the piece until it clears.
	 */
	public boolean cardActive = false;
	/**
	 * cardEffectStep is the step inside updateCardEffect. activeCardCell and activeCardType are
	 * the cell holding the triggered card and that card's type, both -1 when no card is active.
	 */
	public byte cardEffectStep = 0;
	public byte activeCardCell = -1;
	public byte activeCardType = -1;
	/**
	 * Step within the current phase. In updateTurn, 0 rolls, 1 moves, 2 and 3 resolve the landing
	 * cell, and 4 and 5 handle lots. In playHumanCard it is the card-play state, and playCpuCard
	 * sets it before returning to movement.
	 */
	public byte turnStep = 0;

	// 随机事件
	public String[] randomEventTexts = {"请所有人吃大餐，花费3000元", "台风侵袭，销毁房屋一处", "城市规划，拆除违章建房一处",
			"民房瓦斯爆炸", "发票中奖5000元", "娱乐中心深夜噪音扰民，罚款2000元",
			"被评为十佳青年，奖励3000元", "水土流失，冲毁房屋一处", "意外获得遗产10000元", "酒后驾车，罚款5000元"};
	/**
	 * There is one index (0 to 9) for each of the ten random-event texts in randomEventTexts, so both arrays
	 * must keep the same length.
	 */
	public int[] randomEventIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	/**
	 * Event index chosen by pickRandomEvent. eventStep is its step counter in runEventStep (-1
	 * idle, 100 done), and eventBuilding is the buildingInfo index the event acts on, -1 when
	 * none.
	 */
	public int currentEvent = -1;
	public int eventStep = -1;
	public int eventBuilding = -1;
	public byte abilityType = 1;
	public int shopMessageStep = 0;
	public int shopPlayer = 0;
	/**
	 * 0 shows the buy list and 1 the sell list in paintShop; left and right keys switch it, and
	 * startShop opens on the buy list.
	 */
	public byte shopMode = 0;
	public String[] bannerTexts = {"买", "卖"};
	/**
	 * Buy-list labels built by startShop as card name and price, kept in step with cardIds.
	 * removeShopItem shifts both arrays together when a card is bought.
	 */
	public String[] keyNames = new String[100];
	public String[] blankLabels = {"     ", "     "};
	public String[] buildingNames = {"旅馆", "娱乐城"};
	public String[] yesNoLabels = {"是", "否"};
	/**
	 * Step of the cell action: -1 means not started, 0 picks the branch, 1 buys, 2 upgrades, 3
	 * pays the owner, and 100 means finished. The field cellActionSubStep is the sub-step within each branch.
	 */
	public int cellActionStep = -1;
	public int cellActionSubStep = 0;
	public byte lotOwner = -1;
	public byte lotLevel = 0;
	public int lotIndex = -1;
	public int landedCell = -1;
	/**
	 * Random 1 to 6 day count for a hotel stay. It is both the length of the stay and the fee
	 * multiplier, and it must survive between calls of handleCellAction, which resolves the stay
	 * over several frames.
	 */
	public byte hotelDays = 0;
	/**
	 * Display lines for the current card list, one per entry of cardTypes. The info screen, the
	 * shop, human card play and the steal card each rebuild it before showing it.
	 */
	public String[] cardInfoLines = new String[100];
	public String[] diceCardLabels = {
			"1点", "2点", "3点", "4点", "5点", "6点"};
	/**
	 * Mode of the piece on screen, set through setPhase: -1 normal play showing the current
	 * player, 0 a free cursor moved by tickMove, 1 a seven-step walk by stepPiece, 2 a camera that
	 * moveToward walks to a target. paintGame copies player state in and out only while this is
	 * negative, so card phases move the working fields without touching playerPara.
	 */
	public int cardPhase = -1;
	/**
	 * humanCard is the card type the human is playing and cardUser the player playing it. Both are
	 * -1 outside card play, and state 100 of playHumanCard or setting the dice card resets them.
	 */
	public byte humanCard = -1;
	public byte cardUser = -1;
	public int humanCardWait = 0;
	/**
	 * Sub-step for cards 9 and 10 in playHumanCard, and for card 9 the player whose cards are
	 * being taken. State 0 of playHumanCard clears both.
	 */
	public int stealStep = 0;
	public byte stealTarget = -1;
	/**
	 * Filled by updateHighlights: entry 0 says some free player stands on the tested cell and
	 * entry n+1 says player n does. With three entries it covers players 0 and 1.
	 */
	public boolean[] enabledOwners = new boolean[3];
	/**
	 * 1 while the cursor is idle and reads keys, 0 while a cursor step is animating in tickMove.
	 */
	public byte walkState = 1;
	/**
	 * True while any effect slot is live. updateEffects recomputes it every frame, and card, event
	 * and end-of-turn steps wait for it to go false before going on.
	 */
	public boolean effectsLive = false;
	public final byte afterFrames = 20;
	/**
	 * The eight effect arrays are parallel, indexed by slot 0 to 19: kind, phase, start point,
	 * current point, tick count and live flag. spawnEffect fills a slot, and updateEffects and
	 * drawEffects advance and expire it.
	 */
	public byte[] effectPhases = new byte[20];
	public byte[] effectKinds = new byte[20];
	public int[] effectStartX = new int[20];
	public int[] effectStartY = new int[20];
	public int[] effectX = new int[20];
	public int[] effectY = new int[20];
	public int[] effectTicks = new int[20];
	public boolean[] effectLive = new boolean[20];
	private final boolean isColorScreen = true;
	/**
	 * Card ids offered for sale, buyListSize entries long, filled with distinct ids by
	 * prepareSelection(-1). Buying a card removes its entry, so the list shrinks during a visit.
	 */
	public byte[] cardIds = new byte[100];
	public int buyListSize = 0;
	public byte menuSelection = 0;
	public byte rollMode = 0;
	public byte alpha = -1;
	public byte cardExtra = 0;
	/**
	 * False when runMenu must recompute its size and reset its cursor on the next call. runMenu
	 * clears it after any result, and callers clear it when they switch to another list so the new
	 * list is laid out afresh.
	 */
	public boolean menuLaidOut = false;
	/**
	 * runMenu layout: [0] longest item length in characters, [3] visible rows, [4] box width and
	 * [5] box height, all in pixels except the first two.
	 */
	public int[] menuMetrics = new int[10];
	public final byte[] menuMargins = {3, 10, 10, 10};
	/**
	 * Map column and row at the top-left of the board view, which starts two columns and one row
	 * off screen. drawScene copies them to drawLeft and drawTop, and stepPiece, tickMove and
	 * moveToward move them with the piece.
	 */
	public byte viewCol = 0;
	public byte viewRow = 0;
	/**
	 * Pixel position of the tile being drawn. The draw methods share and overwrite it, so it holds
	 * no meaning between calls.
	 */
	public short tileX = 0;
	public short tileY = 0;
	private final int extraSpace = 0;
	/**
	 * Set by setPhase for cursor-targeted cards. isWalkable then keeps the cursor inside the
	 * visible area, and updateViewShift freezes the view so the board stays still while a target
	 * is chosen.
	 */
	public boolean boundedMode = false;
	/**
	 * Width and height in pixels of one hero frame per player. The clips in drawHero and
	 * drawHeadImage use them to show one frame of the sheet.
	 */
	public byte[][] heroFrameSizes = {{24, 38}, {24, 38}};

    /**
     * Pending key code; 9999 once it has been handled.
     */
	public int pendingAction = 9999;
	public final int gridSize2 = 20;
	/**
	 * Parallel arrays of the message ring buffer: the text, the speaker's portrait index (-1 for
	 * none) and whether the message scrolls on its own.
	 */
	public String[] queuedMessages = new String[20];
	public int[] queuedSpeakers = new int[20];
	public boolean[] queuedAutoAdvance = new boolean[20];
	public int queueTail = 0;
	public int queueHead = 0;
	/**
	 * Copied from the queue by nextMessage. When true, updateMessage advances one line every 10
	 * frames without a key press.
	 */
	public boolean autoAdvance = false;
	public int autoTimer = 0;

    /**
     * Text shown in the dialog box.
     */
	public String currentMessage = "";
	/**
	 * Dialog box margins: [0] gap between text lines, [1] left inset, [2] top and bottom inset.
	 */
	private final byte[] textMargins = new byte[] {1, 6, 6};
	private final int gridSize = 8;
	private final int rowHeight = 20;
	private final byte unitFlag = 1;
	public int scrollSkip = 0;
	/**
	 * How many pixels the text of drawScrollView has risen. It grows by 2 every frame, keys add or
	 * take away more, and leaving the view sets it to 0.
	 */
	public int scrollRise = 0;
	private final int frameDelay = 30;
	private final int fps = 30;
	private final int frameCap = 20;
	private final int arenaSize = 1000;
	public int[] boardSizes = {12, 10};
	public int extraIndex = 0;
	/**
	 * Days per month, January first. advanceDate rewrites February to 28 or 29 on every call, so
	 * the table is correct for the year being advanced.
	 */
	public byte[] daysInMonth = new byte[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private final boolean enableShadows = false;
	private boolean[] hiddenRows = new boolean[2];
	private int[] jumpTimes = new int[2];
	private final int menuColor = 0x6f;
	private int lastKey = -1;
	private int animOffset = 0;
	/**
	 * Pixel offsets for large building sprites, indexed by (stage - 1) / 2 and then by an image
	 * slot. drawLargeBuildings reads slot 1 for type 20 and slots 5 and 6 for the two type-21
	 * subtypes, so stages 1 and 2 share the first set and stages 3 and 4 the second. Slot 0 of
	 * each set is empty.
	 */
	public byte[][][] animFrames = {
			{		{	}, 		// 0
				{		-3, -24},
				{		-14, -39},
				{		-15, -30},
				{		-13, -48},
				{		-42, -61},
				{		-38, -68
					} 
			}, 
			{		{	}, 		// 1
				{		-4, -37},
				{		-7, -43},
				{		-11, -47},
				{		-11, -57},
				{		-38, -66},
				{		-39, -59
					} 
			} 
	};
	public byte[][] encodedNames = {
			{			-2, -29 },
			{			},
			{			},
			{			2, -23
					}
	};
	public String aboutText = "虚构工作室 \n游戏部门 \n客服电话: \n12345678900 \n客服E-Mail: \nsupport@studio.example\n";
	/**
	 * Help text for drawScrollView. Each '\n' ends a line, and longer lines wrap at
	 * scrollCharsPerLine characters.
	 */
	public String helpText = "游戏说明：\n游戏中各个玩家通过使用金钱购买土地和使用点卷购买各种卡片赚取对方金钱以达到使对手倒闭的目的\n"
			+ "按键说明:\n左软键:\n系统菜单\n右软键：\n游戏菜单\n中间键或5键：\n确定\n卡片说明：\n骰子卡：\n控制玩家前进步数\n停留卡：\n停留一回合\n查税卡：\n强行收取对方金钱\n"
			+ "免费卡：\n免于付钱\n抢夺卡：\n抢夺对方的卡片\n土神卡：\n强行占有当格土地\n";
	public String[] actorNames = {"周瑜", "貂禅", "莫妮葵", "格格"};
	/**
	 * Card ids handed out at game start, on chance cells and offered in the shop. prepareSelection
	 * draws the buy list from it.
	 */
	private final byte[] chanceTypes = {1, 4, 5, 7, 8, 9, 10 };
	/**
	 * Card names indexed by card id. cardPrices, messageTable and the card logic use the same ids:
	 * for example 3 is the mine, 7 the tax card and 8 the free card.
	 */
	public String[] cardNames = {"路障卡", "骰子卡", "飞弹卡", "地雷卡", "停留卡",
			"转向卡", "清障卡", "查税卡", "免费卡", "抢夺卡", "土神卡"};
	/**
	 * Coupon price of each card id. The shop buys cards back at two thirds, dividing by 3 before
	 * doubling.
	 */
	public int[] cardPrices = {30, 30, 100, 20, 40,	50, 30, 70, 50, 80, 80};
	/**
	 * Speech lines indexed by card id, then 0 for the user's line or 1 for the target's reaction,
	 * then player id.
	 */
	public String[][][] messageTable = {	
			{
				{		"此路不通", "此路不通", "此路不通", "此路不通"
				}, 
				{		"谁敢档我去路", "怎么回事?", "谁敢档我去路", "谁敢档我去路"
				}
			}, 
			{
				{		"......想多少是多少,开!", "......想多少是多少,开!", "......想多少是多少,开!", "......想多少是多少,开!"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"科技发展令人叹为观止", "发现不明飞行物，请躲避，请躲避", "科技发展令人叹为观止", "科技发展令人叹为观止"
				}, 
				{		"怎么回事?", "怎么回事?", "怎么回事?", "怎么回事?"
				}
			}, 
			{
				{		"大家小心了...", "大家小心了...", "谁踩到谁倒霉", "谁踩到谁倒霉"
				}, 
				{		"谁家小孩乱丢东西", "谁家小孩乱丢东西", "谁家小孩乱丢东西", "谁家小孩乱丢东西"
				}
			}, 
			{
				{		"一动不如一静", "一动不如静", "一动不如一动", "一动不如一动"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"回头更有发展", "回头更有发展", "回头更有发展", "回头更有发展"
				}, 
				{		"怎么回事?", "怎么回事?", "怎么回事?", "怎么回事?"
				}
			}, 
			{
				{		"娃娃，替我开路吧!", "娃娃，替我开路吧!", "娃娃，替我开路吧!", "娃娃，替我开路吧!"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!"
				}, 
				{		"还有王法吗?", "还有王法吗?", "还有王法吗?", "还有王法吗?"
				}
			}, 
			{
				{		"有钱也不给你", "有钱也不给你", "有钱也不给你", "有钱也不给你"
				}, 
				{		"空", "空", "空", "空"
				}
			}, 
			{
				{		"把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!", "把身上值钱的东西交出来!"
				}, 
				{		"还有王法吗?", "还有王法吗?", "还有王法吗?", "还有王法吗?"
				}
			}, 
			{
				{		"这块地还不错!", "这块地还不错!", "这块地还不错!", "这块地还不错!"
				}, 
				{		"空", "空", "空", "空"
				}
			}
	};
	/**
	 * Player quotes indexed by player id, then 0 for good news or 1 for bad news. A random line of
	 * the chosen list is shown after events and chance cells.
	 */
	public String[][][] quoteTables = {
			{				
				{					"好风凭借力，送我上青云", "数风流人物，还看今朝"
				}, 
				{					"怪只怪我，机关算尽太聪明"
				}
			}, 
			{				
				{					"魅力无人挡"
				}, 
				{					"独自凄凉无人问"
				}
			}, 
			{				
				{					"人生得意需尽欢"
				}, 
				{					"谁家有酒!!!"
				}
			}, 
			{				
				{					"恩，正合吾心意！"
				}, 
				{					"红消香断有谁怜"
				}
			}
	};
	/**
	 * Status messages indexed by the playerPara status in [7] and then player id. Row 0 is empty
	 * because status 0 means free and has no message.
	 */
	public String[][] statusRows = {
			{ }, 
			{				"路路通住院中", "福克住院中", "莫妮葵住院中", "格格住院中"
			}, 
			{				"路路通坐牢中", "福克坐牢中", "莫妮葵坐牢中", "格格坐牢中"
			}, 
			{				"路路通住旅馆中", "福克住旅馆中", "莫妮葵住旅馆中", "格格住旅馆中"
			}
		};
    private byte selectedItem;

    // 地图的宽度和高度

    private int mapWidth;
    private int mapHeight;
    /**
     * Tile number in the terrain sheet for each map position, indexed [column][row]. Negative
     * values are drawn as black squares.
     */
    private byte[][] cards;
    /**
     * Second map layer, read from the map file and copied into boardCells[i][0] by buildPath.
     */
    private byte[][] mapLayer;
    /**
     * Object layer of the map, indexed [column][row]. Codes 0 to 19 are path tiles that become
     * board cells, and 20 to 39 are large buildings that become buildingInfo rows.
     */
    private byte[][] buildingMap;
    private byte subState;
    private byte targetIndex;
    public int heldAction;
    /**
     * One 10-byte row per large building: [0] code, [1] column, [2] row, [3] owner id or -1, [4]
     * level, [5] subtype for code 21 (0 hotel, 1 entertainment) or -1, [6] composite group. Owner,
     * level and subtype are saved; the rest comes from the map.
     */
    public byte[][] buildingInfo;
    /**
     * Map position to buildingInfo index, keyed row * mapWidth + column, with -1 where there is no
     * large building.
     */
    public byte[] buildingIndex;
    /**
     * The board path in travel order, 10 bytes per cell: [0] layer value, [1] column, [2] row, [3]
     * tile code, [4] placed card or -1, [5] adjacent buildingInfo index or -1, [6] that building's
     * code, [7] heading to the next cell, [8] heading to the previous cell, [9] bits of the
     * players standing on it.
     */
    public byte[][] boardCells;
    /**
     * Map position to boardCells index, keyed row * mapWidth + column, with -1 off the path.
     */
    public byte[] boardMap;
    private byte dialogState;
    public byte textLineIndex;

    /**
     * Maximum number of characters on one line of the dialog box.
     */
    private int charsPerLine;
	/**
	 * Working copies of playerPara [0], [1] and [4] for the player being shown: board cell,
	 * direction (forward is true when [1] is 0) and heading. swapPlayerState moves them in and out
	 * of playerPara.
	 */
	private byte playerCell;//0
	private boolean forward;//1
	private byte heading;//4
	/**
	 * Number of players still in the game. pay decrements it on each elimination, and checkTurnEnd
	 * ends the game when it reaches 1.
	 */
	private byte activeCount;
	private Image backgroundImage2;
	public Calendar clock;
    /**
     * Spending multiplier of the entertainment building, 1 to 6. It is kept between calls of
     * handleCellAction so the message and the payment use the same number.
     */
    public int feeMultiplier;
    private byte[][] dataTable;
    private boolean activeFlag;
    private byte[] byteList;
    private long[] longValues;
    private int[] intList;
    private byte byteState;
    public int counter;
    public String[] texts;
    public byte scrollOffset;
    public byte lastIndex;
    public byte cursor;
    /**
     * Map rectangle drawn by the board layers. drawLeft and drawTop come from the view origin, and
     * the right and bottom extend past the screen so partly visible tiles are drawn.
     */
    public short drawLeft;
    public short drawTop;
    public short drawRight;
    public short drawBottom;
    /**
     * Pixel origin of the first tile row. drawMap pins it to -32 or -16 on an axis whose view is
     * frozen, so the board does not slide on that axis.
     */
    public short rowStartX;
    public short rowStartY;

    public short drawCol;

    public short drawRow;

    /**
     * Number of lines of currentMessage already skipped in the dialog box.
     */

    public int skippedLines;

    /**
     * Portrait index of the message on screen, or -1 for none.
     */
    public int messageSpeaker;
    /**
     * Dialog width: screen width minus 16, leaving 8 px on each side.
     */
    private int boardWidthPx;
    /**
     * Height of the one-line dialog box: one font height plus twice the top inset.
     */
    private int dialogHeight;
    /**
     * Baseline where drawScrollView starts its text, 30 px above the bottom edge, level with the
     * top of the footer band.
     */
    private int footerY;


	
	/*初始化对象*/
	public MainScreen()
	{
		// hudStyle is 0, so the height stays 128; any other value would change the area every
		// screen clips and paints to.
		this.screenHeight += hudStyle;

		// Sizes the dialog and text layout and empties the message and effect state before any
		// screen runs.
		initTextLayout();
		setState((byte)0, 0);
		// The thread is started last, so run() never sees the canvas before initTextLayout and
		// setState((byte)0, 0) have finished.
		new Thread(this).start();
	}

    /**
     * Derives the text layout from the screen and font. With a 128-pixel screen boardWidthPx is
     * 112; with a 12-pixel CJK width charsPerLine is (112 - 12) / 12 = 8 and scrollCharsPerLine is
     * (128 - 40) / 12 = 7. It also clears the message queue and the effect and busy flags, so it
     * doubles as a reset.
     */
    public void initTextLayout() {
        resetMessages();
        effectsLive = false;
        busy = false;
        boardWidthPx = screenWidth - 16;
        dialogHeight = 1 * fontHeight + 0 * textMargins[0] + 2 * textMargins[2];
        charsPerLine = (boardWidthPx - 2 * textMargins[1]) / cjkCharWidth;
        footerY = screenHeight - 30;
        scrollCharsPerLine = (screenWidth - 40) / cjkCharWidth;
    }

    /**
     * Fixed 80 ms frame pacing. Example: a frame that took 30 ms sleeps 50 ms, and a frame over 80
     * ms does not sleep. Clearing appRunning ends the loop and closes the app.
     */
    public void run() {
        long now, elapsed;
        // Frame period. Because game logic runs inside paint, this sets both the drawing rate and
        // the game speed, about 12 frames a second; every frame count in the game, such as the
        // 10-frame waits, is measured against it.
        final long frameDelay = 80;
        while (appRunning) {
            now = System.currentTimeMillis();
            Thread.yield();
            update();
            // repaint only requests a paint; serviceRepaints then blocks until paint has run, so
            // the measured time includes the frame's game logic and two frames never overlap.
            repaint();
            serviceRepaints();
            elapsed = System.currentTimeMillis() - now;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (Exception e) {
                    printText("error 0");
                }
            }
        }
        // Reached once appRunning is false; the MIDlet is destroyed from this thread.
        if (MainMidlet.instance != null)
            MainMidlet.instance.destroyApp(true);
    }

    private void update() {

    }

    public void paint(Graphics g) {
        // Clears the play area to black before the state painter draws.
        fillBackground(g, 0);
        g.setFont(smallFont);
        // increase animation frame
        frameCounter = (++frameCounter) % 2147483646;
        drawState(g);
        drawBorders(g);
    }

    public void drawBorders(Graphics g) {
        // The clip covers 176 by 208 pixels, and the two fills paint colour 255, which is pure
        // blue, over everything right of x 128 and below y 128, the region outside the 128 x 128
        // play area.
        g.setClip(0, 0, 176, 208);
        g.setColor(255);
        g.fillRect(128, 0, 48, 208);
        g.fillRect(0, 128, 176, 80);
    }


    private void drawState(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // While a message box is up, the pending input is held in heldAction and pendingAction is set
        // to 9999 (the "nothing pending" value used throughout), so the state painters below see
        // no input. The message box then gets the input back.
        if (busy) {
            heldAction = pendingAction; // display later
            pendingAction = 9999;
        }
        // Dispatch on screenState. Values 5 to 7 and anything above 8 paint only the background and
        // borders.
        switch (screenState) {
            case 0:
                drawLogo(g);
                break;
            case 1:
                paintTitleMenu(g);
                break;
            case 2:
                drawLoading(g);
                break;
            case 3:
                paintGame(g);
                break;
            case 4:
                drawResult(g);
                break;
            case 8:
                drawSettings(g);
                break;
        }
        // The card effect runs after the state painter, so it sees the working player fields
        // already stored back by paintGame.
        if (cardActive)
            updateCardEffect();

        if (busy) {
            // If nothing was held, pendingAction is left as set during the state paint. heldAction
            // returns to 9999 afterwards so the next frame starts with nothing held.
            if (heldAction != 9999)
                pendingAction = heldAction;
            updateMessage();
            drawText(g);
            heldAction = 9999;
        }
        // Effects are updated and drawn last, over the board and the dialog box.
        if (effectsLive)
            updateAndPaintEffects(g);
    }

    private void drawResult(Graphics g) {
        drawScene(g);
        // menuPhase 0 is a loss and 10 a win, as set by checkTurnEnd.
        switch (menuPhase) {
            case 0: // game over
                if ((frameCounter & 1) == 0) {
                    g.setColor(0xff0000);
                    g.drawString("游戏结束", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
                }
                // Leaves after 20 calls of hasElapsed, about 1.6 s at 80 ms a frame, or at once on
                // any key.
                if (hasElapsed(20) || pendingAction != 9999) {
                    // Phase -1 of the title menu resets the menu cursor before showing the menu.
                    setState((byte) 1, -1);
                }
                break;
            case 10: // won
                if ((frameCounter & 1) == 0) {
                    g.setColor(0xff0000);
                    g.drawString("游戏胜利", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
                }
                if (hasElapsed(20) || pendingAction != 9999) {
                    // A win goes to phase 1 of the title menu, which sets up a new game directly.
                    setState((byte) 1, 1);
                }
                break;
        }
    }

    /**
     * menuPhase is post-incremented, so each paint runs the next case once. Phase 0 shows the
     * first logo and records the time in logoStartTime. Phase 1 waits until 1500 ms have passed, then
     * shows the second logo. Phase 2 changes state after the same wait. A pending input skips the
     * waits. The sleep blocks inside paint, so nothing repaints during it.
     */
    private void drawLogo(Graphics g) {
        try {
            switch (menuPhase++) {
                case 0:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    logoStartTime = System.currentTimeMillis();
                    break;
                case 1:
                    if (1500 - (System.currentTimeMillis() - logoStartTime) > 0 && pendingAction == 9999)
                        Thread.sleep(1500 - (System.currentTimeMillis() - logoStartTime));
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    logoStartTime = System.currentTimeMillis();
                    break;
                case 2:
                    // setState runs before the wait and frees the logos, which this last phase no
                    // longer draws; the next frame paints the title menu.
                    setState((byte) 1, -3);
                    if (1500 - (System.currentTimeMillis() - logoStartTime) > 0 && pendingAction == 9999)
                        Thread.sleep(1500 - (System.currentTimeMillis() - logoStartTime));
                    break;
            }
        } catch (Exception e) {
            printText("error in logo");
        }
    }

    private void loadMap(int map) {
        String ss = null;
        InputStream is = null;
        DataInputStream dis = null;
        try {
            // Map resources are named by stage number, /map1 for stage 1 and so on.
            ss = "/map" + map;
            is = MainMidlet.instance.getClass().getResourceAsStream(ss);
            dis = new DataInputStream(is);
            // The first two bytes of the file are the width and height.
            mapWidth = dis.readByte();
            // readByte is signed, so sizes over 127 arrive negative; adding 256 restores them, for
            // example -56 becomes 200.
            if (mapWidth < 0)
                mapWidth = (short) (((int) mapWidth) + 256);
            mapHeight = dis.readByte();
            if (mapHeight < 0)
                mapHeight = (short) (((int) mapHeight) + 256);
            // All three layers are indexed [column][row] and filled one column at a time below.
            cards = new byte[mapWidth][mapHeight];
            mapLayer = new byte[mapWidth][mapHeight];
            buildingMap = new byte[mapWidth][mapHeight];
            byte col;
            short repeat = 0;
            final byte[] pack = new byte[3];
            // Cells come in column-major order. A normal entry is a triple of tile, layer and
            // building code. The marker -2 followed by a short n repeats the last triple for n
            // cells, counting the current one, so -2 with 5 fills this cell and the next 4. pack
            // starts as zeros, so a repeat before any triple writes zeros.
            for (int i = 0; i < mapWidth; i++) {
                for (int j = 0; j < mapHeight; j++) {
                    if (repeat > 0) {
                        // it's compressed map data
                        repeat--;
                    } else {
                        col = dis.readByte();
                        if (col == -2) {
                            repeat = (short) (dis.readShort() - 1);
                        } else {
                            pack[0] = col;
                            pack[1] = dis.readByte();
                            pack[2] = dis.readByte();
                        }
                    }
                    cards[i][j] = pack[0];
                    mapLayer[i][j] = pack[1];
                    buildingMap[i][j] = pack[2];
                }
            }
            // Grouping and path construction read all three layers, so they run only after the
            // whole file has been read.
            buildObjects();
            dis.close();
            dis = null;
            is = null;
        } catch (Exception e) {
            // Any read error only logs; the fields may be left partly built, and the loading
            // screen carries on.
            logLine("loadMap error");
        }
    }

    private void buildObjects() {
        int i, j;
        // count all buildings on map
        int buildingNum = 0;
        // Counts the large-building cells first so buildingInfo can be allocated at the exact
        // size.
        for (i = 0; i < buildingMap.length; i++) {
            for (j = 0; j < buildingMap[i].length; j++) {
                if (buildingMap[i][j] >= 20 && buildingMap[i][j] <= 39) {
                    buildingNum++;
                }
            }
        }
        buildingInfo = new byte[buildingNum][10];
        //第1维度为6，表示大楼类型  所在行列  路人占领数目   玩家占领数目  归属玩家编号  合成体编号  下家编号，一个合成体被玩家整体占据而获建造最高级大楼、政府
        buildingIndex = new byte[mapWidth * mapHeight];
        for (i = 0; i < buildingIndex.length; i++) {
            buildingIndex[i] = -1;
        }
        i = 0;
        // fill array
        for (byte a = 0; a < buildingMap.length; a++) {
            for (byte b = 0; b < buildingMap[a].length; b++) {
                if (buildingMap[a][b] >= 20 && buildingMap[a][b] <= 39) {
                    buildingInfo[i][0] = buildingMap[a][b];
                    buildingInfo[i][1] = a;
                    buildingInfo[i][2] = b;
                    buildingInfo[i][3] = -1;
                    // 购买的路人数目
                    buildingInfo[i][4] = 0;
                    buildingInfo[i][5] = -1;
                    buildingInfo[i][6] = -1;
                    //记录这块地皮存在buildingInfo的哪一个元素上，地皮按行存储
                    buildingIndex[b * mapWidth + a] = (byte) i;
                    i++;
                }
            }
        }
        //直观上，buildingIndex[][]对应大楼的编号
        byte compoIndex = 0;
        byte row, col, k;
        boolean goWest, goEast;
        int state;

        // group diagonally adjacent city tiles into composites
        for (byte cur = 0; cur < buildingInfo.length; cur++) {
            // Only code 20 buildings are grouped. Each one still ungrouped starts a new composite
            // number and collects diagonal neighbours of code 20 that are also ungrouped.
            if (buildingInfo[cur][0] == 20
                    && buildingInfo[cur][6] == -1) {
                buildingInfo[cur][6] = compoIndex;
                goWest = true;
                goEast = true;
                // west
                state = 0;
                // First diagonal: state 0 walks +2 on the first coordinate and +1 on the second
                // until the chain breaks, state 1 returns to the start, and state 2 walks the
                // opposite way, (-2, -1), until it breaks, which ends this loop.
                row = buildingInfo[cur][1];
                col = buildingInfo[cur][2];
                while (goWest) {
                    switch (state) {
                        case 0:
                            row += 2;
                            if (row < mapWidth) {
                                col++;
                                if (col < mapHeight) {
                                    // A neighbour of code 20 that is already grouped stops the
                                    // walk like any other tile, because the search below finds no
                                    // ungrouped match and leaves k at the array length.
                                    if (buildingMap[row][col] == 20) {
                                        for (k = 0; k < buildingInfo.length; k++) {
                                            if (buildingInfo[k][1] == row
                                                    && buildingInfo[k][2] == col
                                                    && buildingInfo[k][6] == -1) {
                                                buildingInfo[k][6] = compoIndex;
                                                goEast = false;
                                                break;
                                            }
                                        }
                                        if (k == buildingInfo.length)
                                            state = 1;
                                    } else {
                                        state = 1;
                                    }
                                } else {
                                    state = 1;
                                }
                            } else {
                                state = 1;
                            }
                            break;
                        case 1:
                            row = buildingInfo[cur][1];
                            col = buildingInfo[cur][2];
                            state = 2;
                            break;
                        case 2:
                            row -= 2;
                            if (row >= 0) {
                                col--;
                                if (col >= 0) {
                                    if (buildingMap[row][col] == 20) {
                                        for (k = 0; k < buildingInfo.length; k++) {
                                            if (buildingInfo[k][1] == row
                                                    && buildingInfo[k][2] == col
                                                    && buildingInfo[k][6] == -1) {
                                                buildingInfo[k][6] = compoIndex;
                                                goEast = false;
                                                break;
                                            }
                                        }
                                        if (k == buildingInfo.length)
                                            goWest = false;
                                    } else {
                                        goWest = false;
                                    }
                                } else {
                                    goWest = false;
                                }
                            } else {
                                goWest = false;
                            }
                            break;
                    }
                }
                // east
                state = 0;
                row = buildingInfo[cur][1];
                col = buildingInfo[cur][2];
                // The second diagonal, (+2, -1) then (-2, +1), is walked only if the first
                // diagonal added no neighbour, since any match there cleared goEast.
                while (goEast) {
                    switch (state) {
                        case 0:
                            row += 2;
                            if (row < mapWidth) {
                                col--;
                                if (col >= 0) {
                                    if (buildingMap[row][col] == 20) {
                                        for (k = 0; k < buildingInfo.length; k++) {
                                            if (buildingInfo[k][1] == row
                                                    && buildingInfo[k][2] == col
                                                    && buildingInfo[k][6] == -1) {
                                                buildingInfo[k][6] = compoIndex;
                                                break;
                                            }
                                        }
                                        if (k == buildingInfo.length)
                                            state = 1;
                                    } else {
                                        state = 1;
                                    }
                                } else {
                                    state = 1;
                                }
                            } else {
                                state = 1;
                            }
                            break;
                        case 1:
                            row = buildingInfo[cur][1];
                            col = buildingInfo[cur][2];
                            state = 2;
                            break;
                        case 2:
                            row -= 2;
                            if (row >= 0) {
                                col++;
                                if (col < mapHeight) {
                                    if (buildingMap[row][col] == 20) {
                                        for (k = 0; k < buildingInfo.length; k++) {
                                            if (buildingInfo[k][1] == row
                                                    && buildingInfo[k][2] == col
                                                    && buildingInfo[k][6] == -1) {
                                                buildingInfo[k][6] = compoIndex;
                                                break;
                                            }
                                        }
                                        if (k == buildingInfo.length)
                                            goEast = false;
                                    } else {
                                        goEast = false;
                                    }
                                } else {
                                    goEast = false;
                                }
                            } else {
                                goEast = false;
                            }
                            break;
                    }
                }
                compoIndex++;
            }
        }
        // Default hospital cell, kept when buildPath finds no tile with code 10.
        hospitalCell = 0;
        // The path is built after the groups so its lot lookups see the finished buildingInfo.
        buildPath(true);

    }

    private void buildPath(boolean clock) {
        int b, i, count;
        byte[][] startPos = new byte[1][2];
        count = 0;

        // Path tiles carry building codes 0 to 19. The first one in column-major order becomes
        // cell 0 of the path, and the total count fixes the number of board cells.
        for (i = 0; i < buildingMap.length; i++)
            for (b = 0; b < buildingMap[i].length; b++) {
                if (buildingMap[i][b] >= 0 && buildingMap[i][b] <= 19) {
                    if (count++ == 0) {
                        startPos[0][0] = (byte) i;
                        startPos[0][1] = (byte) b;
                    }
                }
            }
        boardCells = new byte[count][10];
        boardCells[0][0] = startPos[0][0];
        boardCells[0][1] = startPos[0][1];
        i = 1;
        // Every step moves two map columns and one row, the same diagonal layout that stepPiece
        // and tickMove use.
        int maxXCoord = buildingMap.length;
        int maxYCoord = buildingMap[0].length;
        // walk along the path tiles, never stepping back onto the cell visited two steps before
        while (i < boardCells.length) {
            // From the third cell on, a candidate equal to the cell before the current one is
            // refused, so the walk keeps going the same way round. The four diagonals are tried in
            // a fixed order, (+2,+1), (+2,-1), (-2,-1), (-2,+1), and i grows only when one
            // matches, so the path tiles must form a loop in which every tile has a path neighbour
            // ahead.
            if (i - 2 >= 0) {
                // prefer smaller turns
                if (startPos[0][0] + 2 < maxXCoord
                        && startPos[0][1] + 1 < maxYCoord
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] + 1] >= 0
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] + 1] <= 19
                        && (startPos[0][1] + 1 != boardCells[i - 2][1] || startPos[0][0] + 2 != boardCells[i - 2][0])) {
                    startPos[0][1]++;
                    startPos[0][0] += 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                } else if (startPos[0][0] + 2 < maxXCoord
                        && startPos[0][1] - 1 >= 0
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] - 1] >= 0
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] - 1] <= 19
                        && (startPos[0][1] - 1 != boardCells[i - 2][1] || startPos[0][0] + 2 != boardCells[i - 2][0])) {
                    startPos[0][1]--;
                    startPos[0][0] += 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                } else if (startPos[0][0] - 2 >= 0
                        && startPos[0][1] - 1 >= 0
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] - 1] >= 0
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] - 1] <= 19
                        && (startPos[0][1] - 1 != boardCells[i - 2][1] || startPos[0][0] - 2 != boardCells[i - 2][0])) {
                    startPos[0][1]--;
                    startPos[0][0] -= 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                } else if (startPos[0][0] - 2 >= 0
                        && startPos[0][1] + 1 < maxYCoord
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] + 1] >= 0
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] + 1] <= 19
                        && (startPos[0][1] + 1 != boardCells[i - 2][1] || startPos[0][0] - 2 != boardCells[i - 2][0])) {
                    startPos[0][1]++;
                    startPos[0][0] -= 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                }
            } else {
                // prefer smaller turns
                if (startPos[0][0] + 2 < maxXCoord
                        && startPos[0][1] + 1 < maxYCoord
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] + 1] >= 0
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] + 1] <= 19) {
                    startPos[0][1]++;
                    startPos[0][0] += 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                } else if (startPos[0][0] + 2 < maxXCoord
                        && startPos[0][1] - 1 >= 0
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] - 1] >= 0
                        && buildingMap[startPos[0][0] + 2][startPos[0][1] - 1] <= 19) {
                    startPos[0][1]--;
                    startPos[0][0] += 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                } else if (startPos[0][0] - 2 >= 0
                        && startPos[0][1] - 1 >= 0
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] - 1] >= 0
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] - 1] <= 19) {
                    startPos[0][1]--;
                    startPos[0][0] -= 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                } else if (startPos[0][0] - 2 >= 0
                        && startPos[0][1] + 1 < maxYCoord
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] + 1] >= 0
                        && buildingMap[startPos[0][0] - 2][startPos[0][1] + 1] <= 19) {
                    startPos[0][1]++;
                    startPos[0][0] -= 2;
                    boardCells[i][0] = startPos[0][0];
                    boardCells[i][1] = startPos[0][1];
                    i++;
                }
            }
        }

        // Second pass: each entry changes from a coordinate pair into the full 10-byte cell
        // record.
        byte n, c, j;
        for (i = 0; i < boardCells.length; i++) {
            n = boardCells[i][0];
            c = boardCells[i][1];
            boardCells[i][0] = mapLayer[n][c];
            boardCells[i][1] = n;
            boardCells[i][2] = c;
            boardCells[i][3] = buildingMap[n][c];
            boardCells[i][4] = -1;
            boardCells[i][5] = -1;
            boardCells[i][6] = -1;
            boardCells[i][7] = -1;
            boardCells[i][8] = -1;
            boardCells[i][9] = 0;
            // Tiles with codes 0 to 2 are lots. Each takes the first building found at (-2,-1) or
            // (+2,-1) with code 20 or 21, else four columns away in the same row with code 21, and
            // records its buildingInfo index and code. A lot with none keeps -1 and ends the turn
            // when landed on.
            if (boardCells[i][3] >= 0 && boardCells[i][3] <= 2) {
                if (n - 2 >= 0 && c - 1 >= 0 && (buildingMap[n - 2][c - 1] == 20 || buildingMap[n - 2][c - 1] == 21)) {
                    for (j = 0; j < buildingInfo.length; j++) {
                        if (buildingInfo[j][1] == n - 2
                                && buildingInfo[j][2] == c - 1) {
                            boardCells[i][5] = j;
                            boardCells[i][6] = buildingMap[n - 2][c - 1];
                            break;
                        }
                    }
                } else if (n + 2 < buildingMap.length && c - 1 >= 0 && (buildingMap[n + 2][c - 1] == 20 || buildingMap[n + 2][c - 1] == 21)) {
                    for (j = 0; j < buildingInfo.length; j++) {
                        if (buildingInfo[j][1] == n + 2
                                && buildingInfo[j][2] == c - 1) {
                            boardCells[i][5] = j;
                            boardCells[i][6] = buildingMap[n + 2][c - 1];
                            break;
                        }
                    }
                } else if (n - 4 >= 0 && buildingMap[n - 4][c] == 21) {
                    for (j = 0; j < buildingInfo.length; j++) {
                        if (buildingInfo[j][1] == n - 4
                                && buildingInfo[j][2] == c) {
                            boardCells[i][5] = j;
                            boardCells[i][6] = buildingMap[n - 4][c];
                            break;
                        }
                    }
                } else if (n + 4 < buildingMap.length && buildingMap[n + 4][c] == 21) {
                    for (j = 0; j < buildingInfo.length; j++) {
                        if (buildingInfo[j][1] == n + 4
                                && buildingInfo[j][2] == c) {
                            boardCells[i][5] = j;
                            boardCells[i][6] = buildingMap[n + 4][c];
                            break;
                        }
                    }
                }
            }
        }
        // left-down:1:2    right-down:2:1    right-up:3:4      left-up:4:3
        for (int a = 0; a < boardCells.length; a++) {
            // Headings between consecutive cells, with the last cell linking back to cell 0. For
            // example, a next cell at (+2, -1) gives [7] = 2 on this cell and [8] = 1 on the next,
            // the heading that leads back.
            int next = a + 1;
            if (next == boardCells.length)
                next = 0;
            if (boardCells[a][1] + 2 == boardCells[next][1]
                    && boardCells[a][2] - 1 == boardCells[next][2]) {
                boardCells[a][7] = 2;
                boardCells[next][8] = 1;
            } else if (boardCells[a][1] - 2 == boardCells[next][1]
                    && boardCells[a][2] - 1 == boardCells[next][2]) {
                boardCells[a][7] = 4;
                boardCells[next][8] = 3;
            } else if (boardCells[a][1] - 2 == boardCells[next][1]
                    && boardCells[a][2] + 1 == boardCells[next][2]) {
                boardCells[a][7] = 1;
                boardCells[next][8] = 2;
            } else if (boardCells[a][1] + 2 == boardCells[next][1]
                    && boardCells[a][2] + 1 == boardCells[next][2]) {
                boardCells[a][7] = 3;
                boardCells[next][8] = 4;
            } else {
                logLine("error in constructPath()");
            }
        }
        boardMap = new byte[mapWidth * mapHeight];
        for (i = 0; i < boardMap.length; i++) {
            boardMap[i] = -1;
        }
        for (byte cell = 0; cell < boardCells.length; cell++) {
            // boardMap uses row-major keys, the same scheme as buildingIndex, while the layer
            // arrays are indexed [column][row].
            boardMap[mapWidth * boardCells[cell][2] + boardCells[cell][1]] = cell;
            // A tile with code 10 marks the hospital. If several exist, the last one on the path
            // wins.
            switch (boardCells[cell][3]) {
                case 10:
                    hospitalCell = cell;
                    break;
            }
        }
    }

	// key codes handled below: -1 up, -2 down, -3 left, -4 right, -6/KEY_NUM5 select, -7 back, 9999 none
	private void paintTitleMenu(Graphics g)
	{
		// Phases: -3 to -1 a short delay in which -1 resets the cursor, 0 the menu, 1 and 10
		// new-game setup, 2 loading a save, 3 help, 4 about, 5 exit, 6 settings, 11 filling the
		// turn order.
		switch(menuPhase)
		{
			case -3:
				menuPhase++;
				break;
			case -2:
				menuPhase++;
				break;
			case -1:
				menuIndex=0;
				menuPhase++;
				break;
			case 0:
				if(frameCounter%2==0)
					drawBox(0, 0, screenWidth, screenHeight, 1);
				g.drawImage(backgroundImage2, 0, 0, Graphics.TOP|Graphics.LEFT);

				// red outline around the menu label
				g.setColor( 0XFF,0,0 )	;
				// The eight offset copies in red form a two-pixel outline; the white label drawn
				// afterwards sits on top of them.
				g.drawString( titleMenuLabels[menuIndex],( ( screenWidth ) >>1 ) +1, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( titleMenuLabels[menuIndex],( ( screenWidth ) >>1 )-1, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( titleMenuLabels[menuIndex],screenWidth>>1, screenHeight -10+1, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( titleMenuLabels[menuIndex],screenWidth>>1, screenHeight -10-1, Graphics.HCENTER|Graphics.BOTTOM);

				g.drawString( titleMenuLabels[menuIndex],( ( screenWidth ) >>1 ) +2, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( titleMenuLabels[menuIndex],( ( screenWidth ) >>1 )-2, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( titleMenuLabels[menuIndex],screenWidth>>1, screenHeight -10+2, Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString( titleMenuLabels[menuIndex],screenWidth>>1, screenHeight -10-2, Graphics.HCENTER|Graphics.BOTTOM);

				g.setColor( 0XFFFFFF )	;
				g.drawString( titleMenuLabels[menuIndex],screenWidth>>1, screenHeight -10, Graphics.HCENTER|Graphics.BOTTOM);
				
				// The arrows sit left and right of the centre by two character widths plus a few
				// pixels, bracketing labels about four characters wide.
				drawArrows(g, ( screenWidth >>1 )-( ( cjkCharWidth<<1 ) +8 ) -5, screenHeight -10 -12, ( screenWidth >>1 )+( ( cjkCharWidth<<1 ) +5 ), screenHeight -10 -12, true);

				switch(pendingAction)
				{
					case -6:
					case KEY_NUM5:
						// The menu index maps to a phase by its position: index 0 gives 1 (setup),
						// 1 gives 2 (resume), 2 gives 3 (help), 3 gives 4 (about), 4 gives 5
						// (exit), 5 gives 6 (settings). The order of titleMenuLabels must match.
						menuPhase=(byte) (menuIndex+1);
						break;
					case -4:
						if(++menuIndex>=titleMenuLabels.length)
							menuIndex=0;
						break;
					case -3:
						if(--menuIndex<0)
							menuIndex=(byte) (titleMenuLabels.length-1);
						break;
					default:
						break;
				}
				pendingAction = 9999;
				break;
			case 3://说明
				if(drawScrollView(g, helpText, "说明"))
					menuPhase=0;
				break;			
			case 4://关于
				if(drawScrollView(g, aboutText, "关于"))
					menuPhase=0;
				break;
			case 5://退出
				appRunning=false;
				break;
			case 6:
				menuPhase=0;
				screenState=8;
				break;
			// Defaults for a new game: two players, character 0, map 1 and the first tab.
			case 1:
				totalPlayer=2;
				turnOrder[0]=0;
				stage=1;
				newGameTab=0;				
				menuPhase=10;
				break;
			case 10:
			{
				// Setup screen with three tabs: players, character and map. Left and right change
				// tab, and up and down change the value on the current tab within its limits.
				int sizeX=0;
				int sizeY=0;
				int size=10;
				g.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(g, 0, 0, screenWidth, screenHeight, 0XFFDF4C, false);

				g.setColor(0XFFFFFF);
				g.setColor(0X8EFFA9);
				// highlight of the selected tab
				g.fillRect(sizeX+ newGameTab*(size+2*cjkCharWidth)+3,sizeY+3,size*2+2*cjkCharWidth-6,size+fontHeight+3-3);
				
				g.setColor( 0 )	;
				for(int i=0;i<newGameLabels.length;i++)
					g.drawString(newGameLabels[i], sizeX+size+ (size+2*cjkCharWidth)*i , sizeY+size, Graphics.TOP|Graphics.LEFT);
				switch(newGameTab)
				{
					case 0:// number of players
						// Only the value 2 is listed, and both keys keep totalPlayer at 2.
						for(byte j=2;j<=2;j++)
						{
			        		if(j==totalPlayer)
			        		{
			        			g.setColor(0XFF0000);
			        			g.drawRect(21,sizeY+size*2+fontHeight+(j-2)*25-3,20,20);
			        		}
							drawHighlight(g, 1, ""+j,24,sizeY+size*2+fontHeight+(j-2)*25,0);
						}
						switch(pendingAction)
						{
							case -2:
								if(totalPlayer<2)
									totalPlayer++;
								break;
							case -1:
								if(totalPlayer>2)
									totalPlayer--;	
								break;
							default:
								break;
						}
						break;
					// turnOrder[0] is the human's character, limited here to 0 and 1.
					case 1:// character
					{
						int x=21;
						int y=35;
						int dY=7;
						g.setColor(0XFF0000);
						for(byte j=0;j<2;j++)
						{
        					g.setColor(0);
        					if(j==turnOrder[0])
        						g.setColor(0XFF0000);
							g.drawString(actorNames[j], 19, 34+j*15, Graphics.TOP|Graphics.LEFT);
						}
						switch(pendingAction)
						{
							case -2:
								if(turnOrder[0]<1)
									turnOrder[0]++;
								break;
							case -1:
								if(turnOrder[0]>0)
									turnOrder[0]--;	
								break;
							default:
								break;
						}
						break;
					}
					case 2:// map
						// Maps are numbered 1..mapCount and stage stays in that range. levelNames
						// needs at least mapCount entries.
						for(byte j2=1;j2<=mapCount;j2++)
						{
        					g.setColor(0);
        					if(j2==stage)
        					{
	        					g.setColor(0XFF0000);
        						g.drawRect(21,sizeY+size*2+fontHeight+(j2-1)*25-3,20,20);
        					}
							drawHighlight(g, 1, ""+j2,24,sizeY+size*2+fontHeight+(j2-1)*25,0);
        					g.drawString( levelNames[j2-1], 44, sizeY+size*2+fontHeight+(j2-1)*25, Graphics.TOP|Graphics.LEFT);
						}
						switch(pendingAction)
						{
							case -2:
								if(stage<mapCount)
									stage++;
								break;
							case -1:
								if(stage>1)
									stage--;	
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				// The left soft key or 5 goes to phase 11 to fill the turn order and start
				// loading; back returns to the title menu.
				drawSoftKeys(g, "进入游戏", "返回", 0);
				switch(pendingAction)
				{
					case -7:
						menuPhase=0;
						break;
					case -6:
					case KEY_NUM5:
						menuPhase=11;
						newGameTab=0;
						break;
					case -4:
						if(newGameTab<2)
							++newGameTab;
						break;
					case -3:
						if(newGameTab>0)
							--newGameTab;
						break;
					default:
						break;
				}
				pendingAction = 9999;
				break;
			}
			case 2:// resume a saved game
				// loadRecord reads only the stage from the save; the rest is read by loadProgress
				// once the map for that stage is built.
				if(loadRecord())
				{
					setState((byte)2, 0);
					break;
				}
				menuPhase=0;
				break;
			case 11:
			{
				// fill the remaining player slots with distinct random ids
				byte k=0;
				// l counts filled slots, and slot 0 already holds the human's id. Ids are drawn
				// from 0 and 1, so totalPlayer must not exceed 2 or this loop has no way to
				// finish.
				byte l=1;
				while(true)
				{
					byte r=(byte) (Math.abs(random.nextInt()) % 2);
					byte idxB;
					for(idxB=0; idxB < l && turnOrder[idxB]!=r; idxB++){}
					if(idxB==l)
						turnOrder[l++]=r;
					if(l==totalPlayer)
					{
						logLine("totalPlayer = " + totalPlayer);
						for(byte i=0;i<totalPlayer;i++)
							logLine("playerID = " + turnOrder[i]);
						setState((byte)2, 0);
						return;
					}
					k++;
				}
			}
		}
	}
	public void drawBox(int x,int y,int width,int height,int flags)
	{
		// no-op
	}
	/**
	 * Draws a pair of green triangles, one pointing left at (x1, y1) and one pointing right at
	 * (x2, y2), each 7 px wide and 12 px high.
	 */
	public void drawArrows(Graphics g,int x1,int y1,int x2,int y2,boolean hasPadding)
	{
		// blink: hidden for half of every 6 frames
		if(hasPadding)
			if(frameCounter%6<3)	
				return;
		drawTriangle(g, x1+0, y1+6, x1+7, y1+0, x1+7, y1+12, 0XFF00);
		drawTriangle(g, x2+0, y2+0, x2+0, y2+12, x2+7, y2+6, 0XFF00);
	}
	private void drawLoading(Graphics g)
	{
		// Loading runs in three phases: phase 0 frees the title image and any previous map, phase
		// 1 loads the hero and badge images, and phase 2 loads the map images and data. Phases 1
		// and 2 each take 51 frames because their loaders report done only when the gauge reaches
		// 50.
		switch(menuPhase)
		{
			case 0:loadStep(0, false, 999);
				loadStep(2, false, 999);
				// loadGauge is set to -1 so that the increment below starts the next step's
				// count at 0.
				loadGauge=-1;
				menuPhase++;
				break;
			case 1:
				if(loadStep(1, true, loadGauge))
				{
					loadGauge=-1;
					menuPhase++;
				}
				break;
			case 2:
				if(loadStep(2, true, loadGauge))
				{
					// A save is applied only after loadMap has rebuilt buildingInfo and boardCells
					// for the saved stage, because loadProgress writes into those arrays with
					// sizes taken from them.
					if(hasSave)
					{
						hasSave=false;
						// a save that cannot be read back leads to the title menu
						if(!loadProgress())
						{
							setState((byte) 1, -1);
							break;
						}
						// resetGame rescales the price tables from the loaded priceIndex and
						// resets the transient turn state.
						resetGame();
					}
					else
						initPlayers();
					loadGauge=-1;
					// Starting the board at menuPhase -3 gives it three empty frames before the
					// turn menu.
					setState((byte) 3, -3);
				}
				break;
			default:
				break;
		}
		loadGauge++;
		// The progress bar draws one 6-pixel line every 2 px, loadGauge lines in all, so 50 steps
		// fill the 100-pixel span centred on screen.
		g.setColor(0xFFFFFF);
		g.drawString("正在读取", screenWidth>>1, screenHeight>>1, Graphics.HCENTER|Graphics.BOTTOM);
		if(frameCounter%2==0)
			drawBox(0, 0, screenWidth, screenHeight, 1);
		// progress bar
		for(int i=0;i<loadGauge*2;i=i+2)
	   		g.drawLine((screenWidth-100)/2+i,(screenHeight>>1)+10,(screenWidth-100)/2+i,(screenHeight>>1)+16);
	}
	protected void showNotify()
	{
	}
	protected void hideNotify()
	{
		// Clearing the pending key means a key held down while the canvas is hidden does not stay
		// active when it returns.
		keyReleased(pendingAction);
	}
	/**
	 * Resets transient turn and display state, puts currentPlayer at turnOrder[0], and recomputes
	 * the price tables from priceIndex; for example priceIndex 2 gives lotPrices {400, 800, 1200,
	 * 2000, 2400}.
	 */
	private void resetGame()
	{
		resetMessages();
		humanPlaying=true;
		walkState=1;
		pendingAction=9999;
		busy=false;
		cardActive=false;
		effectsLive=false;
		turnOrderIndex=0;
		currentPlayer=turnOrder[turnOrderIndex];
		animOffsetX=0;
		animOffsetY=0;
		stepTick=0;
		stepsLeft=0;
				for(int i=0;i<baseLotRents.length;i++)
				{
	 				lotRents[i]=((long) baseLotRents[i]) * priceIndex;
					lotPrices[i]=((long) baseLotPrices[i]) * priceIndex;
				}
				for(int i=0;i<baseBuildingFees.length;i++)
				{
	 				buildingFees[i]=((long) baseBuildingFees[i]) * priceIndex;
					buildingLotPrices[i]=((long) baseBuildingLotPrices[i]) * priceIndex;
				}
	}
	private void initPlayers()
	{
				int id;
				priceIndex=1;
				activeCount=totalPlayer;
				// The game calendar starts at the device's current date and moves one day per full
				// round through advanceDate.
				clock=Calendar.getInstance();
				year=(short) clock.get(Calendar.YEAR);
				month=(short) (clock.get(Calendar.MONTH)+1);
				day=(short) clock.get(Calendar.DAY_OF_MONTH);		
				// Both card rows are cleared even when fewer players take part.
				for(byte i=0;i<2;i++)
					clearCardRow(i);
				for(byte i=0;i<totalPlayer;i++)
				{
					id=turnOrder[i];
					// the first player starts at a fixed cell, the others at random ones
					if(i == 0)
					{
						// The first player starts on board cell 15 moving forward, so the path
						// needs at least 16 cells.
						playerPara[id][0]=15;
						playerPara[id][1]=0;
					}	
					else
					{
						// Other players start on a random cell with a random direction.
						playerPara[id][0]=(byte) (Math.abs(random.nextInt())%boardCells.length);
						playerPara[id][1]=(byte) (Math.abs(random.nextInt())%2);	
					}
					playerPara[id][2]=((byte) (boardCells[playerPara[id][0]][1]));
					playerPara[id][3]=((byte) (boardCells[playerPara[id][0]][2]));
					if(playerPara[id][1]==0)
						playerPara[id][4]=((byte) (boardCells[playerPara[id][0]][7]));	
					else
						playerPara[id][4]=((byte) (boardCells[playerPara[id][0]][8]));					
					// The view origin puts the piece five columns and four rows from the top-left,
					// clamped at -2 and -1, then pulled back while the view would pass the map
					// edge. Column 20 gives 15, and with mapWidth 24 and 8 columns, 15 + 2 + 8 >
					// 24 moves it to 14.
					playerPara[id][5]=((byte) (playerPara[id][2] - 3 - 2));
					playerPara[id][6]=((byte) (playerPara[id][3] - 3 - 1));
					if(playerPara[id][5]<-2) 
						playerPara[id][5]=-2;
					if(playerPara[id][6]<-1) 
						playerPara[id][6]=-1;
					 // keep the view inside the map
					 while(playerPara[id][5]+2+cols>mapWidth)playerPara[id][5]--;
					 while(playerPara[id][6]+1+gridRows>mapHeight)playerPara[id][6]--;
					 // Status 0, free, with no days left.
					 playerPara[id][7]=0;
					 playerPara[id][8]=0;
					 // mark the start cell as occupied by this player
    				switch(id)
    				{
    					case 0:boardCells[playerPara[id][0]][9]|=1;break;
				        case 1:boardCells[playerPara[id][0]][9]|=2;break;
			        	case 2:boardCells[playerPara[id][0]][9]|=4;break;
			        	case 3:boardCells[playerPara[id][0]][9]|=8;break;
			        	default:break;
					}
					playerActive[id]=true;//alive
					// A starting balance of 20000 matches the divisor in updatePriceIndex, so the scale
					// begins at 1.
					balances[id]=20000;
					buildCount[id]=0;
					couponCounts[id]=0;
					// Each player starts with one card of each chanceTypes id.
					for(int j=0;j<chanceTypes.length;j++)
					{
				    	addCard(id, chanceTypes[j]) ;
				    }
				}
				resetGame();
	}
	/**
	 * Moves the shown player's position between playerPara row k and the working fields: true
	 * loads, false stores. Only columns 0 to 6 are copied, so status and days always live in
	 * playerPara.
	 */
	private void swapPlayerState(boolean flag,int k)
	{
		try
		{
			if(flag)
			{
				playerCell=playerPara[k][0];
				forward=(playerPara[k][1]==0);
				col=playerPara[k][2];
				cellY=playerPara[k][3];
				heading=playerPara [k][4];
				viewCol=playerPara [k][5];
				viewRow=playerPara [k][6];
			}
			else
			{
				playerPara[k][0]=playerCell;
				playerPara[k][1]=1;
				if(forward) playerPara[k][1]=0;
				playerPara[k][2]=col;
				playerPara[k][3]=cellY;
				playerPara[k][4]=heading;
				playerPara [k][5]=viewCol;
				playerPara [k][6]=viewRow;
			}
		}catch(NullPointerException e)
		{
			 logLine("playerPara[][] is null");
		}
	}
	private void paintGame(Graphics g)
	{
		if(cardPhase<0)
		{
			// loadedSlot keeps the slot that was loaded, so the store at the end of the frame
			// writes back to that slot even after nextTurn has changed currentPlayer.
			loadedSlot=currentPlayer;
			swapPlayerState(true, loadedSlot);
		}
						// Phases: -3 to -1 delay, 0 turn start, 1 game menu, 2 player info, 3 dice
						// and movement, 4 card play, 5 shop, 6 fallback, 10 end of turn.
						switch(menuPhase)
						{
							case -3:
								menuPhase++;
								break;
							case -2:
								menuPhase++;
								break;
							case -1:
								menuPhase++;
								break;
							case 0:
								drawScene(g);
								// A player whose status is not free only gets the status message;
								// resetTurn then sends the turn straight to the end-of-turn wait.
								switch(playerPara[currentPlayer][7])
								{
									case 0:
										paintTurnMenu(g);
										break;
									case 1:
										enqueueMessage(statusRows[1][currentPlayer], currentPlayer, true);
										resetTurn();
										break;
									case 2:
										enqueueMessage(statusRows[2][currentPlayer], currentPlayer, true);			
										resetTurn();
										break;	
									case 3:
										enqueueMessage(statusRows[3][currentPlayer], currentPlayer, true);
										resetTurn();
										break;
									default:
										break;
								}	
								break;
							case 1:paintGameMenu(g);break;
							case 2:
								paintPlayerInfo(g);break;
							case 3:drawScene(g);
								updateTurn(g);
								break;
							case 4:
								drawScene(g);
								if(humanPlaying)
									playHumanCard(g);
								else
									playCpuCard(g);
								break;
							case 5:
								if(paintShop(g))
									resetTurn();
								break;
							case 6:
								drawScene(g);
								logLine("error 4");
								resetTurn();
								break;
							case 10:
								drawScene(g);
								// wait about 10 frames or for a key press before the next turn
								if((turnEndWait++<=10&&pendingAction==9999)||busy||effectsLive)
									break;
					   			pendingAction=9999;
								turnEndWait=0;
								nextTurn();
								// Returning to turnOrder[0] means a full round has passed, so the
								// date moves one day; prices are rescaled only when a new month or
								// year begins.
								if(currentPlayer==turnOrder[0])
									if(advanceDate()>=0)
										updatePriceIndex();
								break;
							default:
								break;
						}
						// The store uses the slot saved at the top, and is skipped during card
						// phases so a cursor or camera move does not overwrite the player's real
						// position.
						if(cardPhase<0)
							swapPlayerState(false, loadedSlot);					
		// Checked every board frame, so an elimination ends the game on the frame it happens.
		checkTurnEnd();
	}
	public void checkTurnEnd()
	{
		// A human whose playerActive entry is cleared loses at once; otherwise one remaining
		// player means the human is the winner.
		if(!playerActive[turnOrder[0]]) setState((byte)4,0);			else
		if(activeCount<=1)   setState((byte) 4, 10);
	}
		// scales prices with the richest active player's balance
		public void updatePriceIndex()
		{
			// Only active players count, and the index is the integer quotient of the richest
			// balance by 20000: 65000 gives 3, making lotPrices[0] 600.
			long mx=0;
			int id=0;
			for(int i=0;i<totalPlayer;i++)
			{
     			id=turnOrder[i];
				if(playerActive[id]&&balances[id]>mx)
					mx=balances[id];
			}
			// At or below 20000 the old index is kept, so the index changes only while someone
			// holds more than that.
			if(mx<=20000)
				return;
			priceIndex=(short) (mx/20000);
			if(priceIndex<1)
				return;
			for(int i=0;i<baseLotRents.length;i++)
			{
 				lotRents[i]=((long) priceIndex) * baseLotRents[i];
				lotPrices[i]=((long) priceIndex) * baseLotPrices[i];
			}
			for(int i=0;i<baseBuildingFees.length;i++)
			{
 				buildingFees[i]=((long)baseBuildingFees[i]) * priceIndex;
				buildingLotPrices[i]=((long)baseBuildingLotPrices[i]) * priceIndex;
			}
		}

  // Picks a card for a computer player to use, or returns -1 if none fits
  public byte chooseCpuCard(int who)
  {
    byte result = (byte)-1;
    // Lists the computer's held card types first; with none it plays no card and rolls instead.
    prepareSelection(who);
    if (cardTypeCount <= 0)
      return result;
    cpuTargetLot = -1;
    cpuTargetCell = -1;
    cpuCard = -1;
    // The loop draws a random held type up to j + 1 times, so 2 held types give 23 tries, and
    // stops at the first type whose test passes. Types without a case, such as 0, 1, 2, 8 and 9,
    // never pass.
    int j = cardTypeCount * cardNames.length / 1;
    do
    {
      byte type = cardTypes[(Math.abs(random.nextInt()) % cardTypeCount)];
      if (enabledItems[type])
        switch (type)
        {
        // Mine: a 20% chance, then the first of the six cells behind the piece, against its travel
        // direction, that has no player and no card.
        case 3:
          if (Math.abs(random.nextInt()) % 10 < 2)
          {
            for (int k = 1; k <= 6; k++)
            {
              // Java's % keeps the sign, so stepping back wraps by adding the length: cell 2 minus
              // 4 on a 40-cell path gives 38.
              int cell = playerPara[who][1] == 0 ? (playerCell - k < 0 ? boardCells.length + (playerCell - k) : playerCell - k) : (playerCell + k) % boardCells.length;
              if ((cell < 0) || (cell >= boardCells.length))
              {
                logLine("error 3 in cpuSelectCard(int who)");
                System.exit(0);
              }
              if ((boardCells[cell][9] != 0) || (boardCells[cell][4] != -1))
                continue;
              result = type;
              cpuTargetCell = cell;
              break;
            }
          }
          break;
        // Turn-around card: a 10% chance, with no target.
        case 5:
          if (Math.abs(random.nextInt()) % 10 == 0)
            result = type;
          break;
        // Land card: the building beside the current cell must be type 20 or 21 and owned by
        // another player.
        case 10:
          byte bc2 = boardCells[playerCell][5];
          if ((bc2 >= 0) && (bc2 < buildingInfo.length) && ((buildingInfo[bc2][0] == 20) || (buildingInfo[bc2][0] == 21)) && (buildingInfo[bc2][3] >= 0) && (buildingInfo[bc2][3] != who))
          {
            result = type;
            cpuTargetLot = bc2;
          }
          break;
        case 7:
          // Look for a nearby cell from which an active, free player can be reached
          for (int i1 = -5; i1 <= 5; i1++)
          {
            // Cells within five of the current one on either side are tested, wrapping at both
            // ends; cell 2 with offset -5 on a 40-cell path gives 37.
            int cell = (playerCell + i1) % boardCells.length;
            if (cell < 0)
              cell = boardCells.length + cell;
            if ((cell < 0) || (cell >= boardCells.length))
            {
              logLine("error 3 in cpuSelectCard(int who)");
              System.exit(0);
            }
            if (cell != playerCell)
            {
              updateHighlights(boardCells[cell][1], boardCells[cell][2]);
              // updateHighlights fills enabledOwners. Entry 0 gates the check, and entry n stands
              // for player n - 1 in playerPara.
              if (enabledOwners[0])
              {
                for (int owner = 1; owner < enabledOwners.length; owner++)
                {
                  if ((enabledOwners[owner]) && (playerPara[(owner - 1)][7] == 0))
                  {
                    cpuTargetCell = cell;
                    return type;
                  }
                }
              }
            }
          }
          break;
        // Clearing card: the first of the next seven cells along the travel direction that holds a
        // mine (card 3).
        case 6:
          for (int l = 1; l <= 7; l++)
          {
            int cell = playerPara[who][1] == 1 ? (playerCell - l < 0 ? boardCells.length + (playerCell - l) : playerCell - l) : (playerCell + l) % boardCells.length;
            if ((cell < 0) || (cell >= boardCells.length))
            {
              logLine("error 3 in cpuSelectCard(int who)");
              System.exit(0);
            }
            if (boardCells[cell][4] != 3)
              continue;
            result = type;
            cpuTargetCell = cell;
            break;
          }
          break;
        case 4:
          byte bc = boardCells[playerCell][5];
          // The card applies only to a type-20 building the player owns whose level is still below
          // the last index of lotPrices.
          if ((bc >= 0) && (bc < buildingInfo.length) && (buildingInfo[bc][0] == 20) && (buildingInfo[bc][3] == who) && (buildingInfo[bc][4] < lotPrices.length - 1))
            result = 4;
          break;
        }
      if (result >= 0)
        break;
    }
    while (j-- > 0);
    return result;
  }

  // Runs the effect of the card chosen in cpuCard step by step
  public void playCpuCard(Graphics g)
  {
    // Nothing runs while a message or effect is showing, so each step of the card is seen before
    // the next one starts.
    if ((busy) || (effectsLive))
      return;
    // The first call only queues the card's opening message. The effect itself starts on the next
    // call, with cpuCardStep set to 0.
    if (cpuCardStep == -1)
    {
      enqueueMessage(messageTable[cpuCard][0][currentPlayer], currentPlayer, true);
      cpuCardStep = 0;
      return;
    }

    // Each case advances one step per call; once cpuCardStep reaches 100 the shared finish below
    // the switch runs.
    switch (cpuCard)
    {
    case 6:
      switch (cpuCardStep)
      {
      case 0:
        // setPhase(1) sets up a seven-step walk and stops stepPiece from changing occupant bits;
        // the walk clears the card on every cell it reaches, and the card is spent when the walk
        // ends.
        if (cardPhase < 0)
        {
          setPhase(1);
          break;
        }
        switch (stepPiece())
        {
        case 0:
          boardCells[playerCell][4] = -1;
          break;
        case 1:
          boardCells[playerCell][4] = -1;
          removeCard(currentPlayer, cpuCard);
          cpuCardStep = 1;
          break;
        }
        break;
      case 1:
        cpuCardWait += 1;
        if (cpuCardWait >= 10)
        {
          // After a 10-call pause, changeDrawPoint(-1) ends the card phase and reloads the
          // player's saved position, undoing the walk of the working fields.
          changeDrawPoint(-1, currentPlayer);
          cpuCardStep = 100;
          cpuCardWait = 0;
        }
      }

      break;
    case 3:
      switch (cpuCardStep)
      {
      case 0:
        if (cardPhase < 0)
        {
          // Phase 2 turns the working position into a camera that moveToward walks to the target
          // one step per call; the player's saved row in playerPara is not touched.
          setPhase(2);
          break;
        }

        if (moveToward(boardCells[cpuTargetCell][1], boardCells[cpuTargetCell][2]))
        {
          // The mine goes on the cell under the camera. A cell that is occupied or already holds a
          // card refuses it, the card is kept and a message says so.
          if (tryPlaceCard(boardMap[(cellY * mapWidth + col)], (byte)3))
          {
            cpuCardStep = 1;
            removeCard(currentPlayer, cpuCard);
          }
          else
          {
            cpuCardStep = 1;
            enqueueMessage(cardNames[cpuCard] + "不能在此添加", -1, true);
          }
        }
        break;
      case 1:
        cpuCardWait += 1;
        if (cpuCardWait >= 10)
        {
          changeDrawPoint(-1, currentPlayer);
          cpuCardStep = 100;
          cpuCardWait = 0;
        }
      }

      break;
    // Stay card: zero steps and straight into the landing step of updateTurn, skipping the dice
    // roll.
    case 4:
      menuPhase = 3;
      turnStep = 1;
      stepsLeft = 0;
      removeCard(currentPlayer, cpuCard);
      cpuCardStep = -1;
      cpuCard = -1;
      return;
    case 5:
      // turnAround changes playerPara directly; reloading through changeDrawPoint keeps the
      // end-of-frame store in paintGame from writing the old direction back.
      turnAround(currentPlayer);
      changeDrawPoint(-1, currentPlayer);
      removeCard(currentPlayer, cpuCard);
      cpuCardStep = 100;
      break;
    case 10:
      // Takes the lot from its owner: the building counts move between the two players, an unbuilt
      // level becomes 1, and a type-21 building gets a random subtype.
      buildCount[buildingInfo[cpuTargetLot][3]] -= 1;
      buildingInfo[cpuTargetLot][3] = currentPlayer;
      buildCount[currentPlayer] += 1;
      if (buildingInfo[cpuTargetLot][4] == 0)
        buildingInfo[cpuTargetLot][4]++;

      if (buildingInfo[cpuTargetLot][0] == 21)
        buildingInfo[cpuTargetLot][5] = (byte)(Math.abs(random.nextInt()) % buildingNames.length);
      removeCard(currentPlayer, cpuCard);
      cpuCardStep = 100;
      break;
    case 7:
      switch (cpuCardStep)
      {
      case 0:
        if (cardPhase < 0)
        {
          setPhase(2);
          break;
        }

        if (moveToward(boardCells[cpuTargetCell][1], boardCells[cpuTargetCell][2]))
          cpuCardStep = 1;
        break;
      case 1:
        // Charge every other free player whose bit is set on the target cell
        int isSuccess = 0;
        // Only players still free (status 0) and other than the user are charged. Each pays a
        // fifth of their cash, so 15000 pays 3000, unless a free card absorbs it.
        if ((boardMap[(cellY * mapWidth + col)] >= 0) && (boardMap[(cellY * mapWidth + col)] < boardCells.length))
        {
          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x1) == 1)
          {
            if (playerPara[0][7] == 0)
            {
              if (currentPlayer != 0)
              {
                enqueueMessage("收取" + actorNames[0] + (balances[0] / 5L) + "元", -1, true);

                if (hasCards(0, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  spendCard(0, 8);
                }
                else
                {
                  if (pay(0, balances[0] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[cpuCard][1][0], 0, true);
                }

                isSuccess = 1;
              }

            }

          }

          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x2) == 2)
          {
            if (playerPara[1][7] == 0)
            {
              if (currentPlayer != 1)
              {
                enqueueMessage("收取" + actorNames[1] + (balances[1] / 5L) + "元", -1, true);

                if (hasCards(1, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  spendCard(1, 8);
                }
                else
                {
                  if (pay(1, balances[1] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[cpuCard][1][1], 1, true);
                }

                isSuccess = 1;
              }

            }

          }

          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x4) == 4)
          {
            if (playerPara[2][7] == 0)
            {
              if (currentPlayer != 2)
              {
                enqueueMessage("收取" + actorNames[2] + (balances[2] / 5L) + "元", -1, true);

                if (hasCards(2, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  spendCard(2, 8);
                }
                else
                {
                  if (pay(2, balances[2] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[cpuCard][1][2], 2, true);
                }

                isSuccess = 1;
              }

            }

          }

          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x8) == 8)
          {
            if (playerPara[3][7] == 0)
            {
              if (currentPlayer != 3)
              {
                enqueueMessage("收取" + actorNames[3] + (balances[3] / 5L) + "元", -1, true);

                if (hasCards(3, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  spendCard(3, 8);
                }
                else
                {
                  if (pay(3, balances[3] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[cpuCard][1][3], 3, true);
                }

                isSuccess = 1;
              }

            }

          }

        }

        // The card is spent only if at least one player was charged; either way step 2 waits on
        // hasElapsed(10) and then returns the camera.
        if (isSuccess != 0)
        {
          cpuCardStep = 2;
          removeCard(currentPlayer, cpuCard);
        }
        else
        {
          cpuCardStep = 2;
          enqueueMessage(cardNames[cpuCard] + "不能在此使用", -1, true);
        }break;
      case 2:
        if (hasElapsed(10))
        {
          changeDrawPoint(-1, currentPlayer);
          cpuCardStep = 100;
        }break;
      }

      break;
    }if (cpuCardStep == 100)
    {
      // Finishing sends the computer to the dice roll, since turnStep 0 in menuPhase 3 rolls, so a
      // computer's card is always played before it moves.
      setPhase(-1);
      cpuCardStep = -1;
      cpuCard = -1;
      cpuTargetLot = -1;
      cpuTargetCell = -1;
      cpuCardWait = 0;
      turnStep = 0;
      menuPhase = 3;
    }
  }

  /**
   * Counts calls in elapsedCalls and returns true on every count-th call, e.g. count 10 gives false
   * nine times, then true, then starts again.
   */
  public boolean hasElapsed(int count)
  {
    elapsedCalls += 1;
    if (elapsedCalls >= count)
    {
      elapsedCalls = 0;
      return true;
    }
    return false;
  }

  private void paintTurnMenu(Graphics g)
  {
    byte result = 0;
    // humanPlaying selects the human menu; otherwise the computer picks a card. Results 0 and 1 lead to
    // menu phases 3 and 4.
    if (humanPlaying)
      result = runMenu(true, g, turnMenuLabels.length, turnMenuLabels, 2, 24, 36, false, false);
    else
    {
      // The computer either plays a card (menuPhase 4) or rolls (menuPhase 3) without showing a
      // menu.
      cpuCard = chooseCpuCard(currentPlayer);
      result = cpuCard >= 0 ? (byte)1 : 0;
    }
    if ((result == 0) || (result == 1))
    {
      menuPhase = (byte)(3 + result);
      turnStep = 0;
      return;
    }

    // runMenu here accepts neither -6 nor -7, so those keys stay pending and reach this switch:
    // the left soft key opens the game menu and the right one the player info.
    switch (pendingAction)
    {
    case -6:
      menuLaidOut = false;
      menuPhase = 1;
      pendingAction = 9999;
      break;
    case -7:
      menuLaidOut = false;
      menuPhase = 2;
      pendingAction = 9999;
    }
  }

  /**
   * Shows one player's status, cash, buildings, coupons, the price index and held cards; left and
   * right cycle through the active players.
   */
  public void paintPlayerInfo(Graphics g)
  {
    drawPanel(g, 0, 0, screenWidth, screenHeight, 16768844, false);

    int offset = 6;
    int s = 8;
    int lines = 3;
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0);
    statusLine = "状态:";
    // Status text follows the playerPara status, as in statusRows.
    switch (playerPara[turnOrder[infoOrderIndex]][7])
    {
    case 0:
      statusLine += "行走中";
      break;
    case 1:
      statusLine += "住院中";
      break;
    case 2:
      statusLine += "坐牢中";
      break;
    case 3:
      statusLine += "住旅馆中";
    }

    // Days left come from playerPara[8] and are shown even for a free player.
    statusLine += "还剩" + playerPara[turnOrder[infoOrderIndex]][8] + "天";

    g.drawString(actorNames[turnOrder[infoOrderIndex]], offset + 35 - 15 + 21 + 5, s + fontHeight, Graphics.LEFT | Graphics.TOP);

    g.drawString("金钱:" + balances[turnOrder[infoOrderIndex]], offset, lines + s + 21 + 10, Graphics.LEFT | Graphics.TOP);
    g.drawString("房屋:" + buildCount[turnOrder[infoOrderIndex]], offset, 1 * (lines + fontHeight + 3) + s + 21 + 10, Graphics.LEFT | Graphics.TOP);
    g.drawString("点卷:" + couponCounts[turnOrder[infoOrderIndex]], offset, 2 * (lines + fontHeight + 3) + s + 21 + 10, Graphics.LEFT | Graphics.TOP);

    g.drawString("物价指数:" + priceIndex, offset, 3 * (lines + fontHeight + 3) + s + 21 + 10, Graphics.LEFT | Graphics.TOP);

    // The card list is built once per shown player. It is rebuilt only after cardListBuilt is cleared
    // when the player leaves or switches.
    if (!cardListBuilt[turnOrder[infoOrderIndex]])
    {
      cardListBuilt[turnOrder[infoOrderIndex]] = true;
      prepareSelection(turnOrder[infoOrderIndex]);
      if (cardTypeCount > 0)
      {
        for (int i = 0; i < cardTypeCount; i++)
          cardInfoLines[i] = cardNames[cardTypes[i]] + "×" + cardCounts[turnOrder[infoOrderIndex]][cardTypes[i]];
      }
      else
      {
        // With no cards the list shows one placeholder line; cardTypeCount is set to 1 only so
        // runMenu draws that line.
        cardTypeCount = 1;
        cardInfoLines[0] = "没有卡片";
      }
    }
    g.drawString(statusLine, offset, s + 2 * fontHeight, Graphics.LEFT | Graphics.TOP);
    // The list is for display: runMenu is drawn without select or cancel, and an index the 5 key
    // may return is not used here.
    runMenu(true, g, cardTypeCount, cardInfoLines, 3, 64, lines + s + 21 + 10, false, false);
    drawArrows(g, 4, 11, 119, 11, true);
    drawSoftKeys(g, "", "返回", 0);
    switch (pendingAction)
    {
    case -7:
      menuLaidOut = false;
      // Leaving clears the built flag so the list is fresh next time the screen opens.
      cardListBuilt[turnOrder[infoOrderIndex]] = false;
      infoOrderIndex = 0;
      menuPhase = 0;
      pendingAction = 9999;
      break;
    case -3:
      menuLaidOut = false;
      cardListBuilt[turnOrder[infoOrderIndex]] = false;
      // Left and right keys cycle through turnOrder and skip inactive players, wrapping at
      // both ends.
      do
      {
        infoOrderIndex = (byte)(infoOrderIndex - 1);
        if (infoOrderIndex < 0)
          infoOrderIndex = (byte)(totalPlayer - 1);
      }
      while (!playerActive[turnOrder[infoOrderIndex]]);
      pendingAction = 9999;
      break;
    case -4:
      menuLaidOut = false;
      cardListBuilt[turnOrder[infoOrderIndex]] = false;
      do
      {
        infoOrderIndex = (byte)(infoOrderIndex + 1);
        if (infoOrderIndex == totalPlayer)
          infoOrderIndex = 0;
      }
      while (!playerActive[turnOrder[infoOrderIndex]]);
      pendingAction = 9999;
    }
  }

  public void paintGameMenu(Graphics g)
  {
    // Page 0 is the four-entry menu, page 1 the help text.
    switch (gameMenuPage)
    {
    case 0:
      g.setClip(0, 0, screenWidth, screenHeight);
      drawPanel(g, 0, 0, screenWidth, screenHeight, 16768844, false);
      for (byte i = 0; i < gameMenuLabels.length; i++)
      {
        g.setColor(0);
        if (i == gameMenuIndex)
          g.setColor(16711680);
        g.drawString(gameMenuLabels[i], screenWidth >> 1, 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
      }

      drawSoftKeys(g, "确定", "返回", 0);
      switch (pendingAction)
      {
      // The 5 key works the same as the left soft key.
      case KEY_NUM5:
      case -6:
        switch (gameMenuIndex)
        {
        // Entry order follows gameMenuLabels: 0 resume, 1 help, 2 save, 3 back to the title menu.
        case 2:
          // A failed save shows no message.
          if (saveRecord())
            enqueueMessage("保存成功", -1, true);

          break;
        case 3:
          gameMenuIndex = 0;
          setState((byte)1, -1);
          break;
        case 1:
          gameMenuPage = 1;
          break;
        case 0:
          gameMenuIndex = 0;
          menuPhase = 0;
        }

        break;
      case -2:
        if (gameMenuIndex == gameMenuLabels.length - 1)
          gameMenuIndex = 0;
        else
          gameMenuIndex = (byte)(gameMenuIndex + 1);
        break;
      case -1:
        if (gameMenuIndex == 0)
          gameMenuIndex = (byte)(gameMenuLabels.length - 1);
        else
          gameMenuIndex = (byte)(gameMenuIndex - 1);
        break;
      case -7:
        gameMenuIndex = 0;
        menuPhase = 0;
      }

      pendingAction = 9999;
      break;
    case 1:
      if (drawScrollView(g, helpText, "说明"))
        gameMenuPage = 0;
      break;
    }
  }

  /**
   * Serialises the game into record 1 and returns false on any error. Layout: stage, player count
   * and active count as bytes; price index and date as shorts; for slots 0 and 1 the turnOrder
   * entry, active flag, balance, building count, coupons, 30 card counts and 20 playerPara bytes;
   * then 3 bytes per building and 2 per board cell. loadProgress reads in the same order.
   */
  public boolean saveRecord()
  {
    RecordStore rs = null;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeByte(stage);
      dos.writeByte(totalPlayer);
      dos.writeByte(activeCount);
      dos.writeShort(priceIndex);
      dos.writeShort(year);
      dos.writeShort(month);
      dos.writeShort(day);
      // Each slot takes 1 + 1 + 8 + 4 + 4 + 30 + 20 = 68 bytes, so the fixed part is 11 + 136 =
      // 147 bytes before the map-sized tail.
      for (int i = 0; i < 2; i++)
      {
        dos.writeByte(turnOrder[i]);
        dos.writeBoolean(playerActive[i]);
        dos.writeLong(balances[i]);
        dos.writeInt(buildCount[i]);
        dos.writeInt(couponCounts[i]);
        for (int w = 0; w < cardCounts[i].length; w++)
          dos.writeByte(cardCounts[i][w]);

        for (int w = 0; w < playerPara[i].length; w++)
          dos.writeByte(playerPara[i][w]);

      }

      // Only owner, level and subtype of buildings and the card and occupant bits of cells are
      // stored; everything else is rebuilt from the map file on load.
      for (int i = 0; i < buildingInfo.length; i++)
      {
        dos.writeByte(buildingInfo[i][3]);
        dos.writeByte(buildingInfo[i][4]);
        dos.writeByte(buildingInfo[i][5]);
      }

      for (int i = 0; i < boardCells.length; i++)
      {
        dos.writeByte(boardCells[i][4]);
        dos.writeByte(boardCells[i][9]);
      }
      byte[] buf = baos.toByteArray();

      dos.close();
      baos.close();
      rs = RecordStore.openRecordStore("baichi999", true);
      // A new store gets its first record, which receives id 1; later saves overwrite that record.
      if (rs.getNumRecords() <= 0)
        rs.addRecord(buf, 0, buf.length);
      else
        rs.setRecord(1, buf, 0, buf.length);

      rs.closeRecordStore();
      rs = null;
      baos = null;
      dos = null;
      buf = null;
      System.gc();
    }
    catch (Exception e)
    {
      // A failed write still closes the store it opened.
      try
      {
        rs.closeRecordStore();
      }
      catch (Exception e2)
      {
      }
      return false;
    }

    return true;
  }

  /**
   * Reads only the stage byte of the save and sets hasSave, so the loading screen builds that map
   * and then calls loadProgress. With no record it queues a message and returns false; opening
   * with true creates an empty store if none exists.
   */
  public boolean loadRecord()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("baichi999", true);
      if (rs.getNumRecords() > 0)
      {
        byte[] buf = rs.getRecord(1);
        rs.closeRecordStore();
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dis = new DataInputStream(bais);
        stage = dis.readByte();
        hasSave = true;
        dis.close();
        bais.close();
        rs = null;
        bais = null;
        dis = null;
        buf = null;
        System.gc();
        return true;
      }
      enqueueMessage("没有记录", -1, true);

      rs.closeRecordStore();
      rs = null;
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

    //读取游戏进度
    public boolean loadProgress() {
        // Reads the record written by saveRecord field by field in the same order, straight into
        // the live arrays. buildingInfo and boardCells must already exist for the saved map,
        // because the loop sizes come from them. Returns false with a message when there is no
        // record.
        try {
            RecordStore recordStore = RecordStore.openRecordStore("baichi999", true);

            if (recordStore.getNumRecords() > 0) {
                byte[] record = recordStore.getRecord(1);
                recordStore.closeRecordStore();
                ByteArrayInputStream inputStream = new ByteArrayInputStream(record);
                DataInputStream dataInputStream = new DataInputStream(inputStream);

                this.stage = dataInputStream.readByte();
                this.totalPlayer = dataInputStream.readByte();
                this.activeCount = dataInputStream.readByte();
                this.priceIndex = dataInputStream.readShort();
                this.year = dataInputStream.readShort();
                this.month = dataInputStream.readShort();
                this.day = dataInputStream.readShort();

                // Both player slots are read even in a smaller game, matching the writer.
                for (int p = 0; p < 2; ++p) {
                    this.turnOrder[p] = dataInputStream.readByte();
                    this.playerActive[p] = dataInputStream.readBoolean();
                    this.balances[p] = dataInputStream.readLong();
                    this.buildCount[p] = dataInputStream.readInt();
                    this.couponCounts[p] = dataInputStream.readInt();

                    int j;
                    for (j = 0; j < this.cardCounts[p].length; ++j) {
                        this.cardCounts[p][j] = dataInputStream.readByte();
                    }

                    for (j = 0; j < this.playerPara[p].length; ++j) {
                        this.playerPara[p][j] = dataInputStream.readByte();
                    }
                }

                for (int b = 0; b < this.buildingInfo.length; ++b) {
                    this.buildingInfo[b][3] = dataInputStream.readByte();
                    this.buildingInfo[b][4] = dataInputStream.readByte();
                    this.buildingInfo[b][5] = dataInputStream.readByte();
                }

                for (int c = 0; c < this.boardCells.length; ++c) {
                    this.boardCells[c][4] = dataInputStream.readByte();
                    this.boardCells[c][9] = dataInputStream.readByte();
                }

                dataInputStream.close();
                inputStream.close();
                inputStream = null;
                dataInputStream = null;
                record = null;
                recordStore = null;
                System.gc();
                return true;
            } else {
                enqueueMessage("没有记录", -1, true);
                recordStore.closeRecordStore();
                recordStore = null;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tells whether the card on a board cell triggers: type 0 asks for a roadblock (card 0) and
     * type 1 for a mine (card 3). A cell with no card gives false.
     */
    public boolean isCardUsable(int type, byte index) {
        if (this.boardCells[index][4] >= 0) {
            switch (type) {
                case 0:
                    switch (this.boardCells[index][4]) {
                        case 0:
                            return true;
                        default:
                            return false;
                    }
                case 1:
                    switch (this.boardCells[index][4]) {
                        case 3:
                            return true;
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public void updateCardEffect() {
        // Per-frame step for the active card; cardEffectStep 100 means the card's work is done and it
        // waits for the screen to go idle.
        switch (this.activeCardType) {
            // Roadblock: stops the remaining steps so the piece halts on this cell, and the
            // victim's line is shown.
            case 0:
                switch (this.cardEffectStep) {
                    case 0:
                        stepsLeft = 0;
                        this.enqueueMessage(this.messageTable[0][1][this.currentPlayer], this.currentPlayer, true);
                        this.cardEffectStep = 100;
                    default:
                        break;
                }
            // Card type 0 falls through to here, which only breaks, so the cardEffectStep 100 check
            // below still runs in the same call.
            case 1:
            case 2:
            default:
                break;
            // Mine: the card is removed at once and an explosion effect is spawned at the cell;
            // the rest waits for the effect and the message to end.
            case 3:
                switch (this.cardEffectStep) {
                    case 0:
                        stepsLeft = 0;
                        this.boardCells[this.activeCardCell][4] = -1;
                        // Converts the cell to view pixels with 16-pixel tiles, e.g. cell column
                        // 10 with viewCol 5 gives (10 - 5 - 2 + 1) << 4 = 64.
                        this.spawnEffect((byte) 100, (this.boardCells[this.activeCardCell][1] - this.viewCol - 2 + 1) << 4, (this.boardCells[this.activeCardCell][2] - this.viewRow - 1) << 4);
                        this.cardEffectStep = 1;
                        break;
                    case 1:
                        if (!this.effectsLive) {
                            this.enqueueMessage(this.messageTable[3][1][this.currentPlayer], this.currentPlayer, true);
                            this.cardEffectStep = 2;
                        }
                        break;
                    case 2:
                        if (!this.busy) {
                            this.setHighlight(false, this.currentPlayer, this.activeCardCell);
                            // Status 1 for 3 days is a hospital stay; nextTurn then skips three of
                            // the player's turns.
                            this.playerPara[this.currentPlayer][7] = 1;
                            this.playerPara[this.currentPlayer][8] = 3;
                            // This runs after paintGame stored the working fields, so the new cell
                            // that moveTo writes to playerPara is loaded on the next frame rather
                            // than overwritten.
                            this.moveTo(this.currentPlayer, this.hospitalCell);
                            this.cardEffectStep = 100;
                        }
                    default:
                        break;
                }
        }
        // Ending waits until neither busy nor effectsLive is set, so the last message finishes before
        // the card is released.
        switch (this.cardEffectStep) {
            case 100:
                if (!this.busy && !this.effectsLive) {
                    this.setCardActive(false, this.activeCardCell);
                }
            default:
                break;
        }
    }

    /**
     * Starting records the cell and the card type found there. Stopping also removes the card from
     * its cell, so a roadblock or mine is used up once it fires.
     */
    public void setCardActive(boolean active, byte index) {
        this.cardEffectStep = 0;
        this.cardActive = active;
        if (active) {
            this.activeCardCell = index;
            this.activeCardType = this.boardCells[index][4];
            this.pendingAction = 9999;
        } else {
            this.activeCardCell = -1;
            this.activeCardType = -1;
            this.boardCells[index][4] = -1;
        }
    }

    /**
     * Places card on a board cell only if the index is on the path, the cell has no card and no
     * player stands on it.
     */
    public boolean tryPlaceCard(byte index, byte card) {
        if (index >= 0 && index < this.boardCells.length) {
            if (this.boardCells[index][4] == -1 && this.boardCells[index][9] == 0) {
                this.boardCells[index][4] = card;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    //玩家回合
    public void updateTurn(Graphics graphics) {
        switch (this.turnStep) {
            case 0:
                //生成一个1到6的数 - 骰子
                this.stepsLeft = (byte) (Math.abs(random.nextInt() % 6) + 1);
                ++this.turnStep;
                break;
            case 1:

                if(!busy) {
                    if (!cardActive && stepsLeft > 0) {
                        // stepPiece returns 0 after each finished step with steps left and 1 on
                        // the final one, so roadblocks stop the piece on any cell it passes while
                        // mines fire only on the cell where it lands.
                        byte step = stepPiece();

                        if (step == 0) {
                            if (isCardUsable(0, playerCell)) {
                                setCardActive(true, playerCell);
                            }
                        }

                        if (step == 1) {

                            if (isCardUsable(0, playerCell)) {
                                setCardActive(true, playerCell);
                            } else if (isCardUsable(1, playerCell)) {
                                setCardActive(true, playerCell);
                            }

                        }
                    }

                    // Moving ends once the steps are used up and no card or message is pending.
                    if (!cardActive && !busy && stepsLeft == 0) {
                        turnStep = 2;
                    }

                }

                break;
            // Step 2 only delays one frame before the landing cell is resolved.
            case 2:
                turnStep = 3;

                break;
            case 3:
                // Landing by tile code: 0 to 2 are lots (type 20 goes to step 4, type 21 to step
                // 5), 11 chance, 12 coupons, 13 shop, 14 random event; any other code, the
                // hospital included, ends the turn.
                switch (this.boardCells[this.playerCell][3]) {
                    case 0:
                    case 1:
                    case 2:

                        byte building = this.boardCells[this.playerCell][5];

                        if (building >= 0 && building < this.buildingInfo.length) {
                            if (this.buildingInfo[building][0] == 20) {
                                this.turnStep = 4;
                            } else {
                                if (this.buildingInfo[building][0] == 21) {
                                    this.turnStep = 5;
                                } else {
                                    this.resetTurn();

                                }
                            }
                        } else {
                            this.resetTurn();
                        }
                        break;
                    case 11:
                        // A random chance card id is added; addCard refuses it when that type is
                        // already at 9, and the message is shown either way.
                        byte chance = this.chanceTypes[Math.abs(this.random.nextInt()) % this.chanceTypes.length];
                        this.addCard(this.currentPlayer, chance);
                        // The floating label starts 60 px above the piece's cell and rises from
                        // there.
                        this.spawnEffect((byte) 80, ((this.col - this.viewCol - 2) << 4) + 9, ((this.cellY - this.viewRow - 1) << 4) - 60);
                        enqueueMessage("得到" + this.cardNames[chance], -1, true);
                        this.enqueueMessage(this.quoteTables[this.currentPlayer][0][Math.abs(this.random.nextInt()) % this.quoteTables[this.currentPlayer][0].length], this.currentPlayer, true);
                        this.resetTurn();
                        break;
                    case 12:
                        // Coupons of 10 to 50 in steps of 10.
                        int points = (Math.abs(this.random.nextInt()) % 5 + 1) * 10;
                        this.couponCounts[this.currentPlayer] += points;
                        enqueueMessage("得到点卷" + points + "点", -1, true);

                        this.enqueueMessage(this.quoteTables[this.currentPlayer][0][Math.abs(this.random.nextInt()) % this.quoteTables[this.currentPlayer][0].length], this.currentPlayer, true);
                        this.resetTurn();
                        break;
                    case 13:
                        // The humanPlaying flag picks the interactive shop or an automatic buy of every
                        // affordable card.
                        if (this.humanPlaying) {
                            this.startShop(this.currentPlayer);
                        } else {
                            this.autoBuyCards(this.currentPlayer);
                            this.resetTurn();
                        }
                        break;
                    case 14:
                        // runEvent returns true only once the event has run to its end, so the
                        // turn waits over several frames.
                        if (this.runEvent(this.currentPlayer)) {
                            this.resetTurn();
                        }
                        break;
                    default:
                        this.resetTurn();
                        logLine("playerComplete() in default");
                }
                break;
            case 4:
                handleCellAction(graphics, 20, playerCell);
                break;
            case 5:
                handleCellAction(graphics, 21, playerCell);
                break;
            default:
        }
    }

    /**
     * Computer shopping: buys each offered card while the coupons left would stay above zero, so
     * with 30 coupons a 30-point card is not bought.
     */
    public void autoBuyCards(int player) {
        // Uses the buy list that prepareSelection(-1) leaves in cardIds and buyListSize.
        this.prepareSelection(-1);
        for (int i = 0; i < this.buyListSize; ++i) {
            if (this.couponCounts[player] - this.cardPrices[this.cardIds[i]] > 0) {
                if (this.addCard(player, this.cardIds[i])) {
                    this.couponCounts[player] -= this.cardPrices[this.cardIds[i]];
                }
            }
        }
    }

    //根据玩家现有的状态随机一个event
    public int pickRandomEvent(int player) {
        int event = -1;

        // Draws events until one suits the player: 0, 4, 6, 8 and 9 always do, 1, 2, 3 and 7 need
        // a building, and 5 needs an owned type-21 building of subtype 1. The events with no
        // condition make sure the loop ends.
        while (true) {
            event = this.randomEventIds[Math.abs(this.random.nextInt()) % this.randomEventIds.length];
            int j;
            switch (event) {
                case 0:
                case 4:
                case 6:
                case 8:
                case 9:
                    return event;
                case 1:
                case 2:
                case 3:
                case 7:
                    if (this.buildCount[player] > 0) {
                        return event;
                    }
                    break;
                case 5:
                    if (this.buildCount[player] > 0) {
                        for (j = 0; j < this.buildingInfo.length; ++j) {
                            if (this.buildingInfo[j][3] == player && this.buildingInfo[j][0] == 21 && this.buildingInfo[j][5] == 1) {
                                return event;
                            }
                        }
                    }
            }
        }
    }

    public boolean runEvent(int player) {
        // Nothing advances while a message or effect is showing, so each step waits until the
        // previous one has been seen.
        if (!this.busy && !this.effectsLive) {
            if (this.eventStep == -1) {
                this.currentEvent = this.pickRandomEvent(player);
                enqueueMessage(this.randomEventTexts[this.currentEvent], -1, true);
                this.eventStep = 0;
                this.eventBuilding = -1;
                return false;
            } else {
                return this.runEventStep(player, this.currentEvent);
            }
        } else {
            return false;
        }
    }

    public boolean runEventStep(int player, int event) {
        int count;
        switch (event) {
            // Fines go to payee -1, so the money leaves the game.
            case 0:
            case 9:
                switch (this.eventStep) {
                    case 0:
                        switch (event) {
                            case 0:
                                if (this.pay(player, 3000L, -1)) {
                                    this.spawnEffect((byte) 99, this.screenWidth >> 1, this.screenHeight >> 1);
                                }
                                break;
                            case 9:
                                if (this.pay(player, 5000L, -1)) {
                                    this.spawnEffect((byte) 99, this.screenWidth >> 1, this.screenHeight >> 1);
                                }
                        }

                        this.enqueueMessage(this.quoteTables[player][1][Math.abs(this.random.nextInt()) % this.quoteTables[player][1].length], player, true);
                        this.eventStep = 1;
                        break;
                    case 1:
                        this.eventStep = 100;
                        break;
                }
                break;
            // Building loss: the camera walks to the first building the player owns, an effect
            // plays, then the building returns to unowned level 0 and the view goes back to the
            // player.
            case 1:
            case 2:
            case 3:
            case 7:
                switch (this.eventStep) {
                    case 0:
                        count = 0;

                        int j;
                        for (j = 0; j < this.buildingInfo.length; ++j) {
                            if (this.buildingInfo[j][3] == player) {
                                this.eventBuilding = j;
                                this.eventStep = 1;
                                this.setPhase(2);
                                break;
                            }
                        }

                        // pickRandomEvent chose this event only when the player had a building, so
                        // the search is expected to find one.
                        if (j == this.buildingInfo.length) {
                            logLine("error in whichRndBuild = i;");
                            System.exit(0);
                        }
                        break;
                    case 1:
                        if (this.moveToward(this.buildingInfo[this.eventBuilding][1], this.buildingInfo[this.eventBuilding][2])) {
                            this.eventStep = 2;
                        }
                        break;
                    case 2:
                        if (event == 1) {
                            this.spawnEffect((byte) 101, ((this.buildingInfo[this.eventBuilding][1] - this.viewCol - 2) << 4) - 52, ((this.buildingInfo[this.eventBuilding][2] - this.viewRow - 1) << 4) - 72);
                        }

                        if (event == 3) {
                            this.spawnEffect((byte) 100, (this.buildingInfo[this.eventBuilding][1] - this.viewCol - 2 + 1) << 4, (this.buildingInfo[this.eventBuilding][2] - this.viewRow - 1) << 4);
                        }

                        this.eventStep = 3;
                        break;
                    case 3:
                        this.buildingInfo[this.eventBuilding][3] = -1;
                        this.buildingInfo[this.eventBuilding][4] = 0;
                        this.buildingInfo[this.eventBuilding][5] = -1;
                        --this.buildCount[player];
                        this.enqueueMessage(this.quoteTables[player][1][Math.abs(this.random.nextInt()) % this.quoteTables[player][1].length], player, true);
                        this.eventStep = 4;
                        break;
                    // changeDrawPoint(-1) ends the camera phase and reloads the player's own
                    // position.
                    case 4:
                        this.changeDrawPoint(-1, player);
                        this.eventStep = 100;
                }
                break;
            // Windfalls are added straight to the balance, with no payer.
            case 4:
            case 6:
            case 8:
                switch (this.eventStep) {
                    case 0:
                        switch (event) {
                            case 4:
                                this.balances[player] += 5000L;
                                break;
                            case 6:
                                this.balances[player] += 3000L;
                                break;
                            case 8:
                                this.balances[player] += 10000L;
                        }

                        this.enqueueMessage(this.quoteTables[player][0][Math.abs(this.random.nextInt()) % this.quoteTables[player][0].length], player, true);
                        this.eventStep = 1;
                        break;
                    case 1:
                        this.eventStep = 100;
                        break;
                }
                break;
            // Noise fine: the camera goes to the player's entertainment building, then 2000 is
            // charged.
            case 5:
                switch (this.eventStep) {
                    case 0:
                        count = 0;

                        int k;
                        for (k = 0; k < this.buildingInfo.length; ++k) {
                            if (this.buildingInfo[k][3] == player && this.buildingInfo[k][0] == 21 && this.buildingInfo[k][5] == 1) {
                                this.eventBuilding = k;
                                this.eventStep = 1;
                                this.setPhase(2);
                                break;
                            }
                        }

                        if (k == this.buildingInfo.length) {
                            logLine("error in whichRndBuild = i;");
                            System.exit(0);
                        }
                        break;
                    case 1:
                        if (this.moveToward(this.buildingInfo[this.eventBuilding][1], this.buildingInfo[this.eventBuilding][2])) {
                            this.eventStep = 2;
                            this.enqueueMessage(this.quoteTables[player][1][Math.abs(this.random.nextInt()) % this.quoteTables[player][1].length], player, true);
                        }
                        break;
                    case 2:
                        if (this.pay(player, 2000L, -1)) {
                            this.spawnEffect((byte) 99, this.screenWidth >> 1, this.screenHeight >> 1);
                        }

                        this.changeDrawPoint(-1, player);
                        this.eventStep = 100;
                        break;
                }
        }

        if (this.eventStep == 100) {
            this.eventBuilding = -1;
            this.eventStep = -1;
            return true;
        } else {
            return false;
        }
    }

    //每次向目标格移动一步，并让视图跟随，视图不超出地图范围
    public boolean moveToward(int targetCol, int targetRow) {

        // Moves the camera one unit on each axis toward the target, so a target dx columns and dy
        // rows away is reached in max(dx, dy) calls, and the view moves with it.
        if (this.col > targetCol) {
            --this.col;
            --this.viewCol;
        }

        if (this.col < targetCol) {
            ++this.col;
            ++this.viewCol;
        }

        if (this.cellY > targetRow) {
            --this.cellY;
            --this.viewRow;
        }

        if (this.cellY < targetRow) {
            ++this.cellY;
            ++this.viewRow;
        }

        // The view is then held between -2 and mapWidth - 2 - cols across, and between -1 and
        // mapHeight - 1 - gridRows down; e.g. mapWidth 30 with cols 11 caps viewCol at 17.
        if (this.viewCol < -2) {
            this.viewCol = -2;
        }

        if (this.viewRow < -1) {
            this.viewRow = -1;
        }

        if (this.viewCol + 2 + this.cols > this.mapWidth) {
            this.viewCol = (byte) (this.mapWidth - 2 - this.cols);
        }

        if (this.viewRow + 1 + this.gridRows > this.mapHeight) {
            this.viewRow = (byte) (this.mapHeight - 1 - this.gridRows);
        }

        return this.col == targetCol && this.cellY == targetRow;
    }

    public void startShop(int player) {

        //初始化商店
        this.shopMode = 0;
        // shopMessageStep 0 makes paintShop show the welcome message on its first frame.
        this.shopMessageStep = 0;
        // shopPlayer holds the shopping player's index for the whole shop session.
        this.shopPlayer = player;
        // menuPhase 5 hands the following frames to paintShop.
        this.menuPhase = 5;
        // prepareSelection(-1) draws a fresh random buy list for every visit.
        this.prepareSelection(-1);


        if (this.buyListSize > 0) {
            for(int i=0;i < this.buyListSize;++i) {
                this.keyNames[i] = this.cardNames[this.cardIds[i]] + " " + this.cardPrices[this.cardIds[i]];
            }

        } else {
            enqueueMessage("买卡片出错", -1, true);
        }

        // Then fills the sell list (cardTypeCount entries in cardTypes) with this player's held counts.
        this.prepareSelection(this.shopPlayer);
        if (this.cardTypeCount > 0) {
            for(int i=0;i < this.cardTypeCount;++i) {
                this.cardInfoLines[i] = this.cardNames[this.cardTypes[i]] + "×" + this.cardCounts[this.shopPlayer][this.cardTypes[i]];
            }
        }
    }

    //0：买入后移除该卡片；1：卖出后刷新持有列表
    public void removeShopItem(int mode, int index) {
        switch (mode) {
            case 0:
                int j;
                // Shifting the later entries down removes the bought card from the offer, so each
                // card can be bought once per visit.
                for(j = index; j + 1 < this.buyListSize; ++j) {
                    this.cardIds[j] = this.cardIds[j + 1];
                    this.keyNames[j] = this.keyNames[j + 1];
                }

                --this.buyListSize;
                // The sell list is rebuilt so the new count shows.
                this.prepareSelection(this.shopPlayer);
                if (this.cardTypeCount > 0) {
                    for(j=0;j < this.cardTypeCount;++j) {
                        this.cardInfoLines[j] = this.cardNames[this.cardTypes[j]] + "×" + this.cardCounts[this.shopPlayer][this.cardTypes[j]];
                    }
                }
                break;
            case 1:
                this.prepareSelection(this.shopPlayer);
                if (this.cardTypeCount > 0) {
                    for(j=0;j < this.cardTypeCount;++j) {
                        this.cardInfoLines[j] = this.cardNames[this.cardTypes[j]] + "×" + this.cardCounts[this.shopPlayer][this.cardTypes[j]];
                    }
                }
        }
    }

    public boolean paintShop(Graphics graphics) {
        // Layout constants: top and left margins, inner padding, and the gap between the three
        // panels.
        int top = 3;
        int left = 11;
        int pad = 4;
        int gap = 5;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
        this.drawPanel(graphics, 0, 0, this.screenWidth, this.screenHeight, 16768844, false);
        // Header panel: portrait, name and coupons.
        this.drawPanel(graphics, left, top, this.screenWidth - left * 2, fontHeight * 2 + pad * 3, 16768844, false);
        this.drawHead2(graphics, this.shopPlayer, left + 3 + 3, top + 3 + 3);
        graphics.setColor(0);
        graphics.drawString(this.actorNames[this.shopPlayer], left + 3 + 28 + 3, top + pad, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("点卷 " + this.couponCounts[this.shopPlayer], left + 3 + 28 + 3, top + 2 * pad + fontHeight, Graphics.TOP | Graphics.LEFT);
        // Tab panel: buy at one quarter of the width and sell at three quarters; the active tab is
        // redrawn in red.
        this.drawPanel(graphics, left, top + fontHeight * 2 + pad * 3 + gap, this.screenWidth - left * 2, fontHeight + 2 * pad, 16768844, false);
        graphics.setColor(0);
        graphics.drawString(this.bannerTexts[0], left + (this.screenWidth - left * 2) / 4, top + fontHeight * 2 + pad * 3 + gap + pad, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(this.bannerTexts[1], left + (this.screenWidth - left * 2) / 4 * 3, top + fontHeight * 2 + pad * 3 + gap + pad, Graphics.LEFT | Graphics.TOP);
        switch (this.shopMode) {
            case 0:
                graphics.setColor(16711680);
                graphics.drawString(this.bannerTexts[0], left + (this.screenWidth - left * 2) / 4, top + fontHeight * 2 + pad * 3 + gap + pad, Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                graphics.setColor(16711680);
                graphics.drawString(this.bannerTexts[1], left + (this.screenWidth - left * 2) / 4 * 3, top + fontHeight * 2 + pad * 3 + gap + pad, Graphics.LEFT | Graphics.TOP);
        }

        // The list sits below the tab panel.
        int listY = top + fontHeight * 2 + pad * 3 + gap + fontHeight + 2 * pad + gap;
        byte choice;
        //左侧出现的是购买窗口
        if (this.shopMode == 0) {
            if (this.buyListSize > 0) {
                // Choices are taken only when no message is showing, so a message still on screen
                // cannot be answered by the list.
                choice = this.runMenu(true, graphics, this.buyListSize, this.keyNames, 1, left, listY, true, false);
                if (choice >= 0 && !this.busy) {
                    // A purchase needs coupons at least equal to the price and room for one more
                    // card of that type.
                    if (this.couponCounts[this.shopPlayer] - this.cardPrices[this.cardIds[choice]] < 0) {
                        enqueueMessage("对不起，你的点卷不够", -1, true);
                    } else {
                        if (!this.addCard(this.shopPlayer, this.cardIds[choice])) {
                            enqueueMessage("对不起，你的" + this.cardNames[this.cardIds[choice]] + "已满", -1, true);
                        } else {
                            this.couponCounts[this.shopPlayer] -= this.cardPrices[this.cardIds[choice]];
                            this.removeShopItem(0, choice);
                        }
                    }
                }
            } else {
                this.runMenu(true, graphics, 2, this.blankLabels, 1, left, listY, true, false);
            }
            //右侧出现的是卖出窗口
        } else if (this.shopMode == 1) {
            if (this.cardTypeCount > 0) {
                choice = this.runMenu(true, graphics, this.cardTypeCount, this.cardInfoLines, 1, left, listY, true, false);
                if (choice >= 0 && !this.busy) {
                    if (this.removeCard(this.shopPlayer, this.cardTypes[choice])) {
                        // The refund divides before multiplying, so a 50-point card returns 16 * 2
                        // = 32.
                        this.couponCounts[this.shopPlayer] += this.cardPrices[this.cardTypes[choice]] / 3 * 2;
                        this.removeShopItem(1, choice);
                    }
                }
            } else {
                this.runMenu(true, graphics, 2, this.blankLabels, 1, left, listY, true, false);
            }
        }
        //paint结尾，确认和取消
        this.drawSoftKeys(graphics, "确定", "返回", 0);


        //-3/-4 切换左右页，-7 离开商店
        if (!this.busy) {
            // Keys are read only with no message on screen; the list menu was drawn without
            // cancel, so -7 reaches here and starts the farewell.
            switch (this.pendingAction) {
                case -7:
                    this.menuLaidOut = false;
                    this.shopMessageStep = 2;
                    break;
                case -4:
                    this.menuLaidOut = false;
                    this.shopMode = 1;
                    break;
                case -3:
                    this.menuLaidOut = false;
                    this.shopMode = 0;
                    break;
            }
        }
        // shopMessageStep: 0 welcome, 1 browsing, 2 farewell, 999 done; each message is queued only once.
        switch(this.shopMessageStep) {
            case 0:
                enqueueMessage("欢迎来到卡片商店，请选择所要兑换的卡片", -1, true);
                this.shopMessageStep = 1;
                break;
            case 2:
                enqueueMessage("谢谢你的惠顾，欢迎下次再来", -1, true);
                this.shopMessageStep = 999;
        }
        // Returning true makes paintGame end the turn.
        if (this.shopMessageStep == 999 && !this.busy) {
            this.menuLaidOut = false;
            return true;
        } else {
            return false;
        }
    }

    public void resetTurn() {
        // turnStep 0 makes the next updateTurn roll a fresh die.
        this.turnStep = 0;
        // menuPhase 10 is the end-of-turn wait in paintGame.
        this.menuPhase = 10;
    }

    public void nextTurn() {
        // Eliminated players are skipped. At least one entry of playerActive must be true, otherwise
        // this loop never ends.
        do {            
            // turnOrderIndex wraps at totalPlayer, so turnOrder needs at least totalPlayer entries.
            turnOrderIndex = (byte) (++turnOrderIndex % totalPlayer);
            currentPlayer = turnOrder[turnOrderIndex];
        } while (!playerActive[currentPlayer]);

        // A status other than free counts down one day per turn and clears when it goes below
        // zero: 3 days skip three turns (2, 1, 0) and play resumes at -1.
        if (playerPara[currentPlayer][7] != 0 && --playerPara[currentPlayer][8] < 0) {
            playerPara[currentPlayer][7] = 0;
        }

        // the first in turn order is the human player
        if (currentPlayer == turnOrder[0]) {
            // humanPlaying decides who answers the prompts. When true, runMenu asks the human; when false,
            // the computer takes the accepting answer.
            humanPlaying = true;
        } else {
            humanPlaying = false;
        }

        // The new player starts at the turn menu.
        turnStep = 0;
        menuPhase = 0;
    }

    /**
     * Resolves landing beside a building over several calls. keyCode chooses the rules, 20 for
     * plain lots and 21 for plots with a hotel or entertainment building, and tInterval is the
     * board cell landed on. Owner and level are read once, on the first call, and kept in fields
     * until the action ends.
     */
    public void handleCellAction(Graphics g, int keyCode, int tInterval) {
        if (cellActionStep == -1) {
            landedCell = tInterval;
            lotIndex = boardCells[landedCell][5];
            lotOwner = buildingInfo[lotIndex][3];
            lotLevel = buildingInfo[lotIndex][4];
            this.cellActionSubStep = 0;
            cellActionStep++;
        }

        switch (keyCode) {
            case 20: {
                switch (cellActionStep) {
                    case 0: {
                        // Branches: an unowned lot is offered for sale (step 1), an own lot is
                        // offered an upgrade while below level 4 (step 2), and another player's
                        // lot charges rent (step 3).
                        if (lotOwner < 0) {
                            cellActionStep = 1;
                        } else if (lotOwner == currentPlayer) {

                            if (lotLevel < lotPrices.length - 1) {
                                cellActionStep = 2;
                            } else {
                                cellActionStep = 100;
                            }
                        } else {
                            cellActionStep = 3;
                        }
                        break;
                    }
                    case 1: {
                        switch (cellActionSubStep) {
                            case 0: {
                                // The price uses the level read at the start: an unbuilt lot at
                                // priceIndex 1 costs lotPrices[0] = 200.
                                if (balances[currentPlayer] - lotPrices[lotLevel]  < 0) {
                                    enqueueMessage("你的钱不够!", -1,  true);
                                    cellActionStep = 100;
                                } else {
                                    enqueueMessage("是否购买此地? " + lotPrices[lotLevel] + "元",  -1,  true);
                                    cellActionSubStep = 1;
                                }
                                break;
                            }
                            case 1: {
                                // While busy is set, a message is still pending. Returning
                                // without touching cellActionStep or cellActionSubStep makes the same step run again on
                                // a later call.
                                if (busy) {
                                    return;
                                }
                                // computer players accept automatically
                                byte ret;
                                // A human answers yes or no; the computer always buys.
                                if (humanPlaying) {
                                    ret = runMenu(true,  g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);
                                } else {
                                    ret = 0;
                                }

                                // -1 (back) and 1 (no) both decline.
                                if (ret == -1 || ret == 1) {
                                    cellActionStep = 100;
                                }

                                if (ret == 0) {
                                    buildCount[currentPlayer]++;
                                    balances[currentPlayer] -= lotPrices[lotLevel];
                                    buildingInfo[lotIndex][3] = currentPlayer;

                                    // A bought lot starts at level 1.
                                    if (buildingInfo[lotIndex][4] == 0) {
                                        buildingInfo[lotIndex][4]++;
                                    }
                                    enqueueMessage("恭喜你获得土地一块!", -1, true);
                                    cellActionStep = 100;
                                }
                                break;
                            }
                        }

                        break;
                    }
                    case 2: {
                       switch (cellActionSubStep) {
                            case 0: {
                                // Upgrading charges the price of the current level, so level 2
                                // pays lotPrices[2] = 600 at priceIndex 1, and adds one level.
                                if (balances[currentPlayer] - lotPrices[lotLevel] < 0) {
                                    enqueueMessage("你的钱不够升级!", -1,  true);
                                    cellActionStep = 100;
                                } else {
                                    enqueueMessage("是否升级此地? " + lotPrices[lotLevel] + "元", -1, 
                                            true);
                                    cellActionSubStep = 1;
                                }
                                break;
                            }
                            case 1: {
                                if (busy) {
                                    return;
                                }
                                byte ret;
                                if (humanPlaying) {
                                    ret = runMenu(true, g, yesNoLabels.length, yesNoLabels,2, 30, 50, true, true);
                                } else {
                                    ret = 0;
                                }

                                if (ret == -1 || ret == 1) {
                                    cellActionStep = 100;
                                }
                                if (ret == 0) {
                                    balances[currentPlayer] -= lotPrices[lotLevel];
                                    buildingInfo[lotIndex][4]++;
                                    cellActionStep = 100;
                                }
                                break;
                            }
                        }

                        break;
                    }

                    case 3: {
                        switch (cellActionSubStep) {
                            case 0: {
                                // Rent is lotRents at the lot's level, shown before any payment.
                                enqueueMessage("此地为" + actorNames[lotOwner] + "所有," + "请付" + lotRents[lotLevel] + "元", -1, 
                                        true);
                                cellActionSubStep = 1;
                                break;
                            }

                            case 1: {
                                if (busy) {
                                    return;
                                }
                                // Card 8 is the free card.
                                if (hasCards(currentPlayer, 8)) {
                                    if (humanPlaying) {
                                        enqueueMessage("是否使用免费卡?", -1, true);
                                        cellActionSubStep = 2;
                                    } else {
                                        // Computer players for whom hasCards(currentPlayer, 8) holds go
                                        // straight to spendCard and pay nothing. Only the
                                        // human is asked first.
                                        spendCard((int) currentPlayer, 8);
                                        cellActionStep = 100;
                                    }
                                } else {
                                    // pay returns true when the payer is eliminated, which
                                    // triggers the falling text effect.
                                    final boolean ret = pay(currentPlayer, lotRents[lotLevel], lotOwner);
                                    if (ret) {
                                    spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                    }
                                    cellActionStep = 100;
                                }
                                break;
                            }

                            case 2: {
                                if (busy) {
                                    return;
                                }
                                // Choosing 0 uses the free card; declining pays the rent in full.
                                byte ret = runMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);
                                    if (ret == -1 || ret == 1) {
                                    final boolean isOut = pay(currentPlayer, lotRents[lotLevel], lotOwner);
                                    if (isOut) {
                                        spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                    }
                                    cellActionStep = 100;
                                } else if (ret == 0) {
                                    spendCard((int) currentPlayer, 8);
                                    cellActionStep = 100;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }

                break;
            }

            case 21: {
                switch (cellActionStep) {
                    // Own type-21 buildings cost nothing and offer no upgrade.
                    case 0: {
                        if (lotOwner < 0) {
                            cellActionStep = 1;
                        } else if (lotOwner == currentPlayer) {
                            cellActionStep = 100;
                        } else {
                            cellActionStep = 3;
                        }
                        break;
                    }
                    case 1: {
                        switch (cellActionSubStep) {
                            case 0: {
                                // Buying a type-21 plot costs buildingLotPrices at its level, 600
                                // at level 0 and priceIndex 1.
                                if (balances[currentPlayer] - buildingLotPrices[lotLevel] < 0) {
                                    enqueueMessage("你的钱不够!", -1, true);
                                    cellActionStep = 100;
                                } else {
                                    enqueueMessage("是否购买此地? " + buildingLotPrices[lotLevel] + "元", -1, true);
                                    cellActionSubStep = 1;
                                }
                                break;
                            }
                            case 1: {
                                if (busy) {
                                    return;
                                }
                                byte ret;
                                if (humanPlaying) {
                                    ret = runMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);
                                } else {
                                    ret = 0;
                                }

                                if (ret == -1 || ret == 1) {
                                    cellActionStep = 100;
                                }

                                if (ret == 0) {
                                    buildCount[currentPlayer]++;
                                    balances[currentPlayer] -= buildingLotPrices[lotLevel];
                                    buildingInfo[lotIndex][3] = currentPlayer;

                                    // A fresh plot asks for its building subtype; one already
                                    // built is just taken over.
                                    if (buildingInfo[lotIndex][4] == 0) {
                                        buildingInfo[lotIndex][4]++;
                                        enqueueMessage("请选择建盖类型", -1, true);
                                        cellActionSubStep = 2;
                                    } else {
                                        cellActionStep = 100;
                                    }
                                }

                                break;
                            }

                            case 2: {
                                if (busy) {
                                    return;
                                }

                                byte ret = -1;

                                // computer players pick a building type at random
                                if (humanPlaying) {
                                    ret = runMenu(true, g, buildingNames.length, buildingNames, 2, 30, 50, true, false);
                                } else {
                                    ret = (byte) (Math.abs(random.nextInt()) % buildingNames.length);
                                }

                                // Any menu result other than a valid row, including -2 while the
                                // menu is open, leaves the step in place for the next call.
                                if (ret < 0 || ret >= buildingNames.length) {
                                    return;
                                }

                                buildingInfo[lotIndex][5] = ret;

                                cellActionStep = 100;
                                break;
                            }
                        }
                        break;
                    }

                    case 2: {
                        cellActionStep = 100;
                        break;
                    }

                    case 3: {
                        // The fee depends on the subtype: 0 is the hotel, 1 the entertainment
                        // building.
                        switch (buildingInfo[lotIndex][5]) {
                            case 0: {
                                switch (cellActionSubStep) {
                                    case 0: {
                                        // hotelDays is both the rest length and the fee multiplier.
                                        // For example, 3 days with buildingFees[lotLevel] of 200 costs 600. It
                                        // lives in a field because step 1 or 2 reads it on a later
                                        // call.
                                        hotelDays = (byte) (Math.abs(random.nextInt()) % 6 + 1);
                                        enqueueMessage(actorNames[lotOwner] + "的" + buildingNames[0] + "进来休息" 
                                                + hotelDays + "天", -1, true);
                                        enqueueMessage("付给" + actorNames[lotOwner] + "" + hotelDays * buildingFees[lotLevel] 
                                                + "元", -1, true);
                                        cellActionSubStep = 1;
                                        break;
                                    }

                                    case 1: {
                                        if (busy) {
                                            return;
                                        }
                                        if (hasCards(currentPlayer, 8)) {
                                            if (humanPlaying) {
                                                enqueueMessage("是否使用免费卡?", -1, true);
                                                cellActionSubStep = 2;
                                            } else {
                                                spendCard((int) currentPlayer, 8);
                                                cellActionStep = 100;
                                            }
                                        } else {
                                            // Paying a hotel also starts a stay, status 3 for
                                            // hotelDays days, unless the payment eliminated the
                                            // player.
                                            final boolean isOut = pay(currentPlayer, buildingFees[lotLevel] * hotelDays, lotOwner);

                                            if (isOut) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            } else {
                                                playerPara[currentPlayer][8] = hotelDays;
                                                playerPara[currentPlayer][7] = 3;
                                            }
                                            cellActionStep = 100;
                                        }
                                        break;
                                    }

                                    case 2: {
                                        if (busy) {
                                            return;
                                        }

                                        byte ret = runMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);

                                        if (ret == -1 || ret == 1) {
                                            boolean isOut = pay(currentPlayer, buildingFees[lotLevel] * hotelDays, lotOwner);

                                            if (isOut) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            } else {
                                                playerPara[currentPlayer][8] = hotelDays;
                                                playerPara[currentPlayer][7] = 3;
                                            }

                                            cellActionStep = 100;
                                        } else if (ret == 0) {
                                            spendCard((int) currentPlayer, 8);
                                            cellActionStep = 100;
                                        }

                                        break;
                                    }
                                }
                                break;
                            }

                            case 1: {
                                switch (cellActionSubStep) {
                                    case 0: {
                                        // The multiplier is kept in feeMultiplier for the payment step on a
                                        // later call. It is cleared to 0 once the cell is done.
                                        feeMultiplier = Math.abs(random.nextInt()) % 6 + 1;
                                        enqueueMessage(actorNames[lotOwner] + "的" + buildingNames[1] + "你的消费倍数为"+ feeMultiplier + ",付给" + actorNames[lotOwner] + feeMultiplier * buildingFees[lotLevel] + "元", -1, true);
                                        cellActionSubStep = 1;
                                        break;
                                    }

                                    case 1: {
                                        if (busy) {
                                            return;
                                        }

                                        if (hasCards(currentPlayer, 8)) {
                                            if (humanPlaying) {
                                                enqueueMessage("是否使用免费卡?", -1, true);
                                                cellActionSubStep = 2;
                                            } else {
                                                spendCard((int) currentPlayer, 8);
                                                cellActionStep = 100;
                                            }
                                        } else {
                                            // The entertainment fee is the multiplier times
                                            // buildingFees at the level, so 4 at level 0 is 4 *
                                            // 600 = 2400.
                                            final boolean isOut = pay(currentPlayer, buildingFees[lotLevel] * feeMultiplier, lotOwner);
                                            if (isOut) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            cellActionStep = 100;
                                        }
                                        break;
                                    }

                                    case 2: {
                                        if (busy) {
                                            return;
                                        }

                                        byte ret = runMenu(true, g, yesNoLabels.length, yesNoLabels, 2, 30, 50, true, true);

                                        if (ret == -1 || ret == 1) {
                                            boolean isOut = pay(currentPlayer, buildingFees[lotLevel] * feeMultiplier, lotOwner);
                                            if (isOut) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            cellActionStep = 100;
                                        } else if (ret == 0) {
                                            spendCard((int) currentPlayer, 8);
                                            cellActionStep = 100;
                                        }

                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }

        // the action on this cell is finished: reset the state for the next one
        if (cellActionStep == 100) {
            // Waits for the last message before clearing the per-cell state. Setting cellActionStep to
            // -1 makes the next call read a new cell.
            if (busy) {
                return;
            }
            cellActionStep = -1;
            cellActionSubStep = 0;
            lotOwner = -1;
            lotLevel = 0;
            lotIndex = -1;
            landedCell = -1;
            resetTurn();
            feeMultiplier = 0;
        }
    }

    /**
     * Takes up to amount from player index and gives it to payee. It returns true only when the
     * payer is eliminated. The payment is capped at the payer's cash: with cash 300 and a fee of
     * 500, only 300 moves and the payer is left with 0, which eliminates them. Paying exactly all
     * of one's cash eliminates the player as well.
     */
    public boolean pay(int index, long amount, int payee) {
        // With cash at or below the amount, the transfer is capped at all of the cash.
        if (balances[index] <= amount) {
            amount = balances[index];
        }

        balances[index] -= amount;
        // Only payees 0 and 1 are credited. For any other payee the amount is deducted and not
        // credited to anyone.
        if (payee >= 0 && payee < 2) {
            balances[payee] += amount;
        }

        if (balances[index] <= 0) {
            balances[index] = 0;
            playerActive[index] = false;
            // activeCount drops once per elimination, and checkTurnEnd reads it on the same frame.
            activeCount--;
            // The payer's occupant bit is cleared on the working cell, and every building the
            // payer owned becomes unowned.
            setHighlight(false, (byte) index, playerCell);
            for (int i = 0; i < buildingInfo.length; i++) {
                if (buildingInfo[i][3] == index) {
                    buildingInfo[i][3] = -1;
                }
            }

            return true;
        }

        return false;
    }
    /**
     * Canvas that runs card play as a state machine in playHumanCard. turnStep 0 lists the player's
     * cards, 1 runs the card menu, 2 applies the chosen card by humanCard, 70 applies the area effect,
     * 80 waits, and 100 resets to 0.
     */

    public void playHumanCard(Graphics graphics) {
        switch (turnStep) {
            case 0:
                // stealStep and stealTarget are the sub-step and target used by mode 9.
                // Clearing them here makes every return to state 0 restart that play.
                stealStep = 0;
                stealTarget = -1;
                // The list below reads cardTypeCount entries of cardTypes after prepareSelection for the
                // current player.
                prepareSelection(currentPlayer);
                if (cardTypeCount > 0) {
                    for (int idx = 0; idx < cardTypeCount; idx++) {
                        cardInfoLines[idx] = cardNames[cardTypes[idx]] + " × " + cardCounts[currentPlayer][cardTypes[idx]];
                    }
                    turnStep = 1;
                } else {
                    enqueueMessage("无可用卡片!", -1, true);
                    turnStep = 100;
                }
                break;
            case 1:
                if (busy) {
                    break;
                }
                byte choice;
                // Back ends card play through state 100; a row starts the chosen card.
                choice = runMenu(true, graphics, cardTypeCount, cardInfoLines, 4, 10, 40, true, true);
                if (choice == -1) {
                    turnStep = 100;
                } else if (choice >= 0) {
                    // From here later steps act for cardUser with card humanCard until state 100
                    // clears both to -1.
                    cardUser = currentPlayer;
                    humanCard = cardTypes[choice];
                    turnStep = 2;
                    enqueueMessage(messageTable[humanCard][0][cardUser], cardUser, true);
                }
                break;
            case 2:
                if (busy) {
                    break;
                }
                // Cursor-targeted modes share a pattern. While cardPhase is below 0, only setPhase
                // is called. After that, tickMove gives 0 to go back to the card menu and 1 to
                // confirm the cell; other values keep waiting. The card count drops only on a
                // valid use.
                switch (humanCard) {
                    // Roadblock: placed on the cell under the cursor, if that cell is free.
                    case 0:
                        if (cardPhase < 0) {
                            setPhase(0);
                            break;
                        }

                        switch (tickMove()) {
                            case 0:
                                turnStep = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                if (tryPlaceCard(boardMap[cellY * mapWidth + col], humanCard)) {
                                    turnStep = 100;
                                    cardCounts[cardUser][humanCard]--;
                                } else {
                                    enqueueMessage(cardNames[humanCard] + "不能在此添加", -1, true);
                                }
                                break;

                            default:
                                break;
                        }

                        break;

                    // Dice card: rows 0 to 5 give 1 to 6 steps.
                    case 1:
                        choice = runMenu(true, graphics, diceCardLabels.length, diceCardLabels, 3, 30, 50, true, true);
                        if (choice == -1) {
                            turnStep = 1;
                        }
                        if (choice >= 0 && choice < diceCardLabels.length) {
                            menuPhase = 3;
                            turnStep = 1;
                            // Menu row 0 gives stepsLeft 1; mode 4 sets it to 0. Both return to
                            // state 1 with menuPhase 3 instead of going through state 100.
                            stepsLeft = (byte) (choice + 1);
                            cardCounts[cardUser][humanCard]--;
                            cardUser = -1;
                            humanCard = -1;
                        }
                        break;

                    // Missile: the card is spent when the target is confirmed, and state 70
                    // applies the damage once the falling effect has ended.
                    case 2:
                        if (cardPhase < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                turnStep = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                turnStep = 70;
                                cardCounts[cardUser][humanCard]--;
                                // Offsets are in 16-pixel cells relative to the anchor, e.g. col
                                // 5, viewCol 2, cellY 4, viewRow 1 gives (32, 32). The card is
                                // spent here; state 70 applies the area effect once neither busy
                                // nor effectsLive.
                                spawnEffect(humanCard, (col - viewCol - 2 + 1) * 16, (cellY - viewRow - 1) * 16);
                                break;

                            default:
                                break;
                        }
                        break;

                    // Mine: the same placement rules as the roadblock.
                    case 3:
                        if (cardPhase < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                turnStep = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                if (tryPlaceCard(boardMap[cellY * mapWidth + col], humanCard)) {
                                    turnStep = 100;
                                    cardCounts[cardUser][humanCard]--;
                                } else {
                                    enqueueMessage(cardNames[humanCard] + "不能在此添加", -1, true);
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case 4:
                        menuPhase = 3;
                        turnStep = 1;
                        stepsLeft = 0;
                        cardCounts[cardUser][humanCard]--;
                        cardUser = -1;
                        humanCard = -1;
                        break;

                    // Turn-around card: every free player on the target cell reverses direction.
                    case 5:
                        if (cardPhase < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                turnStep = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                boolean flag5 = false;
                                if (boardMap[cellY * mapWidth + col] >= 0 && boardMap[cellY * mapWidth + col] < boardCells.length) {
                                    // Players whose playerPara[p][7] is nonzero are skipped. The
                                    // card is spent only if at least one player was matched.
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 1) == 1 && playerPara[0][7] == 0) {
                                        turnAround(0);
                                        enqueueMessage(messageTable[humanCard][1][0], 0, true);
                                        flag5 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 2) == 2 && playerPara[1][7] == 0) {
                                        turnAround(1);
                                        enqueueMessage(messageTable[humanCard][1][1], 1, true);
                                        flag5 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 4) == 4 && playerPara[2][7] == 0) {
                                        turnAround(2);
                                        enqueueMessage(messageTable[humanCard][1][2], 2, true);
                                        flag5 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 8) == 8 && playerPara[3][7] == 0) {
                                        turnAround(3);
                                        enqueueMessage(messageTable[humanCard][1][3], 3, true);
                                        flag5 = true;
                                    }
                                }
                                if (flag5) {
                                    turnStep = 100;
                                    cardCounts[cardUser][humanCard]--;
                                } else {
                                    enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    // Clearing card: a seven-step walk from the piece's cell removes every card it
                    // meets, then state 80 waits.
                    case 6:
                        if (cardPhase < 0) {
                            setPhase(1);
                            break;
                        }
                        switch (stepPiece()) {
                            case 0:
                                boardCells[playerCell][4] = -1;
                                break;

                            case 1:
                                boardCells[playerCell][4] = -1;
                                turnStep = 80;
                                cardCounts[cardUser][humanCard]--;
                                break;

                            default:
                                break;
                        }
                        break;

                    // Tax card: the same charges as the computer's tax card, a fifth of each other
                    // free player's cash.
                    case 7:
                        if (cardPhase < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                turnStep = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                boolean flag4 = false;
                                if (boardMap[cellY * mapWidth + col] >= 0 && boardMap[cellY * mapWidth + col] < boardCells.length) {
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 1) == 1 && playerPara[0][7] == 0 && currentPlayer != 0) {
                                        enqueueMessage("收取" + actorNames[0] + (balances[0] / 5L) + "元", -1, true);
                                        if (hasCards(0, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            spendCard(0, 8);
                                        } else {
                                            boolean flag6 = pay(0, balances[0] / 5L, currentPlayer);
                                            if (flag6) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[humanCard][1][0], 0, true);
                                        }
                                        flag4 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 2) == 2 && playerPara[1][7] == 0 && currentPlayer != 1) {
                                        enqueueMessage("收取" + actorNames[1] + (balances[1] / 5L) + "元", -1, true);
                                        if (hasCards(1, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            spendCard(1, 8);
                                        } else {
                                            boolean flag7 = pay(1, balances[1] / 5L, currentPlayer);
                                            if (flag7) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[humanCard][1][1], 1, true);
                                        }
                                        flag4 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 4) == 4 && playerPara[2][7] == 0 && currentPlayer != 2) {
                                        enqueueMessage("收取" + actorNames[2] + (balances[2] / 5L) + "元", -1, true);
                                        if (hasCards(2, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            spendCard(2, 8);
                                        } else {
                                            boolean flag8 = pay(2, balances[2] / 5L, currentPlayer);
                                            if (flag8) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[humanCard][1][2], 2, true);
                                        }
                                        flag4 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 8) == 8 && playerPara[3][7] == 0 && currentPlayer != 3) {
                                        enqueueMessage("收取" + actorNames[3] + (balances[3] / 5L) + "元", -1, true);
                                        if (hasCards(3, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            spendCard(3, 8);
                                        } else {
                                            boolean flag9 = pay(3, balances[3] / 5L, currentPlayer);
                                            if (flag9) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[humanCard][1][3], 3, true);
                                        }
                                        flag4 = true;
                                    }
                                }
                                if (flag4) {
                                    turnStep = 100;
                                    cardCounts[cardUser][humanCard]--;
                                } else {
                                    enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    // The free card works only when paying, so choosing it here returns to the
                    // list.
                    case 8:
                        enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                        turnStep = 1;
                        break;

                    // Steal card: pick a cell with another player, then take one card from that
                    // player's list; the steal card itself is given up.
                    case 9:
                        if (busy) {
                            break;
                        }
                        if (cardPhase < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (stealStep) {
                            case 0:
                                switch (tickMove()) {
                                    case 0:
                                        turnStep = 1;
                                        setPhase(-1);
                                        break;

                                    case 1:
                                        updateHighlights(col, cellY);
                                        if (!enabledOwners[0]) {
                                            enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                            break;
                                        }
                                        // Scans enabledOwners from entry 1 and takes the first
                                        // free player other than the user.
                                        byte byte2 = 1;
                                        do {
                                            if (byte2 >= enabledOwners.length) {
                                                break;
                                            }
                                            if (enabledOwners[byte2] && currentPlayer != byte2 - 1) {
                                                prepareSelection(byte2 - 1);
                                                if (cardTypeCount > 0) {
                                                    for (int k = 0; k < cardTypeCount; k++) {
                                                        cardInfoLines[k] = cardNames[cardTypes[k]] + " × " + cardCounts[byte2 - 1][cardTypes[k]];
                                                    }
                                                    stealStep = 1;
                                                    stealTarget = (byte) (byte2 - 1);
                                                } else {
                                                    enqueueMessage(actorNames[byte2 - 1] + "没有卡片!", -1, true);
                                                    setPhase(-1);
                                                    turnStep = 0;
                                                }
                                                break;
                                            }
                                            byte2++;
                                        } while (true);
                                        // Reaching the end of the entries means only the user
                                        // stands on that cell.
                                        if (byte2 == enabledOwners.length) {
                                            enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 1:
                                choice = runMenu(true, graphics, cardTypeCount, cardInfoLines, 4, 45, 58, true, true);
                                if (choice == -1) {
                                    turnStep = 0;
                                    setPhase(-1);
                                    break;
                                }
                                if (choice >= 0) {
                                    // The three calls swap cards: the user loses the steal card
                                    // and gains the chosen type, which the target loses.
                                    removeCard(cardUser, humanCard);
                                    addCard(cardUser, cardTypes[choice]);
                                    removeCard(stealTarget, cardTypes[choice]);
                                    enqueueMessage(messageTable[humanCard][1][stealTarget], stealTarget, true);
                                    turnStep = 100;
                                }
                                break;

                            default:
                                break;
                        }

                        break;

                    // Land card: takes the building beside the player's own cell.
                    case 10:
                        if (busy) {
                            break;
                        }
                        switch (stealStep) {
                            case 0:
                                // Card 10 works on the cell at playerCell rather than on a cursor
                                // target, so there is no move step. Only cell kinds 0 to 2 are
                                // accepted.
                                switch (boardCells[playerCell][3]) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        byte byte0 = boardCells[playerCell][5];
                                        if (byte0 < 0 || byte0 >= buildingInfo.length) {
                                            enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                            turnStep = 1;

                                        } else {
                                            if (buildingInfo[byte0][3] == cardUser) {
                                                enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                                turnStep = 1;
                                            } else {
                                                if (buildingInfo[byte0][0] == 20) {
                                                    // An unowned type-20 lot is granted, at level 1 if
                                                    // unbuilt; an owned one changes hands at its level.
                                                    if (buildingInfo[byte0][3] == -1) {
                                                        buildingInfo[byte0][3] = cardUser;
                                                        buildCount[cardUser]++;
                                                        if (buildingInfo[byte0][4] == 0) {
                                                            buildingInfo[byte0][4]++;
                                                        }
                                                        removeCard(cardUser, humanCard);
                                                        turnStep = 100;
                                                    } else {
                                                        buildCount[buildingInfo[byte0][3]]--;
                                                        buildingInfo[byte0][3] = cardUser;
                                                        buildCount[cardUser]++;
                                                        removeCard(cardUser, humanCard);
                                                        turnStep = 100;
                                                    }
                                                } else if (buildingInfo[byte0][0] == 21) {
                                                    // An owned type-21 plot changes hands; an unowned
                                                    // one first asks for the building subtype.
                                                    if (buildingInfo[byte0][3] >= 0) {
                                                        buildCount[buildingInfo[byte0][3]]--;
                                                        buildingInfo[byte0][3] = cardUser;
                                                        buildCount[cardUser]++;
                                                        removeCard(cardUser, humanCard);
                                                        turnStep = 100;
                                                    } else {
                                                        enqueueMessage("请选择建盖类型", -1, true);
                                                        stealStep = 1;
                                                    }
                                                } else {
                                                    enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                                    turnStep = 1;
                                                }
                                            }
                                        }

                                        break;

                                    default:
                                        enqueueMessage(cardNames[humanCard] + "不能在此使用", -1, true);
                                        turnStep = 1;
                                        break;
                                }
                                break;

                            case 1:
                                if (!busy) {
                                    byte byte1 = boardCells[playerCell][5];
                                    // humanPlaying selects between the player choosing from the menu and a
                                    // random pick.
                                    if (humanPlaying) {
                                        choice = runMenu(true, graphics, buildingNames.length, buildingNames, 2, 30, 50, true, false);
                                    } else {
                                        choice = (byte) (Math.abs(random.nextInt()) % buildingNames.length);
                                    }
                                    // Any result outside 0..length-1 leaves stealStep at 1, so
                                    // this step runs again on the next call.
                                    if (choice < 0 || choice >= buildingNames.length) {
                                        break;
                                    }
                                    buildingInfo[byte1][5] = choice;
                                    buildingInfo[byte1][3] = cardUser;
                                    if (buildingInfo[byte1][4] == 0) {
                                        buildingInfo[byte1][4]++;
                                    }
                                    buildCount[cardUser]++;
                                    removeCard(cardUser, humanCard);
                                    turnStep = 100;
                                }
                                break;

                            default:
                                break;
                        }

                        break;
                }
                break;

            case 70:
                if (busy) {
                    break;
                }
                if (effectsLive) {
                    break;
                }
                // turnStep moves to 80 before the area is applied, so the damage runs only once.
                turnStep = 80;
                switch (humanCard) {
                    case 2:
                        // walks a 3x3 diamond-shaped area around the target cell
                        for (int k3 = col, l3 = cellY - 2, i4 = 0; i4 < 3; k3 -= 2, l3++, i4++) {
                            // Cell (j4, k4) is (col + 2 * (l4 - i4), cellY - 2 + i4 + l4) for i4
                            // and l4 in 0 to 2: nine positions in a diamond whose centre, at i4 =
                            // l4 = 1, is the target.
                            int j4 = k3;
                            int k4 = l3;
                            for (int l4 = 0; l4 < 3; l4++) {
                                // Positions off the map are ignored. Path cells lose their card
                                // and send their free players to hospital, and other positions
                                // damage a large building there.
                                if (j4 >= 0 && j4 < mapWidth && k4 >= 0 && k4 < mapHeight) {
                                    if (boardMap[k4 * mapWidth + j4] >= 0 && boardMap[k4 * mapWidth + j4] < boardCells.length) {
                                        boardCells[boardMap[k4 * mapWidth + j4]][4] = -1;
                                        // Bits 1, 2, 4 and 8 of column 9 go with players 0 to 3.
                                        // Setting playerPara[p][7] to 1 at once means a player
                                        // found in several cells of the area is hit only once,
                                        // because each later cell tests that flag first.
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 1) == 1 && playerPara[0][7] == 0) {
                                            setHighlight(false, (byte) 0, boardMap[k4 * mapWidth + j4]);
                                            playerPara[0][7] = 1;
                                            playerPara[0][8] = 3;
                                            moveTo((byte) 0, hospitalCell);
                                            enqueueMessage(messageTable[humanCard][1][0], 0, true);
                                        }
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 2) == 2 && playerPara[1][7] == 0) {
                                            setHighlight(false, (byte) 1, boardMap[k4 * mapWidth + j4]);
                                            playerPara[1][7] = 1;
                                            playerPara[1][8] = 3;
                                            moveTo((byte) 1, hospitalCell);
                                            enqueueMessage(messageTable[humanCard][1][1], 1, true);
                                        }
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 4) == 4 && playerPara[2][7] == 0) {
                                            setHighlight(false, (byte) 2, boardMap[k4 * mapWidth + j4]);
                                            playerPara[2][7] = 1;
                                            playerPara[2][8] = 3;
                                            moveTo((byte) 2, hospitalCell);
                                            enqueueMessage(messageTable[humanCard][1][2], 2, true);
                                        }
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 8) == 8 && playerPara[3][7] == 0) {
                                            setHighlight(false, (byte) 3, boardMap[k4 * mapWidth + j4]);
                                            playerPara[3][7] = 1;
                                            playerPara[3][8] = 3;
                                            moveTo((byte) 3, hospitalCell);
                                            enqueueMessage(messageTable[humanCard][1][3], 3, true);

                                        }
                                    } else if (buildingIndex[k4 * mapWidth + j4] >= 0 && buildingIndex[k4 * mapWidth + j4] < buildingInfo.length && (buildingInfo[buildingIndex[k4 * mapWidth + j4]][0] == 20 || buildingInfo[buildingIndex[k4 * mapWidth + j4]][0] == 21) && buildingInfo[buildingIndex[k4 * mapWidth + j4]][4] > 0) {
                                        //建筑物被摧毁后等级减一
                                        buildingInfo[buildingIndex[k4 * mapWidth + j4]][4]--;
                                        // Only at level 0 does the building lose its owner, and a
                                        // type-21 building also loses its subtype.
                                        if (buildingInfo[buildingIndex[k4 * mapWidth + j4]][4] == 0) {
                                            // the owner's house count loses the building
                                            buildCount[buildingInfo[buildingIndex[k4 * mapWidth + j4]][3]]--;
                                            if (buildingInfo[buildingIndex[k4 * mapWidth + j4]][0] == 20) {
                                                buildingInfo[buildingIndex[k4 * mapWidth + j4]][3] = -1;
                                            }
                                            if (buildingInfo[buildingIndex[k4 * mapWidth + j4]][0] == 21) {
                                                buildingInfo[buildingIndex[k4 * mapWidth + j4]][3] = -1;
                                                buildingInfo[buildingIndex[k4 * mapWidth + j4]][5] = -1;
                                            }
                                        }
                                    }
                                }
                                j4 += 2;
                                k4++;
                            }

                        }

                        break;

                    default:
                        break;
                }
                break;

            case 80:
                humanCardWait++;
                // Proceeds on the 11th call once no message shows, or at once on a key press,
                // which is consumed.
                if ((busy || humanCardWait <= 10) && pendingAction == 9999) {
                    break;
                }
                turnStep = 100;
                humanCardWait = 0;
                if (pendingAction != 9999) {
                    pendingAction = 9999;
                }
                break;

            case 100:
                if (busy) {
                    break;
                }
                // Ends the card phase, reloading the user's position, and returns to the turn
                // menu, where the player can still roll or play another card.
                setPhase(-1);
                cardUser = -1;
                humanCard = -1;
                menuPhase = 0;
                turnStep = 0;
                break;
        }
    }

    /**
     * Flips playerPara[i][1] between 0 and 1, since abs(x - 1) maps 0 to 1 and 1 to 0. Column 4 is
     * then set from column 7 or 8 of the cell held in column 0. Only players 0 and 1 are accepted;
     * others are logged and left as they are.
     */
    public void turnAround(int i) {
        if (i < 0 || i >= 2) {
            logLine("error in turnaround(int)");
        } else {
            playerPara[i][1] = (byte) Math.abs(playerPara[i][1] - 1);
            if (playerPara[i][1] == 0) {
                playerPara[i][4] = boardCells[playerPara[i][0]][7];
            } else {
                playerPara[i][4] = boardCells[playerPara[i][0]][8];
            }
        }
    }

    /**
     * True when player i holds at least one card j; a player or id out of range gives false.
     */
    public boolean hasCards(int i, int j) {
        return i >= 0 && i < 2 && j >= 0 && j < cardCounts[i].length && cardCounts[i][j] > 0;
    }

    /**
     * Uses one card j of player i and, if there was one, shows that player's line for the card.
     */
    public void spendCard(int i, int j) {
        if (removeCard(i, j)) {
            enqueueMessage(messageTable[j][0][i], i, true);
        }

    }
    /**
     * Full-screen game canvas. Besides the board and menus, the effectLive, effectKinds, effectPhases,
     * effectStartX, effectStartY, effectX, effectY and effectTicks arrays serve here as a 20-slot
     * effect pool. playerPara rows hold each player's cell, facing, direction and view origin.
     */

    /**
     * Rebuilds enabledOwners for map position (x, y). Entry k+1 is set when owner bit k is set on
     * that cell and playerPara[k][7] is 0, and entry 0 is set when any of them is. Positions off
     * the map, and boardMap values outside boardCells, leave all entries false. The index is
     * row-major: with mapWidth 20, (3, 2) is entry 43.
     */
    public void updateHighlights(int x, int y) {
        for (int i = 0; i < enabledOwners.length; ++i) {
            enabledOwners[i] = false;
        }
        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            return;
        }
        int n3 = y * mapWidth + x;
        if (boardMap[n3] >= 0 && boardMap[n3] < boardCells.length) {
            if ((boardCells[boardMap[n3]][9] & 1) == 1 && playerPara[0][7] == 0) {
                enabledOwners[1] = enabledOwners[0] = true;
            }
            if ((boardCells[boardMap[n3]][9] & 2) == 2 && playerPara[1][7] == 0) {
                enabledOwners[2] = enabledOwners[0] = true;
            }
            if ((boardCells[boardMap[n3]][9] & 4) == 4 && playerPara[2][7] == 0) {
                enabledOwners[3] = enabledOwners[0] = true;
            }
            if ((boardCells[boardMap[n3]][9] & 8) == 8 && playerPara[3][7] == 0) {
                enabledOwners[4] = enabledOwners[0] = true;
            }
        }
    }

    /**
     * Free-roam step for the piece, called once per frame. walkState 0 means a step is animating:
     * four ticks of 8 px across and 4 px up or down give 32 by 16 px, one step of two columns and
     * one row. walkState 1 means idle and reading pendingAction. Returns 0 or 1 for the two consumed
     * action keys, otherwise -1.
     */
    public byte tickMove() {
        byte by = -1;
        if (walkState == 0) {
            ++stepTick;
            switch (heading) {
                case 1: {
                    animOffsetY += 4;
                    animOffsetX -= 8;
                    break;
                }
                case 2: {
                    animOffsetY -= 4;
                    animOffsetX += 8;
                    break;
                }
                case 3: {
                    animOffsetX += 8;
                    animOffsetY += 4;
                    break;
                }
                case 4: {
                    animOffsetX -= 8;
                    animOffsetY -= 4;
                    break;
                }
            }
            // After the fourth tick the offsets reset and the move is committed; the view scrolls
            // along an axis only when that axis's viewShift bit is clear.
            if (stepTick >= 4) {
                walkState = 1;
                stepTick = 0;
                animOffsetX = 0;
                animOffsetY = 0;
                updateViewShift();
                // heading is the direction: 1 is two columns left and one row down, 2 right and
                // up, 3 right and down, 4 left and up. Bit 2 of viewShift holds the view row fixed
                // and bit 1 the view column.
                switch (heading) {
                    case 2: {
                        if ((viewShift & 2) == 0) {
                            --viewRow;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol += 2;
                        }
                        --cellY;
                        col += 2;
                        break;
                    }
                    case 1: {
                        if ((viewShift & 2) == 0) {
                            ++viewRow;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol -= 2;
                        }
                        ++cellY;
                        col -= 2;
                        break;
                    }
                    case 3: {
                        if ((viewShift & 2) == 0) {
                            ++viewRow;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol += 2;
                        }
                        ++cellY;
                        col += 2;
                        break;
                    }
                    case 4: {
                        if ((viewShift & 2) == 0) {
                            --viewRow;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol -= 2;
                        }
                        --cellY;
                        col -= 2;
                        break;
                    }
                }
            }
        }
        if (walkState == 1) {
            // Direction keys are not consumed, so a held key steps the cursor again every four
            // frames until keyReleased clears it. The heading changes even when the target is
            // blocked.
            switch (pendingAction) {
                case -7: {
                    by = 0;
                    pendingAction = 9999;
                    break;
                }
                case -4: {
                    if (isWalkable(col + 2, cellY + 1)) {
                        walkState = 0;
                    }
                    heading = 3;
                    break;
                }
                case -2: {
                    if (isWalkable(col - 2, cellY + 1)) {
                        walkState = 0;
                    }
                    heading = 1;
                    break;
                }
                case -1: {
                    if (isWalkable(col + 2, cellY - 1)) {
                        walkState = 0;
                    }
                    heading = 2;
                    break;
                }
                // The 5 key or left soft key confirms the cell under the cursor and is consumed;
                // back returns 0.
                case -6:
                case KEY_NUM5: {
                    by = 1;
                    pendingAction = 9999;
                    break;
                }
                case -3: {
                    if (isWalkable(col - 2, cellY - 1)) {
                        walkState = 0;
                    }
                    heading = 4;
                    break;
                }
            }
        }
        return by;
    }

    /**
     * During a human's cursor phase with boundedMode set, the cursor must stay at least three
     * columns and two rows inside the view origin and inside its right and bottom edges. Otherwise
     * column 0, the last column and row 0 of the map are refused.
     */
    public boolean isWalkable(int n, int n2) {
        if (boundedMode && cardPhase == 0 && cardUser >= 0) {
            return n >= viewCol + 3 && n + 1 < viewCol + 2 + cols
                    && n2 >= viewRow + 2
                    && n2 < viewRow + 1 + gridRows;
        }
        return n >= 1 && n + 1 < mapWidth && n2 >= 1 && n2 < mapHeight;
    }

    /**
     * Claims the first free slot of the 20-entry effect pool, where effectLive marks a slot as
     * live. When all 20 are live the request is dropped without notice. n and n2 are the start x
     * and y, also copied into the current position at effectX and effectY. effectTicks is the
     * frame counter.
     */
    public void spawnEffect(byte by, int n, int n2) {
        int n3 = 0;
        while (n3 < 20) {
            if (effectLive[n3]) {
                ++n3;
                continue;
            }
            effectsLive = true;
            effectLive[n3] = true;
            effectKinds[n3] = by;
            effectPhases[n3] = 0;
            effectStartX[n3] = n;
            effectStartY[n3] = n2;
            effectX[n3] = effectStartX[n3];
            effectY[n3] = effectStartY[n3];
            effectTicks[n3] = 0;
            break;
        }
    }

    public void updateAndPaintEffects(Graphics g) {
        updateEffects();
        drawEffects(g);
    }

    /**
     * Advances every live effect by one frame and recomputes effectsLive, which ends true only if some
     * slot is still live. effectPhases holds each slot's phase. Kinds 100 and 70 expire in
     * drawEffects, so both methods must run each frame.
     */
    public void updateEffects() {
        effectsLive = false;
        for (int i = 0; i < 20; ++i) {
            if (!effectLive[i]) continue;
            effectsLive = true;
            switch (effectKinds[i]) {
                // Kind 99, the elimination text: falls from y -30 at 20 px per frame to its start
                // y, then stays 20 ticks.
                case 99: {
                    switch (effectPhases[i]) {
                        case 2: {
                            if (effectTicks[i] >= 20) {
                                effectLive[i] = false;
                            }
                            break;
                        }
                        // Phase 0 falls through into phase 1, so the first move happens on the
                        // same frame.
                        case 0: {
                            effectX[i] = screenWidth >> 1;
                            effectY[i] = -30;
                            effectPhases[i] = 1;
                        }
                        case 1: {
                            effectY[i] += 20;
                            if (effectY[i] < effectStartY[i]) break;
                            effectPhases[i] = 2;
                            effectY[i] = effectStartY[i];
                            effectTicks[i] = 0;
                        }
                    }
                    break;
                }
                // Kind 100 holds at its start point; drawEffects expires it after a few ticks.
                case 100: {
                    switch (effectPhases[i]) {
                        case 0: {
                            effectX[i] = effectStartX[i];
                            effectY[i] = effectStartY[i];
                            effectPhases[i] = 1;
                            break;
                        }
                    }
                    break;
                }
                // Kind 2, the missile: falls from y -20 at 20 px per frame, and on reaching the
                // target hands over to a kind 100 explosion at the same point.
                case 2: {
                    switch (effectPhases[i]) {
                        case 0: {
                            effectX[i] = effectStartX[i];
                            effectY[i] = -20;
                            effectPhases[i] = 1;
                        }
                        case 1: {
                            effectY[i] += 20;
                            if (effectY[i] < effectStartY[i]) break;
                            effectLive[i] = false;
                            spawnEffect((byte) 100, effectStartX[i], effectStartY[i]);
                        }
                    }
                    break;
                }
                // Kind 80 rises 3 px per frame and expires 30 px up, after 10 frames.
                case 80: {
                    switch (effectPhases[i]) {
                        case 0: {
                            effectY[i] -= 3;
                            if (Math.abs(effectStartY[i] - effectY[i]) < 30) break;
                            effectLive[i] = false;
                        }
                    }
                    break;
                }
                // Kind 101 drifts right 1 px per frame and expires at 12 ticks.
                case 101: {
                    switch (effectPhases[i]) {
                        case 0: {
                            effectX[i] = effectStartX[i];
                            effectY[i] = effectStartY[i];
                            effectPhases[i] = 1;
                            break;
                        }
                        case 1: {
                            ++effectX[i];
                            if (effectTicks[i] < 12) break;
                            effectLive[i] = false;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws the live effects and counts one frame for every live slot, including kinds that only
     * expire here.
     */
    public void drawEffects(Graphics g) {
        if (effectsLive) {
            for (int i = 0; i < 20; ++i) {
                if (!effectLive[i]) continue;
                switch (effectKinds[i]) {
                    // Kind 99 draws a fixed red label at its current point.
                    case 99: {
                        g.setColor(0xFF0000);
                        g.drawString("\u5012\u95ed", effectX[i], effectY[i], Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 100: {
                        // With effectFrames of length 2 the explosion expires at tick 3.
                        if (effectTicks[i] >= (effectFrames.length << 1) - 1) {
                            effectLive[i] = false;
                            break;
                        }
                        break;
                    }
                    case 70: {
                        if (effectTicks[i] < 14) break;
                        effectLive[i] = false;
                        break;
                    }
                    case 101: {
                        g.setClip(effectX[i], effectY[i], 151, 107);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        break;
                    }
                }
                // Ticks count only for live slots; updateEffects reads them on the next frame.
                ++effectTicks[i];
            }
        }
    }

    public void moveTo(byte pid, byte by) {
        // Only players 0 and 1 and cells on the path are accepted; anything else is logged and
        // ignored.
        if (pid >= 2 || pid < 0 || by < 0 || by >= boardCells.length) {
            logLine("error in moveTo()");
            return;
        }
        playerPara[pid][0] = by;
         // A player sent away under a status leaves in a random direction.
         if (playerPara[pid][7] != 0) {    playerPara[pid][1] =
                  (byte) (Math.abs(random.nextInt()) % 2);}
        playerPara[pid][2] = boardCells[by][1];
        playerPara[pid][3] = boardCells[by][2];
        if (playerPara[pid][1] == 0) {
            playerPara[pid][4] = boardCells[by][7];
        } else {
            playerPara[pid][4] = boardCells[by][8];
        }
        // The view origin is placed and clamped as in initPlayers.
        playerPara[pid][5] = (byte) (playerPara[pid][2] - 3 - 2);
        playerPara[pid][6] = (byte) (playerPara[pid][3] - 3 - 1);
        if (playerPara[pid][5] < -2) {
            playerPara[pid][5] = -2;
        }
        if (playerPara[pid][6] < -1) {
            playerPara[pid][6] = -1;
        }
        while (playerPara[pid][5] + 2 + cols > mapWidth) {
            playerPara[pid][5] = (byte) (playerPara[pid][5] - 1);
        }
        while (playerPara[pid][6] + 1 + gridRows > mapHeight) {
            playerPara[pid][6] = (byte) (playerPara[pid][6] - 1);
        }
        // Only the new cell's bit is set; callers clear the old one first.
        setHighlight(true, pid, by);
    }

    /**
     * Sets the card phase, then loads player by2's saved position into the working fields. An id
     * outside 0 and 1 exits the application.
     */
    public void changeDrawPoint(int by, int by2) {
        setPhase(by);
        if (by2 >= 0 && by2 < 2) {
            swapPlayerState(true, by2);
        } else {
            logLine("error in changeDrawPoint(int whichPoint,int who)");
            System.exit(0);
        }
    }

    public void setPhase(int by) {
        cardPhase = by;
        // Phases 0 and 1 prepare the piece for a card: 0 starts the cursor and 1 the seven-step
        // walk.
        if (cardPhase == 0 || cardPhase == 1) {
            onPhaseChanged();

            if (cardPhase == 0) {
            	// Cursor-targeted cards keep the cursor in view; the cases fall through into the
            	// default's break.
            	switch (humanCard) {
                    case 0:
                    case 3:
            		case 7:
            		case 9:
            		case 5:
            			boundedMode = true;
            		default: {
            			break;
                    }
            	}
            }
            if (cardPhase == 1) {
                stepsLeft = 7;
            }
        }
        // -1 ends any card phase and reloads the card user's position, undoing cursor or camera
        // moves.
        if (cardPhase == -1) {
            boundedMode = false;
            if (cardUser >= 0) {
                swapPlayerState(true, cardUser);
            }
        }
    }

    public void onPhaseChanged() {
    }

    public void prepareSelection(int by) {
        // A player outside 0 and 1 builds the shop's buy list instead of a held list.
        if (by < 0 || by >= 2) {
            byte by3 = 0;
            int size = 0;
            // 1 to 7 entries, never more than chanceTypes holds, so the distinct draw below always
            // finishes.
            buyListSize = (byte) (Math.abs(random.nextInt()) % chanceTypes.length + 1);
            int i = 0;
            // draw distinct entries until buyListSize of them are collected
            while (i < buyListSize) {
                byte by2 = chanceTypes[Math.abs(random.nextInt())
                        % chanceTypes.length];
                for (size = 0; size < by3
                        && cardIds[size] != by2; ++size) {
                }
                // A repeated draw is skipped, so the list holds distinct ids in draw order.
                if (size != by3) continue;
                cardIds[by3++] = by2;
                ++i;
            }
            return;
        }
        // Held types in ascending id order; cardTypeCount 0 means no cards.
        cardTypeCount = 0;
        for (byte i = 0; i < cardCounts[by].length; ++i) {
            if (cardCounts[by][i] <= 0) continue;
            cardTypes[cardTypeCount] = i;
            cardTypeCount++;
        }
    }

    /**
     * Immediate-mode menu, called every frame. Returns -2 while open, the chosen item index, or -1
     * on cancel. The layout is computed once per opening, and menuLaidOut is cleared on any
     * result, so the next call lays it out again.
     */
    public byte runMenu(boolean drawFrame, Graphics g, int itemCount, String[] items,
                         int maxRows, int anchorX, int anchorY, boolean allowSelect, boolean allowCancel) {
        g.setClip(0, 0, screenWidth, screenHeight);
        byte chosen = -2;
        if (!menuLaidOut) {
            menuLaidOut = true;
            menuMetrics[0] = 0;
            for (int idx = 0; idx < itemCount; ++idx) {
                if (items[idx].length() > menuMetrics[0]) {
                    menuMetrics[0] = items[idx].length();
                }
            }
            // Width is the longest length times cjkCharWidth plus both side margins: 4 characters
            // at 12 px with menuMargins[2] of 5 give 58. Height adds top and bottom margins and
            // menuMargins[0] between rows.
            menuMetrics[3] = itemCount < maxRows
                    ? itemCount : maxRows;
            menuMetrics[4] = menuMetrics[0] * cjkCharWidth
                    + menuMargins[2] * 2;
            // Height example: 3 rows with fontHeight 14 and menuMargins {3, 10, 10, 10} give 42 +
            // 20 + 6 = 68.
            menuMetrics[5] = fontHeight * menuMetrics[3]
                    + menuMargins[3] * 2
                    + (menuMetrics[3] - 1) * menuMargins[0];
            lastIndex = (byte) (menuMetrics[3] - 1);
            cursor = 0;
            menuSelection = 0;
            scrollOffset = 0;
        }
        // Two panels, a red outer one and a yellow inner one 3 px in, form the menu frame.
        if (drawFrame) {
            drawPanel(g,
                    anchorX,
                    anchorY,
                    menuMetrics[4],
                    menuMetrics[5],
                    0xE10807, false);
            drawPanel(g,
                    anchorX + 3,
                    anchorY + 2,
                    menuMetrics[4] - 6,
                    menuMetrics[5] - 4,
                    0xFFDF4C, false);
        }

        // Only visible rows are drawn, starting at item scrollOffset.
        for (int idx = 0; idx <= lastIndex; ++idx) {
            g.setColor(0x000000);
            if (idx == cursor) {
                g.setColor(0xff0000);
            }
            g.drawString(items[idx + scrollOffset],
                    anchorX + (menuMetrics[4] >> 1),
                    anchorY + menuMargins[3] + idx
                    * (fontHeight + menuMargins[0]),
                    Graphics.HCENTER | Graphics.TOP);
        }

        // menuSelection is the selected item, cursor its row on screen and scrollOffset the first
        // shown item. Every branch keeps menuSelection == scrollOffset + cursor. KEY_NUM5 selects
        // even when allowSelect is false, and unhandled keys stay pending.
        switch (pendingAction) {
            // Down example: with 5 items and 3 rows, the cursor on the last row at item 2 moves to
            // scrollOffset 1 and item 3, with the cursor still on row 2.
            case -2: {
                if (cursor == lastIndex
                        && menuSelection < itemCount - 1) {
                    scrollOffset++;
                }
                if (menuSelection < itemCount - 1) {
                    menuSelection++;
                }
                if (cursor < lastIndex) {
                    cursor++;
                }
                pendingAction = 9999;
                break;
            }
            case -6: {
                if ((!allowSelect)) {
                    break;
                }
                chosen = (byte) (menuSelection);
                pendingAction = 9999;
                break;
            }
            case KEY_NUM5: {
                chosen = (byte) (menuSelection);
                pendingAction = 9999;
                break;
            }
            case -1: {
                if (cursor == 0 && menuSelection > 0) {
                    scrollOffset--;
                }
                if (menuSelection > 0) {
                    menuSelection--;
                }

                if (cursor > 0) {
                    cursor--;
                }
                pendingAction = 9999;
                break;
            }
            case -7: {
                if (!allowCancel) {
                    break;
                }
                chosen = -1;
                pendingAction = 9999;
                break;
            }
        }
        if (chosen != -2) {
            menuLaidOut = false;
        }
        return chosen;
    }

    /**
     * Fills a rectangle; shadow true adds a white border with pale corner ticks, and false a black
     * border.
     */
    public void drawPanel(Graphics g, int x, int y, int w, int h, int fillColor, boolean shadow) {
        g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        if (shadow) {
            g.setColor(0xFFFFFF);
            g.drawRect(x, y, w - 1, h - 1);

            g.setColor(255, 255, 231);
            g.drawLine(x, y, x + 4 , y);
            g.drawLine(
                    x, y, x , y + 4); g.drawLine(x, y + h - 1, x + 4 , y + h - 1);
                    g.drawLine(x, y + h - 1, x, y + h - 4 - 1);
         g.drawLine(x + w - 1, y, x + w- 4 - 1, y); g.drawLine(x + w - 1, y, x+ w - 1, y + 4);
             g.drawLine(x + w - 1, y+ h- 1, x + w - 4 - 1, y + h - 1);
                          g.drawLine(x + w - 1, y + h - 1,
                     x + w - 1, y + h - 4 - 1);
        } else {
            g.setColor(0);
         g.drawRect(x, y, w - 1, h - 1);
        }
    }

     // sets or clears the owner bit of a board cell
     public void setHighlight(boolean show, byte cIndex, byte pIndex) {
         // Bits 1, 2, 4 and 8 of column 9 mark players 0 to 3; clearing masks with 14, 13, 11 or 7
         // so the other bits stay.
         if (show) {
        switch (cIndex) {
        case 0:
            boardCells[pIndex][9] |= 1;
            break;
        case 1:
             boardCells[pIndex][9] |= 2;
                break; case 2:
                boardCells[pIndex][9]
                     |= 4; break; case 3:
                          boardCells[pIndex][9] |= 8;
                                   break;        }   } else {
              switch (cIndex) {              case 0:
                        boardCells[pIndex][9] &= 14;
                                       break;
                         case 1:
                 boardCells[pIndex][9] &= 13;
                                       break;     case 2:
                 boardCells[pIndex][9] &= 11;
                      break;
                 case 3:
                          boardCells[pIndex][9] &= 7; break;
                     }
              }
         }

    /**
     * Walks the piece along the board track, one step per four ticks. Returns 0 on a tick that
     * finishes a step and 1 once stepsLeft is used up, including the tick that ends the last
     * step; otherwise -1.
     */
    public byte stepPiece() {
        byte ret = -1;
        // Each tick moves the drawing offset 8 px across and 4 px vertically in the heading's
        // direction; four ticks make 32 by 16 px, one step of two columns and one row.
        if (stepsLeft > 0) {
            stepTick++;
            switch (heading) {
                case 2:
                    animOffsetY = (byte) (animOffsetY - 4);
                    animOffsetX = (byte) (animOffsetX + 8);
                    break;

                case 1:
                    animOffsetX = (byte) (animOffsetX - 8);
                    animOffsetY = (byte) (animOffsetY + 4);
                    break;

                case 4:
                    animOffsetX = (byte) (animOffsetX - 8);
                    animOffsetY = (byte) (animOffsetY - 4);
                    break;

                case 3:
                    animOffsetX = (byte) (animOffsetX + 8);
                    animOffsetY = (byte) (animOffsetY + 4);
                    break;
            }
            if (stepTick >= 4) {
                ret = 0;
                stepsLeft--;
                stepTick = 0;
                animOffsetX = 0;
                animOffsetY = 0;
                // viewShift is computed before the view moves, so it decides whether this step
                // scrolls the board or moves the hero on screen.
                updateViewShift();

                switch (heading) {
                    case 2:
                        if ((viewShift & 2) == 0) {
                            viewRow--;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol += 2;
                        }
                        cellY--;
                        col += 2;
                        break;

                    case 1:
                        if ((viewShift & 2) == 0) {
                            viewRow++;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol -= 2;
                        }
                        cellY++;
                        col -= 2;
                        break;

                    case 4:
                        if ((viewShift & 2) == 0) {
                            viewRow--;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol -= 2;
                        }
                        cellY--;
                        col -= 2;
                        break;

                    case 3:
                        if ((viewShift & 2) == 0) {
                            viewRow++;
                        }
                        if ((viewShift & 1) == 0) {
                            viewCol += 2;
                        }
                        cellY++;
                        col += 2;
                        break;
                }
                // Occupant bits change only in normal play; a card walk moves the working piece
                // without touching them.
                if (cardPhase < 0)
                    setHighlight(false, currentPlayer, playerCell);

                // The path index wraps at both ends, and the heading for the next step comes from
                // the new cell: [7] going forward, [8] going back.
                if (forward) {
                    playerCell = (byte) ((playerCell + 1) % boardCells.length);
                    heading = boardCells[playerCell][7];

                } else {
                    playerCell = (byte) (((playerCell - 1) < 0) ? boardCells.length - 1 : playerCell - 1);
                    heading = boardCells[playerCell][8];
                }
                if (cardPhase < 0)
                    setHighlight(true, currentPlayer, playerCell);
            }
        }

        // With no steps left, including right after the last one, the result is 1.
        if (stepsLeft <= 0) {
            ret = 1;
        }
        return ret;
    }

    private void drawScene(Graphics g) {

        // The board starts two tiles left of and one tile above the screen and slides against the
        // step animation, so it scrolls under a hero who stays put.
        tileX = (short) (byte) ((-animOffsetX) - 32);
        tileY = (short) (byte) ((-animOffsetY) - 16);

        rowStartX = tileX;
        rowStartY = tileY;

        drawLeft = (short) viewCol;
        drawTop = (short) viewRow;
        // cols + 4 columns and gridRows + 2 rows: with 8 and 6 that is 12 by 8 tiles, starting off
        // screen.
        drawRight = (short) (drawLeft + cols + 4);
        drawBottom = (short) (drawTop + gridRows + 2);
        drawMap(g);
        drawBuildingLayer(g);
        drawLargeBuildings(g);
        drawSprites(g);

        // The hero sprite shows in normal play and during a card walk; in cursor mode a pointer
        // replaces it.
        if (cardPhase < 0 || cardPhase == 1) {
            drawHero(g);
        }
        if (cardPhase == 0) {
            drawPointer(g);
        }
        paintStatus(g);
    }

    public void drawHeadImage(Graphics g, int pID, int drawPointX, int drawPointY) {
         g.setClip(drawPointX, drawPointY,heroFrameSizes[pID][0], heroFrameSizes[pID][1]);
        // The sheet holds two frames per heading, so heading h starts (h - 1) * width * 2 px in:
        // width 24 and heading 3 give 96.
        g.drawImage(images[pID], drawPointX - ((
                playerPara[pID][4] - 1)
                 * heroFrameSizes[pID][0] * 2), drawPointY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
     }

     public void drawHead2(Graphics g, int pID,  int x, int y) {
        try {
            g.setClip(x, y, heroFrameSizes[pID][0], 22);
            // A fixed frame, the first of heading 3, clipped to 22 px high for portraits.
            g.drawImage(images[pID],
                  x - (2 * heroFrameSizes[pID][0] * 2), y, Graphics.TOP | Graphics.LEFT);
             g.setClip(0, 0, this.screenWidth, this.screenHeight);
        } catch (Exception e) {
           logLine("error in drawHead()");
          }
    }
    /**
     * Full-screen board view. Layers are drawn in order: terrain, small buildings (codes 0 to 19),
     * large buildings (20 to 39), player heads, hero, status bar. tileX, tileY, drawCol and
     * drawRow are shared scratch fields that each draw method overwrites.
     */

    // 状态栏的绘制方法
    public void paintStatus(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // 绘制状态栏画面
        drawPanel(graphics, 0, screenHeight - 32, screenWidth, 32, 0xFFDF4C, false);
        drawHead2(graphics, currentPlayer, 3, screenHeight - 21 - 5);
        graphics.setColor(0xffffff);
        graphics.drawString("金钱" + balances[currentPlayer], 36, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("点卷" + couponCounts[currentPlayer], 36, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
        // Date and price index sit in the top-left corner, over the board.
        graphics.drawString("日期 " + year + "/" + month + "/" + day, 3, 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("物价 " + priceIndex, 3, 17, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Bit 1 lets the view shift horizontally and bit 2 vertically; heading values other than 1
     * to 4 clear both, and boundedMode always sets both.
     */
    public void updateViewShift() {
        viewShift = 0;
        // A set bit means the view stays put on that axis and the hero sprite carries the step
        // offset instead; stepPiece and tickMove then leave viewCol or viewRow unchanged. The
        // tests compare the hero's place in the view with margins and the map edges; for example
        // heading 4 sets bit 1 once col - viewCol exceeds 5.
        switch (heading) {
            case 1:
                if (drawBottom > mapHeight || viewRow < 0 && cellY - viewRow - 1 < 3) {
                    viewShift |= 2;
                }
                if (viewCol < -1 || col - viewCol - 2 > 3) {
                    viewShift |= 1;
                }
                break;

            case 2:
                if (viewRow < 0 || cellY - 3 - 1 > viewRow) {
                    viewShift |= 2;
                }
                if (viewCol < -1 && col - 3 - 2 < viewCol || drawRight > mapWidth) {
                    viewShift |= 1;
                }
                break;

            case 3:
                if (viewCol < -1 && col - viewCol - 2 < 3 || drawRight > mapWidth) {
                    viewShift |= 1;
                }
                if (drawBottom > mapHeight || viewRow < 0 && cellY - viewRow - 1 < 3) {
                    viewShift |= 2;
                }
                break;

            case 4:
                if (viewCol < -1 || col - viewCol > 5) {
                    viewShift |= 1;
                }
                if (viewRow < 0 || cellY - viewRow > 4) {
                    viewShift |= 2;
                }
                break;
        }

        // In bounded cursor mode both bits are set, so the view never scrolls while a target is
        // chosen.
        if (boundedMode) {
            viewShift |= 3;
        }
    }

    // 地形层绘制方法

    public void drawMap(Graphics graphics) { //绘制地形
        updateViewShift(); // 获取位移标志，判断要不要移动
        // rowStartX is the horizontal start of a row and rowStartY the vertical start of the first row;
        // shifting them starts drawing half off-screen.
        if ((viewShift & 1) > 0) {
            rowStartX = -32;
        }
        if ((viewShift & 2) > 0) {
            rowStartY = -16;
        }
        tileX = rowStartX;
        tileY = rowStartY;
        // Draws drawBottom - drawTop rows of drawRight - drawLeft tiles, 16 px each, black outside
        // the map.
        for (drawRow = drawTop; drawRow < drawBottom; drawRow++) {
            for (drawCol = drawLeft; drawCol < drawRight; drawCol++) { //只绘制屏幕内的地图
                if (drawCol >= 0 && drawRow >= 0 && drawCol < mapWidth && drawRow < mapHeight) {
                    // Tile number to sheet position: with tilesPerRow 8, tile 19 gives row 2 and
                    // column 3. The sheet is then shifted by 48 px left and 32 px up so the 16x16
                    // clip shows only that tile.
                    tileRow = cards[drawCol][drawRow] / tilesPerRow; // 为绘图准备一系列参数，包括图块是第几行第几列的
                    tileCol = cards[drawCol][drawRow] - tileRow * tilesPerRow;
                    if (cards[drawCol][drawRow] >= 0) { // 图块编号非负时绘制图块
                        graphics.setClip(tileX, tileY, 16, 16); // 设置剪切区为16×16大小（屏幕位置）
                        graphics.drawImage(backgroundImage, tileX - (tileCol << 4), tileY - (tileRow << 4), Graphics.TOP | Graphics.LEFT);
                    } else { // 否则绘制一个黑色方块
                        graphics.setColor(0);
                        graphics.fillRect(tileX, tileY, 16, 16);
                    }
                    tileX += 16;
                } else { // 如果超出了范围则在屏幕上绘出一个黑色方块
                    graphics.setColor(0); // 设置颜色为黑色
                    graphics.fillRect(tileX, tileY, 16, 16);
                    tileX += 16;
                }
            }
            tileX = rowStartX;
            tileY += 16;
        }
    }

    private void drawBuildingLayer(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight); // 设置剪切区，确保后面的绘图只在屏幕范围内
        // Starts one column further left than the terrain and draws each image 16 px up and left
        // of its cell, so small buildings overlap the tiles around them.
        tileX = (short) (rowStartX - 16); // camMx-X位移，实现摄像头效果
        tileY = rowStartY; // camMx-y位移，实现摄像头效果
        for (drawRow = drawTop; drawRow < drawBottom + 1; drawRow++) {
            for (drawCol = (short) (drawLeft - 1); drawCol < drawRight + 1; drawCol++) {
                if (drawCol >= 0 && drawRow >= 0 && drawCol < mapWidth && drawRow < mapHeight) {//只绘制屏幕内的地图
                    if (buildingMap[drawCol][drawRow] >= 0 && buildingMap[drawCol][drawRow] <= 19) {
                        switch (buildingMap[drawCol][drawRow]) {
                            default:
                                break;

                            case 0:
                                graphics.drawImage(tileImages[buildingMap[drawCol][drawRow]][0], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                break;

                            // Hospital, coupon and shop cells reuse the base tile and label it in
                            // red.
                            case 10: // 医院
                                graphics.drawImage(tileImages[0][0], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(0xff0000);
                                graphics.drawString("医院", (tileX - 16) + 17, (tileY - 16) + 9, Graphics.TOP | Graphics.LEFT);
                                break;

                            case 11:
                                graphics.drawImage(tileImages[buildingMap[drawCol][drawRow]][0], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                break;

                            case 12: // 点卷
                                graphics.drawImage(tileImages[0][0], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(0xff0000);
                                graphics.drawString("点卷", (tileX - 16) + 17, (tileY - 16) + 9, Graphics.TOP | Graphics.LEFT);
                                break;

                            case 13: // 商店
                                graphics.drawImage(tileImages[0][0], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                graphics.setColor(0xff0000);
                                graphics.drawString("商店", (tileX - 16) + 17, (tileY - 16) + 9, Graphics.TOP | Graphics.LEFT);
                                break;

                            case 14:
                                graphics.drawImage(tileImages[buildingMap[drawCol][drawRow]][0], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                break;

                            // Code 2 cycles through three frames by frame count.
                            case 2:
                                graphics.drawImage(tileImages[buildingMap[drawCol][drawRow]][(frameCounter) % 3], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                break;

                            case 1:
                                graphics.drawImage(tileImages[buildingMap[drawCol][drawRow]][0], tileX - 16, tileY - 16, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                    }
                    tileX += 16;
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(tileX, tileY, 16, 16);
                    tileX += 16;
                }
            }
            tileX = (short) (rowStartX - 16);
            tileY += 16;
        }
    }

    private void drawLargeBuildings(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        tileX = (short) (rowStartX - 48);
        tileY = rowStartY;
        // Scans three extra columns on each side and eight extra rows below, so tall sprites
        // anchored off screen are still drawn.
        for (drawRow = drawTop; drawRow < drawBottom + 8; drawRow++) {
            for (drawCol = (short) (drawLeft - 3); drawCol < drawRight + 3; drawCol++) {
                if (drawCol >= 0 && drawRow >= 0 && drawCol < mapWidth && drawRow < mapHeight) {
                    if (buildingMap[drawCol][drawRow] >= 20 && buildingMap[drawCol][drawRow] <= 39) {
                        // Every large-building cell must be in buildingIndex; a missing entry
                        // exits the application.
                        byte index = buildingIndex[(drawRow * mapWidth) + drawCol];
                        if (index < 0 || index >= buildingInfo.length) {
                            logLine("error in mapBuildAssitant[y*mapWidth+x] = " + index);
                            System.exit(0);
                        }
                        switch (buildingInfo[index][0]) {
                            case 20:
                                if (buildingInfo[index][4] > 0) {
                                    // Only built levels are drawn; the sprite offset comes from
                                    // animFrames for the stage pair.
                                    graphics.drawImage(tileImages[20][0], tileX + animFrames[((stage - 1) / 2)][1][0], tileY + animFrames[((stage - 1) / 2)][1][1], Graphics.TOP | Graphics.LEFT);
                                    // The level badge is a 12 x 12 clip of cursorImage, shifted 12
                                    // px per level: level 3 shows the strip from 24 px in.
                                    graphics.setClip(tileX + animFrames[((stage - 1) / 2)][1][0] + 16, tileY + animFrames[((stage - 1) / 2)][1][1] + 8, 12, 12);
                                    graphics.drawImage(cursorImage, (tileX + animFrames[((stage - 1) / 2)][1][0] + 16 - (12 * (buildingInfo[index][4] - 1))), tileY + animFrames[((stage - 1) / 2)][1][1] + 8, Graphics.TOP | Graphics.LEFT);
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    // Owned buildings get a V of two lines under them in the
                                    // owner's colour, three lines thick through the gap loop.
                                    if (buildingInfo[index][3] >= 0) {
                                        graphics.setColor(ownerColors[buildingInfo[index][3]]);
                                        for (byte gap = -1; gap <= 1; gap++) {
                                            graphics.drawLine(tileX - 16, tileY + gap - 3, tileX + 16, ((tileY + 16) + gap) - 3);
                                            graphics.drawLine(tileX + 16, ((tileY + 16) + gap) - 3, tileX + 48, tileY + gap - 3);
                                        }
                                    }
                                }
                                break;

                            case 21:
                                if (buildingInfo[index][4] > 0) {
                                    // The subtype picks the image: 0 hotel, 1 entertainment.
                                    if (buildingInfo[index][5] == 0) {
                                        graphics.drawImage(tileImages[21][0], tileX + animFrames[((stage - 1) / 2)][5][0], tileY + animFrames[((stage - 1) / 2)][5][1], Graphics.TOP | Graphics.LEFT);
                                    } else if (buildingInfo[index][5] == 1) {
                                        graphics.drawImage(tileImages[21][1], tileX + animFrames[((stage - 1) / 2)][6][0], tileY + animFrames[((stage - 1) / 2)][6][1], Graphics.TOP | Graphics.LEFT);
                                    }
                                    if (buildingInfo[index][3] >= 0) {
                                        graphics.setColor(ownerColors[buildingInfo[index][3]]);
                                        for (byte gap = -1; gap <= 1; gap++) {
                                            graphics.drawLine(tileX - 48, (tileY - 16) + gap - 3, tileX + 16, ((tileY + 16) + gap) - 3);
                                            graphics.drawLine(tileX + 16, ((tileY + 16) + gap) - 3, tileX + 80, (tileY - 16) + gap - 3);
                                        }
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    tileX += 16;
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(tileX, tileY, 16, 16);
                    tileX += 16;
                }
            }
            tileX = (short) (rowStartX - 48);
            tileY += 16;
        }
    }

    private void drawSprites(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        tileX = (short) (rowStartX - 16);
        tileY = rowStartY;
        //将人头图绘制到屏幕上
        for (byte i = 0; i < boardCells.length; i++) {
            // Only cells inside the drawn rectangle, plus one column on each side, are considered.
            if (boardCells[i][1] >= drawLeft - 1 && boardCells[i][1] < drawRight + 1 && boardCells[i][2] >= drawTop && boardCells[i][2] < drawBottom + 1) {
                headX = (boardCells[i][1] - (drawLeft - 1)) * 16 + tileX;
                headY = (boardCells[i][2] - drawTop) * 16 + tileY;
                if (boardCells[i][4] >= 0) {
                    switch (boardCells[i][4]) {
                        default:
                            break;
                    }
                }
                // A cell with players shows their heads 34 px above it, drawn over one another
                // when several share it.
                if (boardCells[i][9] != 0) {
                    headX += 5;
                    headY -= 34; //头像偏移
                    // Bit p of [9] marks player p on this cell. The current player's head is
                    // skipped while cardPhase is negative.
                    if ((boardCells[i][9] & 0x1) == 0x1 && ((currentPlayer != 0 || (currentPlayer == 0 && cardPhase >= 0)))) {
                        drawHeadImage(graphics, 0, headX, headY);
                    }
                    if ((boardCells[i][9] & 0x2) == 0x2 && ((currentPlayer != 1 || (currentPlayer == 1 && cardPhase >= 0)))) {
                        drawHeadImage(graphics, 1, headX, headY);
                    }
                    if ((boardCells[i][9] & 0x4) == 0x4 && ((currentPlayer != 2 || (currentPlayer == 2 && cardPhase >= 0)))) {
                        drawHeadImage(graphics, 2, headX, headY);
                    }
                    if ((boardCells[i][9] & 0x8) == 0x8 && ((currentPlayer != 3 || (currentPlayer == 3 && cardPhase >= 0)))) {
                        drawHeadImage(graphics, 3, headX, headY);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            }
        }
    }

    public void drawHero(Graphics graphics) {
        // The hero is drawn relative to the view at (col - drawLeft - 2) * 16 + 5, so col 10 with
        // drawLeft 3 gives 85.
        heroDrawX = ((col - drawLeft - 2) << 4) + 5;
        heroY = ((cellY - drawTop - 1) << 4) - 34;

        //获取位移标志，判断要不要移动
        updateViewShift();
        // On a frozen axis the hero sprite moves by the step offset instead of the board.
        if ((viewShift & 1) > 0) {
            heroDrawX += animOffsetX;
        }
        if ((viewShift & 2) > 0) {
            heroY += animOffsetY;
        }
        // 徽章的绘制
        if (stepsLeft != 0) {
            // A 20x20 blue box with a 16x16 cyan inset, holding the steps left in red.
            graphics.setClip(heroDrawX + 30 - 4, heroY + 5 - 2 - 4, 20, 20);
            graphics.setColor(0xff);
            graphics.fillRect(heroDrawX + 30 - 4, heroY + 5 - 2 - 4, 20, 20);
            graphics.setColor(0xffff);
            graphics.fillRect(heroDrawX + 30 - 2, heroY + 3 - 2, 16, 16);
            graphics.setColor(0xff0000);
            graphics.drawString(stepsLeft + "", heroDrawX + 30, heroY + 5 - 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        // 绘制图片
        graphics.setClip(heroDrawX, heroY, heroFrameSizes[currentPlayer][0], heroFrameSizes[currentPlayer][1]);
        // Selects a block of the sprite sheet: frame width 20 and heading 3 give an 80 px
        // shift. Odd stepTick shifts one more frame, to 100.
        heroFrameOffset = (heading - 1) * heroFrameSizes[currentPlayer][0] * 2;
        switch (stepTick) {
            default:
                break;

            case 0:
            case 2:
                graphics.drawImage(images[currentPlayer], (heroDrawX - heroFrameOffset) - 0, heroY, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
            case 3:
                graphics.drawImage(images[currentPlayer], (heroDrawX - heroFrameOffset) - heroFrameSizes[currentPlayer][0], heroY, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // 恢复剪切区为整个屏幕
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawPointer(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        heroDrawX = (col - drawLeft - 2) << 4;
        heroY = (cellY - drawTop - 1) << 4;

        //获取位移标志，判断要不要移动
        updateViewShift();
        if ((viewShift & 1) > 0) {
            heroDrawX += animOffsetX;
        }
        if ((viewShift & 2) > 0) {
            heroY += animOffsetY;
        }

        // A white triangle over the cursor cell, pointing right.
        drawTriangle(graphics, heroDrawX + 14, heroY - 7, heroDrawX + 14, heroY - 7 + 24, heroDrawX + 14 + 16, heroY - 7 + 16, 0xffffff);
    }

    // 按键事件处理方法
    protected void keyPressed(int keyCode) {
        pendingAction = keyCode;
        // Game actions UP, LEFT, RIGHT, DOWN and FIRE become -1, -3, -4, -2 and KEY_NUM5; other
        // keys keep their raw code.
        switch (getGameAction(keyCode)) {
            // 左
            case LEFT:
                pendingAction = -3;
                break;

            // 上
            case UP:
                pendingAction = -1;
                break;

            // 中
            case FIRE:
                pendingAction = KEY_NUM5;
                break;

            // 下
            case DOWN:
                pendingAction = -2;
                break;

            // 右
            case RIGHT:
                pendingAction = -4;
                break;

            default:
                break;
        }

        // Soft key codes are checked on the raw code after the game-action mapping, so they win
        // over it.
        switch (keyCode) {
            // 右软键
            case -7:
                pendingAction = -7;
                break;

            // 左软键
            case -6:
                pendingAction = -6;
                break;

            default:
                break;
        }
    }

    // 按键释放
    protected void keyReleased(int keyCode) {
        // Any release clears the pending action, even one from a different key.
        pendingAction = 9999;
    }

    private Image loadImage(Image img, String path) {
        // Loads only when the slot is empty, so a second call keeps the first image; a failed load
        // logs and returns the old value, null.
        if (img == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e) {
                logLine("create Image error:" + path);
                return img;
            }
        }
        return img;
    }

    private void setState(byte phase, int arg) {
        screenState = phase;
        // Values outside the byte range leave menuPhase unchanged.
        if (arg <= 127 && arg >= -128) {
            menuPhase = (byte) arg;
        }
        switch (screenState) {
            default:
                break;

            case 0: // 加载Logo图片
                loadStep(-1, true, 999);
                // 创建背景音乐播放器，循环播放
                try {
                    // Background MIDI loops forever (-1); a failure only logs, leaving player
                    // null.
                    player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
                    player.setLoopCount(-1);
                    player.start();
                } catch (Exception e) {
                    logLine("create Player error");
                }
                break;

            case 1:
                loadStep(-1, false, 999); // 释放Logo图片
                loadStep(2, false, 999); // 释放地图图像和数据
                loadStep(0, true, 999); // 加载标题图片
                break;

            case 2:
                loadStep(0, false, 999); // 释放标题图片
                break;
        }
    }

    // 载入游戏数据的方法
    private boolean loadStep(int step, boolean on, int arg) {
        // Dispatches one loading step: -1 logos, 0 title, 1 game images, 2 map. on true loads and
        // false frees; the last argument is the loading gauge for steps 1 and 2.
        switch (step) {
            default:
                printText("error in loadData(int step,boolean is)"); // 输出错误信息
                printText("step = " + step);
                return false;

            case -1: // Logo图片的加载
                return loadLogos(on, arg);

            case 0: // 标题所需资源的加载
                return loadTitle(on, arg);

            case 1: // 主游戏所需资源的加载
                return loadLevelImages(on, arg);

            case 2: // 地图所需资源的加载
                return loadMapStep(on, arg);
        }
    }

    private boolean loadLogos(boolean on, int arg) {
        if (on) {
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = loadImage(logoImages[i], "/logo" + i + ".png");
            }
        } else {
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = null;
            }
            System.gc();
        }
        return true; // 方法执行至此处时表示该步加载处理已经完成
    }

    private boolean loadTitle(boolean on, int arg) {
        if (on) { //标题图片
            backgroundImage2 = loadImage(backgroundImage2, "/title_" + 0 + ".png");
        } else { // 释放标题所占用的图像资源
            backgroundImage2 = null;
            System.gc();
        }
        return true; // 方法执行至此处时表示该步加载处理已经完成
    }

    private boolean loadLevelImages(boolean on, int guage) {
        if (guage < 0) { // 传入的进度为负时直接显示出错信息并返回
            printText("error in loadData_1 guage < 0");
            return false;
        }

        if (on) {
            // Only certain gauge values do work: 0 loads the hero sheets, 43 the level badge, and
            // 50 reports done. Every other value returns false, which spreads loading over 51
            // frames.
            switch (guage) {
                default:
                    break;

                case 0:
                    for (int i = 0; i < 2; i++) {
                        images[i] = loadImage(images[i], "/p" + i + ".png");
                    }
                    break;

                case 43:
                    cursorImage = loadImage(cursorImage, "/imgLevel.png");
                    break;

                case 50: // 该步加载处理已经完成
                    return true;
            }
        }
        // Freeing (on false) does nothing and returns false.
        return false;
    }

    private boolean loadMapStep(boolean on, int guage) {
        logLine(guage + "");
        if (guage < 0) {
            printText("error in loadData_2 guage < 0"); // 输出错误信息
            return false;
        }

        if (on) {
            String dir = "";
            // Stages 1 and 2 use /pack1/, 3 and 4 use /pack2/; any other stage leaves the
            // directory empty.
            switch (stage) {
                default:
                    break;

                case 1:
                case 2:
                    dir = "/pack1/";
                    break;

                case 3:
                case 4:
                    dir = "/pack2/";
                    break;
            }
            switch (guage) {
                default:
                    break;

                case 0:
                    tileImages[0][0] = loadImage(tileImages[0][0], dir + "_0_0.png");
                    break;

                case 10:
                    tileImages[11][0] = loadImage(tileImages[11][0], dir + "_11_0.png");
                    break;

                case 20:
                    tileImages[14][0] = loadImage(tileImages[14][0], dir + "_14_0.png");
                    break;

                case 30:
                    for (int buildingLevel = 0; buildingLevel < 1; buildingLevel++) {
                        tileImages[20][buildingLevel] = loadImage(tileImages[20][buildingLevel], dir + "_20_" + buildingLevel + ".png");
                    }
                    break;

                case 40:
                    for (int buildingLevel = 0; buildingLevel < 2; buildingLevel++) {
                        tileImages[21][buildingLevel] = loadImage(tileImages[21][buildingLevel], dir + "_21_" + buildingLevel + ".png");
                    }
                    break;

                case 49: // 地图背景图片
                    backgroundImage = loadImage(backgroundImage, dir + "map.png");
                    // Tiles are 16 px, so a sheet 128 px wide holds 8 per row.
                    tilesPerRow = backgroundImage.getWidth() / 16; // 背景图每行的图块数
                    break;

                // The map data is read last, after all images, and this step returns true.
                case 50:
                    loadMap(stage);
                    return true;
            }
        } else { // 释放地图所占用的图像资源
            // Freeing clears every building image and the map arrays.
            for (int row = 0; row < tileImages.length; row++) {
                for (int col = 0; col < tileImages[row].length; col++) {
                    tileImages[row][col] = null;
                }
            }
            clearMapData();
            System.gc();
        }
        return false;
    }

    // 清空所有地图有关的数据
    private void clearMapData() {
        this.cards = null;
        this.mapLayer = null;
        this.buildingMap = null;
        this.boardCells = null;
        this.boardMap = null;
        this.buildingInfo = null;
        this.buildingIndex = null;
        this.backgroundImage = null;
    }

    /**
     * Setting both indices equal empties the queue.
     */
    public void resetMessages() {
        queueHead = queueTail = 0;
    }

    public boolean isMessageQueueEmpty() {
        return queueTail == queueHead;
    }

    /**
     * Moves the next queued message into currentMessage and sets busy; returns false when the
     * queue is empty.
     */
    public boolean nextMessage() {
        if (isMessageQueueEmpty()) {
            return false;
        }
        // Reads at queueHead, then advances it modulo 20; autoTimer and skippedLines restart for every
        // new message.
        currentMessage = queuedMessages[queueHead];
        messageSpeaker = queuedSpeakers[queueHead];
        autoAdvance = queuedAutoAdvance[queueHead];
        busy = true;
        autoTimer = skippedLines = 0;
        queueHead = (queueHead + 1) % 20;
        return true;
    }

    public boolean enqueueMessage(String message, int delay, boolean advance) {
        // Ring buffer of 20 slots: queueTail is the write index and queueHead the read index.
        // Equal means empty, so full is write + 1 == read and at most 19 messages can wait.
        if ((queueTail + 1) % 20 == queueHead) {
            return false;
        }
        queuedMessages[queueTail] = message;
        // The second argument is stored as the speaker whose portrait is shown; -1 shows none.
        queuedSpeakers[queueTail] = delay;
        queuedAutoAdvance[queueTail] = advance;
        queueTail = (queueTail + 1) % 20;
        // When nothing is showing, the message starts at once.
        if (!busy) {
            nextMessage();
        }
        return true;
    }

    public void updateMessage() {
        // Up goes back one line and down forward one; every key is consumed, so painters never see
        // it while a message is up.
        switch (pendingAction) {
            default:
                break;

            case -1:
                if (skippedLines > 0) {
                    skippedLines--;
                }
                break;

            case -2:
                skippedLines++;
                break;
        }

        // Auto-advancing messages step one line every 10 frames, about 0.8 s.
        if (autoAdvance && ++autoTimer % 10 == 0) {
            skippedLines++;
        }

        pendingAction = 9999;
    }

    public void drawText(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawPanel(graphics, 8, 20, this.boardWidthPx, this.dialogHeight, 14747655, true); // Paint dialog box's border
        drawPanel(graphics, 11, 22, this.boardWidthPx - 6, this.dialogHeight - 4, 16768844, true); // Paint dialog box's background

        /**
         * Draw the selected image just below the dialog box
         */
        if(messageSpeaker >= 0 && messageSpeaker < buttonImages2.length){
            // Drawn only when messageSpeaker is a valid index into buttonImages2, placed at the bottom
            // edge of the border panel.
            drawHead2(graphics, messageSpeaker, 8, 20 + dialogHeight);
        }

        // The skip loop counts lines the way drawWrappedText draws them: a line ends after
        // charsPerLine characters or at '\n'. With 8 per line, a 20-character message starts lines
        // at 0, 8 and 16, and skippedLines 3 ends it.
        int lineCount = 0, lineNum = 0;
        int charIndex;

        // Skip the lines that have already been shown
        for (charIndex = 0; charIndex < currentMessage.length() && lineCount / 1 < skippedLines; charIndex++) {
            lineNum++;
            if (lineNum >= charsPerLine || currentMessage.charAt(charIndex) == '\n') {
                lineCount++;
                lineNum = 0;
            }
            if (currentMessage.charAt(charIndex) == '&') lineNum = 0;
        }

        if (charIndex < currentMessage.length()) { //Paint text
            graphics.setColor(14747655);
            // Only one line is drawn (mi = 1): the first line not yet shown, offset inside the box
            // by textMargins[1] and textMargins[2].
            drawWrappedText(graphics, currentMessage, 8 + textMargins[1], 20 + textMargins[2], charIndex, 1, charsPerLine);
        } else {
            // Once every line has been skipped the message ends, busy clears, and the next queued
            // message, if any, takes its place.
            this.skippedLines = 0;
            currentMessage = "";
            this.autoAdvance = false;
            this.autoTimer = 0;
            this.busy = false;
            if(!isMessageQueueEmpty()){
                nextMessage();
            }
        }
    }



    /**
     * Arguments:
     *  - int tmi
     * 		index of the first character to draw
     *  - int mi
     * 		maximum number of lines to draw
     *  - int tw
     * 		maximum number of characters per line
     * A '\n' ends a line; a '&' is not drawn and restarts the line's character count.
     */
    public void drawWrappedText(Graphics graphics, String msg, int x, int y, int tmi, int mi, int tw) {
        String str = "";
        int index = 0;
        int byteNum = 0;

        for (; tmi < msg.length() && index < mi; tmi++) {
            if (msg.charAt(tmi) != '\n' && msg.charAt(tmi) != '&') {
                str += msg.charAt(tmi);
            }

            byteNum++;

            // A line is flushed at tw characters, at '\n' or at the last character, so a short
            // final line is still drawn.
            if (byteNum >= tw || msg.charAt(tmi) == '\n' || tmi >= msg.length() - 1) {
                graphics.drawString(str, x, y + index * (this.textMargins[0] + fontHeight), 0);
                index++;
                byteNum = 0;
                str = "";
            }

            if( msg.charAt(tmi) == '&' ){ byteNum = 0; }
        }
    }

    /**
     * Draws a scrolling text screen with a header; returns true once it is closed.
     */
    public boolean drawScrollView(Graphics graphics, String msg, String header) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

        /**
         * Find the first character to draw
         */
        int byteNumInLine = 0;
        int byteNum = 0;

        int i;
        // Counts wrapped lines and skips them while lines / 1000 is below scrollSkip, so each unit
        // of scrollSkip skips 1000 lines; with scrollSkip 0 nothing is skipped.
        for (i = 0; i < msg.length() && byteNum / 1000 < this.scrollSkip; i++) {
            if( msg.charAt(i) == '&' ){ byteNumInLine = 0; }

            byteNumInLine++;
            if (byteNumInLine >= this.scrollCharsPerLine || msg.charAt(i) == '\n') {
                byteNum++;
                byteNumInLine = 0;
            }

        }

        if (i < msg.length()) {
            graphics.setColor(16777215);
            // The text starts at footerY and rises as scrollRise grows, up to 1000 lines at a time.
            drawWrappedText(graphics, msg, 20, this.footerY - this.scrollRise, i, 1000, this.scrollCharsPerLine);
        }

        /**
         * Scroll the text up each frame
         */
        scrollRise += 2;

        /**
         * Paint the header and footer bands black so that the scrolling text doesn't show there
         */
        graphics.setColor(0);
        // Bands 30 px high at top and bottom hide the text under the header and the soft key.
        graphics.fillRect(0, 0, this.screenWidth, 30);
        graphics.fillRect(0, this.screenHeight - 30, this.screenWidth, 30);

        /**
         * Paint the header/footer texts.
         */
        drawSoftKeys(graphics, "", "\u8fd4\u56de", 16777215);
        graphics.setColor(16777215);
        graphics.drawString(header, screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);

        /**
         * Handle the pending key input
         */
        switch (pendingAction) {
            // Back resets the scroll so the text starts at the bottom next time.
            case -7:
                this.scrollSkip = 0;
                this.scrollRise = 0;
                pendingAction = 9999;
                return true;
            case -6:
            case -2:
            case KEY_NUM5:
                // Down, select and 5 scroll 20 px faster; up moves 40 px back, 38 net with the
                // frame's own rise.
                this.scrollRise += 20;
                pendingAction = 9999;
                break;
            case -1:
                this.scrollRise -= 40;
                pendingAction = 9999;
                break;
        }

        return false;
    }

    private void drawHighlight(Graphics graphics, int textIndex, String hlStr, int drawX, int drawY, int textInc) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16711680);
        graphics.drawString(hlStr, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawSoftKeys(Graphics graphics, String leftSoftKey, String rightSoftKey, int color) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(color);

        // Empty labels are skipped; the left label aligns bottom-left and the right one
        // bottom-right, 3 px above the bottom.
        if (leftSoftKey.length() != 0) {
            graphics.drawString(leftSoftKey, 2, this.screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
        }

        if (rightSoftKey.length() != 0) {
            graphics.drawString(rightSoftKey, this.screenWidth - 2, this.screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    private void printText(String startText){
        System.out.print(startText);
    }

    private void logLine(String startText){
        System.out.println(startText);
    }

    private void fillBackground(Graphics graphics, int bgColor) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(bgColor);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    public boolean addCard(int player, int cardId) {
        // Each card type is capped at 9 per player.
        if (cardCounts[player][cardId] >= 9) { // Validation 1
            logLine("this type card is MAX");
            return false;
        }
        if (cardId < 0 || cardId >= cardNames.length) { // Validation 2
            logLine("no like this card type");
            return false;
        }

        cardCounts[player][cardId]++;
        return true;
    }

    /**
     * Takes one card of cardId from the player; returns false for a bad index or when none is
     * held.
     */
    public boolean removeCard(int player, int cardId) {
        if ( player < 0 || player >= 2 ) return false; // Validation 0
        if (cardId < 0 || cardId >= cardCounts[player].length) return false; // Validation 1
        if (cardCounts[player][cardId] <= 0) return false; // Validation 2
        cardCounts[player][cardId]--;
        return true;
    }

    public void clearCardRow(byte destPlayer) {
        int cardId = 0;
        while (cardId < cardCounts[destPlayer].length) {
            cardCounts[destPlayer][cardId++] = 0;
        }
    }

    /**
     * Moves the date on by one day.
     * Returns 0 when a new month starts, 1 when a new year starts, else -1.
     */
    public byte advanceDate() {
        byte event = -1;
        this.day++;

        // Gregorian leap rule: 2000 and 2024 are leap years, 1900 is not.
        if ((this.year % 4 == 0 && this.year % 100 != 0) || this.year % 400 == 0) {
            this.daysInMonth[1] = 29;
        } else {
            this.daysInMonth[1] = 28;
        }

        // Past the month's last day, the month advances; January 32 becomes February 1 and reports
        // 0.
        if (this.day > this.daysInMonth[this.month - 1]) {
            this.month++;
            this.day = 1;
            event = 0;
        }

        // December rolls into January of the next year and reports 1 instead.
        if (this.month > 12) {
            this.year++;
            this.month = 1;
            event = 1;
        }

        return event;
    }

    /**
     * Outlines the triangle with corners (x1, x2), (x3, x4) and (x5, x6) in strokeColor.
     */
    public void drawTriangle(Graphics graphics, int x1, int x2, int x3, int x4, int x5, int x6, int strokeColor) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(strokeColor);
        graphics.drawLine(x1, x2, x3, x4);
        graphics.drawLine(x3, x4, x5, x6);
        graphics.drawLine(x1, x2, x5, x6);
    }

    private void drawSettings(Graphics graphics) {
        // Keys are handled before drawing, so a toggle shows on the same frame.
        processPendingAction();

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setColor(0xffffff);
        if (musicOn) {
            graphics.drawString("音乐:开", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString("音乐:关", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.drawString("设置", 3, screenHeight - 20, 0);
        graphics.drawString("返回", screenWidth - 40, screenHeight - 20, 0);
    }

    // Right soft key (-7) leaves the settings screen, left soft key (-6) toggles the music.
    private void processPendingAction() {
        switch (pendingAction) {
            // Back sets screenState directly and returns to the title menu at its current phase,
            // 0.
            case -7:
                screenState = 1;
                break;
            case -6:
                musicOn = !musicOn;
                // Starts or stops the MIDI player; any failure, including a player that was never
                // created, is ignored.
                try {
                    if (musicOn) {
                        player.start();
                    } else {
                        player.stop();
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        pendingAction = -1;
    }
}
