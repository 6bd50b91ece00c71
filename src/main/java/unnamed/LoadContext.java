package unnamed;

/**
 * The running cutscene as its pieces see it: current time, camera position and level.
 */
public final class LoadContext {

    public int time;
    public Point camera;
    /**
     * runScript sets this to the world's camera before loading a list.
     */
    public MapView level;

}
