/*
 * Runs the per-tick behaviour of a map piece: it picks an animation clip from `state`, moves the
 * piece along movement tables, scans for hits, applies damage and picks the next state when a clip
 * ends. updateFrame drives each tick. On a sprite step tick it moves the piece and then calls
 * updateAnim, which walks the map's actor list, compares hit boxes and, for each hit, sets the
 * victim's state and calls that victim's performAttack to roll damage and lower HP. A piece can
 * carry another: the carrier takes stage 1 and `follower`, and the carried piece takes `owner`,
 * state 27 and itself as `follower`. advanceCombo later releases the carried piece into state 22
 * and clears all three links. Kind 3 pieces are cast to Monster when stats are read, and the other
 * victims are cast to PlayerPiece.
 */
package unnamed;

public abstract class BasePiece extends BaseActor implements MoveTables {
    // high-level state
    public int state;
    /**
     * Carry mode. 0 is empty-handed and 1 means `follower` holds a carried piece. The idle clips
     * also handle a stage 2, and isReady refuses stage 2 while idle. stage is set to 1 only
     * together with `follower`, and advanceCombo clears both together, so code that reads follower
     * while stage is 1 relies on that pairing.
     */
    public int stage;
    /**
     * On a carrier, the piece it holds. On a piece that was grabbed, this points at the piece
     * itself, which is how the end of state 23 tells a grab apart from a plain stagger.
     */
    public BasePiece follower;
    /**
     * On a carried piece, the carrier whose direction and position state 27 copies on every tick.
     * It must be non-null while the piece is in state 27.
     */
    public BasePiece owner;

    /**
     * Starts empty-handed with no secondary animation running. Clearing acting keeps the
     * target-point movement and the animator hit test idle until state 28 starts them.
     */
    public BasePiece(int id, BaseActor owner, Level context, MapView ctx) {
        super(id, owner, context, ctx);
        stage = 0;
        acting = false;
    }

