import static org.junit.Assert.*;

import org.junit.Test;

public class PriceTest {
    @Test
    public void pricesFollowTheRichestPlayerAtTheMonthsEnd() throws Exception {
        final MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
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
        ((long[]) Emulator.get(screen, "balances"))[h] = 50000;
        Emulator.status(screen, h, 3, 0);
        Emulator.turnEnd(screen, h);
        Emulator.status(screen, 1 - h, 3, 1);
        Emulator.humanTurn(screen);
        assertEquals(2, Emulator.num(screen, "month"));
        assertEquals(1, Emulator.num(screen, "day"));
        assertEquals(2, Emulator.num(screen, "healthPoints"));
        assertEquals(800, ((long[]) Emulator.get(screen, "elapsed"))[1]);
        Emulator.land(screen, 0, 1);
        Emulator.message(screen, "是否购买此地? 400元");
    }
}
