/*
 * Animates a sliding move: one edge line of the grid slides away while each remaining strip of
 * tiles drops into place behind it. update loads a [4][width][height] table, builds one TileDrop
 * per strip from every tile except the edge line, and starts the turn sound. Each render call
 * advances a pixel offset, draws the sliding line, starts drops one by one as the offset passes
 * each cell, and renders all drops. When the slide has run its full length and no drop is still
 * animating, render clears the grid, sets finished and plays a click.
 */
package com.alnerex.tileturn.Utils.Animators;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alnerex.tileturn.Utils.Assets;

import java.util.ArrayList;

public class TileSlide {

    public boolean landscape;
	/**
	 * Null means idle; render and sliding() key off this field.
	 */
	public int[][][] grid;
	/**
	 * The row (portrait) or column (landscape) the sliding line is drawn in, in 128 px cells; each
	 * drop also uses it as its base.
	 */
	public int line;
	private float animate;
    public boolean finished;
    /**
     * One drop per strip, in strip index order; render starts them from the end of the list
     * backwards.
     */
    private ArrayList<TileDrop> tileDrops = new ArrayList<TileDrop>();

	public TileSlide() {

		grid = null;

	}

	public void update(int line, int[][][] newGrid, boolean landscape) {

		this.line = line;
		grid = newGrid;
		animate = 0;
		this.landscape = landscape;
        // Drops are rebuilt for every slide. createTileDrop reads grid, line and landscape, so
        // those must be set before this loop.
        tileDrops.clear();

        // Portrait makes one drop per column, landscape one per row.
        if (!landscape) {
            for (int x=0; x<grid[0].length; x++) {
                tileDrops.add(createTileDrop(x));
            }
        } else {
            for (int y=0; y<grid[0][0].length; y++) {
                tileDrops.add(createTileDrop(y));
            }
        }

		Assets.playSound(Assets.Sounds.TURN);

	}

    /**
     * Copies one strip into a [4][n-1] table for TileDrop, leaving out the tile that slides away.
     */
    private TileDrop createTileDrop(int index) {

        TileDrop drop;
        if (landscape) {

            // Landscape keeps columns 0..width-2 of row index and leaves out the last column,
            // which render slides; the drop is based at row index, column line.
            int[][] subGrid = new int[4][grid[0].length-1];
            for (int x=grid[0].length-2; x>=0; x--) {
                for (int i=0; i<4; i++) {
                    subGrid[i][x] = grid[i][x][index];
                }
            }
            drop = new TileDrop(index, line, subGrid, landscape);

        } else {

            // Portrait keeps rows 1..height-1 of column index, shifted down one slot so
            // subGrid[..][0] is row 1; row 0 is the sliding line.
            int[][] subGrid = new int[4][grid[0][0].length-1];
            for (int y=1; y<grid[0][0].length; y++) {
                for (int i=0; i<4; i++) {
                    subGrid[i][y-1] = grid[i][index][y];
                }
            }
            drop = new TileDrop(line, index, subGrid, landscape);

        }

        return drop;

    }

	public void render(SpriteBatch sb, float delta, float alpha) {

		if (grid != null) {

            // The slide moves at 600 px per second.
            animate += 600 * delta;

			if (landscape) {

				// The slide stops half a cell past the line's full length: 4 rows give 4*128+64 =
				// 576 px, reached after about 0.96 s.
				if (animate >= grid[0][0].length * 128 + 64) {
					animate = grid[0][0].length * 128 + 64;
				}

				for (int r=0; r<4; r++) {
                    for (int y=0; y<grid[0][0].length; y++) {
                        // Only the last column is drawn here, moving down by animate in column
                        // line.
                        if (grid[1][grid[0].length-1][y] == r) {
                            Assets.setColor(sb, grid[0][grid[0].length-1][y], grid[3][grid[0].length-1][y], false, alpha, false);
                            switch (grid[3][grid[0].length-1][y]) {
                                case 0:
                                    TextureRegion tile = Assets.getTile(grid[2][grid[0].length-1][y], grid[1][grid[0].length-1][y]);
                                    sb.draw(tile, line*128+16, y*128+16 - animate, 0, 0, 96, 96, 1, 1, 0, false);
                                    break;
                                case 1:
                                case 2:
                                    sb.draw(Assets.solidTile, line * 128 + 16, y * 128 + 16 - animate, 96, 96);
                                    break;
                                case 3:
                                    sb.draw(Assets.getSpecialTile(0, grid[1][grid[0].length-1][y]), line*128+16, y*128+16 - animate, 96, 96);
                                    break;
                            }
                        }
                    }
                }

			} else {

				if (animate >= grid[0].length * 128 + 64) {
					animate = grid[0].length * 128 + 64;
				}

                for (int r=0; r<4; r++) {
                    for (int x=0; x<grid[0].length; x++) {
                        // Only row 0 is drawn here, moving left by animate along row line.
                        if (grid[1][x][0] == r) {
                            Assets.setColor(sb, grid[0][x][0], grid[3][x][0], false, alpha, false);
                            switch (grid[3][x][0]) {
                                case 0:
                                    TextureRegion tile = Assets.getTile(grid[2][x][0], grid[1][x][0]);
                                    sb.draw(tile, x*128+16 - animate, line*128+16, 0, 0, 96, 96, 1, 1, 0, false);
                                    break;
                                case 1:
                                case 2:
                                    sb.draw(Assets.solidTile, x * 128 + 16 - animate, line * 128 + 16, 96, 96);
                                    break;
                                case 3:
                                    sb.draw(Assets.getSpecialTile(0, grid[1][x][0]), x*128+16 - animate, line*128+16, 0, 0, 96, 96, 1, 1, 0, false);
                                    break;
                            }
                        }
                    }
                }

			}

            // Start every drop the slide has passed, even when one long frame passes several tiles
            int dropIndex = tileDrops.size() - (int)(animate / 128);
            // One more drop starts for every 128 px, from the end of the list. With 4 drops and
            // animate 300, dropIndex is 4-2=2, so drops 2 and 3 run. The clamp adds only 64, so
            // animate/128 never exceeds the drop count and dropIndex never goes below 0.
            for (int i = dropIndex; i < tileDrops.size(); i++) {
                TileDrop tileDrop = tileDrops.get(i);
                // finished keeps a drop from restarting once it has landed.
                if (!tileDrop.animating && !tileDrop.finished) {
                    tileDrop.animating = true;
                }
            }

            // Every drop is drawn each frame; a drop that has not started yet sits at its full 128
            // px offset.
            for (TileDrop tileDrop : tileDrops) {
                tileDrop.render(sb, delta, alpha);
            }

            // Finishing needs the slide at its clamp and every drop landed. The first-listed drop
            // starts when animate reaches count*128, 64 px before the clamp.
            if (!dropping() && animate >= (landscape ? grid[0][0].length : grid[0].length) * 128 + 64) {
                grid = null;
                finished = true;
                Assets.stopSound(Assets.Sounds.TURN);
                Assets.playSound(Assets.Sounds.CLICK);
            }

		}

	}

    /**
     * True while any drop is still moving.
     */
    private boolean dropping() {

        for (TileDrop tileDrop : tileDrops) {
            if (tileDrop.animating) {
                return true;
            }
        }

        return false;

    }

	public boolean sliding() {

        return grid != null;

	}

	/**
	 * Ends the slide at once without sound and leaves finished unchanged.
	 */
	public void stop() {

		grid = null;

	}

}
