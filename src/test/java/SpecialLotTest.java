/*
 * Covers the special lot beside path cell 15: buying it and picking a building type, then charging
 * a visitor for a hotel stay and for the entertainment centre. Both tests start a new game, and
 * the lot bytes they set or read follow one layout: byte 3 is the owner, and byte 5 is 0 for the
 * hotel and 1 for the entertainment centre.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Map 1: path cell 15 faces the special lot at (24,5). */
public class SpecialLotTest {
    static MainScreen screen;

    @Test
    public void buyingOneAsksForAHotelOrAnEntertainmentCentre() throws Exception {
        screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        Emulator.status(screen, 1 - h, 3, 20);
        Emulator.land(screen, 14, 1);
        Emulator.message(screen, "是否购买此地? 600元");
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.message(screen, "请选择建盖类型");
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.DOWN);
        // DOWN moves to the second choice, which the assertions below show is stored as 1 in byte
        // 5.
        Emulator.press(screen, Emulator.FIVE);
        Emulator.turnEnd(screen, h);
        assertEquals(21, Emulator.lot(screen, 15)[0]);
        assertEquals(h, Emulator.lot(screen, 15)[3]);
        assertEquals(1, Emulator.lot(screen, 15)[4]);
        assertEquals(1, Emulator.lot(screen, 15)[5]);
        // Both players hold 20000 before any charge (17600 + 2400 and 22400 − 2400 in the next
        // test), so this is 20000 minus the 600 price.
        assertEquals(19400, Emulator.money(screen, h));
    }

    @Test
    public void visitorsPayForTheirHotelDaysOrTheEntertainmentMultiplier() throws Exception {
        screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen), cpu = 1 - h;
        Emulator.status(screen, cpu, 3, 20);
        Emulator.lot(screen, 15)[3] = (byte) cpu;
        Emulator.lot(screen, 15)[4] = 1;
        Emulator.lot(screen, 15)[5] = 0;
        // With 2 as the second seeded value the visitor stays 3 days and pays 2400, which is 800 a
        // day.
        Emulator.land(screen, 14, new int[] {6, 6}, new int[] {0, 2});
        Emulator.message(screen, "貂禅的旅馆进来休息3天");
        Emulator.message(screen, "付给貂禅2400元");
        Emulator.message(screen, "是否使用免费卡?");
        Emulator.waitMenu(screen);
        // Turning down the free card lets the full charge go through.
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.turnEnd(screen, h);
        assertEquals(17600, Emulator.money(screen, h));
        assertEquals(22400, Emulator.money(screen, cpu));
        // The visitor is held at the hotel: both status bytes read 3.
        assertEquals(3, Emulator.bytes2(screen, "playerPara")[h][7]);
        assertEquals(3, Emulator.bytes2(screen, "playerPara")[h][8]);

        // Clears the human's status so the next turn can move again.
        Emulator.status(screen, h, 0, 0);
        Emulator.humanTurn(screen);
        Emulator.lot(screen, 15)[5] = 1;
        Emulator.land(screen, 14, new int[] {6, 6}, new int[] {0, 4});
        // With 4 as the second seeded value the multiplier is 5 and the charge 4000, again 800 per
        // unit, so 17600 falls to 13600.
        Emulator.message(screen, "貂禅的娱乐城你的消费倍数为5,付给貂禅4000元");
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.turnEnd(screen, h);
        assertEquals(13600, Emulator.money(screen, h));
        // The entertainment centre does not hold the visitor, so the day count stays 0.
        assertEquals(0, Emulator.bytes2(screen, "playerPara")[h][7]);
    }
}
