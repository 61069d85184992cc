/*
 * Checks Play's dealing rules over many deals, in portrait and landscape: no line starts or is
 * refilled full, special tiles stay within counts that depend on the level, and the number of
 * colours grows with the level. A line is four cells across the grid's short side, a row in
 * portrait and a column in landscape; lines, color and full read the grid that way.
 */
package com.alnerex.tileturn.Screens;

import com.alnerex.tileturn.Harness;
import org.junit.Before;
import org.junit.Test;

import java.util.Random;

import static org.junit.Assert.*;

public class RulesTest {
    Play play;
    double roll;

    @Before
    public void setUp() throws InterruptedException {
        Harness.start(false);
        show(1080, 1920);
    }

    /**
     * The window size is set before the Play is made, so it deals for that shape.
     */
    void show(int width, int height) {
        Harness.width = width;
        Harness.height = height;
        play = new Play();
        Harness.game.setScreen(play);
    }

    int lines() {
        return play.landscape() ? play.gridWidth() : play.gridHeight();
    }

    int color(int line, int pos) {
        return play.landscape() ? play.grid[0][line][pos] : play.grid[0][pos][line];
    }

    /**
     * A line is full when positions 1 to 3 match the colour at position 0.
     */
    boolean full(int line) {
        for (int pos = 1; pos < 4; pos++)
            if (color(line, pos) != color(line, 0)) return false;
        return true;
    }

    int count(int special) {
        int n = 0;
        for (int[] column : play.grid[3])
            for (int s : column)
                if (s == special) n++;
        return n;
    }

    @Test
    public void newBoardsAndRefilledLinesAreNeverFull() {
        for (int[] size : new int[][]{{1080, 1920}, {1920, 1080}}) {
            show(size[0], size[1]);
            for (int n = 0; n < 300; n++) {
                play.initializeTiles();
                for (int line = 0; line < lines(); line++)
                    assertFalse(full(line));
            }
            // Clearing row 0 in portrait brings the new line in at row 5. In landscape, clearing
            // column 5 refills column 0.
            int cleared = play.landscape() ? lines() - 1 : 0, refilled = lines() - 1 - cleared;
            for (int n = 0; n < 300; n++) {
                for (int pos = 0; pos < 4; pos++) {
                    play.grid[0][play.landscape() ? cleared : pos][play.landscape() ? pos : cleared] = 0;
                    play.grid[3][play.landscape() ? cleared : pos][play.landscape() ? pos : cleared] = 0;
                }
                // One frame starts the refill slide. Stopping it then leaves the grid ready for
                // the next round.
                Harness.step(1);
                assertTrue(play.tileSlide.sliding());
                assertFalse(full(refilled));
                play.tileSlide.stop();
            }
        }
    }

    @Test
    public void specialTilesKeepToTheirCapsByLevel() {
        // Every nextDouble returns roll, so each draw in a deal is the same. The count found is
        // what the level allows at that roll.
        play.rnd = new Random() {
            public double nextDouble() {
                return roll;
            }
        };
        // Roll in thousandths, level, special (1 invisible, 2 rainbow, 3 bomb), tiles of it.
        int[][] cases = {{5, 2, 1, 0}, {5, 9, 1, 3}, {5, 30, 1, 7}, {20, 6, 2, 0}, {20, 14, 2, 2}, {50, 1, 3, 4}};
        for (int[] c : cases) {
            roll = c[0] / 1000.0;
            play.level = c[1];
            play.initializeTiles();
            assertEquals("level " + c[1], c[3], count(c[2]));
        }
    }

    /**
     * Over 50 deals, the highest colour index plus one gives 2 colours at level 4, 3 at 5, 5 at
     * 19, and 6 at 20 and at 60.
     */
    @Test
    public void theColourCountGrowsWithTheLevel() {
        for (int[] c : new int[][]{{4, 2}, {5, 3}, {19, 5}, {20, 6}, {60, 6}}) {
            play.level = c[0];
            int colors = 0;
            for (int n = 0; n < 50; n++) {
                play.initializeTiles();
                for (int[] column : play.grid[0])
                    for (int color : column)
                        colors = Math.max(colors, color + 1);
            }
            assertEquals("level " + c[0], c[1], colors);
        }
    }
}
