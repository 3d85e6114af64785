import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class MainScreen extends FullCanvas
implements Runnable
{
  private boolean running = true;

  private Player player;

  private byte stage;

  private byte level;

  private final boolean bgEnabled;

  // Width of a CJK glyph, falling back to 18 when the font reports none
  private static final int cjkCharWidth = MainScreen.font.charWidth('\u56fd') == 0 ? 18 : MainScreen.font.charWidth('\u56fd');

  private static final int fontHeight = MainScreen.font.getHeight();

  private Random random;

  private int mapWidth;

  private byte[][] cards;

  private short screenWidth;

  private short screenHeight;

  private byte currentCard;

  private byte col;

  private byte cellY;

  private final byte edgeMargin;

  private byte animState;

  private byte badgeCount;

  private boolean flip;

  private byte currentPlayer;

  private byte[] buttonStates;

  private byte[][] cellState;

  private byte activeCount;

  private boolean[] playerActive;

  private short healthPoints;

  private long[] balances;

  private long[] cardValues;

  private int[] buildCount;

  private int[] couponCounts;

  private byte[][] cardCounts;

  private byte[] cardTypes;

  private int dice2;

  private final byte cardLimit;

  private byte menuPhase;

  private byte attackPower;

  private final byte aiLevel2;

  private Image[] images;

  public boolean busy;

  public byte[][] buildingInfo;

  public byte[][] boardCells;

  public byte[] boardMap;

  public byte actionMode;

  public int hitCell;

  public int activeCell;

  public final boolean[] enabledItems;

  public int timer;

  public int remaining;

  public int lineOffset;

  public String[] fileNames;

  public byte lastKey2;

  public String lastMessage;

  public boolean[] checked;

  public String[] buttonLabels;

  public byte buttonIndex;

  public boolean hasSave;

  public byte eventType;

  public String[] labels;

  public String[] buildingNames;

  public String[] cardInfoLines;

  public int lastRoll;

  public boolean[] enabledOwners;

  public boolean waiting;

  public boolean cardActive2;

  public int pendingAction;

  public short year;

  public short month;

  public short day;

  public String helpText;

  public String[] actorNames;

  public String[] cardNames;

  public String[][][] messageTable;

  // Picks a card for a computer player to use, or returns -1 if none fits
  public byte chooseCpuCard(int who)
  {
    byte result = (byte)-1;
    prepareSelection(who);
    if (dice2 <= 0)
      return result;
    hitCell = -1;
    activeCell = -1;
    actionMode = -1;
    // Sets how many random draws to try. The post-decrement runs the body j + 1 times, e.g. 3 held
    // types and 11 card names give 33, so 34 draws.
    int j = dice2 * cardNames.length / 1;
    do
    {
      byte type = cardTypes[(Math.abs(random.nextInt()) % dice2)];
      if (enabledItems[type])
        switch (type)
        {
        case 3:
          // Tried on 2 draws in 10, so this card stays rare.
          if (Math.abs(random.nextInt()) % 10 < 2)
          {
            for (int k = 1; k <= 6; k++)
            {
              // Field 1 of the player's state sets the direction: 0 looks backward and wraps below
              // 0, anything else looks forward. Example: on cell 2 of 40 with k = 5, the result is
              // 37.
              int cell = cellState[who][1] == 0 ? (currentCard - k < 0 ? boardCells.length + (currentCard - k) : currentCard - k) : (currentCard + k) % boardCells.length;
              if ((cell < 0) || (cell >= boardCells.length))
              {
                logLine("error 3 in cpuSelectCard(int who)");
                System.exit(0);
              }
              // A target cell qualifies only if nobody is marked on it (field 9 is 0) and it holds
              // no item (field 4 is -1).
              if ((boardCells[cell][9] != 0) || (boardCells[cell][4] != -1))
                continue;
              result = type;
              activeCell = cell;
              break;
            }
          }
          break;
        case 5:
          // Chosen on 1 draw in 10.
          if (Math.abs(random.nextInt()) % 10 == 0)
            result = type;
          break;
        case 10:
          byte bc2 = boardCells[currentCard][5];
          // The card applies only to a type-20 or type-21 building that has an owner other than
          // this player.
          if ((bc2 >= 0) && (bc2 < buildingInfo.length) && ((buildingInfo[bc2][0] == 20) || (buildingInfo[bc2][0] == 21)) && (buildingInfo[bc2][3] >= 0) && (buildingInfo[bc2][3] != who))
          {
            result = type;
            hitCell = bc2;
          }
          break;
        case 7:
          // Look for a nearby cell from which an active, free player can be reached
          for (int i1 = -5; i1 <= 5; i1++)
          {
            // Java's % keeps the sign of the left side, so a step back past cell 0 comes out
            // negative and is wrapped here, e.g. cell 2 minus 5 on 40 cells gives -3, then 37.
            int cell = (currentCard + i1) % boardCells.length;
            if (cell < 0)
              cell = boardCells.length + cell;
            if ((cell < 0) || (cell >= boardCells.length))
            {
              logLine("error 3 in cpuSelectCard(int who)");
              System.exit(0);
            }
            if (cell != currentCard)
            {
              updateHighlights(boardCells[cell][1], boardCells[cell][2]);
              // updateHighlights fills enabledOwners. Entry 0 gates the check, and entry n stands
              // for player n - 1 in cellState.
              if (enabledOwners[0])
              {
                for (int owner = 1; owner < enabledOwners.length; owner++)
                {
                  if ((enabledOwners[owner]) && (cellState[(owner - 1)][7] == 0))
                  {
                    activeCell = cell;
                    // Returns at once, so result and the do-while are bypassed for this card.
                    return type;
                  }
                }
              }
            }
          }
          break;
        case 6:
          for (int l = 1; l <= 7; l++)
          {
            // The direction test is the reverse of card 3: here field 1 equal to 1 means looking
            // backward.
            int cell = cellState[who][1] == 1 ? (currentCard - l < 0 ? boardCells.length + (currentCard - l) : currentCard - l) : (currentCard + l) % boardCells.length;
            if ((cell < 0) || (cell >= boardCells.length))
            {
              logLine("error 3 in cpuSelectCard(int who)");
              System.exit(0);
            }
            if (boardCells[cell][4] != 3)
              continue;
            result = type;
            activeCell = cell;
            break;
          }
          break;
        case 4:
          byte bc = boardCells[currentCard][5];
          // The card applies only to a type-20 building the player owns whose level is still below
          // the last index of cardValues.
          if ((bc >= 0) && (bc < buildingInfo.length) && (buildingInfo[bc][0] == 20) && (buildingInfo[bc][3] == who) && (buildingInfo[bc][4] < cardValues.length - 1))
            result = (byte)4;
          break;
        }
      if (result >= 0)
        break;
    }
    while (j-- > 0);
    return result;
  }

  // Runs the effect of the card chosen in actionMode step by step
  public void processTurn(Graphics g)
  {
    if ((busy) || (waiting))
      return;
    // The first call only queues the card's opening message. The effect itself starts on the next
    // call, with timer set to 0.
    if (timer == -1)
    {
      enqueueMessage(messageTable[actionMode][0][currentPlayer], currentPlayer, true);
      timer = 0;
      return;
    }

    switch (actionMode)
    {
    case 6:
      switch (timer)
      {
      case 0:
        if (lastRoll < 0)
        {
          setPhase(1);
          break;
        }
        // Result 1 means the piece has finished its walk; result 0 means it is still moving.
        switch (stepPiece())
        {
        case 0:
          boardCells[currentCard][4] = -1;
          break;
        case 1:
          boardCells[currentCard][4] = -1;
          removeCard(currentPlayer, actionMode);
          timer = 1;
          break;
        }
        break;
      case 1:
        // Waits 10 calls before the effect finishes.
        remaining += 1;
        if (remaining >= 10)
        {
          setPointOwner(-1, currentPlayer);
          timer = 100;
          remaining = 0;
        }
      }

      break;
    case 3:
      switch (timer)
      {
      case 0:
        if (lastRoll < 0)
        {
          setPhase(2);
          break;
        }

        if (moveToward(boardCells[activeCell][1], boardCells[activeCell][2]))
        {
          if (placeItem(boardMap[(cellY * mapWidth + col)], (byte)3))
          {
            timer = 1;
            removeCard(currentPlayer, actionMode);
          }
          else
          {
            timer = 1;
            enqueueMessage(cardNames[actionMode] + "不能在此添加", -1, true);
          }
        }
        break;
      case 1:
        remaining += 1;
        if (remaining >= 10)
        {
          setPointOwner(-1, currentPlayer);
          timer = 100;
          remaining = 0;
        }
      }

      break;
    case 4:
      // Hands control to menu phase 3 with event 1 and skips the common reset below.
      menuPhase = 3;
      eventType = 1;
      badgeCount = 0;
      removeCard(currentPlayer, actionMode);
      timer = -1;
      actionMode = -1;
      return;
    case 5:
      turnAround(currentPlayer);
      setPointOwner(-1, currentPlayer);
      removeCard(currentPlayer, actionMode);
      timer = 100;
      break;
    case 10:
      // Ownership moves to the current player, so the old owner's house count drops by one and the
      // new one's rises by one; the old owner index must be 0 or more, which chooseCpuCard checks
      // before picking this card.
      buildCount[buildingInfo[hitCell][3]] -= 1;
      buildingInfo[hitCell][3] = currentPlayer;
      buildCount[currentPlayer] += 1;
      // A building taken over at level 0 is raised to level 1.
      if (buildingInfo[hitCell][4] == 0)
        buildingInfo[hitCell][4]++;

      if (buildingInfo[hitCell][0] == 21)
        buildingInfo[hitCell][5] = (byte)(Math.abs(random.nextInt()) % buildingNames.length);
      removeCard(currentPlayer, actionMode);
      timer = 100;
      break;
    case 7:
      switch (timer)
      {
      case 0:
        if (lastRoll < 0)
        {
          setPhase(2);
          break;
        }

        if (moveToward(boardCells[activeCell][1], boardCells[activeCell][2]))
          timer = 1;
        break;
      case 1:
        // Charge every other free player whose bit is set on the target cell
        int isSuccess = 0;
        // Guards the boardMap value before it is used as an index into boardCells.
        if ((boardMap[(cellY * mapWidth + col)] >= 0) && (boardMap[(cellY * mapWidth + col)] < boardCells.length))
        {
          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x1) == 1)
          {
            if (cellState[0][7] == 0)
            {
              if (currentPlayer != 0)
              {
                enqueueMessage("收取" + actorNames[0] + (balances[0] / 5L) + "元", -1, true);

                if (hasCards(0, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  showActionHint(0, 8);
                }
                else
                {
                  if (collectPayment(0, balances[0] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[actionMode][1][0], 0, true);
                }

                isSuccess = 1;
              }

            }

          }

          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x2) == 2)
          {
            if (cellState[1][7] == 0)
            {
              if (currentPlayer != 1)
              {
                enqueueMessage("收取" + actorNames[1] + (balances[1] / 5L) + "元", -1, true);

                if (hasCards(1, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  showActionHint(1, 8);
                }
                else
                {
                  if (collectPayment(1, balances[1] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[actionMode][1][1], 1, true);
                }

                isSuccess = 1;
              }

            }

          }

          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x4) == 4)
          {
            if (cellState[2][7] == 0)
            {
              if (currentPlayer != 2)
              {
                enqueueMessage("收取" + actorNames[2] + (balances[2] / 5L) + "元", -1, true);

                if (hasCards(2, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  showActionHint(2, 8);
                }
                else
                {
                  if (collectPayment(2, balances[2] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[actionMode][1][2], 2, true);
                }

                isSuccess = 1;
              }

            }

          }

          if ((boardCells[boardMap[(cellY * mapWidth + col)]][9] & 0x8) == 8)
          {
            if (cellState[3][7] == 0)
            {
              if (currentPlayer != 3)
              {
                enqueueMessage("收取" + actorNames[3] + (balances[3] / 5L) + "元", -1, true);

                if (hasCards(3, 8))
                {
                  enqueueMessage("免费卡生效", -1, true);
                  showActionHint(3, 8);
                }
                else
                {
                  if (collectPayment(3, balances[3] / 5L, currentPlayer))
                    spawnEffect((byte)99, screenWidth >> 1, screenHeight >> 1);

                  enqueueMessage(messageTable[actionMode][1][3], 3, true);
                }

                isSuccess = 1;
              }

            }

          }

        }

        if (isSuccess != 0)
        {
          timer = 2;
          removeCard(currentPlayer, actionMode);
        }
        else
        {
          timer = 2;
          enqueueMessage(cardNames[activeCell] + "不能在此使用", -1, true);
        }break;
      case 2:
        if (hasElapsed(10))
        {
          setPointOwner(-1, currentPlayer);
          timer = 100;
        }break;
      }

      break;
    }if (timer == 100)
    {
      setPhase(-1);
      timer = -1;
      actionMode = -1;
      hitCell = -1;
      activeCell = -1;
      remaining = 0;
      eventType = 0;
      menuPhase = 3;
    }
  }

  /**
   * Counts calls in lineOffset and returns true on every count-th call, e.g. count 10 gives false
   * nine times, then true, then starts again.
   */
  public boolean hasElapsed(int count)
  {
    lineOffset += 1;
    if (lineOffset >= count)
    {
      lineOffset = 0;
      return true;
    }
    return false;
  }

  private void paintMainMenu(Graphics g)
  {
    byte result = 0;
    // flip selects the human menu; otherwise the computer picks a card. Results 0 and 1 lead to
    // menu phases 3 and 4.
    if (flip)
      result = runMenu(true, g, fileNames.length, fileNames, 2, 24, 36, false, false);
    else
    {
      actionMode = chooseCpuCard(currentPlayer);
      result = actionMode >= 0 ? (byte)1 : 0;
    }
    if ((result == 0) || (result == 1))
    {
      menuPhase = (byte)(3 + result);
      eventType = 0;
      return;
    }

    switch (pendingAction)
    {
    // -6 and -7 are the FullCanvas left and right soft key codes.
    case -6:
      cardActive2 = false;
      menuPhase = 1;
      // 9999 means "no key pending", so a key press is handled only once.
      pendingAction = 9999;
      break;
    case -7:
      cardActive2 = false;
      menuPhase = 2;
      pendingAction = 9999;
    }
  }

  public void paintPlayerInfo(Graphics g)
  {
    drawPanel(g, 0, 0, screenWidth, screenHeight, 16768844, false);

    int offset = 6;
    int s = 8;
    int lines = 3;
    g.setClip(0, 0, screenHeight, screenHeight);
    g.setColor(0);
    lastMessage = "状态:";
    // Field 7 of the player's state is the status and field 8 is the days left in it.
    switch (cellState[buttonStates[lastKey2]][7])
    {
    case 0:
      lastMessage += "行走中";
      break;
    case 1:
      lastMessage += "住院中";
      break;
    case 2:
      lastMessage += "坐牢中";
      break;
    case 3:
      lastMessage += "住旅馆中";
    }

    lastMessage += "还剩" + cellState[buttonStates[lastKey2]][8] + "天";

    g.drawString(actorNames[buttonStates[lastKey2]], offset + 35 - 15 + 21 + 5, s + fontHeight, 4 | 16);

    g.drawString("金钱:" + balances[buttonStates[lastKey2]], offset, lines + s + 21 + 10, 4 | 16);
    g.drawString("房屋:" + buildCount[buttonStates[lastKey2]], offset, 1 * (lines + fontHeight + 3) + s + 21 + 10, 4 | 16);
    g.drawString("点卷:" + couponCounts[buttonStates[lastKey2]], offset, 2 * (lines + fontHeight + 3) + s + 21 + 10, 4 | 16);

    g.drawString("物价指数:" + healthPoints, offset, 3 * (lines + fontHeight + 3) + s + 21 + 10, 4 | 16);

    // The card list is built once per shown player. It is rebuilt only after checked is cleared
    // when the player leaves or switches.
    if (!checked[buttonStates[lastKey2]])
    {
      checked[buttonStates[lastKey2]] = true;
      prepareSelection(buttonStates[lastKey2]);
      if (dice2 > 0)
      {
        for (int i = 0; i < dice2; i++)
          cardInfoLines[i] = cardNames[cardTypes[i]] + "×" + cardCounts[buttonStates[lastKey2]][cardTypes[i]];
      }
      else
      {
        // With no cards, one placeholder line is shown, so the list has one entry.
        dice2 = 1;
        cardInfoLines[0] = "没有卡片";
      }
    }
    drawArrows(g, 4, 11, 119, 11, true);
    drawSoftKeys(g, "", "返回", 0);
    switch (pendingAction)
    {
    case -7:
      cardActive2 = false;
      checked[buttonStates[lastKey2]] = false;
      lastKey2 = 0;
      menuPhase = 0;
      pendingAction = 9999;
      break;
    case -3:
      cardActive2 = false;
      checked[buttonStates[lastKey2]] = false;
      // Left and right keys cycle through the level slots and skip inactive players, wrapping at
      // both ends.
      do
      {
        lastKey2 = (byte)(lastKey2 - 1);
        if (lastKey2 < 0)
          lastKey2 = (byte)(level - 1);
      }
      while (!playerActive[buttonStates[lastKey2]]);
      pendingAction = 9999;
      break;
    case -4:
      cardActive2 = false;
      checked[buttonStates[lastKey2]] = false;
      do
      {
        lastKey2 = (byte)(lastKey2 + 1);
        if (lastKey2 == level)
          lastKey2 = 0;
      }
      while (!playerActive[buttonStates[lastKey2]]);
      pendingAction = 9999;
    }
  }

  public void paintSettings(Graphics g)
  {
    switch (attackPower)
    {
    case 0:
      g.setClip(0, 0, screenWidth, screenHeight);
      drawPanel(g, 0, 0, screenWidth, screenHeight, 16768844, false);
      for (byte i = 0; i < buttonLabels.length; i++)
      {
        g.setColor(0);
        if (i == buttonIndex)
          g.setColor(16711680);
        g.drawString(buttonLabels[i], screenWidth >> 1, 10 + i * 20, 16 | 1);
      }

      drawSoftKeys(g, "确定", "返回", 0);
      switch (pendingAction)
      {
      // 53 is the code of the 5 key, which works the same as the left soft key.
      case 53:
      case -6:
        switch (buttonIndex)
        {
        case 2:
          if (saveRecord())
            enqueueMessage("保存成功", -1, true);

          break;
        case 3:
          buttonIndex = 0;
          setState((byte)1, -1);
          break;
        case 1:
          attackPower = 1;
          break;
        case 0:
          buttonIndex = 0;
          menuPhase = 0;
        }

        break;
      case -2:
        if (buttonIndex == buttonLabels.length - 1)
          buttonIndex = 0;
        else
          buttonIndex = (byte)(buttonIndex + 1);
        break;
      case -1:
        if (buttonIndex == 0)
          buttonIndex = (byte)(buttonLabels.length - 1);
        else
          buttonIndex = (byte)(buttonIndex - 1);
        break;
      case -7:
        buttonIndex = 0;
        menuPhase = 0;
      }

      // Any key is used up after one frame, even when nothing handled it.
      pendingAction = 9999;
      break;
    case 1:
      if (drawScrollView(g, helpText, "说明"))
        attackPower = 0;
      break;
    }
  }

  public boolean saveRecord()
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // loadRecord must read the fields in this same order. Only players 0 and 1 are written.
      dos.writeByte(stage);
      dos.writeByte(level);
      dos.writeByte(activeCount);
      dos.writeShort(healthPoints);
      dos.writeShort(year);
      dos.writeShort(month);
      dos.writeShort(day);
      for (int i = 0; i < 2; i++)
      {
        dos.writeByte(buttonStates[i]);
        dos.writeBoolean(playerActive[i]);
        dos.writeLong(balances[i]);
        dos.writeInt(buildCount[i]);
        dos.writeInt(couponCounts[i]);
        for (int w = 0; w < cardCounts[i].length; w++)
          dos.writeByte(cardCounts[i][w]);

        for (int w = 0; w < cellState[i].length; w++)
          dos.writeByte(cellState[i][w]);

      }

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
      // The bytes are copied out before the streams are closed.
      byte[] buf = baos.toByteArray();

      dos.close();
      baos.close();
      RecordStore rs = RecordStore.openRecordStore("baichi999", true);
      // The first record added gets id 1, so later saves overwrite id 1.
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
      return false;
    }

    return true;
  }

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
        // Only the first byte is read back, and it sets hasSave.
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
    return true;
  }
}
