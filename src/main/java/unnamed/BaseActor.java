package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything in the world's actor list: list links, position in world pixels, facing,
 * the movement poses of the per-frame tick, the walk keys and the draw entry.
 * Facing `dir`: 0 down, 1 up, 2 left, 3 right.
 * Poses: 0 controlled or standing, 1 chase `target`, 3 wander, 4 follow `target` at a distance.
 */
public abstract class BaseActor extends GameObject {
    public BaseActor prev;
    public BaseActor next;
    public int id;
    /** Mini-map colour: 1 blue, 2 yellow, 3 red. */
    public int team;
    /** Name plate text. */
    public String label;
    public int posX;
    public int posY;
    public AnimSprite sprite;
    public int state;
    /** Pixels per step. */
    public int speed;
    public int cooldown;
    public int moveDelay;
    public int busyFrames;
    public int actionTimer;
    /** The camera centres on this actor. */
    public boolean tracked;
    public Vector inbox;
    public Vector outbox;
    /** The actor to chase or follow. */
    public BaseActor target;
    public Vector targetGroup;
    public int layer;
    public int slot;
    /** Piece category: 1 hero, 3 monster, 4 hero-side helper, 5 projectile, 6 caster. */
    public int kind;
    /** Monster sub-type 0..6. */
    public int form;
    public int dir;
    /** Direction of the live shot. */
    public int facing;
    /** The shot drawn by `animator` at (targetX, targetY) is live. */
    public boolean acting;
    public AnimSprite animator;
    public int targetX;
    public int targetY;
    public boolean active;
    /** Walking: moved on the last step. */
    public boolean moving;
    public int type;
    public int sprSrcX;
    public AnimSprite badge;
    public int width;
    public int height;
    private int pose;
    private int shakeFrames;

    public BaseActor(int id, BaseActor target, Level level, MapView ctx) {
        this.id = id;
        this.target = target;
        // Given a target, the actor starts out chasing it.
        this.pose = target != null ? 1 : 0;
        this.active = true;
        this.alive = true;
        this.visible = true;
        this.speed = 2;
        this.tracked = id == Game.trackedUid;
        if (level != null) {
            this.sprite = level.createSprite(id);
        }
    }

    public void update() {
        // Actors are driven by update(MapView); this no-argument form has no callers.
    }

