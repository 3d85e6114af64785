/*
 * Checks landing on land lots on map 1 with rolls of 1 from cell 0 or 1. It covers buying for 200
 * and upgrading for 400, a refused buy when the balance is short, and paying or waiving the 400
 * rent on the other player's lot. It also checks that the computer spends its free card without a
 * prompt.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Map 1: path cell 1 faces the land lot at (8,7), cell 2 the one at (10,8). */
public class LandTest {
    static MainScreen screen;

    @Test
    public void buyThenUpgradeAndRefuseWhenShort() throws Exception {
        screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        // The computer stays in status 3, so only the human moves between these turns.
        Emulator.status(screen, 1 - h, 3, 20);
        Emulator.land(screen, 0, 1);
        Emulator.message(screen, "是否购买此地? 200元");
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.turnEnd(screen, h);
        assertEquals(h, Emulator.lot(screen, 1)[3]);
        assertEquals(1, Emulator.lot(screen, 1)[4]);
        assertEquals(19800, Emulator.money(screen, h));
        assertEquals(1, ((int[]) Emulator.get(screen, "buildCount"))[h]);

        Emulator.humanTurn(screen);
        // The same roll lands on the human's own lot and offers a level for 400: 20000 - 200 - 400
        // = 19400.
        Emulator.land(screen, 0, 1);
        Emulator.message(screen, "是否升级此地? 400元");
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.turnEnd(screen, h);
        assertEquals(2, Emulator.lot(screen, 1)[4]);
        assertEquals(19400, Emulator.money(screen, h));

        Emulator.humanTurn(screen);
        ((long[]) Emulator.get(screen, "balances"))[h] = 100;
        Emulator.land(screen, 1, 1);
        Emulator.message(screen, "你的钱不够!");
        Emulator.turnEnd(screen, h);
        assertEquals(-1, Emulator.lot(screen, 2)[3]);
        assertEquals(100, Emulator.money(screen, h));
    }

    @Test
    public void rentIsPaidUnlessTheHumanUsesAFreeCard() throws Exception {
        screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen), cpu = 1 - h;
        Emulator.status(screen, cpu, 3, 20);
        Emulator.lot(screen, 1)[3] = (byte) cpu;
        Emulator.lot(screen, 1)[4] = 1;
        Emulator.land(screen, 0, 1);
        Emulator.message(screen, "此地为貂禅所有,请付400元");
        Emulator.message(screen, "是否使用免费卡?");
        Emulator.waitMenu(screen);
        // DOWN picks the second entry, so the rent is paid: 20000 - 400 = 19600 and 20000 + 400 =
        // 20400. The free card is kept.
        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.turnEnd(screen, h);
        assertEquals(19600, Emulator.money(screen, h));
        assertEquals(20400, Emulator.money(screen, cpu));
        byte[] cards = Emulator.bytes2(screen, "cardCounts")[h];
        assertEquals(1, cards[8]);

        Emulator.humanTurn(screen);
        Emulator.land(screen, 0, 1);
        Emulator.message(screen, "是否使用免费卡?");
        Emulator.waitMenu(screen);
        // FIVE accepts the free card this time: no money moves and the count drops to 0.
        Emulator.press(screen, Emulator.FIVE);
        Emulator.turnEnd(screen, h);
        assertEquals(19600, Emulator.money(screen, h));
        assertEquals(0, cards[8]);
    }

    @Test
    public void theComputerUsesItsFreeCardWithoutAsking() throws Exception {
        screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen), cpu = 1 - h;
        Emulator.lot(screen, 1)[3] = (byte) h;
        Emulator.lot(screen, 1)[4] = 1;
        byte[] cards = Emulator.bytes2(screen, "cardCounts")[cpu];
        java.util.Arrays.fill(cards, (byte) 0);
        cards[8] = 1;
        Emulator.bytes2(screen, "playerPara")[cpu][1] = 0;
        // The computer faces forward on cell 0, so a roll of 1 puts it on the human's lot facing
        // cell 1.
        Emulator.place(screen, cpu, 0);
        // The computer, holding only the free card, draws twelve times for a card to play, then rolls 1.
        int[] mod = new int[13], val = new int[13];
        java.util.Arrays.fill(mod, 1);
        mod[12] = 6;
        Emulator.status(screen, h, 3, 0);
        Emulator.turnEnd(screen, h);
        Emulator.seed(screen, mod, val);
        Emulator.humanTurn(screen);
        assertEquals(1, Emulator.bytes2(screen, "playerPara")[cpu][0]);
        assertEquals(0, cards[8]);
        // Both balances are unchanged, which shows the rent was waived.
        assertEquals(20000, Emulator.money(screen, h));
        assertEquals(20000, Emulator.money(screen, cpu));
    }
}
