package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds the game as MainLet.startApp joins it (canvas, Game.init, MainCanvas, setScreen, enter), with
 * no display and no loop thread, and drives it frame by frame with key codes.
 */
public final class Play {
    /**
     * Codes as MainCanvas takes them; ShellTest shows the number keys 2, 8, 4, 6 and 5 read as the
     * same directions and fire.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public final GameCanvas canvas;
    public final MainCanvas game;
    public final Image screen;
    public final Graphics g;
    public boolean stopped;

    public Play() {
        Phone.setUp();
        // Reset on every Play, so each test starts from the same sequence whatever ran before it.
        ImageLoader.rng = new java.util.Random(1);   // the same dice every run
        // Pixel checks index this image 240 ints to a row.
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
        canvas = new GameCanvas();
        Game.init(canvas);
        game = new MainCanvas();
        canvas.setScreen(game);
        // Only records the request; there is no loop thread to end.
        game.enter(new Stoppable() {
            public void stop() {
                stopped = true;
            }
        });
    }

    /** One frame: update, then paint on the offscreen screen. */
    public Play frame() {
        // Update comes before paint, so each paint shows the state after this frame's keys.
        game.update();
        game.paint(g);
        return this;
    }

    public Play frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
        return this;
    }

    /** Presses a key for one frame, releases it, then runs a frame more. */
    public Play press(int keyCode) {
        // The key is down for one whole frame and up for the next, so handlers that act on a press
        // or on a release both see it.
        game.keyPressed(keyCode);
        frame();
        game.keyReleased(keyCode);
        return frame();
    }

    /** Holds a key down for n frames. */
    public Play hold(int keyCode, int n) {
        game.keyPressed(keyCode);
        frames(n);
        game.keyReleased(keyCode);
        return this;
    }

    /** Runs frames until the main menu's state is s (at most n frames); returns whether it got there. */
    public boolean menuReaches(int s, int n) {
        // State is checked before each frame, so a menu already at s costs no frame; false after n
        // frames.
        for (int i = 0; i < n && game.mainMenu.state != s; i++) {
            frame();
        }
        return game.mainMenu.state == s;
    }

    /** From the start: past the logo, music off at the sound prompt, through the intro to the menu bar. */
    public Play toMainMenu() {
        // 25 frames get past the logo; the right soft key answers the sound prompt with music off.
        frames(25);
        press(RIGHT_SOFT);
        if (!menuReaches(2, 2000)) {
            throw new IllegalStateException("main menu not reached, state " + game.mainMenu.state);
        }
        return this;
    }

    /** From the start: the main menu's New game, until the world runs. */
    public GameWorld newGame() {
        toMainMenu();
        press(FIRE);
        for (int i = 0; i < 500 && !(game.screen instanceof GameWorld); i++) {
            frame();
        }
        if (!(game.screen instanceof GameWorld)) {
            throw new IllegalStateException("no world, menu state " + game.mainMenu.state);
        }
        return (GameWorld) game.screen;
    }

    /**
     * Runs frames (at most n) until no popup is up or queued, as if each message's time on screen
     * had passed; returns whether they all went. It stops at a quest panel, which a key takes.
     */
    public boolean popupsGone(int n) {
        // Stops early at a TaskPanel and returns false then; startPlay reads that as "a quest
        // waits for FIRE".
        for (int i = 0; i < n && (Game.activeLayer != null || !Game.popups.isEmpty()) && !(Game.activeLayer instanceof TaskPanel); i++) {
            if (Game.activeLayer instanceof MessagePopup) {
                // A zero start time makes the popup's time look spent, so it goes on the next
                // frame instead of after real time.
                Game.layerShownAt = 0;
            }
            frame();
        }
        return Game.activeLayer == null && Game.popups.isEmpty();
    }

    /** New game, then through the start script (its lines, and FIRE takes the offered quest) to free play. */
    public GameWorld startPlay() {
        GameWorld w = newGame();
        // Ends when the popups are gone or something other than a quest panel blocks; the check
        // below throws for the latter.
        while (!popupsGone(2000) && Game.activeLayer instanceof TaskPanel) {
            press(FIRE);
        }
        if (!popupsGone(2000)) {
            throw new IllegalStateException("start script still showing " + Game.activeLayer);
        }
        return w;
    }

    /** The text of the message popup on screen, or null when none is up. */
    public static String shownText() {
        return Game.activeLayer instanceof MessagePopup ? (String) get(Game.activeLayer, "text") : null;
    }

    /** A field of o's own class, private or not. */
    public static Object get(Object o, String name) {
        try {
            // Looks in the runtime class only; a field declared in a superclass ends in
            // IllegalStateException.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
