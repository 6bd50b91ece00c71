/*
 * Drives the game world through whole frames and key presses to check the hero's and the monsters'
 * fights end to end. Each test starts a fresh play with start(), then moves pieces into place,
 * presses MIDP digit, star or pound key codes and steps frames until a condition holds or a frame
 * limit runs out. The helpers share the play and world fields that start() sets, so start() must
 * run first in every test. Rolls can be fixed with rolls(), and the @After method restores a
 * random generator and unpauses actors, since several tests pause them.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The hero's and the monsters' fights, as the world plays them from the keys. */
public class CombatTest {
    /**
     * Set by start(); every other helper reads the world and hero through these two fields.
     */
    private Play p;
    private GameWorld w;

    private PlayerPiece start() {
        p = new Play();
        w = p.startPlay();
        return hero();
    }

    private PlayerPiece hero() {
        return (PlayerPiece) w.getMainHero();
    }

    /** The first monster of the map whose form is f. */
    private Monster monster(int f) {
        // Walks the world's linked actor list from head through next, so the first match in list
        // order wins.
        for (BaseActor a = w.camera.actors.head; a != null; a = a.next) {
            if (a instanceof Monster && a.form == f) {
                return (Monster) a;
            }
        }
        // Fails loudly so a map without that form stops the test here rather than with a null
        // later.
        throw new IllegalStateException("no monster of form " + f);
    }

    /** Enters a map through the world's own map change, at tile (col, row). */
    private void toMap(String map, int col, int row) {
        GameUtil.changeMap(p.game, map, col, row);
        // Waits for the map change's popups to close before any piece is moved on the new map.
        assertTrue(p.popupsGone(500));
    }

    /** The monster stands a step to the right of the hero, both facing each other. */
    private Monster faceToFace(int form) {
        Monster m = monster(form);
        // 20 px to the right, inside the reach of the hero's first combo hit in these tests; dir 3
        // is the facing that makes later throws move posX upward.
        m.setPosition(hero().posX + 20, hero().posY);
        hero().dir = 3;
        return m;
    }

    private int count(Class c) {
        int n = 0;
        for (BaseActor a = w.camera.actors.head; a != null; a = a.next) {
            n += c.isInstance(a) ? 1 : 0;
        }
        return n;
    }

    /** Every roll ImageLoader.random(n) makes is r % n. */
    private static void rolls(final int r) {
        // The anonymous subclass fixes nextInt for every later roll in the test, until freshRolls
        // puts back an unseeded generator.
        ImageLoader.rng = new java.util.Random() {
            public int nextInt() {
                return r << 1;
            }
        };
    }

    @After
    public void freshRolls() {
        ImageLoader.rng = new java.util.Random();
        // Tests that set pauseActors and then fail an assertion would otherwise leave actors
        // paused for the next test.
        Game.pauseActors = false;
    }

    /** Runs frames until the piece's hp changes; the hp it lost. */
    private int loss(BasePiece t) {
        int hp = hp(t);
        // Stops at the first frame whose hp differs, or after 300 frames; with no change the
        // result is 0.
        for (int i = 0; i < 300 && hp(t) == hp; i++) {
            p.frame();
        }
        return hp - hp(t);
    }

    private static int hp(BasePiece t) {
        // A monster keeps hp itself, the hero keeps it on his controller.
        return t instanceof Monster ? ((Monster) t).hp : ((PlayerPiece) t).controller.hp;
    }

    private void untilIdle() {
        // At most 100 frames, so a stuck state fails the next assertion instead of hanging.
        for (int i = 0; i < 100 && hero().state != 0; i++) {
            p.frame();
        }
    }

