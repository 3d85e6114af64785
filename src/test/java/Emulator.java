import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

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
        while (!(num(screen, "screenState") == 1 && num(screen, "menuPhase") == 0)) {
            screen.keyPressed(FIVE);
            Thread.sleep(100);
            screen.keyReleased(FIVE);
            Thread.sleep(100);
        }
        return screen;
    }

    /** Runs r on the event thread between two frames, so no paint sees half of the change. */
    public static void atomically(final Runnable r) throws Exception {
        final boolean[] done = new boolean[1];
        MainMidlet.display.callSerially(new Runnable() {
            public void run() {
                r.run();
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++)
            Thread.sleep(20);
    }

    /** Calls one of the game's own methods. */
    public static Object call(MainScreen screen, String name, Object... args) {
        try {
            for (Method m : MainScreen.class.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(screen, args);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    public static byte[][] bytes2(MainScreen screen, String name) throws Exception {
        return (byte[][]) get(screen, name);
    }

    /** From wherever the game is, back to the title menu the way 回主菜单 goes there. */
    public static void toTitle(final MainScreen screen) throws Exception {
        if (num(screen, "screenState") != 1) {
            atomically(new Runnable() {
                public void run() {
                    call(screen, "setState", (byte) 1, -1);
                }
            });
        }
        while (num(screen, "menuPhase") != 0 || num(screen, "screenState") != 1)
            Thread.sleep(50);
        idle(screen);
    }

    /** 新游戏 with the given hero (0 周瑜, 1 貂禅) and map (1 赤壁, 2 华容), up to the human's first menu. */
    public static MainScreen newGame(int hero, int map) throws Exception {
        MainScreen screen = MainMidlet.instance == null ? toTitle() : MainMidlet.instance.screen;
        toTitle(screen);
        while (num(screen, "menuIndex") != 0)
            press(screen, LEFT);
        press(screen, FIVE);
        press(screen, RIGHT);
        for (int i = 0; i < hero; i++)
            press(screen, DOWN);
        press(screen, RIGHT);
        for (int i = 1; i < map; i++)
            press(screen, DOWN);
        press(screen, LEFT_SOFT);
        waitFor(screen, "screenState", 3, 30);
        humanTurn(screen);
        return screen;
    }

    /** Waits until the human's turn menu (骰子 / 卡片) is up and no message shows. */
    public static void humanTurn(MainScreen screen) throws Exception {
        for (int i = 0; i < 1200; i++) {
            if (num(screen, "screenState") == 3 && num(screen, "menuPhase") == 0 && (Boolean) get(screen, "humanPlaying")
                    && !(Boolean) get(screen, "busy") && !(Boolean) get(screen, "effectsLive")
                    && bytes2(screen, "playerPara")[num(screen, "currentPlayer")][7] == 0)
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("no human turn: " + dump(screen));
    }

    static String dump(MainScreen screen) throws Exception {
        String d = "";
        for (String n : new String[] {"screenState", "menuPhase", "turnStep", "cardPhase", "currentPlayer", "humanCard", "stepsLeft", "playerCell", "cpuCardStep", "cardEffectStep", "activeCardType"})
            d += n + "=" + num(screen, n) + " ";
        for (String n : new String[] {"busy", "effectsLive", "humanPlaying", "cardActive", "currentMessage"})
            d += n + "=" + get(screen, n) + " ";
        return d;
    }

    /** The lot that a path cell faces. */
    public static byte[] lot(MainScreen screen, int cell) throws Exception {
        return bytes2(screen, "buildingInfo")[bytes2(screen, "boardCells")[cell][5]];
    }

    public static long money(MainScreen screen, int id) throws Exception {
        return ((long[]) get(screen, "balances"))[id];
    }

    public static int human(MainScreen screen) throws Exception {
        return ((byte[]) get(screen, "turnOrder"))[0];
    }

    /** Puts player id on board cell, as the game's own moveTo does. */
    public static void place(final MainScreen screen, final int id, final int cell) throws Exception {
        atomically(new Runnable() {
            public void run() {
                try {
                    call(screen, "setHighlight", false, (byte) id, bytes2(screen, "playerPara")[id][0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                call(screen, "moveTo", (byte) id, (byte) cell);
            }
        });
    }

    /** Seeds the game's Random so that its next draws give these values modulo the moduli. */
    public static void seed(MainScreen screen, int[] moduli, int[] values) throws Exception {
        for (long s = 0; ; s++) {
            Random r = new Random(s);
            int i = 0;
            while (i < values.length && (Math.abs(r.nextInt() % moduli[i]) == values[i] || values[i] < 0))
                i++;
            if (i == values.length) {
                set(screen, "random", new Random(s));
                return;
            }
        }
    }

    /** Sets a player's status (1 hospital, 3 hotel) and the days left in it. */
    public static void status(final MainScreen screen, final int id, final int status, final int days) throws Exception {
        atomically(new Runnable() {
            public void run() {
                try {
                    bytes2(screen, "playerPara")[id][7] = (byte) status;
                    bytes2(screen, "playerPara")[id][8] = (byte) days;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** On the human's turn: puts the piece facing forward on cell from, seeds the die and further draws, rolls. */
    public static void land(MainScreen screen, int from, int[] moduli, int[] values) throws Exception {
        int h = human(screen);
        bytes2(screen, "playerPara")[h][1] = 0;
        place(screen, h, from);
        seed(screen, moduli, values);
        press(screen, FIVE);
    }

    public static void land(MainScreen screen, int from, int roll) throws Exception {
        land(screen, from, new int[] {6}, new int[] {roll - 1});
    }

    /** Waits until a runMenu list (是 / 否 and the like) is up with no message over it. */
    public static void waitMenu(MainScreen screen) throws Exception {
        for (int i = 0; i < 600; i++) {
            if ((Boolean) get(screen, "menuLaidOut") && !(Boolean) get(screen, "busy"))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("no menu");
    }

    /** Waits until player id's turn has ended (menu phase 10, before the next player). */
    public static void turnEnd(MainScreen screen, int id) throws Exception {
        for (int i = 0; i < 1200; i++) {
            if (num(screen, "menuPhase") == 10 && num(screen, "currentPlayer") == id)
                return;
            Thread.sleep(25);
        }
        throw new AssertionError("turn did not end");
    }

    /** Waits until a message containing text shows. */
    public static void message(MainScreen screen, String text) throws Exception {
        for (int i = 0; i < 1200; i++) {
            if (((String) get(screen, "currentMessage")).indexOf(text) >= 0)
                return;
            Thread.sleep(25);
        }
        throw new AssertionError("no message " + text + ", last: " + get(screen, "currentMessage"));
    }

    /** On the human's turn: 卡片, then the card of this type from the list of those held. */
    public static void useCard(MainScreen screen, int type) throws Exception {
        press(screen, DOWN);
        press(screen, FIVE);
        waitMenu(screen);
        byte[] held = bytes2(screen, "cardCounts")[human(screen)];
        for (int t = 0; t < type; t++)
            if (held[t] > 0)
                press(screen, DOWN);
        press(screen, FIVE);
        Thread.sleep(100);
        idle(screen);
    }

    /** The next die shows roll. */
    public static void roll(MainScreen screen, int roll) throws Exception {
        seed(screen, new int[] {6}, new int[] {roll - 1});
    }

    private static Field field(String name) throws Exception {
        Field f = MainScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
