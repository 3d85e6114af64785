import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas that runs card play as a state machine in processState. eventType 0 lists the player's
 * cards, 1 runs the card menu, 2 applies the chosen card by modeCode, 70 applies the area effect,
 * 80 waits, and 100 resets to 0.
 */
public class MainScreen extends FullCanvas implements Runnable {

    private boolean running = true;
    private Player player;
    private final boolean configFlag;
    /**
     * Falls back to 18 pixels when the font reports zero width for the sample CJK character.
     */
    private static final int cjkCharWidth = smallFont.charWidth('国') == 0 ? 18 : smallFont.charWidth('国');
    private Random random;
    private int mapWidth;
    private int mapHeight;
    private byte[][] cards;
    private short screenWidth;
    private short screenHeight;
    private byte currentCard;
    private byte col;
    private byte cellY;
    private byte difficulty;
    private byte badgeCount;
    private boolean flip;
    private byte currentPlayer;
    private byte[][] cellState;
    private final int[] fixedValues;
    private long[] balances;
    private int[] buildCount;
    private byte[][] cardCounts;
    private byte[] cardTypes;
    private int dice2;
    private byte defaultDuration;
    private byte menuPhase;
    private byte subState;
    private Image[] images;
    public boolean busy;
    public byte[][] buildingInfo;
    public byte[] buildingIndex;
    public byte[][] boardCells;
    public byte[] boardMap;
    public byte eventType;
    public String[] labels;
    public String[] buildingNames;
    public String[] cardInfoLines;
    public String[] actionNames;
    public int lastRoll;
    public byte modeCode;
    public byte activeSlot;
    public int cashFlow;
    public int landingCount;
    public byte cardSelected;
    public boolean[] enabledOwners;
    public boolean waiting;
    public byte anchorCol;
    public byte anchorRow;
    public int pendingAction;
    public String[] actorNames;
    public String[] cardNames;
    /**
     * Indexed as [card type][0 for the use message, 1 for the per-target message][player].
     */
    public String[][][] messageTable;

