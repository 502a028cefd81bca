/*
 * Base for full-screen game canvases: a game thread runs update, then repaint, then waits to fill
 * out frameDelay, and paint picks what to draw from screenState. Subclasses supply initGame,
 * update, drawGame, keyPressed and onThreadStopped. The thread runs only while gameThread holds
 * it, so startThread and stopThread control the loop. Scores go into a five-entry table kept in
 * the record store "top5", and recordScore switches to the rank screen when a new score enters it.
 * When the platform has no double buffering, drawing goes into an off-screen image that is copied
 * to the screen at the end of paint.
 */
package Tcommon;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 *  通用的游戏操作面板基类
 */
public abstract class BaseGameCanvas extends FullCanvas implements Runnable {
    /* 游戏状态 */
    /* general state */
    public static final byte STATE_NONE = 0x00;
    public static final byte STATE_PLAYING = 0x01;
    public static final byte STATE_PAUSED = 0x02;
    public static final byte STATE_LEVEL_CLEAR = 0x03;
    public static final byte STATE_GAME_OVER = 0x04;
    public static final byte STATE_LOADING = 0x05;
    public static final byte STATE_LEVEL_START = 0x06;
    public static final byte STATE_RANK = 0x07;
    public static final byte STATE_MENU = 0x08;
    public static final byte STATE_EXIT_CONFIRM = 0x09;
    public byte frameSkip = 1;

    public static final byte SCROLL_STEP = 5 * 10;
    public static final int SCREEN_HEIGHT = 208;
    public static final int SCREEN_WIDTH = 176;

    public static final byte INITIAL_LIVES = 10;
    public static final byte GROUND_Y = 80;
    public static final byte RANK_SIZE = 5;

    /**
     * Starts in the loading state; paint uses this value to choose the screen and overlay.
     */
    public short screenState = STATE_LOADING;

    /**
     * The run loop compares its own thread with this field on every pass, so setting it to null
     * ends the loop once the current frame is done.
     */
    protected volatile Thread gameThread = null;
    protected Image backBuffer;
    public Graphics backGraphics;
    protected short levelIndex;

    public Image gameBackground;
    protected Image cursorImage;
    protected Image coverImage;

    public short loadStep = 0;
    /**
     * Grows by loadStep in advanceLoadProgress; drawLoading uses it to fade the dark overlay away.
     */
    public short loadProgress = 0;
    protected short menuItem = 0;
    public static final byte START_LEVEL = 0;
    public static final byte LEVEL_COUNT = 4;
    public static final byte MAX_SPEED = 8;
    protected boolean confirmSelected = true;
    /**
     * Static, so every canvas instance shares one midlet, and each constructor resets it to null
     * until setup sets it.
     */
    protected static TanYYMIDlet midlet;
    /**
     * Minimum length of one loop pass in milliseconds; shorter passes wait for the rest.
     */
    protected int frameDelay;
    protected long lastFps;
    protected long fpsWindowStart;
    public long totalTime;
    protected long frameCount;
    protected long lastFrameMark;
    protected static Displayable parentDisplayable;
    public short lives;
    /**
     * Counts paint passes of the overlay screens and stops at 200.
     */
    public short animFrame;

    public Stage stage;
    public short tick = 0;
    public long score = 0;

    public static final short TIMEOUT_MS = 500;
    protected volatile boolean inUpdate;

    public long blinkCounter;
    public Random random;
    protected Timer timer;
    /* index of the newly entered score in the rank table */
    private short newRankIndex;
    /* score variables */
    public long[] topScores;

    /**
     * Resets the shared static midlet and parent to null, so setup must run after construction and
     * before returnToParent or quit.
     */
    public BaseGameCanvas() {
        // The rank table always has RANK_SIZE slots.
        topScores = new long[RANK_SIZE];
        blinkCounter = 0;
        midlet = null;
        frameDelay = 20;
        parentDisplayable = null;
        fpsWindowStart = 0;
    }

    public abstract void onThreadStopped();

    public abstract void update();

    public abstract void initGame() throws IOException;

    /**
     * The parent is cast to BaseGameCanvas and its thread is started. When setup received a null
     * parent, the parent is this canvas, so its own thread is restarted.
     */
    public void returnToParent() {
           Display.getDisplay(midlet).setCurrent(parentDisplayable);
           ((BaseGameCanvas) parentDisplayable).startThread();
           onThreadStopped();
    }

