/*
 * Services the game needs from the host platform: screen rotation, premium status and purchase,
 * step count, app rating, interstitial ads, and the GPGS sign-in, score, achievement and
 * leaderboard calls.
 */
package com.alnerex.tileturn;

import com.alnerex.tileturn.Screens.Play;

public interface Platform {
    enum Rotation {ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270, ROTATION_DESKTOP}

    Rotation rotation();

    boolean premium();

    void buyPremium();

    void setSteps(int steps);

    void rateApp();

    void showInterstitial();

    boolean getSignedInGPGS();

    void loginGPGS();

    void submitScoreGPGS(int leaderboard, int premium, int steps);

    void unlockAchievementGPGS(Play.Achievements achievement);

    void getLeaderboardGPGS();

    void getAchievementsGPGS();
}
