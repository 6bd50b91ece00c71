/*
 * Tests the world's map rules directly, with no menus involved. Three tests build a Play and reach
 * free play with startPlay, then move the hero or queue map loads through ObjectList and run
 * frames, reading the camera's map name, banner, zones and actor list. One test exercises the
 * HeroHandler linked list on its own with Chest actors.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules under the world's jobs (camera clamping is in WorldTest's walk): zone entry, queued map changes, the actor list and the map reader. */
public class MapTest {
    @Test
    public void aZoneTakesTheHeroOnlyFromInsideItsBounds() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        Zone zone = (Zone) w.camera.zones.elementAt(0);
        BaseActor hero = w.getMainHero();
        // One pixel left of the bounds, then at y plus height: neither position enters, so the
        // bounds exclude their far edge.
        hero.setPosition(zone.bounds.x - 1, zone.bounds.y);
        p.frame();
        hero.setPosition(zone.bounds.x, zone.bounds.y + zone.bounds.height);
        p.frame();
        assertEquals("Map01.map", w.camera.mapName);
        // One pixel inside the bottom edge enters; the target tile coordinates are multiplied by
        // 16 to give pixel positions.
        hero.setPosition(zone.bounds.x, zone.bounds.y + zone.bounds.height - 1);
        p.frame();
        assertEquals(zone.target + ".map", w.camera.mapName);
        assertEquals(zone.targetX * 16, hero.posX);
        assertEquals(zone.targetY * 16, hero.posY);
    }

    @Test
    public void aQueuedMapChangeIsEnteredAtTheNextFrameOnceTheScreenStopsJolting() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        BaseActor hero = w.getMainHero();
        // push only queues the load, so the current map stays in place until a frame runs.
        ObjectList.push(ObjectList.load("/Map02.map", hero, false));
        assertEquals("Map01.map", w.camera.mapName);
        // A nonzero scrollX holds the change back, and the next frame with scrollX at 0 enters it
        // and empties the registry.
        Game.scrollX = 3;
        p.frame();
        assertEquals("Map01.map", w.camera.mapName);
        Game.scrollX = 0;
        p.frame();
        assertEquals("Map02.map", w.camera.mapName);
        assertEquals(0, ObjectList.registry.size());
        assertEquals("the heroes keep their place", 5 * 16, hero.posX);
        assertSame(hero, w.camera.actors.head);
    }

    @Test
    public void anActorThatLeavesTheListDuringTheWalkLetsTheWalkGoOn() {
        // Three chests; b is removed while the walk stands on it, and the walk still reaches c
        // through b.next, for three visits.
        HeroHandler list = new HeroHandler();
        BaseActor a = new Chest(), b = new Chest(), c = new Chest();
        list.add(a);
        list.add(b);
        list.add(c);
        int seen = 0;
        for (BaseActor x = list.head; x != null; x = x.next) {
            if (x == b) {
                list.remove(b);
            }
            seen++;
        }
        assertEquals(3, seen);
        assertSame(c, a.next);
        assertSame(a, c.prev);
        // After c, the tail, is removed, d is appended right after a, so removal also updates the
        // tail.
        list.remove(c);
        BaseActor d = new Chest();
        list.add(d);
        assertSame(d, a.next);
        assertSame(a, d.prev);
    }

    @Test
    public void aMapThatCannotBeReadLeavesTheCurrentMap() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        BaseActor hero = w.getMainHero();
        BaseActor second = w.camera.actors.head.next;
        // Map51 cannot be read, so the map name, banner, actor order and single zone must all be
        // the ones from before.
        ObjectList.enter(ObjectList.load("/Map51.map", hero, false));
        assertEquals("Map01.map", w.camera.mapName);
        assertEquals("村外草地", w.camera.banner);
        assertSame(hero, w.camera.actors.head);
        assertSame(second, hero.next);
        assertEquals(1, w.camera.zones.size());
        // Running a few frames shows that the world still updates and paints after the failed
        // load.
        p.frames(3);
    }
}
