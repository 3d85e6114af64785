import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts MainMidlet in MicroEmulator's headless device, as the emulator starts it, and drives the
 * running MainScreen with key presses. Each test class runs in a JVM of its own (see pom.xml).
 */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7, FIVE = 53;

    public static MainScreen start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Thread boot = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMidlet"});
            }
        });
        boot.setDaemon(true);
        boot.start();
        for (int i = 0; i < 200 && (MainMidlet.instance == null || MainMidlet.instance.screen == null); i++)
            Thread.sleep(50);
        return MainMidlet.instance.screen;
    }

    /** A press held for three frames, so the game's 80 ms loop reads it. */
    public static void press(MainScreen screen, int key) throws InterruptedException {
        screen.keyPressed(key);
        Thread.sleep(240);
        screen.keyReleased(key);
        Thread.sleep(100);
    }

    public static Object get(MainScreen screen, String name) throws Exception {
        return field(name).get(screen);
    }

    public static void set(MainScreen screen, String name, Object value) throws Exception {
        field(name).set(screen, value);
    }

    public static int num(MainScreen screen, String name) throws Exception {
        return ((Number) get(screen, name)).intValue();
    }

    /** Waits up to the given seconds until field name holds value. */
    public static boolean waitFor(MainScreen screen, String name, int value, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            if (num(screen, name) == value)
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits until no message box is up, since a message box takes the keys while it shows. */
    public static void idle(MainScreen screen) throws Exception {
        for (int i = 0; i < 600 && (Boolean) get(screen, "busy"); i++)
            Thread.sleep(50);
    }

    /** Skips the two logos and waits for the title menu. */
    public static MainScreen toTitle() throws Exception {
        MainScreen screen = start();
        while (!(num(screen, "delayTicks") == 1 && num(screen, "menuPhase") == 0)) {
            screen.keyPressed(FIVE);
            Thread.sleep(100);
            screen.keyReleased(FIVE);
            Thread.sleep(100);
        }
        return screen;
    }

    private static Field field(String name) throws Exception {
        Field f = MainScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