    @Test
    public void fiveChainsTheComboKillsAndLevelsUp() {
        PlayerPiece h = start();
        Monster m = faceToFace(2);
        Controller c = h.controller;
        // One point short of the next level, so the kill's EXP always crosses it.
        c.exp = c.getExpToLevel() - 1;
        int gold = c.gold;
        boolean chained = false, numbers = false;
        int startHp = c.hp, lowestHp = c.hp;
        for (int i = 0; i < 200 && m.active; i++) {
            if (h.state == 0 && h.dir != 3) {
                // Key 6 (54) turns the hero toward dir 3 before the next combo press.
                p.press(54);                 // a hit turned the hero away: face the monster again
            }
            p.press(53);
            chained |= h.state == 2;
            p.frames(6);                     // a player's pace: a key every 160 ms
            lowestHp = Math.min(lowestHp, c.hp);
            // Damage numbers count as shown if either vector held anything on any checked frame.
            numbers |= !((java.util.Vector) Play.get(w, "effects")).isEmpty() || !((java.util.Vector) Play.get(w, "floatingTexts")).isEmpty();
        }
        assertTrue("combo went on to its second hit", chained);
        assertTrue("a new hero keeps more than half his hp", lowestHp > startHp / 2);
        assertFalse("the monster died and paid out", m.active);
        // 26 is the dying state, the last of the form rows in MoveTables.
        assertEquals(26, m.state);
        assertEquals("the EXP filled the bar", 2, c.level);
        assertTrue(c.gold > gold);
        assertTrue("damage numbers", numbers);
    }

    @Test
    public void monstersSeeChaseAndHitTheHero() {
        PlayerPiece h = start();
        Monster m = monster(2);
        // 90 px away, so the monster must first walk before it can hit.
        m.setPosition(h.posX + 90, h.posY);
        int hp = h.controller.hp;
        for (int i = 0; i < 600 && h.controller.hp == hp; i++) {
            p.frame();
        }
        assertTrue("the monster came up to the hero", m.distanceTo(h) < 60);
        assertTrue("and hit", h.controller.hp < hp);
    }

    @Test
    public void skillsCostRageCoolDownAndTheFourthRains() {
        PlayerPiece h = start();
        Controller c = h.controller;
        // Binds command 0 to key 1 (49); commands[0].frame is set to 1 before the press, as the
        // rain part below does for command 3.
        c.hotkeys[0] = 0;
        c.commands[0].frame = 1;
        int mp = c.mp;
        p.press(49);
        // State 5 is skill 1 in MoveTables.
        assertEquals(5, h.state);
        assertEquals(mp - c.commands[0].cost(), c.mp);
        assertTrue("cooling down", c.commands[0].playing);
        for (int i = 0; i < 100 && h.state != 0; i++) {
            p.frame();
        }
        mp = c.mp;
        p.press(49);
        // The same key while the command is still playing takes no mp.
        assertEquals("refused while cooling down", mp, c.mp);

        // Command 3 is skill 4, the rain; key 9 (57) uses hotkeys slot 3.
        c.hotkeys[3] = 3;
        c.commands[3].frame = 1;
        c.mp = c.maxMp();
        // The monster is put 200 px away before the rain is cast.
        monster(2).setPosition(h.posX + 200, h.posY);
        p.frames(80);
        p.press(57);
        assertEquals(16, h.state);
        int drops = 0;
        for (int i = 0; i < 400 && h.state != 0; i++) {
            p.frame();
            // The largest number of Raindrop actors alive on any one frame; drops leave the list
            // as their impact finishes.
            drops = Math.max(drops, count(Raindrop.class));
        }
        assertTrue("drops fell", drops > 0);
        assertEquals("the skill ended", 0, h.state);
    }

    @Test
    public void zeroLiftsAMonsterAndFiveThrowsIt() {
        PlayerPiece h = start();
        Monster m = faceToFace(2);
        m.setPosition(h.posX + 14, h.posY);
        // Key 0 (48) lifts a monster 14 px ahead; 27 is the carried state and the hero's stage
        // becomes 1.
        p.press(48);
        p.frames(20);
        assertEquals("carried", 27, m.state);
        assertEquals(1, h.stage);
        int hp = m.hp;
        p.press(53);
        // 22 is the thrown state, whose rows in MoveTables move 10 px per frame along the facing.
        assertEquals(22, m.state);
        int far = m.posX;
        for (int i = 0; i < 40; i++) {
            p.frame();
            far = Math.max(far, m.posX);
        }
        assertTrue("the throw hurt the monster", m.hp < hp);
        // With dir 3 the thrown monster's posX grows, so the farthest posX shows how far it flew.
        assertTrue("and flung it forward", far >= h.posX + 30);
    }

