package unnamed;

/**
 * An actor that belongs to the world while {@code alive} is set; clearing it marks the object as
 * gone from the actor list.
 */
public abstract class GameObject extends Actor {
    public boolean alive;

    public GameObject() {
        super(0, 0);
        // Every object starts in the world from construction.
        alive = true;
    }
}
