/*
 * Builds and runs the main menu on a scene2d stage: logo, play button, settings button, a sign-in
 * or leaderboard-and-achievements group, a settings panel that slides up from below the screen,
 * and a premium offer overlay. show creates a fresh stage, fills it through setupStage and fades
 * it in, and render swaps the sign-in groups by polling the platform. Buttons made by
 * createImageTextButton are recorded in buttons, which changeScheme walks to recolour them. Scheme
 * and tile-type changes need premium and otherwise open the overlay.
 */
package com.alnerex.tileturn.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.alnerex.tileturn.Utils.Assets;
import com.alnerex.tileturn.Utils.ButtonHolder;

import java.util.ArrayList;

public class Menu implements Screen, InputProcessor {

    /**
     * Rebuilt by every show call and disposed one frame after hide, so the tables and buttons
     * below belong to the latest stage only.
     */
    Stage stage;
    ImageTextButton schemeButton, typeButton, mute, unmute;
    /**
     * Each button from createImageTextButton paired with its source image, so changeScheme can
     * reapply colours to all of them; setupStage starts a fresh list.
     */
    ArrayList<ButtonHolder> buttons;
    /**
     * settingsTable is a 232-unit-high panel parked at y = -232, just below the visible area, and
     * slid to y = 0 to open; exitSettingsTable covers the space above it and closes the panel when
     * tapped.
     */
    Table settingsTable, exitSettingsTable, premiumTable, loggedInTable, signInTable;

