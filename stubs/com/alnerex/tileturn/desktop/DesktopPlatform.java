package com.alnerex.tileturn.desktop;

import com.alnerex.tileturn.GameCallback;
import com.alnerex.tileturn.Platform;
import com.alnerex.tileturn.Screens.Play;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.nio.ByteBuffer;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the phone's services on a desktop: Play Games sign-in, leaderboard, achievements
 * and saved game, billing, ads, the store's rating page and the rotation sensor. None of them can
 * be had here and none is rebuilt; this only lets the game's calls run. Billing always answers
 * unpaid. The leaderboard entry and the saved game are one score kept in Preferences of its own.
 */
public class DesktopPlatform implements Platform {
    /** Gets the saved game on sign-in; the launcher hands it over. */
    public GameCallback game;
    private boolean signedIn;
    private final Set<Play.Achievements> achievements = new LinkedHashSet<Play.Achievements>();

    private Preferences saved() {
        return Gdx.app.getPreferences("tileturn-gpgs");
    }

    @Override
    public Rotation rotation() {
        return Rotation.ROTATION_DESKTOP;
    }

    @Override
    public boolean premium() {
        return false;
    }

    @Override
    public void buyPremium() {
        Gdx.app.log("Platform", "No purchase can be made here");
    }

    @Override
    public void setSteps(int steps) {
    }

    @Override
    public void rateApp() {
        Gdx.app.log("Platform", "The store's rating page would open here");
    }

    @Override
    public void showInterstitial() {
        Gdx.app.log("Platform", "An interstitial ad would show here");
    }

    @Override
    public boolean getSignedInGPGS() {
        return signedIn;
    }

    @Override
    public void loginGPGS() {
        signedIn = true;
        if (saved().contains("score"))
            game.loadedScore(ByteBuffer.allocate(4).putInt(saved().getInteger("score")).array());
    }

    @Override
    public void submitScoreGPGS(int score, int gain, int level) {
        saved().putInteger("score", score).flush();
        Gdx.app.log("Platform", "Score " + score + " kept (" + gain + " gained, level " + level + ")");
    }

    @Override
    public void unlockAchievementGPGS(Play.Achievements achievement) {
        achievements.add(achievement);
    }

    @Override
    public void getLeaderboardGPGS() {
        Gdx.app.log("Platform", "Leaderboard: " + saved().getInteger("score", 0));
    }

    @Override
    public void getAchievementsGPGS() {
        Gdx.app.log("Platform", "Achievements: " + achievements);
    }
}
