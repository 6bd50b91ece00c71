/*
 * Checks the item, skill and shop rules by driving the in-game tabs with keys, using a MenuTest
 * instance as the driver. Each test starts free play through start(), seeds Game.items counts or
 * Controller fields such as level and gold, opens a tab with m.tab and sends key runs with m.keys.
 * The assertions read item counts, gold, equipped slots, hotkeys and m.said, the text of the last
 * message popup. The key runs depend on the cursor layout of each tab, so a change to a menu's
 * order or wrapping changes what these sequences select.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules behind the item, skill and shop menus: prices and gold, levels, selling, unlocking, hotkeys. */
public class ItemTest {
    /**
     * Short names for Play's key codes, so that key runs stay readable; BACK is the right soft
     * key.
     */
    static final int U = Play.UP, D = Play.DOWN, L = Play.LEFT, R = Play.RIGHT, OK = Play.FIRE, BACK = Play.RIGHT_SOFT;
    /**
     * Used only as a driver: its play() fills p, w and c, and its keys() records popup text in
     * said.
     */
    final MenuTest m = new MenuTest();

    Controller start() {
        m.play();
        return m.c;
    }

    @Test
    public void equipNeedsTheLevelAndAnUnsealedItem() {
        Controller c = start();
        // One each of items 1, 6 and 9: item 6 is tried below and then at its unlockLevel, item 1
        // is swapped in for it, and item 9 is expected to stay in the bag.
        Game.items[1].add(1);
        Game.items[6].add(1);
        Game.items[9].add(1);
        m.tab(3);
        // At the starting level the equip is refused with a message and slot 0 keeps -1, its empty
        // value.
        m.keys(D, OK, R, OK, D, OK);
        assertTrue(m.said.startsWith("\u7b49\u7ea7\u4e0d\u8db3"));
        assertEquals(-1, c.equipped[0]);
        // Setting level to exactly unlockLevel is enough, so the level check lets equality pass.
        c.level = ItemTable.items[6].unlockLevel;
        m.keys(OK);
        assertEquals(6, c.equipped[0]);
        m.keys(L, OK, D, OK);
        assertEquals(1, c.equipped[0]);
        assertEquals("the worn item goes back to the bag", 1, Game.items[6].count);
        assertEquals("and the new one leaves it", 0, Game.items[1].count);
        m.keys(R, R, OK, D, OK);
        assertEquals("sealed", 1, c.equipped[0]);
        assertEquals(1, Game.items[9].count);
    }

    @Test
    public void unlockCostsGoldAndDrawsFromTheGroup() {
        Controller c = start();
        Game.items[9].add(8);
        // Gold is one short of a single unlock, so the four confirms and two backs must leave both
        // the stack of 8 and the gold unchanged.
        c.gold = ItemTable.items[9].unlockCost - 1;
        m.tab(3);
        m.keys(D, OK, OK, OK, OK, BACK, BACK);
        assertEquals("too poor", 8, Game.items[9].count);
        assertEquals(ItemTable.items[9].unlockCost - 1, c.gold);
        // Exactly enough for eight unlocks, so that after the loop gold must be 0 and the stack
        // must be empty.
        c.gold = 8 * ItemTable.items[9].unlockCost;
        int[] group = DropTable.get(ItemTable.items[9].dropGroup);
        int distinct = 0;
        for (int n = 0; n < 8; n++) {
            // drawn items sort before item 9: walk back to the sealed stack, the last cell
            int k = c.countItems(0) - 1;
            // BACK then OK reopens the list, so each walk starts from the first cell.
            m.keys(BACK, OK);
            for (int i = 0; i < k / 4; i++) {
                m.keys(D);
            }
            for (int i = 0; i < k % 4; i++) {
                m.keys(R);
            }
            m.keys(OK, OK, OK);
        }
        int got = 0;
        // Summing the counts over the group's ids proves that all 8 draws came from it; because
        // Play seeds ImageLoader.rng with 1, the check that more than one id was drawn gives the
        // same result on every run.
        for (int id : group) {
            got += Game.items[id].count;
            distinct += Game.items[id].count > 0 ? 1 : 0;
        }
        assertEquals(0, Game.items[9].count);
        assertEquals(0, c.gold);
        assertEquals("every draw is from the group", 8, got);
        assertTrue("draws vary", distinct > 1);
    }

