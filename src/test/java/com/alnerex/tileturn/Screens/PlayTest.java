/*
 * Tests the play screen's rules by writing the grid arrays directly, then dragging, tapping and
 * stepping frames. Layer 0 of grid holds colours, layer 1 quarter turns, layer 2 tile images and
 * layer 3 special tiles. board fills layer 2 with 10x + y as a tracer, so the asserts can follow
 * where each tile ends up after a turn, a clear or a grid rotation. Each test gets a fresh Play
 * with a seeded Random, so refills repeat from run to run. settle runs frames until the rotate and
 * slide animations stop, then the grid is read.
 */
package com.alnerex.tileturn.Screens;

import com.alnerex.tileturn.Harness;
import com.alnerex.tileturn.Platform;
import com.alnerex.tileturn.Utils.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Random;

import static org.junit.Assert.*;

public class PlayTest {
    Play play;
    List<String> calls;

    /**
     * start leaves the menu in front; show then puts a fresh Play in its place.
     */
    @Before
    public void setUp() throws InterruptedException {
        Harness.start(false);
        calls = Harness.platform.calls;
        show();
    }

    /**
     * One frame runs the new screen before its Random and grid are overwritten, so the test's
     * board replaces whatever Play dealt.
     */
    void show() {
        play = new Play();
        Harness.game.setScreen(play);
        Harness.step(1);
        // The same refills every run: a rerolled line's bomb may paint the line below full, a clear of its own.
        play.rnd = new Random(1);
        board();
    }

    /** Alternating colours, so no row is full; layer 2 holds 10x + y to trace where each tile goes. */
    void board() {
        for (int x = 0; x < play.gridWidth(); x++)
            for (int y = 0; y < play.gridHeight(); y++) {
                play.grid[0][x][y] = (x + y) % 2;
                play.grid[1][x][y] = 0;
                play.grid[2][x][y] = x * 10 + y;
                play.grid[3][x][y] = 0;
            }
    }

    /**
     * Also clears layer 3 along the row, so only the colour decides whether the row is full.
     */
    void fillRow(int y, int color) {
        for (int x = 0; x < play.gridWidth(); x++) {
            play.grid[0][x][y] = color;
            play.grid[3][x][y] = 0;
        }
    }

    /** Steps frames until no tile moves. */
    void settle() {
        Harness.step(1);
        for (int i = 0; i < 600 && (play.tileRotate.rotating() || play.tileSlide.sliding()); i++)
            Harness.step(1);
    }

    int[] at(int x, int y) {
        // Cells are 128 world units, so this projects the centre of cell (x, y) and flips y for
        // the top-left touch origin. With height 1920, a projected y of 100 becomes 1819.
        Vector3 v = play.camera.project(new Vector3(x * 128 + 64, y * 128 + 64, 0));
        return new int[]{(int) v.x, Harness.height - 1 - (int) v.y};
    }

    /**
     * Down, a single drag event to the end cell, then up, rather than a path through the cells
     * between.
     */
    void drag(int x0, int y0, int x1, int y1) {
        int[] a = at(x0, y0), b = at(x1, y1);
        InputProcessor input = Harness.input();
        input.touchDown(a[0], a[1], 0, 0);
        input.touchDragged(b[0], b[1], 0);
        input.touchUp(b[0], b[1], 0, 0);
    }

    /**
     * A tap is a drag that ends on the cell where it started.
     */
    void tap(int x, int y) {
        drag(x, y, x, y);
        settle();
    }

    /**
     * Each column is cloned, so later changes to grid do not reach the copy that assertArrayEquals
     * compares.
     */
    int[][][] copy() {
        int[][][] c = new int[4][play.gridWidth()][];
        for (int i = 0; i < 4; i++)
            for (int x = 0; x < play.gridWidth(); x++)
                c[i][x] = play.grid[i][x].clone();
        return c;
    }

