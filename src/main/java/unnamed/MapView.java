package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The loaded map, the camera over it and the list of actors on it (GameWorld.camera). One
 * instance lives as long as its GameWorld; load refills it for every map.
 */
public final class MapView {
   /** Edge of a map tile in pixels; the tileset strip is cut into squares of this size. */
   public static final int tileSize = 16;
   /**
    * Owner of this view; load and the save methods reach the heroes, menu and canvas through it.
    */
   public GameWorld world;
   public HeroHandler actors;
   public Vector zones;
   /** Actors created during the actor walk; drawWorld moves them into actors. */
   public Vector effectQueue;
   public int camX;
   public int camY;
   /** Resource name of the loaded map without the leading "/", e.g. "Map01.map". */
   public String mapName;
   public String banner;
   public int mapCols;
   public int mapRows;
   public int mapWidth;
   public int mapHeight;
   /** Set when the tracked actor steps; snapCamera then centres on it. */
   public boolean scrollPending;
   public boolean acting;
   private Sprite[] tiles;
   /** Row-major cells: bits 0-6 the tile index, bit 7 set for a blocked cell. */
   private byte[] cells;

   public MapView(GameWorld world) {
      this.world = world;
      this.actors = new HeroHandler();
      this.zones = new Vector(1, 1);
      this.effectQueue = new Vector(1, 1);
      this.mapName = "";
      this.banner = "";
   }

   /**
    * Fresh session: camera at the origin and no actors, zones or queued actors.
    */
   public final void prepare() {
      this.camX = 0;
      this.camY = 0;
      this.scrollPending = false;
      this.clear();
   }

   /**
    * Runs at the start of a frame: enters a map change queued during the last actor walk, then
    * follows the tracked actor if it moved.
    */
   public final void snapCamera() {
      // Only the oldest queued change is entered per frame; any later ones wait for the frames
      // after.
      if (ObjectList.registry.size() > 0) {
         Url url = (Url) ObjectList.registry.elementAt(0);
         ObjectList.registry.removeElementAt(0);
         ObjectList.enter(url);
      }
      if (this.scrollPending) {
         this.scrollPending = false;
         // Only the first actor with the tracked id is followed; if none has it, the camera stays
         // where it is.
         for (BaseActor actor = this.actors.head; actor != null; actor = actor.next) {
            if (actor.id == Game.trackedUid) {
               this.centerOn(actor.posX, actor.posY);
               break;
            }
         }
      }
   }

   /**
    * Puts (x, y) in the middle of the screen, kept inside the map.
    */
   public final void centerOn(int x, int y) {
      this.camX = x - Game.screenWidth / 2;
      this.camY = y - Game.screenHeight / 2;
      // The upper clamps run before the lower ones, so a map smaller than the screen ends at 0.
      // Example: map 160 wide on a 240 screen gives -80, then 0.
      if (this.camX > this.mapWidth - Game.screenWidth) {
         this.camX = this.mapWidth - Game.screenWidth;
      }
      if (this.camY > this.mapHeight - Game.screenHeight) {
         this.camY = this.mapHeight - Game.screenHeight;
      }
      if (this.camX < 0) {
         this.camX = 0;
      }
      if (this.camY < 0) {
         this.camY = 0;
      }
   }

