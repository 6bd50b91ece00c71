package unnamed;

/**
 * A typed box on a sprite frame. On actor sheets type 0 is the body, 1 a normal hit, 2 a grab,
 * 3 a heavy hit and 4 a skill hit; on UI sheets the box index places text and icons.
 */
public final class FrameBox extends Rect {

    /** Outline colour per box type, used when Config.showBoxes is on. */
    public static int[] typeColors = { 0x00FF00, 0xFF0000, 0x0000FF, 0xFF8000, 0xFF00FF };
    /**
     * type picks the entry of typeColors, so a box type runs 0 to 4.
     */
    public int type;

    public FrameBox() {
        super(0, 0, 0, 0);
    }

}
