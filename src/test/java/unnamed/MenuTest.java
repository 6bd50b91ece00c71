/*
 * Tests the in-game menus, HUD and walkthroughs, and also serves as the key driver that ItemTest
 * reuses. play() builds a Play, runs the start script and keeps the world and the hero's
 * Controller in p, w and c. keys() presses each key and then lets message popups run out through
 * settle(), storing the last text in said, so the next key always meets the menu rather than a
 * popup. tab() opens the tab menu and steps right to the requested tab, and pixels() copies a
 * sprite box from the screen for before-and-after comparisons.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game menus, the HUD, the shop, the map picker and the walkthroughs, driven by keys. */
public class MenuTest {
    Play p;
    GameWorld w;
    Controller c;
    /**
     * Not cleared between keys: it holds the last popup seen, and it stays empty until one
     * appears.
     */
    String said = "";

    /** A new game past its opening talk, with the hero free to move on Map01. */
    void play() {
        p = new Play();
        w = p.startPlay();
        c = ((PlayerPiece) w.getMainHero()).controller;
    }

    /** Lets message popups run out (their wall-clock wait skipped), remembering the last text. */
    void settle() {
        // Stops after 400 frames, when no layer is up, or at a TaskPanel, which only a key can
        // close; zeroing layerShownAt each frame makes the popup's time on screen look used up.
        for (int i = 0; i < 400 && Game.activeLayer != null && !(Game.activeLayer instanceof TaskPanel); i++) {
            if (Game.activeLayer instanceof MessagePopup) {
                said = Play.shownText();
            }
            Game.layerShownAt = 0;
            p.frame();
        }
    }

    void keys(int... codes) {
        for (int k : codes) {
            p.press(k);
            settle();
        }
    }

    /** Opens the tab menu and moves right to the given tab (2 status .. 6 bag shop). */
    void tab(int t) {
        // Tab 2 is the first one, so t - 2 rights reach tab t; tab(5), for example, presses right
        // three times.
        keys(Play.LEFT_SOFT);
        p.frames(15);
        for (int i = 2; i < t; i++) {
            keys(Play.RIGHT);
        }
        assertEquals((byte) t, Play.get(w.menu, "menuMode"));
    }

    int[] pixels(Rect r) {
        int[] a = new int[r.width * r.height];
        // Box coordinates are relative to the screen centre, hence the offset of 120 and 160 on
        // the 240 by 320 image.
        p.screen.getRGB(a, 0, r.width, r.x + 120, r.y + 160, r.width, r.height);
        return a;
    }

    @Test
    public void hudBarsSlotsComboAndWarning() {
        play();
        p.frames(10);
        Rect hpBar = w.menu.mainTabSprite.getBoxes().getBox(2);
        Rect starSlot = w.menu.mapTabSprite.getBoxes().getBox(4);
        Rect combo = w.menu.comboSprite.getBoxes().getBox(0);
        // The baseline pixels are taken at full hp, with the star slot empty and no combo.
        int[] fullHp = pixels(hpBar);
        int[] emptySlot = pixels(starSlot);
        int[] noCombo = pixels(combo);
        assertEquals("no warning at full hp", 0, w.menu.lowHpWarningSprite.frameTime);
        // hp 1 should start the warning, two potions bound to * fill the slot, and one point of
        // damage to a monster makes a combo of 1.
        c.hp = 1;
        Game.items[120].add(2);
        c.hotkeys[4] = 120;
        Monster m = (Monster) firstMonster();
        m.setHp(m.hp - 1);
        p.frame();
        assertFalse("hp bar follows hp", java.util.Arrays.equals(fullHp, pixels(hpBar)));
        assertFalse("the * slot shows its potion", java.util.Arrays.equals(emptySlot, pixels(starSlot)));
        assertEquals(1, w.menu.comboCount);
        assertFalse("combo counter drawn", java.util.Arrays.equals(noCombo, pixels(combo)));
        assertTrue("low-hp warning plays", w.menu.lowHpWarningSprite.frameTime > 0);
    }

