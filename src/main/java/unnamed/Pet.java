package unnamed;

/**
 * Marks a map actor that is a pet; pets get no name plate.
 */
public interface Pet {
}
