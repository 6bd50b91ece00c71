package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item lying on the map after a kill or an opened chest. GameWorld.update moves it: after
 * timer frames it lands and slides by (vx, vy) for one frame per entry in frames, then it settles
 * and flies to the hero when he comes near.
 */
public final class DroppedItem extends BaseActor {
   public int itemId;
   public int vx;
   public int vy;
   public int timer;
   public boolean landed;
   public boolean settled;
   public boolean collected;
   public byte frame;
   /** Height above the ground in pixels while landing, one entry per frame of the bounce. */
   public int[] frames = {12, 18, 20, 18, 12, 6, 0};
   /** Pull speed towards the hero, pixels per frame. */
   public byte speed;
   public int accel;

   public DroppedItem(int itemId, int x, int y, byte emitIndex) {
      super(-3, null, null, GameWorld.instance.camera);
      this.itemId = itemId;
      // GameWorld.update moves a drop by Actor's x and y.
      this.x = this.posX = x;
      this.y = this.posY = y;
      // Each drop slides its own way, up to 2 px per axis.
      this.vx = ImageLoader.random(-2, 2);
      this.vy = ImageLoader.random(-2, 2);
      this.timer = 5;
      this.speed = 2;
      this.accel = 1;
      this.label = Game.items[itemId].name;
   }

   /**
    * The actor walk leaves the item alone; GameWorld.update moves it through dropList.
    */
   public final void update(MapView c) {
   }

   /**
    * Draws the item's 16 px icon from the item sheet, centred above its ground point.
    */
   public final void render(Graphics g, int cx, int cy) {
      if (this.visible) {
         GameMenu menu = GameWorld.instance.menu;
         int size = menu.cellSize;
         int icon = ItemTable.items[this.itemId].sheetX;
         int left = this.x - cx - size / 2;
         // Raised by the current bounce height, so the icon arcs up and lands at 0.
         int top = this.y - cy - size - this.frames[this.frame];
         // The clip leaves only one cell of the sheet showing.
         g.setClip(left, top, size, size);
         // The sheet holds 7 icons per row: icon 9 is column 2, row 1. Anchor 20 is TOP|LEFT.
         g.drawImage(menu.iconSheet, left - (icon % 7) * size, top - (icon / 7) * size, 20);
         // The clip goes back to the full screen for what is drawn next.
         g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      }
   }
}
