package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The start script, a monster's follow-up scene and the script reader. */
public class ScriptTest {

    @Test
    public void newGameStartScriptShowsItsLinesThenHandsTheHeroBack() {
        Play p = new Play();
        GameWorld w = p.newGame();
        BaseActor hero = w.getMainHero();
        // The first line is up, without the "D" that marks a dialog line, and holds the hero.
        assertEquals("村长：年轻人，你终于醒了。", Play.shownText());
        int x = hero.posX;
        // While the line is up, ten frames of RIGHT must not move the hero.
        p.hold(Play.RIGHT, 10);
        assertEquals(x, hero.posX);
        // The lines go, then the quest panel waits for a key.
        while (!p.popupsGone(2000) && Game.activeLayer instanceof TaskPanel) {
            p.press(Play.FIRE);
        }
        p.hold(Play.RIGHT, 10);
        assertTrue("the hero walks after the script", hero.posX > x);
    }

    @Test
    public void killedBossRunsItsFollowUpScene() {
        Play p = new Play();
        GameWorld w = p.startPlay();
        GameUtil.changeMap(p.game, "Map00", 2, 16);
        Monster boss = null;
        for (BaseActor a = w.camera.actors.head; a != null; a = a.next) {
            // Monster types are stored as -(index + 100): type -100 is entry 0, type -101 entry 1.
            if (a instanceof Monster && Game.monsterTypes[-(((Monster) a).type + 100)].name.equals("门钉兽")) {
                boss = (Monster) a;
            }
        }
        // One hit is enough; standing 20 px to its left, FIRE attacks it, at most 100 presses.
        boss.hp = 1;
        w.setHeroPosition(boss.posX - 20, boss.posY);
        for (int i = 0; i < 100 && Play.shownText() == null; i++) {
            p.press(Play.FIRE);
        }
        assertEquals("门钉兽倒下了，村子又太平了。", Play.shownText());
        // The scene plays on the boss's map.
        assertEquals("Map00.map", w.camera.mapName);
    }

    @Test
    public void readerTakesDialogLinesAndQuestStepsInOrder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Two actions follow.
        out.writeByte(2);
        // a dialog line: type 1, kind, group, x, y, w, h, then the DialogEvent
        out.writeByte(1);
        out.write(new byte[] { 0, 0, 0, 0, 0, 0, 0, 100, 0, 100 });
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
        // writeUTF puts a two-byte length before the modified UTF-8 bytes.
        out.writeUTF("R小心！");
        // a quest step: kind 1 (finish), mission 0, x = 300 gold
        out.writeByte(2);
        out.writeByte(1);
        out.writeByte(0);
        out.writeShort(300);
        out.write(new byte[] { 0, 0, 0, 100, 0, 100 });
        // The loader needs a world for ctx.level; popups are cleared so only the dispatched line
        // can be on screen.
        new Play().newGame();
        Game.popups.removeAllElements();
        Game.activeLayer = null;
        ActionList list = new ActionList();
        LoadContext ctx = new LoadContext();
        ctx.level = GameWorld.instance.camera;
        list.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), ctx);
        assertTrue(list.actions[0] instanceof DialogAction);
        // The quest step is read as a WaitAction that keeps its kind and amount.
        assertTrue(list.actions[1] instanceof WaitAction);
        assertEquals(1, list.actions[1].kind);
        assertEquals(300, list.actions[1].x);
        ((DialogAction) list.actions[0]).event.dispatch();
        // "D" marks the line; an "R" after it still makes it red.
        assertEquals("小心！", Play.shownText());
    }
}
