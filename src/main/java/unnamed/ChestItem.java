package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One item in a chest; opening the chest drops it on the ground at the chest.
 */
public final class ChestItem {
   private Chest owner;
   public int itemId;

   public ChestItem(Chest owner) {
      this.owner = owner;
   }

   public final void readFrom(DataInputStream in) throws IOException {
      // Each item is a single int.
      this.itemId = in.readInt();
   }

   public final void drop() {
      // The item lands at the chest's position.
      GameWorld.instance.dropList.addDrop(this.itemId, this.owner.posX, this.owner.posY, (byte) 0);
   }
}
