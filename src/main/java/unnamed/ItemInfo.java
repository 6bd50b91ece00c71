package unnamed;

/**
 * One row of the item table: display text, shop and unlock data, equipment stats and potion
 * amounts. tier is the bag category (0 weapon, 1 head, 2 body, 3 shoes, 4 other); kind 0 is a
 * usable item, any other kind is sealed until unlocked.
 */
public final class ItemInfo {
    /**
     * ItemTable.load fills these in declaration order, the field order of /items.bin.
     */
    public String name;
    public String description;
    public int tier;
    public int kind;
    public int sheetX;
    public int style;
    public int price;
    public int unlockLevel;
    public int unlockCost;
    public int dropGroup;
    public int lowAttack;
    public int highAttack;
    public int defense;
    public int critical;
    public int hpBonus;
    public int mpBonus;
    public int duration;
    public int value;
}
