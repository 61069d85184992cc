/*
 * A platform for tests. Each action adds its name to calls, followed by any arguments after single
 * spaces, as in "submitScoreGPGS 1 0 1". The queries return the public fields, so a test can
 * change premium, sign-in and rotation between frames.
 */
package com.alnerex.tileturn;

import com.alnerex.tileturn.Screens.Play;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only platform: records every call the game makes of the phone, and lets a test set premium,
 * sign-in and the device's rotation.
 */
public class TestPlatform implements Platform {
    /**
     * Final but mutable. Tests hold on to this list and read it after acting.
     */
    public final List<String> calls = new ArrayList<String>();
    public boolean premium, signedIn;
    /**
     * PlayTest sets ROTATION_0 and then ROTATION_90 to turn the grid as a device would.
     */
    public Rotation rotation = Rotation.ROTATION_DESKTOP;

    public Rotation rotation() { return rotation; }

    public boolean premium() { return premium; }

    public void buyPremium() { calls.add("buyPremium"); }

    public void setSteps(int steps) { calls.add("setSteps " + steps); }

    public void rateApp() { calls.add("rateApp"); }

    public void showInterstitial() { calls.add("showInterstitial"); }

    public boolean getSignedInGPGS() { return signedIn; }

    public void loginGPGS() { calls.add("loginGPGS"); }

    public void submitScoreGPGS(int score, int gain, int level) { calls.add("submitScoreGPGS " + score + " " + gain + " " + level); }

    public void unlockAchievementGPGS(Play.Achievements achievement) { calls.add("unlock " + achievement); }

    public void getLeaderboardGPGS() { calls.add("getLeaderboardGPGS"); }

    public void getAchievementsGPGS() { calls.add("getAchievementsGPGS"); }
}
