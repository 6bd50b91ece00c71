/*
 * Plain mutable record of one sprite frame: source rectangle, frame index, flags and offset.
 */
package unnamed;

public final class FrameData {
    public short srcX;
    public short srcY;
    public short width;
    public short height;
    public byte frameIndex;
    public short flags;
    public int offset;
}
