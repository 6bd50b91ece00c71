package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * 全局静态数据：屏幕尺寸、字体、按键状态、数据表、弹出层队列、游戏标志和存档槽信息。
 * Game.init 在创建画布之后、创建 MainCanvas 之前调用一次。
 */
public final class Game {
	public static int screenWidth;
	public static int screenHeight;
	/** GameWorld's names for the screen size; set together with screenWidth/screenHeight. */
	public static int screenW;
	public static int screenH;
	public static Font font;
	public static Font bigFont;
	public static int fontHeight;
	/** Pixel step between wrapped text lines. */
	public static int lineHeight;
	/** Height of the name line that UiDraw.drawTextReturnX reports. */
	public static int nameLineHeight;

	// Key bits, set on press and cleared on release or by clearKeys().
	private static final int UP = 1;
	private static final int DOWN = 2;
	private static final int LEFT = 4;
	private static final int RIGHT = 8;
	private static final int FIRE = 16;
	private static final int LEFT_SOFT = 32;
	private static final int RIGHT_SOFT = 64;
	private static final int SLOT0 = 128;
	private static final int SLOT1 = 256;
	private static final int SLOT2 = 512;
	private static final int SLOT3 = 1024;
	private static final int SLOT4 = 2048;
	private static final int SLOT5 = 4096;
	private static final int KEY0 = 8192;
	/**
	 * Key bits held together; several keys can be down at once.
	 */
	private static int keys;

	public static ItemSlot[] items;
	public static Event[] counters;
	public static Hashtable pendingEvents;
	public static TimedWalker[] wanderers;
	public static EnemyInfo[] monsterTypes;
	/** Boss monsters (kinds 4, 5 and 6) shown with the boss HP bar. */
	public static Vector activeMonsters;
	/** Live sprite effects. */
	public static Vector effects;

	/** Popups waiting to be shown, oldest first. */
	public static Vector popups;
	public static GameLayer activeLayer;
	public static int layerTimeout;
	public static long layerShownAt;

	public static boolean inputEnabled;
	public static boolean pauseActors;
	public static boolean paused;
	public static boolean dialogOpen;
	public static boolean menuOpen;
	public static int scrollX;
	public static int scrollY;
	public static int trackedUid;
	public static int heroIndex;
	public static PlayerPiece mainHero;
	public static int runMode;
	public static int runSubMode;
	public static boolean musicOn;

	public static boolean[] saveExists;
	public static String[] saveLine1;
	public static String[] saveLine2;

	/**
	 * Sizes and fonts from the full-screen canvas, the tables, then the data loaders and the save
	 * slot headers.
	 */
	public static void init(Canvas c) {
		// screenW and screenH always equal screenWidth and screenHeight, since both pairs are set
		// here together.
		screenWidth = screenW = c.getWidth();
		screenHeight = screenH = c.getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fontHeight = font.getHeight();
		// Two pixels of gap between wrapped lines: a font 16 pixels high steps lines by 18.
		lineHeight = fontHeight + 2;
		nameLineHeight = fontHeight;
		// Empty until something fills them, so loops over them do nothing at first.
		counters = new Event[0];
		pendingEvents = new Hashtable();
		wanderers = new TimedWalker[0];
		activeMonsters = new Vector();
		effects = new Vector();
		popups = new Vector();
		activeLayer = null;
		inputEnabled = true;
		// Three slots to match GameUtil's three stores. These arrays must exist before
		// GameUtil.readSlots fills them below.
		saveExists = new boolean[3];
		saveLine1 = new String[3];
		saveLine2 = new String[3];
		// The data tables load before the save headers. ItemTable.load also creates Game.items.
		Config.loadSettings();
		EnemyTable.load();
		MissionData.load();
		ItemTable.load();
		DropTable.load();
		Registry.load();
		GameUtil.readSlots();
	}

	/** Called by MainCanvas with the raw key code of a press. */
	public static void keyPressed(int code) {
		// An unmapped key code maps to 0, so it changes no bit.
		keys |= bit(code);
	}

	public static void keyReleased(int code) {
		// Only the released key's bit clears; other held keys stay down.
		keys &= ~bit(code);
	}

	private static int bit(int code) {
		switch (code) {
		case Canvas.KEY_NUM2:
		// The negative codes are device direction, centre and soft keys, mapped alongside the
		// number keys.
		case -1:
			return UP;
		case Canvas.KEY_NUM8:
		case -2:
			return DOWN;
		case Canvas.KEY_NUM4:
		case -3:
			return LEFT;
		case Canvas.KEY_NUM6:
		case -4:
			return RIGHT;
		case Canvas.KEY_NUM5:
		case -5:
			return FIRE;
		case -6:
			return LEFT_SOFT;
		case -7:
			return RIGHT_SOFT;
		case Canvas.KEY_NUM1:
			return SLOT0;
		case Canvas.KEY_NUM3:
			return SLOT1;
		case Canvas.KEY_NUM7:
			return SLOT2;
		case Canvas.KEY_NUM9:
			return SLOT3;
		case Canvas.KEY_STAR:
			return SLOT4;
		case Canvas.KEY_POUND:
			return SLOT5;
		case Canvas.KEY_NUM0:
			return KEY0;
		}
		return 0;
	}

	/** Forgets every key, so a key must be pressed again to count. */
	public static void clearKeys() {
		keys = 0;
	}

	public static boolean upPressed() {
		return (keys & UP) != 0;
	}

	public static boolean downPressed() {
		return (keys & DOWN) != 0;
	}

	public static boolean leftPressed() {
		return (keys & LEFT) != 0;
	}

	public static boolean rightPressed() {
		return (keys & RIGHT) != 0;
	}

	/** Key 5 or the centre key. */
	public static boolean firePressed() {
		return (keys & FIRE) != 0;
	}

	/** Key 5, the centre key or the left soft key. */
	public static boolean isActionPressed() {
		return (keys & (FIRE | LEFT_SOFT)) != 0;
	}

	public static boolean leftSoftPressed() {
		return (keys & LEFT_SOFT) != 0;
	}

	public static boolean rightSoftPressed() {
		return (keys & RIGHT_SOFT) != 0;
	}

	public static boolean isSlot0() {
		return (keys & SLOT0) != 0;
	}

	public static boolean isSlot1() {
		return (keys & SLOT1) != 0;
	}

	public static boolean isSlot2() {
		return (keys & SLOT2) != 0;
	}

	public static boolean isSlot3() {
		return (keys & SLOT3) != 0;
	}

	public static boolean isSlot4() {
		return (keys & SLOT4) != 0;
	}

	public static boolean isSlot5() {
		return (keys & SLOT5) != 0;
	}

	/** Key 0: grab or lift a monster. */
	public static boolean isLift() {
		return (keys & KEY0) != 0;
	}

	/**
	 * Shows the first queued popup when no layer is showing.
	 */
	public static void flushPopups() {
		// Shows at most one popup per call; while a layer is up the queue waits.
		if (activeLayer == null && !popups.isEmpty()) {
			GameLayer layer = (GameLayer) popups.elementAt(0);
			popups.removeElementAt(0);
			layer.activate();
			// Start time of the layer just shown.
			layerShownAt = System.currentTimeMillis();
		}
	}
}
