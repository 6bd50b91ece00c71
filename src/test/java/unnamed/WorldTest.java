/*
 * Starts new games through the Play harness and checks the world from the screen and from its
 * fields. It covers the start map, the hero and HUD, camera clamping, zones that change the map
 * and music, weather over the play area, chests and a timed walker. Pixel checks read Play.screen,
 * the 240 by 320 image of the last frame painted, so a frame must run after any change. Keys are
 * sent as raw codes, as ShellTest maps them: 50 up, 56 down, 52 left, 54 right and 53 fire.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The world's jobs from a new game: start map, walking, zones, weather, chests and walkers. */
public class WorldTest {
    private static int rgb(Play p, int x, int y) {
        int[] px = new int[1];
        // The alpha byte is masked off so colours compare as 0xRRGGBB.
        p.screen.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    /** Pixels of one colour in the play area below the HUD; rain streaks and snow flakes are white. */
    private static int pixels(Play p, int colour) {
        int[] px = new int[240 * 150];
        // Only the strip from row 100, 150 rows tall, is counted.
        p.screen.getRGB(px, 0, 240, 0, 100, 240, 150);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xffffff) == colour) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void newGameOpensTheStartMapWithItsScriptHeroAndHud() {
        Play p = new Play();
        GameWorld w = p.newGame();
        assertNotNull("the start script's first line is up", Play.shownText());
        p.startPlay();
        // One more frame paints the mini map and banner that are read below.
        p.frame();
        assertEquals(Config.mapName, w.camera.mapName);
        assertEquals("Map01.map", w.camera.mapName);
        BaseActor hero = w.getMainHero();
        // The hero starts on tile (5, 12) and tiles are 16 px, so he stands at (80, 192).
        assertEquals(5 * 16, hero.posX);
        assertEquals(12 * 16, hero.posY);
        assertSame(hero, w.camera.actors.head);
        // mini map at the top right, 2 px a tile: a free cell, and the hero's blue dot on his tile
        assertEquals(0xa0a0a0, rgb(p, 240 - 30 * 2 + 4, 4));
        assertEquals(0x0000ff, rgb(p, 240 - 30 * 2 + 5 * 2, 12 * 2));
        int[] banner = new int[64 * Game.fontHeight];
        // The banner is searched in a 64-px-wide band at row 40, one font height tall. A single
        // pure white pixel is enough.
        p.screen.getRGB(banner, 0, 64, 0, 40, 64, Game.fontHeight);
        boolean white = false;
        for (int i = 0; i < banner.length; i++) {
            white |= (banner[i] & 0xffffff) == 0xffffff;
        }
        assertTrue("the banner's white letters", white);
    }

