package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * One play state (action, frame, time on the frame, passes) over a SpriteSheet that is loaded once
 * per path and shared by every AnimSprite of that path.
 */
public final class AnimSprite {

    /**
     * One sheet per path, shared by all instances of that path.
     */
    private static Hashtable sheets = new Hashtable();
    /**
     * How many live instances use each path; release frees the sheet when this reaches 0.
     */
    private static Hashtable users = new Hashtable();
    private String path;
    protected SpriteSheet sheet;
    private Weighted action;
    public int frame;
    /** Milliseconds spent on the current frame including this tick: 50 on the first tick of each frame. */
    public int frameTime;
    private int loops;
    private int played;
    private boolean finished;

    public AnimSprite(AnimSprite prev, String path) {
        // A reload passes the old instance so its sheet reference is dropped first.
        if (prev != null) {
            prev.release();
        }
        this.path = path;
        this.sheet = (SpriteSheet)AnimSprite.sheets.get(path);
        if (this.sheet == null) {
            this.sheet = new SpriteSheet(path, Config.usePng);
            AnimSprite.sheets.put(path, this.sheet);
        }
        Integer n = (Integer)AnimSprite.users.get(path);
        AnimSprite.users.put(path, new Integer(n == null ? 1 : n.intValue() + 1));
        this.sheet.add(this);
        this.action = this.sheet.actions[0];
        // Loops forever until play sets a count.
        this.loops = -1;
    }

    public AnimSprite(String path) {
        this(null, path);
    }

    /**
     * Called once per update: switches to the action if it changed, then advances 50 ms. With
     * loops above 0 the last frame is held once that many passes are done; 0 or less loops forever.
     * A finished action asked for again with other loops starts over.
     */
    public final void play(int action, int loops) {
        // The && binds first: switch when the action differs, or when a finished action is asked
        // for with a new loop count.
        if (this.action.id != action || this.finished && this.loops != loops) {
            this.action = this.sheet.actions[action];
            this.reset();
        }
        this.loops = loops;
        // Weights are frame lengths in ms. With weight 100 the frame reads 50, then 100, and the
        // next tick (150) moves on, so it shows for 2 ticks.
        int time = this.frameTime + 50;
        if (!this.finished && time > this.action.weights[this.frame]) {
            if (this.frame == this.action.frames.length - 1 && this.loops > 0 && this.played + 1 >= this.loops) {
                // The tick that finishes reads 50 once, so callers that step on frameTime == 50 see
                // the finish; the held last frame's time then keeps counting.
                ++this.played;
                this.finished = true;
                time = 50;
            } else {
                ++this.frame;
                time = 50;
                // Passing the last frame wraps to 0 and counts one pass.
                if (this.frame >= this.action.frames.length) {
                    ++this.played;
                    this.frame = 0;
                }
            }
        }
        this.frameTime = time;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void reset() {
        this.frame = 0;
        this.frameTime = 0;
        this.played = 0;
        this.finished = false;
    }

    public final void draw(Graphics g, int x, int y) {
        this.getBoxes().draw(g, x, y);
    }

    public final void render(Graphics g, int x, int y) {
        this.draw(g, x, y);
    }

    /**
     * Drops this instance from its sheet; the last user of a path also frees the sheet's images.
     */
    public final void release() {
        // Call once per instance: a second release would find no user count for the path and fail.
        this.sheet.remove(this);
        int n = ((Integer)AnimSprite.users.get(this.path)).intValue() - 1;
        if (n > 0) {
            AnimSprite.users.put(this.path, new Integer(n));
        } else {
            AnimSprite.users.remove(this.path);
            AnimSprite.sheets.remove(this.path);
            this.sheet.releaseImages();
        }
    }

    /** The current frame of the current action. */
    public final Frame getBoxes() {
        // The frame index is valid only for the current action; play and reset keep it in range.
        return this.action.frames[this.frame];
    }

    /** A frame of the sheet by its index in the file. */
    public final Frame getFrame(int index) {
        return this.sheet.frames[index];
    }

    public final Weighted getState() {
        return this.action;
    }

    /**
     * True when a box of a with typeA, moved by (ax, ay), overlaps a box of b with typeB, moved by
     * (bx, by).
     */
    public static boolean inRange(FrameBox[] a, int ax, int ay, int typeA, FrameBox[] b, int bx, int by, int typeB) {
        for (int i = 0; i < a.length; ++i) {
            if (a[i].type != typeA) {
                continue;
            }
            for (int j = 0; j < b.length; ++j) {
                if (b[j].type == typeB && ImageLoader.intersects(ax + a[i].x, ay + a[i].y, a[i].width, a[i].height, bx + b[j].x, by + b[j].y, b[j].width, b[j].height)) {
                    return true;
                }
            }
        }
        return false;
    }

}