    /**
     * Searches depth first and returns the first match in child order, or null.
     */
    static Actor find(Group group, Class<?> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) return actor;
            Actor inner = actor instanceof Group ? find((Group) actor, type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Tapping (1, 2) turns it from 0 to 1 and keeps its colour. Tapping (2, 3), set to 3, wraps it
     * to 0 with its tracer 23 in place. The neighbour (1, 3) stays unturned.
     */
    @Test
    public void tappingATileTurnsItAQuarterAndKeepsItsColour() {
        play.grid[1][2][3] = 3;
        tap(1, 2);
        tap(2, 3);
        assertEquals(1, play.grid[1][1][2]);
        assertEquals(0, play.grid[1][2][3]);
        assertEquals(1, play.grid[0][1][2]);
        assertEquals(23, play.grid[2][2][3]);
        assertEquals(0, play.grid[1][1][3]);
    }

    /**
     * Dragging (0,0) to (1,1) turns that 2x2 block: tracer 0 moves to (0,1), 1 to (1,1), 11 to
     * (1,0) and 10 to (0,0), and moved tiles gain a turn. The reverse diagonal turns it back.
     * Dragging (0,0) to (1,2) gives the 2x3 block a half turn: 12 reaches (0,0), 0 reaches (1,2)
     * and (0,1) shows turn 2. A drag within one column changes nothing.
     */
    @Test
    public void draggingABlockTurnsItByItsShapeAndDirection() {
        drag(0, 0, 1, 1);
        settle();
        assertEquals(0, play.grid[2][0][1]);
        assertEquals(1, play.grid[2][1][1]);
        assertEquals(11, play.grid[2][1][0]);
        assertEquals(10, play.grid[2][0][0]);
        assertEquals(1, play.grid[1][1][0]);

        drag(1, 0, 0, 1);
        settle();
        assertEquals(0, play.grid[2][0][0]);
        assertEquals(1, play.grid[2][0][1]);
        assertEquals(0, play.grid[1][1][0]);

        drag(0, 0, 1, 2);
        settle();
        assertEquals(0, play.grid[2][1][2]);
        assertEquals(12, play.grid[2][0][0]);
        assertEquals(2, play.grid[1][0][1]);

        int[][][] before = copy();
        drag(2, 0, 2, 1);
        settle();
        assertArrayEquals(before, play.grid);
    }

    /**
     * The drag only starts a turn. One frame later the score is still 0, because the clear waits
     * for the move to finish. After settle, the rows above shift down one, so cell (x, y) holds
     * the tracer from (x, y + 1). Further clears put the level at 2 from 2 points, 3 from 6 and 4
     * at 12.
     */
    @Test
    public void aFullRowClearsOnceNothingMovesAndScores() {
        fillRow(1, 0);
        drag(3, 4, 3, 4);
        Harness.step(1);
        assertEquals(0, play.score);
        settle();
        for (int y = 1; y < 5; y++)
            for (int x = 0; x < 4; x++)
                assertEquals(x * 10 + y + 1, play.grid[2][x][y]);
        assertEquals("1", play.scoreLabel.getText().toString());
        assertEquals(1, play.levelBar.getValue(), 0);

        String levels = "";
        for (int points = 2; points <= 12; points++) {
            fillRow(0, 0);
            settle();
            levels += play.levelLabel.getText() + " ";
        }
        assertEquals("12", play.scoreLabel.getText().toString());
        assertEquals("2 2 2 2 3 3 3 3 3 3 4 ", levels);
    }

    /**
     * A bomb at (1, 0) in a row of colour 1 leaves that row as 1, 1, 1, 0 after one frame, with 1
     * at that cell in the slide's own grid. A rainbow (2) on the one odd cell of row 2 lets that
     * row clear: the score reaches 2 and (0, 2) takes tracer 3 from above. A whole row of bombs
     * repaints every column to one colour, (x + 3) % 2, and removes all specials within a frame,
     * without scoring.
     */
    @Test
    public void bombsPaintRainbowsMatchAndABombRowRepaintsTheBoard() {
        fillRow(0, 1);
        play.grid[3][1][0] = 3;
        Harness.step(1);
        assertEquals(1, play.tileSlide.grid[3][1][0]);
        assertArrayEquals(new int[]{1, 1, 1, 0}, new int[]{play.grid[0][0][0], play.grid[0][1][0], play.grid[0][2][0], play.grid[0][3][0]});
        settle();

        board();
        fillRow(2, 0);
        play.grid[0][0][2] = 1;
        play.grid[3][0][2] = 2;
        settle();
        assertEquals(2, play.score);
        assertEquals(3, play.grid[2][0][2]);

        board();
        for (int x = 0; x < 4; x++)
            play.grid[3][x][3] = 3;
        Harness.step(1);
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 6; y++) {
                assertEquals((x + 3) % 2, play.grid[0][x][y]);
                assertEquals(0, play.grid[3][x][y]);
            }
        assertEquals(2, play.score);
    }

