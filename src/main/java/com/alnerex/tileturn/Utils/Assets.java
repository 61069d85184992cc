/*
 * Holds the game's shared static state: preferences, textures, icons, sounds, fonts, the current
 * color scheme and the current tile style. load must run once before anything else reads these
 * fields; it opens preferences, loads every texture, atlas and sound, applies a scheme and type,
 * then prepares the font generator and the menu screen. setScheme and setType save the choice to
 * preferences and rebuild the state derived from it: palette, icon tints, drawables and tile
 * regions. Drawing code then reads tile regions through getTile and tints its batch with setColor,
 * while playSound and stopSound act only when mute is off.
 */
package com.alnerex.tileturn.Utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.IntMap;
import com.alnerex.tileturn.Screens.Menu;
import com.alnerex.tileturn.TileTurn;

import java.nio.ByteBuffer;

@SuppressWarnings({"PointlessBooleanExpression", "PointlessArithmeticExpression"})
public class Assets {
    // Loaded in load and used only through playSound and stopSound.
    static Sound turnSound, clickSound, dropSound, tapSound;
    public static TileTurn tileTurn;
    public static Image star, playButton, menu, settingsButton, muteButton, unmuteButton, backButton, achievements, leaderboard, play_games, lightScheme, darkScheme,
            plainType, facesType, shapesType, diceType, premiumLock;
    public static Menu menuScreen;

    private static TextureAtlas diceAtlas, shapesAtlas, facesAtlas, specialAtlas;

    public enum Schemes {LIGHT, DARK}

    public enum Types {PLAIN, FACES, SHAPES, DICE}

    public static Schemes scheme;
    public static Types type;

    // Tile set for the current type, rebuilt by setType: one entry for PLAIN, six for DICE, seven
    // for SHAPES and FACES, each with four regions read back by position 0 to 3.
    private static Tile[] tiles;
    private static Tile[] specialTiles;
    // Current palette, scaled to 0-1 from the light or dark table by setColors; setColor indexes
    // it by tile color.
    private static Color[] colors;
    public static Color backgroundColor, foregroundColor;

    public static Texture solidTile, logo;

    public static Preferences storage;
    public static int score;
    public static boolean mute;

    // Holds the 1x1 white texture under "white", which setScheme tints into the background and
    // foreground drawables.
    static Skin skin = new Skin();
    public static Drawable backgroundDrawable, foregroundDrawable;

    private static FreeTypeFontGenerator fontGenerator;
    private static FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;
    private static IntMap<BitmapFont> fonts;

