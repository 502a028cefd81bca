/*
 * Builds the help and about forms, the game screen and the splash screen, and links the forms back
 * to the game screen. startApp shows the splash only when nothing is on screen yet, so resuming
 * after a pause keeps the current screen instead of starting the splash again.
 */
package Tcommon;

import game.GameScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TanYYMIDlet extends MIDlet {
    public final HelpForm helpForm;
    public final HelpForm aboutForm;
    public final GameScreen gameScreen;
    public final SplashCanvas splashScreen;


    public TanYYMIDlet() {
        helpForm = new HelpForm("帮助", true);
        aboutForm = new HelpForm("关于", false);
        gameScreen = new GameScreen(this, null);
        splashScreen = new SplashCanvas(this, gameScreen);
        helpForm.gameScreen = gameScreen;
        helpForm.midlet= this;
        aboutForm.gameScreen = gameScreen;
        aboutForm.midlet= this;
    }


    /**
     * Calls destroyApp before notifyDestroyed, which ends the application.
     */
    void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }



    public void startApp() {
         if (Display.getDisplay(this).getCurrent() == null) {
             Display.getDisplay(this).setCurrent(splashScreen);
             splashScreen.startSplash();
         }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
