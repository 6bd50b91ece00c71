package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable piece of a cutscene at a world position, which can drop and reload its resources.
 */
public abstract class Entity {

    public int x;
    public int y;
    public boolean visible = true;

    public abstract void draw(Graphics g, int ofsX, int ofsY);

    /**
     * reload is the counterpart of release.
     */
    public abstract void release();

    public abstract void reload();

}
