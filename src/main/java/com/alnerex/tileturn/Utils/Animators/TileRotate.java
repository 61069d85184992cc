/*
 * Animates a rectangular block of tiles turning about its centre, and signals that the turn is
 * done by clearing its grid. update loads a [4][width][height] table and an origin cell, resets
 * the angle and starts the turn sound. Each render call advances the angle, draws every tile
 * rotated about the block's midpoint and, once the target angle is reached, clears the grid, stops
 * the turn sound and plays a click. rotating() reports whether a turn is still in progress.
 */
package com.alnerex.tileturn.Utils.Animators;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alnerex.tileturn.Utils.Assets;

public class TileRotate {

    public int originX;
    public int originY;
    /**
     * Null means idle; both render and rotating() key off this field.
     */
    public int[][][] grid;
    /**
     * Current angle in degrees; it rises when dir is true and falls otherwise.
     */
    private float animate;
    private boolean dir;

    public TileRotate() {

        grid = null;

    }

    /**
     * Replaces any turn already in progress and restarts the angle at 0.
     */
    public void update(int x, int y, int[][][] newGrid, boolean forward) {

        originX = x;
        originY = y;
        grid = newGrid;
        dir = forward;
        animate = 0;
        Assets.playSound(Assets.Sounds.TURN);

    }

    public boolean rotating() {

        return grid != null;

    }

    public void render(SpriteBatch sb, float delta, float alpha) {

        if (grid != null) {

            // Degrees per second, so smaller blocks turn faster: a 3x3 block gives 250/3+250/3,
            // about 166.7, and reaches 90 in about 0.54 s.
            float speed = (1f / grid[0].length) * 250 + (1f / grid[0][0].length) * 250;
            float change =  delta * speed;
            if (dir) {
                animate += change;
            } else {
                animate -= change;
            }

            if (dir) {
                // Square blocks make a quarter turn and other shapes a half turn; the clamp makes
                // the last frame land exactly on that angle.
                if (animate > (grid[0].length == grid[0][0].length ? 90 : 180)) {
                    animate = (grid[0].length == grid[0][0].length ? 90 : 180);
                }
            } else {
                if (animate < (grid[0].length == grid[0][0].length ? -90 : -180)) {
                    animate = (grid[0].length == grid[0][0].length ? -90 : -180);
                }
            }

            // Tiles are drawn in passes over row 1 values 0..3, lower values first.
            for (int r=0; r<4; r++) {
                for (int x=0; x<grid[0].length; x++) {
                    for (int y=0; y<grid[0][0].length; y++) {
                        if (grid[1][x][y] == r) {

                            Assets.setColor(sb, grid[0][x][y], grid[3][x][y], false, alpha, true);

                            float xPos = originX * 128 + x * 128 + 16;
                            float yPos = originY * 128 + y * 128 + 16;
                            // The pivot is the block centre in pixels. For a 2-wide block at
                            // originX 0, midX is 128, so the tile at x=0 (xPos 16) gets a local
                            // origin of 112.
                            float midX = originX * 128 + grid[0].length * 128 / 2;
                            float midY = originY * 128 + grid[0][0].length * 128 / 2;

                            switch (grid[3][x][y]) {
                                case 0:

                                    TextureRegion tile = Assets.getTile(grid[2][x][y], grid[1][x][y]);
                                    // SpriteBatch.draw takes the origin relative to the tile's
                                    // corner, hence the subtraction; the rotation is in degrees.
                                    sb.draw(tile, xPos, yPos, midX - xPos, midY - yPos, 96, 96, 1, 1, animate, false);
                                    break;
                                case 1:
                                case 2:
                                    // solidTile goes through the Texture overload, which needs an
                                    // explicit 128x128 source rectangle.
                                    sb.draw(Assets.solidTile, xPos, yPos, midX - xPos, midY - yPos, 96, 96, 1, 1, animate, 0, 0, 128, 128, false, false);
                                    break;
                                case 3:
                                    sb.draw(Assets.getSpecialTile(0, grid[1][x][y]), xPos, yPos, midX - xPos, midY - yPos, 96, 96, 1, 1, animate, false);
                                    break;
                            }

                        }
                    }
                }
            }

            // This check runs after drawing, so the final angle is shown for one frame before the
            // grid is cleared.
            if (dir) {
                if (animate >= (grid[0].length == grid[0][0].length ? 90 : 180)) {
                    nullify();
                }
            } else {
                if (animate <= (grid[0].length == grid[0][0].length ? -90 : -180)) {
                    nullify();
                }
            }

        }

    }

    void nullify() {

        grid = null;
        Assets.stopSound(Assets.Sounds.TURN);
        Assets.playSound(Assets.Sounds.CLICK);

    }

    /**
     * Ends the turn at once without any sound calls.
     */
    public void stop() {

        grid = null;

    }

}
