/*
 * Plays one computer turn on map 1. Holding only card 10, the computer takes the human's lot
 * facing cell 1, then rolls onto cell 2 and buys that lot for 200.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Map 1: cells 1 and 2 face land lots. */
public class ComputerTest {
    @Test
    public void theComputerPlaysACardThenBuysTheLandItReaches() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen), cpu = 1 - h;
        byte[][] lots = Emulator.bytes2(screen, "buildingInfo");
        byte[][] cells = Emulator.bytes2(screen, "boardCells");
        int[] houses = (int[]) Emulator.get(screen, "buildCount");
        byte[] cards = Emulator.bytes2(screen, "cardCounts")[cpu];
        lots[cells[1][5]][3] = (byte) h;
        lots[cells[1][5]][4] = 1;
        houses[h] = 1;
        Arrays.fill(cards, (byte) 0);
        cards[10] = 1;
        Emulator.bytes2(screen, "playerPara")[cpu][1] = 0;
        Emulator.place(screen, cpu, 1);
        // The human's turn runs in status 3 with 0 days. turnEnd waits for it to finish, so the
        // seeded draws fall in the computer's turn.
        Emulator.status(screen, h, 3, 0);
        Emulator.turnEnd(screen, h);
        // The first draw is modulo 1 and so always matches. The second gives 0 modulo 6, a roll of
        // 1 from cell 1 to cell 2.
        Emulator.seed(screen, new int[] {1, 6}, new int[] {0, 0});
        Emulator.message(screen, "这块地还不错!");
        Emulator.turnEnd(screen, cpu);
        assertEquals(cpu, lots[cells[1][5]][3]);
        assertEquals(0, cards[10]);
        assertEquals(2, Emulator.bytes2(screen, "playerPara")[cpu][0]);
        assertEquals(cpu, lots[cells[2][5]][3]);
        // 20000 - 200 pays for the lot at cell 2; the lot taken by the card cost nothing.
        assertEquals(19800, ((long[]) Emulator.get(screen, "balances"))[cpu]);
        assertEquals(2, houses[cpu]);
        assertEquals(0, houses[h]);
    }
}
