package com.alnerex.tileturn.Utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The four images of one tile, one per quarter-turn position: r[pos] for position 0..3.
 */
public class Tile {
    public TextureRegion[] r;

    public Tile(TextureRegion r0, TextureRegion r1, TextureRegion r2, TextureRegion r3) {
        r = new TextureRegion[]{r0, r1, r2, r3};
    }
}
