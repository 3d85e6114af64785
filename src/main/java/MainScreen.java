import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Nokia full-screen canvas that is also a Runnable. FullCanvas shows no command bar, so the soft
 * key labels are drawn by hand and the soft keys are read as raw key codes.
 */
public class MainScreen extends FullCanvas implements Runnable {
    private boolean running = true;
    private Player player;
    private final int frameDelay;
    private final boolean colorScreen;
    private byte hudStyle;
    private byte stage;
    private byte gameState;
    private final byte maxPlayers;
    private byte unitCount;
    private final boolean largeScreen;
    private final boolean smallScreen;

    private static final Font smallFont;

    private static final int cjkCharWidth;

    private static final int fontHeight;

    static {
        // Static, so the small font and its measurements are looked up once when the class loads
        // and are shared by every instance.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // some devices report zero width for CJK glyphs
        cjkCharWidth = smallFont.charWidth('\u56FD') == 0 ? 18 : smallFont.charWidth('\u56FD');
        fontHeight = smallFont.getHeight();
    }

    private Random random;
    private int frameCount;
    private int tickCount;
    private byte[][] mapData;
    private byte[][] ownerMap;
    private byte[][] levelMap;
    private int mapIndex;
    private short screenWidth;
    private short screenHeight;
    public final int cols;
    public final int gridRows;
    private byte turnIndex;
    private boolean paused;
    private byte diceValue;
    private byte stepCount;
    private byte direction;
    private final byte jumpHeight;
    private final byte maxSteps;
    private byte menuPhase;
    private byte cardSelected;
    private byte attackPower;
    private byte animFrame;
    private final byte lineCount;
    private final byte jailCell;
    private final byte cardLimit;
    private boolean dialogVisible;
    private byte dialogType;
    private byte menuIndex;
    private byte[] chanceTypes;
    private byte[][] playerCards;
    private final int[] cellValues;
    private byte currentPlayer;
    private boolean[] playerActive;
    private short roundCount;
    private final int arenaSize;
    private final short[] tileX;
    private final short[] tileY;
    private final short[] tileWidth;
    private final short[] tileHeight;
    private long[] playerCash;
    private long[] playerDeposit;
    private long[] playerLoan;
    private long[] playerAssets;
    private long[] playerPoints;
    private int[] playerPositions;
    private final int footerY;
    private int[] playerScores;
    private final byte aiLevel;
    private byte[][] propertyLevels;
    private byte[] propertyOwners;
    private int messageTimer;
    private byte shopSelection;
    private final byte gravity;
    private byte delayTicks;
    private byte cursorPos;
    private byte activeCell;
    private final byte alignX;
    private final byte hitRadius;
    private final byte eventCount;
    private final byte maxLevel;
    private final byte defaultDuration;
    private Image[] buttonImages;
    private Image backgroundImage;
    private Image cursorImage;
    private Image[] logoImages;
    private Image[][] playerFrames;
    private Image[][] effectFrames;
    private Image[] tileImages;
    private Image[] iconImages;
    private Image[] digitImages;
    private Image titleImage;
    private boolean loaded;
    private int loadProgress;
    public long startTime;
    public int elapsedTime;
    public int gold;
    public long lastTime;
    public int bonus;
    public boolean hasSave;
    public long pauseTime;
    public byte[][] stockData;
    public byte[] stockTrend;
    public final byte baseX;
    public final byte baseSize;
    public final byte dimension;
    public final byte stockCount;
    public final byte amplitude;
    public final byte flagMode;
    public byte[][] cardHands;
    public byte[] cardCounts;
    private String[] levelNames;
    private byte levelIndex;
    private byte nameIndex;
    private String[] playerNames;
    private String[] menuItems;
    private int agility;
    public byte modeCode;
    public int abilityPoints;
    public byte alignment;
    public int heroDrawX;
    public int heroDrawY;
    public final boolean[] cellFlags;
    public int coins;
    public int apCount;
    public int drawRight;
    public String[] helpLines;
    public byte abilityType;
    public String message;
    public boolean[] optionFlags;
    public String[] cardNames;
    public byte cardType;
    public boolean showCard;
    public boolean showHelp;
    public byte cardCursor;
    public byte helpPage;
    public byte helpPageCount;
    public byte armor;
    public String[] textLines;
    public int[] textWidths;
    public int drawBottom;
    public int alarmTimer;
    public int tileRow;
    public byte scrollLine;
    public int lastGc;
    public int adjustment;
    public byte accelMode;
    public String[] shopItems;
    public String[] shopDescriptions;
    public String[] stockNames;
    public String[] eventTexts;
    public String[] tileNames;
    public int drawLeft;
    public int drawTop;
    public int lineOffset;
    public byte rowStep;
    public byte choice;
    public int spriteX;
    public int spriteY;
    public byte spriteFrame;
    public String[] newsTexts;
    public String[] bankItems;
    public int combo;
    public byte comboStep;
    public byte bankSelection;
    public int sourceCell;
    public int targetCell;
    public byte tradeMode;
    public boolean[] unlocked;
    public byte unlockIndex;
    public boolean gameOver;
    public final byte startCell;
    public byte[] buildingLevels;
    public byte[] buildingTypes;
    public int[] buildingPrices;
    public int[] rentPrices;
    public int[] itemPrices;
    public int[] itemCounts;
    public int[] eventValues;
    public boolean[] eventDone;
    private final boolean hasSound;
    public byte[] diceFaces;
    public int dialogIndex;
    public byte diceCount;
    public byte moveSpeed;
    public byte moveDelay;
    public byte moveFrame;
    public boolean moving;
    public int[] pathCells;
    public final byte[] directionOrder;
    public byte weatherType;
    public byte weatherDays;
    public short bankStock;
    public short bankLimit;
    public short interestRate;
    public short loanRate;
    public int timer;
    public int multiplier;
    public short year;
    public short month;
    public short day;
    public short weekday;
    public short startYear;
    public short startMonth;
    private final int extraSpace;
    public boolean demoMode;
    public int jumpCount;
    public int hitCount;
    public int tileCount;
    public byte[][] neighbourMap;
    public int footerX;
    public int hitCell;
    public int lastKey;
    public int pendingAction;
    public final int boardWidthPx;
    public String[] rankNames;
    public int[] rankScores;
    public boolean[] achievements;
    public int remaining;
    public int cardIndex;
    public boolean keyLocked;
    public int scrollOffset;
    public String title;
    public int titleX;
    public int titleSpeed;
    private final byte[] bonusTable;
    private final int rowHeight;
    private final int charsPerLine;
    private final byte levelCap;
    private int scrollX;
    private int scrollY;
    private int scrollMax;
    public int viewX;
    public int viewY;
    private final int viewWidth;
    private final int viewHeight;
    private final int mapWidth;
    private final int mapHeight;
    private int cameraX;
    private int cameraY;
    public int[] cellCosts;
    public int cellTotal;
    public byte[] saveData;
    public Calendar calendar;
    public short currentYear;
    public short currentMonth;
    public short currentDay;
    private final boolean supportsVibra;
    private boolean[] cellVisited;
    private int[] cellTimers;
    private final int maxTimer;
    private int lastTick;
    private int tickDelay;
    public byte[][][] eventTables;
    public byte[][] chanceTable;
    public String statusText;
    public String hintText;
    public String[] chanceTexts;
    private final byte[] colorTable;
    public String[] fateTexts;
    public int[] fateValues;
    public String[][][] dialogTexts;
    public String[][][] storyTexts;
    public String[][] tipTexts;