    @Test
    public void holdingTheWalkKeysWalksAndTheCameraStopsAtTheMapEdges() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        BaseActor hero = w.getMainHero();
        MapView c = w.camera;
        p.hold(54, 10).frame();
        // Ten frames of right at 8 px a frame give 80 + 80 = 160. The camera keeps the hero at
        // screen column 120, so camX is 40.
        assertEquals(5 * 16 + 10 * 8, hero.posX);
        assertEquals(hero.posX - 120, c.camX);
        // A hundred frames each of down and right push past the far corner. The hero is clamped to
        // the map size, and the camera to the map size less the screen.
        p.hold(56, 100);
        p.hold(54, 100);
        assertEquals(c.mapWidth, hero.posX);
        assertEquals(c.mapHeight, hero.posY);
        assertEquals(c.mapWidth - 240, c.camX);
        assertEquals(c.mapHeight - 320, c.camY);
        p.hold(52, 100);
        p.hold(50, 100);
        assertEquals(0, hero.posX);
        // Walking up stops at y 25, not 0, while walking left reaches x 0.
        assertEquals(25, hero.posY);
        assertEquals(0, c.camX);
        assertEquals(0, c.camY);
    }

    @Test
    public void aZoneTakesTheHeroToItsMapAndTheMusicFollows() throws Exception {
        Play p = new Play();
        GameWorld w = p.startPlay();
        Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        // Music is turned on only inside the try block, and the finally block turns it off again
        // for the other tests.
        Game.musicOn = true;
        try {
            Object before = player.get(null);
            // Forty-eight frames of right reach the zone. The map changes only on the next frame,
            // so it still reads Map01 here.
            p.hold(54, 48);
            assertEquals("Map01.map", w.camera.mapName);
            p.frame();
            assertEquals("Map02.map", w.camera.mapName);
            assertEquals(2 * 16, w.getMainHero().posX);
            assertEquals(12 * 16, w.getMainHero().posY);
            // The player object held in the static field must change, which shows that a track was
            // started for the new map.
            assertNotSame("a new track was started for the new map", before, player.get(null));
        } finally {
            Game.musicOn = false;
        }
    }

    @Test
    public void rainSnowAndFogShowOnTheirMaps() {
        Play p = new Play();
        p.startPlay();
        p.frames(3);
        // The start map supplies baselines: its white pixel count and its pixels of the grass
        // colour.
        int clear = pixels(p, 0xffffff);
        int grass = pixels(p, 0x283c1e);
        GameUtil.changeMap(p.game, "Map00", 3, 16);
        p.popupsGone(500);
        p.frames(3);
        // Rain must add over 100 white pixels and snow over 30.
        assertTrue("rain", pixels(p, 0xffffff) > clear + 100);
        GameUtil.changeMap(p.game, "Map05", 28, 36);
        p.popupsGone(500);
        p.frames(3);
        assertTrue("snow", pixels(p, 0xffffff) > clear + 30);
        GameUtil.changeMap(p.game, "Map03", 2, 12);
        p.popupsGone(500);
        p.frames(3);
        // Fog must leave less than a tenth of the grass pixels showing.
        assertTrue("fog", pixels(p, 0x283c1e) < grass / 10);
    }

    @Test
    public void aChestOpensOnceListsItsGoldAndItsItemsFlyToTheHero() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        Controller hero = ((PlayerPiece) w.getMainHero()).controller;
        p.hold(54, 10);
        p.hold(50, 8);
        // Ten frames of right then eight of up put the hero at the chest, and 53 opens it.
        p.press(53);
        assertTrue(Game.activeLayer instanceof RewardDialog);
        int gold = hero.gold;
        assertTrue(gold >= 20 && gold <= 40);
        assertEquals(2, w.dropList.effects.size());
        // Zeroing layerShownAt ends the reward dialog's time, so the next frame removes it before
        // the chest is tried again.
        Game.layerShownAt = 0;
        p.frame();
        p.press(53);
        assertEquals("箱子是开着的", Play.shownText());
        assertEquals(gold, hero.gold);
        p.popupsGone(500);
        p.frames(30);
        // the first pick-up opens the tutorial, which may hold the other item where it lies
        String first = ((TextBubble) w.messageBoard.entries.elementAt(0)).text;
        // The two items may be picked up in either order, so the first message decides which
        // item's count is checked.
        int got = first.equals("获得" + Game.items[0].name) ? 0 : 1;
        assertEquals("获得" + Game.items[got].name, first);
        assertEquals(1, Game.items[got].count);
    }

    @Test
    public void aWalkerShowsWhereTheMapPutsItAndGoesItsWay() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        GameUtil.changeMap(p.game, "Map00", 10, 10);
        // Entering Map00 shows wanderer 0, id 41, on tile (10, 8).
        TimedWalker walker = Game.wanderers[0];
        assertEquals(41, walker.id);
        assertTrue(walker.visible);
        assertEquals(10 * 16, walker.posX);
        assertEquals(8 * 16, walker.posY);
        p.popupsGone(500);
        p.frames(5);
        // Within five frames it moves left and down.
        assertTrue("flies off down-left", walker.posX < 10 * 16 && walker.posY > 8 * 16);
        p.frames(200);
        // After 200 more frames the walker must be gone from the map's actor list.
        for (BaseActor a = w.camera.actors.head; a != null; a = a.next) {
            assertNotSame("gone from the map once out of view", walker, a);
        }
    }
}
