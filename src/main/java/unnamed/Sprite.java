/*
 * Holds an image, a frame number and a transform, and draws a MapView.tileSize square taken from
 * the image's top-left corner, or a black square of that size when there is no image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    public Sprite(){
    // -1 is the frame value when none has been given.
    frame = -1;
    }

    public Sprite(Image image, int frame)
    {
    this.frame = -1;
        this.image = image;
        this.frame = frame;
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        if(image != null)
        {
            // Always draws a square of MapView.tileSize on each side from the top-left of the image.
            UiDraw.drawImageRegionLogged(graphics, image, x, y, 0, 0, MapView.tileSize, MapView.tileSize, transform);
        } else
        {
            // With no image, a black placeholder fills the same tile-sized area.
            graphics.setColor(0);
            graphics.fillRect(x, y, MapView.tileSize, MapView.tileSize);
        }
    }

    public final void setTransform(byte transform)
    {
        this.transform = transform;
    }

    protected Image image;
    public int frame;
    /**
     * Defaults to 0, which is TRANS_NONE in MIDP, so a sprite is drawn unrotated until
     * setTransform is called.
     */
    private byte transform;
}