    @Test
    public void itemsTabUsesAndBindsAPotion() {
        play();
        Game.items[120].add(3);
        c.hp = 10;
        tab(3);
        // The confirms use one potion: hp rises by exactly hpBonus and the count goes from 3 to 2.
        keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE, Play.FIRE);
        assertEquals(10 + ItemTable.items[120].hpBonus, c.hp);
        assertEquals(2, Game.items[120].count);
        keys(Play.FIRE, Play.DOWN, Play.FIRE);
        assertEquals("bound to *", 120, c.hotkeys[4]);
    }

    @Test
    public void questsTabAndBagShop() {
        play();
        tab(5);
        // Tab 5 lists the quest taken in the start script; one more right opens the bag shop on
        // tab 6.
        assertTrue("the quest taken at the start is listed", c.quests.size() > 0);
        keys(Play.RIGHT);
        c.gold = 1000;
        // Three times over, so that it overflows the box whatever the machine's font measures.
        String text = "恢复五十点生命，可在背包或快捷键中使用，每次使用后需要等待一段时间才能再次使用，请在战斗前准备好足够的药水，"
                + "药水可以在村里的商店和背包商店买到，价格各不相同，等级越高的药水恢复得越多。";
        // A long description tripled is set on the first bag item, and after 20 frames the scroll
        // offset must have moved.
        ItemTable.items[w.menu.bagItems[0]].description = text + text + text;
        keys(Play.DOWN);
        p.frames(20);
        assertTrue("a long description scrolls", (Integer) Play.get(w.menu, "shopDescScroll") > 0);
        // Two rights raise the count from 1 to 3 before confirming, so gold drops by three prices.
        keys(Play.FIRE, Play.RIGHT, Play.RIGHT, Play.FIRE);
        assertEquals("three of the first bag item", 3, Game.items[w.menu.bagItems[0]].count);
        assertEquals(1000 - 3 * ItemTable.items[w.menu.bagItems[0]].price, c.gold);
    }

    @Test
    public void systemMenuEntries() {
        play();
        keys(Play.RIGHT_SOFT);
        p.frames(15);
        // The first system entry is continue; w.state 0 means the menu is closed.
        keys(Play.FIRE);
        p.frames(15);
        assertEquals("continue closes it", 0, w.state);
        keys(Play.RIGHT_SOFT);
        p.frames(15);
        // The second entry opens the save panel, screenState 4.
        keys(Play.DOWN, Play.FIRE);
        assertEquals("save panel", (byte) 4, Play.get(w.menu, "screenState"));
        // Opens the music choice, where the second option is off and moving up picks on.
        keys(Play.RIGHT_SOFT, Play.DOWN, Play.FIRE, Play.DOWN, Play.FIRE);
        assertFalse("music off", Game.musicOn);
        keys(Play.UP, Play.FIRE);
        assertTrue("music on", Game.musicOn);
        keys(Play.RIGHT_SOFT, Play.DOWN, Play.FIRE);
        // Help is screenState 6 with more than one page, and a down press moves helpScroll to 1.
        assertEquals("help", (byte) 6, Play.get(w.menu, "screenState"));
        assertTrue((Integer) Play.get(w.menu, "pageCount") > 1);
        keys(Play.DOWN);
        assertEquals("next help page", 1, Play.get(w.menu, "helpScroll"));
        // The last entries lead back to the main menu screen.
        keys(Play.FIRE, Play.DOWN, Play.FIRE, Play.DOWN, Play.FIRE);
        assertSame("back to the main menu", p.game.mainMenu, p.game.screen);
    }

    @Test
    public void worldShopFromTheTownChest() {
        play();
        // Map00 at tile (6, 15) faces the chest, so UP then FIRE opens the shop, w.state 5.
        GameUtil.changeMap(p.game, "Map00", 6, 15);
        p.frames(5);
        keys(Play.UP, Play.FIRE);
        p.frames(15);
        assertEquals("the shop is open", 5, w.state);
        int first = w.menu.shopItems[0];
        // With 0 gold the purchase is refused with a message and nothing is added.
        keys(Play.FIRE, Play.FIRE);
        assertEquals("金钱不足！", said);
        assertEquals(0, Game.items[first].count);
        c.gold = 1000;
        // RIGHT raises the count to 2 before FIRE; after the purchase RIGHT moves between items
        // again, as shopIndex 1 shows.
        keys(Play.RIGHT, Play.FIRE);
        assertEquals("购买成功！", said);
        assertEquals(2, Game.items[first].count);
        assertEquals(1000 - 2 * ItemTable.items[first].price, c.gold);
        keys(Play.RIGHT);
        assertEquals("browse", 1, w.menu.shopIndex);
        keys(Play.RIGHT_SOFT);
        p.frames(15);
        assertEquals("closed", 0, w.state);
    }

    @Test
    public void mapPickerFromTheTownWaypoint() {
        play();
        // Reaching Map05 unlocks entry 4, which is the map number minus one.
        GameUtil.changeMap(p.game, "Map05", 28, 36);
        p.frames(5);
        assertTrue("reaching Map05 opens its entry", c.unlockedMaps[4]);
        GameUtil.changeMap(p.game, "Map00", 20, 1);
        p.frames(5);
        assertEquals("the waypoint opens the picker", 4, w.state);
        // The first right lands on an entry that is still locked; the picker stays open and the
        // map does not change.
        keys(Play.RIGHT, Play.FIRE);
        assertEquals("a locked map refuses", 4, w.state);
        assertEquals("Map00.map", w.camera.mapName);
        // Four rights in all reach entry 4; the hero is placed at tile column 28, and mapIndex
        // records the entry.
        keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
        assertEquals(0, w.state);
        assertEquals("Map05.map", w.camera.mapName);
        assertEquals(28 * MapView.tileSize, w.getMainHero().posX);
        assertEquals(4, c.mapIndex);
    }

    @Test
    public void itemWalkthroughEquipsTheFirstPickup() {
        play();
        // Places the hero where UP and FIRE pick up the first item, then runs frames, at most
        // 1500, until the walkthrough has started, ended and closed the menus.
        w.setHeroPosition(10 * MapView.tileSize, 8 * MapView.tileSize);
        keys(Play.UP, Play.FIRE);
        for (int i = 0; i < 1500 && (!w.menu.tutorialStarted || w.menu.showTutorial || w.state != 0); i++) {
            settle();
            p.frame();
        }
        assertTrue("walkthrough ran", w.menu.tutorialStarted);
        // The walkthrough equips whichever starter weapon was picked up, item 0 or item 1.
        assertTrue("a starter weapon is worn", c.equipped[0] == 0 || c.equipped[0] == 1);
    }

    @Test
    public void skillWalkthroughOnMap03BindsSkill0() {
        play();
        // Learns skill 0 first, so that the Map03 walkthrough has a skill to bind.
        c.commands[0].levelUp();
        GameUtil.changeMap(p.game, "Map03", 2, 12);
        for (int i = 0; i < 1500 && (!w.menu.map03Seen || w.menu.tutorialOn || w.state != 0); i++) {
            settle();
            p.frame();
        }
        assertEquals("skill 0 on key 1", 0, c.hotkeys[0]);
        assertEquals(0, w.state);
    }

    @Test
    public void keyHintsLightUpAsTheHeroWalksOnMap01() {
        play();
        // Flag indices map to keys: 0 is 2, 1 is 8 and 2 is 4, each lit by walking in that key's
        // direction.
        assertFalse(w.menu.slotFlags[1]);
        p.hold(Play.DOWN, 5);
        assertTrue("8 lit", w.menu.slotFlags[1]);
        p.hold(Play.LEFT, 5);
        assertTrue("4 lit", w.menu.slotFlags[2]);
        assertFalse("2 not yet", w.menu.slotFlags[0]);
    }

    /**
     * Returns the first Monster in the actor list, or fails the test with an AssertionError when
     * there is none.
     */
    Object firstMonster() {
        for (BaseActor a = w.camera.actors.head; a != null; a = a.next) {
            if (a instanceof Monster) {
                return a;
            }
        }
        throw new AssertionError("no monster");
    }

    @Test
    public void tabsFoldWhileTheHeroWalksUnderThem() {
        play();
        // Tile (1, 1) puts the hero under the tabs, which fold to moveState 6; at tile (8, 12)
        // they return to state 1.
        w.setHeroPosition(MapView.tileSize, MapView.tileSize);
        p.frames(30);
        assertEquals("status tab hidden", 6, w.menu.moveState);
        w.setHeroPosition(8 * MapView.tileSize, 12 * MapView.tileSize);
        p.frames(30);
        assertEquals("status tab back", 1, w.menu.moveState);
    }
}
