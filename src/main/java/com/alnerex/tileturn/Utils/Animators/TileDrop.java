/*
 * Animates one strip of tiles settling into place. The strip is a four-row int table: row 1 holds
 * a rotation value that picks texture orientation and draw order, row 2 a texture index, row 3 a
 * kind code, and rows 0 and 3 go to Assets.setColor. The owner sets animating to start the drop.
 * Each render call then lowers a one-cell offset toward zero and draws every tile displaced by it.
 * When the offset reaches zero, render sets finished and plays the drop sound once.
 */
package com.alnerex.tileturn.Utils.Animators;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alnerex.tileturn.Utils.Assets;

public class TileDrop {

    /**
     * Cell coordinates, scaled by the 128 px cell size when drawing.
     */
    public int baseY;
    public int baseX;
    /**
     * Indexed [row][tile]; each of the four rows must be at least as long as row 0.
     */
    public int[][] grid;
    private boolean landscape;
    /**
     * Pixel offset, from 128 (one cell) down to 0; it is never reset, so an instance animates only
     * once.
     */
    private float animate;
    public boolean animating;
    public boolean finished;

    public TileDrop(int baseY, int baseX, int[][] grid, boolean landscape) {

        this.baseY = baseY;
        this.baseX = baseX;
        this.grid = grid;
        this.landscape = landscape;
        animate = 128;
        animating = false;

    }

    public void render(SpriteBatch sb, float delta, float alpha) {

        if (animating) {
            // 300 px per second, so the full 128 px drop takes about 0.43 s.
            animate -= 300 * delta;
            if (animate <= 0) {
                // Clamping makes the landing frame draw exactly in place, and finished stops the
                // owner from restarting the drop.
                animate = 0;
                animating = false;
                finished = true;
                Assets.playSound(Assets.Sounds.DROP);
            }
        }

        if (!landscape) {
            // Tiles are drawn in passes over rotation values 0..3, so lower values end up beneath
            // higher ones; a tile with any other value is never drawn.
            for (int r=0; r<4; r++) {
                for (int y=0; y<grid[0].length; y++) {
                    if (grid[1][y] == r) {
                        Assets.setColor(sb, grid[0][y], grid[3][y], false, alpha, false);
                        switch (grid[3][y]) {
                            case 0:
                                // Texture orientation is one step behind row 1: 0 uses 3, 1 uses
                                // 0, 2 uses 1 and 3 uses 2.
                                TextureRegion tile = Assets.getTile(grid[2][y], grid[1][y] == 0 ? 3 : grid[1][y]-1);
                                // Each tile is 96 px square, inset 16 px in its cell and raised by
                                // animate. The last tile's height is cut by animate*0.75, so at
                                // the start (128) it is 96-96=0 tall and grows to full height as
                                // it lands.
                                sb.draw(tile, baseX*128+16, (baseY+y)*128+16+animate, 96, 96 - (y == grid[0].length-1 ? animate*0.75f : 0));
                                break;
                            case 1:
                            case 2:
                                sb.draw(Assets.solidTile, baseX * 128 + 16, (baseY + y) * 128 + 16 + animate, 96, 96 - (y == grid[0].length - 1 ? animate * 0.75f : 0));
                                break;
                            case 3:
                                tile = Assets.getSpecialTile(0, grid[1][y] == 0 ? 3 : grid[1][y]-1);
                                sb.draw(tile, baseX*128+16, (baseY+y)*128+16+animate, 96, 96 - (y == grid[0].length-1 ? animate*0.75f : 0));
                                break;
                        }
                    }
                }
            }
        } else {
            for (int r=0; r<4; r++) {
                for (int x=0; x<grid[0].length; x++) {
                    if (grid[1][x] == r) {
                        Assets.setColor(sb, grid[0][x], grid[3][x], false, alpha, false);
                        switch (grid[3][x]) {
                            case 0:
                                TextureRegion tile = Assets.getTile(grid[2][x], grid[1][x] == 0 ? 3 : grid[1][x]-1);
                                // Tiles are laid out from x=0 in baseY's row and shifted left by
                                // animate. The first tile is also moved right and narrowed by
                                // animate*0.75: at animate 128 it is 0 wide, with its left edge at
                                // 16-128+96=-16.
                                sb.draw(tile, x*128+16-animate+(x == 0 ? animate*0.75f : 0), baseY*128+16, 96 - (x == 0 ? animate*0.75f : 0), 96);
                                break;
                            case 1:
                            case 2:
                                sb.draw(Assets.solidTile, x * 128 + 16 - animate + (x == 0 ? animate * 0.75f : 0), baseY * 128 + 16, 96 - (x == 0 ? animate * 0.75f : 0), 96);
                                break;
                            case 3:
                                tile = Assets.getSpecialTile(0, grid[1][x] == 0 ? 3 : grid[1][x]-1);
                                sb.draw(tile, x*128+16-animate+(x == 0 ? animate*0.75f : 0), baseY*128+16, 96 - (x == 0 ? animate*0.75f : 0), 96);
                                break;
                        }
                    }
                }
            }
        }

    }

}