    /**
     * Two full rows cleared together give 2 points and unlock FIRST, then DOUBLE, in that order.
     */
    @Test
    public void theFirstPointAndTwoClearsInARowUnlockAchievements() {
        play.level = 11;
        fillRow(0, 0);
        fillRow(1, 0);
        settle();
        assertEquals("[unlock FIRST, unlock DOUBLE]", calls.toString());
        assertEquals(2, play.score);
    }

    /**
     * The back button is the first ImageButton found on the stage. It submits score 1, gain 1 and
     * level 1, stores the score and returns to the menu. Escape on a new Play, starting from score
     * 1, drops input at once and submits a gain of 0.
     */
    @Test
    public void backAndEscapeSubmitTheScoreAndReturnToTheMenu() {
        fillRow(0, 0);
        settle();
        Harness.tap(find(play.stage.getRoot(), ImageButton.class));
        Harness.step(70);
        assertEquals("submitScoreGPGS 1 1 1", calls.get(calls.size() - 1));
        assertEquals(1, Gdx.app.getPreferences("storage").getInteger("score"));
        assertEquals(1, Assets.score);
        assertSame(Assets.menuScreen, Harness.game.getScreen());

        show();
        Harness.key(Input.Keys.ESCAPE);
        assertNull(Harness.input());
        Harness.step(70);
        assertEquals("submitScoreGPGS 1 0 1", calls.get(calls.size() - 1));
        assertSame(Assets.menuScreen, Harness.game.getScreen());
    }

    /**
     * At 0.5 s a frame, 359 frames make 179.5 s and input stays with the play screen; the 360th
     * frame, at 180 s, removes it. Within ten more frames the interstitial is requested, alpha.f
     * is back to 0 and input returns. With premium on, 400 more frames (200 s) bring no second
     * call.
     */
    @Test
    public void anInterstitialShowsEveryThreeMinutesUnlessPaid() {
        Harness.delta = 0.5f;
        Harness.step(359);
        assertSame(play.inputMultiplexer, Harness.input());
        Harness.step(1);
        assertNull(Harness.input());
        for (int i = 0; i < 10 && !calls.contains("showInterstitial"); i++)
            Harness.step(1);
        assertEquals("[showInterstitial]", calls.toString());
        assertEquals(0, play.alpha.f, 0.001);
        assertSame(play.inputMultiplexer, Harness.input());

        Harness.platform.premium = true;
        Harness.step(400);
        assertEquals("[showInterstitial]", calls.toString());
    }

    /**
     * Resizing to landscape turns the 4x6 grid into a 6x4 one. The tile at (x, y) moves to (y, 3 -
     * x) with turn 1, so tracer 12 goes from (1, 2) to (2, 2).
     */
    @Test
    public void theGridTurnsWithTheWindowAndTheDevice() {
        int[][][] before = copy();
        Harness.width = 1920;
        Harness.height = 1080;
        Harness.game.resize(1920, 1080);
        assertEquals(6, play.gridWidth());
        assertEquals(4, play.gridHeight());
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 6; y++) {
                assertEquals(before[2][x][y], play.grid[2][y][3 - x]);
                assertEquals(1, play.grid[1][y][3 - x]);
            }

        Harness.width = 1080;
        Harness.height = 1920;
        // Set before show, so the new Play starts from ROTATION_0.
        Harness.platform.rotation = Platform.Rotation.ROTATION_0;
        show();
        before = copy();
        // A device turn to ROTATION_90, picked up within one frame, sends (x, y) to (5 - y, x)
        // with turn 3, so tracer 12 goes from (1, 2) to (3, 1).
        Harness.platform.rotation = Platform.Rotation.ROTATION_90;
        Harness.step(1);
        assertEquals(6, play.gridWidth());
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 6; y++) {
                assertEquals(before[2][x][y], play.grid[2][5 - y][x]);
                assertEquals(3, play.grid[1][5 - y][x]);
            }
    }

    /**
     * In the faces type, layer 2 decides: four 5s clear row 0 although its colours alternate.
     */
    @Test
    public void inAnotherTypeARowOfOneImageClears() {
        Assets.setType(Assets.Types.FACES);
        show();
        for (int x = 0; x < 4; x++)
            play.grid[2][x][0] = 5;
        settle();
        assertEquals(1, play.score);
    }
}
