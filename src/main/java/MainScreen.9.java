import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen game canvas. Besides the board and menus, the cellMortgaged, cellGroups, audioData,
 * cellPrices, cellRents, cellLevels, cellHouses and cellValues arrays serve here as a 20-slot
 * effect pool. cellState rows hold each player's cell, facing, direction and view origin.
 */
public class MainScreen extends FullCanvas implements Runnable {
    private boolean running = true;
    private Player player;
    private final int boardOffset;
    private byte level;
    private final boolean soundEnabled;
    private final boolean bgEnabled;
    /**
     * Falls back to 18 px when the font reports zero width for this glyph; runMenu sizes its panel
     * from this value.
     */
    private final static int cjkCharWidth = (smallFont.charWidth('\u56fd') == 0 ? 18 : smallFont.charWidth('\u56fd'));
    private final static int fontHeight = smallFont.getHeight();
    private Random random;
    private int mapWidth;
    private int mapHeight;
    private byte[][] dataTable;
    private short screenWidth;
    private short screenHeight;
    public final int cols;
    public final int gridRows;
    private byte currentCard;
    private boolean forward;
    private byte col;
    private byte pieceRow;
    private byte difficulty;
    private byte animOffsetX;
    private byte animOffsetY;
    private byte animState;
    private byte badgeCount;
    private boolean activeFlag;
    private byte currentPlayer;
    private byte[] byteList;
    private byte[][] cellState;
    private final int[] intConstants;
    private final short[] shortConstants;
    private long[] longValues;
    private int[] intList;
    private byte[][] cardCounts;
    private byte[] cardTypes;
    private int typeCount;
    private byte byteState;
    private final byte byteConstant;
    private Image[] images;
    private Image[] effectFrames;
    public final byte variant;
    public byte[][] boardCells;
    public byte[] boardMap;
    public int counter;
    public String[] texts;
    public int lastRoll;
    public byte modeCode;
    public byte activeSlot;
    public boolean[] enabledOwners;
    public byte bitmask;
    public boolean waiting;
    public byte[] audioData;
    public byte[] cellGroups;
    public int[] cellPrices;
    public int[] cellRents;
    public int[] cellLevels;
    public int[] cellHouses;
    public int[] cellValues;
    public boolean[] cellMortgaged;
    public byte[] cardIds;
    public int cardIndex;
    public byte acceleration;
    public byte scrollOffset;
    public byte lastIndex;
    public byte cursor;
    public boolean cardActive2;
    public int[] cardValues2;
    public final byte[] cardWeights;
    public byte anchorCol;
    public byte anchorRow;
    public short bankStock;
    public short bankLimit;
    public short drawLeft;
    public short drawTop;
    public short drawRight;
    public short drawBottom;
    public short endY;
    public short nextX;
    public boolean boundedMode;
    public int agility;
    public byte[][] cellCoords;
    public int pendingAction;
    private final byte[] chanceTypes;

