/*
 * Models an overlay that shares one active slot and one timeout through Game. activate installs
 * the layer and copies its own timeout into the shared one. isExpired compares the time since
 * Game.layerShownAt with that shared timeout, and dismiss calls MainCanvas.dismissLayer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameLayer
{
  /**
   * Milliseconds the layer stays up; copied to Game.layerTimeout only when activate runs, so later
   * changes don't reach a layer that is already active.
   */
  private int timeout = 2000;
  public boolean visible = true;
  /** While the layer is shown, MainCanvas does not update the screen under it. */
  public boolean blocking;
  public boolean active;

  public abstract void paint(Graphics g);
  
  public final void setTimeout(int timeout)
  {
    if (timeout == -1) {
      // -1 maps to Integer.MAX_VALUE, about 24.8 days in milliseconds, so the layer in practice
      // never expires.
      this.timeout = Integer.MAX_VALUE;
    } else {
      this.timeout = timeout;
    }
  }
  
  public final void activate()
  {
    Game.activeLayer = this;
    Game.layerTimeout = this.timeout;
  }
  
  public void draw(Graphics g)
  {
    // The message lines and colour marks are null in this base class
    int boxWidth = Game.font.stringWidth(null);
    int left;
    int drawX = left = ((Object[])null).length == 1 ? Game.screenWidth - Game.font.stringWidth(null) >> 1 : Game.screenWidth >> 3;
    int drawY = Game.screenHeight - ((Object[])null).length * Game.fontHeight >> 1;
    // Counts characters across every line, so colour mark positions are offsets into the whole
    // message.
    int charIndex = 0;
    UiDraw.fillRoundBox(g, left - 5, drawY - 5, boxWidth + 10, ((Object[])null).length * Game.font.getHeight() + 10, 8046847, 1148086);
    g.setColor(((int[])null)[0]);
    for (int line = 0; line < ((Object[])null).length; line++)
    {
      for (int col = 0; col < ((String)null).length(); col++)
      {
        for (int mark = 0; mark < ((Object[])null).length; mark++) {
          if (charIndex == ((int[])null)[mark])
          {
            g.setColor(((int[])null)[mark]);
            break;
          }
        }
        char ch = ((String)null).charAt(col);
        g.drawChar(ch, drawX, drawY, 20);
        drawX += g.getFont().charWidth(ch);
        charIndex++;
      }
      drawX = left;
      drawY += Game.fontHeight;
    }
  }
  
  public boolean isExpired()
  {
    return System.currentTimeMillis() - Game.layerShownAt > Game.layerTimeout;
  }
  
  public void dismiss()
  {
    MainCanvas.dismissLayer();
  }
}
