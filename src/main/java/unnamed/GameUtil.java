package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * 对话与脚本、任务、存档读档的静态工具：提示消息和对话进入 Game 的弹出层队列；开场脚本和后续剧情由
 * ActionList 读入并逐条执行；三个存档位（存档一、存档二、自动存档）各是一个记录仓库。
 */
public final class GameUtil {
    /** Record store of each slot: save 1, save 2 and the auto-save. */
    private static final String[] STORES = { "save1", "save2", "autosave" };

    /** The quest of each mission, made on first use; null until then and after a new game. */
    private static Quest[] quests;

    /** Queues a message popup and shows it when no layer is up. */
    public static void showMessage(String msg, boolean fixed) {
        // fixed is passed on to the popup unchanged.
        Game.popups.addElement(new MessagePopup(msg, fixed));
        Game.flushPopups();
    }

    /**
     * Holds the monsters while dialog id (MainCanvas.dialogId) is up: the hero's special turns it on
     * every frame of its cast and off when it ends, so setting the flag again is harmless.
     */
    public static void setDialogOpen(int id, boolean on) {
        // id is not kept. One flag covers every dialog, so the latest call wins.
        Game.dialogOpen = on;
    }

    /**
     * Queues one dialog line, as Chest does for its messages; kind is the line's box type. The
     * speaker is null for every line the scripts show.
     */
    public static void show(String speaker, int kind, String text) {
        Game.popups.addElement(new MessagePopup(text, kind, true));
        Game.flushPopups();
    }

    /**
     * Starts a new game's story: the quests start untaken, then the start script ("/" + script)
     * runs. The only caller passes 0, 0 for x and y, which are not used.
     */
    public static void begin(MainCanvas c, String script, int x, int y) {
        // Dropping the quests makes getQuest build them afresh for the new game.
        quests = null;
        runScript("/" + script);
    }

    /**
     * Runs a script resource: its ActionList is read and every action done in order. A dialog line
     * is queued; the popups then show one after another. A quest step of kind 0 opens the quest
     * panel of mission group, which the player takes with a confirm key; kind 1 finishes that
     * quest.
     */
    public static void runScript(String path) {
        LoadContext ctx = new LoadContext();
        // Scripts load against the running world, so GameWorld.instance must already exist.
        ctx.level = GameWorld.instance.camera;
        ActionList list = new ActionList();
        try {
            // A missing script arrives as an empty stream. A read failure returns before any
            // action runs.
            DataInputStream in = ImageLoader.openStream(path);
            list.load(in, ctx);
            in.close();
        } catch (IOException e) {
            System.out.println("脚本读取失败:" + path);
            return;
        }
        // Actions run in file order, so their popups queue and show in that order.
        for (int i = 0; i < list.actions.length; i++) {
            ScriptAction action = list.actions[i];
            if (action instanceof DialogAction) {
                ((DialogAction) action).event.dispatch();
            } else if (action.kind == 0) {
                TaskPanel panel = new TaskPanel(action.group);
                // The panel stays until the player takes the quest, and holds the world meanwhile.
                panel.setTimeout(-1);
                panel.blocking = true;
                Game.popups.addElement(panel);
                Game.flushPopups();
            } else {
                // A finished quest is marked with claimed 2.
                getQuest(action.group).claimed = 2;
                // The finishing step's x is the gold the quest pays.
                ((PlayerPiece) GameWorld.instance.getMainHero()).controller.addGold(action.x);
            }
        }
    }

    /**
     * Hit sound on an attack frame: sound id for the given number of frames, only while music is
     * on. flag is not used.
     */
    public static void playHitSound(int id, int flag, int frames) {
        if (Game.musicOn) {
            try {
                // The note is 60 + id. Length in ms is frames * Config.frameLimit, so 2 frames at
                // 80 give 160 ms. 100 is full volume. A failed tone is ignored so the frame goes
                // on.
                Manager.playTone(60 + id, frames * Config.frameLimit, 100);
            } catch (Exception e) {
            }
        }
    }

    /** Swing sound on a swing or launch frame: one frame long, two when longer is 1. */
    public static void playSwingSound(int id, int flag, int longer) {
        // longer 0 gives one frame, 1 gives two.
        playHitSound(id, flag, 1 + longer);
    }

    /**
     * Enters a map ("Map05" style, no ".map") from the map picker or a zone exit, with the hero on
     * tile (col, row).
     */
    public static void changeMap(MainCanvas c, String map, int col, int row) {
        GameWorld world = GameWorld.instance;
        // "Map05" is read from "/Map05.map".
        ObjectList.enter(ObjectList.load("/" + map + ".map", world.getMainHero(), false));
        // Tiles become pixels: column 3 with a tileSize of 16 is x 48. The camera is centred on
        // the same point.
        world.setHeroPosition(col * MapView.tileSize, row * MapView.tileSize);
        world.camera.centerOn(col * MapView.tileSize, row * MapView.tileSize);
        if (Game.musicOn) {
            c.playMusic();
        }
    }

