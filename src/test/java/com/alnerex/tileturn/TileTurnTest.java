package com.alnerex.tileturn;

import com.alnerex.tileturn.Screens.Play;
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
}