    // Steps run in dependency order: storage before anything read from it, the "white" skin
    // texture and the tinted Images before setScheme, and the atlases and solidTile before
    // setType.
    public static void load(TileTurn main) {
        tileTurn = main;

        storage = Gdx.app.getPreferences("storage");
        score = storage.getInteger("score", 0);

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        skin.add("white", new Texture(pixmap));
        pixmap.dispose();

        diceAtlas = new TextureAtlas(Gdx.files.internal("tiles/dice.pack"));
        shapesAtlas = new TextureAtlas(Gdx.files.internal("tiles/shapes.pack"));
        facesAtlas = new TextureAtlas(Gdx.files.internal("tiles/faces.pack"));
        specialAtlas = new TextureAtlas(Gdx.files.internal("tiles/special.pack"));
        solidTile = new Texture(Gdx.files.internal("tiles/plain.png"));

        logo = new Texture("logo.png");

        star = new Image(new Texture(Gdx.files.internal("icons/level.png")));
        playButton = new Image(new Texture(Gdx.files.internal("icons/play.png")));
        menu = new Image(new Texture(Gdx.files.internal("icons/menu.png")));
        settingsButton = new Image(new Texture(Gdx.files.internal("icons/settings.png")));
        muteButton = new Image(new Texture(Gdx.files.internal("icons/mute.png")));
        unmuteButton = new Image(new Texture(Gdx.files.internal("icons/unmute.png")));
        backButton = new Image(new Texture(Gdx.files.internal("icons/back.png")));
        achievements = new Image(new Texture(Gdx.files.internal("icons/play/achievements.png")));
        leaderboard = new Image(new Texture(Gdx.files.internal("icons/play/leaderboard.png")));
        play_games = new Image(new Texture(Gdx.files.internal("icons/play/play_games.png")));

        premiumLock = new Image(new Texture(Gdx.files.internal("premiumLock.png")));
        lightScheme = new Image(new Texture(Gdx.files.internal("icons/light.png")));
        darkScheme = new Image(new Texture(Gdx.files.internal("icons/dark.png")));
        plainType = new Image(new Texture(Gdx.files.internal("tiles/plain.png")));
        // Under createTile's naming, "10" is tile color 1 at position 0, used as the preview of
        // each style.
        facesType = new Image(Assets.facesAtlas.findRegion("10"));
        shapesType = new Image(Assets.shapesAtlas.findRegion("10"));
        diceType = new Image(Assets.diceAtlas.findRegion("10"));

        mute = storage.getBoolean("mute", false);
        turnSound = Gdx.audio.newSound(Gdx.files.internal("sounds/turn.ogg"));
        clickSound = Gdx.audio.newSound(Gdx.files.internal("sounds/click.ogg"));
        dropSound = Gdx.audio.newSound(Gdx.files.internal("sounds/drop.ogg"));
        tapSound = Gdx.audio.newSound(Gdx.files.internal("sounds/tap.ogg"));

        // Without premium the light scheme and plain type are forced, and because both setters
        // write to storage, any saved premium choice is overwritten.
        if (!tileTurn.platform.premium()) {
            setScheme(Schemes.LIGHT);
            setType(Types.PLAIN);
        } else {
            // A stored string matching no case calls no setter, so scheme or type stays as it was.
            switch (storage.getString("scheme", "light")) {
                case "light":
                    setScheme(Schemes.LIGHT);
                    break;
                case "dark":
                    setScheme(Schemes.DARK);
                    break;
            }

            switch (storage.getString("type", "plain")) {
                case "plain":
                    setType(Types.PLAIN);
                    break;
                case "faces":
                    setType(Types.FACES);
                    break;
                case "shapes":
                    setType(Types.SHAPES);
                    break;
                case "dice":
                    setType(Types.DICE);
                    break;
            }
        }

        fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/UbuntuTitling-Bold.ttf"));
        fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fonts = new IntMap<BitmapFont>();

        // Built last, once every asset above exists.
        menuScreen = new Menu();
    }

    // Saves the choice, then recolors every icon and rebuilds both drawables; needs load to have
    // created storage, the "white" skin texture and all the Images first.
    public static void setScheme(Schemes newScheme) {
        switch (newScheme) {
            case LIGHT:
                Assets.storage.putString("scheme", "light");
                break;
            case DARK:
                Assets.storage.putString("scheme", "dark");
                break;
        }
        Assets.storage.flush();

        scheme = newScheme;
        // LIGHT gives a grey background with black icons; DARK gives a black background with grey
        // icons.
        switch (newScheme) {
            case LIGHT:
                backgroundColor = new Color(0.83137256f, 0.8039216f, 0.7764706f, 1f);
                foregroundColor = Color.BLACK;
                Assets.setColors(light);
                break;
            case DARK:
                backgroundColor = Color.BLACK;
                foregroundColor = new Color(0.6627451f, 0.6627451f, 0.6627451f, 1f);
                Assets.setColors(dark);
                break;
        }

        playButton.setColor(foregroundColor);
        menu.setColor(foregroundColor);
        settingsButton.setColor(foregroundColor);
        muteButton.setColor(foregroundColor);
        unmuteButton.setColor(foregroundColor);
        backButton.setColor(foregroundColor);
        play_games.setColor(foregroundColor);
        leaderboard.setColor(foregroundColor);
        achievements.setColor(foregroundColor);
        star.setColor(foregroundColor);

        backgroundDrawable = skin.newDrawable(skin.getDrawable("white"), backgroundColor);
        foregroundDrawable = skin.newDrawable(skin.getDrawable("white"), foregroundColor);

        // The type preview icons take the background color in LIGHT but the foreground color in
        // DARK.
        switch (scheme) {
            case LIGHT:
                plainType.setColor(backgroundColor);
                facesType.setColor(backgroundColor);
                shapesType.setColor(backgroundColor);
                diceType.setColor(backgroundColor);
                break;
            case DARK:
                plainType.setColor(foregroundColor);
                facesType.setColor(foregroundColor);
                shapesType.setColor(foregroundColor);
                diceType.setColor(foregroundColor);
                break;
        }
    }