    /**
     * Rebuilds enabledOwners for map position (x, y). Entry k+1 is set when owner bit k is set on
     * that cell and cellState[k][7] is 0, and entry 0 is set when any of them is. Positions off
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
            if ((boardCells[boardMap[n3]][9] & 1) == 1 && cellState[0][7] == 0) {
                enabledOwners[1] = enabledOwners[0] = true;
            }
            if ((boardCells[boardMap[n3]][9] & 2) == 2 && cellState[1][7] == 0) {
                enabledOwners[2] = enabledOwners[0] = true;
            }
            if ((boardCells[boardMap[n3]][9] & 4) == 4 && cellState[2][7] == 0) {
                enabledOwners[3] = enabledOwners[0] = true;
            }
            if ((boardCells[boardMap[n3]][9] & 8) == 8 && cellState[3][7] == 0) {
                enabledOwners[4] = enabledOwners[0] = true;
            }
        }
    }

    /**
     * Free-roam step for the piece, called once per frame. bitmask 0 means a step is animating:
     * four ticks of 8 px across and 4 px up or down give 32 by 16 px, one step of two columns and
     * one row. bitmask 1 means idle and reading pendingAction. Returns 0 or 1 for the two consumed
     * action keys, otherwise -1.
     */
    public byte tickMove() {
        byte by = -1;
        if (bitmask == 0) {
            ++animState;
            switch (difficulty) {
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
            if (animState >= 4) {
                bitmask = 1;
                animState = 0;
                animOffsetX = 0;
                animOffsetY = 0;
                updateFlags();
                // difficulty is the direction: 1 is two columns left and one row down, 2 right and
                // up, 3 right and down, 4 left and up. Bit 2 of agility holds the view row fixed
                // and bit 1 the view column.
                switch (difficulty) {
                    case 2: {
                        if ((agility & 2) == 0) {
                            --anchorRow;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol += 2;
                        }
                        --pieceRow;
                        col += 2;
                        break;
                    }
                    case 1: {
                        if ((agility & 2) == 0) {
                            ++anchorRow;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol -= 2;
                        }
                        ++pieceRow;
                        col -= 2;
                        break;
                    }
                    case 3: {
                        if ((agility & 2) == 0) {
                            ++anchorRow;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol += 2;
                        }
                        ++pieceRow;
                        col += 2;
                        break;
                    }
                    case 4: {
                        if ((agility & 2) == 0) {
                            --anchorRow;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol -= 2;
                        }
                        --pieceRow;
                        col -= 2;
                        break;
                    }
                }
            }
        }
        if (bitmask == 1) {
            switch (pendingAction) {
                case -7: {
                    by = 0;
                    pendingAction = 9999;
                    break;
                }
                // Direction keys turn the piece even when the target is blocked. They are not
                // reset to 9999, so a held key keeps stepping.
                case -4: {
                    if (isWalkable(col + 2, pieceRow + 1)) {
                        bitmask = 0;
                    }
                    difficulty = 3;
                    break;
                }
                case -2: {
                    if (isWalkable(col - 2, pieceRow + 1)) {
                        bitmask = 0;
                    }
                    difficulty = 1;
                    break;
                }
                case -1: {
                    if (isWalkable(col + 2, pieceRow - 1)) {
                        bitmask = 0;
                    }
                    difficulty = 2;
                    break;
                }
                case -6:
                case 53: {
                    by = 1;
                    pendingAction = 9999;
                    break;
                }
                case -3: {
                    if (isWalkable(col - 2, pieceRow - 1)) {
                        bitmask = 0;
                    }
                    difficulty = 4;
                    break;
                }
            }
        }
        return by;
    }

    /**
     * In bounded mode during phase 0 with an active slot, the target must stay inside the window
     * at the anchor. Otherwise both n and n+1 must be inside the map, with row 0 and column 0
     * excluded.
     */
    public boolean isWalkable(int n, int n2) {
        if (boundedMode && lastRoll == 0 && activeSlot >= 0) {
            return n >= anchorCol + 3 && n + 1 < anchorCol + 2 + cols
                    && n2 >= anchorRow + 2
                    && n2 < anchorRow + 1 + gridRows;
        }
        return n >= 1 && n + 1 < mapWidth && n2 >= 1 && n2 < mapHeight;
    }

    /**
     * Claims the first free slot of the 20-entry effect pool, where cellMortgaged marks a slot as
     * live. When all 20 are live the request is dropped without notice. n and n2 are the start x
     * and y, also copied into the current position at cellLevels and cellHouses. cellValues is the
     * frame counter.
     */
    public void spawnEffect(byte by, int n, int n2) {
        int n3 = 0;
        while (n3 < 20) {
            if (cellMortgaged[n3]) {
                ++n3;
                continue;
            }
            waiting = true;
            cellMortgaged[n3] = true;
            cellGroups[n3] = by;
            audioData[n3] = 0;
            cellPrices[n3] = n;
            cellRents[n3] = n2;
            cellLevels[n3] = cellPrices[n3];
            cellHouses[n3] = cellRents[n3];
            cellValues[n3] = 0;
            break;
        }
    }

    public void updateAndPaintEffects(Graphics g) {
        updateEffects();
        drawEffects2(g);
    }

    /**
     * Advances every live effect by one frame and recomputes waiting, which ends true only if some
     * slot is still live. audioData holds each slot's phase. Kinds 100 and 70 expire in
     * drawEffects2, so both methods must run each frame.
     */
    public void updateEffects() {
        waiting = false;
        for (int i = 0; i < 20; ++i) {
            if (!cellMortgaged[i]) continue;
            waiting = true;
            switch (cellGroups[i]) {
                case 99: {
                    switch (audioData[i]) {
                        case 2: {
                            if (cellValues[i] >= 20) {
                                cellMortgaged[i] = false;
                            }
                            break;
                        }
                        // Phase 0 falls into phase 1, so the first frame already moves: start y
                        // -30 becomes -10.
                        case 0: {
                            cellLevels[i] = screenWidth >> 1;
                            cellHouses[i] = -30;
                            audioData[i] = 1;
                        }
                        // Drops 20 px per frame and snaps to the target y. With a target of 50 the
                        // path is -10, 10, 30, 50, and then phase 2 holds it for 20 counted
                        // frames.
                        case 1: {
                            cellHouses[i] += 20;
                            if (cellHouses[i] < cellRents[i]) break;
                            audioData[i] = 2;
                            cellHouses[i] = cellRents[i];
                            cellValues[i] = 0;
                        }
                    }
                    break;
                }
                case 100: {
                    switch (audioData[i]) {
                        case 0: {
                            cellLevels[i] = cellPrices[i];
                            cellHouses[i] = cellRents[i];
                            audioData[i] = 1;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (audioData[i]) {
                        // Falls into phase 1 like kind 99, starting 20 px above the top.
                        case 0: {
                            cellLevels[i] = cellPrices[i];
                            cellHouses[i] = -20;
                            audioData[i] = 1;
                        }
                        case 1: {
                            cellHouses[i] += 20;
                            if (cellHouses[i] < cellRents[i]) break;
                            // The slot is freed before spawning, so the follow-up kind 100 effect
                            // can take this same slot when it is the first free one.
                            cellMortgaged[i] = false;
                            spawnEffect((byte) 100, cellPrices[i], cellRents[i]);
                        }
                    }
                    break;
                }
                case 80: {
                    switch (audioData[i]) {
                        case 0: {
                            // Rises 3 px per frame until it is 30 px from its start, which takes
                            // 10 frames.
                            cellHouses[i] -= 3;
                            if (Math.abs(cellRents[i] - cellHouses[i]) < 30) break;
                            cellMortgaged[i] = false;
                        }
                    }
                    break;
                }
                case 101: {
                    switch (audioData[i]) {
                        case 0: {
                            cellLevels[i] = cellPrices[i];
                            cellHouses[i] = cellRents[i];
                            audioData[i] = 1;
                            break;
                        }
                        case 1: {
                            // Slides right 1 px per frame and is freed once its counter reaches
                            // 12.
                            ++cellLevels[i];
                            if (cellValues[i] < 12) break;
                            cellMortgaged[i] = false;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws the live effects and counts one frame for every live slot, including kinds that only
     * expire here. Anchor 17 is HCENTER | TOP.
     */
    public void drawEffects2(Graphics g) {
        if (waiting) {
            for (int i = 0; i < 20; ++i) {
                if (!cellMortgaged[i]) continue;
                switch (cellGroups[i]) {
                    case 99: {
                        g.setColor(0xFF0000);
                        g.drawString("\u5012\u95ed", cellLevels[i], cellHouses[i], 17);
                        break;
                    }
                    case 100: {
                        // With 3 frame images the slot is freed on the draw where the counter
                        // reaches 5.
                        if (cellValues[i] >= (effectFrames.length << 1) - 1) {
                            cellMortgaged[i] = false;
                            break;
                        }
                        break;
                    }
                    case 70: {
                        if (cellValues[i] < 14) break;
                        cellMortgaged[i] = false;
                        break;
                    }
                    case 101: {
                        g.setClip(cellLevels[i], cellHouses[i], 151, 107);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        break;
                    }
                }
                ++cellValues[i];
            }
        }
    }

    /**
     * Places player pid (0 or 1) on cell by; anything else is logged and ignored. Facing in [1] is
     * re-rolled to 0 or 1 only when [7] is non-zero. The facing picks whether [4] comes from the
     * cell's [7] or [8] entry.
     */
    public void moveTo2(byte pid, byte by) {
        if (pid >= 2 || pid < 0 || by < 0 || by >= boardCells.length) {
            logLine("error in moveTo()");
            return;
        }
        cellState[pid][0] = by;
         if (cellState[pid][7] != 0) {    cellState[pid][1] =
                  (byte) (Math.abs(random.nextInt()) % 2);}
        cellState[pid][2] = boardCells[by][1];
        cellState[pid][3] = boardCells[by][2];
        if (cellState[pid][1] == 0) {
            cellState[pid][4] = boardCells[by][7];
        } else {
            cellState[pid][4] = boardCells[by][8];
        }
        // The view origin sits 5 columns left of and 4 rows above the cell, so a cell at (10, 8)
        // gives (5, 4). It is then clamped to at least (-2, -1) and pulled back until the window
        // fits the map.
        cellState[pid][5] = (byte) (cellState[pid][2] - 3 - 2);
        cellState[pid][6] = (byte) (cellState[pid][3] - 3 - 1);
        if (cellState[pid][5] < -2) {
            cellState[pid][5] = -2;
        }
        if (cellState[pid][6] < -1) {
            cellState[pid][6] = -1;
        }
        while (cellState[pid][5] + 2 + cols > mapWidth) {
            cellState[pid][5] = (byte) (cellState[pid][5] - 1);
        }
        while (cellState[pid][6] + 1 + gridRows > mapHeight) {
            cellState[pid][6] = (byte) (cellState[pid][6] - 1);
        }
        // Marks the cell with this player's owner bit, which updateHighlights reads.
        setHighlight(true, pid, by);
    }

    /**
     * Only player indices 0 and 1 are accepted; any other value ends the program after logging.
     */
    public void setPointOwner(int by, int by2) {
        setPhase(by);
        if (by2 >= 0 && by2 < 2) {
            swapPlayerState(true, by2);
        } else {
            logLine("error in changeDrawPoint(int whichPoint,int who)");
            System.exit(0);
        }
    }

    /**
     * Phase 0 turns boundedMode on for mode codes 0, 3, 5, 7 and 9 and leaves it as is for other
     * codes. Phase 1 queues 7 steps for stepPiece. Phase -1 turns boundedMode off and swaps back
     * the active slot's state.
     */
    public void setPhase(int by) {
        lastRoll = by;
        if (lastRoll == 0 || lastRoll == 1) {
            onPhaseChanged();

            if (lastRoll == 0) {
            	switch (modeCode) {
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
            if (lastRoll == 1) {
                badgeCount = 7;
            }
        }
        if (lastRoll == -1) {
            boundedMode = false;
            if (activeSlot >= 0) {
                swapPlayerState(true, activeSlot);
            }
        }
    }

    public void onPhaseChanged() {
    }

    /**
     * For by outside 0..1, fills cardIds with between 1 and chanceTypes.length distinct values
     * drawn from chanceTypes. This needs distinct entries in chanceTypes and that much room in
     * cardIds. For player 0 or 1, lists the card types the player holds: counts {0, 2, 1} give
     * cardTypes {1, 2} and typeCount 2.
     */
    public void prepareSelection(int by) {
        if (by < 0 || by >= 2) {
            byte by3 = 0;
            int size = 0;
            cardIndex = (byte) (Math.abs(random.nextInt()) % chanceTypes.length + 1);
            int i = 0;
            // draw distinct entries until cardIndex of them are collected
            while (i < cardIndex) {
                byte by2 = chanceTypes[Math.abs(random.nextInt())
                        % chanceTypes.length];
                for (size = 0; size < by3
                        && cardIds[size] != by2; ++size) {
                }
                if (size != by3) continue;
                cardIds[by3++] = by2;
                ++i;
            }
            return;
        }
        typeCount = 0;
        for (byte i = 0; i < cardCounts[by].length; ++i) {
            if (cardCounts[by][i] <= 0) continue;
            cardTypes[typeCount] = i;
            typeCount++;
        }
    }

    /**
     * Immediate-mode menu, called every frame. Returns -2 while open, the chosen item index, or -1
     * on cancel. The layout is computed once per opening, and cardActive2 is cleared on any
     * result, so the next call lays it out again.
     */
    public byte runMenu(boolean drawFrame, Graphics g, int itemCount, String[] items,
                         int maxRows, int anchorX, int anchorY, boolean allowSelect, boolean allowCancel) {
        g.setClip(0, 0, screenWidth, screenHeight);
        byte chosen = -2;
        if (!cardActive2) {
            cardActive2 = true;
            cardValues2[0] = 0;
            for (int idx = 0; idx < itemCount; ++idx) {
                if (items[idx].length() > cardValues2[0]) {
                    cardValues2[0] = items[idx].length();
                }
            }
            // Width is the longest length times cjkCharWidth plus both side margins: 4 characters
            // at 12 px with cardWeights[2] of 5 give 58. Height adds top and bottom margins and
            // cardWeights[0] between rows.
            cardValues2[3] = itemCount < maxRows
                    ? itemCount : maxRows;
            cardValues2[4] = cardValues2[0] * cjkCharWidth
                    + cardWeights[2] * 2;
            cardValues2[5] = fontHeight * cardValues2[3]
                    + cardWeights[3] * 2
                    + (cardValues2[3] - 1) * cardWeights[0];
            lastIndex = (byte) (cardValues2[3] - 1);
            cursor = 0;
            acceleration = 0;
            scrollOffset = 0;
        }
        if (drawFrame) {
            drawPanel(g,
                    anchorX,
                    anchorY,
                    cardValues2[4],
                    cardValues2[5],
                    0xE10807, false);
            drawPanel(g,
                    anchorX + 3,
                    anchorY + 2,
                    cardValues2[4] - 6,
                    cardValues2[5] - 4,
                    0xFFDF4C, false);
        }

        for (int idx = 0; idx <= lastIndex; ++idx) {
            g.setColor(0x000000);
            if (idx == cursor) {
                g.setColor(0xff0000);
            }
            g.drawString(items[idx + scrollOffset],
                    anchorX + (cardValues2[4] >> 1),
                    anchorY + cardWeights[3] + idx
                    * (fontHeight + cardWeights[0]),
                    Graphics.HCENTER | Graphics.TOP);
        }

        // acceleration is the selected item, cursor its row on screen and scrollOffset the first
        // shown item. Every branch keeps acceleration == scrollOffset + cursor. Key 53 selects
        // even when allowSelect is false, and unhandled keys stay pending.
        switch (pendingAction) {
            case -2: {
                if (cursor == lastIndex
                        && acceleration < itemCount - 1) {
                    scrollOffset++;
                }
                if (acceleration < itemCount - 1) {
                    acceleration++;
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
                chosen = (byte) (acceleration);
                pendingAction = 9999;
                break;
            }
            case 53: {
                chosen = (byte) (acceleration);
                pendingAction = 9999;
                break;
            }
            case -1: {
                if (cursor == 0 && acceleration > 0) {
                    scrollOffset--;
                }
                if (acceleration > 0) {
                    acceleration--;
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
            cardActive2 = false;
        }
        return chosen;
    }

    /**
     * drawRect covers w+1 by h+1 pixels, hence w - 1 and h - 1 to match the fill. The shadow style
     * adds 5 px marks at each corner.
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
              // Clearing masks with the other three low bits, so any bit above 8 is dropped too.
              // Indices outside 0..3 change nothing.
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
     * finishes a step and 1 once badgeCount is used up, including the tick that ends the last
     * step; otherwise -1.
     */
    public byte stepPiece() {
        byte ret = -1;
        if (badgeCount > 0) {
            animState++;
            switch (difficulty) {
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
            if (animState >= 4) {
                ret = 0;
                badgeCount--;
                animState = 0;
                animOffsetX = 0;
                animOffsetY = 0;
                updateFlags();

                switch (difficulty) {
                    case 2:
                        if ((agility & 2) == 0) {
                            anchorRow--;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol += 2;
                        }
                        pieceRow--;
                        col += 2;
                        break;

                    case 1:
                        if ((agility & 2) == 0) {
                            anchorRow++;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol -= 2;
                        }
                        pieceRow++;
                        col -= 2;
                        break;

                    case 4:
                        if ((agility & 2) == 0) {
                            anchorRow--;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol -= 2;
                        }
                        pieceRow--;
                        col -= 2;
                        break;

                    case 3:
                        if ((agility & 2) == 0) {
                            anchorRow++;
                        }
                        if ((agility & 1) == 0) {
                            anchorCol += 2;
                        }
                        pieceRow++;
                        col += 2;
                        break;
                }
                // Outside phases 0 and 1, the player's owner bit follows the piece from cell to
                // cell.
                if (lastRoll < 0)
                    setHighlight(false, currentPlayer, currentCard);

                if (forward) {
                    currentCard = (byte) ((currentCard + 1) % boardCells.length);
                    difficulty = boardCells[currentCard][7];

                } else {
                    // Walking backward wraps from cell 0 to the last cell, and the next direction
                    // comes from entry [8] instead of [7].
                    currentCard = (byte) (((currentCard - 1) < 0) ? boardCells.length - 1 : currentCard - 1);
                    difficulty = boardCells[currentCard][8];
                }
                if (lastRoll < 0)
                    setHighlight(true, currentPlayer, currentCard);
            }
        }

        if (badgeCount <= 0) {
            ret = 1;
        }
        return ret;
    }

    private void drawScene(Graphics g) {

        // The map is drawn against the piece's animation offset, with a base shift of one step:
        // animOffsetX 16 gives -48. The byte cast keeps the result in byte range.
        bankStock = (short) (byte) ((-animOffsetX) - 32);
        bankLimit = (short) (byte) ((-animOffsetY) - 16);

        endY = bankStock;
        nextX = bankLimit;

        drawLeft = (short) anchorCol;
        drawTop = (short) anchorRow;
        drawRight = (short) (drawLeft + cols + 4);
        drawBottom = (short) (drawTop + gridRows + 2);
        // Later layers paint over earlier ones, so the status bar is drawn last.
        drawMap(g);
        drawBuildingLayer(g);
        drawEffects(g);
        drawSprites(g);

        if (lastRoll < 0 || lastRoll == 1) {
            drawHero(g);
        }
        if (lastRoll == 0) {
            drawPointer(g);
        }
        paintStatus(g);
    }

    /**
     * The image is a strip of frames. The frame for direction d starts (d - 1) * 2 frame widths
     * in, so width 16 and direction 3 shift by 64.
     */
    public void drawHeadImage(Graphics g, int pID, int drawPointX, int drawPointY) {
         g.setClip(drawPointX, drawPointY,cellCoords[pID][0], cellCoords[pID][1]);
        g.drawImage(images[pID], drawPointX - ((
                cellState[pID][4] - 1)
                 * cellCoords[pID][0] * 2), drawPointY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
     }

     /**
      * Always shows the frame at 4 widths, the one drawHeadImage uses for direction 3, with a
      * fixed clip height of 22. Failures are only logged.
      */
     public void drawHead2(Graphics g, int pID,  int x, int y) {
        try {
            g.setClip(x, y, cellCoords[pID][0], 22);
            g.drawImage(images[pID],
                  x - (2 * cellCoords[pID][0] * 2), y, Graphics.TOP | Graphics.LEFT);
             g.setClip(0, 0, this.screenWidth, this.screenHeight);
        } catch (Exception e) {
           logLine("error in drawHead()");
          }
    }

}
