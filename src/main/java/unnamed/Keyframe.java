package unnamed;

/**
 * One point of a cutscene path: position, sheet action index and time.
 */
public final class Keyframe {

    /**
     * Each keyframe owns its own Point, created with it.
     */
    public Point position = new Point();
    public int frameIndex;
    public int time;

}
