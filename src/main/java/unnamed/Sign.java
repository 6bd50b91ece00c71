package unnamed;

/**
 * Marks a map actor that is a sign; signs get no name plate.
 */
public interface Sign {
}
