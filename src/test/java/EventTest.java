/*
 * Runs each of the ten random events on cell 10. It seeds a roll of 1 from cell 9 and the event
 * draw modulo 10, then checks the balance and the lot against the expected change.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Map 1: cell 10 is a random event square; cell 1 faces a land lot and cell 15 a special lot. */
public class EventTest {
    @Test
    public void eachOfTheTenEventsChangesMoneyOrHousesAsItsTextSays() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        String[] texts = (String[]) Emulator.get(screen, "randomEventTexts");
        // The money change for each event index. Indexes 1, 2, 3 and 7 remove the building
        // instead.
        long[] change = {-3000, 0, 0, 0, 5000, -2000, 3000, 0, 10000, -5000};
        long[] money = (long[]) Emulator.get(screen, "balances");
        int[] houses = (int[]) Emulator.get(screen, "buildCount");
        byte[][] lots = Emulator.bytes2(screen, "buildingInfo");
        byte[][] cells = Emulator.bytes2(screen, "boardCells");
        for (int event = 0; event < 10; event++) {
            Emulator.humanTurn(screen);
            Emulator.status(screen, 1 - h, 3, 5);
            // Event 5 acts on the lot facing cell 15, every other event on the lot facing cell 1.
            // The lot, buildCount and balance are reset each pass, so events do not add up.
            byte[] lot = lots[cells[event == 5 ? 15 : 1][5]];
            lot[3] = (byte) h;
            lot[4] = 1;
            lot[5] = 1;
            houses[h] = 1;
            money[h] = 20000;
            Emulator.land(screen, 9, new int[] {6, 10}, new int[] {0, event});
            Emulator.message(screen, texts[event]);
            Emulator.turnEnd(screen, h);
            assertEquals(texts[event], 20000 + change[event], money[h]);
            boolean destroys = event == 1 || event == 2 || event == 3 || event == 7;
            assertEquals(texts[event], destroys ? -1 : h, lot[3]);
            assertEquals(texts[event], destroys ? 0 : 1, houses[h]);
            // Frees the lot again for the next event.
            lot[3] = -1;
            lot[4] = 0;
        }
    }
}
