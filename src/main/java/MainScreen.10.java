import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen board view. Layers are drawn in order: terrain, small buildings (codes 0 to 19),
 * large buildings (20 to 39), player heads, hero, status bar. bankStock, bankLimit, colIndex and
 * lineWidth are shared scratch fields that each draw method overwrites.
 */
public class MainScreen extends FullCanvas implements Runnable {

    // 游戏线程运行标志位
    private boolean running = true;

    // 播放器
    private Player player;

    private final int boardOffset;

    // 关卡
    private byte stage;

    //游戏变量集中定义
    private byte level;
    private final boolean soundEnabled;
    private final boolean bgEnabled;

    // 地图的宽度和高度
    private int mapWidth;
    private int mapHeight;

    private byte[][] cards;//记录地图T块编号的二维数组

    private byte[][] mapLayer;//地图附加层


    private byte[][] buildingMap;//地图建筑层

    private int cameraX; //存储关卡TILE图像背景每行多少格

    //下面两个变量用于记录屏幕的宽和高
    private short screenWidth;
    private short screenHeight;

    private byte col;
    private byte cellY;

    private byte difficulty;

    private final byte edgeMargin;

    private byte animOffsetX;

    private byte animOffsetY;

    //0,1,2,3表示小人朝向
    private byte animState;

    //玩家所持的徽章数
    private byte badgeCount;

    private boolean flip;

    //当前玩家
    private byte currentPlayer;

    // 玩家颜色
    private final int[] bonusTimers;

    // 物价指数
    private short healthPoints;

    // 期初价格指数
    private final short[] initScoreA;
    // 4个玩家信息
    private long[] balances;
    private int[] couponCounts;

    // 数据加载的阶段
    private byte delayTicks;
    private byte menuPhase;

    // 图像资源
    private Image[] logoImages;
    private Image backgroundImage;
    private Image backgroundImage2;
    private Image[] images;
    private Image[][] tileImages;
    private Image cursorImage;

    private int frameCounter;

    /**
     * Set when a message is taken from the queue; while it is set, enqueueMessage does not start
     * the next message itself.
     */
    public boolean busy;

    public byte[][] buildingInfo;

    public byte[] buildingIndex;

    public byte[][] boardCells;

    public byte[] boardMap;

    public int timer;

    public String[] labels;

    public int lastRoll;

    public byte anchorCol;

    public byte anchorRow;

    public short colIndex;

    public short lineWidth;

    public short bankStock;

    public short bankLimit;

    public int hitCount;

    public int tileRow;

    public short drawLeft;

    public short drawTop;

    public short drawRight;

    public short drawBottom;

    public short endY;

    public short nextX;

    public boolean boundedMode;

    public int agility;

    public int alarmTimer;

    public int spriteY;

    public byte[][] cellCoords;

    public int heroDrawX;

    public int bonus;

    public int abilityPoints;

    public int pendingAction;

    public String[] cardNames2;

    public int[] cardCosts;

    public boolean[] cardOwned;

    public int pageScroll;

    public int maxLevel;

    public boolean autoAdvance;

    public int autoTimer;

    public String currentMessage;

    public int aiLevel;

    public int afterDelay;

    public short year;

    public short month;

    public short day;

    public byte[][][] animFrames;

    // 状态栏的绘制方法
    public void paintStatus(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // 绘制状态栏画面
        drawPanel(graphics, 0, screenHeight - 32, screenWidth, 32, 0xFFDF4C, false);
        drawHead2(graphics, currentPlayer, 3, screenHeight - 21 - 5);
        graphics.setColor(0xffffff);
        // Anchor 0x10 | 4 is TOP | LEFT.
        graphics.drawString(new StringBuffer().append("金钱").append(balances[currentPlayer]).toString(), 36, screenHeight - 30, 0x10 | 4);
        graphics.drawString(new StringBuffer().append("点卷").append(couponCounts[currentPlayer]).toString(), 36, screenHeight - 15, 0x10 | 4);
        graphics.drawString(new StringBuffer().append("日期 ").append(year).append("/").append(month).append("/").append(day).toString(), 3, 2, 0x10 | 4);
        graphics.drawString(new StringBuffer().append("物价 ").append(healthPoints).toString(), 3, 17, 0x10 | 4);
    }

