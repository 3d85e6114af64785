/*
 * Drives the card menu through each card type on map 1 and checks the board, player and money
 * arrays that the game holds. Each test calls game(), which starts a fresh game and keeps the
 * shared arrays in static fields. The test then writes those arrays directly to set up a position.
 * It picks a card with useCard, aims with the arrow keys and FIVE, and waits with humanTurn,
 * message or turnEnd before asserting. The asserts read the array objects fetched at setup, so
 * they see any change the game makes to them in place.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The 卡片 menu on map 1. Cells 15 (22,6) and 16 (20,5) are one step apart; the cursor moves one
 * diagonal step a key (left is (-2,-1), right (+2,+1), up (+2,-1), down (-2,+1)).
 */
public class CardTest {
    static MainScreen screen;
    static int h, cpu;
    /**
     * Rows per player or per cell. cards counts the held cards by type. cells holds an item in
     * column 4 (-1 for none) and a lot index in column 5. state holds the cell in column 0, the
     * facing in 1, the status in 7 and the days left in 8.
     */
    static byte[][] cards, cells, state;

    static void game() throws Exception {
        screen = Emulator.newGame(0, 1);
        h = Emulator.human(screen);
        cpu = 1 - h;
        cards = Emulator.bytes2(screen, "cardCounts");
        cells = Emulator.bytes2(screen, "boardCells");
        state = Emulator.bytes2(screen, "playerPara");
        // Keeps the computer in status 3 for 20 days, so the human can play card after card
        // against the board the test set up.
        Emulator.status(screen, cpu, 3, 20);
        // Facing 0 on cell 15 at (22,6) is the cursor's start, so one LEFT reaches cell 16 at
        // (20,5).
        state[h][1] = 0;
        Emulator.place(screen, h, 15);
    }

    @Test
    public void roadblockStopsTheWalkerThatTheDiceCardSends() throws Exception {
        game();
        // The test grants the card it plays, so useCard finds type 0 in the held list.
        cards[h][0] = 1;
        Emulator.useCard(screen, 0);
        // LEFT aims at cell 16, where card 0 leaves item 0 in column 4.
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.humanTurn(screen);
        assertEquals(0, cells[16][4]);
        assertEquals(0, cards[h][0]);

        // Card 1 opens a list before moving the piece. Two DOWNs pick an entry, and the walk stops
        // on cell 16 with the 谁敢档我去路 message, which uses up the roadblock.
        Emulator.useCard(screen, 1);
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.message(screen, "谁敢档我去路");
        Emulator.waitMenu(screen);
        // RIGHT_SOFT declines the menu raised by the landing, so the turn ends with the human
        // still on 16.
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.turnEnd(screen, h);
        assertEquals(16, state[h][0]);
        assertEquals(-1, cells[16][4]);
        assertEquals(0, cards[h][1]);
    }