    @Test
    public void starAndHashDrinkTheBoundPotionsAndCoolDown() {
        PlayerPiece h = start();
        Controller c = h.controller;
        // Star (42) uses slot 4 and pound (35) slot 5; items 120 and 125 are the potions here.
        c.hotkeys[4] = 120;
        c.hotkeys[5] = 125;
        Game.items[120].count = 3;
        Game.items[125].count = 3;
        c.hp = 10;
        c.mp = 0;
        p.press(42);
        assertTrue(c.hp > 10);
        assertEquals(2, Game.items[120].count);
        p.press(35);
        assertTrue(c.mp > 0);
        assertEquals(2, Game.items[125].count);
        c.hp = 10;
        p.press(42);
        // The second star press right after the first heals nothing while the potion cools down.
        assertEquals("cooling down", 10, c.hp);
    }

    @Test
    public void aRangedMonsterShootsAndItsShotHitsAHeroInItsPathOnce() {
        PlayerPiece h = start();
        toMap("Map00", 14, 10);
        Monster m = monster(0);
        int x = h.posX, y = h.posY;
        // The shot is checked from 40 and 100 px, near and far.
        for (int d : new int[] {40, 100}) {
            int hits = 0;
            boolean shot = false;
            // Runs until a shot was seen and the monster stopped acting, or 600 frames pass.
            for (int i = 0; i < 600 && (!shot || m.acting); i++) {
                h.setPosition(x, y);          // the hero stands in the shot's path
                m.setPosition(x + d, y);
                int hp = h.controller.hp;
                p.frame();
                shot |= m.acting;
                // A hit counts only in a frame where the monster is acting and the hero lost hp,
                // so exactly one such frame is required.
                hits += m.acting && h.controller.hp < hp ? 1 : 0;
            }
            assertTrue(shot);
            assertEquals("one hit from " + d + " px", 1, hits);
        }
    }

    /** Fights the boss of form f on map until it has used its special state; returns the boss. */
    private Monster bossSpecial(String map, int f, int special) {
        PlayerPiece h = start();
        // Level 40 and full hp keep the hero alive through up to 3000 frames with the boss.
        h.controller.level = 40;
        h.controller.hp = h.controller.maxHp();
        toMap(map, 2, 2);
        Monster b = monster(f);
        b.setPosition(h.posX + 30, h.posY);
        // Game.activeMonsters holds the monsters whose HP bar is drawn.
        assertTrue("its HP is shown", Game.activeMonsters.contains(b));
        for (int i = 0; i < 3000 && b.state != special; i++) {
            p.frame();
        }
        assertEquals(special, b.state);
        return b;
    }

    @Test
    public void theShootingBossHomingShotFollowsThreeSecondsAndHitsOncePerPulse() {
        Monster b = bossSpecial("Map05", 5, 29);
        // Up to 40 frames for the boss's homing shot to appear.
        for (int i = 0; i < 40 && count(Projectile.class) == 0; i++) {
            p.frame();
        }
        assertEquals("the homing shot", 1, count(Projectile.class));
        PlayerPiece h = hero();
        int life = 0, hits = 0;
        for (; life < 200 && count(Projectile.class) > 0; life++) {
            // The boss is moved 300 px away on both axes every frame, so any hp loss comes from
            // the shot.
            b.setPosition(h.posX + 300, h.posY + 300);   // only the shot touches the standing hero
            int hp = h.controller.hp;
            p.frame();
            hits += h.controller.hp < hp ? 1 : 0;
        }
        // 3000 ms at 50 ms per frame is 60 frames; the upper bound of 66 leaves room for the
        // shot's opening frames.
        assertTrue("3000 ms of 50 ms ticks, after its opening: " + life, life >= 60 && life <= 66);
        // Example: a shot that lived 64 frames may hit at most 64 / 4 + 1 = 17 times.
        assertTrue("hit, at most once per 4-tick pulse: " + hits, hits > 0 && hits <= life / 4 + 1);
    }

