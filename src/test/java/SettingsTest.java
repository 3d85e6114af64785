/*
 * Opens the settings entry from the title menu, toggles the music twice with the left soft key,
 * checking both the musicOn flag and the state of the media player, and leaves with the right soft
 * key.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void settingsEntrySwitchesTheMusicAndGoesBack() throws Exception {
        MainScreen screen = Emulator.toTitle();
        Player player = (Player) Emulator.get(screen, "player");
        assertEquals(Player.STARTED, player.getState());
        Emulator.press(screen, Emulator.LEFT);
        // Checks the label under the cursor rather than an index, so the test does not depend on
        // which slot the settings entry has.
        assertEquals("游戏设置", ((String[]) Emulator.get(screen, "titleMenuLabels"))[Emulator.num(screen, "menuIndex")]);
        Emulator.press(screen, Emulator.FIVE);
        assertEquals(8, Emulator.num(screen, "screenState"));
        assertTrue((Boolean) Emulator.get(screen, "musicOn"));
        Emulator.press(screen, Emulator.LEFT_SOFT);
        assertFalse((Boolean) Emulator.get(screen, "musicOn"));
        // Any state other than STARTED passes here, whether the player was stopped or closed.
        assertTrue(player.getState() != Player.STARTED);
        Emulator.press(screen, Emulator.LEFT_SOFT);
        assertTrue((Boolean) Emulator.get(screen, "musicOn"));
        assertEquals(Player.STARTED, player.getState());
        Emulator.press(screen, Emulator.RIGHT_SOFT);
        assertEquals(1, Emulator.num(screen, "screenState"));
        assertEquals(0, Emulator.num(screen, "menuPhase"));
    }
}
