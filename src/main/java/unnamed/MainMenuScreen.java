/*
 * Runs a title-and-menu screen as one integer state machine. update() reads keys and changes
 * state, and render(Graphics) draws that state; render also advances the intro and scroll
 * counters. The constructor loads the intro images and pre-wraps two text blocks, and init()
 * builds the menu sprites that every state from 2 upward draws. State 0 shows a timed logo, then a
 * sound prompt, then a table-driven intro. The intro ends in state 20, which hands over to the
 * seven-entry cycle of states 2 to 8. Sub-screens opened from that cycle return to their entry on
 * the right soft key, and release() drops the menu sprites before the new-game or load path takes
 * over.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Screen by switching on the public state field in both update() and render(), so the
 * two switches must keep the same state numbers.
 */
public final class MainMenuScreen implements Screen {
    /**
     * Intro frames indexed by the second value of each introFrames pair: entries 0 to 5 come from
     * numbered files and 6 and 7 from two extra files.
     */
    private Image[] logoImages;
    /**
     * Animated backdrop for states 2 to 10 and 20; it exists only between init() and release().
     */
    private AnimSprite backgroundSprite;
    private Image selectorImage;
    /**
     * Bar drawn at the bottom of the menu states; the selector strip is clipped over it.
     */
    private AnimSprite bottomBarSprite;
    /**
     * Frame for the save-slot screen; its boxes 0 to 6 give the anchor positions for the title,
     * the slot names and the slot details.
     */
    private AnimSprite saveMenuSprite;
    private AnimSprite slotCursorSprite;
    private TextPainter textRenderer;
    /**
     * Selected save slot, clamped to 0..2 without wrapping; reset to 0 each time state 9 is
     * entered.
     */
    private int saveSlotIndex;
    private MainCanvas gameCanvas;
    /**
     * Screen state: 0 intro, 2 to 8 menu entries, 9 save slots, 10 music option, 11 paged
     * helpLines, 12 scrolling aboutLines, 13 exit confirmation, 14 to 16 end and music prompts, 20
     * backdrop animation, 21 and 22 closing image screen.
     */
    public int state;
    private AnimSprite musicMenuSprite;
    private AnimSprite optionCursorSprite;
    /**
     * Choice on the music screen, wrapping between 0 (on) and 1 (off); it is not reset, so the
     * screen reopens on the last choice.
     */
    private int optionIndex;
    /**
     * Nothing in this class sets it false, so once the logo and prompt phases end, state 0 always
     * runs the intro table.
     */
    private static boolean introPlaying = true;
    /**
     * Static, so the logo phase plays once per class load even if another MainMenuScreen is
     * constructed.
     */
    private static boolean showLogoFirst = true;
    /**
     * Static like showLogoFirst; any fire, action or right soft key in state 0 clears it, even a
     * press made during the logo phase.
     */
    private static boolean showSoundAsk = true;
    private Image logoImage;
    private Image logo2Image;
    private Image soundAskImage;
    private Image backgroundImage;
    /**
     * Loaded with the intro images but not cleared when the intro ends, because states 21 and 22
     * draw it later.
     */
    private Image lastImage;
    /**
     * Intro layout constants: [0] and [1] offset from the backdrop's top-left, [2] is a width
     * shared among three columns, and half of [3] is added to every y.
     */
    private int[] introOffsets;
    // Each row holds three (yOffset, logoImages index) pairs; an index of -1 draws nothing.
    private int[][] introFrames;
    /**
     * Shared counter: it counts render calls during the logo phase and then indexes introFrames
     * rows, so it is zeroed between the two uses.
     */
    private int introFrame;
    /**
     * Slows the intro so a row stays on screen for several render calls; the intro trace in
     * render() gives the cadence.
     */
    private int frameTick;
    /**
     * Set by the constructor, so it refers to the most recently built screen.
     */
    public static MainMenuScreen instance;
    /**
     * True only after the exit confirmation; it makes the right soft key in states 21 and 22 quit
     * instead of going back, and changes that key's label.
     */
    private boolean exitMode;
    /**
     * Wrapped lines built once by buildAboutLines() and scrolled in state 12.
     */
    private static String[] aboutLines;
    /**
     * Y of the first scrolling line; it starts one line above the bottom margin and falls by
     * aboutScrollSpeed on every state-12 render.
     */
    private int aboutScrollY;
    private int aboutScrollSpeed;
    private static String[] helpLines;
    /**
     * Static margins in pixels, used by both the wrap widths and the draw positions, so changing
     * them changes the page count too.
     */
    private static int textMargin = 25;
    private static int topMargin = 10;
    /**
     * Current help page, clamped to 0..helpPageCount-1 and reset to 0 when leaving state 11.
     */
    private int helpPage;
    /**
     * Set as a side effect of buildHelpLines(); it must use the same lines-per-page formula as the
     * state-11 render.
     */
    private static int helpPageCount;
    /**
     * Loads every intro image from the constructor. If any load throws, the stack trace is printed
     * and the remaining loads are skipped, so those fields stay null on a first build.
     */
    private void loadImages() {
        try {
            logoImage = ImageLoader.loadImage("/gameLogo.png");
            logo2Image = ImageLoader.loadImage("/logo2.png");
            soundAskImage = ImageLoader.loadImage("/soundAsk.png");
            backgroundImage = ImageLoader.loadImage("/bg1.png");
            // Eight slots: 0 to 5 in the loop below, then 6 and 7 from separate files.
            logoImages = new Image[8];
            int i = 0;
            for (; i <= 5; i++) {
                logoImages[i] = ImageLoader.loadImage("/logo" + i + ".png");
            }
            logoImages[6] = ImageLoader.loadImage("/logo51.png");
            logoImages[7] = ImageLoader.loadImage("/logo52.png");
            lastImage = ImageLoader.loadImage("/last.png");
            // Starting state is 0, so the first render shows the logo phase.
            state = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs Game.font, screen size and lineHeight already set, because the text wrapping and the
     * scroll start below read them.
     */
    public MainMenuScreen(MainCanvas g) {
        // Used only by the intro render; see the x and y trace there.
        introOffsets = new int[] {
            0xC,
            0x59,
            0x94,
            0x60
        };
        introFrames = new int[][] {
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0,
                2,
                0,
                0,
                0,
                1
            },
            {
                0xB,
                2,
                0xB,
                0,
                0xB,
                1
            },
            {
                0,
                -1,
                0,
                -1,
                0,
                -1
            },
            {
                0,
                -1,
                0,
                5,
                0,
                -1
            },
            {
                0,
                -1,
                0,
                -1,
                0,
                -1
            },
            {
                0,
                -1,
                0,
                5,
                -2,
                6
            },
            {
                -2,
                6,
                0,
                -1,
                -2,
                7
            },
            {
                -2,
                7,
                0,
                5,
                -2,
                6
            },
            {
                -2,
                6,
                0,
                -1,
                -2,
                7
            },
            {
                0,
                -1,
                0,
                5,
                0,
                -1
            },
            {
                0,
                -1,
                0,
                -1,
                0,
                -1
            },
            {
                0,
                -1,
                0,
                5,
                -2,
                6
            },
            {
                -2,
                6,
                0,
                -1,
                -2,
                7
            },
            {
                -2,
                7,
                0,
                5,
                -2,
                6
            },
            {
                -2,
                6,
                0,
                -1,
                -2,
                7
            },
            {
                0,
                -1,
                0,
                5,
                0,
                -1
            },
            {
                0,
                -1,
                0,
                -1,
                0,
                -1
            },
            {
                0,
                -1,
                0,
                5,
                -2,
                6
            },
            {
                -2,
                6,
                0,
                -1,
                -2,
                7
            },
            {
                -2,
                7,
                0,
                5,
                -2,
                6
            },
            {
                -2,
                6,
                0,
                -1,
                -2,
                7
            },
            {
                0,
                -1,
                0xB,
                2,
                0,
                5
            },
            {
                0,
                5,
                4,
                2,
                0,
                -1
            },
            {
                0,
                -1,
                -4,
                2,
                0,
                5
            },
            {
                0xB,
                3,
                0,
                2,
                0,
                -1
            },
            {
                -4,
                3,
                0,
                2,
                0,
                5
            },
            {
                0,
                4,
                0,
                2,
                0xB,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            },
            {
                0,
                4,
                0,
                2,
                0,
                3
            }
        };
        // Starting at 1 makes the first row change happen one render sooner than the later ones.
        frameTick = 1;
        exitMode = false;
        // Example: screenHeight 320, topMargin 10 and lineHeight 20 give 290, so the scroll starts
        // near the bottom.
        aboutScrollY = Game.screenHeight - topMargin - Game.lineHeight;
        aboutScrollSpeed = 2;
        introFrame = 0;
        gameCanvas = g;
        // Publishes this screen before the images load, so instance is non-null even if loading
        // fails.
        instance = this;
        loadImages();
        // Both arrays are static, so a later instance rebuilds them with the current font and
        // screen size.
        helpLines = buildHelpLines();
        aboutLines = buildAboutLines();
    }
    /**
     * Splits the embedded text at each "|" into paragraphs, wraps each one to the screen, and
     * computes the page count from the result.
     */
    private static String[] buildHelpLines() {
        String text = "|\u4e00.\u6e38\u620f\u7b80\u4ecb|\u8fd9\u662f\u4e00\u6b3e\u52a8\u4f5c\u89d2\u8272\u626e\u6f14\u6e38\u620f\u3002\u626e\u6f14\u4f20\u8bf4\u4e2d\u82f1\u96c4\u7684\u89d2\u8272\u4e0e\u5176\u4ed6\u5c0f\u8bf4\u4e2d\u7684\u4eba\u7269\u4e00\u8d77\u5f81\u670d\u5145\u6ee1\u897f\u65b9\u5947\u5e7b\u8272\u5f69\u7684\u6e38\u620f\u4e16\u754c\u3002\u6e38\u620f\u7d27\u8ddf\u7740\u5c0f\u8bf4\u5267\u60c5\u53d1\u5c55\uff0c\u6bcf\u8fc7\u4e00\u4e2a\u7ae0\u8282\u5c31\u6709\u65b0\u7684\u5267\u60c5\u51fa\u73b0\u3002|\u4e8c.\u64cd\u4f5c\u65b9\u6cd5|1.\u5de6\u8f6f\u952e:\u786e\u5b9a\u548c\u67e5\u770b\u4eba\u7269\u5c5e\u6027\u3002|2.\u53f3\u8f6f\u952e:\u8fd4\u56de\u548c\u6e38\u620f\u7cfb\u7edf\u8bbe\u7f6e\u3002|3.2\u30014\u30016\u30018\u952e\u6216\u5bfc\u822a\u952e\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8\u3002|4.\u63095\u952e\u53ef\u4ee5\u8fdb\u884c\u666e\u901a\u653b\u51fb\u6216\u8005\u786e\u8ba4\u3002|5.\u5982\u679c\u6218\u6597\u5730\u56fe\u4e2d\uff0c\u5c4f\u5e55\u4e0b\u65b9\u7684\u65b9\u683c\u5df2\u7ecf\u8bbe\u7f6e\u597d\u6280\u80fd\u6216\u9053\u5177\uff0c\u90a3\u4e48\u6309\u76f8\u5173\u7684\u6309\u952e1\u30013\u30017\u30019\u53ef\u4ee5\u53d1\u51fa\u6280\u80fd;*\u3001#\u952e\u53ef\u4ee5\u4f7f\u7528\u9053\u5177\u3002|6.\u6218\u6597\u5730\u56fe\u4e2d0\u952e\u5bf9\u5e94\u53ef\u4ee5\u4e3e\u8d77\u602a\u7269\u3002|\u4e09.\u6218\u6597\u8bf4\u660e|1.\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u7ea2\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u751f\u547d\uff0c\u53d7\u5230\u602a\u7269\u653b\u51fb\u5c31\u4f1a\u51cf\u5c11\u3002\u5f53\u4e3a0\u65f6\uff0c\u4e3b\u89d2\u6b7b\u4ea1\uff0c\u6e38\u620f\u7ed3\u675f \u3002\u5728\u6e38\u620f\u4e2d\uff0c\u4f7f\u7528\u7ea2\u8272\u836f\u74f6\u53ef\u4ee5\u56de\u590d\u751f\u547d\u3002|2.\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u84dd\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u6012\u6c14\uff0c\u4f7f\u7528\u6280\u80fd\u65f6\u5c31\u4f1a\u51cf\u5c11\u3002\u5f53\u6012\u6c14\u4e0d\u8db3\u65f6\uff0c\u5c06\u65e0\u6cd5\u53d1\u51fa\u6280\u80fd\u3002\u5728\u6e38\u620f\u4e2d\uff0c\u4f7f\u7528\u84dd\u8272\u9b54\u529b\u74f6\u53ef\u4ee5\u56de\u590d\u6012\u6c14\u3002|3.\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u7eff\u8272\u6570\u5b57\u8868\u793a\u5f53\u524d\u7ecf\u9a8c\uff0c\u6253\u6b7b\u602a\u7269\u4f1a\u83b7\u5f97\u7ecf\u9a8c\uff0c\u5f53\u7ecf\u9a8c\u5230\u8fbe\u4e00\u5b9a\u6570\u503c\u65f6\uff0c\u73a9\u5bb6\u4f1a\u5347\u7ea7\u3002|4.\u6218\u6597\u4e2d\u602a\u7269\u6b7b\u4ea1\u4f1a\u6389\u843d\u88c5\u5907\uff0c\u88c5\u5907\u5206\u4e3a\u6b66\u5668\uff0c\u5934\u76d4\uff0c\u76d4\u7532\uff0c\u978b\u5b50\u3002\u6218\u6597\u5730\u56fe\u4e2d\u6253\u5f00\u88c5\u5907\u83dc\u5355\u5373\u53ef\u8fdb\u884c\u88c5\u5907\u3002|5.\u5347\u7ea7\u540e\u5c31\u53ef\u4ee5\u5230\u6280\u80fd\u754c\u9762\u5b66\u4e60\u6280\u80fd\u3002\u540c\u65f6\u901a\u8fc7\u5347\u7ea7\u6765\u63d0\u9ad8\u81ea\u8eab\u5c5e\u6027\u3002";
        String[] rawLines = ImageLoader.split(text, "|");
        Vector collected = new Vector();
        for (int i = 0; i < rawLines.length; i++) {
            // Wrap width is the screen minus twice (margin + width of a label string). Example:
            // width 240 and a 24-pixel label give 240 - (25 + 24) * 2 = 142.
            String[] wrapped = ImageLoader.wrapText(Game.font, rawLines[i],
                                                    Game.screenWidth -
                                                    (textMargin +
                                                     Game.font.stringWidth("\u8fd4\u56de")) *
                                                    2);
            for (int j = 0; j < wrapped.length; j++) {
                String line = wrapped[j];
                collected.addElement(line);
                // Echoes every wrapped line to standard error as it is collected.
                System.err.println(line);
            }
        }
        String[] result = new String[collected.size()];
        collected.copyInto(result);
        // Example: height 320 and lineHeight 20 give (320 - 20 - 20) / 20 = 14 lines. The screen
        // must fit at least one line, or this is 0 and the division below throws
        // ArithmeticException.
        int linesPerPage =
          (Game.screenHeight - topMargin * 2 - Game.lineHeight) / Game.lineHeight;
        // Ceiling division: 30 lines at 14 per page give 2 full pages plus 1 partial page, so 3
        // pages.
        helpPageCount =
          result.length / linesPerPage + (result.length % linesPerPage == 0 ? 0 : 1);
        return result;
    }
    /**
     * Splits a short fixed text at "|" and wraps each piece to the screen width minus both
     * margins; nothing here limits it to one page, because state 12 scrolls it.
     */
    private static String[] buildAboutLines() {
        String text =
          "\u793a\u4f8b\u5de5\u4f5c\u5ba4|\u6e38\u620f\u90e8|\u5ba2\u670d\u7535\u8bdd\uff1a|4000000000|\u5ba2\u670d\u90ae\u7bb1\uff1a|service@studio.example";
        String[] rawLines = ImageLoader.split(text, "|");
        Vector collected = new Vector();
        for (int i = 0; i < rawLines.length; i++) {
            String[] wrapped = ImageLoader.wrapText(Game.font, rawLines[i],
                                                    Game.screenWidth - textMargin * 2);
            for (int j = 0; j < wrapped.length; j++)
                collected.addElement(wrapped[j]);
        }
        String[] result = new String[collected.size()];
        collected.copyInto(result);
        return result;
    }
    /**
     * Must run before update() or render() reach any state from 2 upward or state 20, since those
     * states dereference the sprites created here.
     */
    public final void init() {
        // Each AnimSprite is built with the field's current value as its first argument and then
        // replaces that field.
        backgroundSprite = new AnimSprite(backgroundSprite, "/A03");
        selectorImage = ImageLoader.loadImage("/selector");
        bottomBarSprite = new AnimSprite(bottomBarSprite, "/A28");
        textRenderer = new TextPainter();
        textRenderer.init();
        saveMenuSprite = new AnimSprite(saveMenuSprite, "/UI_con01");
        slotCursorSprite = new AnimSprite(slotCursorSprite, "/UI_con01");
        musicMenuSprite = new AnimSprite(musicMenuSprite, "/UI_con01");
        optionCursorSprite = new AnimSprite(optionCursorSprite, "/UI_con01");
    }
    /**
     * Handles at most one key action per call; the if/else chains give earlier keys priority when
     * several are pressed together.
     */
    public final void update() {
        switch (state) {
            // Sound prompt: fire or action turns music on as a non-looping track and hides the
            // prompt; right soft turns music off. The looping mode is switched back on when the
            // intro ends.
            case 0:
                if (Game.firePressed() || Game.isActionPressed()) {
                    Game.musicOn = true;
                    MusicPlayer.setLoopMusic(false);
                    showSoundAsk = false;
                    gameCanvas.playMusic();
                    Game.clearKeys();
                } else if (Game.rightSoftPressed()) {
                    Game.musicOn = false;
                    gameCanvas.stopMusic();
                    showSoundAsk = false;
                    Game.clearKeys();
                }
                break;
            // Seven menu entries with wrapping, for example up on 2 goes to 8 and down on 8 goes
            // to 2.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                backgroundSprite.play(1, -1);
                bottomBarSprite.play(0, -1);
                if (Game.upPressed() || Game.leftPressed()) {
                    state--;
                    if (state < 2)
                        state = 8;
                } else if (Game.downPressed() || Game.rightPressed()) {
                    state++;
                    if (state > 8)
                        state = 2;
                } else if (Game.isActionPressed()) {
                    switch (state) {
                        // Frees the menu sprites before handing control to the new game, so this
                        // screen needs init() again before it can draw a menu state.
                        case 2:
                            release();
                            gameCanvas.newGame.open();
                            gameCanvas.newGame.activate();
                            break;

                        // Opens the slot list with the first slot selected.
                        case 3:
                            state = 9;
                            saveSlotIndex = 0;
                            break;

                        case 4:
                            state = 21;
                            break;

                        case 5:
                            state = 10;
                            break;

                        case 6:
                            state = 11;
                            break;

                        case 7:
                            state = 12;
                            break;

                        case 8:
                            state = 13;
                            break;
                    }
                }
                break;
            // Slot list: the cursor clamps at the ends instead of wrapping.
            case 9:
                backgroundSprite.play(1, -1);
                saveMenuSprite.play(21, -1);
                slotCursorSprite.play(22, -1);
                if (Game.upPressed() || Game.leftPressed()) {
                    saveSlotIndex--;
                    if (saveSlotIndex < 0)
                        saveSlotIndex = 0;
                } else if (Game.downPressed() || Game.rightPressed()) {
                    saveSlotIndex++;
                    if (saveSlotIndex > 2)
                        saveSlotIndex = 2;
                } else if (Game.firePressed() || Game.isActionPressed()) {
                    // Loads only slots that Game.saveExists marks; an empty slot shows a message
                    // and the screen stays in state 9.
                    if (Game.saveExists[saveSlotIndex]) {
                        release();
                        // State is set back to the first entry before loading, so a return to this
                        // screen starts there; release() has already run, so init() is needed
                        // first.
                        state = 2;
                        GameUtil.loadSlot(gameCanvas, saveSlotIndex);
                    } else {
                        GameUtil.showMessage("\u8be5\u6863\u4f4d\u6ca1\u6709\u5b58\u6863\uff01",
                                           true);
                    }
                } else if (Game.rightSoftPressed()) {
                    state = 3;
                }
                break;
            // Music option: left and right wrap between the two choices, and confirming applies
            // the choice at once and returns to entry 5.
            case 10:
                backgroundSprite.play(1, -1);
                musicMenuSprite.play(12, -1);
                optionCursorSprite.play(19, -1);
                if (Game.leftPressed()) {
                    optionIndex--;
                    if (optionIndex < 0)
                        optionIndex = 1;
                } else if (Game.rightPressed()) {
                    optionIndex++;
                    if (optionIndex > 1)
                        optionIndex = 0;
                } else if (Game.firePressed() || Game.isActionPressed()) {
                    switch (optionIndex) {
                        case 0:
                            Game.musicOn = true;
                            break;

                        case 1:
                            Game.musicOn = false;
                            break;
                    }
                    // Starts or stops playback to match the stored flag, so confirming the current
                    // setting is harmless.
                    if (Game.musicOn)
                        gameCanvas.playMusic();
                    else
                        gameCanvas.stopMusic();
                    state = 5;
                } else if (Game.rightSoftPressed()) {
                    state = 5;
                }
                break;
            // Paging stops at the first and last page without wrapping.
            case 11:
                if (Game.leftPressed() || Game.upPressed()) {
                    if (helpPage > 0)
                        helpPage--;
                } else if (Game.rightPressed() || Game.downPressed()) {
                    // With helpPageCount 0 the limit is -1, so the page never advances.
                    if (helpPage < helpPageCount - 1)
                        helpPage++;
                } else if (Game.rightSoftPressed()) {
                    state = 6;
                    helpPage = 0;
                }
                break;
            case 12:
                if (Game.rightSoftPressed()) {
                    state = 7;
                    // Back resets the scroll so the next visit starts from the bottom again.
                    aboutScrollY = Game.screenHeight - topMargin - Game.lineHeight;
                    aboutScrollSpeed = 2;
                }
                break;
            // Confirm goes to the closing image screen in exit mode; back returns to entry 8.
            case 13:
                if (Game.isActionPressed()) {
                    state = 22;
                    exitMode = true;
                } else if (Game.rightSoftPressed()) {
                    state = 8;
                }
                break;
            // States 14 and 16 share one rule: action returns to the menu and right soft quits.
            case 14:
                if (Game.isActionPressed()) {
                    state = 2;
                } else if (Game.rightSoftPressed()) {
                    MainCanvas.instance.quitApp();
                }
                break;
            // Sets the music flag and playback but leaves the state at 15.
            case 15:
                if (Game.firePressed() || Game.isActionPressed()) {
                    Game.musicOn = true;
                    gameCanvas.playMusic();
                    Game.clearKeys();
                } else if (Game.rightSoftPressed()) {
                    Game.musicOn = false;
                    gameCanvas.stopMusic();
                    Game.clearKeys();
                }
                break;
            case 16:
                if (Game.isActionPressed()) {
                    state = 2;
                } else if (Game.rightSoftPressed()) {
                    MainCanvas.instance.quitApp();
                }
                break;
            // Waits for the backdrop's one-shot sequence to finish, then shows the menu.
            case 20:
                backgroundSprite.play(0, 1);
                if (backgroundSprite.isFinished())
                    state = 2;
                break;
            // Shared by the closing screen from entry 4 (state 21) and from the exit confirmation
            // (state 22).
            case 21:
            case 22:
                if (Game.leftSoftPressed()) {
                    try {
                        gameCanvas.stopMusic();
                        // Stops the music, then asks the platform to open an external request
                        // before quitting.
                        MainLet.instance.platformRequest("http://portal.example/more");
                        if (exitMode)
                            MainCanvas.instance.quitApp();
                        else
                            MainCanvas.instance.quitApp();
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (Game.rightSoftPressed()) {
                    if (exitMode)
                        MainCanvas.instance.quitApp();
                    else
                        state = 2;
                }
                break;
        }
        // Clears the key state after every update, whatever the state, so a press handled in this
        // call is not handled again in the next one.
        Game.clearKeys();
    }
    /**
     * Draws the current state. State 0 and state 12 also advance counters here, so their timing
     * follows the render rate rather than update().
     */
    public final void render(Graphics g) {
        switch (state) {
            // The logo phase lasts 21 render calls, the prompt stays until update() clears
            // showSoundAsk, and then the intro table plays.
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                if (showLogoFirst) {
                    // Centres the first image horizontally with its bottom above the centre line.
                    // Example: height 60 gives y = H/2 - 60 - (110 - 60) / 2 = H/2 - 85.
                    g.drawImage(logoImage, Game.screenWidth / 2 -
                      logoImage.getWidth() / 2, Game.screenHeight / 2 -
                      logoImage.getHeight() -
                      (0x6e - logoImage.getHeight()) / 2, 0);
                    g.drawRegion(logo2Image, 0, 0, logo2Image.getWidth(),
                                 logo2Image.getHeight(), 0, Game.screenWidth / 2 -
                                 logo2Image.getWidth() / 2, Game.screenHeight / 2, 0);
                    // After the call where the counter reaches 21, the logo phase ends and
                    // introFrame is zeroed for use as the table row.
                    introFrame++;
                    if (introFrame > 20) {
                        introFrame = 0;
                        showLogoFirst = false;
                    }
                } else if (showSoundAsk) {
                    g.drawImage(logoImage, Game.screenWidth / 2 -
                      logoImage.getWidth() / 2, Game.screenHeight / 2 -
                      logoImage.getHeight() -
                      (0x6e - logoImage.getHeight()) / 2, 0);
                    g.drawRegion(logo2Image, 0, 0, logo2Image.getWidth(),
                                 logo2Image.getHeight(), 0, Game.screenWidth / 2 -
                                 logo2Image.getWidth() / 2, Game.screenHeight / 2, 0);
                    // Anchor 36 is BOTTOM|LEFT, so the prompt image sits on the bottom-left
                    // corner.
                    g.drawImage(soundAskImage, 0, Game.screenHeight, 36);
                } else if (introPlaying) {
                    // Screens at least 240 wide split the column span by 4 and nudge the later
                    // columns left. Example: with 148, x offsets are 37, 111-3=108 and 185-5=180;
                    // narrower screens use /6, giving 24, 74 and 123.
                    int divisor = (Game.screenWidth >= 0xf0 ? 4 : 6);
                    int startXOffset = (Game.screenWidth >= 0xf0 ? 3 : 0);
                    int trailingXOffset = (Game.screenWidth >= 0xf0 ? 5 : 0);
                    g.drawImage(backgroundImage, Game.screenWidth / 2,
                                Game.screenHeight / 2, 3);
                    // Each column draws only when its index is not -1. Every y is backdrop top +
                    // 89 + 96/2 + the row's own offset, with anchor 3 (centred).
                    if (introFrames[introFrame][1] != -1) {
                        g.drawImage(logoImages[introFrames[introFrame][1]], Game.screenWidth /
                                    2 - backgroundImage.getWidth() / 2 +
                                    introOffsets[0] +
                                    introOffsets[2] / divisor, Game.screenHeight / 2 -
                                    backgroundImage.getHeight() / 2 +
                                    introOffsets[1] + introOffsets[3] /
                                    2 + introFrames[introFrame][0], 3);
                    }
                    if (introFrames[introFrame][3] != -1) {
                        g.drawImage(logoImages[introFrames[introFrame][3]], Game.screenWidth /
                                    2 - backgroundImage.getWidth() / 2 +
                                    introOffsets[0] + introOffsets[2] *
                                    3 / divisor -
                                    startXOffset, Game.screenHeight / 2 -
                                    backgroundImage.getHeight() / 2 +
                                    introOffsets[1] + introOffsets[3] /
                                    2 + introFrames[introFrame][2], 3);
                    }
                    if (introFrames[introFrame][5] != -1) {
                        g.drawImage(logoImages[introFrames[introFrame][5]], Game.screenWidth /
                                    2 - backgroundImage.getWidth() / 2 +
                                    introOffsets[0] + introOffsets[2] *
                                    5 / divisor -
                                    trailingXOffset, Game.screenHeight / 2 -
                                    backgroundImage.getHeight() / 2 +
                                    introOffsets[1] + introOffsets[3] /
                                    2 + introFrames[introFrame][4], 3);
                    }
                    // Advances the row when frameTick goes past 1, so after the first change each
                    // row lasts three render calls (ticks 0, 1, 2).
                    if (frameTick > 1) {
                        frameTick = 0;
                        introFrame++;
                    } else
                        frameTick++;
                    // After the last row the intro images are dropped, the state moves to the
                    // backdrop animation, and looping music starts if it is enabled.
                    if (introFrame >= introFrames.length) {
                        state = 20;
                        logoImage = null;
                        logo2Image = null;
                        soundAskImage = null;
                        backgroundImage = null;
                        Image[] tmp = new Image[8];
                        for (int i = 0; i <= 5; i++)
                            tmp[i] = null;
                        tmp[6] = null;
                        tmp[7] = null;
                        logoImages = tmp;
                        introFrame = 0;
                        // Looping is switched back on here because the sound prompt started the
                        // track as non-looping.
                        MusicPlayer.setLoopMusic(true);
                        if (Game.musicOn)
                            gameCanvas.playMusic();
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Shared drawing for the seven entries; state - 2 selects which cell of the
                // selector strip shows through the clip window.
                backgroundSprite.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
                int barCenterX = Game.screenWidth >> 1;
                // Bar y is 19/20 of the height using integer division first. Example: 320 gives 16
                // * 19 = 304.
                int barY = (Game.screenHeight / 20) * 19;
                int barOffset = state - 2;
                bottomBarSprite.draw(g, barCenterX, barY);
                // The clip is a 74x20 window centred on the bar, so only one 74-pixel cell of the
                // selector image is visible.
                g.setClip(barCenterX - 37, barY - 10, 74, 20);
                // Shifts the strip left by 74 pixels per entry. Example: state 5 gives offset 3, a
                // shift of 222, showing the fourth cell.
                g.drawImage(selectorImage, barCenterX - 37 - barOffset * 74,
                            barY - 10, 20);
                // Restores the full-screen clip so the next drawing is not cut to the window.
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                break;
            // Box coordinates are relative to the screen centre: box.x + (W + width) >> 1 equals
            // box.x + W/2 + width/2, because + binds tighter than >>.
            case 9:
                backgroundSprite.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
                saveMenuSprite.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
                // Box 0 holds the title, boxes 1 to 3 the slot names, and boxes 4 to 6 the slot
                // details. A missing box skips its text.
                FrameBox saveBox = saveMenuSprite.getBoxes().getBox(0);
                if (saveBox != null) {
                    textRenderer.drawText(g, "\u5b58\u6863",
                                          saveBox.x +
                                          (Game.screenWidth + saveBox.width >> 1),
                                          saveBox.y +
                                          (Game.screenHeight + saveBox.height >> 1),
                                          0, 3);
                }
                String[] slotNames = {
                  "\u5b58\u6863\u4e00",
                  "\u5b58\u6863\u4e8c",
                  "\u81ea\u52a8\u5b58\u6863"
                };
                for (int si = 0; si < 3; si++) {
                    FrameBox nameBox = saveMenuSprite.getBoxes().getBox(si + 1);
                    if (nameBox != null) {
                        textRenderer.drawText(g,
                                              slotNames[si],
                                              nameBox.x +
                                              (Game.screenWidth + nameBox.width >> 1),
                                              nameBox.y +
                                              (Game.screenHeight +
                                               nameBox.height >> 1), 0, 3);
                    }
                    FrameBox infoBox = saveMenuSprite.getBoxes().getBox(si + 4);
                    if (infoBox != null) {
                        // The cursor is drawn before the slot text so the text stays on top of it.
                        if (si == saveSlotIndex) {
                            slotCursorSprite.draw(g,
                                                  infoBox.x +
                                                  (Game.screenWidth +
                                                   infoBox.width >> 1),
                                                  infoBox.y +
                                                  (Game.screenHeight +
                                                   infoBox.height >> 1));
                        }
                        // Slots without a save show one centred line; saved slots show two lines
                        // from the stored save summaries.
                        if (!Game.saveExists[si]) {
                            textRenderer.drawText(g,
                                                  "\u65e0\u5b58\u6863",
                                                  infoBox.x +
                                                  (Game.screenWidth +
                                                   infoBox.width >> 1),
                                                  infoBox.y +
                                                  (Game.screenHeight +
                                                   infoBox.height >> 1),
                                                  TextPainter.TYPE_PLAIN,
                                                  3);
                        } else {
                            // The two lines sit a quarter-height either side of the box centre.
                            // Example: H 320, box.y -40, height 40 give y 130 and 150 around a
                            // centre of 140.
                            textRenderer.drawText(g,
                                                  Game.saveLine1[si],
                                                  infoBox.x +
                                                  (Game.screenWidth +
                                                   infoBox.width >> 1),
                                                  infoBox.y +
                                                  (Game.screenHeight +
                                                   infoBox.height / 2 >> 1),
                                                  TextPainter.TYPE_PLAIN,
                                                  3);
                            textRenderer.drawText(g,
                                                  Game.saveLine2[si],
                                                  infoBox.x +
                                                  (Game.screenWidth +
                                                   infoBox.width >> 1),
                                                  infoBox.y +
                                                  infoBox.height /
                                                  2 +
                                                  (Game.screenHeight +
                                                   infoBox.height / 2 >> 1),
                                                  TextPainter.TYPE_PLAIN,
                                                  3);
                        }
                    }
                }
                break;
            // Box 0 holds the title and boxes 1 and 2 the two choices; the cursor marks the box
            // that matches optionIndex.
            case 10:
                backgroundSprite.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
                musicMenuSprite.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
                FrameBox iconBox = musicMenuSprite.getBoxes().getBox(0);
                if (iconBox != null) {
                    textRenderer.drawText(g, "\u97f3\u4e50",
                                          iconBox.x +
                                          (Game.screenWidth + iconBox.width >> 1),
                                          iconBox.y +
                                          (Game.screenHeight + iconBox.height >> 1),
                                          0, 3);
                }
                iconBox = musicMenuSprite.getBoxes().getBox(1);
                if (iconBox != null) {
                    if (optionIndex == 0) {
                        optionCursorSprite.draw(g,
                                                iconBox.x +
                                                (iconBox.width >> 1) +
                                                (Game.screenWidth >> 1),
                                                iconBox.y +
                                                (iconBox.height >> 1) +
                                                (Game.screenHeight >> 1));
                    }
                    textRenderer.drawText(g, "\u97f3\u4e50\u5f00",
                                          iconBox.x +
                                          (Game.screenWidth + iconBox.width >> 1),
                                          iconBox.y +
                                          (Game.screenHeight + iconBox.height >> 1),
                                          0, 3);
                }
                iconBox = musicMenuSprite.getBoxes().getBox(2);
                if (iconBox != null) {
                    if (optionIndex == 1) {
                        optionCursorSprite.draw(g,
                                                iconBox.x +
                                                (iconBox.width >> 1) +
                                                (Game.screenWidth >> 1),
                                                iconBox.y +
                                                (iconBox.height >> 1) +
                                                (Game.screenHeight >> 1));
                    }
                    textRenderer.drawText(g, "\u97f3\u4e50\u5173",
                                          iconBox.x +
                                          (Game.screenWidth + iconBox.width >> 1),
                                          iconBox.y +
                                          (Game.screenHeight + iconBox.height >> 1),
                                          0, 3);
                }
                break;
            // Title uses anchor 17 (TOP|HCENTER); lines use 20 (TOP|LEFT), starting one line below
            // the title.
            case 11:
                g.setFont(Game.font);
                g.setColor(0xffffff);
                g.drawString("\u5e2e\u52a9", Game.screenWidth >> 1, topMargin, 17);
                // Same formula as buildHelpLines(); if they differ, helpPageCount no longer
                // matches the pages drawn here.
                int linesPerPage =
                  (Game.screenHeight - topMargin * 2 - Game.lineHeight) / Game.lineHeight;
                int startLine = helpPage * linesPerPage;
                // Draws only the lines on this page and stops early on the last, shorter page.
                for (int li = startLine; li < helpLines.length &&
                       li < (helpPage + 1) * linesPerPage; li++) {
                    g.drawString(helpLines[li],
                                 textMargin +
                                 Game.font.stringWidth("\u8df3\u8fc7"),
                                 topMargin + (li - helpPage * linesPerPage + 1) * Game.lineHeight,
                                 20);
                }
                // Anchor 40 (BOTTOM|RIGHT) puts the back label on the right soft key corner.
                g.drawString("\u8fd4\u56de", Game.screenWidth,
                             Game.screenHeight, 40);
                break;
            case 12:
                // Moves the text up once per render. Once the whole block has risen past
                // -lineHeight * count (for example -120 for 6 lines of 20), it restarts at the
                // screen bottom.
                aboutScrollY -= aboutScrollSpeed;
                if (aboutScrollY < -Game.lineHeight * aboutLines.length)
                    aboutScrollY = Game.screenHeight;
                g.setColor(0xffffff);
                g.drawString("\u5173\u4e8e", Game.screenWidth >> 1, topMargin, 17);
                // Clips off the title row so scrolled lines disappear below the heading instead of
                // over it.
                g.setClip(0, topMargin + Game.lineHeight, Game.screenWidth, Game.screenHeight);
                int textY = aboutScrollY;
                for (int j = 0; j < aboutLines.length; j++) {
                    // Draws lines inside the visible band and stops at the first line below it,
                    // since each later line is lower still.
                    if (textY > 0 &&
                          textY < Game.screenHeight - Game.lineHeight)
                        g.drawString(aboutLines[j], textMargin, textY, 20);
                    else if (textY > Game.screenHeight - Game.lineHeight)
                        break;
                    // Steps y for every line, drawn or not, so lines above the band keep their
                    // spacing.
                    textY += Game.lineHeight;
                }
                // Resets the clip before the back label, which would otherwise be clipped only if
                // it fell above the title row.
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.drawString("\u8fd4\u56de", Game.screenWidth,
                             Game.screenHeight, 40);
                break;
            // Anchor 33 (BOTTOM|HCENTER) puts the question just above the centre; the two labels
            // sit on the left and right soft key corners.
            case 13:
                g.setColor(0xffffff);
                g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", Game.screenWidth >>
                             1, Game.screenHeight >> 1, 33);
                g.drawString("\u786e\u8ba4", 0, Game.screenHeight, 36);
                g.drawString("\u8fd4\u56de", Game.screenWidth,
                             Game.screenHeight, 40);
                break;
            // States 14 and 16 clear to black and draw through UiDraw with the same corner labels
            // that match their update() keys.
            case 14:
                g.setColor(0);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0xffffff);
                UiDraw.drawText(g, "\u6e38\u620f\u7ed3\u675f\uff01",
                              Game.screenWidth >> 1,
                              Game.screenHeight >> 1, 33);
                UiDraw.drawText(g, "\u8fd4\u56de\u83dc\u5355", 0,
                              Game.screenHeight, 36);
                UiDraw.drawText(g, "\u9000\u51fa\u6e38\u620f",
                              Game.screenWidth, Game.screenHeight, 40);
                break;
            case 15:
                g.setColor(0);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0xffffff);
                // Anchor 65 is BASELINE|HCENTER, so the text baseline sits on the centre line.
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", Game.screenWidth >>
                             1, Game.screenHeight >> 1, 65);
                g.drawString("\u662f", 0, Game.screenHeight, 36);
                g.drawString("\u5426", Game.screenWidth,
                             Game.screenHeight, 40);
                break;
            case 16:
                g.setColor(0);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0xffffff);
                UiDraw.drawText(g, "..\u5168\u5267\u7ec8..", Game.screenWidth / 2,
                              Game.screenHeight / 2, 33);
                UiDraw.drawText(g, "\u8fd4\u56de\u83dc\u5355", 0,
                              Game.screenHeight, 36);
                UiDraw.drawText(g, "\u9000\u51fa\u6e38\u620f",
                              Game.screenWidth, Game.screenHeight, 40);
                break;
            // Shows only the backdrop while its one-shot animation runs in update().
            case 20:
                backgroundSprite.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);
                break;
            // Draws the closing image centred and three text lines at fixed y positions (60, 90,
            // 120) that do not scale with screen height.
            case 21:
            case 22:
                g.setColor(0);
                g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                // Anchor 0 counts as TOP|LEFT, so the half-size subtraction is what centres the
                // image.
                g.drawImage(lastImage, Game.screenWidth /
                            2 - lastImage.getWidth() /
                            2, Game.screenHeight /
                            2 - lastImage.getHeight() / 2, 0);
                g.setColor(0xffffff);
                g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", Game.screenWidth /
                             2, 60, 17);
                g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", Game.screenWidth /
                             2, 90, 17);
                g.drawString("wap.games.example", Game.screenWidth /
                             2, 120, 17);
                g.drawString("\u786e\u5b9a", 0, Game.screenHeight, 36);
                // The right label follows exitMode, which also decides what the right soft key
                // does in update().
                if (exitMode)
                    g.drawString("\u9000\u51fa", Game.screenWidth,
                                 Game.screenHeight, 40);
                else
                    g.drawString("\u8fd4\u56de", Game.screenWidth,
                                 Game.screenHeight, 40);
                break;
        }
    }
    /**
     * Frees the intro strip and every menu sprite. The null checks let it run twice or before
     * init() without dereferencing a missing sprite; lastImage and the other intro images are left
     * as they are.
     */
    public final void release() {
        logoImages = null;
        if (backgroundSprite != null) {
            backgroundSprite.release();
            backgroundSprite = null;
        }
        if (selectorImage != null)
            selectorImage = null;
        if (bottomBarSprite != null) {
            bottomBarSprite.release();
            bottomBarSprite = null;
        }
        if (textRenderer != null) {
            textRenderer.release();
            textRenderer = null;
        }
        if (saveMenuSprite != null) {
            saveMenuSprite.release();
            saveMenuSprite = null;
        }
        if (slotCursorSprite != null) {
            slotCursorSprite.release();
            slotCursorSprite = null;
        }
        if (musicMenuSprite != null) {
            musicMenuSprite.release();
            musicMenuSprite = null;
        }
        if (optionCursorSprite != null) {
            optionCursorSprite.release();
            optionCursorSprite = null;
        }
    }
    /**
     * Does nothing with events; input is read by polling Game inside update().
     */
    public final void handleEvent(Event e) {
    }
    /**
     * Reads nothing from the stream and leaves the screen unchanged.
     */
    public final void readState(DataInputStream din) {
    }
}