    // Saves the choice and replaces the tiles array outright, so regions obtained before the call
    // still point at the old set.
    public static void setType(Types newType) {
        switch (newType) {
            case PLAIN:
                Assets.storage.putString("type", "plain");
                break;
            case DICE:
                Assets.storage.putString("type", "dice");
                break;
            case SHAPES:
                Assets.storage.putString("type", "shapes");
                break;
            case FACES:
                Assets.storage.putString("type", "faces");
                break;
        }
        Assets.storage.flush();

        type = newType;

        switch (newType) {
            case PLAIN:
                tiles = new Tile[1];
                // The same image as solidTile, so its texture serves instead of a new one each time.
                TextureRegion tileRegion = new TextureRegion(solidTile);
                tiles[0] = new Tile(tileRegion, tileRegion, tileRegion, tileRegion);
                break;
            case DICE:
                tiles = new Tile[6];
                for (int i = 0; i < 6; i++) {
                    tiles[i] = createTile(diceAtlas, i + 1);
                }
                break;
            case SHAPES:
                tiles = new Tile[7];
                for (int i = 0; i < 7; i++) {
                    tiles[i] = createTile(shapesAtlas, i + 1);
                }
                break;
            case FACES:
                tiles = new Tile[7];
                for (int i = 0; i < 7; i++) {
                    tiles[i] = createTile(facesAtlas, i + 1);
                }
                break;
        }

        // Rebuilt on every call, always one entry from the special atlas with color 0, so it looks
        // up regions "00" to "03".
        specialTiles = new Tile[1];
        specialTiles[0] = createTile(specialAtlas, 0);
    }

    // Each row becomes one opaque color, e.g. {224, 67, 68} gives red 224/255 ≈ 0.878, green ≈
    // 0.263, blue ≈ 0.267.
    private static void setColors(Integer[][] rgb) {
        colors = new Color[rgb.length];

        for (int i = 0; i < rgb.length; i++) {
            colors[i] = new Color(rgb[i][0] / 255f, rgb[i][1] / 255f, rgb[i][2] / 255f, 1f);
        }
    }

    // Region names join the color number and the position digit, so color 3 looks up "30", "31",
    // "32" and "33".
    private static Tile createTile(TextureAtlas atlas, int color) {
        TextureRegion[] tileRegions = new TextureRegion[4];
        tileRegions[0] = atlas.findRegion(color + "" + 0);
        tileRegions[1] = atlas.findRegion(color + "" + 1);
        tileRegions[2] = atlas.findRegion(color + "" + 2);
        tileRegions[3] = atlas.findRegion(color + "" + 3);
        return new Tile(tileRegions[0], tileRegions[1], tileRegions[2], tileRegions[3]);
    }

    private static float delta;

    // Accumulates frame time without reset; only rainbow mode in setColor reads it, taking it
    // modulo 3.
    public static void updateDelta(float deltaTime) {
        delta += deltaTime;
    }

    public static void dispose() {
    }

    // Does nothing while mute is set; mute is read from storage in load.
    public static void playSound(Sounds sound) {
        if (!mute) {
            switch (sound) {
                case TURN:
                    turnSound.play();
                    break;
                case CLICK:
                    clickSound.play();
                    break;
                case DROP:
                    dropSound.play();
                    break;
                case TAP:
                    tapSound.play();
                    break;
            }
        }
    }

    // Like playSound, acts only while mute is off.
    public static void stopSound(Sounds sound) {
        if (!mute) {
            switch (sound) {
                case TURN:
                    turnSound.stop();
                    break;
                case CLICK:
                    clickSound.stop();
                    break;
                case DROP:
                    dropSound.stop();
                    break;
                case TAP:
                    tapSound.stop();
                    break;
            }
        }
    }

