/*
 * Checks how Assets restores stored settings on loading, and how tile lookups handle indices past
 * the end.
 */
package com.alnerex.tileturn.Utils;

import com.alnerex.tileturn.Harness;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.junit.Test;

import static org.junit.Assert.*;

public class AssetsTest {
    @Test
    public void loadRestoresStoredSettingsButSchemeAndTypeOnlyWithPremium() throws InterruptedException {
        for (boolean premium : new boolean[]{false, true}) {
            Harness.open(premium);
            Gdx.app.getPreferences("storage").putInteger("score", 42).putBoolean("mute", true)
                    .putString("scheme", "dark").putString("type", "dice").flush();
            Harness.game.finishedLoading();
            Harness.step(1);
            assertEquals(42, Assets.score);
            assertTrue(Assets.mute);
            assertEquals(premium ? Assets.Schemes.DARK : Assets.Schemes.LIGHT, Assets.scheme);
            assertEquals(premium ? Assets.Types.DICE : Assets.Types.PLAIN, Assets.type);
            assertEquals(premium ? 6 : 1, Assets.getTiles());
        }
    }

    @Test
    public void tileIndicesPastTheEndClampToTheLast() throws InterruptedException {
        Harness.start(false);
        Assets.setType(Assets.Types.DICE);
        assertEquals("63", ((TextureAtlas.AtlasRegion) Assets.getTile(9, 7)).name);
        assertEquals("52", ((TextureAtlas.AtlasRegion) Assets.getTile(4, 2)).name);
        assertEquals("03", ((TextureAtlas.AtlasRegion) Assets.getSpecialTile(2, 4)).name);
    }
}
