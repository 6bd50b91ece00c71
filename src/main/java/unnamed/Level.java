package unnamed;

/**
 * The sprite factory (GameWorld.spriteFactory): gives an actor the sprite for its id.
 */
public final class Level {
   public GameWorld world;

   public Level(GameWorld world) {
      this.world = world;
   }

   /**
    * A monster's id is -(row + 100) for its row of Game.monsterTypes, and it uses that row's sheet.
    * The hero (id 0) uses "/Hero" and the walkers (ids 38 to 43) "/Walker". Other negative ids
    * (chests -2, shots -996 to -998) set their own sprite, so they get none here.
    */
   public final AnimSprite createSprite(int id) {
      // id -103 gives row 3. The hero's id 0 gives row -100, which is no monster.
      int row = -(id + 100);
      if (row >= 0 && row < Game.monsterTypes.length) {
         return new AnimSprite("/" + Game.monsterTypes[row].spritePath);
      }
      if (id < 0) {
         return null;
      }
      return new AnimSprite(id == 0 ? "/Hero" : "/Walker");
   }
}
