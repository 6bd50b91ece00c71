package unnamed;

/**
 * The rain of hero skill 4: when the skill starts it splits the drops of its level into waves;
 * GameWorld.update then adds one wave of Raindrops every interval frames.
 */
public final class Spawner {
   public GameWorld world;
   public boolean active;
   /** Drops per wave. */
   public int[] waves;
   public int waveIndex;
   /** Frame count; -1 once every wave is out. */
   public int timer;
   /** Frames between waves. */
   public int interval;
   /** Raindrops still falling or hitting. */
   public static int aliveCount;
   /** Per skill level (slot - 1): number of waves, and drops over all waves. */
   public int[] waveCounts = {3, 3, 4, 4, 5, 5, 6, 6, 7, 7};
   /**
    * Both arrays need an entry per level, 10 levels. Example: level 1 gives 3 waves for 6 drops.
    */
   public int[] totals = {6, 8, 10, 12, 15, 18, 21, 24, 28, 32};

   public Spawner(GameWorld world) {
      this.world = world;
      // One wave every 5 frames unless interval is changed.
      this.interval = 5;
   }
}