   /**
    * Draws the visible tiles at screen offset (x, y), then, when actorsToo is set, every actor.
    * Actors queued in effectQueue join the list first, outside the actor walk.
    */
   public final void drawWorld(Graphics g, int x, int y, boolean actorsToo) {
      // An impact jolts the drawn world by (Game.scrollX, Game.scrollY); the camera stays.
      x += Game.scrollX;
      y += Game.scrollY;
      // Each queued actor is added once, since the queue is emptied right after.
      for (int i = 0; i < this.effectQueue.size(); i++) {
         this.actors.add((BaseActor) this.effectQueue.elementAt(i));
      }
      this.effectQueue.removeAllElements();

      if (this.cells != null) {
         // Visible range in tiles, clamped to the map on the far side. Example: camX 20 on a 240
         // screen gives columns 1 to 16.
         int firstCol = this.camX / tileSize;
         int firstRow = this.camY / tileSize;
         int lastCol = Math.min(this.mapCols - 1, (this.camX + Game.screenWidth) / tileSize);
         int lastRow = Math.min(this.mapRows - 1, (this.camY + Game.screenHeight) / tileSize);
         for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
               // & 127 drops the blocked bit; the remaining index must be below tiles.length.
               this.tiles[this.cells[row * this.mapCols + col] & 127].draw(g, col * tileSize - this.camX + x, row * tileSize - this.camY + y);
            }
         }
      }

      if (actorsToo) {
         for (BaseActor actor = this.actors.head; actor != null; actor = actor.next) {
            // render gets the view origin, camera minus screen offset, so actors shift with the
            // tiles when jolted.
            actor.render(g, this.camX - x, this.camY - y);
         }
      }
   }

   /**
    * Reads the map that url names and makes it the current one. A map that cannot be read is
    * reported and the current map stays.
    */
   public final void load(Url url) {
      DataInputStream in = ImageLoader.openStream(url.path);
      try {
         String title = in.readUTF();
         // The name is set before any monster is made: Monster.load picks its badge by it.
         this.mapName = url.path.substring(1);
         this.banner = title;
         // The old map is dropped only after the title is read; a title that cannot be read leaves
         // it in place.
         this.clear();
         // Old monsters and walkers go before the new map's actors are read.
         Game.activeMonsters.removeAllElements();
         Game.wanderers = new TimedWalker[0];
         this.world.clearBattleState();

         // The tileset is cut row-major into tileSize squares; tile i is the i-th square.
         Image sheet = ImageLoader.loadImage("/" + in.readUTF());
         // Example: a 64x32 sheet gives perRow 4 and 8 tiles; pixels past a whole tile are not
         // used.
         int perRow = sheet.getWidth() / tileSize;
         this.tiles = new Sprite[perRow * (sheet.getHeight() / tileSize)];
         for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = new Sprite(Image.createImage(sheet, i % perRow * tileSize, i / perRow * tileSize, tileSize, tileSize, 0), i);
         }
         this.mapCols = in.readShort();
         this.mapRows = in.readShort();
         this.mapWidth = this.mapCols * tileSize;
         this.mapHeight = this.mapRows * tileSize;
         // readFully throws EOFException if the file holds fewer than cols * rows bytes; the catch
         // takes it.
         this.cells = new byte[this.mapCols * this.mapRows];
         in.readFully(this.cells);

         // Heroes come first in the list, then the map's own actors.
         this.world.refreshHeroes(this.actors);
         this.world.clearHeroLists();
         int startX = in.readShort();
         int startY = in.readShort();
         // With atStart false the heroes keep their position, as loadState relies on before it
         // places them.
         if (url.atStart) {
            this.world.setHeroPosition(startX * tileSize, startY * tileSize);
         }
         this.world.setWeather(in.readByte(), in.readByte(), in.readByte());

         // readByte is signed: a count above 127 reads negative and no zone is added.
         int count = in.readByte();
         for (int i = 0; i < count; i++) {
            this.zones.addElement(new Zone(in));
         }

         count = in.readByte();
         for (int i = 0; i < count; i++) {
            // Each actor record starts with a type byte; the fields after it depend on that type.
            switch (in.readByte()) {
            case 0:
               // monster: type row, tile x, tile y, respawns
               this.world.spawnMonster(in.readByte(), in.readShort(), in.readShort(), in.readBoolean());
               break;
            case 1:
               Chest chest = new Chest();
               chest.readFrom(in);
               // The chest gets the record's index i among the map's actors.
               chest.load(i);
               chest.setPosition(chest.gridX * tileSize, chest.gridY * tileSize);
               this.actors.add(chest);
               break;
            case 2:
               TimedWalker walker = new TimedWalker(in.readShort(), null, this.world.spriteFactory, this);
               walker.setPosition(in.readShort() * tileSize, in.readShort() * tileSize);
               // A walker is made hidden and out of play; the map that places it enables it, and
               // keeps it among Game.wanderers, which a new game disables again (resetHeroes).
               walker.setEnabled(true);
               // Grows the array by one per walker, earlier walkers kept in order.
               TimedWalker[] walkers = new TimedWalker[Game.wanderers.length + 1];
               System.arraycopy(Game.wanderers, 0, walkers, 0, Game.wanderers.length);
               walkers[Game.wanderers.length] = walker;
               Game.wanderers = walkers;
               this.actors.add(walker);
               break;
            }
         }

         in.close();
         // The mini map is rebuilt for the new map on the next render.
         this.world.menu.releaseMiniMap();
         // Centring comes last so the camera starts on the hero's position in the new map.
         this.centerOn(this.world.getMainHero().posX, this.world.getMainHero().posY);
      } catch (IOException e) {
         // A read failure is only logged; load never throws.
         System.out.println("地图读取失败:" + url.path);
      }
   }

   /** Drops the map's tiles, cells, zones, queued actors and actor list. */
   public final void clear() {
      this.tiles = null;
      this.cells = null;
      this.zones.removeAllElements();
      this.effectQueue.removeAllElements();
      // A new list rather than emptying the old one, so earlier references to the old list keep
      // their actors.
      this.actors = new HeroHandler();
   }

   /**
    * Layout: map name, then the main hero's x and y.
    */
   public final void saveState(SaveWriter out) {
      // Order must match loadState: UTF name, then two ints.
      out.writeUTF(this.mapName);
      out.writeInt(this.world.getMainHero().posX);
      out.writeInt(this.world.getMainHero().posY);
   }

   public final void loadState(DataInputStream in) throws IOException {
      String name = in.readUTF();
      int x = in.readInt();
      int y = in.readInt();
      // The saved name lacks the leading "/", so it is put back; atStart false, then the saved
      // position is set.
      ObjectList.enter(ObjectList.load("/" + name, this.world.getMainHero(), false));
      this.world.setHeroPosition(x, y);
      this.centerOn(x, y);
   }

   /**
    * Auto-save on leaving the world for the main menu: the run is written to the last save slot.
    */
   public final void storeProgress() {
      GameUtil.saveGame(this.world.canvas, Game.saveExists.length - 1);
   }

   /**
    * The map's cells drawn scale pixels each, dark where a cell is blocked and light where it is
    * free. GameMenu takes scale 2 as the mini map.
    */
   public final Image getLayerImage(int scale) {
      Image image = Image.createImage(this.mapCols * scale, this.mapRows * scale);
      Graphics g = image.getGraphics();
      for (int row = 0; row < this.mapRows; row++) {
         for (int col = 0; col < this.mapCols; col++) {
            // A negative byte has bit 7 set, a blocked cell. Example: a 40x30 map at scale 2 gives
            // an 80x60 image.
            g.setColor(this.cells[row * this.mapCols + col] < 0 ? 0x404040 : 0xa0a0a0);
            g.fillRect(col * scale, row * scale, scale, scale);
         }
      }
      return image;
   }
}
