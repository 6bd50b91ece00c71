package unnamed;

/**
 * The bag entry of one item id: how many the hero owns.
 */
public final class ItemSlot {
    public int itemId;
    public String name;
    public int count;

    public ItemSlot(int itemId, String name) {
        this.itemId = itemId;
        this.name = name;
    }

    public final void add(int n) {
        this.count += n;
    }

    public final void consume(int n) {
        // No floor at zero: callers check count before consuming.
        this.count -= n;
    }
}