    private void drawSettings(Graphics graphics) {
        // Runs before painting, so the music label drawn below already reflects a toggle made by
        // this key press.
        processPendingAction();

        graphics.setColor(0x000000);
        // The whole screen is filled black on every paint, so nothing from an earlier screen shows
        // behind the text.
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        graphics.setColor(0xffffff);
        if (running) {
            // screenWidth >> 1 is half the width, e.g. 176 gives x 88. HCENTER centres the label
            // on that point and TOP hangs it from the vertical middle, so the text sits just below
            // the centre.
            graphics.drawString("音乐:开", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString("音乐:关", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        // An anchor of 0 is treated as TOP|LEFT. Both soft key labels sit 20 px above the bottom
        // edge, e.g. y 188 on a 208-pixel-high screen.
        graphics.drawString("设置", 3, screenHeight - 20, 0);
        // The right label starts a fixed 40 px from the right edge, e.g. x 136 on a 176-pixel-wide
        // screen. Text wider than 40 px runs past the edge.
        graphics.drawString("返回", screenWidth - 40, screenHeight - 20, 0);
    }

    // Right soft key (-7) leaves the settings screen, left soft key (-6) toggles the music.
    private void processPendingAction() {
        // Only the two soft key codes are handled; any other pending code falls to default and is
        // discarded.
        switch (pendingAction) {
            case -7:
                delayTicks = 1;
                break;
            case -6:
                // The flag is flipped before the player call, so it and the on/off label change
                // even when start or stop throws; the empty catch drops every exception, including
                // the NullPointerException from a null player.
                running = !running;
                try {
                    if (running) {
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
        // Cleared on every path, so each key press is acted on once only; -1 matches no case and
        // means nothing is pending.
        pendingAction = -1;
    }
}
