import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class MainScreen extends FullCanvas implements Runnable {

    private boolean running = true;

    private Player player;

    private byte stage;
    private byte level;

    private final boolean bgEnabled;

    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int fontHeight = smallFont.getHeight();

    private Random random;

    private int mapHeight;
    private int mapWidth;

    private byte[][] cards;

    private short screenWidth;
    private short screenHeight;

    public final int cols;
    public final int gridRows;

    private byte currentCard;
    private byte col;
    private byte cellY;

    private byte difficulty;

    private final byte edgeMargin;

    private byte badgeCount;

    private boolean flip;

    private byte currentPlayer;

    private byte[] buttonStates;

    private byte[][] cellState;

    private byte activeCount;

    private boolean[] playerActive;

    private short healthPoints;

    private final short[] heights;

    private long[] balances;

    private long[] elapsed;

    private int[] buildCount;

    private int[] couponCounts;

    private byte[][] cardCounts;

    private byte[] cardTypes;

    private int dice2;

    private byte defaultDuration;

    private byte delayTicks;

    private byte menuPhase;

    private byte attackPower;

    private Image[] images;

    public boolean busy;

    public byte[][] buildingInfo;

    public byte[][] boardCells;

    public boolean cardActive;

    public byte loadState;

    public byte nodeIndex;

    public byte cardType;

    public byte eventType;

    public String[] labels;

    public int[] costs;

    public int currentEvent;

    public int eventStep;

    public int buildingIndex2;

    public int apCount;

    public int armor;

    public byte shopSelection;

    public String[] bannerTexts;

    public String[] keyNames;

    public String[] blankLabels;

    public String[] cardInfoLines;

    public boolean waiting;

    public byte[] cardIds;

    public int cardIndex;

    public boolean cardActive2;

    public byte anchorCol;

    public byte anchorRow;

    public int pendingAction;

    public short year;
    public short month;
    public short day;

    public String[] actorNames;

    private final byte[] chanceTypes;

    public String[] cardNames;

    public int[] cardPrices;

    public String[][][] messageTable;

    public String[][][] quoteTables;

    //读取游戏进度
    public boolean loadProgress() {
        // Reads the save as one record; the read order below is the on-disk layout and must match
        // the writer field for field, so any added or reordered field breaks older saves.
        try {
            // The second argument creates the store when it is missing, so a first run ends in the
            // empty branch instead of throwing.
            RecordStore recordStore = RecordStore.openRecordStore("baichi999", true);

            // Only record 1 is read; any further records in the store are ignored.
            if (recordStore.getNumRecords() > 0) {
                byte[] record = recordStore.getRecord(1);
                // The store is closed before parsing because the byte array already holds the
                // whole record.
                recordStore.closeRecordStore();
                ByteArrayInputStream inputStream = new ByteArrayInputStream(record);
                DataInputStream dataInputStream = new DataInputStream(inputStream);

                this.stage = dataInputStream.readByte();
                this.level = dataInputStream.readByte();
                this.activeCount = dataInputStream.readByte();
                this.healthPoints = dataInputStream.readShort();
                this.year = dataInputStream.readShort();
                this.month = dataInputStream.readShort();
                this.day = dataInputStream.readShort();

                // Exactly two players are stored, each as: button state, active flag, balance,
                // build count, coupons, then every card count and every cell-state byte, in that
                // order.
                for (int p = 0; p < 2; ++p) {
                    this.buttonStates[p] = dataInputStream.readByte();
                    this.playerActive[p] = dataInputStream.readBoolean();
                    this.balances[p] = dataInputStream.readLong();
                    this.buildCount[p] = dataInputStream.readInt();
                    this.couponCounts[p] = dataInputStream.readInt();

                    int j;
                    // The number of bytes read here equals the in-memory array length, so the
                    // arrays must be sized before loading and stay the same size between save and
                    // load.
                    for (j = 0; j < this.cardCounts[p].length; ++j) {
                        this.cardCounts[p][j] = dataInputStream.readByte();
                    }

                    for (j = 0; j < this.cellState[p].length; ++j) {
                        this.cellState[p][j] = dataInputStream.readByte();
                    }
                }

                // Only columns 3, 4 and 5 of each building row are restored; every other column
                // keeps whatever is already in memory.
                for (int b = 0; b < this.buildingInfo.length; ++b) {
                    this.buildingInfo[b][3] = dataInputStream.readByte();
                    this.buildingInfo[b][4] = dataInputStream.readByte();
                    this.buildingInfo[b][5] = dataInputStream.readByte();
                }

                // Only columns 4 (the card slot) and 9 of each board cell are restored.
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
            return true;
        }
    }

    public boolean isCardUsable(int type, byte index) {
        // A negative card slot means the cell holds no card, so nothing on it is usable.
        if (this.boardCells[index][4] >= 0) {
            switch (type) {
                case 0:
                    // Type 0 matches only a card value of 0.
                    switch (this.boardCells[index][4]) {
                        case 0:
                            return true;
                        default:
                            return false;
                    }
                case 1:
                    // Type 1 matches only a card value of 3.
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

    public void updateMovement() {
        // Per-frame step for the active card; loadState 100 means the card's work is done and it
        // waits for the screen to go idle.
        switch (this.cardType) {
            case 0:
                switch (this.loadState) {
                    case 0:
                        badgeCount = 0;
                        this.enqueueMessage(this.messageTable[0][1][this.currentPlayer], this.currentPlayer, true);
                        this.loadState = 100;
                    default:
                        break;
                }
            // Card type 0 falls through to here, which only breaks, so the loadState 100 check
            // below still runs in the same call.
            case 1:
            case 2:
            default:
                break;
            case 3:
                switch (this.loadState) {
                    case 0:
                        badgeCount = 0;
                        // The slot is cleared at once, so this card is consumed even if the later
                        // steps are interrupted.
                        this.boardCells[this.nodeIndex][4] = -1;
                        // Converts the cell to view pixels with 16-pixel tiles, e.g. cell column
                        // 10 with anchorCol 5 gives (10 - 5 - 2 + 1) << 4 = 64.
                        this.spawnEffect((byte) 100, (this.boardCells[this.nodeIndex][1] - this.anchorCol - 2 + 1) << 4, (this.boardCells[this.nodeIndex][2] - this.anchorRow - 1) << 4);
                        this.loadState = 1;
                        break;
                    case 1:
                        if (!this.waiting) {
                            this.enqueueMessage(this.messageTable[3][1][this.currentPlayer], this.currentPlayer, true);
                            this.loadState = 2;
                        }
                        break;
                    case 2:
                        if (!this.busy) {
                            this.setHighlight(false, this.currentPlayer, this.nodeIndex);
                            this.cellState[this.currentPlayer][7] = 1;
                            this.cellState[this.currentPlayer][8] = 3;
                            this.moveTo2(this.currentPlayer, this.defaultDuration);
                            this.loadState = 100;
                        }
                    default:
                        break;
                }
        }
        // Ending waits until neither busy nor waiting is set, so the last message finishes before
        // the card is released.
        switch (this.loadState) {
            case 100:
                if (!this.busy && !this.waiting) {
                    this.setCardActive(false, this.nodeIndex);
                }
            default:
                break;
        }
    }

    public void setCardActive(boolean active, byte index) {
        // Both activating and releasing restart the card's step machine at 0.
        this.loadState = 0;
        this.cardActive = active;
        if (active) {
            this.nodeIndex = index;
            this.cardType = this.boardCells[index][4];
            // 9999 matches none of the key codes handled in paintShop, so an older pending action
            // is not acted on.
            this.pendingAction = 9999;
        } else {
            this.nodeIndex = -1;
            this.cardType = -1;
            // Releasing also empties the cell's card slot, so a card runs only once.
            this.boardCells[index][4] = -1;
        }
    }

    public boolean tryPlaceCard(byte index, byte card) {
        if (index >= 0 && index < this.boardCells.length) {
            // A card goes only into an empty slot (-1) whose column 9 is 0; anything out of range
            // or occupied is refused without change.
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
        switch (this.eventType) {
            // The abs is taken after % 6, so the result is always 1 to 6; e.g. nextInt() = -13
            // gives -13 % 6 = -1, abs 1, plus 1 = 2.
            case 0:
                //生成一个1到6的数 - 骰子
                this.badgeCount = (byte) (Math.abs(random.nextInt() % 6) + 1);
                ++this.eventType;
                break;
            case 1:

                if(!busy) {
                    if (!cardActive && badgeCount > 0) {
                        byte step = stepPiece();

                        // After a step result of 0 only a type 0 card can trigger; after 1 either
                        // type can.
                        if (step == 0) {
                            if (isCardUsable(0, currentCard)) {
                                setCardActive(true, currentCard);
                            }
                        }

                        if (step == 1) {

                            if (isCardUsable(0, currentCard)) {
                                setCardActive(true, currentCard);
                            } else if (isCardUsable(1, currentCard)) {
                                setCardActive(true, currentCard);
                            }

                        }
                    }

                    // The landing cell is resolved only once the die is used up, no card is
                    // running and the screen is idle.
                    if (!cardActive && !busy && badgeCount == 0) {
                        eventType = 2;
                    }

                }

                break;
            case 2:
                eventType = 3;

                break;
            case 3:
                // Column 3 of a board cell picks the landing action; 0 to 2 defer to the building
                // in column 5.
                switch (this.boardCells[this.currentCard][3]) {
                    case 0:
                    case 1:
                    case 2:

                        byte building = this.boardCells[this.currentCard][5];

                        if (building >= 0 && building < this.buildingInfo.length) {
                            if (this.buildingInfo[building][0] == 20) {
                                this.eventType = 4;
                            } else {
                                if (this.buildingInfo[building][0] == 21) {
                                    this.eventType = 5;
                                } else {
                                    this.resetTurn();

                                }
                            }
                        } else {
                            this.resetTurn();
                        }
                        break;
                    case 11:
                        // The card is drawn uniformly from chanceTypes, so listing a type more
                        // than once makes it more likely.
                        byte chance = this.chanceTypes[Math.abs(this.random.nextInt()) % this.chanceTypes.length];
                        this.addCard(this.currentPlayer, chance);
                        this.spawnEffect((byte) 80, ((this.col - this.anchorCol - 2) << 4) + 9, ((this.cellY - this.anchorRow - 1) << 4) - 60);
                        enqueueMessage(new StringBuffer().append("得到").append(this.cardNames[chance]).toString(), -1, true);
                        this.enqueueMessage(this.quoteTables[this.currentPlayer][0][Math.abs(this.random.nextInt()) % this.quoteTables[this.currentPlayer][0].length], this.currentPlayer, true);
                        this.resetTurn();
                        break;
                    case 12:
                        // Gives 10, 20, 30, 40 or 50 coupons: (0..4 + 1) * 10.
                        int points = (Math.abs(this.random.nextInt()) % 5 + 1) * 10;
                        this.couponCounts[this.currentPlayer] += points;
                        enqueueMessage(new StringBuffer().append("得到点卷").append(points).append("点").toString(), -1, true);

                        this.enqueueMessage(this.quoteTables[this.currentPlayer][0][Math.abs(this.random.nextInt()) % this.quoteTables[this.currentPlayer][0].length], this.currentPlayer, true);
                        this.resetTurn();
                        break;
                    case 13:
                        // The flip flag picks the interactive shop or an automatic buy of every
                        // affordable card.
                        if (this.flip) {
                            this.startShop(this.currentPlayer);
                        } else {
                            this.payForItems(this.currentPlayer);
                            this.resetTurn();
                        }
                        break;
                    case 14:
                        // runEvent is called every frame and returns true only when the event has
                        // finished, so the turn resets just then.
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
                handleCellAction(graphics, 20, currentCard);
                break;
            case 5:
                handleCellAction(graphics, 21, currentCard);
                break;
            default:
        }
    }

    public void payForItems(int player) {
        // Uses the buy list that prepareSelection(-1) leaves in cardIds and cardIndex.
        this.prepareSelection(-1);
        for (int i = 0; i < this.cardIndex; ++i) {
            // A purchase happens only if it leaves a balance above zero; the shop screen also
            // allows reaching exactly zero.
            if (this.couponCounts[player] - this.cardPrices[this.cardIds[i]] > 0) {
                // The price is taken only when the card is actually added.
                if (this.addCard(player, this.cardIds[i])) {
                    this.couponCounts[player] -= this.cardPrices[this.cardIds[i]];
                }
            }
        }
    }

    //根据玩家现有的状态随机一个event
    public int pickRandomEvent(int player) {
        int event = -1;

        while (true) {
            event = this.costs[Math.abs(this.random.nextInt()) % this.costs.length];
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
                    // These events need at least one owned building, because runEventStep looks
                    // one up.
                    if (this.buildCount[player] > 0) {
                        return event;
                    }
                    break;
                case 5:
                    // Event 5 needs an owned building with type 21 and column 5 equal to 1, the
                    // same test runEventStep uses to find it.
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
        if (!this.busy && !this.waiting) {
            // eventStep -1 means no event is running: pick one, announce it, and start stepping on
            // the next call.
            if (this.eventStep == -1) {
                this.currentEvent = this.pickRandomEvent(player);
                enqueueMessage(this.labels[this.currentEvent], -1, true);
                this.eventStep = 0;
                this.buildingIndex2 = -1;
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
            case 0:
            case 9:
                switch (this.eventStep) {
                    case 0:
                        switch (event) {
                            case 0:
                                if (this.collectPayment(player, 3000L, -1)) {
                                    this.spawnEffect((byte) 99, this.screenWidth >> 1, this.screenHeight >> 1);
                                }
                                break;
                            case 9:
                                if (this.collectPayment(player, 5000L, -1)) {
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
            case 1:
            case 2:
            case 3:
            case 7:
                switch (this.eventStep) {
                    case 0:
                        // Finds the first building owned by the player; this relies on buildCount
                        // matching ownership, as pickRandomEvent only checked the count.
                        count = 0;

                        int j;
                        for (j = 0; j < this.buildingInfo.length; ++j) {
                            if (this.buildingInfo[j][3] == player) {
                                this.buildingIndex2 = j;
                                this.eventStep = 1;
                                this.setPhase(2);
                                break;
                            }
                        }

                        // The loop breaks early when it finds a match, so j reaching the length
                        // means none was found.
                        if (j == this.buildingInfo.length) {
                            logLine("error in whichRndBuild = i;");
                            System.exit(0);
                        }
                        break;
                    case 1:
                        // Walks one cell per call toward the building and goes on only once it is
                        // reached.
                        if (this.moveToward(this.buildingInfo[this.buildingIndex2][1], this.buildingInfo[this.buildingIndex2][2])) {
                            this.eventStep = 2;
                        }
                        break;
                    case 2:
                        if (event == 1) {
                            this.spawnEffect((byte) 101, ((this.buildingInfo[this.buildingIndex2][1] - this.anchorCol - 2) << 4) - 52, ((this.buildingInfo[this.buildingIndex2][2] - this.anchorRow - 1) << 4) - 72);
                        }

                        if (event == 3) {
                            this.spawnEffect((byte) 100, (this.buildingInfo[this.buildingIndex2][1] - this.anchorCol - 2 + 1) << 4, (this.buildingInfo[this.buildingIndex2][2] - this.anchorRow - 1) << 4);
                        }

                        this.eventStep = 3;
                        break;
                    case 3:
                        // Clears ownership and level of the building; buildCount is lowered to
                        // match.
                        this.buildingInfo[this.buildingIndex2][3] = -1;
                        this.buildingInfo[this.buildingIndex2][4] = 0;
                        this.buildingInfo[this.buildingIndex2][5] = -1;
                        --this.buildCount[player];
                        this.enqueueMessage(this.quoteTables[player][1][Math.abs(this.random.nextInt()) % this.quoteTables[player][1].length], player, true);
                        this.eventStep = 4;
                        break;
                    case 4:
                        // This step runs after the message queued in step 3, one call later.
                        this.setPointOwner(-1, player);
                        this.eventStep = 100;
                }
                break;
            case 4:
            case 6:
            case 8:
                switch (this.eventStep) {
                    case 0:
                        switch (event) {
                            case 4:
                                // Events 4, 6 and 8 add 5000, 3000 and 10000 to the balance.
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
            case 5:
                switch (this.eventStep) {
                    case 0:
                        count = 0;

                        int k;
                        for (k = 0; k < this.buildingInfo.length; ++k) {
                            if (this.buildingInfo[k][3] == player && this.buildingInfo[k][0] == 21 && this.buildingInfo[k][5] == 1) {
                                this.buildingIndex2 = k;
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
                        if (this.moveToward(this.buildingInfo[this.buildingIndex2][1], this.buildingInfo[this.buildingIndex2][2])) {
                            this.eventStep = 2;
                            this.enqueueMessage(this.quoteTables[player][1][Math.abs(this.random.nextInt()) % this.quoteTables[player][1].length], player, true);
                        }
                        break;
                    case 2:
                        if (this.collectPayment(player, 2000L, -1)) {
                            this.spawnEffect((byte) 99, this.screenWidth >> 1, this.screenHeight >> 1);
                        }

                        this.setPointOwner(-1, player);
                        this.eventStep = 100;
                        break;
                }
        }

        // 100 is the finish marker; it is reset to -1 so the next event is picked fresh.
        if (this.eventStep == 100) {
            this.buildingIndex2 = -1;
            this.eventStep = -1;
            return true;
        } else {
            return false;
        }
    }

    //每次向目标格移动一步，并让视图跟随，视图不超出地图范围
    public boolean moveToward(int targetCol, int targetRow) {

        // Each axis moves at most one cell per call, so diagonal targets are reached diagonally,
        // and the view moves the same amount.
        if (this.col > targetCol) {
            --this.col;
            --this.anchorCol;
        }

        if (this.col < targetCol) {
            ++this.col;
            ++this.anchorCol;
        }

        if (this.cellY > targetRow) {
            --this.cellY;
            --this.anchorRow;
        }

        if (this.cellY < targetRow) {
            ++this.cellY;
            ++this.anchorRow;
        }

        // The view is then held between -2 and mapWidth - 2 - cols across, and between -1 and
        // mapHeight - 1 - gridRows down; e.g. mapWidth 30 with cols 11 caps anchorCol at 17.
        if (this.anchorCol < -2) {
            this.anchorCol = -2;
        }

        if (this.anchorRow < -1) {
            this.anchorRow = -1;
        }

        if (this.anchorCol + 2 + this.cols > this.mapWidth) {
            // The anchors are bytes, so the map must be small enough for these limits to fit.
            this.anchorCol = (byte) (this.mapWidth - 2 - this.cols);
        }

        if (this.anchorRow + 1 + this.gridRows > this.mapHeight) {
            this.anchorRow = (byte) (this.mapHeight - 1 - this.gridRows);
        }

        return this.col == targetCol && this.cellY == targetRow;
    }

    public void startShop(int player) {

        //初始化商店
        this.shopSelection = 0;
        // apCount 0 makes paintShop show the welcome message on its first frame.
        this.apCount = 0;
        // armor holds the shopping player's index for the whole shop session.
        this.armor = player;
        this.menuPhase = 5;
        // Fills the buy list; the loop below makes one "name price" label per entry.
        this.prepareSelection(-1);


        if (this.cardIndex > 0) {
            for(int i=0;i < this.cardIndex;++i) {
                this.keyNames[i] = new StringBuffer().append(this.cardNames[this.cardIds[i]]).append(" ").append(this.cardPrices[this.cardIds[i]]).toString();
            }

        } else {
            enqueueMessage("买卡片出错", -1, true);
        }

        // Then fills the sell list (dice2 entries in cardTypes) with this player's held counts.
        this.prepareSelection(this.armor);
        if (this.dice2 > 0) {
            for(int i=0;i < this.dice2;++i) {
                this.cardInfoLines[i] = new StringBuffer().append(this.cardNames[this.cardTypes[i]]).append("×").append(this.cardCounts[this.armor][this.cardTypes[i]]).toString();
            }
        }
    }

    //0：买入后移除该卡片；1：卖出后刷新持有列表
    public void removeShopItem(int mode, int index) {
        switch (mode) {
            case 0:
                int j;
                // Shifts ids and labels left over the removed entry so the buy list keeps its
                // order.
                for(j = index; j + 1 < this.cardIndex; ++j) {
                    this.cardIds[j] = this.cardIds[j + 1];
                    this.keyNames[j] = this.keyNames[j + 1];
                }

                --this.cardIndex;
                // The held counts changed after a buy, so the sell labels are rebuilt too.
                this.prepareSelection(this.armor);
                if (this.dice2 > 0) {
                    for(j=0;j < this.dice2;++j) {
                        this.cardInfoLines[j] = new StringBuffer().append(this.cardNames[this.cardTypes[j]]).append("×").append(this.cardCounts[this.armor][this.cardTypes[j]]).toString();
                    }
                }
                break;
            case 1:
                this.prepareSelection(this.armor);
                if (this.dice2 > 0) {
                    for(j=0;j < this.dice2;++j) {
                        this.cardInfoLines[j] = new StringBuffer().append(this.cardNames[this.cardTypes[j]]).append("×").append(this.cardCounts[this.armor][this.cardTypes[j]]).toString();
                    }
                }
        }
    }

    public boolean paintShop(Graphics graphics) {
        // Layout: header panel, then a two-tab bar, then the list; with fontHeight 12 the tab bar
        // starts at 3 + 24 + 12 + 5 = 44 and the list at 44 + 12 + 8 + 5 = 69.
        int top = 3;
        int left = 11;
        int pad = 4;
        int gap = 5;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
        this.drawPanel(graphics, 0, 0, this.screenWidth, this.screenHeight, 16768844, false);
        this.drawPanel(graphics, left, top, this.screenWidth - left * 2, fontHeight * 2 + pad * 3, 16768844, false);
        this.drawHead2(graphics, this.armor, left + 3 + 3, top + 3 + 3);
        graphics.setColor(0);
        // 0x10 | 4 is Graphics.TOP | Graphics.LEFT.
        graphics.drawString(this.actorNames[this.armor], left + 3 + 28 + 3, top + pad, 0x10 | 4);
        graphics.drawString(new StringBuffer().append("点卷 ").append(this.couponCounts[this.armor]).toString(), left + 3 + 28 + 3, top + 2 * pad + fontHeight, 0x10 | 4);
        this.drawPanel(graphics, left, top + fontHeight * 2 + pad * 3 + gap, this.screenWidth - left * 2, fontHeight + 2 * pad, 16768844, false);
        graphics.setColor(0);
        graphics.drawString(this.bannerTexts[0], left + (this.screenWidth - left * 2) / 4, top + fontHeight * 2 + pad * 3 + gap + pad, 4 | 0x10);
        graphics.drawString(this.bannerTexts[1], left + (this.screenWidth - left * 2) / 4 * 3, top + fontHeight * 2 + pad * 3 + gap + pad, 4 | 0x10);
        // Both tab titles are drawn first, then the selected one is drawn again in its highlight
        // colour.
        switch (this.shopSelection) {
            case 0:
                graphics.setColor(16711680);
                graphics.drawString(this.bannerTexts[0], left + (this.screenWidth - left * 2) / 4, top + fontHeight * 2 + pad * 3 + gap + pad, 4 | 0x10);
                break;
            case 1:
                graphics.setColor(16711680);
                graphics.drawString(this.bannerTexts[1], left + (this.screenWidth - left * 2) / 4 * 3, top + fontHeight * 2 + pad * 3 + gap + pad, 4 | 0x10);
        }

        int listY = top + fontHeight * 2 + pad * 3 + gap + fontHeight + 2 * pad + gap;
        byte choice;
        //左侧出现的是购买窗口
        if (this.shopSelection == 0) {
            if (this.cardIndex > 0) {
                choice = this.runMenu(true, graphics, this.cardIndex, this.keyNames, 1, left, listY, true, false);
                // A choice made while busy is ignored, so nothing is bought or sold while a
                // message is showing.
                if (choice >= 0 && !this.busy) {
                    // Buying is allowed down to exactly zero coupons.
                    if (this.couponCounts[this.armor] - this.cardPrices[this.cardIds[choice]] < 0) {
                        enqueueMessage("对不起，你的点卷不够", -1, true);
                    } else {
                        if (!this.addCard(this.armor, this.cardIds[choice])) {
                            enqueueMessage(new StringBuffer().append("对不起，你的").append(this.cardNames[this.cardIds[choice]]).append("已满").toString(), -1, true);
                        } else {
                            // Coupons are taken only after addCard succeeds; a full hand leaves
                            // them unchanged.
                            this.couponCounts[this.armor] -= this.cardPrices[this.cardIds[choice]];
                            this.removeShopItem(0, choice);
                        }
                    }
                }
            } else {
                this.runMenu(true, graphics, 2, this.blankLabels, 1, left, listY, true, false);
            }
            //右侧出现的是卖出窗口
        } else if (this.shopSelection == 1) {
            if (this.dice2 > 0) {
                choice = this.runMenu(true, graphics, this.dice2, this.cardInfoLines, 1, left, listY, true, false);
                if (choice >= 0 && !this.busy) {
                    if (this.removeCard(this.armor, this.cardTypes[choice])) {
                        // Refund is two thirds of the price with the division done first, e.g.
                        // price 100 gives 33 * 2 = 66.
                        this.couponCounts[this.armor] += this.cardPrices[this.cardTypes[choice]] / 3 * 2;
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
            switch (this.pendingAction) {
                case -7:
                    this.cardActive2 = false;
                    this.apCount = 2;
                    break;
                case -4:
                    this.cardActive2 = false;
                    this.shopSelection = 1;
                    break;
                case -3:
                    this.cardActive2 = false;
                    this.shopSelection = 0;
                    break;
            }
        }
        // apCount: 0 welcome, 1 browsing, 2 farewell, 999 done; each message is queued only once.
        switch(this.apCount) {
            case 0:
                enqueueMessage("欢迎来到卡片商店，请选择所要兑换的卡片", -1, true);
                this.apCount = 1;
                break;
            case 2:
                enqueueMessage("谢谢你的惠顾，欢迎下次再来", -1, true);
                this.apCount = 999;
        }
        // Returns true only after the farewell and once the screen is idle, so the caller leaves
        // the shop then.
        if (this.apCount == 999 && !this.busy) {
            this.cardActive2 = false;
            return true;
        } else {
            return false;
        }
    }

    public void resetTurn() {
        // eventType 0 makes the next updateTurn roll a fresh die.
        this.eventType = 0;
        this.menuPhase = 10;
    }
}
