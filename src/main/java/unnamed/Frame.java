package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of a sprite sheet: parts drawn at offsets with transforms, plus typed boxes used for
 * hits and pickups.
 */
public final class Frame {

    private Part[] parts;
    private short[] offsetX;
    private short[] offsetY;
    private byte[] transforms;
    protected FrameBox[] boxes;

    /**
     * Layout: part count, then for each part a short index into the sheet's parts, x and y offsets
     * and a transform byte, then a byte count of boxes with five shorts each. Errors are swallowed, so
     * arrays may be left partly filled.
     */
    protected final void read(int index, DataInputStream in, SpriteSheet spriteSheet) {
        try {
            // A negative count fails the allocation, and the catch below swallows that, leaving
            // this frame unfilled.
            int partCount = in.readShort();
            this.offsetX = new short[partCount];
            this.offsetY = new short[partCount];
            this.transforms = new byte[partCount];
            this.parts = new Part[partCount];
            for (int i = 0; i < partCount; ++i) {
                // The part index must lie within the sheet's parts, so the parts are read before
                // any frame.
                Part part = spriteSheet.parts[in.readShort()];
                this.offsetX[i] = in.readShort();
                this.offsetY[i] = in.readShort();
                this.transforms[i] = in.readByte();
                this.parts[i] = part;
            }
            // The box count is a signed byte, so a count above 127 reads as negative and makes the
            // array allocation fail.
            int boxCount = in.readByte();
            this.boxes = new FrameBox[boxCount];
            for (int i = 0; i < boxCount; ++i) {
                FrameBox box = new FrameBox();
                box.type = in.readShort();
                box.x = in.readShort();
                box.y = in.readShort();
                box.width = in.readShort();
                box.height = in.readShort();
                this.boxes[i] = box;
            }
        } catch (Exception exception) {
        }
    }

    public final void draw(Graphics g, int x, int y) {
        // Needs a finished read: parts stays null if reading failed before it was set.
        for (int i = 0; i < this.parts.length; ++i) {
            this.parts[i].draw(g, x + this.offsetX[i], y + this.offsetY[i], this.transforms[i]);
        }
        if (Config.showBoxes) {
            for (int i = 0; i < this.boxes.length; ++i) {
                FrameBox box = this.boxes[i];
                // The box type indexes typeColors directly, so it must lie within that array.
                g.setColor(FrameBox.typeColors[box.type]);
                g.drawRect(x + box.x, y + box.y, box.width, box.height);
            }
            Rect r = this.getBounds();
            // The union of all parts is outlined in white.
            g.setColor(0xFFFFFF);
            g.drawRect(x + r.x, y + r.y, r.width, r.height);
        }
    }

    /**
     * Union of all part rectangles, relative to the draw origin; transform values of 4 and above swap
     * width and height. With no parts the result is degenerate.
     */
    public final Rect getBounds() {
        // Start at the extremes so the first part sets the bounds. A 16x16 part at (-8, -16) gives
        // Rect(-8, -16, 16, 16).
        int x1 = 0x7FFFFFFF;
        int y1 = 0x7FFFFFFF;
        int x2 = -2147483648;
        int y2 = -2147483648;
        for (int i = 0; i < this.parts.length; ++i) {
            Part part = this.parts[i];
            byte transform = this.transforms[i];
            x1 = Math.min(this.offsetX[i], x1);
            y1 = Math.min(this.offsetY[i], y1);
            x2 = Math.max(this.offsetX[i] + (transform < 4 ? part.width : part.height), x2);
            y2 = Math.max(this.offsetY[i] + (transform < 4 ? part.height : part.width), y2);
        }
        return new Rect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public final FrameBox getBox(int index) {
        // Out of range gives null rather than throwing.
        if (index >= 0 && index < this.boxes.length) {
            return this.boxes[index];
        }
        return null;
    }

    public final FrameBox[] getBoxes() {
        return this.boxes;
    }

    public final FrameBox get(int index) {
        return this.getBox(index);
    }

    /**
     * The frame's height as the size of the actor drawn by it.
     */
    public final MetaAnim getMeta() {
        MetaAnim meta = new MetaAnim();
        // A frame whose parts span y -32..0 gives size 32.
        meta.size = this.getBounds().height;
        return meta;
    }

}