    @Test
    public void sellingPaysAQuarterForAtMostTheStack() {
        Controller c = start();
        Game.items[121].add(2);
        m.tab(3);
        // The first confirm comes while the sell count is 0 and sells nothing; the four rights
        // below raise the count, which stops at the stack size of 2.
        m.keys(D, D, D, D, D, OK, OK, D, D, OK, OK);
        assertEquals("nothing sold at count 0", 2, Game.items[121].count);
        m.keys(R, R, R, R, OK);
        assertEquals(0, Game.items[121].count);
        // The quarter is taken before multiplying, so a price of 30 pays 7 * 2 = 14, not 15.
        assertEquals(ItemTable.items[121].price / 4 * 2, c.gold);
    }

    @Test
    public void potionsUseOnlyWhenNeededAndBindByKind() {
        Controller c = start();
        Game.items[120].add(1);
        Game.items[125].add(1);
        m.tab(3);
        // At full hp the potion is refused with a message, and its count stays 1.
        m.keys(D, D, D, D, D, OK, OK, OK);
        assertTrue(m.said.startsWith("\u8840\u91cf\u5df2\u6ee1"));
        assertEquals(1, Game.items[120].count);
        // The mp potion goes to hotkeys[5] and hotkeys[4] stays empty, so the slot is chosen by
        // the potion's kind.
        m.keys(R, OK, D, OK);
        assertEquals("mp potion goes to #", 125, c.hotkeys[5]);
        assertEquals(-1, c.hotkeys[4]);
    }

    @Test
    public void skillsNeedGoldAndLevelAndSitOnOneKey() {
        Controller c = start();
        m.tab(4);
        // With starting gold, learning skill 0 is refused and its frame stays 0, the value the
        // assertions treat as not yet learned.
        m.keys(D, OK, OK);
        assertTrue(m.said.startsWith("金钱不足"));
        assertEquals(0, c.commands[0].frame);
        m.keys(BACK, R, OK, OK);
        assertTrue("unlearned", m.said.startsWith("\u9b54\u6cd5\u672a\u5b66\u4e60"));
        assertEquals(-1, c.hotkeys[0]);
        // With gold no longer short, the level check is what refuses skill 1.
        c.gold = 10000;
        m.keys(BACK, L, D, OK, OK);
        assertTrue(m.said.startsWith("\u7b49\u7ea7\u4e0d\u8db3"));
        assertEquals(0, c.commands[1].frame);
        // Learns skill 0, which sets frame to 1, then binds it; the first key offered is key 1,
        // hotkeys[0].
        m.keys(BACK, U, OK, OK, R, OK, OK);
        assertEquals(0, c.hotkeys[0]);
        // Moving left from key 1 wraps to key 9 at hotkeys[3], and the old key is cleared, so a
        // skill is bound to at most one key.
        m.keys(OK, L, OK);
        assertEquals("key 9 after wrapping left", 0, c.hotkeys[3]);
        assertEquals("key 1 freed", -1, c.hotkeys[0]);
        for (int i = 0; i < 4; i++) {
            m.keys(D);
        }
        m.keys(OK);
        assertTrue("passive", m.said.startsWith("\u88ab\u52a8\u6280\u80fd"));
    }

    @Test
    public void theRainSkillIsWithinReachOfAHeroWhoBeatTheBosses() {
        Controller c = start();
        c.level = 5;
        c.gold = 500;
        m.tab(4);
        // Level 5 and 500 gold learn skill 3 and leave 0 gold, so its cost is exactly 500.
        m.keys(D, D, D, D, OK, OK);
        assertEquals("天雨 learned", 1, c.commands[3].frame);
        assertEquals(0, c.gold);
    }

    @Test
    public void bagShopRefusesWhatGoldCannotPay() {
        Controller c = start();
        m.tab(6);
        // One short of the first bag item's price: the purchase is refused and the gold is left
        // untouched.
        c.gold = ItemTable.items[m.w.menu.bagItems[0]].price - 1;
        m.keys(D, OK, OK);
        assertEquals(0, Game.items[m.w.menu.bagItems[0]].count);
        assertEquals(ItemTable.items[m.w.menu.bagItems[0]].price - 1, c.gold);
    }

    @Test
    public void levelUpsPlayTheTickOncePerLevel() {
        Controller c = start();
        c.setKillType(0);
        // Adds the experience needed for the current level and for the next one, then restores
        // level, so the reward below is exactly two levels' worth.
        int twoLevels = c.getExpToLevel();
        c.level++;
        twoLevels += c.getExpToLevel();
        c.level--;
        c.rewardKill(twoLevels);
        // Going from the starting level to 3 must queue the tick sound once for each level gained,
        // giving a tickCount of 2.
        assertEquals(3, c.level);
        assertTrue(m.w.menu.tickPending);
        assertEquals(2, m.w.menu.tickCount);
    }
}
