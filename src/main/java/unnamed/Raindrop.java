package unnamed;

/**
 * One drop of hero skill 4: falls by (vx, vy) for a number of frames, then plays its impact and
 * hits the monsters under it with the skill's power (kind 4), then leaves the world.
 */
public final class Raindrop extends BasePiece {
   private int vx;
   private int vy;
   private int frames;

   public Raindrop(int x, int y, int vx, int vy, int frames) {
      super(-997, null, null, GameWorld.instance.camera);
      this.sprite = new AnimSprite(this.sprite, "/M_01");
      this.kind = 4;
      // Stage 2 keeps the body box 2 from picking monsters up.
      this.stage = 2;
      this.posX = x;
      this.posY = y;
      this.vx = vx;
      this.vy = vy;
      this.frames = frames;
   }

   /**
    * Drops are never picked as targets themselves.
    */
   public final boolean isTargetable() {
      return false;
   }

   public final void update(MapView c) {
      if (this.frames > 0) {
         this.posX += this.vx;
         this.posY += this.vy;
         this.frames--;
         // While falling, animation 0 loops; after landing, animation 1 plays once.
         this.sprite.play(0, -1);
      } else {
         this.sprite.play(1, 1);
         // updateAnim, which applies the hit, runs only on ticks where frameTime equals 50.
         if (this.sprite.frameTime == 50) {
            this.updateAnim(c);
         }
         if (this.sprite.isFinished()) {
            this.visible = false;
            c.actors.remove(this);
            // Lowered once per drop as it leaves, so aliveCount counts only drops still in the
            // world.
            Spawner.aliveCount--;
         }
      }
   }
}
