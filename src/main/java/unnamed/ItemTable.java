package unnamed;

import java.io.DataInputStream;

/**
 * Static item table read from /items.bin; the index of a row is its item id. Loading also makes
 * one bag slot per item in Game.items.
 */
public final class ItemTable {

    public static ItemInfo[] items;

    /**
     * Reads a count followed by that many item records with a fixed field order.
     */
    public static void load() {
        String path = "/items.bin";
        try {
            // A missing file gives a null stream, and the first read then throws into the catch.
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            ItemTable.items = new ItemInfo[in.readInt()];
            // One bag slot per row at the same index, so Game.items[id] belongs to item id.
            Game.items = new ItemSlot[ItemTable.items.length];
            for (int i = 0; i < ItemTable.items.length; i++) {
                ItemInfo item = new ItemInfo();
                item.name = in.readUTF();
                item.description = in.readUTF();
                item.tier = in.readInt();
                item.kind = in.readInt();
                item.sheetX = in.readInt();
                item.style = in.readInt();
                item.price = in.readInt();
                item.unlockLevel = in.readInt();
                item.unlockCost = in.readInt();
                item.dropGroup = in.readInt();
                item.lowAttack = in.readInt();
                item.highAttack = in.readInt();
                item.defense = in.readInt();
                item.critical = in.readInt();
                item.hpBonus = in.readInt();
                item.mpBonus = in.readInt();
                item.duration = in.readInt();
                item.value = in.readInt();
                ItemTable.items[i] = item;
                // If reading fails partway, rows and slots after the failure stay null.
                Game.items[i] = new ItemSlot(i, item.name);
            }
            in.close();
        } catch (Exception exception) {
            // A failure only prints; Game.init goes on with the next loader.
            exception.printStackTrace();
        }
    }
}
