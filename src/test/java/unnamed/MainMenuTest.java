/*
 * Drives the title flow and the main menu bar with MIDP numeric key codes (50 for 2, 52 for 4, 53
 * for 5, 54 for 6, 56 for 8) on a Play built without a display. The tests read mainMenu.state, the
 * static Game.musicOn flag, the stop callback recorded in Play.stopped and pixels copied from the
 * offscreen image. The bar entries use states 2 to 8; other values (10, 13, 20, 21, 22, 9) are the
 * sub-screens the entries lead to.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import cat.platform.j2me.MainLet;

/** The main menu's jobs, driven with key codes through the game as MainLet joins it. */
public class MainMenuTest {

    /** Pixels of the last painted frame. */
    static int[] shot(Play p) {
        // Uses the 240 by 320 size of the image that Play paints into.
        int[] px = new int[240 * 320];
        p.screen.getRGB(px, 0, 240, 0, 0, 240, 320);
        return px;
    }

    /** From the bar, the entry s chosen with 5. */
    static Play open(int s) {
        // Presses 8 until the bar reaches state s and then selects with 5; if s is never reached
        // this loop does not end.
        Play p = new Play().toMainMenu();
        while (p.game.mainMenu.state != s) {
            p.press(56);
        }
        return p.press(53);
    }

    @Test
    public void startShowsLogoThenWaitsAtTheSoundPromptThenIntroToMenu() throws Exception {
        // The logo and sound prompt flags are static: one MIDlet shows them once per run.
        for (String f : new String[] {"showLogoFirst", "showSoundAsk"}) {
            // These static flags outlive one Play, so they are set back to true by reflection to
            // make this test independent of earlier tests in the same JVM.
            Field x = MainMenuScreen.class.getDeclaredField(f);
            x.setAccessible(true);
            x.setBoolean(null, true);
        }
        Play p = new Play();
        // After 400 frames the state is still 0, so the prompt does not time out.
        p.frames(400);
        assertEquals("the sound prompt waits for a key", 0, p.game.mainMenu.state);
        // 5 answers the prompt with music on; toMainMenu uses the right soft key and turns it off.
        p.press(53);
        assertTrue(Game.musicOn);
        assertTrue(p.menuReaches(20, 400));
        assertTrue(p.menuReaches(2, 400));
    }

    @Test
    public void digitKeysMoveOverTheSevenEntriesAndWrap() {
        Play p = new Play().toMainMenu();
        // From state 2, key 2 wraps to the last entry, 8, and key 8 wraps back to 2, so the seven
        // entries are states 2 to 8.
        p.press(50);
        assertEquals(8, p.game.mainMenu.state);
        p.press(56);
        assertEquals(2, p.game.mainMenu.state);
        p.press(54).press(54);
        assertEquals(4, p.game.mainMenu.state);
        p.press(52);
        assertEquals(3, p.game.mainMenu.state);
        // The bar's cursor cell shows each entry's own cell of the selector strip.
        java.util.Set<String> cells = new java.util.HashSet<String>();
        // Seven presses of 8 visit each entry once; each copies the 74 by 20 cell at (83, 294),
        // and seven distinct pixel arrays show that every entry has its own cell.
        for (int i = 0; i < 7; i++) {
            int[] cell = new int[74 * 20];
            p.press(56).screen.getRGB(cell, 0, 74, 83, 294, 74, 20);
            cells.add(java.util.Arrays.toString(cell));
        }
        assertEquals(7, cells.size());
    }

    @Test
    public void musicEntrySwitchesMusicAtOnce() {
        // The music entry opens state 10; 5 picks music on, while 5, 6, 5 picks the second option,
        // off, and each returns to the bar at once.
        Play p = open(5);
        assertEquals(10, p.game.mainMenu.state);
        p.press(53);
        assertTrue(Game.musicOn);
        assertEquals(5, p.game.mainMenu.state);
        p.press(53).press(54).press(53);
        assertFalse(Game.musicOn);
        assertEquals(5, p.game.mainMenu.state);
    }

    @Test
    public void helpPagesTurnWith46And28() {
        Play p = open(6);
        int[] first = shot(p);
        // 6 and 8 turn forward and 2 and 4 turn back, so each pair returns to the first page.
        p.press(54);
        assertFalse(java.util.Arrays.equals(first, shot(p)));
        p.press(50);
        assertArrayEquals(first, shot(p));
        p.press(56).press(52);
        assertArrayEquals(first, shot(p));
    }

    @Test
    public void aboutTextScrolls() {
        Play p = open(7);
        int[] before = shot(p);
        p.frames(10);
        assertFalse(java.util.Arrays.equals(before, shot(p)));
    }

    @Test
    public void moreGamesGoesBackOrRequestsThePortalAndQuits() {
        // The entry opens state 21; the right soft key returns to the bar without stopping, and 8,
        // 8, 5 from state 2 reopen the entry at state 4.
        Play p = open(4);
        assertEquals(21, p.game.mainMenu.state);
        p.press(Play.RIGHT_SOFT);
        assertEquals(2, p.game.mainMenu.state);
        assertFalse(p.stopped);
        p.press(56).press(56).press(53);
        new MainLet();
        p.press(Play.LEFT_SOFT);
        assertTrue(p.stopped);
    }

    @Test
    public void exitConfirmLeadsToTheLastPageAndQuits() {
        Play p = open(8);
        assertEquals(13, p.game.mainMenu.state);
        // The right soft key cancels the exit back to the bar entry; 5, 5 reach state 22, and only
        // the right soft key there stops the game.
        p.press(Play.RIGHT_SOFT);
        assertEquals(8, p.game.mainMenu.state);
        p.press(53).press(53);
        assertEquals(22, p.game.mainMenu.state);
        assertFalse(p.stopped);
        p.press(Play.RIGHT_SOFT);
        assertTrue(p.stopped);
    }

    @Test
    public void continueOnAnEmptySlotShowsAMessageThatLeavesByItself() throws Exception {
        Play p = open(3);
        // With slot 0 marked empty, continuing shows a MessagePopup instead of loading.
        Game.saveExists[0] = false;
        p.press(53);
        assertTrue(Game.activeLayer instanceof MessagePopup);
        Field text = MessagePopup.class.getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("\u8be5\u6863\u4f4d\u6ca1\u6709\u5b58\u6863\uff01", text.get(Game.activeLayer));
        // At the game's own frame time.
        for (int i = 0; i < 200 && Game.activeLayer != null; i++) {
            p.frame();
            Thread.sleep(Config.frameLimit);
        }
        assertNull(Game.activeLayer);
        // Once the popup has gone, the menu is in state 9.
        assertEquals(9, p.game.mainMenu.state);
    }
}
