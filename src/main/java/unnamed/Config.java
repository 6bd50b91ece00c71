/*
 * Holds game-wide settings as static fields with built-in defaults, which loadSettings overwrites
 * from the /setting.ini resource. The file is read whole and split into CRLF-separated lines, then
 * each line into space-separated tokens. A recognised first token sets the matching field from the
 * second token. Any other line of exactly two tokens goes into a private key/value table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class Config {

    /**
     * The "debug" key sets this and showBoxes to the same value; showBoxes makes Frame.draw
     * outline each frame's boxes and bounds.
     */
    public static boolean debug     = false;
    public static boolean showBoxes = false;
    public static boolean usePng    = false;
    public static int     frameLimit= 50;
    public static boolean enabled = false;
    public static String emoSprite = "Emo00";
    public static String taskRole = "task";
    public static String linkName = "fire";

    public Config() {
        super();
    }

    public static void loadSettings() {
        // An IOException while reading is swallowed, so fields already set keep their new values
        // and the rest keep their defaults.
        try {
            DataInputStream input = ImageLoader.openStream("/setting.ini");
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            // Copies the stream one byte at a time until read returns -1, so the whole file is in
            // memory before it is decoded with the platform default charset.
            for (int b = input.read(); b != -1; b = input.read()) {
                read.write(b);
            }
            input.close();
            byte[] buffer = read.toByteArray();
            String[] lines = ImageLoader.split(new String(buffer), "\r\n");
            Vector vecVOC = new Vector();
            Vector vecVOC2 = new Vector();
            Vector vecHERO = new Vector();
            for (int i = 0; i < lines.length; ++i) {
                String[] parts = ImageLoader.split(lines[i], " ");
                // A blank line or a bare key has fewer than two tokens and is skipped.
                if (parts.length < 2) continue;
                if (parts[0].equals("magic")) continue;
                if (parts[0].equals("item")) {
                    itemPrefix = parts[1];
                    continue;
                }
                if (parts[0].equals("enemy")) {
                    enemyPrefix = parts[1];
                    continue;
                }
                if (parts[0].equals("mission")) {
                    missionPrefix = parts[1];
                    continue;
                }
                if (parts[0].equals("npc")) {
                    Config.npcPrefix = parts[1];
                    continue;
                }
                if (parts[0].equals("box")) {
                    boxPrefix = parts[1];
                    continue;
                }
                if (parts[0].equals("map")) {
                    Config.mapName = parts[1];
                    continue;
                }
                // A voc line carries two values, kept at the same index in two parallel vectors.
                if (parts[0].equals("voc")) {
                    vecVOC.addElement(parts[1]);
                    vecVOC2.addElement(parts[2]);
                    continue;
                }
                if (parts[0].equals("hero")) {
                    vecHERO.addElement(parts[1]);
                    continue;
                }
                if(parts[0].equals("roleTask")) {
                	taskRole = parts[1];
                	continue;
                }
                if(parts[0].equals("mapLink")) {
                	linkName = parts[1];
                	continue;
                }
                if(parts[0].equals("roleEmo")) {
                	emoSprite = parts[1];
                	continue;
                }
                if(parts[0].equals("initScript")) {
                	initScript = parts[1];
                	continue;
                }
                if(parts[0].equals("boxSpr")) {
                	boxSprite = parts[1];
                	continue;
                }
                // Any value other than exactly "true" turns debug off, so "TRUE" or "1" count as
                // false.
                if (parts[0].equals("debug")) {
                    if (parts[1].equals("true")) {
                        Config.debug = true;
                        Config.showBoxes = true;
                    } else {
                        Config.debug = false;
                        Config.showBoxes = false;
                    }
                    continue;
                }
                if (parts[0].equals("usePng")) {
                    if (parts[1].equals("true")) {
                        Config.usePng = true;
                    } else {
                        Config.usePng = false;
                    }
                    continue;
                }
                // Unrecognised keys are kept only with exactly two tokens: "speed 4" is stored as
                // speed -> 4, while "speed 4 2" is dropped.
                if (parts.length != 2) continue;
                // A repeated key replaces the earlier value, so the last line wins, as it does for
                // the named fields above.
                Config.settings.put(parts[0], parts[1]);
            }
        }
        catch (IOException iOException) {
        }
    }

    /**
     * These defaults are set when the class initialises, so they are in place before loadSettings
     * runs even though they are declared after it.
     */
    public static String initScript = "init";
    public static String mapName = "map01";
    public static String boxSprite = "Nxz";
    public static String itemPrefix = "Item";
    public static String missionPrefix = "Mission";
    public static String npcPrefix = "Npc";
    public static String enemyPrefix = "Enemy";
    public static String boxPrefix = "Box";
    private static Hashtable settings = new Hashtable();

}
