/*
 * Loads every enemy type from the /EnemyProperty.bin resource into enemies and hands the same
 * array to Game.monsterTypes. The stream holds a length-prefixed run of bytes, then a record
 * count, then one fixed-order record per enemy.
 */
package unnamed;

import java.io.DataInputStream;

public final class EnemyTable {
 
    private static int[] data;
    public static EnemyInfo[] enemies;

    public static void load() {
        String s = "/EnemyProperty.bin";
        try {
            int i = 0;
            // s.getClass() is String.class, which resolves the leading-slash path from the
            // resource root.
            DataInputStream in = new DataInputStream(s.getClass().getResourceAsStream(s));
            EnemyTable.data = new int[in.readInt()];
            i = 0;
            while (i < EnemyTable.data.length) {
                // readByte is signed, so each stored value lies in -128..127.
                EnemyTable.data[i] = in.readByte();
                ++i;
            }
            EnemyTable.enemies = new EnemyInfo[in.readInt()];
            i = 0;
            while (i < EnemyTable.enemies.length) {
                EnemyInfo enemyInfo = new EnemyInfo();
                enemyInfo.typeId = in.readInt();
                enemyInfo.form = in.readInt();
                enemyInfo.name = in.readUTF();
                enemyInfo.spritePath = in.readUTF();
                enemyInfo.maxHp = in.readInt();
                enemyInfo.mp = in.readInt();
                enemyInfo.minAttack = in.readInt();
                enemyInfo.armor = in.readInt();
                enemyInfo.critChance = in.readInt();
                enemyInfo.minExp = in.readInt();
                enemyInfo.gold = in.readInt();
                enemyInfo.drop = in.readInt();
                enemyInfo.level = in.readInt();
                // Two ints in each record are read and discarded only to keep the stream aligned
                // with the next field.
                in.readInt();
                in.readInt();
                enemyInfo.flags = in.readInt();
                enemyInfo.maxAttack = in.readInt();
                enemyInfo.maxExp = in.readInt();
                enemyInfo.interval = in.readInt();
                enemyInfo.sightRange = in.readInt();
                enemyInfo.chaseRange = in.readInt();
                enemyInfo.attackRange = in.readInt();
                enemyInfo.range = in.readInt();
                enemyInfo.srcX = in.readInt();
                enemyInfo.dropIds = in.readUTF();
                enemyInfo.dropChances = in.readUTF();
                enemyInfo.nextScene = in.readUTF();
                EnemyTable.enemies[i] = enemyInfo;
                ++i;
            }
            // Reached only after every record reads; an earlier exception leaves Game.monsterTypes
            // unchanged while enemies may hold a partly filled array.
            Game.monsterTypes = EnemyTable.enemies;
            in.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
