/*
 * Drives the game through taps on MainView, aiming each tap at the middle of the start button or
 * of a tile from the view's layout fields st, jt, satan and joutan and the activity's tile size ww
 * by hh. Setup launches the activity and creates the drawing surface by hand. It then reaches into
 * the sound player so tests can ask which sounds played. Tests change boards, faces and the stage
 * directly on the activity, tap, then check faces, the pick in selected, sounds, or the text and
 * frames drawn.
 */
package me.valrenix.gabor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSoundPool;

/** The game's actions, each through taps on MainView where its last draw put the button and tiles. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    ActivityController<MainActivity> controller;
    MainActivity a;
    MainActivity.MainView view;
    ShadowSoundPool sounds;

    @Before
    public void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        view = a.view;
        // Called by hand so that drawing has a canvas from ShadowScreenSurface before any test
        // taps or idles the looper.
        view.surfaceCreated(view.getHolder());
        // The SoundPool sits in Soundia2's private field sp, so reflection is the only way to
        // reach it and wrap it in its shadow.
        Field sp = Soundia2.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sounds = shadowOf((SoundPool) sp.get(a.sound));
        // Sounds played during launch are cleared so wasResourcePlayed only reports what a test's
        // taps cause.
        sounds.clearPlayed();
    }

    void tap(float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    void tapStart() {
        // Aims halfway between st and 2 * st across and half of jt down.
        tap(view.st + view.st / 2f, view.jt / 2f);
    }

    void tapTile(int i) {
        // Tiles run four to a row. Index 5, for example, is column 5 % 4 = 1 and row 5 / 4 = 1, so
        // it lands at ww + satan + ww/2 across and hh + joutan + hh/2 down.
        tap(i % 4 * a.ww + view.satan + a.ww / 2f, i / 4 * a.hh + view.joutan + a.hh / 2f);
    }

    /** Index on the current board of the other tile whose serial is (or, if same is false, is not) that of tile i. */
    int partner(int i, boolean same) {
        SPatch[] board = a.br[a.stage];
        for (int k = 0; k < board.length; k++)
            if (k != i && (board[k].serial == board[i].serial) == same) return k;
        // No other tile matched, so the test's board premise fails here rather than at a misplaced
        // tap.
        throw new AssertionError();
    }

    @Test
    public void startRestoresFacesDropsThePickReshufflesAndTicksTheTimeBesideTheButton() {
        SPatch[] board = a.br[a.stage];
        SPatch[] before = board.clone();
        board[0].setFace(R.drawable.white);
        tapTile(1);
        // The default time zone is swapped only around the tap and restored in finally, so the
        // expected "03:00" is checked under another zone and later tests keep the original.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            tapStart();
        } finally {
            TimeZone.setDefault(zone);
        }
        for (SPatch p : board) assertEquals(p.imgnormal, p.getFace());
        assertNull(a.selected);
        // The clone holds the same tiles in the old order, so inequality shows the start tap
        // reordered the board.
        assertFalse(Arrays.equals(before, board));
        // Idling lets the countdown draw, and the first text drawn is its time, placed at 3 * st.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowCanvas.TextHistoryEvent time = shadowOf(ShadowScreenSurface.canvas).getDrawnTextEvent(0);
        assertEquals("03:00", time.text);
        assertEquals(3 * view.st, time.x, 0);
    }

    @Test
    public void aPairTurnsWhiteWithAChime() {
        int k = partner(0, true);
        tapTile(0);
        assertEquals(a.br[a.stage][0].imgselected, a.br[a.stage][0].getFace());
        tapTile(k);
        assertEquals(R.drawable.white, a.br[a.stage][0].getFace());
        assertEquals(R.drawable.white, a.br[a.stage][k].getFace());
        assertTrue(sounds.wasResourcePlayed(R.raw.chime13));
    }

    @Test
    public void aWrongPairBuzzesAndPutsTheFirstFaceBack() {
        SPatch first = a.br[a.stage][0];
        tapTile(0);
        tapTile(partner(0, false));
        assertTrue(sounds.wasResourcePlayed(R.raw.incorrect1));
        assertEquals(first.imgnormal, first.getFace());
        assertNull(a.selected);
    }

    @Test
    public void aClearedBoardIsResetAndPlayMovesToTheNextBoard() {
        for (int stage : new int[] {0, 3}) {
            a.stage = stage;
            SPatch[] board = a.br[stage];
            int k = partner(0, true);
            // Whiting every other tile leaves this pair as the last one, so matching it clears the
            // board.
            for (int i = 0; i < board.length; i++)
                if (i != 0 && i != k) board[i].setFace(R.drawable.white);
            tapTile(0);
            tapTile(k);
            // Modulo brnum lets the check also hold when the last stage wraps round.
            assertEquals((stage + 1) % a.brnum, a.stage);
            for (SPatch p : board) assertEquals(p.imgnormal, p.getFace());
        }
    }

    @Test
    public void timeUpPlaysTheFanfare() {
        // Idling one second of looper time outlasts this countdown built with 300 and 100, so its
        // finish plays the fanfare.
        view.cd = a.new CountDown(view, 300, 100);
        view.cd.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sounds.wasResourcePlayed(R.raw.fanfare6));
    }

    @Test
    public void pauseStopsTheCountdownDrawing() {
        tapStart();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        // Each lockCanvas makes a new screen bitmap, so the same object after five seconds means
        // no frame was drawn while paused.
        Object lastFrame = ShadowScreenSurface.screen;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(lastFrame, ShadowScreenSurface.screen);
    }

    @Test
    public void picksSkipWhiteTilesAndKeepASecondTapOnTheSameTile() {
        a.br[a.stage][0].setFace(R.drawable.white);
        tapTile(0);
        assertNull(a.selected);
        assertEquals(R.drawable.white, a.br[a.stage][0].getFace());
        tapTile(1);
        tapTile(1);
        assertSame(a.br[a.stage][1], a.selected);
        assertEquals(a.br[a.stage][1].imgselected, a.br[a.stage][1].getFace());
    }

    @Test
    public void isHitLeavesOutTheRightAndBottomEdges() {
        SPatch p = a.br[0][0];
        // With 10, 20 and extents 57 and 55, the edges fall at 67 and 75: 66 and 74 still hit,
        // while 67 across or 75 down miss.
        assertTrue(p.isHit(10, 20, 57, 55, 10, 20));
        assertTrue(p.isHit(10, 20, 57, 55, 66, 74));
        assertFalse(p.isHit(10, 20, 57, 55, 67, 30));
        assertFalse(p.isHit(10, 20, 57, 55, 30, 75));
    }

    @Test
    public void shufflesKeepEveryElement() {
        int[][] rows = {{1, 2}, {3, 4}, {5, 6}, {7, 8}};
        MainActivity.arshuffle(rows);
        HashSet<String> kept = new HashSet<>();
        // Rows are compared as strings, so each pair must survive whole, not only the numbers.
        for (int[] row : rows) kept.add(Arrays.toString(row));
        assertEquals(new HashSet<>(Arrays.asList("[1, 2]", "[3, 4]", "[5, 6]", "[7, 8]")), kept);

        SPatch[] board = a.br[0].clone();
        // A clone is shuffled, so br[0] keeps its order and the two can be compared as sets of the
        // same tiles.
        a.SPatchShuffle(board, 3);
        assertEquals(new HashSet<>(Arrays.asList(a.br[0])), new HashSet<>(Arrays.asList(board)));
    }
}