    // Reuses one shared parameter object, so the size of the last font generated stays set. Each
    // size is generated once and shared by every caller, since screens build labels on every show.
    public static BitmapFont generateFont(int size) {
        if (!fonts.containsKey(size)) {
            Assets.fontParameter.size = size;
            fonts.put(size, Assets.fontGenerator.generateFont(Assets.fontParameter));
        }
        return fonts.get(size);
    }

    public enum Sounds {TURN, CLICK, DROP, TAP}

    // Row order is the tile color index used by setColor; rainbow mode reads rows 0 to 5, so both
    // tables need at least six rows.
    private static Integer[][] light = {
            {224, 67, 68},//R
            {90, 153, 217},//B
            {174, 204, 72},//G
            {227, 213, 72},//Y
            {129, 78, 72},
            {186, 89, 25}//O
    };

    private static Integer[][] dark = {
            {100, 25, 33},
            {25, 33, 100},
            {33, 100, 25},
            {138, 125, 36},
            {85, 51, 47},
            {159, 62, 20}
    };

    // Indices above the range are clamped to the last entry: under PLAIN any color maps to
    // tiles[0], and pos 5 becomes 3.
    public static TextureRegion getTile(int color, int pos) {
        if (color > tiles.length - 1) color = tiles.length - 1;
        if (pos > 3) pos = 3;
        return tiles[color].r[pos];
    }

    public static TextureRegion getSpecialTile(int color, int pos) {
        if (color > specialTiles.length - 1) color = specialTiles.length - 1;
        if (pos > 3) pos = 3;
        return specialTiles[color].r[pos];
    }

    // Counts the tile colors of the current type: 1, 6 or 7.
    public static int getTiles() {
        return tiles.length;
    }

    // Tints the batch for a tile by game mode: 0 and 3 use the palette color, 1 uses a scheme grey
    // or black, 2 cycles the palette over time; other modes leave the batch color unchanged.
    public static void setColor(SpriteBatch spriteBatch, int color, int gameMode, boolean chain, float alpha, boolean swap) {
        switch (gameMode) {
            case 0:
            case 3:
                // Copied so that changing alpha leaves the palette entry untouched; a chain halves
                // alpha, e.g. 0.8 becomes 0.4.
                Color normal = new Color(colors[color]);
                normal.a = chain ? alpha / 2f : alpha;
                spriteBatch.setColor(normal);
                break;
            case 1:
                Color transparent = new Color(scheme == Schemes.LIGHT ? Color.BLACK : new Color(0.6f, 0.6f, 0.6f, 1f));
                // Fully transparent unless chain or swap is set, in which case alpha is 0.2.
                transparent.a = !chain && !swap ? 0f : 0.2f;
                spriteBatch.setColor(transparent);
                break;
            case 2://Rainbow Mode
                // Each half-second band picks the next palette entry over a three-second cycle;
                // delta 4.2 gives t = 1.2, so colors[2].
                float t = Assets.delta % 3f;
                Color temp;

                if (t < 0.5f) temp = colors[0];
                else if (t < 1f) temp = colors[1];
                else if (t < 1.5f) temp = colors[2];
                else if (t < 2f) temp = colors[3];
                else if (t < 2.5f) temp = colors[4];
                else temp = colors[5];

                temp.a = chain ? alpha / 2f : alpha;
                spriteBatch.setColor(temp);
                break;
        }
    }

    // Reads the first four bytes as a big-endian int, ByteBuffer's default order; null or empty
    // data leaves score alone, and one to three bytes make getInt throw BufferUnderflowException.
    public static void loadSavedGame(byte[] data) {
        if (data != null && data.length > 0) {
            Assets.score = ByteBuffer.wrap(data).getInt();
        }
    }

    // The score parameter shadows the static field, so Assets.score is left unchanged; the value
    // is saved under "score", the key load reads at start-up.
    public static void submitScoreGPGS(int score, int scoreGain, int level) {
        tileTurn.platform.submitScoreGPGS(score, scoreGain, level);

        Assets.storage.putInteger("score", score);
        Assets.storage.flush();
    }
}
