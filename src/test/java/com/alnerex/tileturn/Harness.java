package com.alnerex.tileturn;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Runs the game in a headless libGDX application that the test steps frame by frame, with a fixed
 * delta, a window size, an input that keeps its processor, and a GL that compiles every shader.
 */
public class Harness {
    public static float delta = 1 / 60f;
    public static int width, height;
    public static TestPlatform platform;
    public static TileTurn game;
    static App app;

    static class App extends HeadlessApplication {
        App(TileTurn game, HeadlessApplicationConfiguration config) throws InterruptedException {
            super(game, config);
            // Without a frame rate the main loop only creates the game; the test steps it from here on.
            mainLoopThread.join();
        }

        boolean exited() {
            executeRunnables();
            return !running;
        }
    }

    /** A fresh application with empty storage, before the platform layer reports loading done. */
    public static void open(boolean premium) throws InterruptedException {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        config.preferencesDirectory = ".prefs/tileturn-test/";
        platform = new TestPlatform();
        platform.premium = premium;
        game = new TileTurn(platform);
        app = new App(game, config);
        width = 1080;
        height = 1920;
        delta = 1 / 60f;
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return width; }

            public int getHeight() { return height; }

            public float getDeltaTime() { return delta; }
        };
        Gdx.input = new MockInput() {
            InputProcessor processor;

            public void setInputProcessor(InputProcessor processor) { this.processor = processor; }

            public InputProcessor getInputProcessor() { return processor; }
        };
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                    ((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                Class<?> type = method.getReturnType();
                if (type == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                return type == String.class ? "" : null;
            }
        });
        Gdx.app.getPreferences("storage").clear();
        Gdx.app.getPreferences("storage").flush();
    }

    /** Opens the application, lets the platform layer report loading done and runs the splash. */
    public static void start(boolean premium) throws InterruptedException {
        open(premium);
        game.finishedLoading();
        step(130);
    }

    public static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            app.executeRunnables();
            game.render();
        }
    }

    public static boolean exited() {
        return app.exited();
    }

    public static InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    public static void key(int keycode) {
        input().keyDown(keycode);
        input().keyUp(keycode);
    }

    /** A finger down and up on the screen pixel, top-left origin, through the screen's input. */
    public static void touch(int x, int y) {
        input().touchDown(x, y, 0, 0);
        input().touchUp(x, y, 0, 0);
    }

    /** Taps the middle of the actor where it shows on screen. */
    public static void tap(Actor actor) {
        Vector2 at = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        touch((int) at.x, (int) at.y);
    }
}
