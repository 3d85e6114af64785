import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

//游戏主画面类
public class MainScreen extends FullCanvas implements Runnable {

    private boolean isActive = true;
    private Player jpayer;
    private byte stage;

    // qualified access avoids an illegal forward reference to the font declared elsewhere in the class
    private static final int cjkCharWidth = MainScreen.font.charWidth('国') == 0 ? 18 : MainScreen.font.charWidth('国');
    private Random rnd;
    private int mapWidth;
    private short centerX, centerY;
    private byte current;
    private boolean atk;
    private byte myIndex;
    private byte move;
    private byte[] turns;
    private byte[][] oCard;
    private byte countPlayer;
    /**
     * True while the player is still in the game. removeM clears it on elimination, and nextTurn
     * skips such players.
     */
    private boolean[] iflose;

    private long[] cash;
    private long[] oMap;
    private long[] buildPrice;
    private long[] hurt;
    private long[] action;
    private int[] score;
    
    private byte stat;
    public boolean canDo;

    public byte[][] playerStat;
    public byte[][] mapCells;

    public byte finger;

    public String[] mapName;
    public String[] playerName;
    public int t;
    /**
     * Step of the cell action: -1 means not started, 0 picks the branch, 1 buys, 2 upgrades, 3
     * pays the owner, and 100 means finished. The field i is the sub-step within each branch.
     */
    public int selectio;
    public int i;
    public byte p;
    public byte type;
    public int random;
    public int k;
    public byte restDays;
    public String[] roles;

    public void nextTurn() {
        // Eliminated players are skipped. At least one entry of iflose must be true, otherwise
        // this loop never ends.
        do {            
            // myIndex wraps at stage, so turns needs at least stage entries.
            myIndex = (byte) (++myIndex % stage);
            move = turns[myIndex];
        } while (!iflose[move]);

        // Slot 8 is only counted down while slot 7 is set, once per turn of that player. A value
        // of 2 clears slot 7 on the third such turn (2 to 1, 1 to 0, 0 to -1).
        if (oCard[move][7] != 0 && --oCard[move][8] < 0) {
            oCard[move][7] = 0;
        }

        // the first in turn order is the human player
        if (move == turns[0]) {
            // atk decides who answers the prompts. When true, runMenu asks the human; when false,
            // the computer takes the accepting answer.
            atk = true;
        } else {
            atk = false;
        }

        finger = 0;
        stat = 0;
    }

