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
}
