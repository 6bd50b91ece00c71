package unnamed;

/**
 * One ring of the sub-type 4 boss slam: a ground wave that plays once at its place and hurts the
 * heroes it touches with the power of the boss that cast it (attack type 6). The rings of one slam
 * are pulses at the same place, one after the other.
 */
public final class Caster extends BasePiece {
    public Monster monster;

    public Caster(int x, int y, int ring, Monster monster) {
        super(-996, null, null, GameWorld.instance.camera);
        this.sprite = new AnimSprite(this.sprite, "/M_00");
        this.kind = 6;
        // Stage 2 keeps body box 2 from picking anything up.
        this.stage = 2;
        this.posX = x;
        this.posY = y;
        this.monster = monster;
    }

    public final boolean isTargetable() {
        return false;
    }

    /** Hurts on the ticks its frames start; the tick that finishes the pulse removes it. */
    public final void update(MapView c) {
        // Action 1 once; sprite.isFinished turns true on the tick its last frame runs out.
        sprite.play(1, 1);
        if (sprite.isFinished()) {
            visible = false;
            c.actors.remove(this);
        } else {
            // Hurts only while the pulse is still playing.
            afterMove(c);
        }
    }
}