    /**
     * Each call runs these phases in order: choose the clip and fire frame-timed effects for the
     * current state, then on a step tick move along the step table and advance the animator's
     * target point, then scan for hits, then play the secondary animator, and finally switch state
     * if the clip has finished. Because the scan runs after the move, hit boxes are tested at the
     * new position.
     */
    public void updateFrame(MapView ctx) {
        // Clip numbers are a base plus `dir` (0 to 3), so each action has four facing variants.
        // Clips played with a second argument of 1 are the ones that the end-of-clip switch at the
        // bottom waits on. The idle and carry clips use -1.
        switch (state) {
            case 0:
                // Idle picks a walk or stand clip by stage: stage 0 uses clips 4 to 7 or 0 to 3,
                // stage 1 uses 52 to 55 or 48 to 51, and stage 2 uses a single clip with no
                // direction.
                if (moving) {
                    switch (stage) {
                        case 0:
                            sprite.play(4 + dir, -1);
                            break;
                        case 1:
                            sprite.play(52 + dir, -1);
                            break;
                        case 2:
                            sprite.play(74, -1);
                            break;
                    }
                } else {
                    switch (stage) {
                        case 0:
                            sprite.play(dir, -1);
                            break;
                        case 1:
                            sprite.play(48 + dir, -1);
                            // Shown at most once, because the menu flag is set before the message.
                            // The check only fires on that map and only while the held piece is in
                            // its carried state 27. It reads follower without a null test, so it
                            // depends on stage 1 always coming with a follower.
                            if (!ctx.world.menu.throwHintShown && ctx.mapName.equals("Map02.map") && follower.state == 27) {
                                ctx.world.menu.throwHintShown = true;
                                GameUtil.showMessage("按５键抛出", true);
                            }
                            break;
                        case 2:
                            sprite.play(76, -1);
                            break;
                    }
                }
                break;
            case 1:
                sprite.play(8 + dir, 1);
                break;
            case 2:
                sprite.play(12 + dir, 1);
                break;
            case 3:
                sprite.play(16 + dir, 1);
                // The frameTime == 50 test, used for every effect below, ties the sound or shake
                // to the step tick of that frame. Frame 4 of clip 16 + dir is the impact point of
                // this combo hit.
                if(sprite.frame == 4 && sprite.frameTime == 50) {
                    shakeScreen(dir);
                    GameUtil.playHitSound(1,1,4);
                }
                break;
            case 4:
                sprite.play(24 + dir, 1);
                // Frame 2 is where this clip's hit sound lands.
                if(sprite.frame == 2 && sprite.frameTime == 50) {
                    GameUtil.playHitSound(3,0,4);
                }
                break;
            case 5:
                sprite.play(28 + dir, 1);
                // One impact on frame 4 plays both a hit sound and a swing sound.
                if(sprite.frame == 4 && sprite.frameTime == 50) {
                    GameUtil.playHitSound(8,1,4);
                    GameUtil.playSwingSound(8,0,1);
                }
                break;
            case 6:
                sprite.play(32 + dir, 1);
                // This clip has four timed cues: a swing on frame 0, a hit and swing on frame 3,
                // and a shake on frame 4 followed by the second frame-4 check below.
                if(sprite.frame == 4 && sprite.frameTime == 50) {
                    shakeScreen(dir);
                }
                if(sprite.frame == 0 && sprite.frameTime == 50) {
                    GameUtil.playSwingSound(1,1,1);
                }
                if(sprite.frame == 3 && sprite.frameTime == 50) {
                    GameUtil.playHitSound(2,1,6);
                    GameUtil.playSwingSound(1,0,0);
                }
                // This is the second frame-4 check, so on that tick startAction runs first and
                // playSwingSound runs after it.
                if(sprite.frame == 4 && sprite.frameTime == 50) {
                    GameUtil.playSwingSound(1,1,1);
                }
                break;
            case 7:
                sprite.play(36 + dir, 1);
                // Clip 36 + dir shakes with argument 5 at its start instead of `dir`. It plays a
                // hit on frame 7 and swing sounds on frames 3, 5, 7, 9 and 11, so frame 7 plays
                // both a hit and a swing.
                if(sprite.frame == 0 && sprite.frameTime == 50) {
                    shakeScreen(5);
                }
                if(sprite.frame == 7 && sprite.frameTime == 50) {
                    GameUtil.playHitSound(3,0,8);
                }
                if((sprite.frame == 3 || sprite.frame == 5 || sprite.frame == 7) && sprite.frameTime == 50) {
                    GameUtil.playSwingSound(1,0,0);
                }
                if((sprite.frame == 9 || sprite.frame == 11) && sprite.frameTime == 50) {
                    GameUtil.playSwingSound(2,0,0);
                }
                break;
            case 8:
                sprite.play(44 + dir, 1);
                break;
            case 9:
                sprite.play(56 + dir, 1);
                break;
            case 10:
                sprite.play(60 + dir, 1);
                break;
            case 11:
                sprite.play(64 + dir, 1);
                // The shake and hit sound on frame 5 belong to the knocked-down clip that
                // updateAnim sets on player victims.
                if(sprite.frame == 5 && sprite.frameTime == 50) {
                    shakeScreen(5);
                    GameUtil.playHitSound(3,0,6);
                }
                break;
            case 12:
                sprite.play(72, 1);
                // Clip 72 has no facing variant. When it ends the piece goes to 13 and then back
                // to 0.
                if(sprite.frame == 0 && sprite.frameTime == 50) {
                    shakeScreen(5);
                }
                break;
            case 13:
                sprite.play(20 + dir, 1);
                break;
            case 14:
                sprite.play(40 + dir, -1);
                break;
            case 15:
                // performAttack enters 15 when a player's HP reaches 0 or less. This sets the
                // world state to 1, and because the end-of-clip switch leaves 15 unchanged, the
                // piece stays here.
                if (ctx.world.state != 1) {
                    ctx.world.state = 1;
                }
                sprite.play(68 + dir, 1);
                break;
            case 16:
                sprite.play(73, 1);
                // The dialog is reopened on every tick from frame 7 through frame 14, not only on
                // the step tick.
                if(sprite.frame >= 7 && sprite.frame < 15) {
                    GameUtil.setDialogOpen(MainCanvas.dialogId, true);
                }
                // On the step tick of frame 10 the wave plan is set up. The row into the spawner
                // tables is the main hero's commands[3].frame minus one, so frame 1 reads row 0,
                // and a frame of 0 would give index -1.
                if(sprite.frame == 10 && sprite.frameTime == 50) {
                    Spawner array = ctx.world.spawner;
                    Controller controller1 = ((PlayerPiece) ctx.world.getMainHero()).controller;
                    Command command1 = controller1.commands[3];
                    int size = command1.frame - 1;
                    // This splits totals[size] as evenly as it can over waveCounts[size] buckets, then
                    // hands out the remainder one at a time to random buckets. For example, total
                    // 10 over cap 3 gives base 3 and extra 1, say [3, 4, 3]. The counts always add
                    // up to the total, but one bucket can be picked more than once. waveCounts[size]
                    // must not be 0, or the division throws ArithmeticException.
                    if(!array.active) {
                        int waveCount = array.waveCounts[size];
                        int total = array.totals[size];
                        int extra = total % waveCount;
                        int base = total / waveCount;
                        array.waves = new int[waveCount];
                        for(int k = 0; k < array.waves.length; k++) {
                            array.waves[k] = base;
                        }
                        for(int k = 0; k < extra; k++) {
                            int pos = ImageLoader.random(array.waves.length);
                            array.waves[pos] = array.waves[pos] + 1;
                        }
                        // The wave cursor and timer restart, and aliveCount is static, so the
                        // reset is shared by every Spawner. active is set last, and state 18 waits
                        // for it to be cleared again.
                        array.waveIndex = 0;
                        array.timer = 0;
                        Spawner.aliveCount = 0;
                        array.active = true;
                    }
                }
                break;
            case 17:
                sprite.play(74, -1);
                break;
            case 18:
                sprite.play(75, -1);
                // The piece waits in 18 until the spawner's `active` flag is cleared, then
                // hides the dialog and returns to idle.
                if (!ctx.world.spawner.active) {
                    GameUtil.setDialogOpen(MainCanvas.dialogId, false);
                    state = 0;
                }
                break;
            case 20:
                // State 20 is where monster reactions return when they are not dying. Its
                // behaviour comes entirely from BaseActor.
                super.updateFrame(ctx);
                break;
            case 21:
                sprite.play(8 + dir, 1);
                break;
            case 22:
                sprite.play(16 + dir, 1);
                // Once thrown into 22, the piece damages itself on frame 3 with attack type 7.
                // That branch of performAttack reads only this piece's own stats, so the null
                // attacker is never dereferenced.
                if (sprite.frame == 3 && sprite.frameTime == 50) {
                    shakeScreen(5);
                    GameUtil.playHitSound(3, 0, 4);
                    performAttack(ctx, null, 7);
                }
                break;
            case 23:
                sprite.play(20 + dir, 1);
                break;
            case 24:
                sprite.play(24 + dir, 1);
                // The shake on frame 6 of clip 24 + dir belongs to the heavier stagger that
                // updateAnim sets after a type 3 box hit.
                if (sprite.frame == 6 && sprite.frameTime == 50) {
                    shakeScreen(5);
                }
                break;
            case 25:
                sprite.play(28 + dir, 1);
                if (sprite.frame == 7 && sprite.frameTime == 50) {
                    shakeScreen(5);
                }
                break;
            case 26:
                sprite.play(32 + dir, 1);
                break;
            case 27:
                sprite.play(12 + dir, -1);
                // The carried piece copies the owner's direction and stands two rows below the
                // owner's row at the owner's X. ctx.acting is raised again on every tick while the
                // piece is held.
                setDir(owner.getDir());
                setPosition(owner.posX, owner.getRow() + 2);
                ctx.acting = true;
                break;
            case 28:
                sprite.play(36 + dir, 1);
                // With no frameTime test here, the launch point is reset to the current position
                // on every tick that frame 3 shows. The target point then travels in `facing`
                // while the animator plays. Only form 0 launches.
                if(form == 0 && sprite.frame == 3) {
                    facing = dir;
                    targetX = posX;
                    targetY = getRow();
                    acting = true;
                }
                break;
            default:
                break;
        }
        // Movement happens only on step ticks. It advances once per sprite frame by that frame's
        // table entry.
        if (sprite.frameTime == 50) {
            // step the piece along the current animation's movement table, then clamp to the map
            if (state >= 1 && state <= 11) {
                int offset = 0;
                // Row = state - 1, so state 1 reads STEP_OFFSETS[0] and state 11 reads
                // STEP_OFFSETS[10]. A frame past the end of its row leaves the offset at 0, so
                // that frame does not move. The table value is negated before it is passed to the
                // move call.
                int row = state - 1;
                int frame;
                if ((frame = sprite.frame) >= 0 && frame < MoveTables.STEP_OFFSETS[row].length) {
                    offset = -MoveTables.STEP_OFFSETS[row][frame];
                }
                // Moving the tracked piece marks the view for a scroll on this tick.
                if (Game.trackedUid == id) {
                    ctx.scrollPending = true;
                }
                // Directions: 0 is down, 1 is up, 2 is left and 3 is right, matching aimAt. Any
                // other value skips the move but still goes through the clamp.
                if (dir == 1) {
                    moveUp(ctx, offset, 1);
                } else if (dir == 0) {
                    moveDown(ctx, offset, 0);
                } else if (dir == 2) {
                    moveLeft(ctx, offset, 2);
                } else if (dir == 3) {
                    moveRight(ctx, offset, 3);
                }
                // X is kept in [0, mapWidth] and Y in [25, mapHeight] after each table step, so a
                // step can never leave the piece off the map.
                if (posX < 0) {
                    posX = 0;
                } else if (posX > ctx.mapWidth) {
                    posX = ctx.mapWidth;
                }
                if (posY < 25) {
                    posY = 25;
                } else if (posY > ctx.mapHeight) {
                    posY = ctx.mapHeight;
                }
            }
            if (state >= 21 && state <= 26) {
                int offset = 0;
                // Monster reaction states 21 to 26 use a table per form, with row = state - 21.
                // For example, state 24 on form 2 reads FORM_STEP_OFFSETS[2][3]. Out-of-range
                // frames again give no movement.
                int row = state - 20 - 1;
                int frame;
                if ((frame = sprite.frame) >= 0 && frame < MoveTables.FORM_STEP_OFFSETS[form][row].length) {
                    offset = -MoveTables.FORM_STEP_OFFSETS[form][row][frame];
                }
                if (Game.trackedUid == id) {
                    ctx.scrollPending = true;
                }
                if (dir == 1) {
                    moveUp(ctx, offset, 1);
                } else if (dir == 0) {
                    moveDown(ctx, offset, 0);
                } else if (dir == 2) {
                    moveLeft(ctx, offset, 2);
                } else if (dir == 3) {
                    moveRight(ctx, offset, 3);
                }
                if (posX < 0) {
                    posX = 0;
                } else if (posX > ctx.mapWidth) {
                    posX = ctx.mapWidth;
                }
                if (posY < 25) {
                    posY = 25;
                } else if (posY > ctx.mapHeight) {
                    posY = ctx.mapHeight;
                }
            }
            // The secondary target point moves by THROW_STEPS at the animator's frame, not the
            // sprite's frame, in the direction captured in `facing` at launch. A facing outside 0
            // to 3 leaves it in place.
            if (acting) {
                switch (facing) {
                    case 0:
                        targetY += MoveTables.THROW_STEPS[animator.frame];
                        break;
                    case 1:
                        targetY -= MoveTables.THROW_STEPS[animator.frame];
                        break;
                    case 2:
                        targetX -= MoveTables.THROW_STEPS[animator.frame];
                        break;
                    case 3:
                        targetX += MoveTables.THROW_STEPS[animator.frame];
                        break;
                    default:
                        break;
                }
            }
        }
        if (sprite.frameTime == 50) {
            // Hit scanning runs only on step ticks and only for active pieces. Once a dying
            // monster clears active it stops hitting others and is no longer treated as an
            // opponent.
            if (active) {
                updateAnim(ctx);
            }
        }
        // The animator plays on every tick, not just on step ticks. When it finishes it is reset
        // and acting is cleared, which ends both the target-point motion and the animator hit
        // tests in updateAnim.
        if (acting) {
            animator.play(40 + facing, 1);
            if (animator.isFinished()) {
                animator.reset();
                acting = false;
            }
        }
        // Transitions when a clip ends: the attack and hit states 1 to 11 and 13 return to idle 0,
        // 12 chains into 13, and 16 moves to the waiting state 18. State 15 stays where it is.
        // Monster states 22 to 25 go to 26 (death) on form 1 and to 20 otherwise. Clips played
        // with -1 and states 17, 18, 20 and 27 have no case.
        if (sprite.isFinished()) {
            switch (state) {
                case 1:
                    state = 0;
                    break;
                case 2:
                    state = 0;
                    break;
                case 3:
                    state = 0;
                    break;
                case 4:
                    state = 0;
                    break;
                case 5:
                    state = 0;
                    break;
                case 6:
                    state = 0;
                    break;
                case 7:
                    state = 0;
                    break;
                case 8:
                    state = 0;
                    break;
                case 9:
                    state = 0;
                    break;
                case 10:
                    state = 0;
                    break;
                case 11:
                    state = 0;
                    break;
                case 12:
                    state = 13;
                    break;
                case 13:
                    state = 0;
                    break;
                case 15:
                    break;
                case 16:
                    state = 18;
                    break;
                case 21:
                    // On form 1, the end of 21 deactivates the piece without the death rewards
                    // that state 26 gives.
                    if(form == 1) {
                        active = false;
                    }else{
                        state = 20;
                    }
                    break;
                case 22:
                    if(form == 1) {
                        state = 26;
                    }else{
                        state = 20;
                    }
                    break;
                case 23:
                    // A piece that was grabbed has itself as follower, so it goes into the carried
                    // state 27. A piece set to 23 by a plain box 1 hit falls through to 26 or 20
                    // by form.
                    if (follower != null && follower.equals(this)) {
                        state = 27;
                    } else {
                        if (form == 1) {
                            state = 26;
                        } else {
                            state = 20;
                        }
                    }
                    break;
                case 24:
                    if(form == 1) {
                        state = 26;
                    }else{
                        state = 20;
                    }
                    break;
                case 25:
                    if(form == 1) {
                        state = 26;
                    }else{
                        state = 20;
                    }
                    break;
                case 26: {
                    // The active guard makes the kill rewards, the drop and the scene load run
                    // once. Clearing active also stops this piece from scanning and from being
                    // picked as an opponent. The casts require this piece to be a Monster.
                    if (active) {
                        ((PlayerPiece) ctx.world.getMainHero()).controller.setKillType(((Monster) this).getKind());
                        ((PlayerPiece) ctx.world.getMainHero()).controller.rewardKill(((Monster) this).rollExp());
                        ctx.world.dropList.addDrop(((Monster) this).pickDrop(), posX, posY, (byte) 0);
                        active = false;
                        // The URL slot is -(id + 100), so id -100 reads slot 0 and -101 reads
                        // slot 1. A piece reaching this point needs an id of -100 or lower. An
                        // empty path skips loading, and any other path gets a leading "/".
                        if (!Game.monsterTypes[-(id + 100)].nextScene.equals("")) {
                            // The loaded object list is built for the main hero and pushed, so the
                            // next scene starts once this monster dies.
                            ObjectList.push(ObjectList.load("/" + Game.monsterTypes[-(id + 100)].nextScene, Game.mainHero, false));
                        }
                    }
                }
                break;
                case 28:
                    state = 20;
                    break;
            }
        }
    }

