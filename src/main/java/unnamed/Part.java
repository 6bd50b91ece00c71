package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a sheet image: image index, top-left corner in that image and size. Frames place
 * parts with an offset and a MIDP transform.
 */
public final class Part {

    private SpriteSheet sheet;
    private byte image;
    private short srcX;
    private short srcY;
    public int width;
    public int height;

    /**
     * Layout: image index byte, then srcX, srcY, width and height as shorts. Errors are swallowed
     * like the frame reader.
     */
    protected final void read(int index, DataInputStream in, SpriteSheet sheet) {
        this.sheet = sheet;
        try {
            this.image = in.readByte();
            this.srcX = in.readShort();
            this.srcY = in.readShort();
            this.width = in.readShort();
            this.height = in.readShort();
        } catch (Exception exception) {
        }
    }

    /**
     * The image is looked up at draw time, so a sheet whose images were released draws nothing.
     */
    public final void draw(Graphics g, int x, int y, int transform) {
        // The image index is a signed byte, so only sheet images 0 to 127 can be addressed.
        UiDraw.drawImageRegionLogged(g, this.sheet.images[this.image], x, y, this.srcX, this.srcY, this.width, this.height, transform);
    }

}
