/*
 * Shows floating damage digits, drawn from four digit-strip images that are loaded lazily and
 * shared by all instances. Each instance follows a rise-then-fall arc. The caller calls update
 * once per tick to move it and paint with the camera offset to draw it, until dead is set. The
 * static drawNumber draws a number at a fixed spot without an instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DamageNumber {
 
    private static boolean loaded = false;
    /**
     * Four strips loaded from /f_0 to /f_3; each holds ten digit cells side by side, so one cell
     * is a tenth of the width.
     */
    private static Image[] images;
    private static int[] frameWidths;
    private static int[] frameHeights;
    public boolean dead;
    private int imageIndex;
    private int value;
    private int y;
    private int x;
    private int dirX;
    private int radius;
    private int startSize;
    private int lift;
    private int speed;
    private int lifeFrames;
    private int accel;

    /**
     * Stores x as the shown value; y is the horizontal position and x the vertical one, since
     * paint draws at (y - camX, x - camY). The vertical start is offX - radius and radius tracks
     * the height above offX, so the number ends on offX.
     */
    public DamageNumber(int x, int y, int offX, int dir, int radius, int imageIndex) {
        this.value = x;
        this.y = y;
        this.x = offX - radius;
        // Directions 2 and 3 drift right and left, 0 and 1 pick one at random, and any other value
        // leaves dirX at 0 so the number only rises and falls.
        switch (dir) {
            case 2: {
                this.dirX = 1;
                break;
            }
            case 3: {
                this.dirX = -1;
                break;
            }
            case 0: 
            case 1: {
                if (ImageLoader.random(100) > 50) {
                    this.dirX = -1;
                    break;
                }
                this.dirX = 1;
                break;
            }
        }
        this.radius = radius;
        this.startSize = this.radius;
        this.lift = this.startSize / 3;
        if (imageIndex % 2 == 1) {
            this.lift += ImageLoader.random(2, 10);
            this.lifeFrames = 8 + ImageLoader.random(1, 3);
        } else {
            this.lift += ImageLoader.random(-5, 5);
            this.lifeFrames = 5 + ImageLoader.random(1, 2);
        }
        this.speed = 3;
        this.accel = 5;
        this.imageIndex = imageIndex;
        this.dead = false;
    }

    public static void loadImages() {
        if (!DamageNumber.loaded) {
            DamageNumber.loaded = true;
            DamageNumber.images = new Image[4];
            DamageNumber.frameWidths = new int[4];
            DamageNumber.frameHeights = new int[4];
            int i = 0;
            while (i < DamageNumber.images.length) {
                DamageNumber.images[i] = ImageLoader.loadImage("/f_" + i);
                ++i;
            }
            i = 0;
            while (i < DamageNumber.frameWidths.length) {
                DamageNumber.frameWidths[i] = DamageNumber.images[i].getWidth() / 10;
                ++i;
            }
            i = 0;
            while (i < DamageNumber.frameHeights.length) {
                DamageNumber.frameHeights[i] = DamageNumber.images[i].getHeight();
                ++i;
            }
        }
    }

    public static void unloadImages() {
        if (DamageNumber.loaded) {
            DamageNumber.loaded = false;
            if (DamageNumber.images != null) {
                int i = 0;
                while (i < DamageNumber.images.length) {
                    if (DamageNumber.images[i] != null) {
                        DamageNumber.images[i] = null;
                    }
                    ++i;
                }
                DamageNumber.images = null;
            }
        }
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int imageIndex, int flags) {
        if (!DamageNumber.loaded) {
            DamageNumber.loadImages();
        }
        DamageNumber.drawDigits(g, DamageNumber.images[imageIndex], value, x, y, DamageNumber.frameWidths[imageIndex], DamageNumber.frameHeights[imageIndex], 1, 10);
    }

    public final void paint(Graphics g, int camX, int camY) {
        if (this.dead) {
            return;
        }
        // Relies on the images already being loaded; only drawNumber loads them on demand.
        DamageNumber.drawDigits(g, DamageNumber.images[this.imageIndex], this.value, this.y - camX, this.x - camY, DamageNumber.frameWidths[this.imageIndex], DamageNumber.frameHeights[this.imageIndex], 1, 3);
    }

    public final void update() {
        if (this.dead) {
            return;
        }
        this.y += this.speed * this.dirX;
        // Each rising tick moves up by lifeFrames, then lowers it by one, so a start of 9 climbs
        // 9+8+...+1 = 45 pixels before the fall begins. A negative lift is held at 1, so only
        // lifeFrames ends the rise. A starting lift of 0 or less skips the rise entirely.
        if (this.lift > 0) {
            this.x -= this.lifeFrames;
            this.lift -= this.lifeFrames;
            this.radius += this.lifeFrames;
            --this.lifeFrames;
            if (this.lift < 0) {
                this.lift = 1;
            }
            if (this.lifeFrames < 1) {
                this.lift = 0;
                this.startSize = this.radius;
            }
        } else {
            // The fall drops by accel, which grows by one per tick from 5 up to 10; the last step
            // drops exactly the remaining radius, so the number stops on its starting line.
            if (this.radius > this.accel) {
                this.x += this.accel;
                this.radius -= this.accel;
                ++this.accel;
                if (this.accel > 10) {
                    this.accel = 10;
                }
            } else {
                this.x += this.radius;
                this.radius -= this.radius;
            }
            if (this.radius <= 0) {
                this.radius = 0;
                this.dead = true;
            }
        }
    }

    /** Draws the decimal digits of value from a strip of ten digit frames. */
    private static void drawDigits(Graphics g, Image image, int value, int x, int y, int digitWidth, int digitHeight, int gap, int anchor) {
        int digitCount = 0;
        int[] digits = new int[10];
        // Digits are collected least significant first; the do-while stores one digit for 0, and
        // ten slots fit any non-negative int.
        do {
            digits[digitCount] = value % 10;
            value /= 10;
            ++digitCount;
        } while (value > 0);
        // Total width leaves one pixel between digits: 305 with 8-pixel cells gives 3 * 9 - 1 =
        // 26.
        x = Align.alignX(x, digitCount * (digitWidth + 1) - 1, anchor);
        y = Align.alignY(y, digitHeight, anchor);
        int i = digitCount - 1;
        while (i >= 0) {
                    // Clipping to one cell and shifting the strip left by digit * width shows just
                    // that cell: digit 3 in 8-pixel cells draws the strip at x - 24, anchored
                    // TOP|LEFT.
                    g.setClip(x, y, digitWidth, digitHeight);
                    g.drawImage(image, x - digits[i] * digitWidth, y, 20);
            x += digitWidth + 1;
            --i;
        }
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

}