    /**
     * Decides whether a hit may change this piece's state. updateAnim still applies the damage and
     * direction change when this returns false; only the reaction state is skipped.
     */
    public abstract boolean isTargetable();

    /**
     * After a move by the piece's own velocity: scans for hits on the tick the sprite steps. A
     * piece that follows a target runs the base update, whose frame step has scanned already.
     */
    public void afterMove(MapView ctx) {
        if (active && sprite.frameTime == 50 && target == null) {
            updateAnim(ctx);
        }
    }

    /**
     * The scan follows `next` from the list head and stops at the first actor with no sprite, so
     * actors after that one are not checked on this tick. A target counts as an opponent when it
     * is active and of another kind. A kind 3 piece with form 1, or a kind 3 piece in the thrown
     * state 22, treats every active piece as an opponent, including those of its own kind.
     */
    public final void updateAnim(MapView ctx) {
        BaseActor scan = ctx.actors.head;
        while (scan != null && scan.sprite != null) {
            if (scan instanceof BasePiece && !scan.equals(this)) {
                BasePiece bp = (BasePiece) scan;
                boolean isOpponent = false;
                isOpponent = bp.active && (kind != bp.kind || (kind == 3 && form == 1) || (kind == 3 && state == 22));
                if (isOpponent) {
                    // While the animator is running, its box set 3 at the target point is tested
                    // against the target's box 0 first, and box set 1 only if that misses. Both
                    // tests hit player pieces (kind 1) and never act for a kind 4 attacker.
                    if (acting) {
                        if (AnimSprite.inRange(animator.getBoxes().getBoxes(), targetX, targetY, 3, bp.sprite.getBoxes().getBoxes(), bp.getCol(), bp.getRow(), 0)) {
                            if (bp.kind == 1 && kind != 4) {
                                bp.setDir(getDir());
                                if (bp.isTargetable()) {
                                    bp.state = 11;
                                }
                                bp.performAttack(ctx, this, 0);
                            }
                        } else if (AnimSprite.inRange(animator.getBoxes().getBoxes(), targetX, targetY, 1, bp.sprite.getBoxes().getBoxes(), bp.getCol(), bp.getRow(), 0)
                                && bp.kind == 1 && kind != 4) {
                            bp.setDir(getDir());
                            if (bp.isTargetable()) {
                                // With ImageLoader.random(100) <= 10, a low roll knocks the player
                                // down (11) and any other roll staggers them (10).
                                if (ImageLoader.random(100) <= 10) {
                                    bp.state = 11;
                                } else {
                                    bp.state = 10;
                                }
                            }
                            bp.performAttack(ctx, this, 0);
                        }
                    }
                    // The body box tests run in the order 2, 4, 3, 1 and the first overlap wins.
                    // Once the type 2 boxes overlap, the other tests are skipped for this target,
                    // even if the grab conditions below fail.
                    if (AnimSprite.inRange(sprite.getBoxes().getBoxes(), getCol(), getRow(), 2, bp.sprite.getBoxes().getBoxes(), bp.getCol(), bp.getRow(), 0)) {
                    	// Grab: only an empty-handed piece can grab, and only a targetable kind 3
                    	// piece whose form is not 4, 5 or 6. The grabber slows to speed 2, and the
                    	// victim turns the same way, moves one row down and enters 23. When 23
                    	// ends, the victim's self-link sends it into 27.
                    	if(stage == 0 && bp.kind == 3 && bp.form != 6 && bp.form != 4 && bp.form != 5 && bp.isTargetable()) {
                            stage = 1;
                            if(ctx.world.menu.questStarted == 0 && ctx.mapName.equals("Map02.map")) {
                                ctx.world.menu.questStarted = 1;
                            }
                            setSpeed(2);
                            bp.setDir(getDir());
                            bp.setPosition(bp.posX, bp.getRow() + 1);
                            bp.state = 23;
                            bp.owner = this;
                            bp.follower = bp;
                            follower = bp;
                        }
                    } else if (AnimSprite.inRange(sprite.getBoxes().getBoxes(), getCol(), getRow(), 4, bp.sprite.getBoxes().getBoxes(), bp.getCol(), bp.getRow(), 0)) {
                        // Box 4 hits only monsters and puts them into 25. Kind 5 and kind 6
                        // attackers never hit monsters in these body tests.
                        if (bp.kind == 3 && kind != 5 && kind != 6) {
                            bp.setDir(getDir());
                            if (bp.isTargetable()) {
                                bp.state = 25;
                            }
                            // The attacker's own state chooses the damage source: states 5, 6 and
                            // 7 map to skill types 2, 3 and 4, which use the hero's command slots
                            // 0 to 2, and every other state uses the basic type 0.
                            switch (state) {
                                case 5:
                                    bp.performAttack(ctx, this, 2);
                                    break;
                                case 6:
                                    bp.performAttack(ctx, this, 3);
                                    break;
                                case 7:
                                    bp.performAttack(ctx, this, 4);
                                    break;
                                default:
                                    bp.performAttack(ctx, this, 0);
                                    break;
                            }
                        }
                    } else if (AnimSprite.inRange(sprite.getBoxes().getBoxes(), getCol(), getRow(), 3, bp.sprite.getBoxes().getBoxes(), bp.getCol(), bp.getRow(), 0)) {
                        // Box 3 knocks a player down (11) or sends a monster into 24. A kind 5
                        // attacker deals type 5 damage and a kind 6 attacker type 6, so it must be
                        // a Projectile or a Caster respectively.
                        if (bp.kind == 1 && kind != 4) {
                            bp.setDir(getDir());
                            if (bp.isTargetable()) {
                                bp.state = 11;
                            }
                            if (kind == 5) {
                                bp.performAttack(ctx, this, 5);
                            } else {
                                if (kind == 6) {
                                    bp.performAttack(ctx, this, 6);
                                } else {
                                    bp.performAttack(ctx, this, 0);
                                }
                            }
                        } else if (bp.kind == 3 && kind != 5 && kind != 6) {
                            bp.setDir(getDir());
                            if (bp.isTargetable()) {
                                bp.state = 24;
                            }
                            switch (state) {
                                case 5:
                                    bp.performAttack(ctx, this, 2);
                                    break;
                                case 6:
                                    bp.performAttack(ctx, this, 3);
                                    break;
                                case 7:
                                    bp.performAttack(ctx, this, 4);
                                    break;
                                default:
                                    bp.performAttack(ctx, this, 0);
                                    break;
                            }
                        }
                    } else if (AnimSprite.inRange(sprite.getBoxes().getBoxes(), getCol(), getRow(), 1, bp.sprite.getBoxes().getBoxes(), bp.getCol(), bp.getRow(), 0)) {
                        // Box 1 is the lightest hit. A player rolls between knockdown and stagger
                        // as in the animator test, and a monster goes into 23.
                        if (bp.kind == 1 && kind != 4) {
                            bp.setDir(getDir());
                            if (bp.isTargetable()) {
                                if (ImageLoader.random(100) <= 10) {
                                    bp.state = 11;
                                } else {
                                    bp.state = 10;
                                }
                            }
                            if (kind == 5) {
                                bp.performAttack(ctx, this, 5);
                            } else {
                                if(kind == 6) {
                                    bp.performAttack(ctx, this, 6);
                                } else {
                                    bp.performAttack(ctx, this, 0);
                                }
                            }
                        } else if (bp.kind == 3 && kind != 5 && kind != 6) {
                            bp.setDir(getDir());
                            if (bp.isTargetable()) {
                                bp.state = 23;
                            }
                            switch (state) {
                                case 5:
                                    bp.performAttack(ctx, this, 2);
                                    break;
                                case 6:
                                    bp.performAttack(ctx, this, 3);
                                    break;
                                case 7:
                                    bp.performAttack(ctx, this, 4);
                                    break;
                                default:
                                    bp.performAttack(ctx, this, 0);
                                    break;
                            }
                        }
                    }
                }
            }
            scan = scan.next;
        }
    }