    /**
     * One frame: movement for the pose, then the animation step; the timers count down. A
     * controlled actor (pose 0) walks only on the frames a walk key moved it.
     */
    public void update(MapView c) {
        // Key 0 (actionTimer 8, the length of the lift) starts the lift, state 8: its frames
        // carry the pick-up box.
        if (actionTimer == 8) {
            ((BasePiece) this).state = 8;
        }
        // Movement runs before the animation step, so animate sees this frame's `moving`.
        tick(c);
        handleEvent(c);
        // Cleared only after the animation, so a walk key's step is shown this frame and must come
        // again to keep walking.
        if (pose == 0) {
            moving = false;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if (busyFrames > 0) {
            busyFrames--;
        }
        if (actionTimer > 0) {
            actionTimer--;
        }
        // The scroll offset lasts for the frames set by shakeScreen (2), then snaps back to 0.
        if (shakeFrames > 0 && --shakeFrames == 0) {
            Game.scrollX = 0;
            Game.scrollY = 0;
        }
    }

    /** One movement step of the pose; `moving` tells whether it moved. */
    public void tick(MapView c) {
        // A controlled actor keeps the `moving` set by a walk key earlier in the frame.
        if (pose != 0) {
            moving = false;
        }
        switch (pose) {
            case 1:
                if (target != null) {
                    stepToward(c, target, 0);
                }
                break;
            case 3:
                // The wandering direction is drawn again each time the delay runs out.
                if (--moveDelay <= 0) {
                    dir = ImageLoader.random(4);
                    moveDelay = ImageLoader.random(10, 30);
                }
                step(c, dir);
                break;
            case 4:
                if (target != null) {
                    stepToward(c, target, MapView.tileSize);
                }
                break;
        }
    }

    private void stepToward(MapView c, BaseActor a, int gap) {
        // Stops within one step of the gap so it does not step past it: pose 1 closes in fully,
        // pose 4 stays a tile away.
        if (distanceTo(a) <= gap + speed) {
            return;
        }
        int dx = a.posX - posX;
        int dy = a.posY - posY;
        // Walks along the longer gap; on a tie it walks vertically.
        if (Math.abs(dx) > Math.abs(dy)) {
            step(c, dx > 0 ? 3 : 2);
        } else {
            step(c, dy > 0 ? 0 : 1);
        }
    }

    /** Faces d and walks one step of `speed`, kept inside the map. */
    private void step(MapView c, int d) {
        switch (d) {
            case 0:
                moveDown(c, speed, 0);
                break;
            case 1:
                moveUp(c, speed, 1);
                break;
            case 2:
                moveLeft(c, speed, 2);
                break;
            case 3:
                moveRight(c, speed, 3);
                break;
        }
        // Kept within x 0..mapWidth and y 25..mapHeight.
        if (posX < 0) {
            posX = 0;
        } else if (posX > c.mapWidth) {
            posX = c.mapWidth;
        }
        if (posY < 25) {
            posY = 25;
        } else if (posY > c.mapHeight) {
            posY = c.mapHeight;
        }
        // Set even when the clamp held the actor in place.
        moving = true;
    }

    public void handleEvent(MapView c) {
        updateFrame(c);
    }

    public void updateFrame(MapView c) {
        animate(c);
    }

    /** Stands facing `dir`, or walks while `moving`. */
    public void animate(MapView c) {
        // Actions 0..3 stand facing dir, 4..7 walk.
        sprite.play(moving ? 4 + dir : dir, -1);
    }

    public void render(Graphics g, int cx, int cy) {
        draw(g, cx, cy);
        paintEffects(g, cx, cy);
    }

    public void draw(Graphics g, int cx, int cy) {
        if (visible) {
            // World position minus the camera gives the screen position.
            sprite.draw(g, posX - cx, posY - cy);
        }
    }

    public void paintEffects(Graphics g, int cx, int cy) {
        // A plain actor draws nothing over its sprite; Monster adds its shot and key badge.
    }

    public void setPose(int p) {
        pose = p;
    }

    public void follow(BaseActor a) {
        target = a;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isActive() {
        return active;
    }

    /** A disabled actor is out of play and hidden. */
    public void setEnabled(boolean on) {
        active = on;
        visible = on;
    }

    public boolean isMoving() {
        return moving;
    }

    /** Whether `a` has a name plate and stands within two tiles in front of this actor. */
    public boolean canSee(BaseActor a) {
        if (a.label == null) {
            return false;
        }
        // Two tiles ahead of the facing, one tile to either side.
        int reach = MapView.tileSize << 1;
        int dx = a.posX - posX;
        int dy = a.posY - posY;
        switch (dir) {
            case 0:
                return dy >= 0 && dy <= reach && Math.abs(dx) <= MapView.tileSize;
            case 1:
                return dy <= 0 && -dy <= reach && Math.abs(dx) <= MapView.tileSize;
            case 2:
                return dx <= 0 && -dx <= reach && Math.abs(dy) <= MapView.tileSize;
            case 3:
                return dx >= 0 && dx <= reach && Math.abs(dy) <= MapView.tileSize;
        }
        return false;
    }

    /** Opens a chest standing in front; true if one was used. */
    public boolean handleClick(MapView c) {
        // Only the first visible chest in view is opened.
        for (BaseActor a = c.actors.head; a != null; a = a.next) {
            if (a != this && a instanceof Chest && a.visible && canSee(a)) {
                ((Chest) a).open();
                return true;
            }
        }
        return false;
    }

    public int distanceTo(BaseActor a) {
        return ImageLoader.distance(posX, posY, a.posX, a.posY);
    }

    public boolean isInView(int cx, int cy, int w, int h) {
        // The left and top edges count as inside; the right and bottom do not.
        return posX >= cx && posX < cx + w && posY >= cy && posY < cy + h;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /** Re-entry on a (new) map: back in play, nothing walking, no timers running. */
    public void reset() {
        active = true;
        alive = true;
        moving = false;
        acting = false;
        cooldown = 0;
        busyFrames = 0;
        actionTimer = 0;
        moveDelay = 0;
    }

    /**
     * Returns the pixel x, the same as posX.
     */
    public int getCol() {
        return posX;
    }

    /**
     * Returns the pixel y, the same as posY.
     */
    public int getRow() {
        return posY;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int d) {
        dir = d;
    }

    public void moveUp(MapView c, int dist, int face) {
        dir = face;
        posY -= dist;
    }

    public void moveDown(MapView c, int dist, int face) {
        dir = face;
        posY += dist;
    }

    public void moveLeft(MapView c, int dist, int face) {
        dir = face;
        posX -= dist;
    }

    public void moveRight(MapView c, int dist, int face) {
        dir = face;
        posX += dist;
    }

    /**
     * Impact jolt of the screen: d is the direction of the blow, 5 a blow on the ground.
     */
    public void shakeScreen(int d) {
        // A 3-pixel jolt along the blow; a ground blow (5) jolts down like a downward blow.
        Game.scrollX = d == 2 ? -3 : d == 3 ? 3 : 0;
        Game.scrollY = d == 1 ? -3 : d == 0 || d == 5 ? 3 : 0;
        shakeFrames = 2;
    }

    public void setSpeed(int s) {
        speed = s;
    }

    /** Turns to d for an attack or a shot. */
    public void launch(int d) {
        dir = d;
        facing = d;
        // Stops the walk pose so the attack stands still.
        moving = false;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    /** Walk keys: up, down, left and right. */
    public void walkUp(MapView c, boolean walk) {
        // Walk keys move the actor only while state is 0.
        if (walk && isIdle()) {
            step(c, 1);
        }
    }

    public void walkDown(MapView c, boolean walk) {
        if (walk && isIdle()) {
            step(c, 0);
        }
    }

    public void walkLeft(MapView c, boolean walk) {
        if (walk && isIdle()) {
            step(c, 2);
        }
    }

    public void walkRight(MapView c, boolean walk) {
        if (walk && isIdle()) {
            step(c, 3);
        }
    }
}
