/*
 * Drives the menu screen through taps and keys in the headless harness and checks what each
 * control changes: the screen shown, the settings bar's position, the stored mute, scheme and type
 * settings, the premium overlay, and the calls the test platform records. Each test starts from a
 * fresh application with empty storage and premium off, already past the splash. Taps land on
 * actors where they show on screen. Steps of 70 frames let slides and fades finish before
 * positions are read.
 */
package com.alnerex.tileturn.Screens;

import com.alnerex.tileturn.Harness;
import com.alnerex.tileturn.Utils.Assets;
import com.alnerex.tileturn.Utils.ButtonHolder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class MenuTest {
    Menu menu;
    List<String> calls;

    /**
     * Harness.start runs 130 frames of splash, so the menu is in front here. calls is the
     * platform's live list, so later asserts see every call made since start.
     */
    @Before
    public void setUp() throws InterruptedException {
        Harness.start(false);
        menu = Assets.menuScreen;
        calls = Harness.platform.calls;
    }

    /**
     * Buttons are held with the Image they were built from, so this matches on identity. It fails
     * the test rather than returning null when no button matches.
     */
    ImageTextButton button(Image source) {
        for (ButtonHolder holder : menu.buttons)
            if (holder.image == source) return holder.button;
        throw new AssertionError("no button");
    }

    /**
     * Seventy frames are enough for the settings bar to reach y 0, as the next test checks.
     */
    void openSettings() {
        Harness.tap(button(Assets.settingsButton));
        Harness.step(70);
    }

    /** "Sure!" is the first of the overlay's two buttons, "No Thanks." the second. */
    void tapOverlay(int index) {
        // The overlay's buttons sit in a Table that is premiumTable's last child, which peek
        // returns.
        Harness.tap(((Table) menu.premiumTable.getChildren().peek()).getChildren().get(index));
    }

    /**
     * A score of 7 set before Play is made shows in its label. The portrait 1080x1920 window gives
     * a grid 4 wide and 6 high.
     */
    @Test
    public void playOpensAPlayScreenWithTheScore() {
        Assets.score = 7;
        Harness.tap(button(Assets.playButton));
        Harness.step(70);
        Play play = (Play) Harness.game.getScreen();
        assertEquals(4, play.gridWidth());
        assertEquals(6, play.gridHeight());
        assertEquals("7", play.scoreLabel.getText().toString());
    }

    /**
     * The bar rests at -232 when hidden and at 0 when shown. Escape, the back button and a touch
     * elsewhere, at (540, 500), each hide it.
     */
    @Test
    public void theSettingsBarSlidesUpAndDownAndEscapeThenExits() {
        openSettings();
        assertEquals(0, menu.settingsTable.getY(), 0.01);
        Harness.key(Input.Keys.ESCAPE);
        Harness.step(70);
        assertEquals(-232, menu.settingsTable.getY(), 0.01);

        openSettings();
        Harness.tap(button(Assets.backButton));
        Harness.step(70);
        assertEquals(-232, menu.settingsTable.getY(), 0.01);

        openSettings();
        Harness.touch(540, 500);
        Harness.step(70);
        assertEquals(-232, menu.settingsTable.getY(), 0.01);
        // None of the earlier Escapes ended the application, because each one only hid the open
        // bar; with the bar hidden, Escape exits. exited runs queued runnables before it reads the
        // running flag.
        assertFalse(Harness.exited());
        Harness.key(Input.Keys.ESCAPE);
        assertTrue(Harness.exited());
    }

    /**
     * Storage starts empty, so at first only the unmute button shows. Each tap flips Assets.mute,
     * stores it under "mute" and swaps which of the two buttons is visible.
     */
    @Test
    public void muteFlipsStoresAndSwapsItsButton() {
        openSettings();
        assertFalse(menu.mute.isVisible());
        Harness.tap(menu.unmute);
        assertTrue(Assets.mute);
        assertTrue(Gdx.app.getPreferences("storage").getBoolean("mute"));
        assertTrue(menu.mute.isVisible());
        assertFalse(menu.unmute.isVisible());
        Harness.tap(menu.mute);
        assertFalse(Assets.mute);
        assertFalse(Gdx.app.getPreferences("storage").getBoolean("mute"));
        assertFalse(menu.mute.isVisible());
        assertTrue(menu.unmute.isVisible());
    }

    /**
     * Without premium, the scheme tap opens the overlay and leaves LIGHT, and "No Thanks." closes
     * it. Once the platform reports premium, one tap switches to DARK, stores "dark", sets a black
     * background and relabels the button to offer the light scheme with that scheme's image.
     */
    @Test
    public void theDarkSchemeNeedsPremium() {
        openSettings();
        Harness.tap(menu.schemeButton);
        assertTrue(menu.premiumTable.isVisible());
        assertEquals(Assets.Schemes.LIGHT, Assets.scheme);
        tapOverlay(1);

        Harness.platform.premium = true;
        Harness.tap(menu.schemeButton);
        assertFalse(menu.premiumTable.isVisible());
        assertEquals(Assets.Schemes.DARK, Assets.scheme);
        assertEquals("dark", Gdx.app.getPreferences("storage").getString("scheme"));
        assertEquals(Color.BLACK, Assets.backgroundColor);
        assertEquals("light", menu.schemeButton.getText().toString());
        assertSame(Assets.lightScheme.getDrawable(), menu.schemeButton.getStyle().imageUp);
    }

    /**
     * Changing platform.premium after the overlay is enough for the next tap to pass. Four taps
     * walk faces, shapes, dice and plain, ending on the type they started from, and getTiles gives
     * 7, 7, 6 and 1 for them.
     */
    @Test
    public void tileTypesNeedPremiumAndCycle() {
        openSettings();
        Harness.tap(menu.typeButton);
        assertTrue(menu.premiumTable.isVisible());
        assertEquals(Assets.Types.PLAIN, Assets.type);
        tapOverlay(1);

        Harness.platform.premium = true;
        String seen = "";
        for (int i = 0; i < 4; i++) {
            Harness.tap(menu.typeButton);
            seen += Gdx.app.getPreferences("storage").getString("type") + " " + Assets.getTiles() + " ";
        }
        assertEquals("faces 7 shapes 7 dice 6 plain 1 ", seen);
        assertEquals(Assets.Types.PLAIN, Assets.type);
    }

    /**
     * "Sure!" asks the platform to buy premium and closes the overlay. "No Thanks." closes it
     * without a call, so the list still holds only one entry.
     */
    @Test
    public void thePremiumOverlayBuysOrCloses() {
        openSettings();
        Harness.tap(menu.typeButton);
        tapOverlay(0);
        assertEquals("[buyPremium]", calls.toString());
        assertFalse(menu.premiumTable.isVisible());

        Harness.tap(menu.typeButton);
        tapOverlay(1);
        assertEquals("[buyPremium]", calls.toString());
        assertFalse(menu.premiumTable.isVisible());
    }

    /**
     * The star in the settings bar asks the platform for the rating page. calls holds only that,
     * since start made none.
     */
    @Test
    public void rateOpensTheStorePage() {
        openSettings();
        Harness.tap(button(Assets.star));
        assertEquals("[rateApp]", calls.toString());
    }

    /**
     * Sign-in is delayed: there is no call after 30 frames, and loginGPGS by 70. With signedIn
     * set, one frame swaps signInTable for loggedInTable. Leaderboard and achievements then each
     * add one call, in tap order.
     */
    @Test
    public void playGamesSignsInThenOffersLeaderboardAndAchievements() {
        Harness.tap(button(Assets.play_games));
        Harness.step(30);
        assertEquals("[]", calls.toString());
        Harness.step(40);
        assertEquals("[loginGPGS]", calls.toString());

        Harness.platform.signedIn = true;
        Harness.step(1);
        assertTrue(menu.loggedInTable.isVisible());
        assertFalse(menu.signInTable.isVisible());
        Harness.tap(button(Assets.leaderboard));
        Harness.step(140);
        Harness.tap(button(Assets.achievements));
        Harness.step(70);
        assertEquals("[loginGPGS, getLeaderboardGPGS, getAchievementsGPGS]", calls.toString());
    }
}
