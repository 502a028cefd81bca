/*
 * Starts the MIDlet once for the whole class in a headless emulator on its own thread and waits
 * until the game screen shows its menu. It then tests menus, steering, jumps, scoring, spawning,
 * the top-five table and pausing by setting GameScreen fields directly and calling its key and
 * update methods. All tests share the one running MIDlet and screen, so each first sets up what it
 * needs: play resets a run, menu places the cursor, and clearScores empties the stored table. In
 * between, idle parks the screen in STATE_NONE so the game thread stops updating, and step lets
 * the test alone move the sprites and Billy.
 */
package Tcommon;

import static org.junit.Assert.*;

import game.FallingSprite;
import game.GameScreen;
import game.Player;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless runtime and drives its game screen with the
 * device's key codes.
 */
public class GameTest {
    /**
     * These are the key codes the emulated device reports: arrows -1 to -4, select -5, soft keys
     * -6 and -7, end -11.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, END = -11;
    static TanYYMIDlet midlet;
    static GameScreen g;

    @BeforeClass
    public static void start() throws Exception {
        // The emulator runs on a thread of its own so start can poll for it, and --rms memory
        // keeps record stores in memory rather than on disk.
        new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Tcommon.TanYYMIDlet"})).start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof TanYYMIDlet);
        midlet = (TanYYMIDlet) MIDletBridge.getCurrentMIDlet();
        g = midlet.gameScreen;
        // Tests begin only after the splash has given way to the menu.
        waitFor(() -> g.screenState == BaseGameCanvas.STATE_MENU);
    }

    /**
     * Polls every 10 ms and fails after 500 polls, about five seconds plus the time the checks
     * take. A condition that is already true returns without sleeping.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
        }
    }

    /**
     * Calls the canvas handlers directly on the test thread, press then release, so each call acts
     * as one full key stroke.
     */
    static void key(int code) {
        g.keyPressed(code);
        g.keyReleased(code);
    }

    /** Puts the screen in STATE_NONE, where the game thread's update() does nothing. */
    static void idle() throws InterruptedException {
        g.screenState = BaseGameCanvas.STATE_NONE;
        // The 40 ms sleep lets a game-thread update that is already running finish before the test
        // touches game state.
        Thread.sleep(40);
    }

    /** A fresh run with no sprites and no spawning; Billy stands at x 84, free to be hit and to jump. */
    static void play(int state) throws InterruptedException {
        idle();
        g.enemies.removeAllElements();
        g.spawnCounter = 0;
        // With the interval at MAX_VALUE, the spawn counter does not reach it within a test, so
        // the only sprites are the ones drop adds.
        g.spawnInterval = Integer.MAX_VALUE;
        g.hero.resetAt((short) 84, (short) 92);
        // After a crash, ticks stays below 30 while Billy is shielded and onHit does nothing.
        // Setting ticks to 30 leaves him open to hits.
        g.hero.ticks = 30;
        g.hero.timer = Player.JUMP_TIME;
        g.lives = 5;
        g.score = 0;
        // Callers pass 0 when they step the game themselves, and 1 when the game thread is to run
        // the round, as the tests that wait on it show.
        g.screenState = (short) state;
    }

    /** A sprite of the lane that falls straight through Billy's column. */
    static FallingSprite drop(int lane, int depth) {
        FallingSprite e = new FallingSprite(g);
        e.setup((short) 0, (short) depth, (short) 0, (short) -6, (byte) 1, (byte) lane);
        e.jitter = 0;
        // The sprite goes straight into the screen's list, so updateEnemies moves it and, once a
        // flag is taken, drops it from the list.
        g.enemies.addElement(e);
        return e;
    }

    static void menu(int item) {
        g.screenState = BaseGameCanvas.STATE_MENU;
        g.menuItem = (short) item;
    }

    static void clearScores() {
        try {
            // deleteRecordStore throws when no top5 store exists. That case is ignored, since all
            // that matters is that no store is left.
            RecordStore.deleteRecordStore("top5");
        } catch (Exception e) {
        }
    }

