/*
 * Splash screen that draws the welcome image under a black overlay whose alpha follows fadeAlpha.
 * The image fades in, stays, then fades out, and after that the game screen is shown. Its own
 * thread drives the fade, one step per pass, and on leaving its loop it hands the display to the
 * game screen, starts that screen's thread and sets it to the menu state.
 */
package Tcommon;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

class SplashCanvas extends FullCanvas implements Runnable {
    private Image welcomeImage;
    public static final short FADE_STEP = 18;
    protected volatile Thread splashThread = null;
    private int fadeAlpha;
    private short fadeStep;
    protected static GameScreen gameScreen;
    protected static TanYYMIDlet midlet;
    protected long startTime;

    public SplashCanvas(TanYYMIDlet midlet, GameScreen gameScreen) {
        this.midlet = midlet;
        this.gameScreen = gameScreen;
        fadeAlpha = 255;
        // Alpha starts fully opaque and falls 18 per pass, so the image fades in.
        fadeStep = -FADE_STEP;
        try {
            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImage() {
        try {
            welcomeImage = Image.createImage("/data/welcome.png");
    }
    catch (IOException ioexception) {
            System.out.println(ioexception.toString() + "in create of maindisplay");
        }
    }

    public void releaseImage() {
        welcomeImage = null;
    }

    public void paint(Graphics g) {
        g.drawImage(welcomeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] x = {0, BaseGameCanvas.SCREEN_WIDTH, BaseGameCanvas.SCREEN_WIDTH, 0};
        int[] y = {0, 0, BaseGameCanvas.SCREEN_HEIGHT, BaseGameCanvas.SCREEN_HEIGHT};
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        if (fadeAlpha > 0) {
            // At zero or below no overlay is drawn, so the image shows fully.
            dg.fillPolygon(x, 0, y, 0, 4, fadeAlpha << 24);
        }
    }

    public void run() {
        Thread cthread = Thread.currentThread();
        try {
            while (cthread == splashThread) {
                long nowTime = System.currentTimeMillis();
                repaint(0, 0, getWidth(), getHeight());
                serviceRepaints();
                fadeAlpha += fadeStep;
                // Alpha keeps falling below 0 as a hold time: from 255 it takes 98 passes to pass
                // -1500, and then the fade reverses from 0.
                if (fadeAlpha < -1500) {
                    fadeStep = FADE_STEP;
                    fadeAlpha = 0;
                }
                // Rising from 0 in steps of 18, alpha reaches 216 on the 12th pass, which ends the
                // splash.
                if ((fadeAlpha >= 200) && (fadeStep > 0)) {
                    stopSplash();
                    midlet.destroyApp(true);
                }
                long elapsedTime = System.currentTimeMillis() - nowTime;

                // A pass shorter than 1 ms waits 1 ms; otherwise the thread only yields.
                if (elapsedTime < 1) {
                    synchronized (this) {
                        wait(1);
                    }
                } else {
                    Thread.yield();
                }
            }
            // Runs after stopSplash has cleared splashThread; an interrupt during wait skips this
            // handover.
            releaseImage();
            Display.getDisplay(midlet).setCurrent(gameScreen);
            gameScreen.startThread();
            gameScreen.screenState = BaseGameCanvas.STATE_MENU;
        } catch (InterruptedException e) {
        }
    }


    /**
     * Starts the splash thread.
     */
    public synchronized void startSplash() {
        startTime = System.currentTimeMillis();
        splashThread = new Thread(this);
        splashThread.start();
    }


    /**
     * Stops the splash thread.
     */
    public synchronized void stopSplash() {
        splashThread = null;
    }


}
