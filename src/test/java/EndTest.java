/*
 * Plays both bankruptcy endings on map 1. A player with 100 lands on the other player's level 1
 * lot, and the game shows screenState 4 and then returns to the title screen (state 1). The loser
 * is marked inactive in playerActive. The owner receives only the 100 the loser had, which makes
 * 20100.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Map 1: cell 1 faces a land lot. */
public class EndTest {
    @Test
    public void theHumanGoingBankruptEndsTheGame() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen), cpu = 1 - h;
        byte[] lot = Emulator.lot(screen, 1);
        lot[3] = (byte) cpu;
        lot[4] = 1;
        // With no free card, the human gets no prompt to waive the rent.
        Emulator.bytes2(screen, "cardCounts")[h][8] = 0;
        ((long[]) Emulator.get(screen, "balances"))[h] = 100;
        // Rolls 1 from cell 0 onto cell 1.
        Emulator.land(screen, 0, 1);
        assertTrue(Emulator.waitFor(screen, "screenState", 4, 20));
        assertEquals(0, Emulator.num(screen, "menuPhase"));
        assertFalse(((boolean[]) Emulator.get(screen, "playerActive"))[h]);
        assertEquals(20100, ((long[]) Emulator.get(screen, "balances"))[cpu]);
        assertTrue(Emulator.waitFor(screen, "screenState", 1, 10));
    }

    @Test
    public void theComputerGoingBankruptWinsTheGame() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen), cpu = 1 - h;
        byte[] lot = Emulator.lot(screen, 1);
        lot[3] = (byte) h;
        lot[4] = 1;
        Arrays.fill(Emulator.bytes2(screen, "cardCounts")[cpu], (byte) 0);
        ((long[]) Emulator.get(screen, "balances"))[cpu] = 100;
        Emulator.bytes2(screen, "playerPara")[cpu][1] = 0;
        Emulator.place(screen, cpu, 0);
        // The human's turn is spent in status 3. The roll is seeded after turnEnd, so the die in
        // the computer's turn reads 1.
        Emulator.status(screen, h, 3, 0);
        Emulator.turnEnd(screen, h);
        Emulator.roll(screen, 1);
        assertTrue(Emulator.waitFor(screen, "screenState", 4, 20));
        // The computer's bankruptcy leaves menuPhase at 10, where the human's leaves it at 0.
        assertEquals(10, Emulator.num(screen, "menuPhase"));
        assertFalse(((boolean[]) Emulator.get(screen, "playerActive"))[cpu]);
        assertEquals(20100, ((long[]) Emulator.get(screen, "balances"))[h]);
        assertTrue(Emulator.waitFor(screen, "screenState", 1, 10));
    }
}
