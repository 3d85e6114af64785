import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class MainScreen extends FullCanvas implements Runnable {

    private Player player;
    private final boolean bgEnabled;

    private static final int fontHeight = smallFont.getHeight();

    private int mapWidth;
    private short screenWidth;
    private short screenHeight;

    private byte difficulty;

    private final byte maxSteps;

    private final short[] initScoreA;

    private long[] cardValues;

    /**
     * Number of cards each player owns of each type:
     * cardCounts[playerIndex][cardIndex]
     */
    private byte[][] cardCounts;

    private Image[] buttonImages2;

    public boolean busy;

    /**
     * Pending key code; 9999 once it has been handled.
     */
    public int pendingAction;

    public boolean autoAdvance;

    public int autoTimer;

    /**
     * Text shown in the dialog box.
     */
    public String currentMessage;

    /**
     * Number of lines of currentMessage already skipped in the dialog box.
     */
    public int aiLevel;
    public int afterDelay;
    private final byte[] diceFaces;
    private int boardWidthPx;
    private int amountLeft;

    /**
     * Maximum number of characters on one line of the dialog box.
     */
    private int charsPerLine;

    public int bankTurns;
    public int lastFrame;
    private int footerY;
    private int adjustment;
    public byte[] daysInMonth;
    public short year;
    public short month;
    public short day;

    public String[] cardNames;

    public void drawText(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawPanel(graphics, 8, 20, this.boardWidthPx, this.amountLeft, 14747655, true); // Paint dialog box's border
        // Background is inset 3 px each side horizontally and 2 px vertically from the border
        // panel.
        drawPanel(graphics, 11, 22, this.boardWidthPx - 6, this.amountLeft - 4, 16768844, true); // Paint dialog box's background

        /**
         * Draw the selected image just below the dialog box
         */
        if(afterDelay >= 0 && afterDelay < buttonImages2.length){
            // Drawn only when afterDelay is a valid index into buttonImages2, placed at the bottom
            // edge of the border panel.
            drawHead2(graphics, afterDelay, 8, 20 + amountLeft);
        }

        int lineCount = 0, lineNum = 0;
        int charIndex;

        // Skip the lines that have already been shown
        for (charIndex = 0; charIndex < currentMessage.length() && lineCount / 1 < aiLevel; charIndex++) {
            lineNum++;
            if (lineNum >= charsPerLine || currentMessage.charAt(charIndex) == '\n') {
                lineCount++;
                lineNum = 0;
            }
        }

        // The skip loop reached the end of the message only when every line has been shown, so the
        // dialog closes, its state is reset and the next queued message, if any, is started.
        if (charIndex < currentMessage.length()) { //Paint text
            graphics.setColor(14747655);
            // Only one line is drawn (mi = 1): the first line not yet shown, offset inside the box
            // by diceFaces[1] and diceFaces[2].
            drawWrappedText(graphics, currentMessage, 8 + diceFaces[1], 20 + diceFaces[2], charIndex, 1, charsPerLine);
        } else {
            this.aiLevel = 0;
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

            // A line is flushed on reaching tw characters, on '\n', or at the last character, so a
            // final partial line is still drawn.
            if (byteNum >= tw || msg.charAt(tmi) == '\n' || tmi >= msg.length() - 1) {
                graphics.drawString(str, x, y + index * (this.diceFaces[0] + fontHeight), 0);
                index++;
                byteNum = 0;
                str = "";
            }

            // The '&' has already been counted towards the current line before the count is reset.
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
        // Counts wrapped lines and skips them while lines / 1000 is below bankTurns, so each unit
        // of bankTurns skips 1000 lines; with bankTurns 0 nothing is skipped.
        for (i = 0; i < msg.length() && byteNum / 1000 < this.bankTurns; i++) {
            if( msg.charAt(i) == '&' ){ byteNumInLine = 0; }

            byteNumInLine++;
            if (byteNumInLine >= this.adjustment || msg.charAt(i) == '\n') {
                byteNum++;
                byteNumInLine = 0;
            }

        }

        if (i < msg.length()) {
            graphics.setColor(16777215);
            // The text starts at footerY and rises as lastFrame grows, up to 1000 lines at a time.
            drawWrappedText(graphics, msg, 20, this.footerY - this.lastFrame, i, 1000, this.adjustment);
        }

        /**
         * Scroll the text up each frame
         */
        lastFrame += 2;

        /**
         * Paint the header and footer bands black so that the scrolling text doesn't show there
         */
        graphics.setColor(0);
        // The 30 px bands are painted after the text so that scrolled text is hidden under the
        // header and the soft-key row.
        graphics.fillRect(0, 0, this.screenWidth, 30);
        graphics.fillRect(0, this.screenHeight - 30, this.screenWidth, 30);

        /**
         * Paint the header/footer texts.
         */
        drawSoftKeys(graphics, "", "\u8fd4\u56de", 16777215);
        graphics.setColor(16777215);
        // 0x10 | 1 is TOP | HCENTER, centring the header horizontally.
        graphics.drawString(header, screenWidth >> 1, 10, 0x10 | 1);

        /**
         * Handle the pending key input
         */
        switch (pendingAction) {
            // Closing resets both scroll counters, so the next call starts from the top.
            case -7:
                this.bankTurns = 0;
                this.lastFrame = 0;
                pendingAction = 9999;
                return true;
            case -6:
            case -2:
            case 53:
                // These keys jump 20 px ahead on top of the normal 2 px per frame; -1 moves back
                // 40 px.
                this.lastFrame += 20;
                pendingAction = 9999;
                break;
            case -1:
                this.lastFrame -= 40;
                pendingAction = 9999;
                break;
        }

        return false;
    }

    private void drawHighlight(Graphics graphics, int textIndex, String hlStr, int drawX, int drawY, int textInc) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16711680);
        graphics.drawString(hlStr, drawX, drawY, 0x10 | 4);
    }

    private void drawSoftKeys(Graphics graphics, String leftSoftKey, String rightSoftKey, int color) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(color);

        if (leftSoftKey.length() != 0) {
            // 4 | 0x20 is LEFT | BOTTOM; the right key below uses 8 | 0x20, RIGHT | BOTTOM.
            graphics.drawString(leftSoftKey, 2, this.screenHeight - 3, 4 | 0x20);
        }

        if (rightSoftKey.length() != 0) {
            graphics.drawString(rightSoftKey, this.screenWidth - 2, this.screenHeight - 3, 8 | 0x20);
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
        // Each count is capped at 9; false is returned and nothing changes when full or when
        // cardId is outside cardNames.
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

    public boolean removeCard(int player, int cardId) {
        // Only players 0 and 1 are accepted, and a count never drops below 0.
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

        // Gregorian leap rule: 2000 is a leap year, 1900 is not. February is reset on every call,
        // so it follows year changes.
        if ((this.year % 4 == 0 && this.year % 100 != 0) || this.year % 400 == 0) {
            this.daysInMonth[1] = 29;
        } else {
            this.daysInMonth[1] = 28;
        }

        // month is 1-based while daysInMonth is 0-based.
        if (this.day > this.daysInMonth[this.month - 1]) {
            this.month++;
            this.day = 1;
            event = 0;
        }

        // On 31 December both checks fire and the returned 1 replaces the 0.
        if (this.month > 12) {
            this.year++;
            this.month = 1;
            event = 1;
        }

        return event;
    }

    /**
     * Outline through the points (x1, x2), (x3, x4) and (x5, x6).
     */
    public void drawTriangle(Graphics graphics, int x1, int x2, int x3, int x4, int x5, int x6, int strokeColor) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(strokeColor);
        graphics.drawLine(x1, x2, x3, x4);
        graphics.drawLine(x3, x4, x5, x6);
        graphics.drawLine(x1, x2, x5, x6);
    }

}
