/*
 * Forces the round's end onto a month's last day and checks that priceIndex follows the human's
 * balance. At 50000 it rises to 2, which doubles lot 1's rent and the purchase price; at 30000 it
 * returns to 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PriceTest {
    /** The last day of a month, with the human's balance set, so the round's end rescales the prices. */
    static void monthEnd(final MainScreen screen, int h, long balance) throws Exception {
        // The three date fields change on the event thread, so a frame never reads a half-set
        // date.
        Emulator.atomically(new Runnable() {
            public void run() {
                try {
                    Emulator.set(screen, "year", (short) 2026);
                    Emulator.set(screen, "month", (short) 1);
                    Emulator.set(screen, "day", (short) 31);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        ((long[]) Emulator.get(screen, "balances"))[h] = balance;
        // One day left in status 3 lets the computer's turn pass without a move before the round
        // ends.
        Emulator.status(screen, 1 - h, 3, 1);
    }

    @Test
    public void pricesFollowTheRichestPlayerAtTheMonthsEnd() throws Exception {
        final MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        monthEnd(screen, h, 50000);
        Emulator.status(screen, h, 3, 0);
        Emulator.humanTurn(screen);
        assertEquals(2, Emulator.num(screen, "month"));
        assertEquals(1, Emulator.num(screen, "day"));
        assertEquals(2, Emulator.num(screen, "priceIndex"));
        assertEquals(800, ((long[]) Emulator.get(screen, "lotRents"))[1]);
        Emulator.land(screen, 0, 1);
        Emulator.message(screen, "是否购买此地? 400元");

        Emulator.waitMenu(screen);
        // Set again while the buy prompt waits, so declining with RIGHT_SOFT lets the next round
        // end on a month's last day with 30000.
        monthEnd(screen, h, 30000);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        Emulator.humanTurn(screen);
        assertEquals(1, Emulator.num(screen, "priceIndex"));
        assertEquals(400, ((long[]) Emulator.get(screen, "lotRents"))[1]);
    }
}