    /**
     * Writes the running game into slot: the two lines both save screens show (the map's banner
     * and the hero's level), the world's state (hero, map and place), then the hero's data and the
     * quests.
     */
    public static void saveGame(MainCanvas c, int slot) {
        GameWorld world = GameWorld.instance;
        Controller hero = ((PlayerPiece) world.getMainHero()).controller;
        String line1 = world.camera.banner;
        String line2 = "等级 " + hero.level;
        SaveWriter out = new SaveWriter();
        // Write order must match loadSlot's read order field for field. Any change needs both
        // sides and breaks older saves.
        out.writeUTF(line1);
        out.writeUTF(line2);
        world.saveState(out);
        out.writeInt(hero.hp);
        out.writeInt(hero.mp);
        out.writeInt(hero.exp);
        out.writeInt(hero.level);
        out.writeInt(hero.gold);
        for (int i = 0; i < hero.hotkeys.length; i++) {
            out.writeInt(hero.hotkeys[i]);
        }
        for (int i = 0; i < hero.commands.length; i++) {
            out.writeInt(hero.commands[i].frame);
        }
        for (int i = 0; i < hero.equipped.length; i++) {
            out.writeInt(hero.equipped[i]);
        }
        for (int i = 0; i < hero.unlockedMaps.length; i++) {
            out.writeBoolean(hero.unlockedMaps[i]);
        }
        out.writeInt(hero.mapIndex);
        for (int i = 0; i < Game.items.length; i++) {
            out.writeInt(Game.items[i].count);
        }
        for (int i = 0; i < MissionData.missions.length; i++) {
            out.writeInt(getQuest(i).claimed);
        }
        byte[] data = out.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(STORES[slot], true);
            // Each store holds one record, id 1. The first save adds it and later saves overwrite
            // it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("存档失败:" + e);
            return;
        }
        // Headers change only after the record was written.
        Game.saveExists[slot] = true;
        Game.saveLine1[slot] = line1;
        Game.saveLine2[slot] = line2;
    }

    /** Continues the game saved in slot: a new world is built, then filled as saveGame wrote it. */
    public static void loadSlot(MainCanvas c, int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORES[slot], false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The two header lines are skipped here; readSlots shows them.
            in.readUTF();
            in.readUTF();
            // A default world is built first, then loadState overwrites its state.
            GameWorld world = new GameWorld(c);
            world.initDefaultStart();
            world.init();
            // Quests are reset before their claimed values are read, so none carry over from the
            // running game.
            quests = null;
            world.loadState(in);
            Controller hero = ((PlayerPiece) world.getMainHero()).controller;
            hero.hp = in.readInt();
            hero.mp = in.readInt();
            hero.exp = in.readInt();
            hero.level = in.readInt();
            hero.gold = in.readInt();
            for (int i = 0; i < hero.hotkeys.length; i++) {
                hero.hotkeys[i] = in.readInt();
            }
            for (int i = 0; i < hero.commands.length; i++) {
                hero.commands[i].frame = in.readInt();
            }
            for (int i = 0; i < hero.equipped.length; i++) {
                hero.equipped[i] = in.readInt();
            }
            for (int i = 0; i < hero.unlockedMaps.length; i++) {
                hero.unlockedMaps[i] = in.readBoolean();
            }
            hero.mapIndex = in.readInt();
            // The potion keys' cooldowns show the bound potions.
            if (hero.hotkeys[4] != -1) {
                hero.hpPotion.id = hero.hotkeys[4];
            }
            if (hero.hotkeys[5] != -1) {
                hero.mpPotion.id = hero.hotkeys[5];
            }
            for (int i = 0; i < Game.items.length; i++) {
                Game.items[i].count = in.readInt();
            }
            for (int i = 0; i < MissionData.missions.length; i++) {
                getQuest(i).claimed = in.readInt();
            }
            // Refreshed only after every item count is read.
            hero.refreshItems();
            c.switchScreen(world, -1, false, false, true);
        } catch (Exception e) {
            System.out.println("读档失败:" + e);
        }
    }

    /** The quest of mission index, made from its MissionData entry on first use. */
    public static Quest getQuest(int index) {
        // Sized from MissionData on first use, so MissionData.load must have run already.
        if (quests == null) {
            quests = new Quest[MissionData.missions.length];
        }
        if (quests[index] == null) {
            MissionEntry mission = MissionData.missions[index];
            quests[index] = new Quest(index, 0, mission.name, mission.description);
        }
        return quests[index];
    }

    /** Fills Game.saveExists, saveLine1 and saveLine2 from the head of each slot's record. */
    public static void readSlots() {
        // STORES has three entries, matching the three-slot arrays from Game.init.
        for (int i = 0; i < STORES.length; i++) {
            try {
                RecordStore store = RecordStore.openRecordStore(STORES[i], false);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // The record bytes are already copied, so the store can close before they are
                // read.
                store.closeRecordStore();
                Game.saveLine1[i] = in.readUTF();
                Game.saveLine2[i] = in.readUTF();
                Game.saveExists[i] = true;
            } catch (Exception e) {
                // No store yet: the slot is empty.
                Game.saveExists[i] = false;
            }
        }
    }
}