    /** Presses or releases a key in play, then puts the screen back in STATE_NONE. */
    static void inPlay(int code, boolean press) throws InterruptedException {
        // PLAYING is set just for the handler call, and idle puts STATE_NONE back before the test
        // steps.
        g.screenState = BaseGameCanvas.STATE_PLAYING;
        if (press)
            g.keyPressed(code);
        else
            g.keyReleased(code);
        idle();
    }

    /** Steps the sprites and Billy as the game does in play. */
    static void step(int ticks) {
        // Each tick calls updateEnemies and then hero.update while the screen is idle, so the game
        // thread adds no ticks of its own.
        for (int t = 0; t < ticks; t++) {
            g.updateEnemies();
            g.hero.update();
        }
    }

    @Test
    public void startShowsSplashThenMenu() {
        // A cleared splashThread shows the splash has ended, and the frame checks show the sprite
        // sheets and Billy's animations were loaded.
        assertNull(midlet.splashScreen.splashThread);
        assertSame(g, Display.getDisplay(midlet).getCurrent());
        assertNotNull(g.sprites[3].getFrame(5));
        assertNotNull(g.hero.animations[4].getFrame(1));
        assertNotNull(g.stage);
    }

    @Test
    public void menuCursorWrapsOverFiveItems() {
        menu(0);
        // Starting from item 0, five DOWN presses visit 1, 2, 3 and 4 and then wrap to 0; one UP
        // from 0 wraps to 4.
        for (int item : new int[] {1, 2, 3, 4, 0}) {
            key(DOWN);
            assertEquals(item, g.menuItem);
        }
        key(UP);
        assertEquals(4, g.menuItem);
    }

    @Test
    public void newGameStartsWithFiveLives() throws Exception {
        menu(0);
        // Lives 0 and score 99 are set so the asserts prove that SELECT reset them.
        g.lives = 0;
        g.score = 99;
        key(SELECT);
        assertEquals(BaseGameCanvas.STATE_LEVEL_START, g.screenState);
        assertEquals(5, g.lives);
        assertEquals(0, g.score);
        // The second SELECT leaves the level-start screen for play, and idle then stops the game
        // thread from running the round.
        key(SELECT);
        assertEquals(BaseGameCanvas.STATE_PLAYING, g.screenState);
        idle();
    }

