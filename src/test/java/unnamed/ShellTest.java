/*
 * Checks the layer under the game. It covers the MIDlet's pause and resume, how each raw key code
 * maps to the Game key queries, and that a held key moves a menu only once. It also checks popup
 * timing, kept in Game.activeLayer, layerTimeout and layerShownAt. Each test builds a Play first,
 * which sets up the shared static Game and MainCanvas state that the later calls read.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The MIDlet's pause and the screen manager's rules: the key model, popup timing. */
public class ShellTest {

    @Test
    public void thePhonesPauseShowsPressAnyKeyAndAnyKeyResumes() throws Exception {
        Play p = new Play().toMainMenu();
        // Reflection points the MIDlet's canvas field at the harness canvas, so the pause acts on
        // the canvas that this test paints and sends keys to.
        java.lang.reflect.Field f = cat.platform.j2me.MainLet.class.getDeclaredField("canvas");
        f.setAccessible(true);
        f.set(cat.platform.j2me.MainLet.instance, p.canvas);   // the canvas startApp made
        // pauseApp is reached through the microemu bridge, the way the phone would call it, and
        // both the game's and the canvas's paused flags must turn on.
        org.microemu.MIDletBridge.getMIDletAccess(cat.platform.j2me.MainLet.instance).pauseApp();
        assertTrue(Game.paused);
        assertTrue(p.canvas.paused);
        p.canvas.paint(p.g);
        // The screen is 240 by 320 and pixel i lies on row i / 240. Rows 136 to 165 may hold the
        // text, and any lit pixel elsewhere fails.
        int[] px = new int[240 * 320];
        p.screen.getRGB(px, 0, 240, 0, 0, 240, 320);
        int text = 0, elsewhere = 0;
        for (int i = 0; i < px.length; i++) {
            // Black, but for the text line centred on the screen.
            if ((px[i] & 0xffffff) != 0) {
                if (i / 240 > 135 && i / 240 <= 165) text++; else elsewhere++;
            }
        }
        assertTrue("the text is drawn", text > 20);
        assertEquals("over black", 0, elsewhere);
        // The key that ends the pause is swallowed, so the menu stays at state 2. A second press
        // of the same key then moves it to state 3.
        p.canvas.keyPressed(56);
        p.frame();
        p.canvas.keyReleased(56);
        assertFalse(p.canvas.paused);
        assertFalse(Game.paused);
        assertEquals("the resuming key is not passed on", 2, p.game.mainMenu.state);
        p.canvas.keyPressed(56);
        p.frame();
        assertEquals(3, p.game.mainMenu.state);
    }

    @Test
    public void eachKeyCodeReadsAsItsOwnKey() {
        new Play();
        // Codes come in pairs: 50 and -1 read as up, 56 and -2 as down, 52 and -3 as left, 54 and
        // -4 as right, and 53 and -5 as fire. -6 and -7 are the soft keys, and the other digits,
        // star and hash map to the slots and lift.
        int[] codes = {50, -1, 56, -2, 52, -3, 54, -4, 53, -5, -6, -7, 49, 51, 55, 57, 42, 35, 48};
        String want = "U U D D L L R R F F S Q 1 3 7 9 * # 0";
        StringBuilder got = new StringBuilder();
        for (int c : codes) {
            MainCanvas.instance.keyPressed(c);
            got.append(Game.upPressed() ? "U" : "").append(Game.downPressed() ? "D" : "")
                    .append(Game.leftPressed() ? "L" : "").append(Game.rightPressed() ? "R" : "")
                    .append(Game.firePressed() ? "F" : "").append(Game.leftSoftPressed() ? "S" : "")
                    .append(Game.rightSoftPressed() ? "Q" : "").append(Game.isSlot0() ? "1" : "")
                    .append(Game.isSlot1() ? "3" : "").append(Game.isSlot2() ? "7" : "")
                    .append(Game.isSlot3() ? "9" : "").append(Game.isSlot4() ? "*" : "")
                    .append(Game.isSlot5() ? "#" : "").append(Game.isLift() ? "0" : "").append(' ');
            // isActionPressed holds only for 53, -5 and -6: both fire codes and the left soft key.
            assertEquals(c == 53 || c == -5 || c == -6, Game.isActionPressed());
            // Each key is released before the next so every code is read on its own.
            MainCanvas.instance.keyReleased(c);
        }
        assertEquals(want, got.toString().trim());
    }

    @Test
    public void aHeldKeyMovesTheMenuCursorOnce() {
        Play p = new Play().toMainMenu();
        // Ten frames of holding 56 move the menu from state 2 to 3 and no further.
        p.hold(56, 10);
        assertEquals(3, p.game.mainMenu.state);
    }

    @Test
    public void aPopupStaysForItsTimeAndHoldsTheScreenUnderIt() {
        Play p = new Play().toMainMenu();
        GameUtil.showMessage("x", true);
        GameLayer shown = Game.activeLayer;
        // For 40 frames of a held key the popup neither times out nor lets the key through to the
        // menu below.
        p.hold(56, 40);
        assertSame("not gone before its timeout", shown, Game.activeLayer);
        assertEquals("the menu under it took no key", 2, p.game.mainMenu.state);
    }

    @Test
    public void aRedMessageScrollsToItsOwnEnd() {
        Play p = new Play().toMainMenu();
        String text = "这是一条很长的红色消息，它比消息框宽得多，所以要滚动。";
        GameUtil.showMessage("R" + text, true);
        // After 300 frames the scroll has stopped. textX plus the text's width without the R
        // marker must end inside the box's right edge, by at most three pixels.
        p.frames(300);
        int end = (Integer) Play.get(Game.activeLayer, "textX") + Game.font.stringWidth(text);
        int boxEnd = (Integer) Play.get(Game.activeLayer, "boxX") + (Integer) Play.get(Game.activeLayer, "boxWidth");
        assertTrue("stops where its end meets the box's end: " + end + " " + boxEnd, end < boxEnd && end + 3 >= boxEnd);
    }

    @Test
    public void queuedPopupsShowOneAfterAnotherEachWithItsOwnTime() {
        new Play();
        MessagePopup a = new MessagePopup("a", false);
        // a gets 2000 ms without a time argument, while b passes 0 and gets 1500 ms, as the
        // asserts below require.
        MessagePopup b = new MessagePopup("b", 0, false);
        Game.popups.addElement(a);
        Game.popups.addElement(b);
        Game.flushPopups();
        assertSame(a, Game.activeLayer);
        assertEquals(2000, Game.layerTimeout);
        // layerShownAt is zeroed so the last check shows that dismissing a restamps the clock when
        // b takes over.
        Game.layerShownAt = 0;
        a.dismiss();
        assertSame(b, Game.activeLayer);
        assertEquals(1500, Game.layerTimeout);
        assertTrue(System.currentTimeMillis() - Game.layerShownAt < 1000);
    }
}