    @Test
    public void theSlamBossSendsRings() {
        bossSpecial("Map00", 4, 30);
        int rings = 0;
        for (int i = 0; i < 60; i++) {
            p.frame();
            // Caster is what TriggerList queues for each ring, so any Caster seen means a ring
            // went out.
            rings = Math.max(rings, count(Caster.class));
        }
        assertTrue(rings > 0);
    }

    @Test
    public void theSpinBossChasesAndEndsItsSpinWhicheverWayItFaces() {
        Monster b = bossSpecial("Map05", 6, 30);
        // Speed 8 marks the fast part of the spin after the wind-up.
        for (int i = 0; i < 100 && b.speed != 8; i++) {
            p.frame();
        }
        assertEquals("spins fast after its wind-up", 8, b.speed);
        for (int i = 0; i < 3000 && b.state == 30; i++) {
            p.frame();
        }
        // Facing up, its wind-up is the very action the spin loops.
        PlayerPiece h = hero();
        // 30 px below the hero, so the boss faces up when it next starts its spin.
        b.setPosition(h.posX, h.posY + 30);
        for (int i = 0; i < 6000 && !(b.state == 30 && b.facing == 1); i++) {
            // Refilling hp each frame keeps the hero alive through loops of up to 6000 frames.
            h.controller.hp = h.controller.maxHp();
            p.frame();
        }
        assertEquals(1, b.facing);
        for (int i = 0; i < 600 && b.state == 30; i++) {
            h.controller.hp = h.controller.maxHp();
            p.frame();
        }
        assertEquals("back to its moves", 20, b.state);
    }

    @Test
    public void defeatShowsAndFiveReturnsToContinue() {
        PlayerPiece h = start();
        Monster m = faceToFace(2);
        h.controller.hp = 1;
        // World state 1 is defeat; the hero is then in state 15.
        for (int i = 0; i < 600 && w.state != 1; i++) {
            p.frame();
        }
        assertEquals(1, w.state);
        assertEquals(15, h.state);
        p.press(53);
        p.frames(5);
        // Key 5 after defeat switches to the main menu in its state 3.
        assertSame(p.game.mainMenu, p.game.screen);
        assertEquals(3, p.game.mainMenu.state);
    }

    // --- the rules the fights rest on ---

    @Test
    public void aHitIsAttackLessReductionACriticalDoublesAndAtLeastOneLands() {
        PlayerPiece h = start();
        Controller c = h.controller;
        Monster m = faceToFace(2);
        m.hp = 1000;
        Game.pauseActors = true;
        // A roll past the critical chance that lands on the low end of the attack.
        int span = c.getHighAttack() - c.getLowAttack() + 1;
        // Example: low 10, high 14 gives span 5; with critChance 12 the roll is 5 × (12 / 5 + 1) =
        // 15, which is above 12 and leaves 15 % 5 = 0, the low end of the attack.
        rolls(span * (c.critChance() / span + 1));
        p.press(53);
        // The monster's reduction is its getSpeed() value, taken off after the attack roll.
        assertEquals(c.getLowAttack() - m.getSpeed(), loss(m));
        untilIdle();
        rolls(0);
        p.press(53);
        // Roll 0 is inside the critical chance and still on the low end, so the attack is doubled
        // before the reduction.
        assertEquals("a critical doubles", 2 * c.getLowAttack() - m.getSpeed(), loss(m));

        Game.pauseActors = false;
        // Seeded so the monster's attacks on the level 40 hero are the same each run.
        ImageLoader.rng = new java.util.Random(1);
        c.level = 40;
        c.hp = c.maxHp();
        assertTrue(c.getDefense() > 2 * EnemyTable.enemies[m.getKind()].maxAttack);
        // A defence over twice the highest attack still lets each hit take 1 hp.
        assertEquals("defence never takes a hit below 1", 1, loss(h));
    }

