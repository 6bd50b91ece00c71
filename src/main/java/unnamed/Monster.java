/*
 * Drives one map monster from the monster and enemy tables, always indexed by -(type + 100), with
 * its behaviour branching on the form value that load reads. tick advances an AI mode on steps
 * where the sprite's frameTime reads 50. Modes 0 to 2 pick between waiting, moving with pose 3 and
 * moving with pose 1 by distance to the main hero, and modes 3 to 6 start an attack by setting
 * state. For forms 4 to 6, handleEvent plays the action for that state, fires frame-timed effects
 * such as projectiles, screen shake and triggers, and returns the monster to state 20 and mode 0
 * when a one-shot action ends. Death in state 26 pays out experience and a drop once, and a
 * respawning monster comes back at its spawn point after its respawn timer fills.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends BasePiece
{
    /**
     * AI mode. 0 decides, 1 is taken when the hero is out of sight (pose 3), 2 when in sight (pose
     * 1), 3 starts the state-21 attack, and 4 the state-28 shot reached only through
     * isPlayerClose. 5 and 6 are the state-29 and state-30 specials chosen through rollCount in
     * the form 4 to 6 AI.
     */
    private int mode;

    /**
     * Counts chaseRange decisions in the form 4 to 6 AI. Once it has reached 5, the next decision
     * picks special mode 5 or 6 instead of mode 3 and the count restarts.
     */
    private int rollCount;

    /**
     * Phase of the form-6 state-30 special. handleEvent moves it from 0 to 1 when the wind-up
     * ends, tick's counter moves it from 1 to 2, and handleEvent puts it back to 0 when the finish
     * ends.
     */
    private int stage;

    /**
     * Grows by 50 per AI step until it reaches interval, so an interval of 500 takes 10 steps. It
     * is zeroed only when an attack action finishes, and modes 1 and 2 never touch it, so a timer
     * that is already full carries straight into the next attack mode.
     */
    private int timer;

    /**
     * Per-type delay taken from the enemy table in load and compared against timer.
     */
    private int interval;

    /**
     * Counts base-tick steps during stage 1 of the form-6 special.
     */
    private int counter;

    /**
     * Current hit points. load and respawn fill it from the table maxHp; setHp changes it so that
     * damage also feeds the menu combo.
     */
    public int hp;

    /**
     * Spawn position from the constructor, restored when the monster respawns.
     */
    private int spawnX;

    private int spawnY;

    /**
     * Grows by 50 per counted step while dead in state 26, and is cleared when the monster
     * respawns.
     */
    private int respawnTimer;

    /**
     * Only when this is set does state 26 lead to a respawn in tick.
     */
    private boolean respawns;

    /**
     * Passes -(index + 100) up as the piece id, so index 3 becomes -103. When load receives the
     * same value, every -(type + 100) lookup maps it back to slot 3.
     */
    public Monster(final int index, final BaseActor actor, final Level level,
            final MapView ctx, final int x, final int y, final boolean respawns)
    {
        super(-(index + 100), actor, level, ctx);
        setPosition(x, y);
        this.spawnX = x;
        this.spawnY = y;
        this.respawns = respawns;
        layer = 3;
        kind = 3;
        team = 3;
        mode = 0;
    }

    /**
     * Binds the monster to a table slot and builds its sprites. tick, handleEvent and every stat
     * getter read the values set here. The entity type must be a negated, offset index (-100 for
     * slot 0, -101 for slot 1) for the array lookups to land in range.
     */
    public final void load(final int entityType)
    {
        type = entityType;
        sprSrcX = Game.monsterTypes[-(type + 100)].srcX;
        form = Game.monsterTypes[-(type + 100)].form;
        interval = EnemyTable.enemies[-(type + 100)].interval;
        // Form 1 starts at speed 4; every other listed form at 2, and a form outside
        // 0..6 keeps whatever speed it had.
        switch (form)
        {
            case 0:
                setSpeed(2);
                break;
            case 1:
                setSpeed(4);
                break;
            case 2:
                setSpeed(2);
                break;
            case 3:
                setSpeed(2);
                break;
            case 4:
                setSpeed(2);
                break;
            case 5:
                setSpeed(2);
                break;
            case 6:
                setSpeed(2);
                break;
        }

        // The new sprite is built from the previous sprite object and the type's spritePath,
        // prefixed with a slash to form a resource path.
        sprite = new AnimSprite(sprite, "/" + Game.monsterTypes[-(type + 100)].spritePath);

        if (form == 0)
        {
            // Only kind 0 gets a shot sprite; paintEffects draws it only while the shot is live.
            animator = new AnimSprite(animator, "/" + Game.monsterTypes[-(type + 100)].spritePath);
        }

        // Forms 4, 5 and 6 are also the only forms with their own handleEvent cases and the
        // rollCount AI, and only they are registered in Game.activeMonsters.
        if (form == 5 || form == 4 || form == 6)
        {
            Game.activeMonsters.addElement(this);
        }

        // The badge sprite is created on exactly the two maps whose names paintEffects checks
        // before drawing it.
        if (GameWorld.instance.camera.mapName.equals("Map01.map")
                || GameWorld.instance.camera.mapName.equals("Map02.map"))
        {
            badge = new AnimSprite(badge, "/A12");
        }

        // hp is assigned after reset(), so it ends at the table maxHp together with the idle
        // state.
        state = 20;
        reset();
        hp = EnemyTable.enemies[-(type + 100)].maxHp;
        name = EnemyTable.enemies[-(type + 100)].name;
    }

    /**
     * Draws the live shot and, on the two badge maps, a badge with a fixed digit 70 pixels above the
     * monster; posX and posY here are the camera offset, while this.posX and this.posY are the
     * monster's own position.
     */
    public final void paintEffects(final Graphics g, final int posX, final int posY)
    {
        super.paintEffects(g, posX, posY);

        // The shot sprite is placed at the target coordinates minus the camera offset, and only
        // while the piece is both visible and acting.
        if (visible && acting)
        {
            animator.draw(g, targetX - posX, targetY - posY);
        }

        // On both maps, state 27 suppresses the badge and its digit. play(2, -1) after each draw
        // keeps badge action 2 looping.
        if (GameWorld.instance.camera.mapName.equals("Map01.map"))
        {
            if (state != 27)
            {
                badge.draw(g, this.posX - posX, this.posY - 70 - posY);
                GameWorld.instance.menu.text.drawText(g, "5", this.posX - posX,
                        this.posY - 70 - posY, TextPainter.TYPE_LARGE, 3);
                badge.play(2, -1);
            }
        }
        else if (GameWorld.instance.camera.mapName.equals("Map02.map"))
        {
            if (state != 27)
            {
                badge.draw(g, this.posX - posX, this.posY - 70 - posY);
                GameWorld.instance.menu.text.drawText(g, "0", this.posX - posX,
                        this.posY - 70 - posY, TextPainter.TYPE_LARGE, 3);
                badge.play(2, -1);
            }
        }
    }

    /**
     * State 20 is the idle state that every finished form 4 to 6 action returns to. The attack
     * modes launch only from it, so an attack cannot restart while another action is still
     * playing.
     */
    public final boolean isIdle()
    {
        if (state == 20)
        {
            return true;
        }

        return false;
    }

    /**
     * One AI step for forms 4 and 5, called by tick only on steps where the sprite's frameTime
     * reads 50. timer grows here only in mode 0 and in the attack modes while they wait for
     * interval.
     */
    private void updateAi(final MapView ctx)
    {
        switch (mode)
        {
            case 0:
                timer += 50;

                // Once timer reaches interval, the choice goes by distance: chaseRange first, then
                // sightRange. The timer is not cleared, so an attack mode chosen here fires on its
                // next step.
                if (timer >= interval)
                {
                    if (isPlayerInRange())
                    {
                        // Five plain attacks come before the first special: rollCount 0 to 4 give
                        // mode 3. At 5 the count resets to 0 and the increment below leaves it at
                        // 1, so each later special follows only four plain attacks.
                        if (rollCount >= 5)
                        {
                            rollCount = 0;
                            // A roll above 50 from random(100) picks mode 5; any other roll picks
                            // mode 6.
                            if (ImageLoader.random(100) > 50)
                            {
                                mode = 5;
                            }
                            else
                            {
                                mode = 6;
                            }
                        }
                        else
                        {
                            mode = 3;
                        }

                        rollCount++;
                    }
                    else if (isPlayerInSight())
                    {
                        mode = 2;
                        setPose(1);
                    }
                    else
                    {
                        mode = 1;
                        setPose(3);
                    }

                    return;
                }

                // Before the interval is up the monster may still change mode: a roll over 80 sets
                // mode 2 with pose 1, a roll over 50 sets mode 1 with pose 3, and any other roll
                // keeps mode 0.
                int rnd = ImageLoader.random(100);

                if (rnd > 80)
                {
                    mode = 2;
                    setPose(1);
                    return;
                }
                else if (rnd > 50)
                {
                    mode = 1;
                    setPose(3);
                }

                return;

            case 1:
                // The base tick runs only while idle in state 20, so it is skipped while any other
                // state's action plays.
                if (isWaiting())
                {
                    super.tick(ctx);
                }

                if (isPlayerInRange())
                {
                    if (rollCount >= 5)
                    {
                        // Unlike modes 0 and 2, this branch returns before the increment.
                        // rollCount therefore stays 0 after a special chosen here, and the next
                        // special again needs five plain attacks.
                        rollCount = 0;
                        if (ImageLoader.random(100) > 50)
                        {
                            mode = 5;
                            return;
                        }
                        else
                        {
                            mode = 6;
                            return;
                        }
                    }
                    else
                    {
                        mode = 3;
                    }

                    rollCount++;
                }
                else if (isPlayerInSight())
                {
                    // Sight without range switches to mode 2 with pose 1. With the hero neither in
                    // range nor in sight, mode 1 is kept.
                    mode = 2;
                    setPose(1);
                    return;
                }

                return;

            case 2:
                if (isWaiting())
                {
                    super.tick(ctx);
                }

                if (isPlayerInRange())
                {
                    if (rollCount >= 5)
                    {
                        rollCount = 0;
                        if (ImageLoader.random(100) > 50)
                        {
                            mode = 5;
                        }
                        else
                        {
                            mode = 6;
                        }
                    }
                    else
                    {
                        mode = 3;
                    }

                    rollCount++;
                }
                else if (!isPlayerInSight())
                {
                    mode = 1;
                    setPose(3);
                }

                return;

            case 3:
                // Mode 3 first waits out the rest of interval, then starts the melee from idle.
                // Mode and timer are also reset here once the sprite reports finished, alongside
                // any reset done by handleEvent.
                if (timer >= interval)
                {
                    if (isIdle())
                    {
                        startAttack();
                    }

                    if (sprite.isFinished())
                    {
                        mode = 0;
                        timer = 0;
                    }
                }
                else
                {
                    timer += 50;
                    return;
                }
                break;

            case 5:
                // Mode 5 aims at the target and enters state 29. For form 5, handleEvent then
                // fires one aimed projectile on frame 8 of that action.
                if (timer >= interval)
                {
                    if (isIdle())
                    {
                        launch(aimAt(target));
                        state = 29;
                    }

                    if (sprite.isFinished())
                    {
                        mode = 0;
                        timer = 0;
                    }
                }
                else
                {
                    timer += 50;
                    return;
                }
                break;
            case 6:
                // Mode 6 enters state 30, which handleEvent plays as an eight-way projectile burst
                // for form 5 and as three trigger activations for form 4. The case then falls into
                // default, which just returns.
                if (timer >= interval)
                {
                    if (isIdle())
                    {
                        launch(aimAt(target));
                        state = 30;
                    }

                    if (sprite.isFinished())
                    {
                        mode = 0;
                        timer = 0;
                    }
                }
                else
                {
                    timer += 50;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Per-frame update. While the game is paused or a dialog or menu is open nothing runs,
     * including the respawn count. The AI runs only while active, only while the target, cast to
     * PlayerPiece, is not in state 15, and only on steps where the sprite's frameTime is 50.
     */
    public final void tick(final MapView ctx)
    {
        if (Game.paused || Game.dialogOpen || Game.menuOpen)
        {
            return;
        }

        if (active && ((PlayerPiece) target).state != 15)
        {
            if (sprite.frameTime == 50)
            {
                // Form 6 runs an inline copy of updateAi with two differences: mode 1 always
                // increments rollCount after a special, and mode 6 drives the special's stages
                // instead of ending on isFinished.
                if (form == 6)
                {
                    switch (mode)
                    {
                        case 0:
                            timer += 50;

                            if (timer >= interval)
                            {
                                if (isPlayerInRange())
                                {
                                    if (rollCount >= 5)
                                    {
                                        rollCount = 0;
                                        if (ImageLoader.random(100) > 50)
                                        {
                                            mode = 5;
                                        }
                                        else
                                        {
                                            mode = 6;
                                        }
                                    }
                                    else
                                    {
                                        mode = 3;
                                    }

                                    rollCount++;
                                }
                                else if (isPlayerInSight())
                                {
                                    mode = 2;
                                    setPose(1);
                                }
                                else
                                {
                                    mode = 1;
                                    setPose(3);
                                }

                                break;
                            }

                            int rnd = ImageLoader.random(100);

                            if (rnd > 80)
                            {
                                mode = 2;
                                setPose(1);
                                break;
                            }
                            else if (rnd > 50)
                            {
                                mode = 1;
                                setPose(3);
                            }

                            break;
                        case 1:
                            if (isWaiting())
                            {
                                super.tick(ctx);
                            }

                            if (isPlayerInRange())
                            {
                                if (rollCount >= 5)
                                {
                                    rollCount = 0;
                                    if (ImageLoader.random(100) > 50)
                                    {
                                        mode = 5;
                                    }
                                    else
                                    {
                                        mode = 6;
                                    }
                                }
                                else
                                {
                                    mode = 3;
                                }

                                rollCount++;
                            }
                            else if (isPlayerInSight())
                            {
                                mode = 2;
                                setPose(1);
                            }

                            break;
                        case 2:
                            if (isWaiting())
                            {
                                super.tick(ctx);
                            }

                            if (isPlayerInRange())
                            {
                                if (rollCount >= 5)
                                {
                                    rollCount = 0;
                                    if (ImageLoader.random(100) > 50)
                                    {
                                        mode = 5;
                                    }
                                    else
                                    {
                                        mode = 6;
                                    }
                                }
                                else
                                {
                                    mode = 3;
                                }

                                rollCount++;
                            }
                            else if (!isPlayerInSight())
                            {
                                mode = 1;
                                setPose(3);
                            }
                            break;
                        case 3:
                            if (timer >= interval)
                            {
                                if (isIdle())
                                {
                                    startAttack();
                                }

                                if (sprite.isFinished())
                                {
                                    mode = 0;
                                    timer = 0;
                                }
                            }
                            else
                            {
                                timer += 50;
                            }
                            break;
                        case 5:
                            if (timer >= interval)
                            {
                                if (isIdle())
                                {
                                    launch(aimAt(target));
                                    state = 29;
                                }

                                if (sprite.isFinished())
                                {
                                    mode = 0;
                                    timer = 0;
                                }
                            }
                            else
                            {
                                timer += 50;
                            }
                            break;
                        case 6:
                            if (timer >= interval)
                            {
                                if (isIdle())
                                {
                                    launch(aimAt(target));
                                    state = 30;
                                }

                                // While stage is 1, the base tick runs each step and counter
                                // counts those steps. On the 21st step (counter 21 > 20), stage 2
                                // begins and speed drops back to the 2 set in load. handleEvent's
                                // state-30 case then plays the finish and resets mode, which ends
                                // this branch.
                                if (stage == 1)
                                {
                                    super.tick(ctx);
                                    counter++;

                                    if (counter > 20)
                                    {
                                        counter = 0;
                                        stage = 2;
                                        setSpeed(2);
                                    }
                                }
                            }
                            else
                            {
                                timer += 50;
                            }
                            break;
                    }
                }
                else if (form == 5)
                {
                    updateAi(ctx);
                }
                else if (form == 4)
                {
                    updateAi(ctx);
                }
                else
                {
                    // Forms other than 4, 5 and 6 use a variant without specials: chaseRange gives
                    // mode 3, and isPlayerClose, which is true only for form 0, gives mode 4.
                    switch (mode)
                    {
                        case 0:
                            timer += 50;

                            if (timer >= interval)
                            {
                                // Range is tested before closeness, so mode 4 needs a distance
                                // above chaseRange yet within attackRange. With chaseRange 40 and
                                // attackRange 120, a hero at 80 gives mode 4 and a hero at 30
                                // gives mode 3.
                                if (isPlayerInRange())
                                {
                                    mode = 3;

                                }
                                else if (isPlayerClose())
                                {
                                    mode = 4;

                                }
                                else if (isPlayerInSight())
                                {
                                    mode = 2;
                                    setPose(1);
                                }
                                else
                                {
                                    mode = 1;
                                    setPose(3);
                                }

                                break;
                            }

                            int rnd = ImageLoader.random(100);

                            if (rnd > 80)
                            {
                                mode = 2;
                                setPose(1);

                                break;
                            }
                            else if (rnd > 50)
                            {
                                mode = 1;
                                setPose(3);
                            }
                            break;
                        case 1:
                            if (isWaiting())
                            {
                                super.tick(ctx);
                            }

                            if (isPlayerInRange())
                            {
                                mode = 3;
                            }
                            else if (isPlayerClose())
                            {
                                mode = 4;
                            }
                            else if (isPlayerInSight())
                            {
                                mode = 2;
                                setPose(1);
                            }
                            break;
                        case 2:
                            if (isWaiting())
                            {
                                super.tick(ctx);
                            }

                            if (isPlayerInRange())
                            {
                                mode = 3;
                            }
                            else if (isPlayerClose())
                            {
                                mode = 4;
                            }
                            else if (!isPlayerInSight())
                            {
                                mode = 1;
                                setPose(3);
                            }
                            break;
                        case 3:
                            if (timer >= interval)
                            {
                                if (isIdle())
                                {
                                    startAttack();
                                }

                                if (sprite.isFinished())
                                {
                                    mode = 0;
                                    timer = 0;
                                }
                            }
                            else
                            {
                                timer += 50;
                            }
                            break;
                        case 4:
                            // Mode 4 launches at the target and enters state 28, which
                            // isTargetable excludes for form 0. Its action is played by the base
                            // handleEvent, since these forms have no cases of their own.
                            if (timer >= interval)
                            {
                                if (isIdle())
                                {
                                    launch(aimAt(target));
                                    state = 28;
                                }

                                if (sprite.isFinished())
                                {
                                    mode = 0;
                                    timer = 0;
                                }
                            }
                            else
                            {
                                timer += 50;
                            }
                            break;
                    }
                }
            }
        }

        // Respawn check. It runs outside the active check, because the death path clears active.
        if (state == 26 && respawns)
        {
            // The death action is played once and then holds its last frame, which no longer
            // reads 50, so from then on every tick counts as a step.
            if (sprite.frameTime == 50 || sprite.isFinished())
            {
                respawnTimer += 50;
                // At 50 per step, 6500 is 130 steps before the monster comes back.
                if (respawnTimer >= 6500)
                {
                    // Respawn restores hp, the idle state, mode 0, the spawn point and active.
                    // timer, rollCount, stage and counter keep whatever values they had.
                    respawnTimer = 0;
                    hp = EnemyTable.enemies[-(type + 100)].maxHp;
                    state = 20;
                    mode = 0;
                    setPosition(spawnX, spawnY);
                    active = true;
                }
            }
        }
    }

    /**
     * Plays the action for the current state for forms 4, 5 and 6 and hands every other form to
     * the base handleEvent. Frame effects fire when frameTime is 50 and the frame number matches,
     * and base animation steps run only while active.
     */
    public final void handleEvent(final MapView ctx)
    {
        if (form == 6)
        {
            switch (state)
            {
                case 26:
                    sprite.play(16, 1);
                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    // The active flag makes the reward block run once. It is cleared first, so
                    // later calls in state 26 skip the block, and only tick's respawn sets it
                    // again.
                    if (sprite.isFinished() && active)
                    {
                        active = false;
                        ((PlayerPiece) ctx.world.getMainHero()).controller.setKillType(getKind());
                        ((PlayerPiece) ctx.world.getMainHero()).controller
                                .rewardKill(rollExp());
                        // pickDrop returns -1 when nothing is dropped, and that value is passed to
                        // addDrop unchanged.
                        ctx.world.dropList.addDrop(pickDrop(), posX, posY, (byte) 0);

                        // When the type names a follow-up scene, that scene is loaded from a
                        // slash-prefixed path and pushed onto ObjectList.
                        if (!Game.monsterTypes[-(type + 100)].nextScene
                                .equals(""))
                        {
                            ObjectList.push(
                                    ObjectList.load(
                                            "/"
                                                    + Game.monsterTypes[-(type + 100)].nextScene,
                                            Game.mainHero, false));
                        }
                    }
                    break;
                case 30:
                    // The kind-6 special runs in three stages: 0 wind-up with facing, 1 looping
                    // hold driven from tick, and 2 finish, which also triggers shakeScreen(5) and a
                    // sound on frame 1.
                    switch (stage)
                    {
                        case 0:
                            sprite.play(18 + facing, 1);
                            break;
                        case 1:
                            sprite.play(19, -1);
                            break;
                        case 2:
                            sprite.play(20, 1);
                            if (sprite.frameTime == 50 && sprite.frame == 1)
                            {
                                shakeScreen(5);
                                GameUtil.playHitSound(5, 0, 10);
                            }
                            break;
                    }

                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    // When the wind-up ends, pose 1 and speed 8 are set for stage 1, during which
                    // tick runs the base tick each step.
                    if (sprite.isFinished())
                    {
                        switch (stage)
                        {
                            case 0:
                                stage = 1;
                                setPose(1);
                                setSpeed(8);
                                break;

                            // Finishing stage 2 returns the monster to idle and mode 0, so tick no
                            // longer enters its mode-6 branch.
                            case 2:
                                stage = 0;
                                state = 20;
                                mode = 0;
                                timer = 0;
                                break;
                        }
                    }
                    break;
                case 29:
                    sprite.play(12 + facing, 1);
                    // Frame 17 of the state-29 action plays a swing sound and a hit sound.
                    if (sprite.frameTime == 50 && sprite.frame == 17)
                    {
                        GameUtil.playSwingSound(9, 0, 0);
                        GameUtil.playHitSound(9, 1, 4);
                    }

                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    if (sprite.isFinished())
                    {
                        state = 20;
                        mode = 0;

                        timer = 0;
                    }
                    break;
                default:
                    super.handleEvent(ctx);
                    break;
            }

            return;
        }
        else if (form == 5)
        {
            switch (state)
            {
                // States 22 to 25 all play action 20 offset by facing once, then return to idle
                // with timer cleared.
                case 22:
                case 23:
                case 24:
                case 25:
                    sprite.play(20 + facing, 1);
                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }
                    if (sprite.isFinished())
                    {
                        state = 20;
                        mode = 0;

                        timer = 0;
                    }
                    break;
                case 26:
                    sprite.play(24, 1);
                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    if (sprite.isFinished() && active)
                    {
                        active = false;
                        ((PlayerPiece) ctx.world.getMainHero()).controller.setKillType(getKind());
                        ((PlayerPiece) ctx.world.getMainHero()).controller
                                .rewardKill(rollExp());
                        ctx.world.dropList.addDrop(pickDrop(), posX, posY, (byte) 0);

                        if (!Game.monsterTypes[-(type + 100)].nextScene
                                .equals(""))
                        {
                            ObjectList.push(
                                    ObjectList.load(
                                            "/"
                                                    + Game.monsterTypes[-(type + 100)].nextScene,
                                            Game.mainHero, false));
                        }
                    }
                    break;
                case 29:
                    sprite.play(12 + facing, 1);
                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    // On frame 8, one Projectile aimed at the main hero is queued on the effect
                    // queue of aiController's target camera.
                    if (sprite.frameTime == 50 && sprite.frame == 8)
                    {
                        PlayerSlot aiController = ctx.world.aiController;
                        Projectile projectile = new Projectile(posX, posY,
                                (BasePiece) ctx.world.getMainHero(), this);
                        aiController.target.camera.effectQueue
                                .addElement(projectile);
                        GameUtil.playSwingSound(2, 0, 0);
                    }

                    if (sprite.isFinished())
                    {
                        state = 20;
                        mode = 0;

                        timer = 0;
                    }
                    break;
                case 30:
                    sprite.play(16 + facing, 1);
                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    if (sprite.frameTime == 50 && sprite.frame == 9)
                    {
                        PlayerSlot aiController = ctx.world.aiController;
                        // Frame 9 fires eight shots: four along the axes at aiController.speed and
                        // four diagonals at speed / 4 * 3 on each axis. Integer division comes
                        // first, so speed 8 gives diagonals of (6, 6), about 8.5 long, and speed
                        // 10 also gives (6, 6).
                        Projectile projectile1 = new Projectile(posX, posY,
                                aiController.speed, 0, this);
                        Projectile projectile2 = new Projectile(posX, posY,
                                -aiController.speed, 0, this);
                        Projectile projectile3 = new Projectile(posX, posY,
                                aiController.speed / 4 * 3, aiController.speed / 4 * 3,
                                this);
                        Projectile projectile4 = new Projectile(posX, posY,
                                aiController.speed / 4 * 3, -aiController.speed / 4 * 3,
                                this);
                        Projectile projectile5 = new Projectile(posX, posY,
                                -aiController.speed / 4 * 3, aiController.speed / 4 * 3,
                                this);
                        Projectile projectile6 = new Projectile(posX, posY,
                                -aiController.speed / 4 * 3, -aiController.speed / 4 * 3,
                                this);
                        Projectile projectile7 = new Projectile(posX, posY, 0,
                                aiController.speed, this);
                        Projectile projectile8 = new Projectile(posX, posY, 0,
                                -aiController.speed, this);
                        aiController.target.camera.effectQueue
                                .addElement(projectile1);
                        aiController.target.camera.effectQueue
                                .addElement(projectile2);
                        aiController.target.camera.effectQueue
                                .addElement(projectile3);
                        aiController.target.camera.effectQueue
                                .addElement(projectile4);
                        aiController.target.camera.effectQueue
                                .addElement(projectile5);
                        aiController.target.camera.effectQueue
                                .addElement(projectile6);
                        aiController.target.camera.effectQueue
                                .addElement(projectile7);
                        aiController.target.camera.effectQueue
                                .addElement(projectile8);
                        GameUtil.playSwingSound(8, 0, 0);
                    }

                    if (sprite.isFinished())
                    {
                        state = 20;
                        mode = 0;

                        timer = 0;
                    }
                    break;
                default:
                    super.handleEvent(ctx);
                    break;
            }

            return;
        }
        else if (form == 4)
        {
            switch (state)
            {
                case 21:
                    sprite.play(8 + facing, 1);
                    // The kind-4 melee applies shakeScreen(5) and its sound on frame 7. This case
                    // calls the overridable updateAnim instead of the super version used
                    // elsewhere.
                    if (sprite.frameTime == 50 && sprite.frame == 7)
                    {
                        shakeScreen(5);
                        GameUtil.playHitSound(3, 0, 8);
                    }

                    if (sprite.frameTime == 50 && active)
                    {
                        updateAnim(ctx);
                    }

                    if (sprite.isFinished())
                    {
                        state = 20;
                        mode = 0;

                        timer = 0;
                    }
                    break;
                case 26:
                    sprite.play(20, 1);
                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    if (sprite.isFinished() && active)
                    {
                        active = false;
                        ((PlayerPiece) ctx.world.getMainHero()).controller.setKillType(getKind());
                        ((PlayerPiece) ctx.world.getMainHero()).controller
                                .rewardKill(rollExp());
                        ctx.world.dropList.addDrop(pickDrop(), posX, posY, (byte) 0);

                        if (!Game.monsterTypes[-(type + 100)].nextScene
                                .equals(""))
                        {
                            ObjectList.push(
                                    ObjectList.load(
                                            "/"
                                                    + Game.monsterTypes[-(type + 100)].nextScene,
                                            Game.mainHero, false));
                        }
                    }
                    break;
                case 29:
                    sprite.play(12 + facing, 1);
                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    if (sprite.isFinished())
                    {
                        state = 20;
                        mode = 0;

                        timer = 0;
                    }
                    break;
                case 30:
                    sprite.play(16 + facing, 1);
                    if (sprite.frameTime == 50 && sprite.frame == 6)
                    {
                        // The state-30 action hits three times, activating triggers 1, 2 and 3 at
                        // the monster's position on frames 6, 9 and 11, each hit with a shake and
                        // a sound.
                        ctx.world.triggers.activate(posX, posY, 1, this);
                        shakeScreen(5);
                        GameUtil.playHitSound(3, 0, 8);
                    }

                    if (sprite.frameTime == 50 && sprite.frame == 9)
                    {
                        ctx.world.triggers.activate(posX, posY, 2, this);
                        shakeScreen(5);
                        GameUtil.playHitSound(3, 0, 8);
                    }

                    if (sprite.frameTime == 50 && sprite.frame == 11)
                    {
                        ctx.world.triggers.activate(posX, posY, 3, this);
                        shakeScreen(5);
                        GameUtil.playHitSound(3, 0, 8);
                    }

                    if (sprite.frameTime == 50 && active)
                    {
                        super.updateAnim(ctx);
                    }

                    if (sprite.isFinished())
                    {
                        state = 20;
                        mode = 0;

                        timer = 0;
                    }
                    break;
                default:
                    super.handleEvent(ctx);
                    break;
            }

            return;
        }

        super.handleEvent(ctx);
    }

    /**
     * Aims at the target, then enters state 21. handleEvent plays this as the melee for form 4 and
     * leaves it to the base handleEvent for the other forms.
     */
    public final void startAttack()
    {
        launch(aimAt(target));
        state = 21;
    }

    /**
     * Same test as isIdle. The AI uses it in modes 1 and 2 to decide whether to run the base tick.
     */
    public final boolean isWaiting()
    {
        if (state == 20)
        {
            return true;
        }

        return false;
    }

    public final boolean isPlayerInSight()
    {
        // Inclusive distance test against sightRange. The distance is measured to GameWorld's main
        // hero, not to the target field.
        if (distanceTo(GameWorld.instance.getMainHero()) <= EnemyTable.enemies[-(type + 100)].sightRange)
        {
            return true;
        }

        return false;
    }

    private boolean isPlayerInRange()
    {
        // Inclusive test against chaseRange. In the AI this is the distance at which attacks
        // begin.
        if (distanceTo(GameWorld.instance.getMainHero()) <= EnemyTable.enemies[-(type + 100)].chaseRange)
        {
            return true;
        }

        return false;
    }

    private boolean isPlayerClose()
    {
        // Only form 0 can ever report close, so only form 0 can reach mode 4.
        if (form != 0)
        {
            return false;
        }

        if (distanceTo(GameWorld.instance.getMainHero()) <= EnemyTable.enemies[-(type + 100)].attackRange)
        {
            return true;
        }

        return false;
    }

    public final void setHp(final int value)
    {
        // Any drop in hp counts as a hit for the menu combo. Equal or higher values only store hp.
        if (value < hp)
        {
            GameMenu mG;
            // The first hit starts the combo at 1 and stamps the time. A later hit adds to the
            // count only within idleTimeoutMillis of the previous hit. With a 2000 ms timeout,
            // hits at 0, 1500 and 4000 ms give counts 1, 2 and 2, because the 2500 ms gap is too
            // long and the stamp stays at 1500.
            if ((mG = GameWorld.instance.menu).comboCount == 0)
            {
                mG.comboCount++;
                mG.lastHitMillis = System.currentTimeMillis();
            }
            else
            {
                mG.nowMillis = System.currentTimeMillis();
                if (mG.nowMillis - mG.lastHitMillis <= mG.idleTimeoutMillis)
                {
                    mG.comboCount++;
                    mG.lastHitMillis = System
                            .currentTimeMillis();
                }
            }
        }
        hp = value;
    }

    /**
     * Sent to setKillType when the monster dies.
     */
    public final int getKind()
    {
        return Game.monsterTypes[-(type + 100)].typeId;
    }

    /**
     * Rolls a value between the table's minAttack and maxAttack on each call, within the bounds
     * ImageLoader.random applies.
     */
    public final int rollAttack()
    {
        return ImageLoader.random(
                EnemyTable.enemies[-(type + 100)].minAttack,
                EnemyTable.enemies[-(type + 100)].maxAttack);
    }

    public final int getSpeed()
    {
        return EnemyTable.enemies[-(type + 100)].armor;
    }

    public final int getDefense()
    {
        return EnemyTable.enemies[-(type + 100)].critChance;
    }

    public final int getRange()
    {
        return EnemyTable.enemies[-(type + 100)].range;
    }

    /**
     * Rolled fresh on each call. The death handlers call it once per kill to feed rewardKill.
     */
    public final int rollExp()
    {
        return ImageLoader.random(
                EnemyTable.enemies[-(type + 100)].minExp,
                EnemyTable.enemies[-(type + 100)].maxExp);
    }

    /**
     * The candidates are the drops whose chance is at least one roll of random(100), and one
     * candidate is then picked uniformly; -1 means no drop. With chances {30, 80}, a roll of 50
     * leaves only the second drop and a roll of 20 leaves both.
     */
    public final int pickDrop()
    {
        String dropsStr;
        // A dropIds value equal to the escaped sentinel string means this type never drops
        // anything.
        if (!(dropsStr = EnemyTable.enemies[-(type + 100)].dropIds).equals("\u65e0"))
        {
            int[] drops = Align.parse(dropsStr);
            int[] dropRates = Align.parse(EnemyTable.enemies[-(type + 100)].dropChances);
            int rnd = ImageLoader.random(100);
            Vector vec = new Vector(1, 1);

            // The loop runs over dropChances, so dropIds must parse to at least as many entries.
            for (int i = 0; i < dropRates.length; i++)
            {
                if (rnd <= dropRates[i])
                {
                    vec.addElement(new Integer(drops[i]));
                }
            }

            if (vec.size() > 0)
            {
                return ((Integer) vec.elementAt(ImageLoader.random(vec.size())))
                        .intValue();
            }
        }

        return -1;
    }

    /**
     * Forms 4 and 6 are never targetable, and forms outside 0 to 6 always are. The remaining forms
     * exclude state 23 and the death state 26, with form 0 also excluding 28 and form 5 also
     * excluding 5 and 6.
     */
    public final boolean isTargetable()
    {
        switch (form)
        {
            case 0:
                if (state != 23 && state != 26
                        && state != 28)
                {
                    return true;
                }

                return false;
            case 1:
            case 2:
            case 3:
                if (state != 23 && state != 26)
                {
                    return true;
                }

                return false;
            case 4:
            case 6:
                return false;
            case 5:
                if (state != 23 && state != 26
                        && state != 5 && state != 6)
                {
                    return true;
                }

                return false;
        }

        return true;
    }
}