    public void processState(Graphics graphics) {
        switch (eventType) {
            case 0:
                // landingCount and cardSelected are the sub-step and target used by mode 9.
                // Clearing them here makes every return to state 0 restart that play.
                landingCount = 0;
                cardSelected = -1;
                // The list below reads dice2 entries of cardTypes after prepareSelection for the
                // current player.
                prepareSelection(currentPlayer);
                if (dice2 > 0) {
                    for (int idx = 0; idx < dice2; idx++) {
                        cardInfoLines[idx] = new StringBuffer().append(cardNames[cardTypes[idx]]).append(" × ").append(cardCounts[currentPlayer][cardTypes[idx]]).toString();
                    }
                    eventType = 1;
                } else {
                    enqueueMessage("无可用卡片!", -1, true);
                    eventType = 100;
                }
                break;
            case 1:
                if (busy) {
                    break;
                }
                byte choice;
                choice = runMenu(true, graphics, dice2, cardInfoLines, 4, 10, 40, true, true);
                // -1 ends card play and an index picks a card. Any other value changes nothing, so
                // the menu is drawn again on the next call.
                if (choice == -1) {
                    eventType = 100;
                } else if (choice >= 0) {
                    // From here later steps act for activeSlot with card modeCode until state 100
                    // clears both to -1.
                    activeSlot = currentPlayer;
                    modeCode = cardTypes[choice];
                    eventType = 2;
                    enqueueMessage(messageTable[modeCode][0][activeSlot], activeSlot, true);
                }
                break;
            case 2:
                if (busy) {
                    break;
                }
                // Cursor-targeted modes share a pattern. While lastRoll is below 0, only setPhase
                // is called. After that, tickMove gives 0 to go back to the card menu and 1 to
                // confirm the cell; other values keep waiting. The card count drops only on a
                // valid use.
                switch (modeCode) {
                    case 0:
                        if (lastRoll < 0) {
                            setPhase(0);
                            break;
                        }

                        switch (tickMove()) {
                            case 0:
                                eventType = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                // boardMap is row-major, e.g. col 3, cellY 2 on a 10-wide map
                                // reads entry 23.
                                if (isCardUsable(boardMap[cellY * mapWidth + col], modeCode)) {
                                    eventType = 100;
                                    cardCounts[activeSlot][modeCode]--;
                                } else {
                                    enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此添加").toString(), -1, true);
                                }
                                break;

                            default:
                                break;
                        }

                        break;

                    case 1:
                        choice = runMenu(true, graphics, actionNames.length, actionNames, 3, 30, 50, true, true);
                        if (choice == -1) {
                            eventType = 1;
                        }
                        if (choice >= 0 && choice < actionNames.length) {
                            menuPhase = 3;
                            eventType = 1;
                            // Menu row 0 gives badgeCount 1; mode 4 sets it to 0. Both return to
                            // state 1 with menuPhase 3 instead of going through state 100.
                            badgeCount = (byte) (choice + 1);
                            cardCounts[activeSlot][modeCode]--;
                            activeSlot = -1;
                            modeCode = -1;
                        }
                        break;

                    case 2:
                        if (lastRoll < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                eventType = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                eventType = 70;
                                cardCounts[activeSlot][modeCode]--;
                                // Offsets are in 16-pixel cells relative to the anchor, e.g. col
                                // 5, anchorCol 2, cellY 4, anchorRow 1 gives (32, 32). The card is
                                // spent here; state 70 applies the area effect once neither busy
                                // nor waiting.
                                spawnEffect(modeCode, (col - anchorCol - 2 + 1) * 16, (cellY - anchorRow - 1) * 16);
                                break;

                            default:
                                break;
                        }
                        break;

                    case 3:
                        if (lastRoll < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                eventType = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                if (isCardUsable(boardMap[cellY * mapWidth + col], modeCode)) {
                                    eventType = 100;
                                    cardCounts[activeSlot][modeCode]--;
                                } else {
                                    enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此添加").toString(), -1, true);
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case 4:
                        menuPhase = 3;
                        eventType = 1;
                        badgeCount = 0;
                        cardCounts[activeSlot][modeCode]--;
                        activeSlot = -1;
                        modeCode = -1;
                        break;

                    case 5:
                        if (lastRoll < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                eventType = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                boolean flag5 = false;
                                if (boardMap[cellY * mapWidth + col] >= 0 && boardMap[cellY * mapWidth + col] < boardCells.length) {
                                    // Players whose cellState[p][7] is nonzero are skipped. The
                                    // card is spent only if at least one player was matched.
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 1) == 1 && cellState[0][7] == 0) {
                                        turnAround(0);
                                        enqueueMessage(messageTable[modeCode][1][0], 0, true);
                                        flag5 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 2) == 2 && cellState[1][7] == 0) {
                                        turnAround(1);
                                        enqueueMessage(messageTable[modeCode][1][1], 1, true);
                                        flag5 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 4) == 4 && cellState[2][7] == 0) {
                                        turnAround(2);
                                        enqueueMessage(messageTable[modeCode][1][2], 2, true);
                                        flag5 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 8) == 8 && cellState[3][7] == 0) {
                                        turnAround(3);
                                        enqueueMessage(messageTable[modeCode][1][3], 3, true);
                                        flag5 = true;
                                    }
                                }
                                if (flag5) {
                                    eventType = 100;
                                    cardCounts[activeSlot][modeCode]--;
                                } else {
                                    enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case 6:
                        if (lastRoll < 0) {
                            setPhase(1);
                            break;
                        }
                        // Both stepPiece results clear column 4 of the current cell. Only result 1
                        // spends the card and moves to the wait in state 80.
                        switch (stepPiece()) {
                            case 0:
                                boardCells[currentCard][4] = -1;
                                break;

                            case 1:
                                boardCells[currentCard][4] = -1;
                                eventType = 80;
                                cardCounts[activeSlot][modeCode]--;
                                break;

                            default:
                                break;
                        }
                        break;

                    case 7:
                        if (lastRoll < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (tickMove()) {
                            case 0:
                                eventType = 1;
                                setPhase(-1);
                                break;

                            case 1:
                                boolean flag4 = false;
                                if (boardMap[cellY * mapWidth + col] >= 0 && boardMap[cellY * mapWidth + col] < boardCells.length) {
                                    // The charge is a fifth of the target's balance, truncated by
                                    // long division, e.g. 1234 gives 246. The card user is never
                                    // charged. A target holding card type 8 gives up one of those
                                    // instead of paying.
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 1) == 1 && cellState[0][7] == 0 && currentPlayer != 0) {
                                        enqueueMessage(new StringBuffer().append("收取").append(actorNames[0]).append((balances[0] / 5L)).append("元").toString(), -1, true);
                                        if (hasCards(0, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            showActionHint(0, 8);
                                        } else {
                                            boolean flag6 = collectPayment(0, balances[0] / 5L, currentPlayer);
                                            if (flag6) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[modeCode][1][0], 0, true);
                                        }
                                        flag4 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 2) == 2 && cellState[1][7] == 0 && currentPlayer != 1) {
                                        enqueueMessage(new StringBuffer().append("收取").append(actorNames[1]).append((balances[1] / 5L)).append("元").toString(), -1, true);
                                        if (hasCards(1, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            showActionHint(1, 8);
                                        } else {
                                            boolean flag7 = collectPayment(1, balances[1] / 5L, currentPlayer);
                                            if (flag7) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[modeCode][1][1], 1, true);
                                        }
                                        flag4 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 4) == 4 && cellState[2][7] == 0 && currentPlayer != 2) {
                                        enqueueMessage(new StringBuffer().append("收取").append(actorNames[2]).append((balances[2] / 5L)).append("元").toString(), -1, true);
                                        if (hasCards(2, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            showActionHint(2, 8);
                                        } else {
                                            boolean flag8 = collectPayment(2, balances[2] / 5L, currentPlayer);
                                            if (flag8) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[modeCode][1][2], 2, true);
                                        }
                                        flag4 = true;
                                    }
                                    if ((boardCells[boardMap[cellY * mapWidth + col]][9] & 8) == 8 && cellState[3][7] == 0 && currentPlayer != 3) {
                                        enqueueMessage(new StringBuffer().append("收取").append(actorNames[3]).append((balances[3] / 5L)).append("元").toString(), -1, true);
                                        if (hasCards(3, 8)) {
                                            enqueueMessage("免费卡生效", -1, true);
                                            showActionHint(3, 8);
                                        } else {
                                            boolean flag9 = collectPayment(3, balances[3] / 5L, currentPlayer);
                                            if (flag9) {
                                                spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                                            }
                                            enqueueMessage(messageTable[modeCode][1][3], 3, true);
                                        }
                                        flag4 = true;
                                    }
                                }
                                if (flag4) {
                                    eventType = 100;
                                    cardCounts[activeSlot][modeCode]--;
                                } else {
                                    enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    // Type 8 is spent by the charge check in mode 7. Playing it directly is always
                    // refused here and the card menu comes back.
                    case 8:
                        enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                        eventType = 1;
                        break;

                    case 9:
                        if (busy) {
                            break;
                        }
                        if (lastRoll < 0) {
                            setPhase(0);
                            break;
                        }
                        switch (landingCount) {
                            case 0:
                                switch (tickMove()) {
                                    case 0:
                                        eventType = 1;
                                        setPhase(-1);
                                        break;

                                    case 1:
                                        // The code below reads enabledOwners[0] as whether the
                                        // card applies to this cell at all, and enabledOwners[p +
                                        // 1] as player p.
                                        updateHighlights(col, cellY);
                                        if (!enabledOwners[0]) {
                                            enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                            break;
                                        }
                                        // The first enabled player other than the user becomes the
                                        // target. If none is found, the loop ends with byte2 equal
                                        // to the array length, which the test after the loop
                                        // checks.
                                        byte byte2 = 1;
                                        do {
                                            if (byte2 >= enabledOwners.length) {
                                                break;
                                            }
                                            if (enabledOwners[byte2] && currentPlayer != byte2 - 1) {
                                                // From here cardTypes and cardInfoLines hold the
                                                // target's cards, not the user's, for step 1.
                                                prepareSelection(byte2 - 1);
                                                if (dice2 > 0) {
                                                    for (int k = 0; k < dice2; k++) {
                                                        cardInfoLines[k] = new StringBuffer().append(cardNames[cardTypes[k]]).append(" × ").append(cardCounts[byte2 - 1][cardTypes[k]]).toString();
                                                    }
                                                    landingCount = 1;
                                                    cardSelected = (byte) (byte2 - 1);
                                                } else {
                                                    enqueueMessage(new StringBuffer().append(actorNames[byte2 - 1]).append("没有卡片!").toString(), -1, true);
                                                    // A target with no cards ends the play and returns
                                                    // to state 0 without spending the card.
                                                    setPhase(-1);
                                                    eventType = 0;
                                                }
                                                break;
                                            }
                                            byte2++;
                                        } while (true);
                                        if (byte2 == enabledOwners.length) {
                                            enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 1:
                                choice = runMenu(true, graphics, dice2, cardInfoLines, 4, 45, 58, true, true);
                                // Cancelling returns to state 0, which rebuilds the user's own
                                // list, since cardTypes still holds the target's.
                                if (choice == -1) {
                                    eventType = 0;
                                    setPhase(-1);
                                    break;
                                }
                                if (choice >= 0) {
                                    // The user gives up this card, takes one of the chosen type,
                                    // and the target loses one of it. The message row is the
                                    // target's.
                                    removeCard(activeSlot, modeCode);
                                    addCard(activeSlot, cardTypes[choice]);
                                    removeCard(cardSelected, cardTypes[choice]);
                                    enqueueMessage(messageTable[modeCode][1][cardSelected], cardSelected, true);
                                    eventType = 100;
                                }
                                break;

                            default:
                                break;
                        }

                        break;

                    case 10:
                        if (busy) {
                            break;
                        }
                        switch (landingCount) {
                            case 0:
                                // Card 10 works on the cell at currentCard rather than on a cursor
                                // target, so there is no move step. Only cell kinds 0 to 2 are
                                // accepted.
                                switch (boardCells[currentCard][3]) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        byte byte0 = boardCells[currentCard][5];
                                        if (byte0 < 0 || byte0 >= buildingInfo.length) {
                                            enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                            eventType = 1;

                                        } else {
                                            // buildingInfo columns used here: 0 type (20 or 21), 3
                                            // owner or -1, 4 level, 5 kind or -1. A building the
                                            // user already owns is refused.
                                            if (buildingInfo[byte0][3] == activeSlot) {
                                                enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                                eventType = 1;
                                            } else {
                                                // Type 20 is taken if free, or taken over from its
                                                // owner with one moved from the old owner's
                                                // buildCount to the user's. A free one at level 0 is
                                                // raised to level 1.
                                                if (buildingInfo[byte0][0] == 20) {
                                                    if (buildingInfo[byte0][3] == -1) {
                                                        buildingInfo[byte0][3] = activeSlot;
                                                        buildCount[activeSlot]++;
                                                        if (buildingInfo[byte0][4] == 0) {
                                                            buildingInfo[byte0][4]++;
                                                        }
                                                        removeCard(activeSlot, modeCode);
                                                        eventType = 100;
                                                    } else {
                                                        buildCount[buildingInfo[byte0][3]]--;
                                                        buildingInfo[byte0][3] = activeSlot;
                                                        buildCount[activeSlot]++;
                                                        removeCard(activeSlot, modeCode);
                                                        eventType = 100;
                                                    }
                                                } else if (buildingInfo[byte0][0] == 21) {
                                                    // Type 21 with an owner changes hands the same way.
                                                    // With no owner it needs a kind first, chosen in
                                                    // step 1.
                                                    if (buildingInfo[byte0][3] >= 0) {
                                                        buildCount[buildingInfo[byte0][3]]--;
                                                        buildingInfo[byte0][3] = activeSlot;
                                                        buildCount[activeSlot]++;
                                                        removeCard(activeSlot, modeCode);
                                                        eventType = 100;
                                                    } else {
                                                        enqueueMessage("请选择建盖类型", -1, true);
                                                        landingCount = 1;
                                                    }
                                                } else {
                                                    enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                                    eventType = 1;
                                                }
                                            }
                                        }

                                        break;

                                    default:
                                        enqueueMessage(new StringBuffer().append(cardNames[modeCode]).append("不能在此使用").toString(), -1, true);
                                        eventType = 1;
                                        break;
                                }
                                break;

                            case 1:
                                if (!busy) {
                                    byte byte1 = boardCells[currentCard][5];
                                    // flip selects between the player choosing from the menu and a
                                    // random pick.
                                    if (flip) {
                                        choice = runMenu(true, graphics, buildingNames.length, buildingNames, 2, 30, 50, true, false);
                                    } else {
                                        // Math.abs(Integer.MIN_VALUE) stays negative, so this pick
                                        // can come out negative. The range check below then leaves
                                        // the step pending and it is drawn again on the next call.
                                        choice = (byte) (Math.abs(random.nextInt()) % buildingNames.length);
                                    }
                                    // Any result outside 0..length-1 leaves landingCount at 1, so
                                    // this step runs again on the next call.
                                    if (choice < 0 || choice >= buildingNames.length) {
                                        break;
                                    }
                                    buildingInfo[byte1][5] = choice;
                                    buildingInfo[byte1][3] = activeSlot;
                                    if (buildingInfo[byte1][4] == 0) {
                                        buildingInfo[byte1][4]++;
                                    }
                                    buildCount[activeSlot]++;
                                    removeCard(activeSlot, modeCode);
                                    eventType = 100;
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
                if (waiting) {
                    break;
                }
                // The next state is set before the switch, so any mode reaching state 70 moves on
                // to state 80 after one pass.
                eventType = 80;
                switch (modeCode) {
                    case 2:
                        // walks a 3x3 diamond-shaped area around the target cell
                        for (int k3 = col, l3 = cellY - 2, i4 = 0; i4 < 3; k3 -= 2, l3++, i4++) {
                            // Each outer pass shifts the start by (-2, +1) and each inner pass
                            // steps by (+2, +1). Relative to (col, cellY), the nine cells visited
                            // are (0,-2) (2,-1) (4,0), then (-2,-1) (0,0) (2,1), then (-4,0)
                            // (-2,1) (0,2). Cells off the map are skipped by the bounds test
                            // below.
                            int j4 = k3;
                            int k4 = l3;
                            for (int l4 = 0; l4 < 3; l4++) {
                                if (j4 >= 0 && j4 < mapWidth && k4 >= 0 && k4 < mapHeight) {
                                    if (boardMap[k4 * mapWidth + j4] >= 0 && boardMap[k4 * mapWidth + j4] < boardCells.length) {
                                        boardCells[boardMap[k4 * mapWidth + j4]][4] = -1;
                                        // Bits 1, 2, 4 and 8 of column 9 go with players 0 to 3.
                                        // Setting cellState[p][7] to 1 at once means a player
                                        // found in several cells of the area is hit only once,
                                        // because each later cell tests that flag first.
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 1) == 1 && cellState[0][7] == 0) {
                                            setHighlight(false, (byte) 0, boardMap[k4 * mapWidth + j4]);
                                            cellState[(byte) 0][7] = 1;
                                            cellState[0][8] = 3;
                                            moveTo2((byte) 0, defaultDuration);
                                            enqueueMessage(messageTable[modeCode][1][0], 0, true);
                                        }
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 2) == 2 && cellState[1][7] == 0) {
                                            setHighlight(false, (byte) 1, boardMap[k4 * mapWidth + j4]);
                                            cellState[(byte) 1][7] = 1;
                                            cellState[1][8] = 3;
                                            moveTo2((byte) 1, defaultDuration);
                                            enqueueMessage(messageTable[modeCode][1][1], 1, true);
                                        }
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 4) == 4 && cellState[2][7] == 0) {
                                            setHighlight(false, (byte) 2, boardMap[k4 * mapWidth + j4]);
                                            cellState[(byte) 2][7] = 1;
                                            cellState[2][8] = 3;
                                            moveTo2((byte) 2, defaultDuration);
                                            enqueueMessage(messageTable[modeCode][1][2], 2, true);
                                        }
                                        if ((boardCells[boardMap[k4 * mapWidth + j4]][9] & 8) == 8 && cellState[3][7] == 0) {
                                            setHighlight(false, (byte) 3, boardMap[k4 * mapWidth + j4]);
                                            cellState[(byte) 3][7] = 1;
                                            cellState[3][8] = 3;
                                            moveTo2((byte) 3, defaultDuration);
                                            enqueueMessage(messageTable[modeCode][1][3], 3, true);

                                        }
                                    } else if (buildingIndex[k4 * mapWidth + j4] >= 0 && buildingIndex[k4 * mapWidth + j4] < buildingInfo.length && (buildingInfo[buildingIndex[k4 * mapWidth + j4]][0] == 20 || buildingInfo[buildingIndex[k4 * mapWidth + j4]][0] == 21) && buildingInfo[buildingIndex[k4 * mapWidth + j4]][4] > 0) {
                                        //建筑物被摧毁后等级减一
                                        buildingInfo[buildingIndex[k4 * mapWidth + j4]][4]--;
                                        // Levels only fall while above 0. On reaching 0 the owner
                                        // in column 3 is cleared, and for type 21 the kind in
                                        // column 5 is cleared too. A later card 10 on that
                                        // building then has no owner and asks for a kind again.
                                        if (buildingInfo[buildingIndex[k4 * mapWidth + j4]][4] == 0) {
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
                cashFlow++;
                // This state holds while busy, or until more than 10 calls have passed, e.g. it
                // moves on at the 11th call with busy false. A pendingAction other than the 9999
                // sentinel skips the wait at once and is put back to 9999.
                if ((busy || cashFlow <= 10) && pendingAction == 9999) {
                    break;
                }
                eventType = 100;
                cashFlow = 0;
                if (pendingAction != 9999) {
                    pendingAction = 9999;
                }
                break;

            case 100:
                if (busy) {
                    break;
                }
                // Clears the card and its user and returns to state 0, which rebuilds the card
                // list.
                setPhase(-1);
                activeSlot = -1;
                modeCode = -1;
                menuPhase = 0;
                eventType = 0;
                break;
        }
    }

    /**
     * Flips cellState[i][1] between 0 and 1, since abs(x - 1) maps 0 to 1 and 1 to 0. Column 4 is
     * then set from column 7 or 8 of the cell held in column 0. Only players 0 and 1 are accepted;
     * others are logged and left as they are.
     */
    public void turnAround(int i) {
        if (i < 0 || i >= 2) {
            logLine("error in turnaround(int)");
        } else {
            cellState[i][1] = (byte) Math.abs(cellState[i][1] - 1);
            if (cellState[i][1] == 0) {
                cellState[i][4] = boardCells[cellState[i][0]][7];
            } else {
                cellState[i][4] = boardCells[cellState[i][0]][8];
            }
        }
    }

    /**
     * Returns false, rather than throwing, for a player outside 0..1 or a card index outside that
     * player's counts.
     */
    public boolean hasCards(int i, int j) {
        return i >= 0 && i < 2 && j >= 0 && j < cardCounts[i].length && cardCounts[i][j] > 0;
    }

    /**
     * The use message for card j is shown only when removeCard reports that one was removed.
     */
    public void showActionHint(int i, int j) {
        if (removeCard(i, j)) {
            enqueueMessage(messageTable[j][0][i], i, true);
        }

    }
}