    /**
     * Passing a null parent makes this canvas its own parent. Errors from initCanvas are only
     * printed.
     */
    public void setup(TanYYMIDlet midlet, int MIDletId, Displayable parent) {
        this.midlet = midlet;
        this.frameDelay = 20;
        if(parent == null)
            this.parentDisplayable = this;
        else
            this.parentDisplayable = parent;

        try {
            initCanvas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void quit() {
        stopThread();
        midlet.notifyDestroyed();
    }

    /**
     * The back buffer is created only when the platform does not double-buffer; paint relies on
     * the same test to choose where to draw.
     */
    public void initCanvas() throws Exception {
        try {
            initGame();
            if (!isDoubleBuffered()) {
                backBuffer = Image.createImage(getWidth(), getHeight());
                backGraphics = backBuffer.getGraphics();
            }
        } catch (Exception ex) {
            System.out.println("Can't Create" + ex.toString());
        }
    }

    public abstract void keyPressed(int keyCode);

    public short signum(int n) {
        if (n > 0)
            return 1;
        else if (n == 0)
            return 0;
        else
            return -1;
    }


    public void drawPause(Graphics g) {
        g.setColor(0x660066);
        g.fillRect(60, 63, 11 * 6, 35);
        g.setColor(0xFFFFFF);
        g.drawRect(62, 65, 11 * 5 + 6, 30);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        g.drawString(" 暂停 ", 75, 75, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * levelIndex counts from 0, so levelIndex 0 is shown as level 1.
     */
    public void drawLevelStart(Graphics g) {
        if (animFrame < 200) animFrame++;
        g.setColor(0x660066);
        g.fillRect(60, 63, 11 * 6, 35);
        g.setColor(0xFFFFFF);
        g.drawRect(62, 65, 11 * 5 + 6, 30);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        g.drawString("第 " + (levelIndex + 1) + " 关", 75, 75, Graphics.TOP | Graphics.LEFT);
    }

    public void drawLoading(Graphics g) {
        int[] x = {0, SCREEN_WIDTH, SCREEN_WIDTH, 0};
        int[] y = {0, 0, SCREEN_HEIGHT, SCREEN_HEIGHT};
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        if (loadProgress > 0) {
            g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Example: loadProgress 100 gives 155; any progress of 255 or more clamps to 0.
        int colorValue = 255 - loadProgress;
        if (colorValue < 0)
            colorValue = 0;
        g.setColor(colorValue, colorValue, colorValue);
        // The colour is ARGB with black RGB and colorValue as alpha, so the cover shows through
        // more as progress rises.
        dg.fillPolygon(x, 0, y, 0, 4, colorValue << 24);

        g.drawString("正在加载游戏...", 20, 100, Graphics.TOP | Graphics.LEFT);
    }

    public void drawMenu(Graphics g) {
        g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Each menu entry is 16 pixels tall, so menuItem 2 puts the cursor at y 144.
        g.drawImage(cursorImage, 81, 112 + menuItem * 16, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Reads the WAV header once to learn the file size, then reopens the resource and reads
     * exactly that many bytes into a Sound. Any failure prints the trace and returns null.
     */
    public Sound loadSound(String soundLoc) {
        try {
            DataInputStream dis = new DataInputStream(Class
            .forName("Tcommon.TanYYMIDlet").getResourceAsStream(soundLoc)); //声音文件
            dis.readInt();
            int e1 = dis.read();
            int e2 = dis.read();
            int e3 = dis.read();
            int e4 = dis.read();
            // In a RIFF header, the little-endian size after the 4-byte tag leaves out the first 8
            // bytes, so 8 is added back. Bytes 0x24, 0x08, 0, 0 give 2084 + 8 = 2092.
            int i = (e4 << 24) + (e3 << 16) + (e2 << 8) + (e1 << 0) + 8;
            dis.close();
            // The first stream has already consumed 8 bytes, so a fresh stream is opened to read
            // the file from its start.
            dis = new DataInputStream(Class.forName(
            "Tcommon.TanYYMIDlet").getResourceAsStream(soundLoc));
            byte[] soundArray = new byte[i];
            dis.readFully(soundArray, 0, i);
            dis.close();
            return new Sound(soundArray, Sound.FORMAT_WAV);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void drawLevelClear(Graphics g) {
        g.setColor(0x660066);
        g.fillRect(70, 70, 11 * 4 + 6, 32);
        g.setColor(0xFFFFFF);
        g.drawRect(72, 73, 11 * 4 + 1, 26);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("  胜利", 75, 79, Graphics.TOP | Graphics.LEFT);

        g.setColor(0x660066);
        g.fillRect(60, 120, 11 * 6 + 4, 32);
        g.setColor(0xFFFFFF);
        g.drawRect(62, 123, 11 * 6, 26);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        g.drawString(" 第" + (levelIndex + 1) + "关结束", 65, 130, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Both choices are drawn in white, then the selected one is drawn again in yellow on top.
     */
    public void drawExitConfirm(Graphics g) {
        g.setColor(0x660066);
        g.fillRect(34, 84, 116, 59);
        g.setColor(0xFFFFFF);
        g.drawRect(36, 86, 111, 54);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("退出游戏吗？", 60, 91, Graphics.TOP | Graphics.LEFT);
        g.drawString("确定", 41, 126, Graphics.TOP | Graphics.LEFT);
        g.drawString("取消", 120, 126, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF00);
        if (confirmSelected) {
            g.drawString("确定", 41, 126, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("取消", 120, 126, Graphics.TOP | Graphics.LEFT);
        }
    }

    public abstract void drawGame(Graphics g);

    public void drawGameOver(Graphics g) {

        if (animFrame < 200) animFrame++;
        g.setColor(0x660066);
        g.fillRect(54, 90, 5 * 14, 32);
        g.setColor(0xFFFFFF);
        g.drawRect(56, 93, 64, 26);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("游戏结束", 65, 99, Graphics.TOP | Graphics.LEFT);

    }

    public void drawRank(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0x660066);
        g.fillRect(30, 25, 116, 137);
        g.setColor(0xFFFFFF);
        g.drawRect(33, 28, 110, 132);
        g.setColor(0xFFFFFF);
        g.drawString("排行榜", 75, 33, Graphics.TOP | Graphics.LEFT);
        g.drawString("名次         分数", 88, 53, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < RANK_SIZE; i++) {
            // the newly entered score blinks
            if (newRankIndex != i || blinkCounter++ % 50 >= 30) {
                g.drawString(String.valueOf(i + 1), 50, 70 + i * 18, Graphics.TOP | Graphics.LEFT);
                g.drawString(String.valueOf(topScores[i]), 135, 70 + i * 18, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }


    /**
     * Exceptions are logged, not thrown, so one bad frame does not stop the game thread.
     */
    public void paint(Graphics g) {
        try {
            Graphics gOld = g;
            if (!isDoubleBuffered()) {
                g = backGraphics;
            }
            // Loading, exit confirm, menu and rank draw alone. Every other state draws the game
            // first and then its overlay on top.
            switch (screenState) {
                case STATE_LOADING:
                    drawLoading(g);
                    drawLoading(g);
                    drawLoading(g);
                    break;
                case STATE_EXIT_CONFIRM:
                    drawExitConfirm(g);
                    break;
                case STATE_MENU:
                    drawMenu(g);
                    break;
                case STATE_RANK:
                    if (animFrame < 200) animFrame++;
                    drawRank(g);
                    break;
                default:
                    drawGame(g);
                    switch (screenState) {
                        case STATE_PAUSED:
                            drawPause(g);
                            break;
                        case STATE_LEVEL_CLEAR:
                            drawLevelClear(g);
                            if (animFrame < 200) animFrame++;
                            break;
                        case STATE_GAME_OVER:
                            drawGameOver(g);
                            break;
                        case STATE_LEVEL_START:
                            drawLevelStart(g);
                            break;
                    }
            }
            // Copies the finished off-screen image to the real screen in one step.
            if (!isDoubleBuffered()) {
                gOld.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            System.out.println(e.toString() + "in MainDisplay's paint");
        }
    }

    public void drawDebugInfo(Graphics g, boolean bMem, boolean bFps) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (bMem) {
            g.drawString("FREEM: " + Runtime.getRuntime().freeMemory(), 25, 80, Graphics.TOP | Graphics.LEFT);
        }
        if (bFps) {
            g.drawString("FPS : " + lastFps, 100, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Each pass runs update, paints synchronously through serviceRepaints, then measures the time
     * taken. The loop ends when stopThread or another startThread replaces gameThread.
     */
    public void run() {
        Thread cthread = Thread.currentThread();

        try {
            lastFrameMark = 0;
            while (cthread == gameThread) {
                long nowTime = System.currentTimeMillis();
                frameCount++;

                inUpdate = true;
                update();
                inUpdate = false;

                repaint();
                serviceRepaints();
                // While lastFrameMark stays 0, any measured frame rate sets frameSkip back to 1.
                if ((lastFps > 0) && (((Math.abs(lastFrameMark - lastFps) >= 4) || (lastFrameMark == 0)))) {
                    frameSkip = 1;
                }
                long elapsedTime = System.currentTimeMillis() - nowTime;

                // After more than one second, the number of frames counted becomes the shown FPS
                // and counting restarts.
                if ((nowTime - fpsWindowStart) > 1000) {
                    lastFps = frameCount;
                    frameCount = 0;
                    fpsWindowStart = nowTime;
                }

                // With frameDelay 20, a pass that took 7 ms waits 13 ms; a pass of 20 ms or more
                // does not wait.
                if (elapsedTime < frameDelay) {
                    synchronized (this) {
                        wait(frameDelay - elapsedTime);
                    }
                }
            }
            // Reached only when the loop ends normally; an interrupt during wait skips this call.
            onThreadStopped();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Loads the table from the store, inserts score in rank order if it beats an entry, and
     * rewrites the whole store. The table is always rebuilt from zero first, so old values in
     * topScores do not carry over.
     */
    public void recordScore(long score) {
        blinkCounter = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("top5", true);
            byte[] record = new byte[16];
            // Record IDs are taken as running from 1 upward, so the next free ID minus 1 is the
            // record count.
            int recordCount = rs.getNextRecordID() - 1;
            for (int i = 0; i < RANK_SIZE; i++) {
                topScores[i] = 0;
            }
            newRankIndex = -1;
            // each score is stored as 16 nibbles, lowest first
            for (int i = 0; i < recordCount && i < RANK_SIZE; i++) {
                rs.getRecord(i + 1, record, 0);
                for (int j = 0; j < 16; j++) {
                    // Each stored byte holds one nibble from 0 to 15, so the sign of the byte does
                    // not spread into the score.
                    topScores[i] |= (long) record[j] << j * 4;
                }
            }
            // An empty or zero top score means no saved table, so a default table is used.
            if (topScores[0] == 0) {
                topScores[0] = 4000;
                topScores[1] = 3000;
                topScores[2] = 2000;
                topScores[3] = 1000;
                topScores[4] = 500;
            }
            for (int i = 0; i < RANK_SIZE; i++) {
                // The first entry lower than score is where it belongs; the store is deleted and
                // recreated so all five records can be added again as IDs 1 to 5.
                if (topScores[i] < score) {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore("top5");
                    rs = RecordStore.openRecordStore("top5", true);
                    // Entries below the insertion point move down one place and the last one drops
                    // off; inserting at 1 into 4000, 3000, 2000, 1000, 500 gives 4000, score,
                    // 3000, 2000, 1000.
                    for (int j = 4; j > i; j--) {
                        topScores[j] = topScores[j - 1];
                    }
                    topScores[i] = score;
                    recordCount++;
                    newRankIndex = (short) i;
                    for (int j = 0; j < RANK_SIZE; j++) {
                        for (int n = 0; n < 16; n++) {
                            // Example: 4000 is 0xFA0, so record[0] is 0, record[1] is 10,
                            // record[2] is 15 and the rest are 0.
                            record[n] = (byte) (topScores[j] >> n * 4 & 0xf);
                        }
                        rs.addRecord(record, 0, 16);
                    }
                    // The rank screen is shown only when the score enters the table; otherwise
                    // screenState is left as it was.
                    screenState = STATE_RANK;
                    break;
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // A negative index matches no row, so after a failure no row blinks. If opening the
            // store failed, rs is null and the close below throws into the empty inner catch.
            newRankIndex = -6;
            // Closes the store that the failure left open, so the next delete is not refused.
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    public synchronized void startThread() {
        // initCanvas finishes before the thread starts, so update never meets a half-built game.
        try {
            initCanvas();
        } catch (Exception e) {
            e.printStackTrace();
        }
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Stops the game thread.
     */
    public synchronized void stopThread() {
        // Ends the loop after its current pass, without waiting for the thread.
        gameThread = null;
    }

    public void advanceLoadProgress() {
        // When loadStep is 0, progress does not move.
        loadProgress += loadStep;
        repaint();
        serviceRepaints();
    }


}
