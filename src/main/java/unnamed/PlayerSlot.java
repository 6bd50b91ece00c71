package unnamed;

/**
 * Holds a world reference with a default speed of 10.
 */
public final class PlayerSlot {
    public GameWorld target;
    public int speed;

    public PlayerSlot(final GameWorld target) {
        this.speed = 10;
        this.target = target;
    }

    /**
     * An actor that has left play (a walker flown out of view) is taken off the map.
     */
    public final void onBlocked(final BaseActor actor) {
        this.target.camera.actors.remove(actor);
    }
}
