package unnamed;

/**
 * Size data of a sprite frame: size is the frame's height, used as the rise of hit numbers.
 */
public final class MetaAnim {

    /**
     * Stays 0 until set, giving hit numbers no rise.
     */
    public int size;

}
