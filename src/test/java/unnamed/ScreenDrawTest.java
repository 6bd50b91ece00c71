package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Every screen is driven to with key codes and painted: any missing sprite, action, box or image throws. */
public class ScreenDrawTest {

    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    static int menuField(GameWorld w, String name) {
        return ((Number) field(w.menu, name)).intValue();
    }

    @Test
    public void mainMenuAndEachPageDraw() {
        Play p = new Play();
        p.toMainMenu();
        int[] pages = {9, 21, 10, 11, 12, 13};
        for (int s = 3; s <= 8; s++) {
            for (int i = 0; i < 8 && p.game.mainMenu.state != s; i++) {
                p.press(Play.DOWN);
            }
            p.press(Play.FIRE);
            assertEquals(pages[s - 3], p.game.mainMenu.state);
            p.press(Play.RIGHT).press(Play.DOWN).frames(20);
            p.press(Play.RIGHT_SOFT);
            assertTrue(p.menuReaches(s == 4 ? 2 : s, 5));
        }
    }

    @Test
    public void hudTabsAndSystemMenuDraw() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        p.frames(20);
        p.press(Play.LEFT_SOFT).frames(15);
        assertEquals(2, w.state);
        for (int tab = 2; tab <= 6; tab++) {
            assertEquals(tab, menuField(w, "menuMode"));
            p.press(Play.FIRE).press(Play.DOWN).press(Play.FIRE).frames(10);
            for (int i = 0; i < 4 && ((Boolean) field(w.menu, "inMenu")).booleanValue(); i++) {
                p.press(Play.RIGHT_SOFT);       // an inner page may take more than one back
            }
            assertEquals(tab, menuField(w, "menuMode"));
            p.press(Play.RIGHT).frames(5);
        }
        p.press(Play.RIGHT_SOFT).frames(15);
        assertEquals(0, w.state);
        p.press(Play.RIGHT_SOFT).frames(15);
        assertEquals(3, w.state);
        for (int entry = 1; entry <= 4; entry++) {
            p.press(Play.DOWN).press(Play.FIRE).frames(10);
            assertEquals(entry + 3, menuField(w, "screenState"));
            p.press(Play.DOWN).frames(5).press(Play.RIGHT_SOFT).frames(5);
            assertEquals(2, menuField(w, "screenState"));
        }
        // the exit entry: back to the main menu, then a new game loads every world sprite again
        p.press(Play.FIRE).press(Play.DOWN).press(Play.FIRE);
        assertSame(p.game.mainMenu, p.game.screen);
        p.frames(10).press(Play.FIRE);
        for (int i = 0; i < 500 && !(p.game.screen instanceof GameWorld); i++) {
            p.frame();
        }
        assertTrue(p.game.screen instanceof GameWorld);
        p.frames(30);
    }

    @Test
    public void shopMapPickerPopupsAndDamageNumbersDraw() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        w.menu.openShop(new int[] {0, 1, 2, 3, 4, 5, 6, 7});
        p.frames(15).press(Play.RIGHT).press(Play.DOWN).press(Play.FIRE).press(Play.RIGHT).frames(5);
        p.press(Play.FIRE);                      // buy: a message popup answers
        assertTrue(p.popupsGone(500));
        p.press(Play.RIGHT_SOFT).press(Play.RIGHT_SOFT);
        p.frames(15);
        assertEquals(0, w.state);

        w.menu.openMapSelect();
        p.frames(10).press(Play.RIGHT).frames(10).press(Play.LEFT).frames(5);
        assertEquals(4, w.state);
        p.press(Play.FIRE).frames(30);
        assertEquals(0, w.state);
        assertTrue(p.popupsGone(2000));

        Dialog.showMessage("R一条很长很长的消息一条很长很长的消息一条很长很长的消息一条很长很长的消息", true);
        assertTrue(p.popupsGone(2000));

        for (int kind = 0; kind < 4; kind++) {
            w.addEffect(1234, 120, 160, kind, 30, kind);
            w.addFloatingText(120, 150, kind * 2);   // hit sparks play once, then go
        }
        p.frame();
        assertEquals(4, ((java.util.Vector) field(w, "effects")).size());
        assertEquals(4, ((java.util.Vector) field(w, "floatingTexts")).size());
        p.frames(40);
        assertEquals(0, ((java.util.Vector) field(w, "effects")).size());
        assertEquals(0, ((java.util.Vector) field(w, "floatingTexts")).size());
    }
}
