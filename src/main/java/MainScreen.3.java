import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class MainScreen extends FullCanvas implements Runnable {
    private Player player;
    private final int boardOffset;
    private final boolean featureEnabled;
    private byte selectedItem;
    private final boolean soundSupported;
    private static final Font smallFont = Font.getFont(0, 0, 8);
    // width of one CJK character, with a fallback when the font reports none
    private static final int charWidth = smallFont.charWidth('\u56fd') == 0 ? 18 : smallFont.charWidth('\u56fd');
    private static final int fontHeight = smallFont.getHeight();
    private int mapWidth;
    private int mapHeight;
    private byte[][] cards;
    private byte[][] mapLayer;
    private byte[][] buildingMap;
    private short screenWidth;
    private short screenHeight;
    private final byte playerCount;
    private byte currentPlayer;
    private byte menuIndex;
    private final byte maxLevel;
    private byte level;
    private byte subState;
    private byte targetIndex;
    private byte delayTicks;
    private byte menuPhase;
    private final byte stepCount;
    private Image[] logoImages;
    private boolean loaded;
    private int frameCounter;
    public int adIndex;
    public boolean busy;
    public long lastGc;
    public byte[][] buildingInfo;
    public byte[] buildingIndex;
    public final byte pathStep;
    public byte[][] boardCells;
    public byte[] boardMap;
    private byte dialogState;
    public boolean cardActive;
    public String[] textLines;
    public byte textLineIndex;
    public boolean waiting;
    public int pendingAction;
    private final byte[] textMargins;
    private int textBoxWidth;
    private int textBoxHeight;
    private int charsPerLine;
    private int textBoxY;
    private int lineChars;

    public void initTextLayout() {
        resetState();
        waiting = false;
        busy = false;
        textBoxWidth = screenWidth - 16;
        // Box height is one text line plus the top and bottom margin from textMargins[2]. Example:
        // screenWidth 176 gives textBoxWidth 160. With textMargins[1] = 4 and charWidth 12,
        // charsPerLine is (160 - 8) / 12 = 12.
        textBoxHeight = 1 * fontHeight + 0 * textMargins[0] + 2 * textMargins[2];
        charsPerLine = (textBoxWidth - 2 * textMargins[1]) / charWidth;
        textBoxY = screenHeight - 30;
        lineChars = (screenWidth - 40) / charWidth;
    }

    /**
     * Fixed 80 ms frame pacing. Example: a frame that took 30 ms sleeps 50 ms, and a frame over 80
     * ms does not sleep. Clearing loaded ends the loop and closes the app.
     */
    public void run() {
        long now, elapsed;
        final long frameDelay = 80;
        while (loaded) {
            now = System.currentTimeMillis();
            Thread.yield();
            update();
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
        if (MainMidlet.instance != null)
            MainMidlet.instance.destroyApp(true);
    }

    private void update() {

    }

    public void paint(Graphics g) {
        fillBackground(g, 0);
        g.setFont(smallFont);
        // increase animation frame
        frameCounter = (++frameCounter) % 2147483646;
        drawState(g);
        drawBorders(g);
    }

    /**
     * Paints the fixed 176x208 area outside the top-left 128x128 square. The clip is reset first
     * because drawState clips to the screen size.
     */
    public void drawBorders(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(255);
        g.fillRect(128, 0, 48, 208);
        g.fillRect(0, 128, 176, 80);
    }


    private void drawState(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // While a message box is up, the pending input is held in adIndex and pendingAction is set
        // to 9999 (the "nothing pending" value used throughout), so the state painters below see
        // no input. The message box then gets the input back.
        if (busy) {
            adIndex = pendingAction; // display later
            pendingAction = 9999;
        }
        // Dispatch on delayTicks. Values 5 to 7 and anything above 8 paint only the background and
        // borders.
        switch (delayTicks) {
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
        if (cardActive)
            updateMovement();

        if (busy) {
            // If nothing was held, pendingAction is left as set during the state paint. adIndex
            // returns to 9999 afterwards so the next frame starts with nothing held.
            if (adIndex != 9999)
                pendingAction = adIndex;
            updateMessage();
            drawText(g);
            adIndex = 9999;
        }
        if (waiting)
            updateAndPaintEffects(g);
    }

    /**
     * menuPhase 0 shows the game-over text and 10 the win text, each drawn on even frames only so
     * it blinks. Either one leaves after hasElapsed(20) or as soon as any input is pending.
     */
    private void drawResult(Graphics g) {
        drawScene(g);
        switch (menuPhase) {
            case 0: // game over
                if ((frameCounter & 1) == 0) {
                    g.setColor(0xff0000);
                    g.drawString("游戏结束", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
                }
                if (hasElapsed(20) || pendingAction != 9999) {
                    setState((byte) 1, -1);
                }
                break;
            case 10: // won
                if ((frameCounter & 1) == 0) {
                    g.setColor(0xff0000);
                    g.drawString("游戏胜利", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
                }
                if (hasElapsed(20) || pendingAction != 9999) {
                    setState((byte) 1, 1);
                }
                break;
        }
    }

    /**
     * menuPhase is post-incremented, so each paint runs the next case once. Phase 0 shows the
     * first logo and records the time in lastGc. Phase 1 waits until 1500 ms have passed, then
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
                    lastGc = System.currentTimeMillis();
                    break;
                case 1:
                    if (1500 - (System.currentTimeMillis() - lastGc) > 0 && pendingAction == 9999)
                        Thread.sleep(1500 - (System.currentTimeMillis() - lastGc));
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(logoImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    lastGc = System.currentTimeMillis();
                    break;
                case 2:
                    setState((byte) 1, -3);
                    if (1500 - (System.currentTimeMillis() - lastGc) > 0 && pendingAction == 9999)
                        Thread.sleep(1500 - (System.currentTimeMillis() - lastGc));
                    break;
            }
        } catch (Exception e) {
            printText("error in logo");
        }
    }

    /**
     * Stream layout: width byte, height byte, then cells column by column (i outer, j inner). Each
     * cell is either three bytes (card, layer, building) or the marker -2 followed by a short N. N
     * reuses the previous triple for this cell and the next N-1 cells. Example: -2 then 3 fills
     * three cells. If the marker comes first, the cells get zeros. Any read error is only logged,
     * so the arrays can end up partly filled.
     */
    private void loadMap(int map) {
        String ss = null;
        InputStream is = null;
        DataInputStream dis = null;
        try {
            ss = "/map" + map;
            is = MainMidlet.instance.getClass().getResourceAsStream(ss);
            dis = new DataInputStream(is);
            mapWidth = dis.readByte();
            if (mapWidth < 0)
                mapWidth = (short) (((int) mapWidth) + 256);
            mapHeight = dis.readByte();
            if (mapHeight < 0)
                mapHeight = (short) (((int) mapHeight) + 256);
            cards = new byte[mapWidth][mapHeight];
            mapLayer = new byte[mapWidth][mapHeight];
            buildingMap = new byte[mapWidth][mapHeight];
            byte col;
            short repeat = 0;
            final byte[] pack = new byte[3];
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
            // Runs before close, once all three layers are filled, because grouping and path
            // building read buildingMap and mapLayer.
            buildObjects();
            dis.close();
            dis = null;
            is = null;
        } catch (Exception e) {
            logLine("loadMap error");
        }
    }

    /**
     * Building tiles are codes 20 to 39. Coordinates and indexes are held in bytes, so the map
     * dimensions and the building count must each stay at or below 127.
     */
    private void buildObjects() {
        int i, j;
        // count all buildings on map
        int buildingNum = 0;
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
            if (buildingInfo[cur][0] == 20
                    && buildingInfo[cur][6] == -1) {
                buildingInfo[cur][6] = compoIndex;
                goWest = true;
                goEast = true;
                // west
                state = 0;
                row = buildingInfo[cur][1];
                col = buildingInfo[cur][2];
                // First diagonal: walk (+2,+1) from the seed until the chain breaks (state 0), go
                // back to the seed (state 1), then walk (-2,-1) (state 2). If any tile joins here,
                // goEast is cleared and the other diagonal is skipped for this seed.
                while (goWest) {
                    switch (state) {
                        case 0:
                            row += 2;
                            if (row < mapWidth) {
                                col++;
                                if (col < mapHeight) {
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
                                        // The cell is type 20 but already belongs to a composite,
                                        // so this direction stops here.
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
                // Second diagonal: same three states, walking (+2,-1), then (-2,+1) from the seed.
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
        // Default target, kept when buildPath finds no tile with code 10.
        targetIndex = 0;
        // Must run after buildingInfo is built, because buildPath looks up adjacent buildings in
        // it.
        buildPath(true);

    }

    /**
     * Path tiles are codes 0 to 19, and the walk starts at the first one found scanning by first
     * index, then second. There must be at least one path tile, or boardCells[0] throws. Each step
     * tries the moves (+2,+1), (+2,-1), (-2,-1), (-2,+1) in that order and takes the first that
     * lands on a path tile. The loop advances only when a move is found, so every path tile must
     * have a path neighbour other than the cell just left. With no such neighbour, the loop never
     * ends.
     */
    private void buildPath(boolean clock) {
        int b, i, count;
        byte[][] startPos = new byte[1][2];
        count = 0;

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
        int maxXCoord = buildingMap.length;
        int maxYCoord = buildingMap[0].length;
        // walk along the path tiles, never stepping back onto the cell visited two steps before
        while (i < boardCells.length) {
            // From the third cell on, boardCells[i-1] is the current cell, and a move back onto
            // boardCells[i-2] is refused. The first step has nothing to exclude.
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

        byte n, c, j;
        // Converts each entry from coordinates to a full record. n and c are read first because
        // columns 0 and 1 are overwritten. Columns: 0 layer value, 1 x, 2 y, 3 tile code, 4 to 8
        // start at -1, 9 starts at 0.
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
            // Path tiles with codes 0 to 2 are linked to one nearby building. Diagonals (-2,-1)
            // and (+2,-1) accept type 20 or 21. The straight offsets -4 and +4 on the first index
            // accept only 21. The first match wins and sets column 5 (buildingInfo index) and
            // column 6 (building code).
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
        // Maps a flat tile index to its position on the path, with -1 for tiles off the path.
        boardMap = new byte[mapWidth * mapHeight];
        for (i = 0; i < boardMap.length; i++) {
            boardMap[i] = -1;
        }
        for (byte cell = 0; cell < boardCells.length; cell++) {
            boardMap[mapWidth * boardCells[cell][2] + boardCells[cell][1]] = cell;
            // A tile with code 10 marks the target. If several exist, the last one on the path
            // wins.
            switch (boardCells[cell][3]) {
                case 10:
                    targetIndex = cell;
                    break;
            }
        }
    }
}
