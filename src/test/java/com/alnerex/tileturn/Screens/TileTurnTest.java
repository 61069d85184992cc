/*
 * Checks start-up and a loaded saved game. After the platform reports loading done, the menu
 * exists but the splash is shown, and the menu is in front by frame 131. A saved game arrives as
 * four bytes and sets the score that a new Play starts from.
 */
package com.alnerex.tileturn.Screens;

import com.alnerex.tileturn.Harness;
import com.alnerex.tileturn.Utils.Assets;
import org.junit.Test;

import static org.junit.Assert.*;

public class TileTurnTest {
    @Test
    public void startsThroughTheSplashIntoTheMenu() throws InterruptedException {
        Harness.open(false);
        Harness.game.finishedLoading();
        Harness.step(1);
        assertNotNull(Assets.menuScreen);
        assertNotSame(Assets.menuScreen, Harness.game.getScreen());
        Harness.step(130);
        assertSame(Assets.menuScreen, Harness.game.getScreen());
    }

    @Test
    public void aLoadedSavedGameSetsTheScoreThatPlayStartsFrom() throws InterruptedException {
        Harness.start(false);
        Harness.game.loadedScore(new byte[]{0, 0, 0, 7});
        assertEquals(7, Assets.score);
        Harness.game.loadedScore(null);
        Harness.game.loadedScore(new byte[0]);
        assertEquals(7, Assets.score);

        Play play = new Play();
        Harness.game.setScreen(play);
        assertEquals(7, play.score);
        assertEquals(3, play.level);
    }
}
