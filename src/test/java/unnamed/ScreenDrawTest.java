package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Screens the job tests do not reach are driven to with key codes and painted: any missing sprite, action, box or image throws. */
public class ScreenDrawTest {

    /**
     * A private field of the world's menu, read by reflection; it must hold a Number.
     */
    static int menuField(GameWorld w, String name) {
        return ((Number) Play.get(w.menu, name)).intValue();
    }

    @Test
    public void hudTabsAndSystemMenuDraw() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        p.frames(20);
        p.press(Play.LEFT_SOFT).frames(15);
        assertEquals(2, w.state);
        // Tabs 2 to 6 in turn; RIGHT at the end of each pass moves to the next.
        for (int tab = 2; tab <= 6; tab++) {
            assertEquals(tab, menuField(w, "menuMode"));
            // FIRE, DOWN, FIRE opens a page in the tab, and the frames paint it.
            p.press(Play.FIRE).press(Play.DOWN).press(Play.FIRE).frames(10);
            for (int i = 0; i < 4 && ((Boolean) Play.get(w.menu, "inMenu")).booleanValue(); i++) {
                p.press(Play.RIGHT_SOFT);       // an inner page may take more than one back
            }
            // Backing out leaves the menu on the same tab.
            assertEquals(tab, menuField(w, "menuMode"));
            p.press(Play.RIGHT).frames(5);
        }
        p.press(Play.RIGHT_SOFT).frames(15);
        assertEquals(0, w.state);
        p.press(Play.RIGHT_SOFT).frames(15);
        assertEquals(3, w.state);
        // Entry n opens screen state n + 3; back returns to state 2.
        for (int entry = 1; entry <= 4; entry++) {
            p.press(Play.DOWN).press(Play.FIRE).frames(10);
            assertEquals(entry + 3, menuField(w, "screenState"));
            p.press(Play.DOWN).frames(5).press(Play.RIGHT_SOFT).frames(5);
            assertEquals(2, menuField(w, "screenState"));
        }
        // the exit entry: back to the main menu, then a new game loads every world sprite again
        p.press(Play.FIRE).press(Play.DOWN).press(Play.FIRE);
        assertSame(p.game.mainMenu, p.game.screen);
        // FIRE on the main menu's first entry starts a new game.
        p.frames(10).press(Play.FIRE);
        for (int i = 0; i < 500 && !(p.game.screen instanceof GameWorld); i++) {
            p.frame();
        }
        assertTrue(p.game.screen instanceof GameWorld);
        // These frames paint with the reloaded sprites.
        p.frames(30);
    }

    @Test
    public void aScrollingPopupDamageNumbersAndHitSparksDraw() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        // The leading "R" makes it red; text this long scrolls.
        GameUtil.showMessage("R一条很长很长的消息一条很长很长的消息一条很长很长的消息一条很长很长的消息", true);
        assertTrue(p.popupsGone(2000));

        for (int kind = 0; kind < 4; kind++) {
            // One effect and one floating text of each of four kinds, so each kind is drawn.
            w.addEffect(1234, 120, 160, kind, 30, kind);
            w.addFloatingText(120, 150, kind * 2);   // hit sparks play once, then go
        }
        p.frame();
        assertEquals(4, ((java.util.Vector) Play.get(w, "effects")).size());
        assertEquals(4, ((java.util.Vector) Play.get(w, "floatingTexts")).size());
        // 40 frames later all eight are gone.
        p.frames(40);
        assertEquals(0, ((java.util.Vector) Play.get(w, "effects")).size());
        assertEquals(0, ((java.util.Vector) Play.get(w, "floatingTexts")).size());
    }
}
