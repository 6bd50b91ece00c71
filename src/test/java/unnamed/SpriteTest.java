package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the animation layer gives its callers. */
public class SpriteTest {

    /** 50 on the first tick of each frame and on the finishing tick only; then the last frame is held. */
    @Test
    public void frameTimeIs50OncePerFrameAndPlayOnceHoldsTheLastFrame() {
        // Needed before any image is loaded.
        Phone.setUp();
        AnimSprite s = new AnimSprite("/Hero");   // 100 ms frames: a tick that stays, a tick that moves on
        Weighted a = s.sheet.actions[1];
        int ticks = 0;
        for (int f = 0; f < a.count(); f++) {
            // Ticks per frame at 50 ms each, rounded up: a weight of 100 gives 2, 120 gives 3.
            ticks += (a.weights[f] + 49) / 50;
        }
        int starts = 0;
        // Two frames' worth of ticks for each frame; the action is not finished before then, and
        // each entered frame is counted once.
        for (int i = 0; i < 2 * ticks; i++) {
            s.play(1, 2);
            assertFalse(s.isFinished());
            if (s.frameTime == 50) {
                starts++;
            }
        }
        assertEquals(2 * a.count(), starts);
        // From then on the action is finished and holds its last frame.
        for (int i = 0; i < 5; i++) {
            s.play(1, 2);
            assertTrue(s.isFinished());
            assertEquals(a.count() - 1, s.frame);
            assertEquals(i == 0, s.frameTime == 50);   // the finishing tick only
        }
        s.play(2, -1);                          // another action starts over, and loops
        assertEquals(0, s.frame);
        assertEquals(50, s.frameTime);
        for (int i = 0; i < 10 * ticks; i++) {
            s.play(2, -1);
        }
        assertFalse(s.isFinished());
        s.release();
    }

    @Test
    public void spritesOfOnePathShareOneSheetUntilTheLastIsReleased() {
        Phone.setUp();
        Graphics g = Image.createImage(240, 320).getGraphics();
        AnimSprite a = new AnimSprite("/A06");
        // No previous sprite; the same path must give the same sheet.
        AnimSprite b = new AnimSprite(null, "/A06");
        assertSame(a.sheet, b.sheet);
        SpriteSheet sheet = a.sheet;
        // b still holds the sheet, so its images stay loaded.
        a.release();
        assertNotNull(sheet.images[0]);
        b.draw(g, 10, 10);
        // b is released first; it held the sheet last, so its images are freed and c loads a fresh
        // sheet.
        AnimSprite c = new AnimSprite(b, "/A06");   // a reload releases the old one first
        assertNull(sheet.images[0]);
        assertNotSame(sheet, c.sheet);
        assertNotNull(c.sheet.images[0]);
        c.draw(g, 10, 10);
        c.release();
    }

    @Test
    public void boxesOutOfRangeAreNull() {
        Phone.setUp();
        AnimSprite s = new AnimSprite("/UI_con03");
        Frame f = s.getBoxes();
        // Box 1 exists; box 2 is past the end and gives null rather than throwing.
        assertNotNull(f.get(1));
        assertNull(f.get(2));
        s.release();
    }
}
