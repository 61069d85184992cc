/*
 * Runs the game screen of a tile-turning puzzle: a four-layer integer grid holds each cell's
 * colour, quarter-turn, tile type and special state, and is drawn through a zoomed camera. The
 * player drags out a block of cells, and releasing the touch turns that block. Each frame with no
 * animation running, render looks for a line whose tiles share a colour or type, removes it,
 * shifts the rest, refills the vacated edge and starts a slide, so chained clears resolve one line
 * per slide. The grid also turns a quarter at a time to follow device rotation. A shared alpha
 * value, advanced by the TweenManager, fades the board in on show, out and back in around
 * interstitials, and out on the way to the menu.
 */
package com.alnerex.tileturn.Screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.alnerex.tileturn.Accessors.FloatAccessor;
import com.alnerex.tileturn.Accessors.TweenFloat;
import com.alnerex.tileturn.Platform;
import com.alnerex.tileturn.Utils.Animators.TileRotate;
import com.alnerex.tileturn.Utils.Animators.TileSlide;
import com.alnerex.tileturn.Utils.Assets;

import java.text.NumberFormat;
import java.util.Random;

/**
 * Serves both as the Screen and as the last InputProcessor in the multiplexer, so it only sees
 * input events the stage does not handle.
 */
public class Play implements Screen, InputProcessor {

    /**
     * Starts from Assets.score and is written back to it when leaving for the menu.
     */
    int score;
    /**
     * Indexed [layer][x][y]: layer 0 colour, 1 quarter-turn 0 to 3, 2 tile type, 3 special state
     * (0 plain, 1 invisible, 2 rainbow that matches any colour or type, 3 bomb that detonates when
     * its line clears). Portrait is 4 wide by 6 tall, landscape 6 by 4.
     */
    int[][][] grid;
    SpriteBatch spriteBatch;
    Stage stage;
    OrthographicCamera camera;
    InputMultiplexer inputMultiplexer;

    Label scoreLabel;
    Label levelLabel;
    ProgressBar levelBar;
    TileRotate tileRotate;
    TileSlide tileSlide;
    Random rnd;
    /**
     * Opacity from 0 to 1, passed to every tile draw and to both animators.
     */
    TweenFloat alpha;
    TweenManager tweenManager;

    int level;
    boolean premium;
    /**
     * Seconds since the last interstitial; reset at both the start and the end of the fade around
     * it.
     */
    float adTimer;
    /**
     * Lines cleared in a row; each removal in checkForFullRow increments it and the first frame
     * without a full line reads it.
     */
    int combo;

    /**
     * Last platform rotation applied to the grid; render compares it with the current one every
     * frame.
     */
    Platform.Rotation rotation;
    /**
     * Drag points in world units; a zero dragStart is used as the marker for no drag in progress.
     */
    Vector2 dragEnd;
    Vector2 dragStart;
    /**
     * Inclusive cell bounds of the selected block, always clamped inside the grid.
     */
    int xStart;
    int yStart;
    int xEnd;
    int yEnd;

    /**
     * Identifiers handed to the platform's achievement unlock; this screen unlocks FIRST, DOUBLE,
     * TRIPLE and QUADRUPLE.
     */
    public enum Achievements {
        FIRST, DOUBLE, TRIPLE, QUADRUPLE, FIVE_HUNDRED, ONE_THOUSAND, FIVE_THOUSAND, TEN_THOUSAND
    }


