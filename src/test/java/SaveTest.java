/*
 * Plays a short game, saves it through the in-game menu, reloads it from the title screen and
 * requires the reloaded state to match, then cuts the stored record short and checks that resuming
 * falls back to the title menu. The snapshot helper folds every field a save must carry into one
 * string, so one equality covers them all.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    /**
     * Reads the stage, balances, build counts, bytes 3 to 5 of each lot, every card and player
     * row, and bytes 4 and 9 of each board cell; a field left out here is not checked by the round
     * trip.
     */
    static String snapshot(MainScreen screen) throws Exception {
        String s = Emulator.num(screen, "stage") + " " + Arrays.toString((long[]) Emulator.get(screen, "balances"))
                + Arrays.toString((int[]) Emulator.get(screen, "buildCount"));
        for (byte[] lot : Emulator.bytes2(screen, "buildingInfo"))
            s += lot[3] + "," + lot[4] + "," + lot[5] + " ";
        for (byte[] row : Emulator.bytes2(screen, "cardCounts"))
            s += Arrays.toString(row);
        for (byte[] row : Emulator.bytes2(screen, "playerPara"))
            s += Arrays.toString(row);
        for (byte[] cell : Emulator.bytes2(screen, "boardCells"))
            s += cell[4] + "," + cell[9] + " ";
        return s;
    }

    @Test
    public void savedGameComesBackFromTheTitleMenu() throws Exception {
        MainScreen screen = Emulator.newGame(1, 2);
        int h = Emulator.human(screen);
        Emulator.status(screen, 1 - h, 3, 20);
        Emulator.land(screen, 0, 1);
        Emulator.waitMenu(screen);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.humanTurn(screen);
        // Moving a card count and a cell byte away from their dealt values makes the comparison
        // fail if either one is not written to the save.
        Emulator.bytes2(screen, "cardCounts")[h][0] = 3;
        Emulator.bytes2(screen, "boardCells")[5][4] = 0;
        String saved = snapshot(screen);
        // Each lot prints byte 3 (owner) and then byte 4, so this finds a lot the human owns with
        // a 1 in byte 4.
        assertTrue(saved.indexOf(h + ",1,") >= 0);
        Emulator.press(screen, Emulator.LEFT_SOFT);
        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.message(screen, "保存成功");

        Emulator.newGame(0, 1);
        Emulator.toTitle(screen);
        // One step right from the first title entry reaches entry 1, the resume entry that
        // TitleMenuTest also drives.
        Emulator.press(screen, Emulator.RIGHT);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.waitFor(screen, "screenState", 3, 30);
        Emulator.humanTurn(screen);
        assertEquals(saved, snapshot(screen));

        // A save cut short leaves the game on the title menu instead of playing from half of it.
        for (int length : new int[] {40, 0}) {
            RecordStore rs = RecordStore.openRecordStore("baichi999", false);
            // setRecord keeps only the first length bytes of the current record, so the first pass
            // leaves a 40-byte prefix and the second pass shortens that prefix to an empty record.
            rs.setRecord(1, rs.getRecord(1), 0, length);
            rs.closeRecordStore();
            Emulator.toTitle(screen);
            Emulator.press(screen, Emulator.RIGHT);
            Emulator.press(screen, Emulator.FIVE);
            assertTrue(Emulator.waitFor(screen, "screenState", 1, 30));
            assertTrue(Emulator.waitFor(screen, "menuPhase", 0, 5));
        }
    }
}
