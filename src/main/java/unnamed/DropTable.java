package unnamed;

import java.io.DataInputStream;

/**
 * Drop groups read from /drops.bin: each group lists the item ids an unlocked sealed item can
 * turn into.
 */
public final class DropTable {

    public static int[][] groups;

    /**
     * Reads a group count, then for each group a count followed by that many item ids.
     */
    public static void load() {
        String path = "/drops.bin";
        try {
            // path.getClass() is String's class, and the leading '/' makes the path absolute.
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            DropTable.groups = new int[in.readInt()][];
            for (int g = 0; g < DropTable.groups.length; g++) {
                // Each group is a count followed by that many item ids.
                DropTable.groups[g] = new int[in.readInt()];
                for (int i = 0; i < DropTable.groups[g].length; i++) {
                    DropTable.groups[g][i] = in.readInt();
                }
            }
            in.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static int[] get(int group) {
        return DropTable.groups[group];
    }
}
