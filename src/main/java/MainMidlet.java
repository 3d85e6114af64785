/*
 * MIDlet entry point that builds one MainScreen at construction and shows it whenever the platform
 * calls startApp, publishing itself and its Display through static fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
    public MainMidlet() {
        instance = this;
        screen=new MainScreen();
        display=Display.getDisplay(this);
    }

    public void startApp() {
        Display.getDisplay(MainMidlet.this).setCurrent(screen);
    }

    public void pauseApp() {
        display=Display.getDisplay(MainMidlet.this);
    }

    public void destroyApp(boolean unconditional) {
        instance.notifyDestroyed();
        // Drops the static reference once the platform has been told the MIDlet ended.
        instance = null;
    }
    
    public static MainMidlet instance;
    public static Display display;
    
    public MainScreen screen;
}
