package unnamed;

import java.io.DataInputStream;

/**
 * Static skill table read from /skills.bin; ids and entries are index-parallel.
 */
public final class Registry {
    public static int[] ids;
    public static Node[] entries;

    /**
     * One skill: description, level cap, whether it can be put on a hotkey (activeType 1), the
     * values Command reads, and per level the gold and hero level the next upgrade needs.
     */
    public static final class Node {
        public String description;
        public int maxLevel;
        public int activeType;
        public int kind;
        public int iconIndex;
        public int srcX;
        public int srcXStep;
        public int width;
        public int cost;
        public int activeTime;
        public int restTime;
        public int value;
        public int frame1Value;
        public int frame2Value;
        public int frame3Value;
        public int frame4Value;
        public int frame5Value;
        public int[] levelCost = new int[5];
        public int[] levelNeed = new int[5];
    }

    /**
     * Reads a count followed by that many skill records with a fixed field order.
     */
    public static void load() {
        String s = "/skills.bin";
        try {
            DataInputStream in = new DataInputStream(s.getClass().getResourceAsStream(s));
            Registry.ids = new int[in.readInt()];
            Registry.entries = new Node[Registry.ids.length];
            for (int i = 0; i < Registry.ids.length; i++) {
                Node node = new Node();
                Registry.ids[i] = in.readInt();
                node.description = in.readUTF();
                node.maxLevel = in.readInt();
                node.activeType = in.readInt();
                node.kind = in.readInt();
                node.iconIndex = in.readInt();
                node.srcX = in.readInt();
                node.srcXStep = in.readInt();
                node.width = in.readInt();
                node.cost = in.readInt();
                node.activeTime = in.readInt();
                node.restTime = in.readInt();
                node.value = in.readInt();
                node.frame1Value = in.readInt();
                node.frame2Value = in.readInt();
                node.frame3Value = in.readInt();
                node.frame4Value = in.readInt();
                node.frame5Value = in.readInt();
                for (int k = 0; k < 5; k++) {
                    node.levelCost[k] = in.readInt();
                    node.levelNeed[k] = in.readInt();
                }
                Registry.entries[i] = node;
            }
            in.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
