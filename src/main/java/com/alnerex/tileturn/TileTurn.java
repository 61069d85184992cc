/*
 * Game root holding the platform bridge that screens call; create does nothing, startup waits for
 * finishedLoading, and loadedScore forwards saved bytes to Assets.
 */
package com.alnerex.tileturn;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.alnerex.tileturn.Screens.Splash;
import com.alnerex.tileturn.Utils.Assets;

public class TileTurn extends Game implements GameCallback {
    Screen splash;
    public Platform platform;

    public TileTurn(Platform platform) {
        super();
        this.platform = platform;
    }

	@Override
	public void create () {

	}

	@Override
	public void dispose () {
		super.dispose();
		Assets.dispose();
	}

    @Override
    public void loadedScore(byte[] bytes) {
        Assets.loadSavedGame(bytes);
    }

    @Override
    public void finishedLoading() {
        // Posted so loading and the screen switch run on the render thread; calling
        // finishedLoadingInventory straight after setScreen sets the splash's flag before its fade
        // can end.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Assets.load(TileTurn.this);
                setScreen(new Splash());
                if (getScreen() instanceof Splash) ((Splash) getScreen()).finishedLoadingInventory();
            }
        });
    }
}