    @Override
    public void show () {

        // Catching BACK lets keyUp turn it into a return to the menu instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);

        tweenManager = new TweenManager();
        // The accessor must be registered before any Tween.to on a TweenFloat, as those below and
        // in render and menu.
        Tween.registerAccessor(TweenFloat.class, new FloatAccessor());

        rnd = new Random();
        rotation = Assets.tileTurn.platform.rotation();
        score = Assets.score;
        // Advances to the first level whose cumulative threshold exceeds the score: with score 5,
        // nextLevel(1) = 2 is passed and nextLevel(2) = 6 is not, so level is 2. It must run
        // before initializeTiles, since the colour count and special caps depend on level.
        for (level = 1; score >= nextLevel(level); level++) {
        }


        spriteBatch = new SpriteBatch();

        alpha = new TweenFloat(0);
        // Fades the board in over one second after a one-second delay; the callback, using the
        // engine's default trigger, runs once the tween completes.
        Tween.to(alpha, FloatAccessor.FLOAT, 1)
                .delay(1)
                .target(1)
                .ease(Expo.INOUT)
                .start(tweenManager)
                .setCallback(new TweenCallback() {

                    @Override
                    public void onEvent (int i, BaseTween<?> baseTween) {

                        Assets.stopSound(Assets.Sounds.TURN);
                        Assets.playSound(Assets.Sounds.CLICK);
                    }
                });

        // Needs rnd and level already set, since tile rolls read both.
        initializeTiles();
        tileRotate = new TileRotate();
        tileSlide = new TileSlide();
        dragStart = new Vector2();
        dragEnd = new Vector2();
        premium = Assets.tileTurn.platform.premium();

        // Create the level progress bar first.
        Skin skin = new Skin();
        Drawable backDrawable = skin.newDrawable(Assets.foregroundDrawable);
        backDrawable.setMinHeight(4);
        Drawable knobDrawable = skin.newDrawable(Assets.foregroundDrawable);
        knobDrawable.setMinHeight(30.0f);
        knobDrawable.setMinWidth(30.0f);
        Drawable knobBeforeDrawable = skin.newDrawable(Assets.foregroundDrawable);
        knobBeforeDrawable.setMinHeight(8);
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle(backDrawable, knobDrawable);
        style.knobBefore = knobBeforeDrawable;
        // The range spans the current level's thresholds, so level 2 runs from 2 to 6 and the bar
        // shows progress inside the level. It has to exist before initializeStage, which places it
        // in a table.
        levelBar = new ProgressBar(nextLevel(level - 1), nextLevel(level), 1, false, style);
        levelBar.setValue(score);

        // Initialize this screen's stage.
        initializeStage();

        inputMultiplexer = new InputMultiplexer();
        // The stage comes first so the back button receives touches before the grid does.
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(this);

        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    @Override
    public void render (float delta) {

        adTimer += delta;
        // Premium is queried from the platform each frame rather than read from the cached field.
        if (adTimer >= 180 && !Assets.tileTurn.platform.premium()) {

            // Input is cut and the drag cleared, so no block stays highlighted or turns while the
            // board is faded out.
            Gdx.input.setInputProcessor(null);
            dragStart.setZero();
            dragEnd.setZero();

            // Resetting here keeps this branch from firing again during the 1.5 second fade; the
            // callback resets it again so the fade time is not counted.
            adTimer = 0;
            Tween.to(alpha, FloatAccessor.FLOAT, 1.5f)
                    .target(0)
                    .ease(Expo.INOUT)
                    .start(tweenManager)
                    .setCallback(new TweenCallback() {

                        @Override
                        public void onEvent (int i, BaseTween<?> baseTween) {

                            adTimer = 0;
                            Assets.tileTurn.platform.showInterstitial();
                            // Input comes back only after the interstitial call, and the board
                            // then fades back in over one second.
                            Gdx.input.setInputProcessor(inputMultiplexer);
                            Tween.to(alpha, FloatAccessor.FLOAT, 1)
                                    .target(1)
                                    .ease(Expo.INOUT)
                                    .start(tweenManager);
                        }
                    });
        }

        // Update.
        Assets.updateDelta(delta);
        // Advances alpha before anything is drawn with it this frame.
        tweenManager.update(delta);
        // Turns the grid to match a device rotation change, then records the new rotation so it is
        // applied only once.
        if (rotation != Assets.tileTurn.platform.rotation()) {
            rotated();
            rotation = Assets.tileTurn.platform.rotation();
        }

        // Render.
        Gdx.gl.glClearColor(Assets.backgroundColor.r, Assets.backgroundColor.g, Assets.backgroundColor.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();

        // Static tiles are drawn first and the animators draw their moving tiles on top; drawTiles
        // skips the cells they cover, so no cell is drawn twice.
        drawTiles();
        tileSlide.render(spriteBatch, delta, alpha.f);
        tileRotate.render(spriteBatch, delta, alpha.f);
        // Clearing is checked only while idle; each clear starts a slide, so the next line of a
        // chain is found after that slide ends.
        if (!animatingTiles())
            checkForFullRow();

        spriteBatch.end();

        // The stage is drawn after the batch ends, so the HUD sits above the board.
        stage.draw();
        stage.act();
    }

    @Override
    public void resize (int width, int height) {

        // The true argument centres the stage camera for the new size.
        stage.getViewport().update(width, height, true);

        // In desktop rotation mode the grid follows the window's shape. A landscape grid in a
        // portrait window gets one counter-clockwise quarter turn; a portrait grid in a landscape
        // window gets three. A square window matches neither test and is left alone.
        if ((Gdx.graphics.getWidth() > Gdx.graphics.getHeight() && gridWidth() < gridHeight()) ||
                (Gdx.graphics.getWidth() < Gdx.graphics.getHeight() && gridWidth() > gridHeight()))
            if (rotation == Platform.Rotation.ROTATION_DESKTOP)
                if (landscape())
                    rotateOrientation();
                else {
                    // Three counter-clockwise quarter turns amount to one clockwise turn.
                    rotateOrientation();
                    rotateOrientation();
                    rotateOrientation();
                }

        // The camera is sized in pixels and zoom maps them to world units of 128 per tile.
        camera = new OrthographicCamera(width, height);
        // The larger ratio wins so both axes fit. Portrait 4 by 6 on 1080 by 1920: x = 512 / 1080
        // ≈ 0.474 and y = 6.75 × 128 / 1920 = 0.45, so zoom is 0.474. The extra 0.75 or 0.5 tile
        // is headroom above the grid.
        float x = (gridWidth() * 128.0f) / Gdx.graphics.getWidth();
        float y = ((gridHeight() + (landscape() ? 0.5f : 0.75f)) * 128.0f) / Gdx.graphics.getHeight();
        camera.zoom = x > y ? x : y;
        // Integer halving places the centre, and the added quarter of the headroom keeps the grid
        // bottom at world 0. Portrait: x = 2 × 128 = 256, y = 3.375 × 128 = 432, so the 6.75-tile
        // view spans 0 to 6.75 tiles.
        camera.position.set((gridWidth() / 2) * 128.0f, (gridHeight() / 2 + (landscape() ? 0.25f : 0.375f)) *
                128.0f, 0);
        camera.update();
    }

    @Override
    public void pause () {

    }

    @Override
    public void resume () {

    }

    @Override
    public void hide() {

        // Menu builds a new Play each time, so this one is never shown again.
        dispose();
    }

    @Override
    public void dispose () {

        spriteBatch.dispose();
        stage.dispose();
    }

    /**
     * Size of the x dimension, read from layer 0; all four layers share it.
     */
    int gridWidth() {

        return grid[0].length;
    }

    int gridHeight() {

        return grid[0][0].length;
    }

    /**
     * Orientation is taken from the grid's shape, not the screen. In portrait a line to clear is a
     * row (fixed y); in landscape it is a column (fixed x).
     */
    boolean landscape() {

        return gridWidth() > gridHeight();
    }

    /**
     * Turns the board a quarter turn counter-clockwise with y pointing up: cell (x, y) moves to (H
     * - 1 - y, x), so on a 4 by 6 grid (0, 5) lands on (0, 0). Both animators are stopped before
     * the layout changes. Each tile's own turn then goes down by one, 0 wrapping to 3, matching
     * what touchUp does for a counter-clockwise block turn.
     */
    void rotateOrientation() {

        tileRotate.stop();
        tileSlide.stop();

        // Rotate the grid itself.
        int[][][] newGrid;
        // The new grid swaps width and height. The copy loops below still read the old grid,
        // because the field is replaced only after them.
        if (landscape())
            newGrid = new int[4][4][6];
        else
            newGrid = new int[4][6][4];
        for (int x = 0; x < gridWidth(); x++)
            for (int y = 0; y < gridHeight(); y++)
                for (int i = 0; i < 4; i++)
                    newGrid[i][y][x] = grid[i][x][y];
        grid = newGrid;

        // Reverse the column order of the transposed grid to complete the rotation.
        for (int i = 0; i < grid[0].length / 2; i++) {
            for (int j = 0; j < 4; j++) {
                int[] temp = grid[j][i];
                grid[j][i] = grid[j][grid[j].length - i - 1];
                grid[j][grid[j].length - i - 1] = temp;
            }
        }

        // Shift each tile's own rotation to match the turned grid.
        for (int x = 0; x < gridWidth(); x++)
            for (int y = 0; y < gridHeight(); y++)
                grid[1][x][y] = grid[1][x][y] == 0 ? 3 : grid[1][x][y] - 1;
    }

    void initializeStage() {

        // Create the stage.
        stage = new Stage(new ExtendViewport(1080, 1920));
        // The HUD starts transparent and fades in over one second, in step with the board's alpha.
        stage.getRoot().setColor(1, 1, 1, 0);
        // This fade starts at once, while the board's fade waits a one-second delay.
        stage.getRoot().addAction(Actions.alpha(1, 1, Interpolation.exp10));

        // Create labels.
        scoreLabel = new Label(NumberFormat.getIntegerInstance().format(score), new Label.LabelStyle(
                Assets.generateFont(128), Assets.foregroundColor));
        scoreLabel.setAlignment(Align.center);
        levelLabel = new Label(NumberFormat.getIntegerInstance().format(level), new Label.LabelStyle(
                Assets.generateFont(80), Assets.foregroundColor));
        levelLabel.setAlignment(Align.left);

        // Create the one table to rule them all!
        Table table = new Table();
        table.setFillParent(true);
        table.top();
        table.add(scoreLabel).padTop(50);
        stage.addActor(table);

        // Create the level table.
        Table levelTable = new Table();
        levelTable.setFillParent(true);
        levelTable.top().right();
        levelTable.add(Assets.star).size(80).padTop(50);
        levelTable.add(levelLabel).pad(30).padRight(30).padTop(70);
        table.addActor(levelTable);

        // Create the menu button table.
        Table menuButtonTable = new Table();
        menuButtonTable.setFillParent(true);
        menuButtonTable.top().left();
        // The back button plays a tap and goes through the same menu exit as the BACK key.
        menuButtonTable.add(createImageButton(Assets.backButton, new ClickListener() {

            @Override
            public void clicked (InputEvent event, float x, float y) {

                Assets.playSound(Assets.Sounds.TAP);
                menu();
            }
        })).size(120).padLeft(30).padTop(70);
        table.addActor(menuButtonTable);

        // Create the level progress table.
        Table barTable = new Table();
        barTable.setFillParent(true);
        barTable.top();
        barTable.add(levelBar).expandX().fillX().padTop(10);
        table.addActor(barTable);
    }

    /**
     * Copies the drawable and tint of an existing Image into a new button; a null listener simply
     * adds none.
     */
    ImageButton createImageButton(Image image, ClickListener listener) {

        ImageButton button = new ImageButton(image.getDrawable());
        button.getImage().setColor(image.getColor());
        if (listener != null)
            button.addListener(listener);

        return button;
    }

    /**
     * A square or wider screen gets the 6 by 4 landscape grid; only a strictly taller screen gets
     * 4 by 6.
     */
    void initializeTiles() {

        // Create a new grid of the correct dimensions.
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight())
            grid = new int[4][4][6];
        else
            grid = new int[4][6][4];

        // Fill grid with random tiles, and fill it again while any line is full: lines run across
        // rows or columns by orientation, and checking a full line sets off its bombs, which can
        // fill a line checked before it.
        boolean full;
        do {
            for (int y = 0; y < gridHeight(); y++)
                for (int x = 0; x < gridWidth(); x++) {
                    // The colour count grows with level: level 1 gives 2 colours (0 and 1), level
                    // 5 gives 3, and level 20 or above gives the cap of 6.
                    grid[0][x][y] = rnd.nextInt(clamp(level / 5 + 2, 0, 6));
                    grid[1][x][y] = rnd.nextInt(4);
                    grid[2][x][y] = rnd.nextInt(Assets.getTiles());
                    // setSpecial counts layer 3 across the whole grid, so on a repeat pass cells
                    // not yet rerolled still count toward its caps.
                    setSpecial(x, y);
                }
            full = false;
            for (int line = 0; line < (landscape() ? gridWidth() : gridHeight()) && !full; line++)
                full = checkForFullColor(line) || (checkForFullType(line) && Assets.type != Assets.Types.PLAIN);
        } while (full);
    }

    private void drawTiles() {

        // Loop through the grid.
        for (int r = 0; r < 4; r++)
            for (int x = 0; x < gridWidth(); x++)
                for (int y = 0; y < gridHeight(); y++)
                    if (!tileAnimating(x, y))
                        if (grid[1][x][y] == r) {

                            // The highlight flag is true only for cells inside the selected block
                            // while a drag is in progress and nothing is animating.
                            Assets.setColor(spriteBatch, grid[0][x][y], grid[3][x][y], x >= xStart && x <= xEnd && y >= yStart &&
                                    y <= yEnd && !dragStart.isZero() && !animatingTiles(), alpha.f, false);

                            // Draw the proper tile image on a tile location, depending on its special condition.
                            switch (grid[3][x][y]) {
                                case 0:
                                    // Plain tiles show their turn through the chosen region, not a
                                    // draw rotation.
                                    TextureRegion region = Assets.getTile(grid[2][x][y], grid[1][x][y]);
                                    float tileSize = 96;
                                    // The 16-unit inset centres the 96-unit tile in its 128-unit
                                    // cell.
                                    spriteBatch.draw(region, x * 128 + 16, y * 128 + 16, 0, 0,
                                            tileSize, tileSize, 1, 1, 0, false);
                                    break;
                                case 3:
                                    // Bombs are drawn about their centre (origin 48, 48) with a
                                    // fixed 90-degree rotation on top of a region chosen by the
                                    // tile's turn.
                                    spriteBatch.draw(Assets.getSpecialTile(0, grid[1][x][y]), x * 128 + 16,
                                            y * 128 + 16, 48, 48,
                                            96, 96, 1, 1, 90);
                                    break;
                                // Invisible and rainbow tiles are both drawn as the solid tile, so
                                // their type symbol is not shown.
                                case 1:
                                case 2:
                                    spriteBatch.draw(Assets.solidTile, x * 128 + 16, y * 128 + 16,
                                            96, 96);
                                    break;
                            }
                        }
    }

    /**
     * The rotate animator covers its block from its origin. The slide covers rows at or above its
     * line in portrait, and columns at or left of it in landscape, the same cells shiftTiles
     * moves.
     */
    private boolean tileAnimating(int x, int y) {

        // Check whether the tile is being animated by the TileRotate or TileSlide animators.
        return tileRotate.rotating() && x >= tileRotate.originX && x < tileRotate.originX + tileRotate.grid[0].length &&
                y >= tileRotate.originY && y < tileRotate.originY + tileRotate.grid[0][0].length ||
                tileSlide.sliding() && y >= tileSlide.line && !tileSlide.landscape ||
                tileSlide.sliding() && x <= tileSlide.line && tileSlide.landscape;
    }

    /**
     * Each rotateOrientation is a counter-clockwise quarter turn, so the call count is (new - old)
     * / 90 mod 4. From ROTATION_0 to ROTATION_90 is one turn; from ROTATION_90 to ROTATION_0 is
     * three. An unchanged rotation, or any value outside these four, turns nothing.
     */
    void rotated() {

        switch (Assets.tileTurn.platform.rotation()) {
            case ROTATION_90:
                switch (rotation) {
                    case ROTATION_180:
                        rotateOrientation();
                        rotateOrientation();
                        rotateOrientation();
                        break;
                    case ROTATION_270:
                        rotateOrientation();
                        rotateOrientation();
                        break;
                    case ROTATION_0:
                        rotateOrientation();
                        break;
                }
                break;
            case ROTATION_180:
                switch (rotation) {
                    case ROTATION_90:
                        rotateOrientation();
                        break;
                    case ROTATION_270:
                        rotateOrientation();
                        rotateOrientation();
                        rotateOrientation();
                        break;
                    case ROTATION_0:
                        rotateOrientation();
                        rotateOrientation();
                        break;
                }
                break;
            case ROTATION_270:
                switch (rotation) {
                    case ROTATION_90:
                        rotateOrientation();
                        rotateOrientation();
                        break;
                    case ROTATION_180:
                        rotateOrientation();
                        break;
                    case ROTATION_0:
                        rotateOrientation();
                        rotateOrientation();
                        rotateOrientation();
                        break;
                }
                break;
            case ROTATION_0:
                switch (rotation) {
                    case ROTATION_90:
                        rotateOrientation();
                        rotateOrientation();
                        rotateOrientation();
                        break;
                    case ROTATION_180:
                        rotateOrientation();
                        rotateOrientation();
                        break;
                    case ROTATION_270:
                        rotateOrientation();
                        break;
                }
                break;
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {

        // Every key release is consumed by returning true; only BACK and ESCAPE act.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)
            menu();

        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        // Get touch coordinates.
        Vector3 start = camera.unproject(new Vector3(screenX, screenY, 0));
        // The world point is used as both ends, so the selection starts as the single touched
        // cell.
        dragStart.set(start.x, start.y);
        dragEnd.set(dragStart);

        // Calculate which tiles were touched and where to draw indicator markers.
        xStart = clamp((int) ((dragStart.x < dragEnd.x ? dragStart.x : dragEnd.x) / 128.0f), 0,
                gridWidth() - 1);
        // Dividing by 128 and truncating toward zero gives the cell; clamping keeps touches off
        // the grid on an edge cell. For example, y = 700 gives 5, and x = -50 gives (int) -0.39 =
        // 0.
        yStart = clamp((int) ((dragStart.y < dragEnd.y ? dragStart.y : dragEnd.y) / 128.0f), 0,
                gridHeight() - 1);
        xEnd = clamp((int) ((dragStart.x > dragEnd.x ? dragStart.x : dragEnd.x) / 128.0f), 0, gridWidth() - 1);
        yEnd = clamp((int) ((dragStart.y > dragEnd.y ? dragStart.y : dragEnd.y) / 128.0f), 0, gridHeight() - 1);

        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        // Loop through the grid and rotate the chosen options.
        if (!animatingTiles()) {
            // The bounds are the ones last computed in touchDown or touchDragged.
            int width = xEnd - xStart + 1;
            int height = yEnd - yStart + 1;
            // Only blocks at least 2 by 2 or a single cell turn; 1 by N strips are ignored.
            if ((width > 1 && height > 1) || (width == 1 && height == 1)) {
                int[][][] rotateGrid = new int[4][width][height];
                for (int x = xStart; x <= xEnd; x++)
                    for (int y = yStart; y <= yEnd; y++)
                        for (int i = 0; i < 4; i++)
                            rotateGrid[i][x - xStart][y - yStart] = grid[i][x][y];

                // A leftward drag turns the block counter-clockwise. A single cell has width 1, so
                // it always turns clockwise.
                boolean dir = dragStart.x > dragEnd.x && width > 1;
                // The animator is handed the unrotated copy before it is rotated and written back.
                tileRotate.update(xStart, yStart, rotateGrid, dir);
                rotateGrid = rotate(rotateGrid, dir);
                for (int x = 0; x < rotateGrid[0].length; x++)
                    for (int y = 0; y < rotateGrid[0][0].length; y++)
                        for (int i = 0; i < 4; i++)
                            grid[i][xStart + x][yStart + y] = rotateGrid[i][x][y];

                // Tile turns follow the block: a square block shifts each by one with wrap, and a
                // rectangle adds two mod 4, so 3 becomes 5 and then 1.
                for (int x = xStart; x < xEnd+1; x++)
                    for (int y = yStart; y < yEnd+1; y++)
                        if (width == height) {
                            if (dir)
                                grid[1][x][y] = --grid[1][x][y] < 0 ? 3 : grid[1][x][y];
                            else
                                grid[1][x][y] = ++grid[1][x][y] > 3 ? 0 : grid[1][x][y];
                        } else
                            grid[1][x][y] = (grid[1][x][y] += 2) == 4 ? 0 : grid[1][x][y] == 5 ? 1: grid[1][x][y];
            }
        }

        // Reset start and end touch coordinates and indicator markers.
        dragStart.setZero();
        // Zeroing ends the drag and removes the highlight.
        dragEnd.setZero();

        return false;
    }

    private boolean animatingTiles() {

        return tileRotate.rotating() || tileSlide.sliding();
    }

    /**
     * A square block turns a quarter; with y up, clockwise sends (x, y) to (y, n - 1 - x), so in a
     * 2 by 2 block (0, 0) goes to (0, 1). Counter-clockwise sends it to (n - 1 - y, x).
     */
    private int[][][] rotate(int[][][] input, boolean counterclockwise) {

        int[][][] output;

        // Figure out how to rotate.
        if (input[0].length == input[0][0].length) {

            output = new int[4][input[0].length][input[0][0].length];
            for (int x = 0; x < input[0].length; x++)
                for (int y = 0; y < input[0][0].length; y++)
                    for (int i = 0; i < 4; i++)
                        if (counterclockwise)
                            output[i][input[0].length - 1 - y][x] = input[i][x][y];
                        else
                            output[i][y][input[0].length - 1 - x] = input[i][x][y];
        } else {

            // If the chosen area is a rectangle, it can only be rotated 180 degrees.
            output = new int[4][input[0].length][input[0][0].length];
            // A rectangle is reflected through its centre, which keeps its dimensions, so the
            // result fits back into the same cells.
            for (int x = 0; x < input[0].length; x++)
                for (int y = 0; y < input[0][0].length; y++)
                    for (int i = 0; i < 4; i++)
                        output[i][input[0].length - 1 - x][input[0][0].length - 1 - y] = input[i][x][y];
        }

        return output;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        Vector3 end = camera.unproject(new Vector3(screenX, screenY, 0));
        // The bounds are recomputed on each move from the min and max of both ends, so dragging in
        // any direction selects the same block.
        dragEnd.set(end.x, end.y);

        xStart = clamp((int) ((dragStart.x < dragEnd.x ? dragStart.x : dragEnd.x) / 128.0f), 0, gridWidth() - 1);
        yStart = clamp((int) ((dragStart.y < dragEnd.y ? dragStart.y : dragEnd.y) / 128.0f), 0, gridHeight() - 1);
        xEnd = clamp((int) ((dragStart.x > dragEnd.x ? dragStart.x : dragEnd.x) / 128.0f), 0, gridWidth() - 1);
        yEnd = clamp((int) ((dragStart.y > dragEnd.y ? dragStart.y : dragEnd.y) / 128.0f), 0, gridHeight() - 1);

        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Assumes min <= max; otherwise the result is max.
     */
    private int clamp(int value, int min, int max) {

        if (value < min)
            value = min;
        return value > max ? max : value;
    }

    void menu() {

        // Input is cut first, so further touches or a second BACK cannot act during the fade.
        Gdx.input.setInputProcessor(null);
        dragStart.setZero();
        dragEnd.setZero();
        Assets.playSound(Assets.Sounds.TURN);

        Tween.to(alpha, FloatAccessor.FLOAT, 1)
                .target(0)
                .ease(Expo.INOUT)
                .start(tweenManager);
        // After the one-second HUD fade, the run action submits the score, this screen's gain and
        // level, switches screens (hide then disposes this screen) and stores the score.
        stage.addAction(Actions.sequence(Actions.alpha(0, 1, Interpolation.exp10), Actions.run(new Runnable() {

            @Override
            public void run() {

                Assets.submitScoreGPGS(score, scoreGain, level);
                Assets.tileTurn.setScreen(Assets.menuScreen);
                Assets.score = score;
            }
        })));
    }

    /**
     * Writes the bomb's colour into its 3 by 3 neighbourhood and marks it 1, so it will not
     * detonate again. At edges the clamps fold off-grid neighbours onto edge cells; at (0, 0) only
     * 4 distinct cells change.
     */
    void bomb(int x, int y) {

        grid[3][x][y] = 1;
        int v = grid[0][x][y];
        grid[0][clamp(x - 1, 0, gridWidth() - 1)][y] = v;
        grid[0][clamp(x + 1, 0, gridWidth() - 1)][y] = v;
        grid[0][x][clamp(y + 1, 0, gridHeight() - 1)] = v;
        grid[0][x][clamp(y - 1, 0, gridHeight() - 1)] = v;
        grid[0][clamp(x - 1, 0, gridWidth() - 1)][clamp(y - 1, 0, gridHeight() - 1)] = v;
        grid[0][clamp(x + 1, 0, gridWidth() - 1)][clamp(y + 1, 0, gridHeight() - 1)] = v;
        grid[0][clamp(x - 1, 0, gridWidth() - 1)][clamp(y + 1, 0, gridHeight() - 1)] = v;
        grid[0][clamp(x + 1, 0, gridWidth() - 1)][clamp(y - 1, 0, gridHeight() - 1)] = v;
    }

    private void checkForFullRow() {

        // Check for a solved line.
        int fullLine = -1;
        for (int line = 0; line < (landscape() ? gridWidth() : gridHeight()); line++) {
            // A line made only of bombs copies its colours to every line; no line is removed and
            // the score does not change.
            if (checkForFullBomb(line)) {
                // A line made only of bombs copies its colours over every line and clears all specials.
                for (int i = 0; i < (landscape() ? gridWidth() : gridHeight()); i++) {
                    for (int j = 0; j < (landscape() ? gridHeight() : gridWidth()); j++) {
                        grid[0][landscape() ? i : j][landscape() ? j : i] = grid[0][landscape() ? line : j][landscape()
                                ? j : line];
                        grid[3][landscape() ? i : j][landscape() ? j : i] = 0;
                    }
                }
            } else if (checkForFullColor(line) || (checkForFullType(line) && Assets.type != Assets.Types.PLAIN)) {
                // The loop keeps going, so with several full lines the highest index is the one
                // removed this frame.
                fullLine = line;
            }
        }

        if (fullLine > -1) {

            // Get the full row.
            int[][] row = new int[4][landscape() ? gridHeight() : gridWidth()];
            // The line is copied before shiftTiles overwrites it, since the slide animation still
            // needs it.
            if (landscape())
                for (int y = 0; y < gridHeight(); y++)
                    for (int i = 0; i < 4; i++)
                        row[i][y] = grid[i][fullLine][y];
            else
                for (int x = 0; x < gridWidth(); x++)
                    for (int i = 0; i < 4; i++)
                        row[i][x] = grid[i][x][fullLine];

            // Shift the tiles.
            shiftTiles(fullLine);
            // The slider reads the already-shifted grid plus the removed line.
            updateSlider(fullLine, row);

            // Increment the score.
            incrementScore();

            combo++;
        } else if (combo > 0 && level > 10) {
            // The first idle frame after a chain rewards chains of 2, 3 or 4 above level 10. The
            // reset sits inside this branch, so it only happens above level 10.
            switch (combo) {
                case 2:
                    Assets.tileTurn.platform.unlockAchievementGPGS(Achievements.DOUBLE);
                    break;
                case 3:
                    Assets.tileTurn.platform.unlockAchievementGPGS(Achievements.TRIPLE);
                    break;
                case 4:
                    Assets.tileTurn.platform.unlockAchievementGPGS(Achievements.QUADRUPLE);
                    break;
            }
            combo = 0;
        }
    }

    /**
     * True only when every tile in the line has special value 3.
     */
    private boolean checkForFullBomb(int line) {

        for (int pos = 0; pos < (landscape() ? gridHeight() : gridWidth()); pos++)
            if (grid[3][landscape() ? line : pos][landscape() ? pos : line] != 3)
                return false;
        return true;
    }

    private boolean checkForFullColor(int line) {

        int color = -1;
        // The reference colour comes from the first non-rainbow among the first three tiles. If
        // all three are rainbows, the method returns true at once and skips both the match check
        // and detonation.
        for (int k = 0; color < 0; k++) {
            if (k == 3)
                return true;
            if (grid[3][landscape() ? line : k][landscape() ? k : line] != 2)
                color = grid[0][landscape() ? line : k][landscape() ? k : line];
        }

        // Each tile must have the reference colour or be a rainbow.
        for (int pos = 0; pos < (landscape() ? gridHeight() : gridWidth()); pos++)
            if (grid[0][landscape() ? line : pos][landscape() ? pos : line] != color && grid[3][landscape() ? line : pos]
                    [landscape() ? pos : line] != 2)
                return false;

        // Detonation is a side effect of any call that finds the line full, including calls from
        // initializeTiles and shiftTiles.
        for (int pos = 0; pos < (landscape() ? gridHeight() : gridWidth()); pos++)
            if (grid[3][landscape() ? line : pos][landscape() ? pos : line] == 3)
                bomb(landscape() ? line : pos, landscape() ? pos : line);
        return true;
    }

    private boolean checkForFullType(int line) {

        // Works like checkForFullColor but on the type layer, and is always false when the tile
        // type is PLAIN.
        if (Assets.type != Assets.Types.PLAIN) {
            int type = -1;
            for (int k = 0; type < 0; k++) {
                if (k == 3)
                    return true;
                if (grid[3][landscape() ? line : k][landscape() ? k : line] != 2)
                    type = grid[2][landscape() ? line : k][landscape() ? k : line];
            }

            for (int pos = 0; pos < (landscape() ? gridHeight() : gridWidth()); pos++)
                if (grid[2][landscape() ? line : pos][landscape() ? pos : line] != type && grid[3][landscape() ? line : pos]
                        [landscape() ? pos : line] != 2)
                    return false;

            for (int pos = 0; pos < (landscape() ? gridHeight() : gridWidth()); pos++)
                if (grid[3][landscape() ? line : pos][landscape() ? pos : line] == 3)
                    bomb(landscape() ? line : pos, landscape() ? pos : line);
            return true;
        }
        return false;
    }

    /**
     * In portrait, rows above index move down one and the top row is refilled. With index 2 and
     * height 6, rows 3 to 5 go to 2 to 4 and row 5 is refilled. In landscape, columns left of
     * index move right one and column 0 is refilled.
     */
    private void shiftTiles(int index) {

        // Shift all the tiles to account for the now-empty row/column.
        for (int y = landscape() ? 0 : index; y < (landscape() ? gridHeight() : gridHeight() - 1); y++)
            for (int x = landscape() ? index : 0; landscape() ? x > 0 : x < gridWidth(); x += landscape() ? -1 : 1)
                for (int i = 0; i < 4; i++)
                    if (landscape())
                        grid[i][x][y] = grid[i][x - 1][y];
                    else
                        grid[i][x][y] = grid[i][x][y + 1];

        // Fill the vacated row/column with new tiles.
        do {
            for (int pos = 0; pos < (landscape() ? gridHeight() : gridWidth()); pos++) {
                // The new line uses the same level-dependent rolls as initializeTiles.
                grid[0][landscape() ? 0 : pos][landscape() ? pos : gridHeight() - 1] = rnd.nextInt(clamp(level / 5 + 2, 0, 6));
                grid[1][landscape() ? 0 : pos][landscape() ? pos : gridHeight() - 1] = rnd.nextInt(4);
                grid[2][landscape() ? 0 : pos][landscape() ? pos : gridHeight() - 1] = rnd.nextInt(Assets.getTiles());
                setSpecial(landscape() ? 0 : pos, landscape() ? pos : gridHeight() - 1);
            }
        }
        // The refill repeats until the new line is not full. Each test can detonate bombs in it,
        // changing neighbouring colours.
        while (checkForFullColor(landscape() ? 0 : gridHeight() - 1) || checkForFullType(landscape() ? 0 :
                gridHeight() - 1));
    }

    /**
     * Randomly makes a tile a bomb, rainbow, or invisible.
     */
    private void setSpecial(int x, int y) {

        // Set the tile based on random distribution.
        double roll = rnd.nextDouble();
        // Rolls about 1% invisible, 2% rainbow, 3% bomb and 94% plain.
        if (roll < 0.01)
            grid[3][x][y] = 1;
        else if (roll < 0.03)
            grid[3][x][y] = 2;
        else if (roll < 0.06)
            grid[3][x][y] = 3;
        else
            grid[3][x][y] = 0;

        // Reset the tile if there are too many invisible tiles on the screen.
        int invisibles = 0;
        for (int i = 0; i < gridWidth(); i++)
            for (int j = 0; j < gridHeight(); j++)
                if (grid[3][i][j] == 1)
                    invisibles++;

        // The cap is level / 3, at most 7, and the count includes this tile, so levels below 3
        // allow none. At level 6 the cap is 2, so a third one is reset to plain.
        if (invisibles > clamp(level / 3, 0, 7))
            grid[3][x][y] = 0;

        // Reset the tile if there are too many rainbow tiles on the screen.
        int rainbows = 0;
        for (int i = 0; i < gridWidth(); i++)
            for (int j = 0; j < gridHeight(); j++)
                if (grid[3][i][j] == 2)
                    rainbows++;

        // Rainbows are capped at level / 7, at most 5, so none appear below level 7.
        if (rainbows > clamp(level / 7, 0, 5))
            grid[3][x][y] = 0;

        // Reset the tile if there are too many bomb tiles on the screen.
        int bombs = 0;
        for (int i = 0; i < gridWidth(); i++)
            for (int j = 0; j < gridHeight(); j++)
                if (grid[3][i][j] == 3)
                    bombs++;

        // At most 4 bombs on the grid, at any level.
        if (bombs > 4)
            grid[3][x][y] = 0;
    }

    /**
     * Builds the block the slide animator draws: the removed line on the side it leaves from, next
     * to the shifted tiles that move. Portrait with height 6 and index 2 gives height 5: row 0 is
     * the removed row and rows 1 to 4 are grid rows 2 to 5.
     */
    private void updateSlider(int index, int[][] rowGrid) {

        // Build the grid used by the tile slide animation.
        int[][][] slideGrid;
        if (landscape()) {
            // In landscape, columns 0 to index are the shifted tiles and column index + 1 holds
            // the removed line.
            slideGrid = new int[4][index + 2][gridHeight()];
            for (int y = 0; y < gridHeight(); y++) {
                for (int x = index; x >= 0; x--)
                    for (int i = 0; i < 4; i++)
                        slideGrid[i][x][y] = grid[i][x][y];
                for (int i = 0; i < 4; i++)
                    slideGrid[i][index + 1][y] = rowGrid[i][y];
            }
        } else {
            slideGrid = new int[4][gridWidth()][gridHeight() - index + 1];
            for (int x = 0; x < gridWidth(); x++) {
                for (int y = index; y < gridHeight(); y++)
                    for (int i = 0; i < 4; i++)
                        slideGrid[i][x][y - index + 1] = grid[i][x][y];
                for (int i = 0; i < 4; i++)
                    slideGrid[i][x][0] = rowGrid[i][x];
            }
        }

        // Update the tile slide animator.
        tileSlide.update(index, slideGrid, landscape());
    }

    /**
     * Lines cleared on this screen only, unlike score, which carries over; it is submitted with
     * the score in menu.
     */
    int scoreGain;

    void incrementScore() {

        // Checked before the increment, so FIRST unlocks on the first line of a score that starts
        // at zero.
        if (score == 0)
            Assets.tileTurn.platform.unlockAchievementGPGS(Achievements.FIRST);

        score++;
        scoreGain++;
        scoreLabel.setText(NumberFormat.getIntegerInstance().format(score));
        levelBar.setValue(score);
        // Same rule as show: the level rises once score reaches nextLevel(level). At level 2,
        // reaching 6 moves to level 3 with the bar range 6 to 12.
        while (score > nextLevel(level) - 1) {

            level++;
            levelLabel.setText(NumberFormat.getIntegerInstance().format(level));
            levelBar.setRange(nextLevel(level - 1), nextLevel(level));
        }
    }

    /**
     * Cumulative threshold, the sum of (int)(2 × k^1.1) for k = 1 to level: nextLevel(1) = 2,
     * nextLevel(2) = 2 + 4 = 6, nextLevel(3) = 6 + 6 = 12. Recursion depth equals level, and zero
     * or below gives 0.
     */
    int nextLevel(int level) {

        return level <= 0 ? 0 : (int) (2.0f * Math.pow(level, 1.1)) + nextLevel(level - 1);
    }
}