    @Test
    public void missileSendsThePlayersInItsDiamondToHospitalAndKnocksALevelOff() throws Exception {
        game();
        cards[h][2] = 1;
        // The human is on 7 and the computer on 9 with its status cleared; only the computer ends
        // up hit.
        Emulator.place(screen, h, 7);
        state[cpu][7] = 0;
        Emulator.place(screen, cpu, 9);
        Emulator.status(screen, cpu, 0, 0);
        // The computer owns two lots: a level 2 lot facing cell 9 and a level 1 lot facing cell 5,
        // with buildCount 2 to match. After the hit, 2 drops to 1 and keeps its owner, 1 drops to
        // 0 and loses its owner, and buildCount falls to 1.
        Emulator.lot(screen, 9)[3] = (byte) cpu;
        Emulator.lot(screen, 9)[4] = 2;
        Emulator.lot(screen, 5)[3] = (byte) cpu;
        Emulator.lot(screen, 5)[4] = 1;
        int[] houses = (int[]) Emulator.get(screen, "buildCount");
        houses[cpu] = 2;
        Emulator.useCard(screen, 2);
        // UP, LEFT, UP aims the missile. The computer is sent to cell 0 in status 1 for 3 days,
        // while the human on 7 is untouched.
        Emulator.press(screen, Emulator.UP);
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.UP);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.humanTurn(screen);
        assertEquals(0, cards[h][2]);
        assertEquals(1, state[cpu][7]);
        assertEquals(3, state[cpu][8]);
        assertEquals(0, state[cpu][0]);
        assertEquals(7, state[h][0]);
        assertEquals(0, state[h][7]);
        assertEquals(1, Emulator.lot(screen, 9)[4]);
        assertEquals(cpu, Emulator.lot(screen, 9)[3]);
        assertEquals(0, Emulator.lot(screen, 5)[4]);
        assertEquals(-1, Emulator.lot(screen, 5)[3]);
        assertEquals(1, houses[cpu]);
    }

    @Test
    public void mineSendsWhoeverLandsOnItToHospital() throws Exception {
        game();
        cards[h][3] = 1;
        Emulator.useCard(screen, 3);
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.humanTurn(screen);
        assertEquals(3, cells[16][4]);
        // A roll of 1 from cell 15 walks onto the mine at cell 16. The human is sent to cell 0 in
        // status 1 for 3 days, and the mine is cleared.
        Emulator.land(screen, 15, 1);
        Emulator.message(screen, "谁家小孩乱丢东西");
        Emulator.turnEnd(screen, h);
        assertEquals(-1, cells[16][4]);
        assertEquals(1, state[h][7]);
        assertEquals(3, state[h][8]);
        assertEquals(0, state[h][0]);
    }

    @Test
    public void stayTurnAroundAndClearingCards() throws Exception {
        game();
        // Type 4 is not granted here, so this relies on the new game's starting hand. The human
        // stays on 15 and is offered the lot again, which RIGHT_SOFT declines.
        Emulator.useCard(screen, 4);
        Emulator.message(screen, "是否购买此地?");
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.turnEnd(screen, h);
        assertEquals(15, state[h][0]);
        assertEquals(0, cards[h][4]);

        Emulator.humanTurn(screen);
        // The computer is released from status 3 and faces forward on cell 16, so the turn-around
        // card has a player to aim at.
        Emulator.status(screen, cpu, 0, 0);
        state[cpu][1] = 0;
        Emulator.place(screen, cpu, 16);
        Emulator.useCard(screen, 5);
        // RIGHT aims at (24,7), where no player stands, so the card is refused and kept. idle
        // waits the message out before more keys are sent.
        Emulator.press(screen, Emulator.RIGHT);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.message(screen, "转向卡不能在此使用");
        Emulator.idle(screen);
        assertEquals(1, cards[h][5]);
        // Two LEFTs go back through (22,6) to (20,5), cell 16. The computer's facing flips to 1,
        // and its column 4 takes the cell's column 8.
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.humanTurn(screen);
        assertEquals(0, cards[h][5]);
        assertEquals(1, state[cpu][1]);
        assertEquals(cells[16][8], state[cpu][4]);

        // Item 0 goes on cell 18 and item 3 on cell 21. Card 6 clears both to -1 without moving
        // the human.
        cells[18][4] = 0;
        cells[21][4] = 3;
        cards[h][6] = 1;
        Emulator.useCard(screen, 6);
        Emulator.humanTurn(screen);
        assertEquals(-1, cells[18][4]);
        assertEquals(-1, cells[21][4]);
        assertEquals(0, cards[h][6]);
        assertEquals(15, state[h][0]);
    }

    @Test
    public void taxRobberyAndEarthGodTakeFromTheOtherPlayer() throws Exception {
        game();
        // The computer, facing forward on cell 16 with its status cleared, is the target of both
        // tax cards granted below.
        state[cpu][1] = 0;
        Emulator.place(screen, cpu, 16);
        Emulator.status(screen, cpu, 0, 0);
        cards[h][7] = 2;
        Emulator.useCard(screen, 7);
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.FIVE);
        // The first tax card is met by the computer's free card: its type 8 count drops to 0 and
        // no money moves.
        Emulator.message(screen, "免费卡生效");
        Emulator.humanTurn(screen);
        assertEquals(0, cards[cpu][8]);
        assertEquals(20000, Emulator.money(screen, cpu));

        Emulator.useCard(screen, 7);
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.FIVE);
        // With no free card left, the second tax card takes 4000: 20000 - 4000 = 16000 for the
        // computer and 20000 + 4000 = 24000 for the human.
        Emulator.message(screen, "收取貂禅4000元");
        Emulator.humanTurn(screen);
        assertEquals(16000, Emulator.money(screen, cpu));
        assertEquals(24000, Emulator.money(screen, h));
        assertEquals(0, cards[h][7]);

        // The computer holds only two of type 3, and FIVE takes one of them, leaving 1 each.
        Arrays.fill(cards[cpu], (byte) 0);
        cards[cpu][3] = 2;
        Emulator.useCard(screen, 9);
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.humanTurn(screen);
        assertEquals(1, cards[cpu][3]);
        assertEquals(1, cards[h][3]);
        assertEquals(0, cards[h][9]);

        Emulator.useCard(screen, 8);
        // A free card played from the menu is refused and kept; RIGHT_SOFT is then pressed before
        // waiting for the turn menu.
        Emulator.message(screen, "免费卡不能在此使用");
        assertEquals(1, cards[h][8]);
        Emulator.idle(screen);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.humanTurn(screen);

        // Card 10 is refused on the human's own lot. On a computer lot with one building, it
        // changes the owner and moves the building count from the computer to the human.
        Emulator.lot(screen, 15)[3] = (byte) h;
        Emulator.lot(screen, 15)[4] = 1;
        Emulator.useCard(screen, 10);
        Emulator.message(screen, "土神卡不能在此使用");
        assertEquals(1, cards[h][10]);
        Emulator.idle(screen);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.humanTurn(screen);
        Emulator.lot(screen, 15)[3] = (byte) cpu;
        ((int[]) Emulator.get(screen, "buildCount"))[cpu] = 1;
        Emulator.useCard(screen, 10);
        Emulator.humanTurn(screen);
        assertEquals(h, Emulator.lot(screen, 15)[3]);
        assertEquals(0, cards[h][10]);
        assertEquals(1, ((int[]) Emulator.get(screen, "buildCount"))[h]);
        assertEquals(0, ((int[]) Emulator.get(screen, "buildCount"))[cpu]);
    }
}
