/*
 * Runs the game on a thread: run() updates the current GameScreen, repaints and waits for the
 * paint to finish, then sleeps to hold a frame time, while key events go to the same screen.
 * Losing visibility pauses the screen once, and paint then shows a prompt instead of the game. The
 * next key press or release calls screen.exit and resumes without passing that key on. setScreen
 * must be called before the canvas is shown or the thread starts, because hideNotify, the key
 * handlers and run all call into screen. stop sets a static flag, so the loop ends after its
 * current frame and the app quits.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏的画布类，用于接收键值消息等。
 */
public final class GameCanvas extends Canvas implements Stoppable, Runnable {
	private GameScreen screen;
	private static long elapsedTime = 0L;
	public boolean paused;
	
	public GameCanvas() {
                    // 全屏模式
		setFullScreenMode(true);
	}

	public final void hideNotify() {
		super.hideNotify();
		// The guard keeps screen.pause from running again if another hide notice arrives while
		// already paused.
		if (!paused) {
			screen.pause();
			paused = true;
		}
	}

	protected final void showNotify() {
		super.showNotify();
	}

	public final void paint(Graphics graphics) {
		if(paused)
            	{
                	graphics.setColor(0);
                	graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                	graphics.setColor(0xffffff);
                	// Anchor 65 is HCENTER | BASELINE, so the text is centered horizontally on the
                	// middle of the screen.
                	graphics.drawString("按任意键继续", Game.screenWidth >> 1, Game.screenHeight >> 1, 65);
                	return;
            	}
		screen.paint(graphics);
	}

	public final void setScreen(GameScreen screen) {
		this.screen = screen;
	}

	protected final void keyPressed(int keyCode) {
		if (paused) {
			screen.exit();
			paused = false;
		} else
			screen.keyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		if (paused) {
			screen.exit();
			paused = false;
		} else
			screen.keyReleased(keyCode);
	}

	private static boolean stopped;

	public final void run() {
		System.currentTimeMillis();
        //游戏循环
		while (!stopped) {
			// This counter grows by 1000 each frame, whatever the real time taken.
			elapsedTime += 1000L;
			// One millisecond is subtracted, so the measured time below is the work time plus 1.
			long time = System.currentTimeMillis() - 1L;
			screen.update();
			repaint();
			serviceRepaints();
			time = System.currentTimeMillis() - time;
			// The frame limit is 20 ms only when GameWorld is the active screen with state 0, and
			// 50 ms otherwise. If both references are null, the equality holds but the null test
			// fails, which gives 50.
			if(MainCanvas.instance.screen == GameWorld.instance && GameWorld.instance != null) {
        	        if(GameWorld.instance.state == 0){
			Config.frameLimit = 20;
                	}
			else{
			Config.frameLimit = 50;
			}
            	}
            else{
			Config.frameLimit = 50;
		}
			// Example: if update and paint take 12 ms, time is 13 and the thread sleeps 50 - 13 =
			// 37 ms. At or above the limit, it only yields.
			if (time >= Config.frameLimit) {
				Thread.yield();
			} else {
				try {
					Thread.sleep(Config.frameLimit - time);
				} catch (InterruptedException e) {
				}
			}
			time = System.currentTimeMillis();
			System.currentTimeMillis();
		}
		MainLet.quitApp();
	}

	public final void stop() {
		stopped = true;
	}
}
