package unnamed;

/**
 * The shock waves of the sub-type 4 boss slam: each ring is a Caster queued into the world.
 */
public final class TriggerList {
   public GameWorld world;

   public TriggerList(GameWorld world) {
      this.world = world;
   }

   /** Queues ring (1 to 3) of a slam at (x, y), owned by src. */
   public final void activate(int x, int y, int ring, Monster src) {
      // Queued, not added: drawWorld moves it into the actor list before the next walk.
      this.world.camera.effectQueue.addElement(new Caster(x, y, ring, src));
   }
}
