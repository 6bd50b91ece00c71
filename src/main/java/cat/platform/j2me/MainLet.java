package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.MainCanvas;
import unnamed.GameCanvas;
import unnamed.MusicPlayer;

/**
 * 程序入口 MIDlet：第一次 startApp 时建立画布、初始化 Game、建立 MainCanvas 并启动游戏循环。
 */
public class MainLet extends MIDlet {
	/**
	 * Set in the constructor because quitApp reaches the MIDlet only through this field.
	 */
	public static MainLet instance;
	private GameCanvas canvas;

	public MainLet() {
		instance = this;
	}

	protected void startApp() {
		// startApp runs again after pauseApp, so the game is built only once.
		if (canvas != null) {
			return;
		}
		canvas = new GameCanvas();
		Game.init(canvas);
		MainCanvas mainCanvas = new MainCanvas();
		canvas.setScreen(mainCanvas);
		mainCanvas.enter(canvas);
		Display.getDisplay(this).setCurrent(canvas);
		// The loop thread starts last, so its first frame finds Game, the screen and the display
		// already set up.
		new Thread(canvas).start();
	}

	protected void pauseApp() {
		// The phone's pause (a call, the window iconified): paused as when the canvas is hidden.
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		MusicPlayer.close();
	}

	/** Ends the application once the game loop has stopped. */
	public static void quitApp() {
		// notifyDestroyed does not call destroyApp itself, so it is called first to close the
		// music.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
