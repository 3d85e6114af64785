/*
 * Walks the two soft-key menus from the human's first turn menu. The right soft key opens the
 * player panel (menuPhase 2), where LEFT and RIGHT move infoOrderIndex along turnOrder. The left
 * soft key opens the game menu (menuPhase 1); its items, from the top, return, show help, save and
 * leave to the title screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameMenuTest {
    @Test
    public void rightSoftKeyShowsEachPlayersPanel() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        int h = Emulator.human(screen);
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        assertEquals(2, Emulator.num(screen, "menuPhase"));
        // The human starts walking with no days of status and one 骰子卡 listed first.
        assertEquals("状态:行走中还剩0天", Emulator.get(screen, "statusLine"));
        assertEquals("骰子卡×1", ((String[]) Emulator.get(screen, "cardInfoLines"))[0]);
        Emulator.press(screen, Emulator.RIGHT);
        assertEquals(1 - h, ((byte[]) Emulator.get(screen, "turnOrder"))[Emulator.num(screen, "infoOrderIndex")]);
        Emulator.press(screen, Emulator.LEFT);
        assertEquals(0, Emulator.num(screen, "infoOrderIndex"));
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.num(screen, "menuPhase"));
    }

    @Test
    public void leftSoftKeyMenuReturnsShowsHelpSavesAndLeaves() throws Exception {
        MainScreen screen = Emulator.newGame(0, 1);
        Emulator.press(screen, Emulator.LEFT_SOFT);
        assertEquals(1, Emulator.num(screen, "menuPhase"));
        // FIVE on the first item closes the menu.
        Emulator.press(screen, Emulator.FIVE);
        assertEquals(0, Emulator.num(screen, "menuPhase"));

        Emulator.press(screen, Emulator.LEFT_SOFT);
        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.FIVE);
        assertEquals(1, Emulator.num(screen, "gameMenuPage"));
        // RIGHT_SOFT goes back from help to the menu, which still has its cursor on help. One more
        // DOWN reaches save, and a further one reaches leave.
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.num(screen, "gameMenuPage"));
        assertEquals(1, Emulator.num(screen, "menuPhase"));

        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.FIVE);
        Emulator.message(screen, "保存成功");
        Emulator.idle(screen);
        Emulator.press(screen, Emulator.DOWN);
        Emulator.press(screen, Emulator.FIVE);
        assertTrue(Emulator.waitFor(screen, "screenState", 1, 5));
    }
}