    /**
     * Bit 1 lets the view shift horizontally and bit 2 vertically; difficulty values other than 1
     * to 4 clear both, and boundedMode always sets both.
     */
    public void updateFlags() {
        agility = 0;
        switch (difficulty) {
            case 1:
                if (drawBottom > mapHeight || anchorRow < 0 && cellY - anchorRow - 1 < 3) {
                    agility |= 2;
                }
                if (anchorCol < -1 || col - anchorCol - 2 > 3) {
                    agility |= 1;
                }
                break;

            case 2:
                if (anchorRow < 0 || cellY - 3 - 1 > anchorRow) {
                    agility |= 2;
                }
                if (anchorCol < -1 && col - 3 - 2 < anchorCol || drawRight > mapWidth) {
                    agility |= 1;
                }
                break;

            case 3:
                if (anchorCol < -1 && col - anchorCol - 2 < 3 || drawRight > mapWidth) {
                    agility |= 1;
                }
                if (drawBottom > mapHeight || anchorRow < 0 && cellY - anchorRow - 1 < 3) {
                    agility |= 2;
                }
                break;

            case 4:
                if (anchorCol < -1 || col - anchorCol > 5) {
                    agility |= 1;
                }
                if (anchorRow < 0 || cellY - anchorRow > 4) {
                    agility |= 2;
                }
                break;
        }

        if (boundedMode) {
            agility |= 3;
        }
    }

    // 地形层绘制方法

    public void drawMap(Graphics graphics) { //绘制地形
        updateFlags(); // 获取位移标志，判断要不要移动
        // endY is the horizontal start of a row and nextX the vertical start of the first row;
        // shifting them starts drawing half off-screen.
        if ((agility & 1) > 0) {
            endY = -32;
        }
        if ((agility & 2) > 0) {
            nextX = -16;
        }
        bankStock = endY;
        bankLimit = nextX;
        for (lineWidth = drawTop; lineWidth < drawBottom; lineWidth++) {
            for (colIndex = drawLeft; colIndex < drawRight; colIndex++) { //只绘制屏幕内的地图
                if (colIndex >= 0 && lineWidth >= 0 && colIndex < mapWidth && lineWidth < mapHeight) {
                    // Tile number to sheet position: with cameraX 8, tile 19 gives row 2 and
                    // column 3. The sheet is then shifted by 48 px left and 32 px up so the 16x16
                    // clip shows only that tile.
                    tileRow = cards[colIndex][lineWidth] / cameraX; // 为绘图准备一系列参数，包括图块是第几行第几列的
                    hitCount = cards[colIndex][lineWidth] - tileRow * cameraX;
                    // Negative tile numbers draw black; the row and column worked out above are
                    // not used for them.
                    if (cards[colIndex][lineWidth] >= 0) { // 图块编号非负时绘制图块
                        graphics.setClip(bankStock, bankLimit, 16, 16); // 设置剪切区为16×16大小（屏幕位置）
                        graphics.drawImage(backgroundImage, bankStock - (hitCount << 4), bankLimit - (tileRow << 4), 20);
                    } else { // 否则绘制一个黑色方块
                        graphics.setColor(0);
                        graphics.fillRect(bankStock, bankLimit, 16, 16);
                    }
                    bankStock += 16;
                } else { // 如果超出了范围则在屏幕上绘出一个黑色方块
                    graphics.setColor(0); // 设置颜色为黑色
                    graphics.fillRect(bankStock, bankLimit, 16, 16);
                    bankStock += 16;
                }
            }
            bankStock = endY;
            bankLimit += 16;
        }
    }

