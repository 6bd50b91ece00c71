package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画面管理器：GameCanvas 驱动的 GameScreen。它持有当前画面（主菜单或游戏世界）、弹出层、音乐和退出程序的途径。
 */
public final class MainCanvas implements GameScreen {
	public static MainCanvas instance;
	public static int dialogId;
	public MainMenuScreen mainMenu;
	/** The screen updated and rendered each frame. */
	public Screen screen;
	/** The main menu's "new game" entry. */
	public final NewGame newGame = new NewGame();
	private Stoppable loop;
	// A switch asked for during an update is applied once that update has returned.
	private Screen nextScreen;
	private boolean releaseOld;
	private boolean initNext;
	private boolean restartMusic;

	/**
	 * Starts a new game: open() builds the world on the start map and runs the start script,
	 * activate() makes it the current screen.
	 */
	public final class NewGame {
		private GameWorld world;

		public final void open() {
			world = new GameWorld(MainCanvas.this);
			world.initDefaultStart();
			world.init();
			world.startNewGame();
		}

		public final void activate() {
			// The main menu has already released its sprites.
			switchScreen(world, -1, false, false, true);
			// Calling activate again without open() passes null, which switchScreen takes as no
			// switch.
			world = null;
		}
	}

	public MainCanvas() {
		instance = this;
		mainMenu = new MainMenuScreen(this);
		screen = mainMenu;
		// The first screen is set directly, so it is initialised here rather than through
		// switchScreen.
		screen.init();
	}

	/**
	 * Makes next the current screen after the running update. releaseOld calls release() on the
	 * screen left, initNext calls init() on next, and music restarts the music for next when music
	 * is on. Every caller passes -1 for n.
	 */
	public final void switchScreen(Screen next, int n, boolean releaseOld, boolean initNext,
			boolean music) {
		// A second request before the update ends replaces the first.
		this.nextScreen = next;
		this.releaseOld = releaseOld;
		this.initNext = initNext;
		this.restartMusic = music;
	}

	/** Leaves the application: the game loop stops and MainLet.quitApp ends the MIDlet. */
	public final void quitApp() {
		// loop is set by enter(), so quitApp needs enter() to have run.
		loop.stop();
	}

	public final void playMusic() {
		// forScreen replaces the shared player without closing it, so the old one is closed first.
		MusicPlayer.close();
		MusicPlayer.forScreen(screen);
		MusicPlayer.start();
	}

	public final void stopMusic() {
		MusicPlayer.stop();
	}

	/** Called when the world is released: its music, queued popups and the shown layer go. */
	public final void shutdown() {
		MusicPlayer.close();
		Game.popups.removeAllElements();
		Game.activeLayer = null;
	}

	/** Drops the shown layer and shows the next queued popup, if any. */
	public static void dismissLayer() {
		Game.activeLayer = null;
		Game.flushPopups();
	}

	public final void enter(Stoppable prev) {
		loop = prev;
	}

	public final void update() {
		// Popups queued without Game.flushPopups() are picked up here.
		Game.flushPopups();
		GameLayer layer = Game.activeLayer;
		// A message popup finishes its scroll when done instead of expiring by time.
		if (layer instanceof MessagePopup) {
			if (((MessagePopup) layer).isDone()) {
				((MessagePopup) layer).finishScroll();
			}
		} else if (layer != null && layer.isExpired()) {
			layer.dismiss();
		}
		// A blocking layer holds the screen until it is gone.
		if (Game.activeLayer == null || !Game.activeLayer.blocking) {
			screen.update();
		}
		// Swapped only after the update, so the screen that asked finishes its frame first. The
		// old screen is released after the new one is current.
		if (nextScreen != null) {
			Screen old = screen;
			screen = nextScreen;
			nextScreen = null;
			if (releaseOld) {
				old.release();
			}
			if (initNext) {
				screen.init();
			}
			// Music restarts after the swap so forScreen picks the new screen.
			if (restartMusic && Game.musicOn) {
				playMusic();
			}
		}
	}

	/** Resumes after the canvas was hidden. */
	public final void exit() {
		Game.paused = false;
		if (Game.musicOn) {
			MusicPlayer.start();
		}
	}

	public final void paint(Graphics g) {
		// Each frame starts black and unclipped: help, about and the exit prompt draw only text,
		// and a popup leaves its clip set.
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		screen.render(g);
		if (Game.activeLayer != null) {
			// Layers paint over the screen.
			Game.activeLayer.paint(g);
		}
	}

	/** Forgets the held keys. */
	public final void reset() {
		Game.clearKeys();
	}

	public final void keyPressed(int keyCode) {
		Game.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		Game.keyReleased(keyCode);
	}

	public final void pause() {
		// exit() clears the flag and restarts the music.
		Game.paused = true;
		MusicPlayer.stop();
	}
}
