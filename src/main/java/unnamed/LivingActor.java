package unnamed;

/**
 * An actor that can be shown in the world; the actor list casts to it to test {@code visible}.
 */
public abstract class LivingActor extends GameObject {
}
