/*
 * Declares what a screen must handle: entry given the previous Stoppable, update, paint, key press
 * and release, pause, reset, exit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface GameScreen
{
  public abstract void enter(Stoppable prev);

  public abstract void update();

  public abstract void exit();

  public abstract void paint(Graphics g);

  public abstract void reset();

  public abstract void keyPressed(int keyCode);

  public abstract void keyReleased(int keyCode);

  public abstract void pause();
}
