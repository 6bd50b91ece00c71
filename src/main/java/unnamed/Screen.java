package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 由 MainCanvas 管理的一个画面（主菜单或游戏世界）：init 载入资源，update 和 render 每帧调用，release 释放资源。
 */
public interface Screen {
	/**
	 * Loads the resources that update and render then use.
	 */
	public abstract void init();

	public abstract void update();

	public abstract void render(Graphics g);

	public abstract void release();
}
