/*
 * Rolls a 4 for the human, waits for the turn to pass to the other player, and checks the new
 * position and that the game date moved to the day after the system date.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class TurnTest {
    @Test
    public void theDieMovesThePieceAndTurnsPassRoundToTheNextDay() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        Calendar next = Calendar.getInstance();
        // Read before the turn, so the expected date is tomorrow by the system clock.
        next.add(Calendar.DAY_OF_MONTH, 1);
        Emulator.roll(screen, 4);
        Emulator.press(screen, Emulator.FIVE);
        assertTrue(Emulator.waitFor(screen, "currentPlayer", 1 - h, 20));
        assertEquals(19, Emulator.bytes2(screen, "playerPara")[h][0]);
        Emulator.humanTurn(screen);
        assertEquals(next.get(Calendar.DAY_OF_MONTH), Emulator.num(screen, "day"));
        // Calendar.MONTH counts from 0, so 1 is added to compare with the game's month.
        assertEquals(next.get(Calendar.MONTH) + 1, Emulator.num(screen, "month"));
    }
}
