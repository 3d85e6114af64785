/*
 * Starts a game with hero 1 on map 2 and checks the setup. The human is player 1 and moves first,
 * and the board has 24 cells. The human begins on cell 15 with 20000, the same as the computer,
 * and the day field matches today's calendar.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void setupTabsLoadTheChosenHeroAndMapOntoTheBoard() throws Exception {
        MainScreen screen = Emulator.newGame(1, 2);
        assertEquals(1, Emulator.human(screen));
        assertEquals(0, ((byte[]) Emulator.get(screen, "turnOrder"))[1]);
        assertEquals(2, Emulator.num(screen, "stage"));
        assertEquals(24, Emulator.bytes2(screen, "boardCells").length);
        assertEquals(15, Emulator.bytes2(screen, "playerPara")[1][0]);
        assertArrayEquals(new long[] {20000, 20000}, (long[]) Emulator.get(screen, "balances"));
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), Emulator.num(screen, "day"));
        assertEquals(1, Emulator.num(screen, "priceIndex"));
    }
}
