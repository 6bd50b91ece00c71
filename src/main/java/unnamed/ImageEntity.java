/*
 * Entity that draws its whole image with its transform at its position minus a camera offset, only
 * while visible. release drops the image, and reload does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageEntity extends Entity
{
    public Image image;
		
    public byte transform;
	
    public String label;

    public final void draw(Graphics g, int ofsX, int ofsY)
    {
        if (visible)
        	UiDraw.drawImageRegionLogged(g, image, x - ofsX, y - ofsY, 0, 0, image.getWidth(), image.getHeight(), transform);
    }
	
    public final void release()
    {
        image = null;
    }
	
    public final void reload()
    {
    	
    }
}
