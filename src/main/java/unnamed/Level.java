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
    * Ids -100 and below are monster rows (-(id + 100)) and use that row's sheet. The hero (id 0)
    * uses "/Hero" and the walkers (ids 38 to 43) "/Walker". Other negative ids (chests, shots)
    * set their own sprite, so they get none here.
    */
   public final AnimSprite createSprite(int id) {
      if (id <= -100) {
         return new AnimSprite("/" + Game.monsterTypes[-(id + 100)].spritePath);
      }
      if (id < 0) {
         return null;
      }
      return new AnimSprite(id == 0 ? "/Hero" : "/Walker");
   }
}