    @Override
    public void show() {
        // Makes the Android back key arrive at keyUp instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
        // The world is at least 1080 by 1080 units and grows along one axis to match the window's
        // aspect ratio, so its width can exceed 1080; resize widens the settings tables to match.
        stage = new Stage(new ExtendViewport(1080, 1080));
        setupStage();

        //fade in
        stage.getRoot().setColor(1, 1, 1, 0);
        stage.getRoot().addAction(Actions.alpha(1, 1, Interpolation.exp10));

        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        // This screen comes before the stage so keyUp sees Back and Escape first; since keyUp
        // returns true, the stage never receives key releases.
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    @Override
    public void render(float delta) {
        // Sign-in state lives on the platform and can change while the menu is open, so it is
        // polled every frame; visibility is only written when the shown group is wrong.
        if (Assets.tileTurn.platform.getSignedInGPGS()) {
            if (!loggedInTable.isVisible()) {
                loggedInTable.setVisible(true);
                signInTable.setVisible(false);
            }
        } else {
            if (!signInTable.isVisible()) {
                loggedInTable.setVisible(false);
                signInTable.setVisible(true);
            }
        }

        Gdx.gl.glClearColor(Assets.backgroundColor.r, Assets.backgroundColor.g, Assets.backgroundColor.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true recentres the camera on the world; the settings tables are then stretched to the
        // new world width, since an ExtendViewport can make it wider than the 1080 they start at.
        stage.getViewport().update(width, height, true);
        settingsTable.setWidth(stage.getWidth());
        exitSettingsTable.setWidth(stage.getWidth());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // show builds a new stage each time. Disposing waits for the next frame, since the play
        // button's runnable hides this screen in the middle of render.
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

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Back on Android, Escape on desktop. Any y other than -232 means the panel is open or
        // still sliding, so the key closes it; only when it already sits at -232 does the key quit
        // the app.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            if (settingsTable.getY() != -232) {
                settingsTable.addAction(Actions.moveTo(0, -232, 1f, Interpolation.exp10));
                exitSettingsTable.setTouchable(Touchable.disabled);
            } else {
                Gdx.app.exit();
            }
        }
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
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
     * Builds the actor tree under a root table that fills the stage; the logo sits in root's only
     * cell while the other tables are plain children, and later ones, ending with the premium
     * overlay, draw above and receive taps before earlier ones.
     */
    void setupStage() {
        stage.clear();

        buttons = new ArrayList<ButtonHolder>();

        Table root = new Table();
        root.setFillParent(true);
        // Wrapping the logo's drawable with Scaling.fit keeps its aspect ratio while it shrinks to
        // fit the padded cell.
        root.top().add(new Image(new Image(Assets.logo).getDrawable(), Scaling.fit)).pad(80);
        stage.addActor(root);
        // Each button's label names what a tap does: the mute icon, shown while muted, reads
        // Unmute.
        Stack muteStack = new Stack();
        mute = createImageTextButton(Assets.muteButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggleMute();
            }
        }, "Unmute");
        muteStack.addActor(mute);
        unmute = createImageTextButton(Assets.unmuteButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggleMute();
            }
        }, "Mute");
        muteStack.add(unmute);
        if (Assets.mute) {
            unmute.setVisible(false);
        } else {
            mute.setVisible(false);
        }

        Table buttonsTable = new Table();
        buttonsTable.setFillParent(true);
        buttonsTable.bottom().right();
        // Slides the panel up over one second and enables the catcher above it, so a tap outside
        // the panel closes it again.
        buttonsTable.add(createImageTextButton(Assets.settingsButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                settingsTable.addAction(Actions.moveTo(0, 0, 1f, Interpolation.exp10));
                exitSettingsTable.setTouchable(Touchable.enabled);
            }
        }, null)).size(180).pad(16);
        root.addActor(buttonsTable);

        signInTable = new Table();
        signInTable.setFillParent(true);
        signInTable.bottom().left();
        signInTable.add(createImageTextButton(Assets.play_games, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                // The login call runs only after the one-second fade-out, and the fade back in
                // starts once it returns.
                stage.addAction(Actions.sequence(Actions.alpha(0, 1, Interpolation.exp10), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Assets.tileTurn.platform.loginGPGS();
                    }
                }), Actions.alpha(1, 1, Interpolation.exp10)));
            }
        }, null)).size(180).pad(16);
        root.addActor(signInTable);

        loggedInTable = new Table();
        loggedInTable.setFillParent(true);
        loggedInTable.bottom().left();
        loggedInTable.add(createImageTextButton(Assets.leaderboard, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                stage.addAction(Actions.sequence(Actions.alpha(0, 1, Interpolation.exp10), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Assets.tileTurn.platform.getLeaderboardGPGS();
                    }
                }), Actions.alpha(1, 1, Interpolation.exp10)));
            }
        }, null)).size(180).pad(16);
        loggedInTable.add(createImageTextButton(Assets.achievements, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                stage.addAction(Actions.sequence(Actions.alpha(0, 1, Interpolation.exp10), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Assets.tileTurn.platform.getAchievementsGPGS();
                    }
                }), Actions.alpha(1, 1, Interpolation.exp10)));
            }
        }, null)).size(180).pad(16);
        root.addActor(loggedInTable);
        // Starts hidden next to the visible sign-in group; render swaps them on the first frame if
        // the platform already reports signed in.
        loggedInTable.setVisible(false);

        Table playTable = new Table();
        playTable.setFillParent(true);
        playTable.center().add(createImageTextButton(Assets.playButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                Assets.playSound(Assets.Sounds.TURN);
                // No fade-in follows: setScreen swaps to a new Play screen, which hides this menu,
                // and the next show rebuilds the stage.
                stage.addAction(Actions.sequence(Actions.alpha(0, 1, Interpolation.exp10), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Assets.tileTurn.setScreen(new Play());
                    }
                })));
            }
        }, null)).size(400).expandX().fillX();
        root.addActor(playTable);

        //SETTINGS
        exitSettingsTable = new Table();
        exitSettingsTable.setWidth(1080);
        exitSettingsTable.setHeight(1920 - 232);
        exitSettingsTable.setPosition(0, 232);
        exitSettingsTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settingsTable.addAction(Actions.moveTo(0, -232, 1f, Interpolation.exp10));
                exitSettingsTable.setTouchable(Touchable.disabled);
            }
        });
        root.addActor(exitSettingsTable);
        settingsTable = new Table();
        // Enabled so taps on the panel's background stop there instead of reaching the play button
        // and other actors beneath it.
        settingsTable.setTouchable(Touchable.enabled);
        settingsTable.setBackground(Assets.backgroundDrawable);
        settingsTable.setWidth(1080);
        settingsTable.setHeight(232);
        root.addActor(settingsTable);
        // Parked below the visible area; keyUp compares against this same -232 to tell whether the
        // panel is closed.
        settingsTable.setPosition(0, -232);
        Table leftSettingsTable = new Table();
        leftSettingsTable.setFillParent(true);
        leftSettingsTable.left();
        settingsTable.addActor(leftSettingsTable);
        Table rightSettingsTable = new Table();
        rightSettingsTable.setFillParent(true);
        rightSettingsTable.right();
        settingsTable.addActor(rightSettingsTable);
        // The button offers the scheme not in use: Light whenever the current scheme is not LIGHT,
        // otherwise Dark.
        if (Assets.scheme != Assets.Schemes.LIGHT) {
            schemeButton = createImageTextButton(Assets.lightScheme, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    changeScheme(Assets.Schemes.LIGHT);
                }
            }, "Light");
        } else if (Assets.scheme != Assets.Schemes.DARK) {
            schemeButton = createImageTextButton(Assets.darkScheme, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    changeScheme(Assets.Schemes.DARK);
                }
            }, "Dark");
        }
        leftSettingsTable.add(schemeButton).size(180).pad(16);
        // Defaults cover a type outside the four cases: the plain icon with an empty label.
        Image typeImage = Assets.plainType;
        String typeString = "";
        switch (Assets.type) {
            case PLAIN:
                typeImage = Assets.plainType;
                typeString = "Plain";
                break;
            case FACES:
                typeImage = Assets.facesType;
                typeString = "Faces";
                break;
            case SHAPES:
                typeImage = Assets.shapesType;
                typeString = "Shapes";
                break;
            case DICE:
                typeImage = Assets.diceType;
                typeString = "Dice";
                break;
        }
        typeButton = createImageTextButton(typeImage, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                // Without premium the tap opens the offer overlay; with it the type advances
                // PLAIN, FACES, SHAPES, DICE and wraps back to PLAIN.
                if (!Assets.tileTurn.platform.premium()) {
                    premiumTable.setVisible(true);
                } else {
                    switch (Assets.type) {
                        case PLAIN:
                            setType(Assets.Types.FACES);
                            break;
                        case FACES:
                            setType(Assets.Types.SHAPES);
                            break;
                        case SHAPES:
                            setType(Assets.Types.DICE);
                            break;
                        case DICE:
                            setType(Assets.Types.PLAIN);
                            break;
                    }
                }
            }
        }, typeString);
        leftSettingsTable.add(typeButton);

        rightSettingsTable.add(muteStack).size(180).pad(16);
        rightSettingsTable.add(createImageTextButton(Assets.star, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                Assets.tileTurn.platform.rateApp();
            }
        }, "Rate")).size(180).pad(16);
        rightSettingsTable.add(createImageTextButton(Assets.backButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound(Assets.Sounds.TAP);
                settingsTable.addAction(Actions.moveTo(0, -232, 1f, Interpolation.exp10));
                exitSettingsTable.setTouchable(Touchable.disabled);
            }
        }, "Back")).size(180).pad(16);

        premiumTable = new Table();
        // Full-screen overlay added last, so it draws above everything; enabled touch makes it
        // swallow taps aimed at the menu below while visible.
        premiumTable.setTouchable(Touchable.enabled);
        premiumTable.setFillParent(true);
        premiumTable.background(Assets.backgroundDrawable);
        root.addActor(premiumTable);
        premiumTable.setVisible(false);
        Label buyPremium = new Label("Premium\n-dark mode\n-3 tile types\n-disable ads", new Label.LabelStyle(Assets.generateFont(150), Assets.foregroundColor));
        buyPremium.setAlignment(Align.center);
        premiumTable.add(buyPremium).padBottom(180).row();
        Label buyNow = new Label("Buy now?", new Label.LabelStyle(Assets.generateFont(120), Assets.foregroundColor));
        buyNow.setAlignment(Align.center);
        premiumTable.add(buyNow).padBottom(30).row();
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = Assets.generateFont(100);
        textButtonStyle.fontColor = Assets.foregroundColor;
        Table buyButtons = new Table();
        premiumTable.add(buyButtons);
        // Starts the purchase through the platform and hides the overlay at once; premium() is
        // asked again on each later scheme or type tap, so nothing here records the result.
        buyButtons.add(new TextButton("Sure!", textButtonStyle)).padRight(60).getActor().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.tileTurn.platform.buyPremium();
                premiumTable.setVisible(false);
            }
        });
        buyButtons.add(new TextButton("No Thanks.", textButtonStyle)).getActor().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                premiumTable.setVisible(false);
            }
        });
    }

    /**
     * Builds a style from the image's drawable, the current foreground colour and a size-40 font,
     * and copies the image's tint onto the button's image. clear drops the default cells so the
     * layout becomes label above image, or image alone when text is null. The button is added to
     * buttons, which must already exist.
     */
    ImageTextButton createImageTextButton(Image image, ClickListener listener, String text) {
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.imageUp = image.getDrawable();
        style.fontColor = Assets.foregroundColor;
        style.font = Assets.generateFont(40);
        ImageTextButton button = new ImageTextButton(text, style);
        button.getImage().setColor(image.getColor());
        button.clear();
        if (text != null) {
            button.add(button.getLabel());
            button.row();
        }
        button.add(button.getImage());
        if (listener != null)
            button.addListener(listener);
        ButtonHolder buttonHolder = new ButtonHolder();
        buttonHolder.image = image;
        buttonHolder.button = button;
        buttons.add(buttonHolder);
        return button;
    }

    /**
     * Without premium only the offer overlay opens. Otherwise the scheme is applied, then every
     * recorded button gets the new foreground colour and its source image's current tint; setStyle
     * is called again so the button applies the edited style.
     */
    void changeScheme(Assets.Schemes s) {
        Assets.playSound(Assets.Sounds.TAP);
        if (!Assets.tileTurn.platform.premium()) {
            premiumTable.setVisible(true);
        } else {
            Assets.setScheme(s);
            for (ButtonHolder buttonHolder : buttons) {
                ImageTextButton.ImageTextButtonStyle style = buttonHolder.button.getStyle();
                style.fontColor = Assets.foregroundColor;
                buttonHolder.button.setStyle(style);
                buttonHolder.button.getImage().setColor(buttonHolder.image.getColor());
            }
            settingsTable.setBackground(Assets.backgroundDrawable);
            // The first listener asks for one fixed scheme; the replacement picks the opposite of
            // the scheme at tap time, so repeated taps alternate. After switching to LIGHT, the
            // button reads dark, shows the dark icon, and the next tap asks for DARK.
            schemeButton.clearListeners();
            schemeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    changeScheme(Assets.scheme == Assets.Schemes.LIGHT ? Assets.Schemes.DARK : Assets.Schemes.LIGHT);
                }
            });
            schemeButton.setText(Assets.scheme == Assets.Schemes.LIGHT ? "dark" : "light");
            ImageTextButton.ImageTextButtonStyle style = schemeButton.getStyle();
            style.imageUp = Assets.scheme == Assets.Schemes.LIGHT ? Assets.darkScheme.getDrawable() : Assets.lightScheme.getDrawable();
            schemeButton.setStyle(style);
        }
    }

    /**
     * Applies the type and then gives the type button the new type's icon and label, chosen the
     * same way setupStage chooses them.
     */
    void setType(Assets.Types type) {
        Assets.setType(type);
        typeButton.setBackground(Assets.plainType.getDrawable());
        ImageTextButton.ImageTextButtonStyle style = typeButton.getStyle();
        Image typeImage = Assets.plainType;
        String typeString = "";
        switch (type) {
            case PLAIN:
                typeImage = Assets.plainType;
                typeString = "Plain";
                break;
            case FACES:
                typeImage = Assets.facesType;
                typeString = "Faces";
                break;
            case SHAPES:
                typeImage = Assets.shapesType;
                typeString = "Shapes";
                break;
            case DICE:
                typeImage = Assets.diceType;
                typeString = "Dice";
                break;
        }
        style.imageUp = typeImage.getDrawable();
        typeButton.setStyle(style);
        typeButton.setText(typeString);
    }

    /**
     * The inverted flag is stored and flushed before the in-memory one flips. The icon swap
     * follows which button is visible rather than the flag, and stays in step because setupStage
     * showed the icon matching the flag.
     */
    void toggleMute() {
        Assets.storage.putBoolean("mute", !Assets.mute);
        Assets.storage.flush();
        Assets.mute = !Assets.mute;
        Assets.playSound(Assets.Sounds.TAP);
        if (mute.isVisible()) {
            mute.setVisible(false);
            unmute.setVisible(true);
        } else {
            mute.setVisible(true);
            unmute.setVisible(false);
        }
    }
}
