/*
 * Lands the human on the chance and coupon squares of map 1 and checks the card or points each one
 * grants, then places both players in a sitting-out state and follows their turns until it ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Map 1: cell 19 is a chance square, cell 12 gives coupons. */
public class SquareTest {
    @Test
    public void chanceGivesACardAndCouponsGivePoints() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        // Parks the opponent in state 3 for 20, so the human's turns follow each other.
        Emulator.status(screen, 1 - h, 3, 20);
        byte[] cards = Emulator.bytes2(screen, "cardCounts")[h];
        Emulator.land(screen, 18, new int[] {6, 7}, new int[] {0, 2});
        Emulator.message(screen, "得到转向卡");
        Emulator.turnEnd(screen, h);
        // The chance square's message names the card at index 5, and the hand holds two of it
        // afterwards.
        assertEquals(2, cards[5]);

        Emulator.humanTurn(screen);
        Emulator.land(screen, 11, new int[] {6, 5}, new int[] {0, 2});
        Emulator.message(screen, "得到点卷30点");
        Emulator.turnEnd(screen, h);
        assertEquals(30, ((int[]) Emulator.get(screen, "couponCounts"))[h]);
    }

    @Test
    public void aPlayerInHospitalOrHotelSitsOutItsDays() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        // State 1 shows the hospital message and state 3 the hotel message, as the calls below
        // show.
        Emulator.status(screen, h, 1, 1);
        Emulator.message(screen, "住院中");
        Emulator.turnEnd(screen, h);
        Emulator.status(screen, 1 - h, 3, 1);
        Emulator.message(screen, "住旅馆中");
        Emulator.turnEnd(screen, 1 - h);
        Emulator.message(screen, "住院中");
        Emulator.turnEnd(screen, h);
        // After the second hospital turn one day is still left; the next human turn brings both
        // players back to 0.
        assertEquals(1, Emulator.bytes2(screen, "playerPara")[h][7]);
        Emulator.humanTurn(screen);
        assertEquals(0, Emulator.bytes2(screen, "playerPara")[h][7]);
        assertEquals(0, Emulator.bytes2(screen, "playerPara")[1 - h][7]);
    }
}