    @Test
    public void statsFollowLevelAndEquipmentAndALevelUpKeepsTheRestAndRefills() {
        Controller c = start().controller;
        int low = c.getLowAttack(), def = c.getDefense(), maxHp = c.maxHp(), gold = c.gold;
        c.hp = 1;
        c.mp = 0;
        // Kill type 0 makes rewardKill pay enemy 0's gold.
        c.setKillType(0);
        // Seven EXP past the next level, so the level rises once and 7 is left over.
        c.rewardKill(c.getExpToLevel() + 7);
        assertEquals(2, c.level);
        assertEquals("the rest is kept", 7, c.exp);
        assertEquals(gold + EnemyTable.enemies[0].gold, c.gold);
        assertEquals("refilled", c.maxHp(), c.hp);
        assertEquals(c.maxMp(), c.mp);
        assertTrue(c.getLowAttack() > low && c.getDefense() > def && c.maxHp() > maxHp);

        low = c.getLowAttack();
        int high = c.getHighAttack(), crit = c.critChance();
        def = c.getDefense();
        maxHp = c.maxHp();
        int maxMp = c.maxMp();
        // Item 0 adds attack and critical, item 30 defence and hp, item 90 critical, defence and
        // mp, as the assertions below sum them.
        c.equip(0, 0);
        c.equip(1, 30);
        c.equip(3, 90);
        ItemInfo[] it = ItemTable.items;
        assertEquals(low + it[0].lowAttack, c.getLowAttack());
        assertEquals(high + it[0].highAttack, c.getHighAttack());
        assertEquals(crit + it[0].critical + it[90].critical, c.critChance());
        assertEquals(def + it[30].defense + it[90].defense, c.getDefense());
        assertEquals(maxHp + it[30].hpBonus, c.maxHp());
        assertEquals(maxMp + it[90].mpBonus, c.maxMp());

        // Half of Integer.MAX_VALUE reaches the top level without overflowing when added to the
        // EXP.
        c.rewardKill(Integer.MAX_VALUE / 2);
        int top = c.level;
        assertEquals("the top level needs nothing more", 0, c.getExpToLevel());
        c.rewardKill(1000);
        assertEquals(top, c.level);
    }

    @Test
    public void aKillDropsOneOfTheIdsWhoseChanceCoversTheRoll() {
        PlayerPiece h = start();
        toMap("Map00", 14, 10);
        Monster m = monster(0);
        assertEquals("120,125,5", EnemyTable.enemies[m.getKind()].dropIds);
        assertEquals("25,20,5", EnemyTable.enemies[m.getKind()].dropChances);
        // A chance covers the roll when it is at least the roll; the same fixed r then picks among
        // the covering ids.
        rolls(99);
        assertEquals("no chance covers 99", -1, m.pickDrop());
        rolls(20);
        // Two ids cover 20, and 20 % 2 = 0 picks the first.
        assertEquals("20 leaves 120 and 125, the pick is the first", 120, m.pickDrop());
        rolls(5);
        // All three cover 5, and 5 % 3 = 2 picks the third; the fixed roll stays for the kill
        // below, so it drops item 5.
        assertEquals("5 leaves all three, the pick is the third", 5, m.pickDrop());

        m.setPosition(h.posX + 20, h.posY);
        h.dir = 3;
        m.hp = 1;
        p.press(53);
        for (int i = 0; i < 200 && w.dropList.effects.isEmpty(); i++) {
            p.frame();
        }
        assertEquals(1, w.dropList.effects.size());
        assertEquals(5, ((DroppedItem) w.dropList.effects.elementAt(0)).itemId);
    }

