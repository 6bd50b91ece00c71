package unnamed;

/**
 * 可停止的游戏循环：GameCanvas 通过 GameScreen.enter 把自己交给屏幕管理器，stop 结束循环。
 */
public interface Stoppable {
	/**
	 * Ends the game loop that GameCanvas runs.
	 */
	public abstract void stop();
}