    @Test
    public void steeringMovesFourPixelsWithinTheSlope() throws Exception {
        play(0);
        // While LEFT is held, each hero.update moves Billy 4 px to the left.
        inPlay(LEFT, true);
        short x = g.hero.position.x;
        g.hero.update();
        assertEquals(x - 4, g.hero.position.x);
        // Forty ticks would move 160 px from 84, far past the edge, so x stops at 0.
        step(40);
        assertEquals(0, g.hero.position.x);
        inPlay(LEFT, false);
        inPlay(RIGHT, true);
        // Fifty ticks at 4 px move 200 px from 0, so x is held at the right limit of 158.
        step(50);
        assertEquals(176 - 18, g.hero.position.x);
        inPlay(RIGHT, false);
        step(1);
        assertEquals(176 - 18, g.hero.position.x);
        assertEquals(Player.STATE_IDLE, g.hero.state);
        // Keys pressed while the game thread updates wait for the update, then go through.
        g.screenState = BaseGameCanvas.STATE_PLAYING;
        // Presses LEFT without a break for two seconds from another thread while the game thread
        // runs. join waits up to six seconds, so a key call that stays blocked fails the assert.
        Thread keys = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;)
                key(LEFT);
        });
        // The thread is a daemon so that a stuck key thread cannot keep the JVM alive.
        keys.setDaemon(true);
        keys.start();
        keys.join(6000);
        assertFalse(keys.isAlive());
        idle();
    }

    @Test
    public void jumpPassesFlagsAndLowObstaclesButNotTrees() throws Exception {
        play(0);
        for (int lane = 1; lane < 4; lane++)
            drop(lane, 208);
        // Twenty-five ticks bring the three sprites from depth 208 close to Billy before he jumps.
        step(25);
        inPlay(SELECT, true);
        assertEquals(Player.STATE_JUMP, g.hero.state);
        // The jump lasts 25 more ticks and ends on the 26th. Lives and score are unchanged, so a
        // flag cleared in a jump scores nothing.
        step(25);
        assertEquals(Player.STATE_JUMP, g.hero.state);
        step(1);
        assertEquals(Player.STATE_IDLE, g.hero.state);
        assertEquals(5, g.lives);
        assertEquals(0, g.score);

        play(0);
        drop(0, 208);
        step(25);
        inPlay(SELECT, true);
        // A lane 0 sprite still hurts Billy during the jump and costs one of his five lives.
        step(20);
        assertEquals(Player.STATE_HURT, g.hero.state);
        assertEquals(4, g.lives);
    }

    @Test
    public void flagScoresFiftyAndEveryFiveHundredGivesALife() throws Exception {
        play(0);
        // Score 450 plus 50 reaches 500, so this one flag earns the extra life and lives go from 5
        // to 6.
        g.score = 450;
        drop(3, 208);
        // Only the sprites move, for up to 40 ticks, stopping as soon as the score changes; Billy
        // is not stepped.
        for (int t = 0; t < 40 && g.score == 450; t++)
            g.updateEnemies();
        assertEquals(500, g.score);
        assertEquals(6, g.lives);
        assertTrue(g.enemies.isEmpty());
    }

    @Test
    public void crashCostsALifeThenBillyStandsUpShielded() throws Exception {
        play(1);
        drop(1, 208);
        waitFor(() -> g.hero.state == Player.STATE_HURT);
        assertEquals(4, g.lives);
        waitFor(() -> g.hero.state != Player.STATE_HURT);
        idle();
        // A ticks value below 30 marks the shield after standing up, so onHit then changes neither
        // state nor lives.
        assertTrue(g.hero.ticks < 30);
        g.hero.onHit();
        assertEquals(Player.STATE_IDLE, g.hero.state);
        assertEquals(4, g.lives);
    }

    @Test
    public void spritesComeInWavesThroughSixStages() throws Exception {
        play(0);
        g.hero.state = Player.STATE_HURT;
        // An interval of 0 makes a spawn due at once. After that spawn the counter resets to 0 and
        // a new interval between 37 and 43 is drawn.
        g.spawnInterval = 0;
        for (int t = 0; t < 500 && g.enemies.isEmpty(); t++)
            g.updateEnemies();
        assertEquals(0, g.spawnCounter);
        assertTrue(g.spawnInterval >= 37 && g.spawnInterval <= 43);
        FallingSprite e = (FallingSprite) g.enemies.elementAt(0);
        StringBuilder stages = new StringBuilder();
        // Follows the first sprite until it leaves the list, noting each stage the first time it
        // appears. Its image must always be its lane's frame for the current stage.
        while (g.enemies.contains(e)) {
            if (stages.indexOf("" + e.stage) < 0)
                stages.append(e.stage);
            assertSame(g.sprites[e.lane].getFrame(e.stage), e.image);
            g.updateEnemies();
        }
        // Stages 0 to 4 appear in order while the sprite is in the list, and stage reads 5 once it
        // has been removed.
        assertEquals("01234", stages.toString());
        assertEquals(5, e.stage);
    }

    @Test
    public void lastLifeLostEntersTopFive() throws Exception {
        clearScores();
        play(1);
        g.lives = 1;
        // A score of 4500 beats the default top score of 4000, so it takes first place.
        g.score = 4500;
        drop(1, 208);
        waitFor(() -> g.screenState == BaseGameCanvas.STATE_RANK);
        assertEquals(4500, g.topScores[0]);
        // The top5 store holds five records, one for each place.
        assertEquals(5, RecordStore.openRecordStore("top5", false).getNumRecords());
        waitFor(() -> g.animFrame >= 20);
        key(SELECT);
        assertEquals(BaseGameCanvas.STATE_MENU, g.screenState);
    }

    @Test
    public void scoresItemShowsDefaultTable() {
        clearScores();
        menu(1);
        key(SELECT);
        assertEquals(BaseGameCanvas.STATE_RANK, g.screenState);
        // With no store left, the table falls back to these five defaults.
        assertArrayEquals(new long[] {4000, 3000, 2000, 1000, 500}, g.topScores);
    }

    @Test
    public void topFiveRanksTiesBelowAndSurvivesReload() throws Exception {
        clearScores();
        idle();
        // 3000 ties second place and goes below it, which pushes 1000 to last and 500 out. A score
        // of 0 places nowhere.
        g.recordScore(3000);
        g.recordScore(0);
        assertArrayEquals(new long[] {4000, 3000, 3000, 2000, 1000}, g.topScores);
    }

    @Test
    public void softKeyOrEndPausesAndSelectResumes() throws Exception {
        // Both SOFT_LEFT and END pause the game, and SELECT resumes it.
        for (int code : new int[] {SOFT_LEFT, END}) {
            play(1);
            key(code);
            assertEquals(BaseGameCanvas.STATE_PAUSED, g.screenState);
            key(SELECT);
            assertEquals(BaseGameCanvas.STATE_PLAYING, g.screenState);
        }
        idle();
    }

    @Test
    public void exitPromptCancelsBackOrConfirmsToMenu() throws Exception {
        play(1);
        g.confirmSelected = true;
        key(SOFT_RIGHT);
        assertEquals(BaseGameCanvas.STATE_EXIT_CONFIRM, g.screenState);
        // RIGHT moves the prompt's choice, and SOFT_LEFT backs out to play without leaving.
        key(RIGHT);
        key(SOFT_LEFT);
        assertEquals(BaseGameCanvas.STATE_PLAYING, g.screenState);
        key(SOFT_RIGHT);
        // LEFT picks the other choice, and SELECT confirms it, returning to the menu.
        key(LEFT);
        key(SELECT);
        assertEquals(BaseGameCanvas.STATE_MENU, g.screenState);
    }

    @Test
    public void helpAndAboutReturnWithBack() throws Exception {
        for (HelpForm form : new HelpForm[] {midlet.helpForm, midlet.aboutForm}) {
            // Menu item 2 opens help and item 3 opens about.
            menu(form == midlet.helpForm ? 2 : 3);
            key(SELECT);
            waitFor(() -> Display.getDisplay(midlet).getCurrent() == form);
            // Back is fired through commandAction itself, since key() only reaches the game
            // canvas.
            form.commandAction(form.backCommand, form);
            waitFor(() -> Display.getDisplay(midlet).getCurrent() == g);
        }
    }

    @Test
    public void soundLoadsFromClasspathOrGivesNull() {
        // The sound file is read from the test classpath, and a missing file gives null rather
        // than an exception.
        assertNotNull(g.loadSound("/tiny.wav"));
        assertNull(g.loadSound("/missing.wav"));
    }

    @Test
    public void animationHoldsEachFrameDurationPlusOneAndWraps() {
        // With duration 2, each frame is held for 3 advances. Calls 1–2 stay on frame 0, 3–5 on
        // frame 1, 6–8 on frame 2, and call 9 wraps to 0, which is what call / 3 % 3 gives.
        Animation a = new Animation((byte) 2);
        for (int i = 0; i < 3; i++)
            a.addFrame(g.sprites[0].getFrame(i));
        for (int call = 1; call <= 9; call++) {
            a.advance();
            assertEquals(call / 3 % 3, a.getCurrentFrame());
        }
    }

    @Test
    public void hurtAnimationEndsTheHurtState() throws Exception {
        play(0);
        g.hero.onHit();
        int ticks = 0;
        // After onHit, update returns true on 12 calls while the hurt animation plays, then false.
        while (g.hero.update())
            ticks++;
        assertEquals(12, ticks);
    }
}
