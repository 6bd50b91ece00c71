/*
 * A hidden actor whose behaviour is picked from its id. It waits in an idle animation until the
 * main hero comes within the trigger radius. Modes 0 and 1 then fly off diagonally every update
 * until they leave the camera rectangle, when they are marked dead and passed to
 * aiController.onBlocked. Modes 2 and 3 run the inherited update while idle and freeze in a
 * triggered animation while the hero stays close. When the hero leaves, they return to idle and
 * can trigger again. Mode 3 adds a one-shot animation before a held pose. update drives phase, and
 * animate picks the sprite row from mode, phase and subPhase.
 */
package unnamed;

public final class TimedWalker extends BaseActor {
    /**
     * 0 means waiting and 1 means triggered. Modes 2 and 3 can fall back to 0; modes 0 and 1 never
     * do.
     */
    private int phase;
    private int mode;
    /**
     * Trigger radius for isHeroNear; it is fixed at 50 by the constructor.
     */
    private int threshold;
    /**
     * Read only by mode 3. It is 0 while the one-shot triggered animation plays and 1 once that
     * animation has finished.
     */
    private int subPhase;

    public TimedWalker(final int id, final BaseActor parent, final Level level, final MapView view) {
        super(id, parent, level, view);
        this.threshold = 50;
        this.state = 7;
        this.mode = 0;
        this.phase = 0;
        this.subPhase = 0;
        // Ids outside 38..43 keep mode 0 but get no setTeam call.
        switch (id) {
            case 42: {
                this.mode = 0;
                this.setDir(2);
                break;
            }
            case 43:
            case 40:
            case 39: {
                this.mode = 2;
                this.setDir(1);
                break;
            }
            case 38: {
                this.mode = 3;
                this.setDir(1);
                break;
            }
            case 41: {
                this.mode = 1;
                this.setDir(2);
                break;
            }
        }
        this.visible = false;
        this.setPose(3);
    }

    /**
     * The check is inclusive: a distance of exactly 50 counts as near.
     */
    public final boolean isHeroNear() {
        if (this.distanceTo(GameWorld.instance.getMainHero()) <= this.threshold) {
            return true;
        }
        return false;
    }

    @Override
    public final void update(final MapView view) {
        switch (this.mode) {
            case 0: {
                switch (this.phase) {
                    case 0: {
                        // Modes 0 and 1 only animate while waiting and never call super.update, so
                        // they stay in place until triggered.
                        this.animate(view);
                        if (this.isHeroNear()) {
                            this.phase = 1;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.animate(view);
                        // Mode 0 moves up-left by speed on both axes each update. For example,
                        // speed 3 takes (100,100) to (97,97).
                        this.posX -= this.speed;
                        this.posY -= this.speed;
                        // Leaving the camera rectangle ends the walker. It is marked not alive and
                        // handed to aiController.onBlocked; there is no way back to phase 0.
                        if (this.isInView(view.camX, view.camY, Game.screenWidth, Game.screenHeight)) {
                            return;
                        }
                        this.alive = false;
                        view.world.aiController.onBlocked(this);
                        return;
                    }
                }
                return;
            }
            case 1: {
                switch (this.phase) {
                    case 0: {
                        this.animate(view);
                        if (this.isHeroNear()) {
                            this.phase = 1;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.animate(view);
                        this.posX -= this.speed;
                        // Mode 1 moves down-left instead: x falls while y grows.
                        this.posY += this.speed;
                        if (this.isInView(view.camX, view.camY, Game.screenWidth, Game.screenHeight)) {
                            return;
                        }
                        this.alive = false;
                        view.world.aiController.onBlocked(this);
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (this.phase) {
                    case 0: {
                        // Only modes 2 and 3 use the inherited update, and only while waiting;
                        // once triggered they just animate in place.
                        super.update(view);
                        if (this.isHeroNear()) {
                            this.phase = 1;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.animate(view);
                        // Moving out of the radius re-arms the walker, so these modes can trigger
                        // any number of times.
                        if (!this.isHeroNear()) {
                            this.phase = 0;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            case 3: {
                switch (this.phase) {
                    case 0: {
                        super.update(view);
                        if (this.isHeroNear()) {
                            this.phase = 1;
                            return;
                        }
                        return;
                    }
                    case 1: {
                        this.animate(view);
                        if (!this.isHeroNear()) {
                            // subPhase is cleared so the next trigger replays the one-shot
                            // animation before the held pose.
                            this.subPhase = 0;
                            this.phase = 0;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Animation rows are offset from dir: +0 idle, +4 triggered, +8 the looping pose mode 3
     * holds after its one-shot finishes.
     */
    @Override
    public final void animate(final MapView view) {
        // Modes 0 to 2 share the same choice: the base row while waiting and the +4 row once
        // triggered. Only mode 3 phase 1 differs.
        switch (this.mode) {
            case 0: {
                switch (this.phase) {
                    case 0: {
                        this.sprite.play(this.dir, -1);
                        return;
                    }
                    case 1: {
                        this.sprite.play(this.dir + 4, -1);
                        return;
                    }
                }
                return;
            }
            case 1: {
                switch (this.phase) {
                    case 0: {
                        this.sprite.play(this.dir, -1);
                        return;
                    }
                    case 1: {
                        this.sprite.play(this.dir + 4, -1);
                        return;
                    }
                }
                return;
            }
            case 2: {
                switch (this.phase) {
                    case 0: {
                        this.sprite.play(this.dir, -1);
                        return;
                    }
                    case 1: {
                        this.sprite.play(this.dir + 4, -1);
                        return;
                    }
                }
                return;
            }
            case 3: {
                switch (this.phase) {
                    case 0: {
                        this.sprite.play(this.dir, -1);
                        return;
                    }
                    case 1: {
                        switch (this.subPhase) {
                            case 0: {
                                // This call passes 1 where every other call passes -1, and
                                // isFinished is checked straight after. When it reports true,
                                // subPhase becomes 1 and the +8 row plays from the next update on.
                                this.sprite.play(this.dir + 4, 1);
                                if (this.sprite.isFinished()) {
                                    this.subPhase = 1;
                                    return;
                                }
                                return;
                            }
                            case 1: {
                                this.sprite.play(this.dir + 8, -1);
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
        }
    }
}
