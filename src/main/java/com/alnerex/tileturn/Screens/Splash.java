/*
 * Shows the centred logo fading in, holding and fading out, then hands over to the menu. The
 * closing runnable switches to the menu only if finishedLoadingInventory has already set
 * endSplash; otherwise the fade just ends. Since the game calls finishedLoadingInventory right
 * after showing the splash, the flag is normally set well before the two-second fade finishes.
 */
package com.alnerex.tileturn.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.alnerex.tileturn.Utils.Assets;

public class Splash implements Screen {

    Stage stage;
    public boolean endSplash;

    /**
     * The first call only sets the flag for the fade to find; a later call switches to the menu at
     * once.
     */
    public void finishedLoadingInventory() {
        if (endSplash) {
            Assets.tileTurn.setScreen(Assets.menuScreen);
        }
        endSplash = true;
    }

    @Override
    public void show() {
        //BACK BUTTON
        Gdx.input.setCatchBackKey(true);

        //SETUP STAGE
        stage = new Stage(new ExtendViewport(1080, 1920));
        Container<Image> c = new Container<Image>(new Image(Assets.logo));
        c.setFillParent(true);
        stage.addActor(c);
        c.pad(30);

        //FADE IN/OUT
        stage.getRoot().setColor(1, 1, 1, 0);
        // One second in, half a second held, half a second out: the runnable fires two seconds
        // after show.
        stage.getRoot().addAction(Actions.sequence(Actions.alpha(1, 1, Interpolation.exp10), Actions.delay(.5f), Actions.alpha(0, .5f, Interpolation.exp10),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (endSplash)
                            Assets.tileTurn.setScreen(Assets.menuScreen);
                    }
                })));
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(Assets.backgroundColor.r, Assets.backgroundColor.g, Assets.backgroundColor.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    /**
     * Pausing drops the stage and resuming calls show, which builds a new one and restarts the
     * full fade.
     */
    @Override
    public void pause() {
        stage.dispose();
    }

    @Override
    public void resume() {
        show();
    }

    @Override
    public void hide() {
        // Nothing shows the splash again. Disposing waits for the next frame, since the fade's
        // runnable hides it in the middle of render.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