    @Test
    public void boxTypesNormalHitsHeavyKnocksDownPickUpLiftsNoBoss() {
        PlayerPiece h = start();
        Controller c = h.controller;
        Monster m = faceToFace(2);
        m.hp = 1000;
        Game.pauseActors = true;
        p.press(53);
        loss(m);
        // 23 is the hit state, from the combo's normal box.
        assertEquals("a normal box", 23, m.state);
        untilIdle();
        // Stands again: a monster in a hit reaction takes damage but no new state.
        m.state = 20;
        // Command 2 on key 7 (55) puts the hero in state 7, skill 3, whose box is heavy and gives
        // state 24.
        c.hotkeys[2] = 2;
        c.commands[2].frame = 1;
        p.press(55);
        assertEquals(7, h.state);
        loss(m);
        assertEquals("a heavy box", 24, m.state);
        untilIdle();
        Game.pauseActors = false;
        m.state = 25;                        // as a box-4 hit leaves it
        // State 25 is the launched state in the form rows of MoveTables.
        for (int i = 0; i < 100 && m.state == 25; i++) {
            p.frame();
        }
        assertEquals("a box-4 knock-back ends standing", 20, m.state);
        Game.pauseActors = true;

        toMap("Map05", 2, 2);
        Monster b = monster(5);
        b.setPosition(h.posX + 14, h.posY);
        h.dir = 3;
        int hp = b.hp;
        p.press(48);
        p.frames(20);
        // Stage 0 and unchanged hp show the lift did not take the boss.
        assertEquals("a boss is not lifted", 0, h.stage);
        assertEquals(hp, b.hp);

        Game.pauseActors = false;
        b.setPosition(h.posX + 20, h.posY);
        int hits = 0;
        for (int i = 0; i < 600 && hits == 0; i++) {
            p.frame();
            // 10 and 11 are the hero's hit and knocked-down states.
            hits = h.state == 10 || h.state == 11 ? 1 : 0;
        }
        assertEquals("a monster's box staggers the hero", 1, hits);
    }

    @Test
    public void aMonsterMadeToRespawnComesBackAfterItsDeath() {
        PlayerPiece h = start();
        // Spawns kind 0 one tile right of the hero, with the respawn flag set.
        w.spawnMonster(0, h.getCol() / MapView.tileSize + 1, h.getRow() / MapView.tileSize, true);
        Monster m = null;
        for (BaseActor a = w.camera.actors.head; a != null; a = a.next) {
            // The spawned monster is taken as the last monster in the actor list.
            m = a instanceof Monster ? (Monster) a : m;
        }
        int x = m.posX, y = m.posY;
        m.hp = 1;
        h.dir = 3;
        p.press(53);
        for (int i = 0; i < 100 && m.active; i++) {
            p.frame();
        }
        assertFalse("killed", m.active);
        for (int i = 0; i < 400 && !m.active; i++) {
            p.frame();
        }
        assertTrue("back", m.active);
        // The type holds the kind as -(kind + 100), so type -100 reads enemy 0's maxHp.
        assertEquals(EnemyTable.enemies[-(m.type + 100)].maxHp, m.hp);
        assertEquals(x, m.posX);
        assertEquals(y, m.posY);
    }

    @Test
    public void aThrownMonsterHurtsTheMonstersInItsWay() {
        PlayerPiece h = start();
        Monster m = faceToFace(2);
        m.setPosition(h.posX + 14, h.posY);
        // The last monster other than the lifted one is placed 60 px ahead, in the throw's path.
        Monster other = null;
        for (BaseActor a = w.camera.actors.head; a != null; a = a.next) {
            if (a instanceof Monster && a != m) {
                other = (Monster) a;
            }
        }
        other.setPosition(h.posX + 60, h.posY);
        Game.pauseActors = true;
        // Actors are paused only for the lift press, so the other monster does not move before it.
        p.press(48);
        Game.pauseActors = false;
        p.frames(20);
        assertEquals(27, m.state);
        int hp = other.hp;
        p.press(53);
        p.frames(40);
        assertTrue("the flung monster hit the one in its way", other.hp < hp);
    }
}