    private void drawBuildingLayer(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight); // 设置剪切区，确保后面的绘图只在屏幕范围内
        bankStock = (short) (endY - 16); // camMx-X位移，实现摄像头效果
        bankLimit = nextX; // camMx-y位移，实现摄像头效果
        // One extra column on the left and one extra row below, 16 px further left, so 32x32
        // buildings drawn 16 px up and left still appear when their cell is just outside the view.
        for (lineWidth = drawTop; lineWidth < drawBottom + 1; lineWidth++) {
            for (colIndex = (short) (drawLeft - 1); colIndex < drawRight + 1; colIndex++) {
                if (colIndex >= 0 && lineWidth >= 0 && colIndex < mapWidth && lineWidth < mapHeight) {//只绘制屏幕内的地图
                    if (buildingMap[colIndex][lineWidth] >= 0 && buildingMap[colIndex][lineWidth] <= 19) {
                        switch (buildingMap[colIndex][lineWidth]) {
                            default:
                                break;

                            case 0:
                                graphics.drawImage(tileImages[buildingMap[colIndex][lineWidth]][0], bankStock - 16, bankLimit - 16, 20);
                                break;

                            case 10: // 医院
                                graphics.drawImage(tileImages[0][0], bankStock - 16, bankLimit - 16, 20);
                                graphics.setColor(0xff0000);
                                graphics.drawString("医院", (bankStock - 16) + 17, (bankLimit - 16) + 9, 20);
                                break;

                            case 11:
                                graphics.drawImage(tileImages[buildingMap[colIndex][lineWidth]][0], bankStock - 16, bankLimit - 16, 20);
                                break;

                            case 12: // 点卷
                                graphics.drawImage(tileImages[0][0], bankStock - 16, bankLimit - 16, 20);
                                graphics.setColor(0xff0000);
                                graphics.drawString("点卷", (bankStock - 16) + 17, (bankLimit - 16) + 9, 20);
                                break;

                            case 13: // 商店
                                graphics.drawImage(tileImages[0][0], bankStock - 16, bankLimit - 16, 20);
                                graphics.setColor(0xff0000);
                                graphics.drawString("商店", (bankStock - 16) + 17, (bankLimit - 16) + 9, 20);
                                break;

                            case 14:
                                graphics.drawImage(tileImages[buildingMap[colIndex][lineWidth]][0], bankStock - 16, bankLimit - 16, 20);
                                break;

                            case 2:
                                // Code 2 cycles three frames using frameCounter.
                                graphics.drawImage(tileImages[buildingMap[colIndex][lineWidth]][(frameCounter) % 3], bankStock - 16, bankLimit - 16, 20);
                                break;

                            case 1:
                                graphics.drawImage(tileImages[buildingMap[colIndex][lineWidth]][0], bankStock - 16, bankLimit - 16, 20);
                                break;
                        }
                    }
                    bankStock += 16;
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(bankStock, bankLimit, 16, 16);
                    bankStock += 16;
                }
            }
            bankStock = (short) (endY - 16);
            bankLimit += 16;
        }
    }

    private void drawEffects(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        bankStock = (short) (endY - 48);
        bankLimit = nextX;
        // Large buildings may lie up to 3 columns outside the view and 8 rows below it, so the
        // scan is widened by that much and starts 48 px further left.
        for (lineWidth = drawTop; lineWidth < drawBottom + 8; lineWidth++) {
            for (colIndex = (short) (drawLeft - 3); colIndex < drawRight + 3; colIndex++) {
                if (colIndex >= 0 && lineWidth >= 0 && colIndex < mapWidth && lineWidth < mapHeight) {
                    if (buildingMap[colIndex][lineWidth] >= 20 && buildingMap[colIndex][lineWidth] <= 39) {
                        // buildingIndex is row-major (y * mapWidth + x) while buildingMap is
                        // indexed [x][y]; for example mapWidth 30 and cell x 5, y 2 give slot 65.
                        byte index = buildingIndex[(lineWidth * mapWidth) + colIndex];
                        // An index outside buildingInfo is logged and ends the application, so
                        // every cell with a code of 20 to 39 needs a matching buildingInfo row.
                        if (index < 0 || index >= buildingInfo.length) {
                            logLine(new StringBuffer().append("error in mapBuildAssitant[y*mapWidth+x] = ").append(index).toString());
                            System.exit(0);
                        }
                        switch (buildingInfo[index][0]) {
                            case 20:
                                if (buildingInfo[index][4] > 0) {
                                    // animFrames is chosen by (stage - 1) / 2: stages 1 and 2 use
                                    // set 0, stages 3 and 4 use set 1, matching pack1 and pack2.
                                    graphics.drawImage(tileImages[20][0], bankStock + animFrames[((stage - 1) / 2)][1][0], bankLimit + animFrames[((stage - 1) / 2)][1][1], 0x10 | 4);
                                    // A 12x12 clip shows one 12 px cell of cursorImage; level 3
                                    // shifts the image 24 px left.
                                    graphics.setClip(bankStock + animFrames[((stage - 1) / 2)][1][0] + 16, bankLimit + animFrames[((stage - 1) / 2)][1][1] + 8, 12, 12);
                                    graphics.drawImage(cursorImage, (bankStock + animFrames[((stage - 1) / 2)][1][0] + 16 - (12 * (buildingInfo[index][4] - 1))), bankLimit + animFrames[((stage - 1) / 2)][1][1] + 8, 0x10 | 4);
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    if (buildingInfo[index][3] >= 0) {
                                        graphics.setColor(bonusTimers[buildingInfo[index][3]]);
                                        // Three one-pixel lines, offsets -1 to 1, give a 3 px
                                        // outline in the color of player [3]. A negative owner
                                        // draws no outline.
                                        for (byte gap = -1; gap <= 1; gap++) {
                                            graphics.drawLine(bankStock - 16, bankLimit + gap - 3, bankStock + 16, ((bankLimit + 16) + gap) - 3);
                                            graphics.drawLine(bankStock + 16, ((bankLimit + 16) + gap) - 3, bankStock + 48, bankLimit + gap - 3);
                                        }
                                    }
                                }
                                break;

                            case 21:
                                if (buildingInfo[index][4] > 0) {
                                    // Entry [5] selects frame 0 with offset set 5, or frame 1 with
                                    // offset set 6; other values draw nothing.
                                    if (buildingInfo[index][5] == 0) {
                                        graphics.drawImage(tileImages[21][0], bankStock + animFrames[((stage - 1) / 2)][5][0], bankLimit + animFrames[((stage - 1) / 2)][5][1], 0x10 | 4);
                                    } else if (buildingInfo[index][5] == 1) {
                                        graphics.drawImage(tileImages[21][1], bankStock + animFrames[((stage - 1) / 2)][6][0], bankLimit + animFrames[((stage - 1) / 2)][6][1], 0x10 | 4);
                                    }
                                    if (buildingInfo[index][3] >= 0) {
                                        graphics.setColor(bonusTimers[buildingInfo[index][3]]);
                                        for (byte gap = -1; gap <= 1; gap++) {
                                            graphics.drawLine(bankStock - 48, (bankLimit - 16) + gap - 3, bankStock + 16, ((bankLimit + 16) + gap) - 3);
                                            graphics.drawLine(bankStock + 16, ((bankLimit + 16) + gap) - 3, bankStock + 80, (bankLimit - 16) + gap - 3);
                                        }
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    bankStock += 16;
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(bankStock, bankLimit, 16, 16);
                    bankStock += 16;
                }
            }
            bankStock = (short) (endY - 48);
            bankLimit += 16;
        }
    }

    private void drawSprites(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        bankStock = (short) (endY - 16);
        bankLimit = nextX;
        //将人头图绘制到屏幕上
        for (byte i = 0; i < boardCells.length; i++) {
            if (boardCells[i][1] >= drawLeft - 1 && boardCells[i][1] < drawRight + 1 && boardCells[i][2] >= drawTop && boardCells[i][2] < drawBottom + 1) {
                alarmTimer = (boardCells[i][1] - (drawLeft - 1)) * 16 + bankStock;
                spriteY = (boardCells[i][2] - drawTop) * 16 + bankLimit;
                if (boardCells[i][4] >= 0) {
                    switch (boardCells[i][4]) {
                        default:
                            break;
                    }
                }
                if (boardCells[i][9] != 0) {
                    alarmTimer += 5;
                    spriteY -= 34; //头像偏移
                    // Bit p of [9] marks player p on this cell. The current player's head is
                    // skipped while lastRoll is negative.
                    if ((boardCells[i][9] & 0x1) == 0x1 && ((currentPlayer != 0 || (currentPlayer == 0 && lastRoll >= 0)))) {
                        drawHeadImage(graphics, 0, alarmTimer, spriteY);
                    }
                    if ((boardCells[i][9] & 0x2) == 0x2 && ((currentPlayer != 1 || (currentPlayer == 1 && lastRoll >= 0)))) {
                        drawHeadImage(graphics, 1, alarmTimer, spriteY);
                    }
                    if ((boardCells[i][9] & 0x4) == 0x4 && ((currentPlayer != 2 || (currentPlayer == 2 && lastRoll >= 0)))) {
                        drawHeadImage(graphics, 2, alarmTimer, spriteY);
                    }
                    if ((boardCells[i][9] & 0x8) == 0x8 && ((currentPlayer != 3 || (currentPlayer == 3 && lastRoll >= 0)))) {
                        drawHeadImage(graphics, 3, alarmTimer, spriteY);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            }
        }
    }

    public void drawHero(Graphics graphics) {
        // Screen position from cell; for example col 10 and drawLeft 5 give 3 * 16 + 5 = 53.
        heroDrawX = ((col - drawLeft - 2) << 4) + 5;
        bonus = ((cellY - drawTop - 1) << 4) - 34;

        //获取位移标志，判断要不要移动
        updateFlags();
        if ((agility & 1) > 0) {
            heroDrawX += animOffsetX;
        }
        if ((agility & 2) > 0) {
            bonus += animOffsetY;
        }
        // 徽章的绘制
        if (badgeCount != 0) {
            // A 20x20 blue box with a 16x16 cyan inset, holding the badge count in red.
            graphics.setClip(heroDrawX + 30 - 4, bonus + 5 - 2 - 4, 20, 20);
            graphics.setColor(0xff);
            graphics.fillRect(heroDrawX + 30 - 4, bonus + 5 - 2 - 4, 20, 20);
            graphics.setColor(0xffff);
            graphics.fillRect(heroDrawX + 30 - 2, bonus + 3 - 2, 16, 16);
            graphics.setColor(0xff0000);
            graphics.drawString(new StringBuffer().append(badgeCount).append("").toString(), heroDrawX + 30, bonus + 5 - 2, 0x10 | 4);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        // 绘制图片
        graphics.setClip(heroDrawX, bonus, cellCoords[currentPlayer][0], cellCoords[currentPlayer][1]);
        // Selects a block of the sprite sheet: frame width 20 and difficulty 3 give an 80 px
        // shift. Odd animState shifts one more frame, to 100.
        abilityPoints = (difficulty - 1) * cellCoords[currentPlayer][0] * 2;
        switch (animState) {
            default:
                break;

            case 0:
            case 2:
                graphics.drawImage(images[currentPlayer], (heroDrawX - abilityPoints) - 0, bonus, 0x10 | 4);
                break;

            case 1:
            case 3:
                graphics.drawImage(images[currentPlayer], (heroDrawX - abilityPoints) - cellCoords[currentPlayer][0], bonus, 0x10 | 4);
                break;
        }
        // 恢复剪切区为整个屏幕
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawPointer(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        heroDrawX = (col - drawLeft - 2) << 4;
        bonus = (cellY - drawTop - 1) << 4;

        //获取位移标志，判断要不要移动
        updateFlags();
        if ((agility & 1) > 0) {
            heroDrawX += animOffsetX;
        }
        if ((agility & 2) > 0) {
            bonus += animOffsetY;
        }

        // Right-pointing triangle, 24 px tall, beside the cursor cell.
        drawTriangle(graphics, heroDrawX + 14, bonus - 7, heroDrawX + 14, bonus - 7 + 24, heroDrawX + 14 + 16, bonus - 7 + 16, 0xffffff);
    }

    // 按键事件处理方法
    protected void keyPressed(int keyCode) {
        pendingAction = keyCode;
        // MIDP game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8. They become -1, -3, -4, -2 and
        // 53; other keys keep their raw code.
        switch (getGameAction(keyCode)) {
            // 左
            case 2:
                pendingAction = -3;
                break;

            // 上
            case 1:
                pendingAction = -1;
                break;

            // 中
            case 8:
                pendingAction = 53;
                break;

            // 下
            case 6:
                pendingAction = -2;
                break;

            // 右
            case 5:
                pendingAction = -4;
                break;

            default:
                break;
        }

        // Checked after the game-action mapping, so the soft-key codes win over any game action
        // mapped to the same key.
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
        // 9999 means no key is held; updateMessage also resets to it, so one press is handled
        // once.
        pendingAction = 9999;
    }

    /**
     * Loads only when img is null, so repeated calls do not reload. On failure the error is logged
     * and null is returned.
     */
    private Image loadImage(Image img, String path) {
        if (img == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e) {
                logLine(new StringBuffer().append("create Image error:").append(path).toString());
                return img;
            }
        }
        return img;
    }

    private void setState(byte phase, int arg) {
        delayTicks = phase;
        // Values outside the byte range leave menuPhase unchanged.
        if (arg <= 127 && arg >= -128) {
            menuPhase = (byte) arg;
        }
        switch (delayTicks) {
            default:
                break;

            case 0: // 加载Logo图片
                loadStep(-1, true, 999);
                break;

            case 1:
                // Logos and map data are freed before the title is loaded, to keep image memory
                // low.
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
        // Unknown steps print an error and report not finished.
        switch (step) {
            default:
                printText("error in loadData(int step,boolean is)"); // 输出错误信息
                printText(new StringBuffer().append("step = ").append(step).toString());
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

    /**
     * Works step by step: only steps 0 and 43 load images, and only step 50 returns true.
     * Releasing does nothing and returns false.
     */
    private boolean loadLevelImages(boolean on, int guage) {
        if (guage < 0) { // 传入的进度为负时直接显示出错信息并返回
            printText("error in loadData_1 guage < 0");
            return false;
        }

        if (on) {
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
        return false;
    }

    private boolean loadMapStep(boolean on, int guage) {
        logLine(new StringBuffer().append(guage).append("").toString());
        if (guage < 0) {
            printText("error in loadData_2 guage < 0"); // 输出错误信息
            return false;
        }

        if (on) {
            String dir = "";
            // Stages 1 and 2 read from pack1 and stages 3 and 4 from pack2; any other stage keeps
            // an empty prefix.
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
                    tileImages[0][0] = loadImage(tileImages[0][0], new StringBuffer().append(dir).append("_").append(0).append("_").append(0).append(".png").toString());
                    break;

                case 30:
                    for (int buildingLevel = 0; buildingLevel < 1; buildingLevel++) {
                        tileImages[20][buildingLevel] = loadImage(tileImages[20][buildingLevel], new StringBuffer().append(dir).append("_").append(20).append("_").append(buildingLevel).append(".png").toString());
                    }
                    break;

                case 49: // 地图背景图片
                    backgroundImage = loadImage(backgroundImage, new StringBuffer().append(dir).append("map.png").toString());
                    // Tiles per sheet row, for example 128 px wide gives 8; drawMap divides by
                    // this, so this step must run before the map is drawn.
                    cameraX = backgroundImage.getWidth() / 16; // 背景图每行的图块数
                    break;

                case 50:
                    loadMap(stage);
                    return true;
            }
        } else { // 释放地图所占用的图像资源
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

    public void resetMessages() {
        maxLevel = pageScroll = 0;
    }

    public boolean isMessageQueueEmpty() {
        return pageScroll == maxLevel;
    }

    public boolean nextMessage() {
        if (isMessageQueueEmpty()) {
            return false;
        }
        // Reads at maxLevel, then advances it modulo 20; autoTimer and aiLevel restart for every
        // new message.
        currentMessage = cardNames2[maxLevel];
        afterDelay = cardCosts[maxLevel];
        autoAdvance = cardOwned[maxLevel];
        busy = true;
        autoTimer = aiLevel = 0;
        maxLevel = (maxLevel + 1) % 20;
        return true;
    }

    public boolean enqueueMessage(String message, int delay, boolean advance) {
        // Ring buffer of 20 slots: pageScroll is the write index and maxLevel the read index.
        // Equal means empty, so full is write + 1 == read and at most 19 messages can wait.
        if ((pageScroll + 1) % 20 == maxLevel) {
            return false;
        }
        cardNames2[pageScroll] = message;
        cardCosts[pageScroll] = delay;
        cardOwned[pageScroll] = advance;
        pageScroll = (pageScroll + 1) % 20;
        // The first message queued while idle is shown at once instead of waiting in the queue.
        if (!busy) {
            nextMessage();
        }
        return true;
    }

    public void updateMessage() {
        switch (pendingAction) {
            default:
                break;

            case -1:
                // Up scrolls back but never below 0; down has no upper limit.
                if (aiLevel > 0) {
                    aiLevel--;
                }
                break;

            case -2:
                aiLevel++;
                break;
        }

        // With autoAdvance set, the text scrolls one step every 10 updates.
        if (autoAdvance && ++autoTimer % 10 == 0) {
            aiLevel++;
        }

        pendingAction = 9999;
    }

}
