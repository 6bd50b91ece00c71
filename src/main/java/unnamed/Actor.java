/*
 * Abstract base for objects at an integer x, y position that subclasses update and render at a
 * given drawing position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
	public Actor(int x, int y)
	{
            this.x = x;
            this.y = y;
	}
	
	public abstract void update();
	
	public abstract void render(Graphics g, int x, int y);
	
        public int x, y;
	public String name;
	public boolean visible;
}