    public void handleCellAction(Graphics g, int keyCode, int tInterval) {
        // On the first call for a cell, the cell index, its owner (negative when unowned) and its
        // level are cached in fields, because each step below spans several calls.
        if (selectio == -1) {
            k = tInterval;
            random = mapCells[k][5];
            p = playerStat[random][3];
            type = playerStat[random][4];
            this.i = 0;
            selectio++;
        }

        switch (keyCode) {
            case 20: {
                switch (selectio) {
                    case 0: {
                        if (p < 0) {
                            selectio = 1;
                        } else if (p == move) {

                            // Upgrades are offered only below the top level. After the increment
                            // the level therefore still indexes action on the next visit, and at
                            // the top level nothing happens.
                            if (type < action.length - 1) {
                                selectio = 2;
                            } else {
                                selectio = 100;
                            }
                        } else {
                            selectio = 3;
                        }
                        break;
                    }
                    case 1: {
                        switch (i) {
                            case 0: {
                                // The price is read at the level cached on entry. Cash equal to
                                // the price is enough and leaves 0.
                                if (cash[move] - action[type]  < 0) {
                                    resetTime("你的钱不够!", -1,  true);
                                    selectio = 100;
                                } else {
                                    resetTime("是否购买此地? " + action[type] + "元",  -1,  true);
                                    i = 1;
                                }
                                break;
                            }
                            case 1: {
                                // While canDo is set, a message is still pending. Returning
                                // without touching selectio or i makes the same step run again on
                                // a later call.
                                if (canDo) {
                                    return;
                                }
                                // computer players accept automatically
                                byte ret;
                                if (atk) {
                                    ret = runMenu(true,  g, playerName.length, playerName, 2, 30, 50, true, true);
                                } else {
                                    ret = 0;
                                }

                                // A runMenu result of -1 or 1 declines and 0 accepts. Any other
                                // value leaves i at 1, so the question is asked again on the next
                                // call.
                                if (ret == -1 || ret == 1) {
                                    selectio = 100;
                                }

                                if (ret == 0) {
                                    score[move]++;
                                    cash[move] -= action[type];
                                    playerStat[random][3] = move;

                                    if (playerStat[random][4] == 0) {
                                        playerStat[random][4]++;
                                    }
                                    resetTime("恭喜你获得土地一块!", -1, true);
                                    selectio = 100;
                                }
                                break;
                            }
                        }

                        break;
                    }
                    case 2: {
                       switch (i) {
                            case 0: {
                                if (cash[move] - action[type] < 0) {
                                    resetTime("你的钱不够升级!", -1,  true);
                                    selectio = 100;
                                } else {
                                    resetTime("是否升级此地? " + action[type] + "元", -1, 
                                            true);
                                    i = 1;
                                }
                                break;
                            }
                            case 1: {
                                if (canDo) {
                                    return;
                                }
                                byte ret;
                                if (atk) {
                                    ret = runMenu(true, g, playerName.length, playerName,2, 30, 50, true, true);
                                } else {
                                    ret = 0;
                                }

                                if (ret == -1 || ret == 1) {
                                    selectio = 100;
                                }
                                if (ret == 0) {
                                    cash[move] -= action[type];
                                    playerStat[random][4]++;
                                    selectio = 100;
                                }
                                break;
                            }
                        }

                        break;
                    }

                    case 3: {
                        switch (i) {
                            case 0: {
                                resetTime("此地为" + roles[p] + "所有," + "请付" + hurt[type] + "元", -1, 
                                        true);
                                i = 1;
                                break;
                            }

                            case 1: {
                                if (canDo) {
                                    return;
                                }
                                if (getAg(move, 8)) {
                                    if (atk) {
                                        resetTime("是否使用免费卡?", -1, true);
                                        i = 2;
                                    } else {
                                        // Computer players for whom getAg(move, 8) holds go
                                        // straight to regAniForClose and pay nothing. Only the
                                        // human is asked first.
                                        regAniForClose((int) move, 8);
                                        selectio = 100;
                                    }
                                } else {
                                    final boolean ret = removeM(move, hurt[type], p);
                                    if (ret) {
                                    loseTime((byte) 99, centerX >> 1, centerY >> 1);
                                    }
                                    selectio = 100;
                                }
                                break;
                            }

                            case 2: {
                                if (canDo) {
                                    return;
                                }
                                byte ret = runMenu(true, g, playerName.length, playerName, 2, 30, 50, true, true);
                                    if (ret == -1 || ret == 1) {
                                    final boolean isOut = removeM(move, hurt[type], p);
                                    if (isOut) {
                                        loseTime((byte) 99, centerX >> 1, centerY >> 1);
                                    }
                                    selectio = 100;
                                } else if (ret == 0) {
                                    regAniForClose((int) move, 8);
                                    selectio = 100;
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
                switch (selectio) {
                    // Unlike key 20, landing on one's own cell here offers no upgrade.
                    case 0: {
                        if (p < 0) {
                            selectio = 1;
                        } else if (p == move) {
                            selectio = 100;
                        } else {
                            selectio = 3;
                        }
                        break;
                    }
                    case 1: {
                        switch (i) {
                            case 0: {
                                if (cash[move] - buildPrice[type] < 0) {
                                    resetTime("你的钱不够!", -1, true);
                                    selectio = 100;
                                } else {
                                    resetTime("是否购买此地? " + buildPrice[type] + "元", -1, true);
                                    i = 1;
                                }
                                break;
                            }
                            case 1: {
                                if (canDo) {
                                    return;
                                }
                                byte ret;
                                if (atk) {
                                    ret = runMenu(true, g, playerName.length, playerName, 2, 30, 50, true, true);
                                } else {
                                    ret = 0;
                                }

                                if (ret == -1 || ret == 1) {
                                    selectio = 100;
                                }

                                if (ret == 0) {
                                    score[move]++;
                                    cash[move] -= buildPrice[type];
                                    playerStat[random][3] = move;

                                    // Only a lot at level 0 gets a building type chosen. A lot
                                    // bought back at a higher level keeps its stored type and
                                    // level.
                                    if (playerStat[random][4] == 0) {
                                        playerStat[random][4]++;
                                        resetTime("请选择建盖类型", -1, true);
                                        i = 2;
                                    } else {
                                        selectio = 100;
                                    }
                                }

                                break;
                            }

                            case 2: {
                                if (canDo) {
                                    return;
                                }

                                byte ret = -1;

                                // computer players pick a building type at random
                                if (atk) {
                                    ret = runMenu(true, g, mapName.length, mapName, 2, 30, 50, true, false);
                                } else {
                                    // Math.abs of Integer.MIN_VALUE stays negative, so this can
                                    // yield a negative index. The range check below then returns
                                    // without advancing, and the next call draws again.
                                    ret = (byte) (Math.abs(rnd.nextInt()) % mapName.length);
                                }

                                // An out-of-range choice leaves i at 2, so the type question
                                // repeats on the next call.
                                if (ret < 0 || ret >= mapName.length) {
                                    return;
                                }

                                playerStat[random][5] = ret;

                                selectio = 100;
                                break;
                            }
                        }
                        break;
                    }

                    case 2: {
                        selectio = 100;
                        break;
                    }

                    case 3: {
                        switch (playerStat[random][5]) {
                            case 0: {
                                switch (i) {
                                    case 0: {
                                        // restDays is both the rest length and the fee multiplier.
                                        // For example, 3 days with oMap[type] of 200 costs 600. It
                                        // lives in a field because step 1 or 2 reads it on a later
                                        // call.
                                        restDays = (byte) (Math.abs(rnd.nextInt()) % 6 + 1);
                                        resetTime(roles[p] + "的" + mapName[0] + "进来休息" 
                                                + restDays + "天", -1, true);
                                        resetTime("付给" + roles[p] + "" + restDays * oMap[type] 
                                                + "元", -1, true);
                                        i = 1;
                                        break;
                                    }

                                    case 1: {
                                        if (canDo) {
                                            return;
                                        }
                                        if (getAg(move, 8)) {
                                            if (atk) {
                                                resetTime("是否使用免费卡?", -1, true);
                                                i = 2;
                                            } else {
                                                regAniForClose((int) move, 8);
                                                selectio = 100;
                                            }
                                        } else {
                                            // Paying also starts a rest: slot 8 gets the day count
                                            // and slot 7 is set to 3 for nextTurn to count down.
                                            // The card path skips both the fee and the rest, and
                                            // an eliminated player gets no rest.
                                            final boolean isOut = removeM(move, oMap[type] * restDays, p);

                                            if (isOut) {
                                                loseTime((byte) 99, centerX >> 1, centerY >> 1);
                                            } else {
                                                oCard[move][8] = restDays;
                                                oCard[move][7] = 3;
                                            }
                                            selectio = 100;
                                        }
                                        break;
                                    }

                                    case 2: {
                                        if (canDo) {
                                            return;
                                        }

                                        byte ret = runMenu(true, g, playerName.length, playerName, 2, 30, 50, true, true);

                                        if (ret == -1 || ret == 1) {
                                            boolean isOut = removeM(move, oMap[type] * restDays, p);

                                            if (isOut) {
                                                loseTime((byte) 99, centerX >> 1, centerY >> 1);
                                            } else {
                                                oCard[move][8] = restDays;
                                                oCard[move][7] = 3;
                                            }

                                            selectio = 100;
                                        } else if (ret == 0) {
                                            regAniForClose((int) move, 8);
                                            selectio = 100;
                                        }

                                        break;
                                    }
                                }
                                break;
                            }

                            case 1: {
                                switch (i) {
                                    case 0: {
                                        // The multiplier is kept in t for the payment step on a
                                        // later call. It is cleared to 0 once the cell is done.
                                        t = Math.abs(rnd.nextInt()) % 6 + 1;
                                        resetTime(roles[p] + "的" + mapName[1] + "你的消费倍数为"+ t + ",付给" + roles[p] + t * oMap[type] + "元", -1, true);
                                        i = 1;
                                        break;
                                    }

                                    case 1: {
                                        if (canDo) {
                                            return;
                                        }

                                        if (getAg(move, 8)) {
                                            if (atk) {
                                                resetTime("是否使用免费卡?", -1, true);
                                                i = 2;
                                            } else {
                                                regAniForClose((int) move, 8);
                                                selectio = 100;
                                            }
                                        } else {
                                            final boolean isOut = removeM(move, oMap[type] * t, p);
                                            if (isOut) {
                                                loseTime((byte) 99, centerX >> 1, centerY >> 1);
                                            }
                                            selectio = 100;
                                        }
                                        break;
                                    }

                                    case 2: {
                                        if (canDo) {
                                            return;
                                        }

                                        byte ret = runMenu(true, g, playerName.length, playerName, 2, 30, 50, true, true);

                                        if (ret == -1 || ret == 1) {
                                            boolean isOut = removeM(move, oMap[type] * t, p);
                                            if (isOut) {
                                                loseTime((byte) 99, centerX >> 1, centerY >> 1);
                                            }
                                            selectio = 100;
                                        } else if (ret == 0) {
                                            regAniForClose((int) move, 8);
                                            selectio = 100;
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
        if (selectio == 100) {
            // Waits for the last message before clearing the per-cell state. Setting selectio to
            // -1 makes the next call read a new cell.
            if (canDo) {
                return;
            }
            selectio = -1;
            i = 0;
            p = -1;
            type = 0;
            random = -1;
            k = -1;
            resetTurn();
            t = 0;
        }
    }

    /**
     * Takes up to "have" from player index and gives it to driverId. It returns true only when the
     * payer is eliminated. The payment is capped at the payer's cash: with cash 300 and a fee of
     * 500, only 300 moves and the payer is left with 0, which eliminates them. Paying exactly all
     * of one's cash eliminates the player as well.
     */
    public boolean removeM(int index, long have, int driverId) {
        if (cash[index] <= have) {
            have = cash[index];
        }

        cash[index] -= have;
        // Only payees 0 and 1 are credited. For any other driverId the amount is deducted and not
        // credited to anyone.
        if (driverId >= 0 && driverId < 2) {
            cash[driverId] += have;
        }

        if (cash[index] <= 0) {
            cash[index] = 0;
            iflose[index] = false;
            countPlayer--;
            dMap(false, (byte) index, current);
            // Every cell the loser owned gets its owner set back to -1, so the next visitor finds
            // it unowned and can buy it.
            for (int i = 0; i < playerStat.length; i++) {
                if (playerStat[i][3] == index) {
                    playerStat[i][3] = -1;
                }
            }

            return true;
        }

        return false;
    }

}
