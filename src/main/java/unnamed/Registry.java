package unnamed;

/**
 * Static tables; ids and entries are presumably index-parallel.
 */
public final class Registry {
    public static int[] ids;
    public static Node[] entries;
}
