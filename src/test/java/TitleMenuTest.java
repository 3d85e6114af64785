/*
 * Walks the title menu through its entries in one session: help and about, resume with no save,
 * then exit. NAME_ASCENDING runs the methods in a, b, c order, and they share the static screen,
 * so each one starts from the cursor position the previous one left.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    static MainScreen screen;

    @Test
    public void a_helpAndAboutScrollAndComeBack() throws Exception {
        screen = Emulator.toTitle();
        // Starting at entry 0, two steps right reach entry 2, whose page is menuPhase 3.
        Emulator.press(screen, Emulator.RIGHT);
        Emulator.press(screen, Emulator.RIGHT);
        assertEquals(2, Emulator.num(screen, "menuIndex"));
        Emulator.press(screen, Emulator.FIVE);
        assertEquals(3, Emulator.num(screen, "menuPhase"));
        // Waits so that the help text has time to scroll and scrollRise is above 0.
        Thread.sleep(400);
        assertTrue(Emulator.num(screen, "scrollRise") > 0);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.num(screen, "menuPhase"));

        Emulator.press(screen, Emulator.RIGHT);
        // From entry 3 the left soft key opens menuPhase 4, and the right soft key closes it like
        // the help page.
        Emulator.press(screen, Emulator.LEFT_SOFT);
        assertEquals(4, Emulator.num(screen, "menuPhase"));
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.num(screen, "menuPhase"));
        assertEquals(1, Emulator.num(screen, "screenState"));
    }

    @Test
    public void b_resumeWithNoSaveSaysSoAndStays() throws Exception {
        // The cursor was left at entry 3, so two steps left reach entry 1.
        Emulator.press(screen, Emulator.LEFT);
        Emulator.press(screen, Emulator.LEFT);
        assertEquals(1, Emulator.num(screen, "menuIndex"));
        Emulator.press(screen, Emulator.FIVE);
        // With no stored record, resuming shows a message and stays on the title menu in phase 0.
        assertEquals("没有记录", Emulator.get(screen, "currentMessage"));
        assertEquals(1, Emulator.num(screen, "screenState"));
        assertEquals(0, Emulator.num(screen, "menuPhase"));
        Emulator.idle(screen);
    }

    @Test
    public void c_exitEndsTheMidlet() throws Exception {
        // Three steps right from entry 1 reach entry 4.
        Emulator.press(screen, Emulator.RIGHT);
        Emulator.press(screen, Emulator.RIGHT);
        Emulator.press(screen, Emulator.RIGHT);
        assertEquals(4, Emulator.num(screen, "menuIndex"));
        Emulator.press(screen, Emulator.FIVE);
        // Polls for up to 40 × 50 ms, two seconds, for the midlet to clear its instance.
        for (int i = 0; i < 40 && MainMidlet.instance != null; i++)
            Thread.sleep(50);
        assertNull(MainMidlet.instance);
        assertFalse((Boolean) Emulator.get(screen, "appRunning"));
    }
}
