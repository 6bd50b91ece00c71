package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An exit area of a map: when the main hero stands inside bounds, the world changes to the
 * target map with the heroes on the target tile.
 */
public final class Zone {
   /** Area in world pixels. */
   public Rect bounds;
   /** Map name without ".map", e.g. "Map02". */
   public String target;
   public int targetX;
   public int targetY;

   /**
    * Layout: short x, y, width, height (tiles), UTF target, short targetX, targetY (tiles).
    */
   public Zone(DataInputStream in) throws IOException {
      // Arguments are read left to right: x, y, width, height. Example: tile 3 becomes 48 pixels.
      this.bounds = new Rect(in.readShort() * MapView.tileSize, in.readShort() * MapView.tileSize, in.readShort() * MapView.tileSize, in.readShort() * MapView.tileSize);
      this.target = in.readUTF();
      this.targetX = in.readShort();
      this.targetY = in.readShort();
   }

   /**
    * Changes map and returns true when the main hero is inside the zone.
    */
   public final boolean activate(GameWorld world) {
      BaseActor hero = world.getMainHero();
      // Half-open test: a hero on the right or bottom edge is outside.
      if (hero.posX >= this.bounds.x && hero.posX < this.bounds.x + this.bounds.width
            && hero.posY >= this.bounds.y && hero.posY < this.bounds.y + this.bounds.height) {
         // A zone with no target map is a waypoint: it opens the map picker instead.
         if (this.target.length() == 0) {
            world.menu.openMapSelect();
            return true;
         }
         // targetX and targetY are passed in tiles, unconverted.
         GameUtil.changeMap(world.canvas, this.target, this.targetX, this.targetY);
         return true;
      }
      return false;
   }
}