    /**
     * Applies one hit to this piece, the victim. tileSize comes from the victim's sprite meta and
     * places the effect and the floating text half a tile above the row. Every branch uses the
     * same rule: on a successful roll the power is doubled with a left shift, the victim's
     * mitigation is subtracted, and the result is raised to at least 1. For example, power 7
     * against mitigation 3 gives 4, or 11 on a doubled roll, and power 2 against 5 gives 1.
     */
    private void performAttack(MapView ctx, BasePiece attacker, int attackType) {
        int tileSize = sprite.getBoxes().getMeta().size;
        if (attackType == 0) {
            // A monster victim subtracts its getSpeed from the damage. The effect style is 3 or 2
            // (doubled or normal) when the attacker is a monster, and 1 or 0 when the power comes
            // from the player.
            if (kind == 3) {
                if (attacker.kind == 3) {
                    // A monster attacker rolls its attack power, and its getDefense value is the
                    // threshold for the doubling roll.
                    int power = ((Monster) attacker).rollAttack();
                    int damage;
                    if (ImageLoader.random(100) <= ((Monster) attacker).getDefense()) {
                        damage = (power << 1) - ((Monster) this).getSpeed();
                        if (damage < 1) {
                            damage = 1;
                        }
                        ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 3);
                        ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
                    } else {
                        damage = power - ((Monster) this).getSpeed();
                        if (damage < 1) {
                            damage = 1;
                        }
                        ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 2);
                        ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
                    }
                    ((Monster) this).setHp(((Monster) this).hp - damage);
                    if (((Monster) this).hp <= 0) {
                        state = 26;
                    }
                    return;
                }
                if (attacker.kind == 1) {
                    Controller ctrl = ((PlayerPiece) attacker).controller;
                    // A player attacker's power is drawn between its controller's low and high
                    // attack, and critChance is the threshold for doubling.
                    int power = ImageLoader.random(ctrl.getLowAttack(), ctrl.getHighAttack());
                    int damage;
                    if (ImageLoader.random(100) <= ((PlayerPiece) attacker).controller.critChance()) {
                        damage = (power << 1) - ((Monster) this).getSpeed();
                        if (damage < 1) {
                            damage = 1;
                        }
                        ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 1);
                        ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
                    } else {
                        damage = power - ((Monster) this).getSpeed();
                        if (damage < 1) {
                            damage = 1;
                        }
                        ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 0);
                        ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
                    }
                    ((Monster) this).setHp(((Monster) this).hp - damage);
                    if (((Monster) this).hp <= 0) {
                        state = 26;
                    }
                    return;
                }
                // Any other attacker kind that hits a monster uses the power of the main hero's
                // command slot 3.
                Controller ctrl = ((PlayerPiece) ctx.world.getMainHero()).controller;
                int power = ctrl.commands[3].getPower();
                int damage;
                if (ImageLoader.random(100) <= ((PlayerPiece) ctx.world.getMainHero()).controller.critChance()) {
                    damage = (power << 1) - ((Monster) this).getSpeed();
                    if (damage < 1) {
                        damage = 1;
                    }
                    ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 1);
                    ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
                } else {
                    damage = power - ((Monster) this).getSpeed();
                    if (damage < 1) {
                        damage = 1;
                    }
                    ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 0);
                    ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
                }
                ((Monster) this).setHp(((Monster) this).hp - damage);
                if (((Monster) this).hp <= 0) {
                    state = 26;
                }
                return;
            }
            // A victim that is not kind 3 is cast to PlayerPiece and is hit by a monster attacker.
            // Its controller's defense is subtracted, and HP at 0 or below moves it into 15.
            int power = ((Monster) attacker).rollAttack();
            int damage;
            if (ImageLoader.random(100) <= ((Monster) attacker).getDefense()) {
                damage = (power << 1) - ((PlayerPiece) this).controller.getDefense();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 3);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
            } else {
                damage = power - ((PlayerPiece) this).controller.getDefense();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 2);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
            }
            ((PlayerPiece) this).controller.setHp(((PlayerPiece) this).controller.hp - damage);
            if (((PlayerPiece) this).controller.hp <= 0) {
                state = 15;
            }
            return;
        }
        if (attackType == 1) {
            // Type 1 changes HP only when both pieces are kind 3, with the attacker's getRange as
            // power. Any other pairing returns without effect.
            if (kind == 3 && attacker.kind == 3) {
                int rangedPower = ((Monster) attacker).getRange();
                int damage;
                if (ImageLoader.random(100) <= ((Monster) attacker).getDefense()) {
                    damage = (rangedPower << 1) - ((Monster) this).getSpeed();
                    if (damage < 1) {
                        damage = 1;
                    }
                    ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 1);
                    ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
                } else {
                    damage = rangedPower - ((Monster) this).getSpeed();
                    if (damage < 1) {
                        damage = 1;
                    }
                    ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 0);
                    ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
                }
                ((Monster) this).setHp(((Monster) this).hp - damage);
                if (((Monster) this).hp <= 0) {
                    state = 26;
                }
            }
            return;
        }
        if (attackType == 2 || attackType == 3 || attackType == 4) {
            // skill attacks use the main hero's command slots 0..2
            Controller ctrl = ((PlayerPiece) ctx.world.getMainHero()).controller;
            // attackType - 2 picks the slot, so type 2 reads commands[0] and type 4 reads
            // commands[2]. The victim must be a Monster.
            int power = ctrl.commands[attackType - 2].getPower();
            int damage;
            if (ImageLoader.random(100) <= ((PlayerPiece) ctx.world.getMainHero()).controller.critChance()) {
                damage = (power << 1) - ((Monster) this).getSpeed();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 1);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
            } else {
                damage = power - ((Monster) this).getSpeed();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 0);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
            }
            ((Monster) this).setHp(((Monster) this).hp - damage);
            if (((Monster) this).hp <= 0) {
                state = 26;
            }
            return;
        }
        // Type 5 requires a Projectile attacker and type 6 a Caster. The stats come from that
        // attacker's monster, and the damage lands on a player.
        if (attackType == 5 || attackType == 6) {
            Monster other = attackType == 5 ? ((Projectile) attacker).shooter : ((Caster) attacker).monster;
            int power = other.rollAttack();
            int damage;
            if (ImageLoader.random(100) <= other.getDefense()) {
                damage = (power << 1) - ((PlayerPiece) this).controller.getDefense();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 3);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
            } else {
                damage = power - ((PlayerPiece) this).controller.getDefense();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 2);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
            }
            ((PlayerPiece) this).controller.setHp(((PlayerPiece) this).controller.hp - damage);
            if (((PlayerPiece) this).controller.hp <= 0) {
                state = 15;
            }
            return;
        }
        if (attackType == 7) {
            // Type 7 uses only this piece's own stats: its getRange is the power, its getDefense
            // is the doubling threshold and its getSpeed is subtracted. For example, range 5 and
            // speed 2 give 3, or 8 when doubled.
            int rangedPower = ((Monster) this).getRange();
            int damage;
            if (ImageLoader.random(100) <= ((Monster) this).getDefense()) {
                damage = (rangedPower << 1) - ((Monster) this).getSpeed();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 1);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4, 7));
            } else {
                damage = rangedPower - ((Monster) this).getSpeed();
                if (damage < 1) {
                    damage = 1;
                }
                ctx.world.addEffect(damage, posX, getRow(), dir, tileSize, 0);
                ctx.world.addFloatingText(posX, getRow() - tileSize / 2, ImageLoader.random(4));
            }
            ((Monster) this).setHp(((Monster) this).hp - damage);
            if (((Monster) this).hp <= 0) {
                state = 26;
            }
        }
    }

    /**
     * True only in the idle state 0, whatever the stage.
     */
    public boolean isIdle() {
        if (state == 0) {
            return true;
        }
        return false;
    }

    public boolean isReady() {
        // Ready when idle in any stage except 2, or when in a combo state (1 to 7 or 12) within
        // its last three frames. With a clip of 8 frames, frames 5, 6 and 7 qualify and frames 0
        // to 4 do not.
        if ((state == 0 && stage != 2) || ((state == 1 || state == 2 || state == 3 || state == 12 || state == 4 || state == 5 || state == 6 || state == 7) && (sprite.frame < sprite.getState().count() && sprite.frame > sprite.getState().count() - 4))) {
            return true;
        }
        return false;
    }

    public void advanceCombo() {
        // While carrying, input only releases the held piece, and only when it is in 27 and this
        // piece is idle. Otherwise nothing happens.
        if (stage == 1) {
            if (follower.state == 27 && state == 0) {
                if (GameWorld.instance.menu.questStarted == 1 && GameWorld.instance.camera.mapName.equals("Map02.map")) {
                    GameWorld.instance.menu.questStarted = 0;
                }
                // The carrier plays state 9 and the held piece enters 22, which makes it hit every
                // kind, including its own, and damage itself on frame 3. All links are cleared
                // before the speed returns to 8, so the next call takes the combo branch.
                state = 9;
                follower.setDir(follower.getDir());
                follower.state = 22;
                stage = 0;
                follower.follower = null;
                follower.owner = null;
                follower = null;
                setSpeed(8);
            }
        } else {
            // The combo chain runs 0 → 1 → 2 → 3 → 12 → 4 → 1. The skill states 5, 6 and 7 also
            // restart it at 1, and any other state is left unchanged.
            switch (state) {
                default:
                    break;
                case 0:
                    state = 1;
                    break;
                case 1:
                    state = 2;
                    break;
                case 2:
                    state = 3;
                    break;
                case 3:
                    state = 12;
                    break;
                case 12:
                    state = 4;
                    break;
                case 4:
                    state = 1;
                    break;
                case 5:
                    state = 1;
                    break;
                case 6:
                    state = 1;
                    break;
                case 7:
                    state = 1;
                    break;
            }
        }
    }

    /**
     * Returns the direction (0 down, 1 up, 2 left, 3 right) toward the actor's position. When the
     * horizontal gap is at least the vertical gap, a horizontal direction wins, so ties go
     * sideways. From (0,0), an actor at (10,4) gives 3, one at (2,9) gives 0, and one at (-3,-8)
     * gives 1.
     */
    protected final int aimAt(BaseActor actor) {
        int direction = 0;
        if (posX < actor.posX) {
            if (Math.abs(actor.posX - posX) < Math.abs(actor.posY - posY)) {
                direction = posY < actor.posY ? 0 : 1;
            } else {
                direction = 3;
            }
        } else if (Math.abs(actor.posX - posX) < Math.abs(actor.posY - posY)) {
            direction = posY < actor.posY ? 0 : 1;
        } else {
            direction = 2;
        }
        return direction;
    }
}
