package com.alnerex.tileturn.desktop;

import com.alnerex.tileturn.TileTurn;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;

/**
 * Starts the game in a resizable portrait window, with the desktop stand-in as its platform.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        DesktopPlatform platform = new DesktopPlatform();
        final TileTurn game = new TileTurn(platform);
        platform.game = game;

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Tile Turn");
        config.setWindowedMode(540, 960);
        config.setResizable(true);
        // The platform layer reports loading done once the window exists; that sets the first screen.
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void created(Lwjgl3Window window) {
                game.finishedLoading();
            }
        });
        new Lwjgl3Application(game, config);
    }
}
