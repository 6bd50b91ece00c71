/*
 * Drives saving and loading with key presses on the Play harness. A game is started, the system
 * menu's save screen is opened and a slot is picked. The static Game arrays saveExists, saveLine1
 * and saveLine2 then describe each slot. Continuing builds a fresh Play and replays the main menu
 * path, so only what was written to the record stores can come back. Each test begins with every
 * record store deleted, so all slots start empty.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Saving into the three slots, Continue, and the auto-save on the way to the main menu. */
public class SaveTest {

    @Before
    public void noSaves() throws Exception {
        // A Play is built before RecordStore is called, so the platform is set up first.
        new Play();
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists, and the loop condition allows for
        // that.
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
    }

    /** Right soft key: the system menu; its second entry opens the save screen. */
    private static void saveScreen(Play p) {
        // The 20 frames let the system menu open before DOWN moves to its second entry and FIRE
        // selects it.
        p.press(Play.RIGHT_SOFT).frames(20).press(Play.DOWN).press(Play.FIRE);
    }

    /** From a fresh start: main menu, Continue, slot. */
    private static GameWorld continueFrom(int slot) {
        Play p = new Play();
        p.toMainMenu();
        // DOWN then FIRE picks Continue. Each further DOWN moves one slot down, so slot 2 takes
        // two presses.
        p.press(Play.DOWN).press(Play.FIRE);
        for (int i = 0; i < slot; i++) {
            p.press(Play.DOWN);
        }
        p.press(Play.FIRE).frame();
        // Returns null when loading did not reach the world, so callers assert on it.
        return p.game.screen instanceof GameWorld ? (GameWorld) p.game.screen : null;
    }

    @Test
    public void saveIntoASlotFromTheSystemMenu() {
        Play p = new Play();
        p.startPlay();
        saveScreen(p);
        // The save screen's cursor starts on slot 0, so FIRE writes there.
        p.press(Play.FIRE);
        assertEquals("\u5b58\u6863\u6210\u529f", Play.shownText());
        assertTrue(Game.saveExists[0]);
    }

    @Test
    public void usedSlotAsksBeforeItIsOverwritten() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        saveScreen(p);
        p.press(Play.FIRE);
        p.popupsGone(2000);
        Controller hero = ((PlayerPiece) w.getMainHero()).controller;
        // The level is changed after the first save so the overwrite can be told apart: slot 0
        // reads level 1 until it is confirmed.
        hero.level = 7;
        // The system menu stays open on its save entry.
        p.press(Play.FIRE).press(Play.FIRE);
        // The first FIRE reopens the save screen and the second picks slot 0 again. Because that
        // slot is used, a question comes up instead of a popup text, and the stored line is
        // unchanged.
        assertNull("a question, not saved yet", Play.shownText());
        assertEquals("等级 1", Game.saveLine2[0]);
        // Answering the question lets the save through, now with level 7.
        p.press(Play.FIRE);
        assertEquals("\u5b58\u6863\u6210\u529f", Play.shownText());
        assertEquals("等级 7", Game.saveLine2[0]);
    }

    @Test
    public void mapThatForbidsSavingSaysSo() {
        Play p = new Play();
        p.startPlay();
        GameUtil.changeMap(p.game, "Map04", 2, 12);   // one of the maps without saving
        saveScreen(p);
        // On this map the save screen only shows the message and nothing is written.
        assertEquals("\u8be5\u5730\u56fe\u4e0d\u80fd\u5b58\u6863\uff01", Play.shownText());
        assertFalse(Game.saveExists[0]);
    }

    @Test
    public void savedSlotKeepsItsLinesAfterARestart() {
        Play p = new Play();
        p.startPlay();
        saveScreen(p);
        // DOWN before FIRE writes slot 1 only, which is why slot 0 stays empty.
        p.press(Play.DOWN).press(Play.FIRE);
        // The second Play stands for a restart, so the slot lines below are the ones read back.
        Play again = new Play();
        assertTrue(Game.saveExists[1]);
        assertEquals("村外草地", Game.saveLine1[1]);
        assertEquals("等级 1", Game.saveLine2[1]);
        assertFalse(Game.saveExists[0]);
        // Both save screens draw these lines: the main menu's load screen and the in-game one.
        again.toMainMenu();
        // Both the main menu's load screen and the in-game save screen must reach the expected
        // menu states.
        assertTrue(again.press(Play.DOWN).press(Play.FIRE).menuReaches(9, 5));
        again.frames(3);
        again.press(Play.RIGHT_SOFT);
        assertTrue(again.menuReaches(3, 5));
    }

    @Test
    public void continueBringsBackTheSavedGameFieldForField() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        // Map05 is the map picker's entry 4.
        GameUtil.changeMap(p.game, "Map05", 28, 36);
        w.setHeroPosition(100, 200);
        Controller hero = ((PlayerPiece) w.getMainHero()).controller;
        hero.level = 4;
        hero.exp = 33;
        hero.gold = 1234;
        hero.hp = 50;
        hero.mp = 20;
        // Item counts live in the static Game.items rather than on the hero, yet they are restored
        // along with the hero's fields.
        Game.items[3].count = 2;
        Game.items[121].count = 5;
        hero.equipped[1] = 6;
        hero.commands[2].frame = 3;
        hero.hotkeys[0] = 2;
        hero.hotkeys[4] = 121;
        hero.unlockedMaps[4] = true;
        hero.mapIndex = 4;
        GameUtil.getQuest(0).claimed = 2;
        saveScreen(p);
        p.press(Play.FIRE);

        // continueFrom builds a new Play, so every value below comes back through the save. The
        // map name returns with a .map suffix.
        w = continueFrom(0);
        assertNotNull(w);
        hero = ((PlayerPiece) w.getMainHero()).controller;
        assertEquals("Map05.map", w.camera.mapName);
        assertEquals(100, w.getMainHero().posX);
        assertEquals(200, w.getMainHero().posY);
        assertEquals(4, hero.level);
        assertEquals(33, hero.exp);
        assertEquals(1234, hero.gold);
        assertEquals(50, hero.hp);
        assertEquals(20, hero.mp);
        assertEquals(2, Game.items[3].count);
        assertEquals(5, Game.items[121].count);
        assertEquals(6, hero.equipped[1]);
        assertEquals(3, hero.commands[2].frame);
        assertEquals(2, hero.hotkeys[0]);
        assertEquals(121, hero.hotkeys[4]);
        // The restored hero's hpPotion must also be item 121, the one put on hotkey 4.
        assertEquals(121, hero.hpPotion.id);
        assertTrue(hero.unlockedMaps[4]);
        assertEquals(4, hero.mapIndex);
        assertEquals(2, GameUtil.getQuest(0).claimed);
    }

    @Test
    public void backToTheMainMenuAutoSavesForContinue() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        w.setHeroPosition(120, 180);
        // System menu, its fifth entry (main menu), then "yes".
        p.press(Play.RIGHT_SOFT).frames(20);
        // Four DOWN presses reach the fifth entry. Then FIRE asks for confirmation, DOWN selects
        // yes and FIRE confirms.
        for (int i = 0; i < 4; i++) {
            p.press(Play.DOWN);
        }
        p.press(Play.FIRE).press(Play.DOWN).press(Play.FIRE);
        assertSame(p.game.mainMenu, p.game.screen);
        // Leaving for the main menu writes slot 2, which continueFrom(2) then reads.
        assertTrue(Game.saveExists[2]);
        w = continueFrom(2);
        assertNotNull(w);
        assertEquals(120, w.getMainHero().posX);
    }
}
