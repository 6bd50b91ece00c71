/*
 * Draws and steps the in-game overlays: a five-tab character menu, a system menu with save, music,
 * help and exit panels, a separate shop dialog, a map picker, a monster health tip, and two corner
 * tabs that fold away when the hero walks behind them. update() runs once per frame, handles the
 * system menu, then calls updateBattleMenu(), which also steps two scripted walkthroughs; the draw
 * methods only read the modes and cursors these leave behind. Most panels are a layout sprite
 * rendered at screen centre whose numbered FrameBoxes, offset by half the screen size, place each
 * label, cell and bar. Several lists share firstIndex, and each screen pairs a cursor with a mode
 * value that selects its sub-panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    /**
     * World whose state field says which overlay owns input: this class writes 0 when handing
     * control back, 2 for the tab menu, 3 for the system menu, 4 for the map picker and 5 for the
     * shop dialog.
     */
    public GameWorld game;
    public TextPainter text;
    /**
     * Bounds of frame 0 of the hero sprite, relative to the hero position; update() adds the hero
     * position and subtracts the camera to get the hero's on-screen box.
     */
    private Rect hitBox;
    public AnimSprite mainTabSprite;
    /**
     * Bounds of frame 0 of mapTabSprite, relative to screen centre; update() tests the hero
     * against it to decide whether mainTabSprite (moveState) folds away or comes back.
     */
    private Rect statusBarBounds;
    public AnimSprite mapTabSprite;
    /**
     * Bounds of frame 11 of mapTabSprite, relative to screen centre; the overlap test for
     * mapTabSprite (actionState) uses it.
     */
    private Rect quickSlotBounds;
    public Image icon;
    /**
     * Animation state of mainTabSprite: 0 slides in (animation 0, once), 1 rests (animation 1,
     * looping), 2 slides out (animation 2, once), 6 stays hidden. Opening any menu moves 0 or 1 to
     * 2.
     */
    public byte moveState;
    /**
     * Animation state of mapTabSprite, the same cycle with different numbers: 3 slides in, 4
     * rests, 5 slides out, 6 hidden, using animations 3, 4 and 5.
     */
    public byte actionState;
    public Image spellIcon;
    /**
     * Side in pixels of one cell of the horizontal spellIcon strip; cell n is shown by shifting
     * the image n * spellSize to the left, so cell 4 is 80 pixels in.
     */
    public int spellSize = 20;
    public Image iconSheet;
    /**
     * Side in pixels of one iconSheet cell; the sheet is read as a grid seven cells wide, so icon
     * index k sits at column k % 7 and row k / 7, and index 9 is drawn from offset (32, 16).
     */
    public int cellSize = 16;
    public Image cooldownImage;
    /**
     * Labels of the five tab buttons; label i belongs to menuMode i + 2.
     */
    private String[] mainTabNames = {"属性", "物品", "技能", "任务", "商店"};
    /**
     * Labels of the item categories, indexed by subMode; the first four also index
     * controller.equipped, the fifth has no equip slot.
     */
    private String[] equipNames = {"武器", "头部", "衣服", "鞋子", "其他"};
    /**
     * Options of the equipment option menu (itemMode 3); the confirm handler treats actionCursor 0
     * as unlock, 1 as equip and 2 as sell.
     */
    private String[] equipMenuNames = {"解锁", "装备", "出售"};
    /**
     * Options of the option menu for the fifth category (itemMode 2); the confirm handler treats
     * actionCursor 0 as use, 1 as hotkey binding and 2 as sell.
     */
    private String[] useMenuNames = {"使用", "设置", "出售"};
    public AnimSprite statusSprite;
    public AnimSprite levelSprite;
    public AnimSprite starSprite;
    public AnimSprite scrollSprite;
    public AnimSprite cursorSprite;
    public AnimSprite selectSprite;
    public AnimSprite checkSprite;
    public AnimSprite menuCursorSprite;
    public AnimSprite confirmPanel;
    public AnimSprite hotkeyPanel;
    public AnimSprite sellPanel;
    public AnimSprite musicPanel;
    public AnimSprite itemMenuPanel;
    public AnimSprite saveSprite;
    public AnimSprite saveCursorSprite;
    public AnimSprite archiveChoicePanel;
    public AnimSprite helpPanel;
    /**
     * Tab menu state: -1 closed, 0 playing the opening animation, 1 playing the closing animation,
     * 2..6 showing tab menuMode - 2. In 2..6 statusSprite plays the animation whose number equals
     * menuMode.
     */
    private byte menuMode;
    /**
     * False while focus is on the tab row, where left and right switch tabs; true while focus is
     * inside the current tab. All five tabs share it, and the right soft key clears it before it
     * closes anything.
     */
    private boolean inMenu;
    /**
     * System menu state: -1 closed, 0 opening, 1 closing, 2 entry list, 4 save slots, 5 music, 6
     * help, 7 exit confirmation. Value 3 is never assigned, because list entry 0 closes the menu.
     */
    private byte screenState;
    /**
     * Entries of the system menu list; entry i is handled as case i + 3 in update().
     */
    private String[] mainMenuNames = {"继续游戏", "保存游戏", "游戏设置", "游戏帮助", "返回主菜单"};
    private int mainCursor;
    private int archiveCursor;
    /**
     * 0 while choosing a save slot, 1 while asking whether to overwrite the occupied slot under
     * archiveCursor.
     */
    private int archiveStep;
    private int musicCursor;
    private int exitCursor;
    /**
     * Help lines that fit one page; pageCount below is the number of pages. Both are computed each
     * time help opens.
     */
    private int linesPerPage;
    private int pageCount;
    /**
     * Wrapped help text; it is built when help opens and set to null on leaving, and drawMainMenu
     * skips the text while it is null.
     */
    private String[] helpLines;
    /**
     * Current help page, kept within 0..pageCount - 1 by the up and down handlers.
     */
    private int helpScroll;
    /**
     * Item tab sub-state: 0 category list, 1 item grid, 2 option menu for the fifth category, 3
     * option menu for equipment, 4 unlock confirmation, 5 and 6 sell panels entered from 2 and 3.
     * The right soft key steps back to the mode each came from.
     */
    private byte itemMode;
    /**
     * Selected item category 0..4; also the category argument to controller.countItems and
     * getSlot.
     */
    private int subMode;
    /**
     * Absolute index of the selected item in the category, laid out four per row; the highlighted
     * cell on screen is itemCursor - firstIndex.
     */
    private int itemCursor;
    /**
     * Option 0..2 in the item option menus; the unlock confirmation also uses it to pick its
     * title.
     */
    private int actionCursor;
    /**
     * Pixel offset of the scrolling item description; reset to 0 whenever the category changes so
     * a new text starts at its first line.
     */
    private int descScroll;
    /**
     * Quantity in the sell panels, from 0 up to the stack count of the selected slot.
     */
    private int sellCount;
    /**
     * Number of rows the cursor keeps from the edge of a visible window before the list scrolls;
     * the item grid, skill, quest and shop tab lists all read it.
     */
    public int scrollMargin = 1;
    /**
     * First visible entry of whichever list is showing; the item grid, skill list, quest list,
     * shop tab and shop dialog all share it, so each tab switch and each entry into a list resets
     * it to 0.
     */
    public int firstIndex;
    /**
     * Skill tab sub-state: 0 browsing, 1 upgrade confirmation, 2 hotkey assignment.
     */
    private byte skillMode;
    /**
     * Which button of the selected skill row has focus: true the upgrade button, false the hotkey
     * button.
     */
    private boolean skillToggle;
    /**
     * Index into controller.commands of the selected skill, kept within 0..7 by the down handler.
     */
    private int skillCursor;
    /**
     * Hotkey 0..3 chosen in the assignment panel, wrapping at both ends; the panel labels them 1,
     * 3, 7 and 9.
     */
    private int hotkeyCursor;
    private int skillDescScroll;
    /**
     * Index into controller.quests of the selected quest.
     */
    private int magicCursor;
    private int magicDescScroll;
    /**
     * Shop tab sub-state: 0 browsing bagItems, 1 quantity panel.
     */
    private int shopMode;
    private int shopCursor;
    /**
     * Quantity in the shop tab's buy panel, 0..99; it starts at 1 when the panel opens.
     */
    private int shopQuantity;
    private int shopDescScroll;
    /**
     * Item ids sold in the shop tab, six per row; the 82 ids filled in by loadResources make 13
     * full rows plus 4, of which four rows (24 cells) are visible.
     */
    public int[] bagItems;
    public byte lastSlot;
    /**
     * While true, updateBattleMenu plays the item-screen walkthrough; the walkthrough clears it at
     * its last step.
     */
    public boolean showTutorial;
    /**
     * While true, updateBattleMenu plays the skill-screen walkthrough; it is set the first time
     * the camera map is Map03.map and cleared at the walkthrough's last step.
     */
    public boolean tutorialOn;
    /**
     * Step of whichever walkthrough is running; both share it, and each resets it to 0 when it
     * ends.
     */
    private byte tutorialStep;
    /**
     * Set while the item walkthrough runs; nothing in this class clears it.
     */
    public boolean tutorialStarted;
    public boolean map03Seen;
    /**
     * Frames spent in a waiting walkthrough step; a step moves on once the count exceeds 10, that
     * is on the 11th frame, and then resets it.
     */
    private int tutorialTimer;
    public AnimSprite[] slotSprites;
    public boolean[] slotFlags;
    public boolean map02Seen;
    public boolean throwHintShown;
    public int questStarted;
    public AnimSprite mapSprite;
    public AnimSprite[] mapLabelSprites;
    public AnimSprite[] mapIconSprites;
    /**
     * True while the map picker is open; openMapSelect sets it and entering an unlocked map clears
     * it.
     */
    public boolean mapSelectOpen;
    /**
     * Index of the highlighted map, wrapping over all entries of controller.unlockedMaps.
     */
    public int mapSelectCursor;
    /**
     * Map file names without the .map suffix; updateBattleMenu appends the suffix to compare them
     * with the camera's map name.
     */
    public String[] mapNames;
    /**
     * Cell coordinates per map, passed as the two position arguments of GameUtil.changeMap when
     * that map is entered.
     */
    public int[][] mapPositions;
    public AnimSprite menuBgSprite;
    /**
     * Animation index of menuBgSprite; update() picks a new one at random each time the current
     * one finishes.
     */
    private int menuBgAnim;
    public Image miniMapImage;
    public AnimSprite shopSprite;
    public AnimSprite buySprite;
    public int[] shopItems;
    /**
     * Shop dialog state: -1 hidden, 0 just opened (drawShop renders only the panel sprite), 1 item
     * list, 2 item list with the buy panel.
     */
    public byte shopState;
    /**
     * Selected entry of shopItems; the cursor cell on screen is shopIndex - firstIndex.
     */
    public int shopIndex;
    /**
     * Quantity shown in the shop dialog's buy panel, multiplied by the item price for the total.
     */
    public int shopItemCount;
    /**
     * Pixel offset of the scrolling description in the shop dialog; openShop resets it.
     */
    public int descScrollPos;
    public AnimSprite confirmSprite;
    /**
     * Whether countTick has started counting; only loadResources sets it to false.
     */
    public boolean tickPending;
    public int tickCount;
    /**
     * Selling pays price / sellDivisor per item, with the integer division done before multiplying
     * by the count.
     */
    private int sellDivisor = 4;
    public AnimSprite tipSprite;
    public Image bossHpImage;
    public AnimSprite comboSprite;
    /**
     * Combo counter; update() sets it to 0 once more than idleTimeoutMillis have passed since
     * lastHitMillis.
     */
    public int comboCount;
    /**
     * Set to -1 together with the combo reset in update().
     */
    public int shownComboCount;
    /**
     * Time of the last hit in milliseconds, compared with nowMillis by update(); nowMillis is
     * refreshed at the start of each update().
     */
    public long lastHitMillis;
    public long nowMillis;
    /**
     * Pause in milliseconds after which update() resets the combo.
     */
    public int idleTimeoutMillis = 3000;
    public AnimSprite lowHpWarningSprite;
    /**
     * Full map file names on which the system menu refuses to open the save panel.
     */
    public String[] noSaveMapNames;

    /**
     * Builds the menu for a world whose main hero already exists: the hero's sprite gives the hit
     * box and the hero's controller the number of map picker entries.
     */
    public GameMenu(GameWorld world) {
        this.game = world;
        this.hitBox = this.game.getMainHero().sprite.getFrame(0).getBounds();
        // loadResources() must run before the next two lines, which read frames of mapTabSprite
        // that it creates.
        this.loadResources();
        this.statusBarBounds = this.mapTabSprite.getFrame(0).getBounds();
        this.quickSlotBounds = this.mapTabSprite.getFrame(11).getBounds();
        // Starts with both corner tabs sliding in and the tab menu, system menu and shop dialog
        // all closed.
        this.moveState = 0;
        this.actionState = 3;
        this.menuMode = -1;
        this.screenState = -1;
        this.lastSlot = -1;
        this.showTutorial = false;
        this.tutorialOn = false;
        this.tutorialStarted = false;
        this.map03Seen = false;
        this.map02Seen = false;
        this.throwHintShown = false;
        this.mapSelectOpen = false;
    }

    /**
     * Draws a health tip, centred on screen, for the first monster in Game.activeMonsters that is
     * visible and inside the camera rectangle; box 0 of tipSprite holds the health bar and box 1
     * the name.
     */
    public void drawMonsterHpBar(Graphics graphics) {
        for (int i = 0; i < Game.activeMonsters.size(); i++) {
            Monster monster = (Monster) Game.activeMonsters.elementAt(i);
            // Casts every entity to Monster, so Game.activeMonsters must hold only Monster instances
            // while this runs.
            if (monster.visible && monster.isInView(this.game.camera.camX, this.game.camera.camY, Game.screenWidth, Game.screenHeight)) {
                int hp = monster.hp;
                String name = monster.name;
                // Enemy ids are stored as negative offsets from -100, so -(type + 100) is the
                // table index. For example, type -100 gives 0 and -103 gives 3.
                int maxHp = EnemyTable.enemies[-(monster.type + 100)].maxHp;
                this.tipSprite.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                FrameBox barBox;
                if ((barBox = this.tipSprite.getBoxes().get(0)) != null) {
                    // The bar image is clipped to the health fraction of the box width: 250 of
                    // 1000 hp in a 120-pixel box shows 30 pixels. The full-screen clip is restored
                    // straight after.
                    graphics.setClip(barBox.x + (Game.screenWidth >> 1), barBox.y + (Game.screenHeight >> 1), hp * barBox.width / maxHp, barBox.height);
                    graphics.drawImage(this.bossHpImage, barBox.x + (Game.screenWidth >> 1), barBox.y + (Game.screenHeight >> 1), 20);
                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                }

                FrameBox nameBox;
                if ((nameBox = this.tipSprite.getBoxes().get(1)) != null) {
                    // The name is placed at the right and bottom edges of box 1, with
                    // TextPainter's placement value 40.
                    this.text.drawText(graphics, name, nameBox.x + (Game.screenWidth >> 1) + nameBox.width, nameBox.y + (Game.screenHeight >> 1) + nameBox.height, 0, 40);
                }

                // Returns after the first visible, on-screen monster, so at most one tip is drawn
                // per frame, and it belongs to the earliest entry in Game.activeMonsters.
                this.tipSprite.play(0, -1);
                return;
            }
        }
    }

    /**
     * Draws the shop dialog opened by openShop: in states 1 and 2 a 24-cell grid of shopItems from
     * firstIndex, the selected item's name, level and scrolling description, and a scroll thumb
     * for longer lists; state 2 adds the buy panel.
     */
    public void drawShop(Graphics graphics) {
        if (this.shopState != -1) {
            this.shopSprite.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
            if (this.shopState == 1 || this.shopState == 2) {
                FrameBox titleBox;
                if ((titleBox = this.shopSprite.getBoxes().get(0)) != null) {
                    this.selectSprite.render(graphics, titleBox.x + (titleBox.width >> 1) + (Game.screenWidth >> 1), titleBox.y + (titleBox.height >> 1) + (Game.screenHeight >> 1));
                    // x + (screenWidth + width >> 1) is the box centre in screen coordinates,
                    // because box positions are relative to screen centre: a 240-wide screen with
                    // box x -50 and width 40 gives -50 + 140 = 90.
                    this.text.drawText(graphics, "商店", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                }

                FrameBox cursorBox;
                // Grid cells are boxes 5..28, so the cursor cell is box 5 + shopIndex -
                // firstIndex; shopIndex has to stay within the 24 visible cells.
                if ((cursorBox = this.shopSprite.getBoxes().get(5 + this.shopIndex - this.firstIndex)) != null) {
                    this.cursorSprite.render(graphics, cursorBox.x + (cursorBox.width >> 1) + (Game.screenWidth >> 1), cursorBox.y + (cursorBox.height >> 1) + (Game.screenHeight >> 1));
                }

                FrameBox descBox;
                int itemId;
                // Box 30 holds the description, drawn only when the selected id is zero or more.
                if ((descBox = this.shopSprite.getBoxes().get(30)) != null && (itemId = this.shopItems[this.shopIndex]) >= 0) {
                    int left = descBox.x + (Game.screenWidth >> 1);
                    int top = descBox.y + (Game.screenHeight >> 1);
                    int nameHeight = UiDraw.drawTextReturnX(graphics, Game.items[itemId].name, left, top, 20, itemId);
                    // Items of tier 4 and above show no required level next to the name.
                    if (ItemTable.items[itemId].tier < 4) {
                        int labelWidth = this.text.drawText(graphics, "适用等级", left + descBox.width / 2, top, 0, 20) + 2;
                        this.text.drawText(graphics, new StringBuffer().append("").append(ItemTable.items[itemId].unlockLevel).toString(), left + descBox.width / 2 + labelWidth, top, TextPainter.TYPE_MEDIUM, 20);
                    }

                    // The text area starts one pixel below the name, whose height drawTextReturnX
                    // returns, and the clip keeps scrolled lines inside it.
                    int textTop = top + (nameHeight + 1);
                    int textHeight = descBox.height - nameHeight - 1;
                    graphics.setClip(left, textTop, descBox.width, textHeight);
                    String[] lines = ImageLoader.wrapText(Game.font, ItemTable.items[itemId].description, descBox.width);
                    graphics.setFont(Game.font);

                    for (int line = 0; line < lines.length; line++) {
                        // Each wrapped line sits lineHeight below the previous one, all shifted up
                        // by the scroll offset.
                        UiDraw.drawOutlinedText(graphics, lines[line], left, textTop + line * Game.lineHeight - this.descScrollPos, 20, 7809282, 16777215);
                    }

                    // the description scrolls one pixel each time the shop animation reaches tick 50
                    if (this.shopSprite.frameTime == 50) {
                        this.descScrollPos++;
                        // Wraps once the last line has scrolled into view: 5 lines of 14 pixels in
                        // a 40-pixel area wrap at 70 - 40 = 30. When the text fits, the limit is
                        // zero or negative and the offset drops back to 0 each time.
                        if (this.descScrollPos >= lines.length * Game.lineHeight - textHeight) {
                            this.descScrollPos = 0;
                        }
                    }

                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                }

                // Up to 24 icons, six per row, starting at firstIndex; cells past the end of
                // shopItems stay empty.
                for (int slot = 0; slot < 24; slot++) {
                    int index;
                    FrameBox slotBox;
                    if ((index = this.firstIndex + slot) < this.shopItems.length && (slotBox = this.shopSprite.getBoxes().get(slot + 5)) != null) {
                        ItemSlot item = Game.items[this.shopItems[index]];
                        graphics.setClip(slotBox.x + (Game.screenWidth >> 1), slotBox.y + (Game.screenHeight >> 1), slotBox.width, slotBox.height);
                        // Clips to the cell, then shifts the sheet so the icon's grid cell lands
                        // on the cell's corner; anchor 20 is Graphics.TOP | Graphics.LEFT.
                        graphics.drawImage(this.iconSheet, slotBox.x + (Game.screenWidth >> 1) - ItemTable.items[item.itemId].sheetX % 7 * this.cellSize, slotBox.y + (Game.screenHeight >> 1) - ItemTable.items[item.itemId].sheetX / 7 * this.cellSize, 20);
                    }
                }

                graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                FrameBox scrollBox;
                if (this.shopItems.length > 24 && (scrollBox = this.shopSprite.getBoxes().get(29)) != null) {
                    // The thumb moves by rows: row shopIndex / 6 scaled over shopItems.length / 6
                    // rows. With 82 items, a 60-pixel track and shopIndex 30 it sits 5 * 60 / 13 =
                    // 23 pixels down.
                    this.scrollSprite.render(graphics, scrollBox.x + (Game.screenWidth + scrollBox.width >> 1), scrollBox.y + (Game.screenHeight >> 1) + this.shopIndex / 6 * scrollBox.height / (this.shopItems.length / 6));
                }

                // The buy panel is drawn over the list, so the list stays visible underneath.
                if (this.shopState == 2) {
                    this.buySprite.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                    FrameBox buyTitleBox;
                    if ((buyTitleBox = this.buySprite.getBoxes().get(0)) != null) {
                        this.text.drawText(graphics, "购买", buyTitleBox.x + (Game.screenWidth + buyTitleBox.width >> 1), buyTitleBox.y + (Game.screenHeight + buyTitleBox.height >> 1), 0, 3);
                    }

                    FrameBox nameBox;
                    if ((nameBox = this.buySprite.getBoxes().get(5)) != null) {
                        int selectedId = this.shopItems[this.shopIndex];
                        UiDraw.drawTextReturnX(graphics, Game.items[selectedId].name, nameBox.x + (Game.screenWidth + nameBox.width >> 1), nameBox.y + (Game.screenHeight + nameBox.height >> 1), 3, selectedId);
                    }

                    FrameBox countLabelBox;
                    if ((countLabelBox = this.buySprite.getBoxes().get(1)) != null) {
                        this.text.drawText(graphics, "数量", countLabelBox.x + (Game.screenWidth + countLabelBox.width >> 1), countLabelBox.y + (Game.screenHeight + countLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox moneyLabelBox;
                    if ((moneyLabelBox = this.buySprite.getBoxes().get(2)) != null) {
                        this.text.drawText(graphics, "金钱", moneyLabelBox.x + (Game.screenWidth + moneyLabelBox.width >> 1), moneyLabelBox.y + (Game.screenHeight + moneyLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox countBox;
                    if ((countBox = this.buySprite.getBoxes().get(3)) != null) {
                        this.text.drawText(graphics, new StringBuffer().append("").append(this.shopItemCount).toString(), countBox.x + (Game.screenWidth + countBox.width >> 1), countBox.y + (Game.screenHeight + countBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                    }

                    FrameBox costBox;
                    if ((costBox = this.buySprite.getBoxes().get(4)) != null) {
                        // Total price of the chosen quantity; buying pays the full price, while
                        // selling uses price / sellDivisor.
                        int cost = ItemTable.items[this.shopItems[this.shopIndex]].price * this.shopItemCount;
                        this.text.drawText(graphics, new StringBuffer().append("").append(cost).toString(), costBox.x + (Game.screenWidth + costBox.width >> 1), costBox.y + (Game.screenHeight + costBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                    }
                }
            }
        }
    }

    /**
     * Draws the map picker: an icon per map at box i of mapSprite, each with a label under it.
     */
    public void drawMapSelect(Graphics graphics) {
        if (this.mapSelectOpen) {
            this.mapSprite.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);

            for (int i = 0; i < this.mapIconSprites.length; i++) {
                FrameBox box = this.mapSprite.getBoxes().get(i);
                this.mapIconSprites[i].render(graphics, box.x + (Game.screenWidth + box.width >> 1), box.y + (Game.screenHeight >> 1));
                if (this.mapSelectCursor != i) {
                    this.mapLabelSprites[i].render(graphics, box.x + (Game.screenWidth + box.width >> 1), box.y + box.height + (Game.screenHeight >> 1));
                }
            }

            // The selected label is drawn after the loop so it lies on top of its neighbours; its
            // box 0 places the map's display name, taken from the controller.
            FrameBox selectedBox = this.mapSprite.getBoxes().get(this.mapSelectCursor);
            this.mapLabelSprites[this.mapSelectCursor].render(graphics, selectedBox.x + (Game.screenWidth + selectedBox.width >> 1), selectedBox.y + selectedBox.height + (Game.screenHeight >> 1));
            FrameBox labelBox;
            if ((labelBox = this.mapLabelSprites[this.mapSelectCursor].getBoxes().get(0)) != null) {
                this.text.drawText(graphics, ((PlayerPiece) this.game.getMainHero()).controller.mapDisplayNames[this.mapSelectCursor], labelBox.x + selectedBox.x + (Game.screenWidth + selectedBox.width + labelBox.width >> 1), labelBox.y + selectedBox.y + selectedBox.height + (Game.screenHeight >> 1), 0, 17);
            }
        }
    }

    /**
     * Draws the system menu while screenState is not -1: the five entries with a cursor on
     * mainCursor, then the panel for screenState 4 (save slots), 5 (music), 6 (help) or 7 (exit
     * confirmation).
     */
    public void drawMainMenu(Graphics graphics) {
        if (this.screenState != -1) {
            this.statusSprite.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);

            for (int i = 0; i < 5; i++) {
                FrameBox itemBox;
                if ((itemBox = this.statusSprite.getBoxes().get(i)) != null) {
                    if (this.mainCursor == i) {
                        this.menuCursorSprite.render(graphics, itemBox.x + (itemBox.width >> 1) + (Game.screenWidth >> 1), itemBox.y + (itemBox.height >> 1) + (Game.screenHeight >> 1));
                    }

                    this.text.drawText(graphics, this.mainMenuNames[i], itemBox.x + (Game.screenWidth + itemBox.width >> 1), itemBox.y + (Game.screenHeight + itemBox.height >> 1), 0, 3);
                }
            }

            switch (this.screenState) {
                case 4: {
                    this.saveSprite.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                    FrameBox titleBox;
                    if ((titleBox = this.saveSprite.getBoxes().get(0)) != null) {
                        this.text.drawText(graphics, "存档", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                    }

                    // Slot labels, in the same order as Game.saveExists, saveLine1 and saveLine2.
                    String[] slotNames = {"存档一", "存档二", "自动存档"};

                    for (int i = 0; i < 3; i++) {
                        FrameBox nameBox;
                        if ((nameBox = this.saveSprite.getBoxes().get(i + 1)) != null) {
                            this.text.drawText(graphics, slotNames[i], nameBox.x + (Game.screenWidth + nameBox.width >> 1), nameBox.y + (Game.screenHeight + nameBox.height >> 1), 0, 3);
                        }

                        FrameBox infoBox;
                        if ((infoBox = this.saveSprite.getBoxes().get(i + 4)) != null) {
                            if (i == this.archiveCursor) {
                                this.saveCursorSprite.render(graphics, infoBox.x + (Game.screenWidth + infoBox.width >> 1), infoBox.y + (Game.screenHeight + infoBox.height >> 1));
                            }

                            if (!Game.saveExists[i]) {
                                this.text.drawText(graphics, "无存档", infoBox.x + (Game.screenWidth + infoBox.width >> 1), infoBox.y + (Game.screenHeight + infoBox.height >> 1), TextPainter.TYPE_PLAIN, 3);
                            } else {
                                // An occupied slot shows two summary lines, each centred in one
                                // half of the box: with a 30-pixel box the first is centred 7
                                // pixels below the top and the second 22.
                                this.text.drawText(graphics, Game.saveLine1[i], infoBox.x + (Game.screenWidth + infoBox.width >> 1), infoBox.y + (Game.screenHeight + infoBox.height / 2 >> 1), TextPainter.TYPE_PLAIN, 3);
                                this.text.drawText(graphics, Game.saveLine2[i], infoBox.x + (Game.screenWidth + infoBox.width >> 1), infoBox.y + infoBox.height / 2 + (Game.screenHeight + infoBox.height / 2 >> 1), TextPainter.TYPE_PLAIN, 3);
                            }
                        }
                    }

                    // The overwrite question is drawn over the slot list while archiveStep is 1.
                    if (this.archiveStep == 1) {
                        this.archiveChoicePanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                        FrameBox questionBox;
                        if ((questionBox = this.archiveChoicePanel.getBoxes().get(0)) != null) {
                            this.text.drawText(graphics, "是否覆盖存档", questionBox.x + (Game.screenWidth + questionBox.width >> 1), questionBox.y + (Game.screenHeight + questionBox.height >> 1), 0, 3);
                        }

                        FrameBox yesBox;
                        if ((yesBox = this.archiveChoicePanel.getBoxes().get(1)) != null) {
                            this.text.drawText(graphics, "是", yesBox.x + (Game.screenWidth + yesBox.width >> 1), yesBox.y + (Game.screenHeight + yesBox.height >> 1), 0, 3);
                        }

                        FrameBox noBox;
                        if ((noBox = this.archiveChoicePanel.getBoxes().get(2)) != null) {
                            this.text.drawText(graphics, "否", noBox.x + (Game.screenWidth + noBox.width >> 1), noBox.y + (Game.screenHeight + noBox.height >> 1), 0, 3);
                        }
                    }
                    break;
                }
                case 5: {
                    this.musicPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                    FrameBox titleBox;
                    if ((titleBox = this.musicPanel.getBoxes().get(0)) != null) {
                        this.text.drawText(graphics, "音乐", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                    }

                    FrameBox onBox;
                    if ((onBox = this.musicPanel.getBoxes().get(1)) != null) {
                        if (this.musicCursor == 0) {
                            this.checkSprite.render(graphics, onBox.x + (onBox.width >> 1) + (Game.screenWidth >> 1), onBox.y + (onBox.height >> 1) + (Game.screenHeight >> 1));
                        }

                        this.text.drawText(graphics, "音乐开", onBox.x + (Game.screenWidth + onBox.width >> 1), onBox.y + (Game.screenHeight + onBox.height >> 1), 0, 3);
                    }

                    FrameBox offBox;
                    if ((offBox = this.musicPanel.getBoxes().get(2)) != null) {
                        if (this.musicCursor == 1) {
                            this.checkSprite.render(graphics, offBox.x + (offBox.width >> 1) + (Game.screenWidth >> 1), offBox.y + (offBox.height >> 1) + (Game.screenHeight >> 1));
                        }

                        this.text.drawText(graphics, "音乐关", offBox.x + (Game.screenWidth + offBox.width >> 1), offBox.y + (Game.screenHeight + offBox.height >> 1), 0, 3);
                    }
                    break;
                }
                case 6: {
                    this.helpPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                    FrameBox titleBox;
                    if ((titleBox = this.helpPanel.getBoxes().get(0)) != null) {
                        this.text.drawText(graphics, "帮助", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                    }

                    FrameBox textBox;
                    if ((textBox = this.helpPanel.getBoxes().get(1)) != null && this.helpLines != null) {
                        graphics.setFont(Game.font);
                        graphics.setColor(16777215);
                        graphics.setClip(textBox.x + (Game.screenWidth >> 1), textBox.y + (Game.screenHeight >> 1), textBox.width, textBox.height);

                        // Shows page helpScroll: lines helpScroll * linesPerPage up to the start
                        // of the next page or the end of helpLines. The + 1 in the y offset drops
                        // each line one lineHeight, using the line kept free when linesPerPage was
                        // computed; anchor 20 is Graphics.TOP | Graphics.LEFT.
                        for (int i = this.helpScroll * this.linesPerPage; i < this.helpLines.length && i < (this.helpScroll + 1) * this.linesPerPage; i++) {
                            graphics.drawString(this.helpLines[i], textBox.x + (Game.screenWidth >> 1), textBox.y + (Game.screenHeight >> 1) + (i - this.helpScroll * this.linesPerPage + 1) * Game.lineHeight, 20);
                        }

                        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    }

                    FrameBox scrollBox;
                    if ((scrollBox = this.helpPanel.getBoxes().get(2)) != null) {
                        // Thumb at helpScroll * height / (pageCount - 1), which puts the last page
                        // at the bottom of the track: with 5 pages and a 60-pixel track, page 2 is
                        // 30 pixels down.
                        this.scrollSprite.render(graphics, scrollBox.x + (Game.screenWidth + scrollBox.width >> 1), scrollBox.y + (Game.screenHeight >> 1) + this.helpScroll * scrollBox.height / (this.pageCount - 1));
                    }
                    break;
                }
                case 7: {
                    // The exit confirmation reuses the music panel's layout with its own labels
                    // and exitCursor.
                    this.musicPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                    FrameBox titleBox;
                    if ((titleBox = this.musicPanel.getBoxes().get(0)) != null) {
                        this.text.drawText(graphics, "退出", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                    }

                    FrameBox continueBox;
                    if ((continueBox = this.musicPanel.getBoxes().get(1)) != null) {
                        if (this.exitCursor == 0) {
                            this.checkSprite.render(graphics, continueBox.x + (continueBox.width >> 1) + (Game.screenWidth >> 1), continueBox.y + (continueBox.height >> 1) + (Game.screenHeight >> 1));
                        }

                        this.text.drawText(graphics, "继续游戏", continueBox.x + (Game.screenWidth + continueBox.width >> 1), continueBox.y + (Game.screenHeight + continueBox.height >> 1), 0, 3);
                    }

                    FrameBox quitBox;
                    if ((quitBox = this.musicPanel.getBoxes().get(2)) != null) {
                        if (this.exitCursor == 1) {
                            this.checkSprite.render(graphics, quitBox.x + (quitBox.width >> 1) + (Game.screenWidth >> 1), quitBox.y + (quitBox.height >> 1) + (Game.screenHeight >> 1));
                        }

                        this.text.drawText(graphics, "回主菜单", quitBox.x + (Game.screenWidth + quitBox.width >> 1), quitBox.y + (Game.screenHeight + quitBox.height >> 1), 0, 3);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Draws the five-tab menu while menuMode is not -1: the tab row with the current tab
     * highlighted, then the page for menuMode 2 (hero stats), 3 (items), 4 (skills), 5 (quests) or
     * 6 (shop tab), and last a label while a walkthrough runs.
     */
    public void drawBattleMenu(Graphics graphics) {
        if (this.menuMode != -1) {
            this.statusSprite.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);

            for (int i = 0; i < 5; i++) {
                FrameBox tabBox;
                if ((tabBox = this.statusSprite.getBoxes().get(i)) != null) {
                    // Tab i is current when menuMode == i + 2; during the opening and closing
                    // animations (0 and 1) no tab is highlighted.
                    if (this.menuMode - 2 == i) {
                        this.selectSprite.render(graphics, tabBox.x + (tabBox.width >> 1) + (Game.screenWidth >> 1), tabBox.y + (tabBox.height >> 1) + (Game.screenHeight >> 1));
                    }

                    this.text.drawText(graphics, this.mainTabNames[i], tabBox.x + (Game.screenWidth + tabBox.width >> 1), tabBox.y + (Game.screenHeight + tabBox.height >> 1), 0, 3);
                }
            }

            switch (this.menuMode) {
                case 2: {
                    // The page waits until statusSprite plays the page's own animation, whose
                    // number equals menuMode; returning here also skips the walkthrough label at
                    // the end of the method for that frame.
                    if (this.statusSprite.getState().id != 2) {
                        return;
                    }

                    FrameBox hpLabelBox;
                    if ((hpLabelBox = this.statusSprite.getBoxes().get(5)) != null) {
                        this.text.drawText(graphics, "生命", hpLabelBox.x + (Game.screenWidth + hpLabelBox.width >> 1), hpLabelBox.y + (Game.screenHeight + hpLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox hpBarBox;
                    if ((hpBarBox = this.statusSprite.getBoxes().get(20)) != null) {
                        // Clip width hp * width / maxHp: 45 of 90 hp in an 80-pixel box shows 40
                        // pixels.
                        graphics.setClip(hpBarBox.x + (Game.screenWidth >> 1), hpBarBox.y + (Game.screenHeight >> 1), ((PlayerPiece) this.game.getMainHero()).controller.hp * hpBarBox.width / ((PlayerPiece) this.game.getMainHero()).controller.maxHp(), hpBarBox.height);
                        // All three bars use the same image, shifted up 21 pixels here, 7 for the
                        // second bar and 0 for experience, so each bar shows a different part of
                        // it.
                        graphics.drawImage(this.icon, hpBarBox.x + (Game.screenWidth >> 1), hpBarBox.y + (Game.screenHeight >> 1) - 21, 20);
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.hp), hpBarBox.x + (Game.screenWidth + hpBarBox.width >> 1), hpBarBox.y + (Game.screenHeight + hpBarBox.height >> 1), TextPainter.TYPE_SMALL, 3);
                    }

                    FrameBox mpLabelBox;
                    if ((mpLabelBox = this.statusSprite.getBoxes().get(6)) != null) {
                        this.text.drawText(graphics, "怒气", mpLabelBox.x + (Game.screenWidth + mpLabelBox.width >> 1), mpLabelBox.y + (Game.screenHeight + mpLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox mpBarBox;
                    if ((mpBarBox = this.statusSprite.getBoxes().get(21)) != null) {
                        graphics.setClip(mpBarBox.x + (Game.screenWidth >> 1), mpBarBox.y + (Game.screenHeight >> 1), ((PlayerPiece) this.game.getMainHero()).controller.mp * mpBarBox.width / ((PlayerPiece) this.game.getMainHero()).controller.maxMp(), mpBarBox.height);
                        graphics.drawImage(this.icon, mpBarBox.x + (Game.screenWidth >> 1), mpBarBox.y + (Game.screenHeight >> 1) - 7, 20);
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.mp), mpBarBox.x + (Game.screenWidth + mpBarBox.width >> 1), mpBarBox.y + (Game.screenHeight + mpBarBox.height >> 1), TextPainter.TYPE_SMALL, 3);
                    }

                    FrameBox expLabelBox;
                    if ((expLabelBox = this.statusSprite.getBoxes().get(7)) != null) {
                        this.text.drawText(graphics, "经验", expLabelBox.x + (Game.screenWidth + expLabelBox.width >> 1), expLabelBox.y + (Game.screenHeight + expLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox expBarBox;
                    if ((expBarBox = this.statusSprite.getBoxes().get(22)) != null) {
                        // A zero experience target would divide by zero, so the bar is drawn full
                        // instead.
                        if (((PlayerPiece) this.game.getMainHero()).controller.getExpToLevel() != 0) {
                            graphics.setClip(expBarBox.x + (Game.screenWidth >> 1), expBarBox.y + (Game.screenHeight >> 1), ((PlayerPiece) this.game.getMainHero()).controller.exp * expBarBox.width / ((PlayerPiece) this.game.getMainHero()).controller.getExpToLevel(), expBarBox.height);
                        } else {
                            graphics.setClip(expBarBox.x + (Game.screenWidth >> 1), expBarBox.y + (Game.screenHeight >> 1), expBarBox.width, expBarBox.height);
                        }
                        graphics.drawImage(this.icon, expBarBox.x + (Game.screenWidth >> 1), expBarBox.y + (Game.screenHeight >> 1), 20);
                        this.text.drawText(graphics, new StringBuffer().append(((PlayerPiece) this.game.getMainHero()).controller.exp).append("/").append(((PlayerPiece) this.game.getMainHero()).controller.getExpToLevel()).toString(), expBarBox.x + (Game.screenWidth + expBarBox.width >> 1), expBarBox.y + (Game.screenHeight + expBarBox.height >> 1), TextPainter.TYPE_SMALL, 3);
                    }

                    FrameBox lowAttackLabelBox;
                    if ((lowAttackLabelBox = this.statusSprite.getBoxes().get(8)) != null) {
                        this.text.drawText(graphics, "低攻", lowAttackLabelBox.x + (Game.screenWidth + lowAttackLabelBox.width >> 1), lowAttackLabelBox.y + (Game.screenHeight + lowAttackLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox lowAttackBox;
                    if ((lowAttackBox = this.statusSprite.getBoxes().get(12)) != null) {
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.getLowAttack()), lowAttackBox.x + (Game.screenWidth + lowAttackBox.width >> 1), lowAttackBox.y + (Game.screenHeight + lowAttackBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                    }

                    FrameBox defenseLabelBox;
                    if ((defenseLabelBox = this.statusSprite.getBoxes().get(9)) != null) {
                        this.text.drawText(graphics, "防御", defenseLabelBox.x + (Game.screenWidth + defenseLabelBox.width >> 1), defenseLabelBox.y + (Game.screenHeight + defenseLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox defenseBox;
                    if ((defenseBox = this.statusSprite.getBoxes().get(13)) != null) {
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.getDefense()), defenseBox.x + (Game.screenWidth + defenseBox.width >> 1), defenseBox.y + (Game.screenHeight + defenseBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                    }

                    FrameBox highAttackLabelBox;
                    if ((highAttackLabelBox = this.statusSprite.getBoxes().get(10)) != null) {
                        this.text.drawText(graphics, "高攻", highAttackLabelBox.x + (Game.screenWidth + highAttackLabelBox.width >> 1), highAttackLabelBox.y + (Game.screenHeight + highAttackLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox highAttackBox;
                    if ((highAttackBox = this.statusSprite.getBoxes().get(14)) != null) {
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.getHighAttack()), highAttackBox.x + (Game.screenWidth + highAttackBox.width >> 1), highAttackBox.y + (Game.screenHeight + highAttackBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                    }

                    FrameBox criticalLabelBox;
                    if ((criticalLabelBox = this.statusSprite.getBoxes().get(11)) != null) {
                        this.text.drawText(graphics, "暴击", criticalLabelBox.x + (Game.screenWidth + criticalLabelBox.width >> 1), criticalLabelBox.y + (Game.screenHeight + criticalLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox criticalBox;
                    if ((criticalBox = this.statusSprite.getBoxes().get(15)) != null) {
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.critChance()), criticalBox.x + (Game.screenWidth + criticalBox.width >> 1), criticalBox.y + (Game.screenHeight + criticalBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                    }

                    FrameBox hpPotionLabelBox;
                    if ((hpPotionLabelBox = this.statusSprite.getBoxes().get(16)) != null) {
                        this.text.drawText(graphics, "补血", hpPotionLabelBox.x + (Game.screenWidth + hpPotionLabelBox.width >> 1), hpPotionLabelBox.y + (Game.screenHeight + hpPotionLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox hpPotionBox;
                    if ((hpPotionBox = this.statusSprite.getBoxes().get(18)) != null) {
                        // hotkey slot 4 holds the item bound to the * key
                        if (((PlayerPiece) this.game.getMainHero()).controller.hotkeys[4] != -1) {
                            // Only cell 4 of the spell strip is drawn, whichever item is bound;
                            // the clip keeps it to one spellSize square.
                            graphics.setClip(hpPotionBox.x + (Game.screenWidth >> 1), hpPotionBox.y + (Game.screenHeight >> 1), this.spellSize, this.spellSize);
                            graphics.drawImage(this.spellIcon, hpPotionBox.x + (Game.screenWidth >> 1) - 4 * this.spellSize, hpPotionBox.y + (Game.screenHeight >> 1), 20);
                        }
                        this.text.drawText(graphics, "*", hpPotionBox.x + (Game.screenWidth >> 1) + hpPotionBox.width, hpPotionBox.y + (Game.screenHeight >> 1), TextPainter.TYPE_DIGIT, 24);
                    }

                    FrameBox mpPotionLabelBox;
                    if ((mpPotionLabelBox = this.statusSprite.getBoxes().get(17)) != null) {
                        this.text.drawText(graphics, "补气", mpPotionLabelBox.x + (Game.screenWidth + mpPotionLabelBox.width >> 1), mpPotionLabelBox.y + (Game.screenHeight + mpPotionLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox mpPotionBox;
                    if ((mpPotionBox = this.statusSprite.getBoxes().get(19)) != null) {
                        // hotkey slot 5 holds the item bound to the # key
                        if (((PlayerPiece) this.game.getMainHero()).controller.hotkeys[5] != -1) {
                            // Same as the slot above, with hotkey slot 5 and cell 5 of the strip.
                            graphics.setClip(mpPotionBox.x + (Game.screenWidth >> 1), mpPotionBox.y + (Game.screenHeight >> 1), this.spellSize, this.spellSize);
                            graphics.drawImage(this.spellIcon, mpPotionBox.x + (Game.screenWidth >> 1) - 5 * this.spellSize, mpPotionBox.y + (Game.screenHeight >> 1), 20);
                        }
                        this.text.drawText(graphics, "#", mpPotionBox.x + (Game.screenWidth >> 1) + mpPotionBox.width, mpPotionBox.y + (Game.screenHeight >> 1), TextPainter.TYPE_DIGIT, 24);
                    }

                    FrameBox levelLabelBox;
                    if ((levelLabelBox = this.statusSprite.getBoxes().get(23)) != null) {
                        this.text.drawText(graphics, "等级", levelLabelBox.x + (Game.screenWidth + levelLabelBox.width >> 1), levelLabelBox.y + (Game.screenHeight + levelLabelBox.height >> 1), 0, 3);
                    }

                    FrameBox levelBox;
                    if ((levelBox = this.statusSprite.getBoxes().get(24)) != null) {
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.level), levelBox.x + (Game.screenWidth + levelBox.width >> 1), levelBox.y + (Game.screenHeight + levelBox.height >> 1), TextPainter.TYPE_LARGE, 3);
                    }

                    FrameBox goldIconBox;
                    // levelSprite is drawn bottom-aligned with box 25, next to the gold amount in
                    // box 26.
                    if ((goldIconBox = this.statusSprite.getBoxes().get(25)) != null) {
                        this.levelSprite.render(graphics, goldIconBox.x + (Game.screenWidth + goldIconBox.width >> 1), goldIconBox.y + (Game.screenHeight >> 1) + goldIconBox.height);
                    }

                    FrameBox goldBox;
                    if ((goldBox = this.statusSprite.getBoxes().get(26)) != null) {
                        this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.gold), goldBox.x + (Game.screenWidth >> 1), goldBox.y + (Game.screenHeight + goldBox.height >> 1), TextPainter.TYPE_MEDIUM, 6);
                    }
                    break;
                }
                case 3: {
                    if (this.statusSprite.getState().id != 3) {
                        return;
                    }

                    // Boxes 5..9 hold the category labels; the one for subMode is highlighted only
                    // while focus is inside the tab.
                    for (int i = 0; i < 5; i++) {
                        FrameBox categoryBox = this.statusSprite.getBoxes().get(i + 5);
                        if (i == this.subMode && this.inMenu) {
                            this.selectSprite.render(graphics, categoryBox.x + (categoryBox.width >> 1) + (Game.screenWidth >> 1), categoryBox.y + (categoryBox.height >> 1) + (Game.screenHeight >> 1));
                        }

                        if (categoryBox != null) {
                            this.text.drawText(graphics, this.equipNames[i], categoryBox.x + (Game.screenWidth + categoryBox.width >> 1), categoryBox.y + (Game.screenHeight + categoryBox.height >> 1), 0, 3);
                        }
                    }

                    if (this.inMenu) {
                        // In itemMode 0 the cursor sits on the equip slot of the chosen category
                        // (boxes 10..13) and box 35 describes the item equipped there; the fifth
                        // category has no equip slot and shows nothing.
                        if (this.itemMode == 0) {
                            if (this.subMode < 4) {
                                FrameBox equipBox = this.statusSprite.getBoxes().get(10 + this.subMode);
                                this.cursorSprite.render(graphics, equipBox.x + (equipBox.width >> 1) + (Game.screenWidth >> 1), equipBox.y + (equipBox.height >> 1) + (Game.screenHeight >> 1));
                                int equippedId;
                                // controller.equipped holds -1 for an empty slot, so only ids of
                                // zero or more are described.
                                if ((equippedId = ((PlayerPiece) this.game.getMainHero()).controller.equipped[this.subMode]) >= 0) {
                                    FrameBox descBox = this.statusSprite.getBoxes().get(35);
                                    int left = descBox.x + (Game.screenWidth >> 1);
                                    int top = descBox.y + (Game.screenHeight >> 1);
                                    int nameHeight = UiDraw.drawTextReturnX(graphics, Game.items[equippedId].name, left, top, 20, equippedId);
                                    int labelWidth = this.text.drawText(graphics, "适用等级", left + descBox.width / 2, top, 0, 20) + 2;
                                    this.text.drawText(graphics, new StringBuffer().append("").append(ItemTable.items[equippedId].unlockLevel).toString(), left + descBox.width / 2 + labelWidth, top, TextPainter.TYPE_MEDIUM, 20);
                                    int textTop = top + (nameHeight + 1);
                                    int textHeight = descBox.height - nameHeight - 1;
                                    graphics.setClip(left, textTop, descBox.width, textHeight);
                                    String[] lines = ImageLoader.wrapText(Game.font, ItemTable.items[equippedId].description, descBox.width);
                                    graphics.setFont(Game.font);

                                    for (int line = 0; line < lines.length; line++) {
                                        UiDraw.drawOutlinedText(graphics, lines[line], left, textTop + line * Game.lineHeight - this.descScroll, 20, 7809282, 16777215);
                                    }

                                    // Same scroll rule as the shop description, paced by
                                    // statusSprite.frameTime.
                                    if (this.statusSprite.frameTime == 50) {
                                        this.descScroll++;
                                        if (this.descScroll >= lines.length * Game.lineHeight - textHeight) {
                                            this.descScroll = 0;
                                        }
                                    }

                                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                                }
                            }
                        } else {
                            // Grid cells are boxes 14..33, four per row; the cursor cell is box 14
                            // + itemCursor - firstIndex.
                            FrameBox cellBox = this.statusSprite.getBoxes().get(14 + this.itemCursor - this.firstIndex);
                            this.cursorSprite.render(graphics, cellBox.x + (cellBox.width >> 1) + (Game.screenWidth >> 1), cellBox.y + (cellBox.height >> 1) + (Game.screenHeight >> 1));
                            ItemSlot item;
                            // No description is drawn when getSlot returns null.
                            if ((item = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor)) != null) {
                                FrameBox descBox = this.statusSprite.getBoxes().get(35);
                                if (this.subMode < 4) {
                                    int equippedId = ((PlayerPiece) this.game.getMainHero()).controller.equipped[this.subMode];
                                    // Equipment of kind 0 shows its stats; other equipment shows a
                                    // fixed notice instead. The confirm handler matches this: only
                                    // kind 0 can be equipped and only other kinds can be unlocked.
                                    if (ItemTable.items[item.itemId].kind == 0) {
                                        int left = descBox.x + (Game.screenWidth >> 1);
                                        int top = descBox.y + (Game.screenHeight >> 1);
                                        // statCount lays the non-zero stats out in two columns, 14
                                        // pixels per row: the n-th shown stat goes to column n % 2
                                        // and row n / 2, so the third one starts the second row.
                                        int statCount = 0;
                                        int nameHeight = UiDraw.drawTextReturnX(graphics, item.name, left, top, 20, item.itemId);
                                        int labelWidth = this.text.drawText(graphics, "适用等级", left + descBox.width / 2, top, 0, 20) + 2;
                                        this.text.drawText(graphics, new StringBuffer().append("").append(ItemTable.items[item.itemId].unlockLevel).toString(), left + descBox.width / 2 + labelWidth, top, TextPainter.TYPE_MEDIUM, 20);
                                        int statTop = top + (nameHeight + 1);
                                        int value;
                                        // with an item equipped the differences are shown, otherwise the plain values
                                        if (equippedId >= 0) {
                                            // Differences against the equipped item: a lowAttack
                                            // of 12 replacing one of 15 prints -3; a stat with no
                                            // difference is skipped, so only changed stats take a
                                            // place.
                                            if ((value = ItemTable.items[item.itemId].lowAttack - ItemTable.items[equippedId].lowAttack) != 0) {
                                                // The first two stats can only land in row 0
                                                // (statCount is 0 or 1 there), so their y has no row
                                                // term.
                                                int statWidth = this.text.drawText(graphics, "低攻", left + 0 * (descBox.width / 2), statTop, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + 0 * (descBox.width / 2) + statWidth, statTop, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].highAttack - ItemTable.items[equippedId].highAttack) != 0) {
                                                int statWidth = this.text.drawText(graphics, "高攻", left + statCount % 2 * (descBox.width / 2), statTop, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].defense - ItemTable.items[equippedId].defense) != 0) {
                                                int statWidth = this.text.drawText(graphics, "防御", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].critical - ItemTable.items[equippedId].critical) != 0) {
                                                int statWidth = this.text.drawText(graphics, "暴击", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].hpBonus - ItemTable.items[equippedId].hpBonus) != 0) {
                                                int statWidth = this.text.drawText(graphics, "生命", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].mpBonus - ItemTable.items[equippedId].mpBonus) != 0) {
                                                int statWidth = this.text.drawText(graphics, "怒气", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                // The last stat does not increase statCount, since
                                                // nothing is placed after it.
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                            }
                                        } else {
                                            // With nothing equipped the plain values are shown,
                                            // using the same placement and sign rule.
                                            if ((value = ItemTable.items[item.itemId].lowAttack) != 0) {
                                                int statWidth = this.text.drawText(graphics, "低攻", left + 0 * (descBox.width / 2), statTop, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + 0 * (descBox.width / 2) + statWidth, statTop, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].highAttack) != 0) {
                                                int statWidth = this.text.drawText(graphics, "高攻", left + statCount % 2 * (descBox.width / 2), statTop, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].defense) != 0) {
                                                int statWidth = this.text.drawText(graphics, "防御", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].critical) != 0) {
                                                int statWidth = this.text.drawText(graphics, "暴击", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].hpBonus) != 0) {
                                                int statWidth = this.text.drawText(graphics, "生命", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                                statCount++;
                                            }

                                            if ((value = ItemTable.items[item.itemId].mpBonus) != 0) {
                                                int statWidth = this.text.drawText(graphics, "怒气", left + statCount % 2 * (descBox.width / 2), statTop + statCount / 2 * 14, 0, 20) + 2;
                                                this.text.drawText(graphics, new StringBuffer().append(value > 0 ? "+" : "-").append(Math.abs(value)).toString(), left + statCount % 2 * (descBox.width / 2) + statWidth, statTop + statCount / 2 * 14, TextPainter.TYPE_MEDIUM, 20);
                                            }
                                        }
                                    } else {
                                        int left = descBox.x + (Game.screenWidth >> 1);
                                        int top = descBox.y + (Game.screenHeight >> 1);
                                        int nameHeight = UiDraw.drawTextReturnX(graphics, item.name, left, top, 20, item.itemId);
                                        int labelWidth = this.text.drawText(graphics, "适用等级", left + descBox.width / 2, top, 0, 20) + 2;
                                        this.text.drawText(graphics, new StringBuffer().append("").append(ItemTable.items[item.itemId].unlockLevel).toString(), left + descBox.width / 2 + labelWidth, top, TextPainter.TYPE_MEDIUM, 20);
                                        int textTop = top + (nameHeight + 1);
                                        int textHeight = descBox.height - nameHeight - 1;
                                        graphics.setClip(left, textTop, descBox.width, textHeight);
                                        String[] lines = ImageLoader.wrapText(Game.font, "该道具需要解锁后方可知其属性。", descBox.width);
                                        graphics.setFont(Game.font);

                                        for (int line = 0; line < lines.length; line++) {
                                            UiDraw.drawOutlinedText(graphics, lines[line], left, textTop + line * Game.lineHeight - this.descScroll, 20, 7809282, 16777215);
                                        }

                                        if (this.statusSprite.frameTime == 50) {
                                            this.descScroll++;
                                            if (this.descScroll >= lines.length * Game.lineHeight - textHeight) {
                                                this.descScroll = 0;
                                            }
                                        }

                                        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                                    }
                                } else {
                                    // Items of the fifth category have no equip comparison; they
                                    // show name and scrolling description only.
                                    int left = descBox.x + (Game.screenWidth >> 1);
                                    int top = descBox.y + (Game.screenHeight >> 1);
                                    int nameHeight = UiDraw.drawTextReturnX(graphics, item.name, left, top, 20, item.itemId);
                                    int textTop = top + (nameHeight + 1);
                                    int textHeight = descBox.height - nameHeight - 1;
                                    graphics.setClip(left, textTop, descBox.width, textHeight);
                                    String[] lines = ImageLoader.wrapText(Game.font, ItemTable.items[item.itemId].description, descBox.width);
                                    graphics.setFont(Game.font);

                                    for (int line = 0; line < lines.length; line++) {
                                        UiDraw.drawOutlinedText(graphics, lines[line], left, textTop + line * Game.lineHeight - this.descScroll, 20, 7809282, 16777215);
                                    }

                                    if (this.statusSprite.frameTime == 50) {
                                        this.descScroll++;
                                        if (this.descScroll >= lines.length * Game.lineHeight - textHeight) {
                                            this.descScroll = 0;
                                        }
                                    }

                                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                                }
                            }
                        }
                    }

                    // Icons of the four equipped items in boxes 10..13, skipping empty slots.
                    for (int i = 0; i < 4; i++) {
                        FrameBox equipBox = this.statusSprite.getBoxes().get(i + 10);
                        int equippedId;
                        if ((equippedId = ((PlayerPiece) this.game.getMainHero()).controller.equipped[i]) != -1) {
                            graphics.setClip(equipBox.x + (Game.screenWidth >> 1), equipBox.y + (Game.screenHeight >> 1), equipBox.width, equipBox.height);
                            graphics.drawImage(this.iconSheet, equipBox.x + (Game.screenWidth >> 1) - ItemTable.items[equippedId].sheetX % 7 * this.cellSize, equipBox.y + (Game.screenHeight >> 1) - ItemTable.items[equippedId].sheetX / 7 * this.cellSize, 20);
                        }
                    }

                    // Up to 20 icons from firstIndex; stacks of more than one also show their
                    // count at the cell's bottom-right corner.
                    for (int i = 0; i < 20; i++) {
                        FrameBox cellBox = this.statusSprite.getBoxes().get(i + 14);
                        int index;
                        if ((index = this.firstIndex + i) < ((PlayerPiece) this.game.getMainHero()).controller.countItems(this.subMode)) {
                            ItemSlot item = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, index);
                            graphics.setClip(cellBox.x + (Game.screenWidth >> 1), cellBox.y + (Game.screenHeight >> 1), cellBox.width, cellBox.height);
                            graphics.drawImage(this.iconSheet, cellBox.x + (Game.screenWidth >> 1) - ItemTable.items[item.itemId].sheetX % 7 * this.cellSize, cellBox.y + (Game.screenHeight >> 1) - ItemTable.items[item.itemId].sheetX / 7 * this.cellSize, 20);
                            if (item.count > 1) {
                                this.text.drawText(graphics, Integer.toString(item.count), cellBox.x + (Game.screenWidth >> 1) + cellBox.width, cellBox.y + (Game.screenHeight >> 1) + cellBox.height, TextPainter.TYPE_SMALL, 40);
                            }
                        }
                    }

                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    if (this.inMenu) {
                        // Panels over the grid: the option menus for itemMode 2 and 3, the unlock
                        // confirmation for 4 and the sell panel for 5 and 6.
                        switch (this.itemMode) {
                            case 2: {
                                this.itemMenuPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                                FrameBox titleBox = this.itemMenuPanel.getBoxes().get(0);
                                this.text.drawText(graphics, this.equipNames[this.subMode], titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);

                                for (int i = 0; i < 3; i++) {
                                    FrameBox optionBox = this.itemMenuPanel.getBoxes().get(i + 1);
                                    if (i == this.actionCursor) {
                                        this.checkSprite.render(graphics, optionBox.x + (optionBox.width >> 1) + (Game.screenWidth >> 1), optionBox.y + (optionBox.height >> 1) + (Game.screenHeight >> 1));
                                    }

                                    this.text.drawText(graphics, this.useMenuNames[i], optionBox.x + (Game.screenWidth + optionBox.width >> 1), optionBox.y + (Game.screenHeight + optionBox.height >> 1), 0, 3);
                                }
                                break;
                            }
                            case 3: {
                                this.itemMenuPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                                FrameBox titleBox = this.itemMenuPanel.getBoxes().get(0);
                                this.text.drawText(graphics, this.equipNames[this.subMode], titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);

                                for (int i = 0; i < 3; i++) {
                                    FrameBox optionBox = this.itemMenuPanel.getBoxes().get(i + 1);
                                    if (i == this.actionCursor) {
                                        this.checkSprite.render(graphics, optionBox.x + (optionBox.width >> 1) + (Game.screenWidth >> 1), optionBox.y + (optionBox.height >> 1) + (Game.screenHeight >> 1));
                                    }

                                    this.text.drawText(graphics, this.equipMenuNames[i], optionBox.x + (Game.screenWidth + optionBox.width >> 1), optionBox.y + (Game.screenHeight + optionBox.height >> 1), 0, 3);
                                }
                                break;
                            }
                            case 4: {
                                this.confirmPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                                FrameBox titleBox = this.confirmPanel.getBoxes().get(0);
                                // The unlock panel's title is the equipment option under
                                // actionCursor.
                                this.text.drawText(graphics, this.equipMenuNames[this.actionCursor], titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                                FrameBox questionBox = this.confirmPanel.getBoxes().get(2);
                                this.text.drawText(graphics, "确定解锁？", questionBox.x + (Game.screenWidth + questionBox.width >> 1), questionBox.y + (Game.screenHeight + questionBox.height >> 1), TextPainter.TYPE_PLAIN, 3);
                                FrameBox costBox = this.confirmPanel.getBoxes().get(1);
                                // Unlock cost of the selected item, read from ItemTable each
                                // frame.
                                this.text.drawText(graphics, new StringBuffer().append("").append(ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].unlockCost).toString(), costBox.x + (Game.screenWidth >> 1), costBox.y + (Game.screenHeight + costBox.height >> 1), TextPainter.TYPE_MEDIUM, 6);
                                break;
                            }
                            case 5:
                            case 6: {
                                this.sellPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                                FrameBox titleBox;
                                if ((titleBox = this.sellPanel.getBoxes().get(0)) != null) {
                                    this.text.drawText(graphics, "出售", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                                }

                                FrameBox nameBox;
                                if ((nameBox = this.sellPanel.getBoxes().get(5)) != null) {
                                    int itemId = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId;
                                    UiDraw.drawTextReturnX(graphics, Game.items[itemId].name, nameBox.x + (Game.screenWidth + nameBox.width >> 1), nameBox.y + (Game.screenHeight + nameBox.height >> 1), 3, itemId);
                                }

                                FrameBox countLabelBox;
                                if ((countLabelBox = this.sellPanel.getBoxes().get(1)) != null) {
                                    this.text.drawText(graphics, "数量", countLabelBox.x + (Game.screenWidth + countLabelBox.width >> 1), countLabelBox.y + (Game.screenHeight + countLabelBox.height >> 1), 0, 3);
                                }

                                FrameBox moneyLabelBox;
                                if ((moneyLabelBox = this.sellPanel.getBoxes().get(2)) != null) {
                                    this.text.drawText(graphics, "金钱", moneyLabelBox.x + (Game.screenWidth + moneyLabelBox.width >> 1), moneyLabelBox.y + (Game.screenHeight + moneyLabelBox.height >> 1), 0, 3);
                                }

                                FrameBox countBox;
                                if ((countBox = this.sellPanel.getBoxes().get(3)) != null) {
                                    this.text.drawText(graphics, new StringBuffer().append("").append(this.sellCount).toString(), countBox.x + (Game.screenWidth + countBox.width >> 1), countBox.y + (Game.screenHeight + countBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                                }

                                FrameBox earningBox;
                                if ((earningBox = this.sellPanel.getBoxes().get(4)) != null) {
                                    // Same formula the sale uses: price / sellDivisor first, then
                                    // times sellCount; price 30 and count 3 give 7 * 3 = 21.
                                    int earning = ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].price / this.sellDivisor * this.sellCount;
                                    this.text.drawText(graphics, new StringBuffer().append("").append(earning).toString(), earningBox.x + (Game.screenWidth + earningBox.width >> 1), earningBox.y + (Game.screenHeight + earningBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    // The thumb appears only when the category holds more than the 20 visible
                    // items, and moves by rows: itemCursor / 4 over countItems / 4 rows.
                    if (((PlayerPiece) this.game.getMainHero()).controller.countItems(this.subMode) > 20) {
                        FrameBox scrollBox = this.statusSprite.getBoxes().get(34);
                        this.scrollSprite.render(graphics, scrollBox.x + (Game.screenWidth + scrollBox.width >> 1), scrollBox.y + (Game.screenHeight >> 1) + this.itemCursor / 4 * scrollBox.height / (((PlayerPiece) this.game.getMainHero()).controller.countItems(this.subMode) / 4));
                    }
                    break;
                }
                case 4: {
                    if (this.statusSprite.getState().id != 4) {
                        return;
                    }

                    // Three skill rows are visible, starting at firstIndex. commands must hold at
                    // least firstIndex + 3 entries.
                    for (int i = 0; i < 3; i++) {
                        Command skill = ((PlayerPiece) this.game.getMainHero()).controller.commands[i + this.firstIndex];
                        FrameBox iconBox = this.statusSprite.getBoxes().get(i + 11);
                        graphics.setClip(iconBox.x + (Game.screenWidth >> 1), iconBox.y + (Game.screenHeight >> 1), this.cellSize, this.cellSize);
                        // iconIndex() picks the skill's cell in the same seven-wide iconSheet grid
                        // the items use.
                        graphics.drawImage(this.iconSheet, iconBox.x + (Game.screenWidth >> 1) - skill.iconIndex() % 7 * this.cellSize, iconBox.y + (Game.screenHeight >> 1) - skill.iconIndex() / 7 * this.cellSize, 20);
                        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                        FrameBox upgradeBox = this.statusSprite.getBoxes().get(i + 5);
                        // The selected row's highlight sits on its upgrade button while
                        // skillToggle is true and on its hotkey button otherwise.
                        if (this.inMenu && i + this.firstIndex == this.skillCursor && this.skillToggle) {
                            this.selectSprite.render(graphics, upgradeBox.x + (Game.screenWidth + upgradeBox.width >> 1), upgradeBox.y + (Game.screenHeight + upgradeBox.height >> 1));
                        }

                        this.text.drawText(graphics, "升级", upgradeBox.x + (Game.screenWidth + upgradeBox.width >> 1), upgradeBox.y + (Game.screenHeight + upgradeBox.height >> 1), 0, 3);
                        FrameBox setBox = this.statusSprite.getBoxes().get(i + 8);
                        if (this.inMenu && i + this.firstIndex == this.skillCursor && !this.skillToggle) {
                            this.selectSprite.render(graphics, setBox.x + (Game.screenWidth + setBox.width >> 1), setBox.y + (Game.screenHeight + setBox.height >> 1));
                        }

                        this.text.drawText(graphics, "设置", setBox.x + (Game.screenWidth + setBox.width >> 1), setBox.y + (Game.screenHeight + setBox.height >> 1), 0, 3);

                        // One star per skill level (frame); row i owns boxes 14 + 5i to 18 + 5i,
                        // so the stars stay inside their row for levels up to 5.
                        for (int star = 0; star < skill.frame; star++) {
                            FrameBox starBox = this.statusSprite.getBoxes().get(14 + i * 5 + star);
                            this.starSprite.render(graphics, starBox.x + (Game.screenWidth + starBox.width >> 1), starBox.y + (Game.screenHeight + starBox.height >> 1));
                        }
                    }

                    FrameBox scrollBox = this.statusSprite.getBoxes().get(29);
                    // The thumb follows skillCursor over 7 steps: cursor 7 is at the bottom of the
                    // track and cursor 3 is 3/7 of the way down.
                    this.scrollSprite.render(graphics, scrollBox.x + (Game.screenWidth + scrollBox.width >> 1), scrollBox.y + (Game.screenHeight >> 1) + this.skillCursor * scrollBox.height / 7);
                    FrameBox descBox = this.statusSprite.getBoxes().get(30);
                    if (this.inMenu && descBox != null) {
                        graphics.setClip(descBox.x + (Game.screenWidth >> 1), descBox.y + (Game.screenHeight >> 1), descBox.width, descBox.height);
                        Command skill = ((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor];
                        // The description comes from Registry.entries at the skill's id, not at
                        // its position in commands.
                        String[] lines = ImageLoader.wrapText(Game.font, Registry.entries[skill.id].description, descBox.width);
                        graphics.setFont(Game.font);

                        for (int line = 0; line < lines.length; line++) {
                            UiDraw.drawOutlinedText(graphics, lines[line], descBox.x + (Game.screenWidth >> 1), descBox.y + (Game.screenHeight >> 1) + line * Game.lineHeight - this.skillDescScroll, 20, 7809282, 16777215);
                        }

                        if (this.statusSprite.frameTime == 50) {
                            this.skillDescScroll++;
                            if (this.skillDescScroll >= lines.length * Game.lineHeight - descBox.height) {
                                this.skillDescScroll = 0;
                            }
                        }

                        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    }

                    // skillMode 1 shows the upgrade confirmation with its cost, 2 the hotkey
                    // assignment panel.
                    switch (this.skillMode) {
                        case 1: {
                            this.confirmPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                            FrameBox titleBox = this.confirmPanel.getBoxes().get(0);
                            this.text.drawText(graphics, "升级", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                            FrameBox questionBox = this.confirmPanel.getBoxes().get(2);
                            // The question is wrapped to the box and drawn one line per
                            // lineHeight; anchor 17 is Graphics.TOP | Graphics.HCENTER.
                            String[] lines = ImageLoader.wrapText(Game.font, "是否升级该技能？", questionBox.width);
                            graphics.setColor(16777215);
                            graphics.setFont(Game.font);

                            for (int line = 0; line < lines.length; line++) {
                                graphics.drawString(lines[line], questionBox.x + (Game.screenWidth + questionBox.width >> 1), questionBox.y + (Game.screenHeight >> 1) + line * Game.lineHeight, 17);
                            }

                            FrameBox costBox = this.confirmPanel.getBoxes().get(1);
                            this.text.drawText(graphics, Integer.toString(((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor].upgradeCost()), costBox.x + (Game.screenWidth >> 1), costBox.y + (Game.screenHeight + costBox.height >> 1), TextPainter.TYPE_MEDIUM, 6);
                            break;
                        }
                        case 2: {
                            this.hotkeyPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                            FrameBox titleBox = this.hotkeyPanel.getBoxes().get(0);
                            this.text.drawText(graphics, "设置", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                            // Labels of hotkeys 0..3 in order; each hotkeys entry holds an index
                            // into commands, or -1 when unbound.
                            String[] keyLabels = {"1", "3", "7", "9"};

                            for (int i = 0; i < 4; i++) {
                                FrameBox iconBox = this.hotkeyPanel.getBoxes().get(i + 1);
                                int skillIndex;
                                if ((skillIndex = ((PlayerPiece) this.game.getMainHero()).controller.hotkeys[i]) != -1) {
                                    Command skill = ((PlayerPiece) this.game.getMainHero()).controller.commands[skillIndex];
                                    graphics.setClip(iconBox.x + (Game.screenWidth >> 1), iconBox.y + (Game.screenHeight >> 1), this.spellSize, this.spellSize);
                                    // getKind() picks the skill's cell in the horizontal spell
                                    // strip.
                                    graphics.drawImage(this.spellIcon, iconBox.x + (Game.screenWidth >> 1) - skill.getKind() * this.spellSize, iconBox.y + (Game.screenHeight >> 1), 20);
                                }

                                graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                                FrameBox keyBox = this.hotkeyPanel.getBoxes().get(i + 5);
                                if (this.hotkeyCursor == i) {
                                    this.selectSprite.render(graphics, keyBox.x + (Game.screenWidth + keyBox.width >> 1), keyBox.y + (Game.screenHeight + keyBox.height >> 1));
                                }

                                this.text.drawText(graphics, keyLabels[i], keyBox.x + (Game.screenWidth + keyBox.width >> 1), keyBox.y + (Game.screenHeight + keyBox.height >> 1), TextPainter.TYPE_DIGIT, 3);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 5: {
                    if (this.statusSprite.getState().id != 5) {
                        return;
                    }

                    FrameBox cursorBox;
                    // Quest titles use boxes 8..10 and their status labels boxes 5..7; the cursor
                    // sits on title row magicCursor - firstIndex.
                    if (this.inMenu && (cursorBox = this.statusSprite.getBoxes().get(8 + this.magicCursor - this.firstIndex)) != null) {
                        this.menuCursorSprite.render(graphics, cursorBox.x + (Game.screenWidth + cursorBox.width >> 1), cursorBox.y + (Game.screenHeight + cursorBox.height >> 1));
                    }

                    for (int i = 0; i < 3; i++) {
                        if (this.firstIndex + i < ((PlayerPiece) this.game.getMainHero()).controller.quests.size()) {
                            FrameBox titleBox;
                            if ((titleBox = this.statusSprite.getBoxes().get(i + 8)) != null) {
                                this.text.drawText(graphics, ((Quest) ((PlayerPiece) this.game.getMainHero()).controller.quests.elementAt(this.firstIndex + i)).title, titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                            }

                            FrameBox stateBox;
                            if ((stateBox = this.statusSprite.getBoxes().get(i + 5)) != null) {
                                // claimed == 2 shows the finished label, any other value the
                                // unfinished one.
                                this.text.drawText(graphics, ((Quest) ((PlayerPiece) this.game.getMainHero()).controller.quests.elementAt(this.firstIndex + i)).claimed == 2 ? "完成" : "未完", stateBox.x + (Game.screenWidth + stateBox.width >> 1), stateBox.y + (Game.screenHeight + stateBox.height >> 1), 0, 3);
                            }
                        }
                    }

                    FrameBox scrollBox;
                    if ((scrollBox = this.statusSprite.getBoxes().get(11)) != null && ((PlayerPiece) this.game.getMainHero()).controller.quests.size() > 3) {
                        // The thumb appears only with more than three quests and moves over
                        // quests.size() - 1 steps, so the last quest puts it at the bottom.
                        this.scrollSprite.render(graphics, scrollBox.x + (Game.screenWidth + scrollBox.width >> 1), scrollBox.y + (Game.screenHeight >> 1) + this.magicCursor * scrollBox.height / (((PlayerPiece) this.game.getMainHero()).controller.quests.size() - 1));
                    }

                    FrameBox descBox;
                    if (this.inMenu && ((PlayerPiece) this.game.getMainHero()).controller.quests.size() > 0 && (descBox = this.statusSprite.getBoxes().get(12)) != null) {
                        Font font = Game.font;
                        String[] lines = ImageLoader.wrapText(font, ((Quest) ((PlayerPiece) this.game.getMainHero()).controller.quests.elementAt(this.magicCursor)).description, descBox.width);
                        graphics.setClip(descBox.x + (Game.screenWidth >> 1), descBox.y + (Game.screenHeight >> 1), descBox.width, descBox.height);
                        graphics.setFont(Game.font);

                        for (int line = 0; line < lines.length; line++) {
                            UiDraw.drawOutlinedText(graphics, lines[line], descBox.x + (Game.screenWidth >> 1), descBox.y + (Game.screenHeight >> 1) + line * Game.lineHeight - this.magicDescScroll, 20, 7809282, 16777215);
                        }

                        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                        if (this.statusSprite.frameTime == 50) {
                            this.magicDescScroll++;
                            // Here the offset wraps only after passing the limit, one step later
                            // than in the other descriptions.
                            if (this.magicDescScroll > lines.length * Game.lineHeight - descBox.height) {
                                this.magicDescScroll = 0;
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.statusSprite.getState().id != 6) {
                        return;
                    }

                    FrameBox cursorBox;
                    // Grid cells are boxes 5..28, six per row; the cursor cell is box 5 +
                    // shopCursor - firstIndex.
                    if ((cursorBox = this.statusSprite.getBoxes().get(5 + this.shopCursor - this.firstIndex)) != null && this.inMenu) {
                        this.cursorSprite.render(graphics, cursorBox.x + (cursorBox.width >> 1) + (Game.screenWidth >> 1), cursorBox.y + (cursorBox.height >> 1) + (Game.screenHeight >> 1));
                    }

                    FrameBox descBox;
                    int itemId;
                    // The description is drawn only while focus is inside the tab.
                    if ((descBox = this.statusSprite.getBoxes().get(30)) != null && this.inMenu && (itemId = this.bagItems[this.shopCursor]) >= 0) {
                        int left = descBox.x + (Game.screenWidth >> 1);
                        int top = descBox.y + (Game.screenHeight >> 1);
                        int nameHeight = UiDraw.drawTextReturnX(graphics, Game.items[itemId].name, left, top, 20, itemId);
                        if (ItemTable.items[itemId].tier < 4) {
                            int labelWidth = this.text.drawText(graphics, "适用等级", left + descBox.width / 2, top, 0, 20) + 2;
                            this.text.drawText(graphics, new StringBuffer().append("").append(ItemTable.items[itemId].unlockLevel).toString(), left + descBox.width / 2 + labelWidth, top, TextPainter.TYPE_MEDIUM, 20);
                        }

                        int textTop = top + (nameHeight + 1);
                        int textHeight = descBox.height - nameHeight - 1;
                        graphics.setClip(left, textTop, descBox.width, textHeight);
                        String[] lines = ImageLoader.wrapText(Game.font, ItemTable.items[itemId].description, descBox.width);
                        graphics.setFont(Game.font);

                        for (int line = 0; line < lines.length; line++) {
                            UiDraw.drawOutlinedText(graphics, lines[line], left, textTop + line * Game.lineHeight - this.shopDescScroll, 20, 7809282, 16777215);
                        }

                        if (this.statusSprite.frameTime == 50) {
                            this.shopDescScroll++;
                            if (this.shopDescScroll >= lines.length * Game.lineHeight - textHeight) {
                                this.shopDescScroll = 0;
                            }
                        }

                        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    }

                    // Up to 24 icons from firstIndex, six per row, as in the shop dialog.
                    for (int slot = 0; slot < 24; slot++) {
                        int index;
                        FrameBox slotBox;
                        if ((index = this.firstIndex + slot) < this.bagItems.length && (slotBox = this.statusSprite.getBoxes().get(slot + 5)) != null) {
                            ItemSlot item = Game.items[this.bagItems[index]];
                            graphics.setClip(slotBox.x + (Game.screenWidth >> 1), slotBox.y + (Game.screenHeight >> 1), slotBox.width, slotBox.height);
                            graphics.drawImage(this.iconSheet, slotBox.x + (Game.screenWidth >> 1) - ItemTable.items[item.itemId].sheetX % 7 * this.cellSize, slotBox.y + (Game.screenHeight >> 1) - ItemTable.items[item.itemId].sheetX / 7 * this.cellSize, 20);
                        }
                    }

                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    FrameBox scrollBox;
                    if (this.bagItems.length > 24 && (scrollBox = this.statusSprite.getBoxes().get(29)) != null) {
                        // With the 82 bag items the track has 82 / 6 = 13 row steps: cursor 30
                        // (row 5) puts the thumb 5/13 of the track down.
                        this.scrollSprite.render(graphics, scrollBox.x + (Game.screenWidth + scrollBox.width >> 1), scrollBox.y + (Game.screenHeight >> 1) + this.shopCursor / 6 * scrollBox.height / (this.bagItems.length / 6));
                    }

                    // shopMode 1 shows the quantity panel, reusing the sell panel's layout with a
                    // buy title.
                    if (this.shopMode == 1) {
                        this.sellPanel.render(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
                        FrameBox titleBox;
                        if ((titleBox = this.sellPanel.getBoxes().get(0)) != null) {
                            this.text.drawText(graphics, "购买", titleBox.x + (Game.screenWidth + titleBox.width >> 1), titleBox.y + (Game.screenHeight + titleBox.height >> 1), 0, 3);
                        }

                        FrameBox nameBox;
                        if ((nameBox = this.sellPanel.getBoxes().get(5)) != null) {
                            int selectedId = this.bagItems[this.shopCursor];
                            UiDraw.drawTextReturnX(graphics, Game.items[selectedId].name, nameBox.x + (Game.screenWidth + nameBox.width >> 1), nameBox.y + (Game.screenHeight + nameBox.height >> 1), 3, selectedId);
                        }

                        FrameBox countLabelBox;
                        if ((countLabelBox = this.sellPanel.getBoxes().get(1)) != null) {
                            this.text.drawText(graphics, "数量", countLabelBox.x + (Game.screenWidth + countLabelBox.width >> 1), countLabelBox.y + (Game.screenHeight + countLabelBox.height >> 1), 0, 3);
                        }

                        FrameBox moneyLabelBox;
                        if ((moneyLabelBox = this.sellPanel.getBoxes().get(2)) != null) {
                            this.text.drawText(graphics, "金钱", moneyLabelBox.x + (Game.screenWidth + moneyLabelBox.width >> 1), moneyLabelBox.y + (Game.screenHeight + moneyLabelBox.height >> 1), 0, 3);
                        }

                        FrameBox countBox;
                        if ((countBox = this.sellPanel.getBoxes().get(3)) != null) {
                            this.text.drawText(graphics, new StringBuffer().append("").append(this.shopQuantity).toString(), countBox.x + (Game.screenWidth + countBox.width >> 1), countBox.y + (Game.screenHeight + countBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                        }

                        FrameBox costBox;
                        if ((costBox = this.sellPanel.getBoxes().get(4)) != null) {
                            // Buying pays the full price times the quantity.
                            int cost = ItemTable.items[this.bagItems[this.shopCursor]].price * this.shopQuantity;
                            this.text.drawText(graphics, new StringBuffer().append("").append(cost).toString(), costBox.x + (Game.screenWidth + costBox.width >> 1), costBox.y + (Game.screenHeight + costBox.height >> 1), TextPainter.TYPE_MEDIUM, 3);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        if (this.showTutorial || this.tutorialOn) {
            // Shown while either walkthrough runs, at the top centre of the screen; anchor 17 is
            // Graphics.TOP | Graphics.HCENTER.
            graphics.drawString("自动演示", Game.screenWidth >> 1, 0, 17);
        }
    }

    /**
     * Per-frame step: resets the combo after a pause, cycles the background animation, runs the
     * system menu, then updateBattleMenu(), and last the fold-away logic of the two corner tabs.
     * Each key handler calls Game.clearKeys() so one press is acted on once.
     */
    public final void update() {
        this.nowMillis = System.currentTimeMillis();
        // With a 3000 ms timeout and the last hit at 10000 ms, the combo resets at 13001 ms but
        // survives at 13000.
        if (this.nowMillis - this.lastHitMillis > this.idleTimeoutMillis) {
            this.comboCount = 0;
            this.shownComboCount = -1;
        }

        // The current background animation plays once; when it has finished, a new index comes
        // from ImageLoader.random(2).
        this.menuBgSprite.play(this.menuBgAnim, 1);
        if (this.menuBgSprite.isFinished()) {
            this.menuBgAnim = ImageLoader.random(2);
        }

        switch (this.screenState) {
            case -1:
                // The right soft key opens the system menu only while no other UI owns the screen
                // (world state 0).
                if (Game.rightSoftPressed() && this.game.state == 0) {
                    this.game.state = 3;
                    Game.clearKeys();
                    this.screenState = 0;
                    // Opening a menu folds both corner tabs away: a tab sliding in or resting
                    // starts sliding out, while one already sliding out or hidden is left as it
                    // is.
                    if (this.moveState == 1 || this.moveState == 0) {
                        this.moveState = 2;
                    }
                    if (this.actionState == 4 || this.actionState == 3) {
                        this.actionState = 5;
                    }
                }
                break;
            case 0:
                // statusSprite animation 0 is the opening and 1 the closing; the state moves on
                // once the one-shot animation finishes.
                this.statusSprite.play(0, 1);
                if (this.statusSprite.isFinished()) {
                    this.mainCursor = 0;
                    this.screenState = 2;
                }
                break;
            case 1:
                this.statusSprite.play(1, 1);
                if (this.statusSprite.isFinished()) {
                    // Closing hands control back to the world (state 0) and marks the menu closed.
                    this.game.state = 0;
                    this.screenState = -1;
                }
                break;
            case 2:
                // Animation 14 is the list's idle loop; it and the cursor keep playing in every
                // sub-panel, so the list stays animated underneath.
                this.statusSprite.play(14, -1);
                this.menuCursorSprite.play(20, -1);
                if (Game.upPressed()) {
                    Game.clearKeys();
                    // The list cursor stops at 0 and 4 rather than wrapping.
                    this.mainCursor--;
                    if (this.mainCursor < 0) {
                        this.mainCursor = 0;
                    }
                    break;
                }
                if (Game.downPressed()) {
                    Game.clearKeys();
                    this.mainCursor++;
                    if (this.mainCursor > 4) {
                        this.mainCursor = 4;
                    }
                    break;
                }
                if (Game.isActionPressed()) {
                    Game.clearKeys();
                    // Cursor 0..4 maps to cases 3..7: case 3 closes the menu, and cases 4 to 7
                    // open screenState 4 to 7 (save, music, help, exit).
                    switch (this.mainCursor + 3) {
                        case 3:
                            this.screenState = 1;
                            break;
                        case 4: {
                            // some maps do not allow saving
                            boolean canSave = true;
                            for (int i = 0; i < this.noSaveMapNames.length; i++) {
                                // The camera's full map file name, such as Map04.map, is compared
                                // with each listed name.
                                if (this.game.camera.mapName.equals(this.noSaveMapNames[i])) {
                                    canSave = false;
                                    break;
                                }
                            }
                            // Saving opens the slot panel with the cursor on the first slot; on a
                            // listed map a refusal message is shown and the list stays open.
                            if (canSave) {
                                this.archiveCursor = 0;
                                this.screenState = 4;
                                this.archiveStep = 0;
                                this.saveSprite.play(21, -1);
                                this.saveCursorSprite.play(22, -1);
                                break;
                            }
                            GameUtil.showMessage("\u8be5\u5730\u56fe\u4e0d\u80fd\u5b58\u6863\uff01", true);
                            break;
                        }
                        case 5:
                            this.screenState = 5;
                            this.musicCursor = 0;
                            this.musicPanel.play(12, -1);
                            this.checkSprite.play(19, -1);
                            break;
                        case 6: {
                            this.helpPanel.play(8, -1);
                            this.scrollSprite.play(15, -1);
                            // The text box size for wrapping comes from frame 18 of helpPanel, not
                            // from whatever frame is currently showing.
                            FrameBox textBox = this.helpPanel.getFrame(18).get(1);
                            String helpText = "|\u4e00.\u6e38\u620f\u7b80\u4ecb|\u8fd9\u662f\u4e00\u6b3e\u52a8\u4f5c\u89d2\u8272\u626e\u6f14\u6e38\u620f\u3002\u626e\u6f14\u4f20\u8bf4\u4e2d\u82f1\u96c4\u7684\u89d2\u8272\u4e0e\u5176\u4ed6\u5c0f\u8bf4\u4e2d\u7684\u4eba\u7269\u4e00\u8d77\u5f81\u670d\u5145\u6ee1\u897f\u65b9\u5947\u5e7b\u8272\u5f69\u7684\u6e38\u620f\u4e16\u754c\u3002\u6e38\u620f\u7d27\u8ddf\u7740\u5c0f\u8bf4\u5267\u60c5\u53d1\u5c55\uff0c\u6bcf\u8fc7\u4e00\u4e2a\u7ae0\u8282\u5c31\u6709\u65b0\u7684\u5267\u60c5\u51fa\u73b0\u3002|\u4e8c.\u64cd\u4f5c\u65b9\u6cd5|1.\u5de6\u8f6f\u952e:\u786e\u5b9a\u548c\u67e5\u770b\u4eba\u7269\u5c5e\u6027\u3002|2.\u53f3\u8f6f\u952e:\u8fd4\u56de\u548c\u6e38\u620f\u7cfb\u7edf\u8bbe\u7f6e\u3002|3.2\u30014\u30016\u30018\u952e\u6216\u5bfc\u822a\u952e\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8\u3002|4.\u63095\u952e\u53ef\u4ee5\u8fdb\u884c\u666e\u901a\u653b\u51fb\u6216\u8005\u786e\u8ba4\u3002|5.\u5982\u679c\u6218\u6597\u5730\u56fe\u4e2d\uff0c\u5c4f\u5e55\u4e0b\u65b9\u7684\u65b9\u683c\u5df2\u7ecf\u8bbe\u7f6e\u597d\u6280\u80fd\u6216\u9053\u5177\uff0c\u90a3\u4e48\u6309\u76f8\u5173\u7684\u6309\u952e1\u30013\u30017\u30019\u53ef\u4ee5\u53d1\u51fa\u6280\u80fd;*\u3001#\u952e\u53ef\u4ee5\u4f7f\u7528\u9053\u5177\u3002|6.\u6218\u6597\u5730\u56fe\u4e2d0\u952e\u5bf9\u5e94\u53ef\u4ee5\u4e3e\u8d77\u602a\u7269\u3002|\u4e09.\u6218\u6597\u8bf4\u660e|1.\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u7ea2\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u751f\u547d\uff0c\u53d7\u5230\u602a\u7269\u653b\u51fb\u5c31\u4f1a\u51cf\u5c11\u3002\u5f53\u4e3a0\u65f6\uff0c\u4e3b\u89d2\u6b7b\u4ea1\uff0c\u6e38\u620f\u7ed3\u675f \u3002\u5728\u6e38\u620f\u4e2d\uff0c\u4f7f\u7528\u7ea2\u8272\u836f\u74f6\u53ef\u4ee5\u56de\u590d\u751f\u547d\u3002|2.\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u84dd\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u6012\u6c14\uff0c\u4f7f\u7528\u6280\u80fd\u65f6\u5c31\u4f1a\u51cf\u5c11\u3002\u5f53\u6012\u6c14\u4e0d\u8db3\u65f6\uff0c\u5c06\u65e0\u6cd5\u53d1\u51fa\u6280\u80fd\u3002\u5728\u6e38\u620f\u4e2d\uff0c\u4f7f\u7528\u84dd\u8272\u9b54\u529b\u74f6\u53ef\u4ee5\u56de\u590d\u6012\u6c14\u3002|3.\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u7eff\u8272\u6570\u5b57\u8868\u793a\u5f53\u524d\u7ecf\u9a8c\uff0c\u6253\u6b7b\u602a\u7269\u4f1a\u83b7\u5f97\u7ecf\u9a8c\uff0c\u5f53\u7ecf\u9a8c\u5230\u8fbe\u4e00\u5b9a\u6570\u503c\u65f6\uff0c\u73a9\u5bb6\u4f1a\u5347\u7ea7\u3002|4.\u6218\u6597\u4e2d\u602a\u7269\u6b7b\u4ea1\u4f1a\u6389\u843d\u88c5\u5907\uff0c\u88c5\u5907\u5206\u4e3a\u6b66\u5668\uff0c\u5934\u76d4\uff0c\u76d4\u7532\uff0c\u978b\u5b50\u3002\u6218\u6597\u5730\u56fe\u4e2d\u6253\u5f00\u88c5\u5907\u83dc\u5355\u5373\u53ef\u8fdb\u884c\u88c5\u5907\u3002|5.\u5347\u7ea7\u540e\u5c31\u53ef\u4ee5\u5230\u6280\u80fd\u754c\u9762\u5b66\u4e60\u6280\u80fd\u3002\u540c\u65f6\u901a\u8fc7\u5347\u7ea7\u6765\u63d0\u9ad8\u81ea\u8eab\u5c5e\u6027\u3002";
                            // Paragraphs are separated by '|'; each is wrapped to the box width on
                            // its own, so every paragraph starts on a new line.
                            String[] paragraphs = ImageLoader.split(helpText, "|");
                            Vector lines = new Vector();
                            for (int i = 0; i < paragraphs.length; i++) {
                                String[] wrapped = ImageLoader.wrapText(Game.font, paragraphs[i], textBox.width);
                                for (int j = 0; j < wrapped.length; j++) {
                                    String line = wrapped[j];
                                    lines.addElement(line);
                                    System.err.println(line);
                                }
                            }
                            this.helpLines = new String[lines.size()];
                            lines.copyInto(this.helpLines);
                            // One line of the box height stays free: a 150-pixel box with 15-pixel
                            // lines holds (150 - 15) / 15 = 9 lines per page, and 40 lines then
                            // need 40 / 9 + 1 = 5 pages.
                            this.linesPerPage = (textBox.height - Game.lineHeight) / Game.lineHeight;
                            this.pageCount = this.helpLines.length / this.linesPerPage + (this.helpLines.length % this.linesPerPage == 0 ? 0 : 1);
                            this.screenState = 6;
                            break;
                        }
                        case 7:
                            this.screenState = 7;
                            this.exitCursor = 0;
                            this.musicPanel.play(12, -1);
                            this.checkSprite.play(19, -1);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (Game.rightSoftPressed()) {
                    Game.clearKeys();
                    this.screenState = 1;
                }
                break;
            case 4:
                this.statusSprite.play(14, -1);
                this.menuCursorSprite.play(20, -1);
                this.saveSprite.play(21, -1);
                this.saveCursorSprite.play(22, -1);
                // All panel animations keep playing while the save panel is open.
                this.archiveChoicePanel.play(23, -1);
                switch (this.archiveStep) {
                    case 0:
                        if (Game.upPressed()) {
                            Game.clearKeys();
                            this.archiveCursor--;
                            if (this.archiveCursor < 0) {
                                this.archiveCursor = 0;
                            }
                            break;
                        }
                        if (Game.downPressed()) {
                            Game.clearKeys();
                            this.archiveCursor++;
                            if (this.archiveCursor > 2) {
                                this.archiveCursor = 2;
                            }
                            break;
                        }
                        if (Game.isActionPressed()) {
                            Game.clearKeys();
                            // An empty slot is written at once and the menu returns to the list;
                            // an occupied slot needs a second confirmation first.
                            if (!Game.saveExists[this.archiveCursor]) {
                                GameUtil.saveGame(MainCanvas.instance, this.archiveCursor);
                                this.screenState = 2;
                                GameUtil.showMessage("\u5b58\u6863\u6210\u529f", true);
                                break;
                            }
                            // an occupied slot asks before overwriting
                            this.archiveStep = 1;
                            break;
                        }
                        if (Game.rightSoftPressed()) {
                            Game.clearKeys();
                            this.screenState = 2;
                        }
                        break;
                    case 1:
                        if (Game.isActionPressed()) {
                            Game.clearKeys();
                            GameUtil.saveGame(MainCanvas.instance, this.archiveCursor);
                            this.screenState = 2;
                            this.archiveStep = 0;
                            GameUtil.showMessage("\u5b58\u6863\u6210\u529f", true);
                            break;
                        }
                        if (Game.rightSoftPressed()) {
                            Game.clearKeys();
                            // Declining the overwrite returns to slot choice without leaving the
                            // save panel.
                            this.archiveStep = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                this.statusSprite.play(14, -1);
                this.menuCursorSprite.play(20, -1);
                this.musicPanel.play(12, -1);
                this.checkSprite.play(19, -1);
                if (Game.upPressed()) {
                    Game.clearKeys();
                    this.musicCursor--;
                    if (this.musicCursor < 0) {
                        // Unlike the main list, the two-entry music and exit lists wrap around at
                        // both ends.
                        this.musicCursor = 1;
                    }
                    break;
                }
                if (Game.downPressed()) {
                    Game.clearKeys();
                    this.musicCursor++;
                    if (this.musicCursor > 1) {
                        this.musicCursor = 0;
                    }
                    break;
                }
                if (Game.isActionPressed()) {
                    Game.clearKeys();
                    // The choice takes effect at once and the panel stays open; only the right
                    // soft key returns to the list.
                    switch (this.musicCursor) {
                        case 0:
                            Game.musicOn = true;
                            MainCanvas.instance.playMusic();
                            break;
                        case 1:
                            Game.musicOn = false;
                            MainCanvas.instance.stopMusic();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (Game.rightSoftPressed()) {
                    Game.clearKeys();
                    this.screenState = 2;
                }
                break;
            case 6:
                this.statusSprite.play(14, -1);
                this.menuCursorSprite.play(20, -1);
                this.helpPanel.play(8, -1);
                this.scrollSprite.play(15, -1);
                if (Game.upPressed()) {
                    Game.clearKeys();
                    // Paging stops at the first and the last page.
                    if (this.helpScroll > 0) {
                        this.helpScroll--;
                    }
                    break;
                }
                if (Game.downPressed()) {
                    Game.clearKeys();
                    if (this.helpScroll < this.pageCount - 1) {
                        this.helpScroll++;
                    }
                    break;
                }
                if (Game.isActionPressed()) {
                    Game.clearKeys();
                    // The wrapped lines are dropped on leaving and built again from the help text
                    // the next time help opens.
                    this.helpLines = null;
                    this.screenState = 2;
                    break;
                }
                if (Game.rightSoftPressed()) {
                    Game.clearKeys();
                    this.helpLines = null;
                    this.screenState = 2;
                }
                break;
            case 7:
                this.statusSprite.play(14, -1);
                this.menuCursorSprite.play(20, -1);
                this.musicPanel.play(12, -1);
                this.checkSprite.play(19, -1);
                // Up, down and confirm form one else-if chain; the right soft key is still checked
                // afterwards in the same frame.
                if (Game.upPressed()) {
                    Game.clearKeys();
                    this.exitCursor--;
                    if (this.exitCursor < 0) {
                        this.exitCursor = 1;
                    }
                } else if (Game.downPressed()) {
                    Game.clearKeys();
                    this.exitCursor++;
                    if (this.exitCursor > 1) {
                        this.exitCursor = 0;
                    }
                } else if (Game.isActionPressed()) {
                    Game.clearKeys();
                    switch (this.exitCursor) {
                        case 0:
                            this.screenState = 2;
                            break;
                        case 1:
                            // Leaving for the title screen: clears effects, stores camera progress
                            // only in run mode 0 with sub-mode 0, clears hero lists and battle
                            // state, then switches to the main menu screen and sets its state to
                            // 2.
                            Game.effects.removeAllElements();
                            if (Game.runMode == 0 && Game.runSubMode == 0) {
                                this.game.camera.storeProgress();
                            }
                            this.game.clearHeroLists();
                            this.game.state = 0;
                            this.game.clearBattleState();
                            MainCanvas.instance.switchScreen(MainCanvas.instance.mainMenu, -1, true, true, true);
                            MainCanvas.instance.mainMenu.state = 2;
                            break;
                        default:
                            break;
                    }
                }
                if (Game.rightSoftPressed()) {
                    Game.clearKeys();
                    this.screenState = 2;
                }
                break;
            default:
                break;
        }

        // The tab menu is stepped every frame after the system menu, whichever of the two is open.
        this.updateBattleMenu();

        // the corner tabs fold away while the hero stands behind them
        if ((this.menuMode == -1 || this.menuMode == 1) && (this.screenState == -1 || this.screenState == 1)) {
            if (this.moveState == 1) {
                // The hero's box in screen coordinates (world position plus box offset minus
                // camera) is tested against the tab bounds, made absolute by adding half the
                // screen size. The check runs only while neither menu is open or one is closing.
                if (ImageLoader.intersects(this.game.getMainHero().posX + this.hitBox.x - this.game.camera.camX, this.game.getMainHero().posY + this.hitBox.y - this.game.camera.camY, this.hitBox.width, this.hitBox.height, this.statusBarBounds.x + (Game.screenWidth >> 1), this.statusBarBounds.y + (Game.screenHeight >> 1), this.statusBarBounds.width, this.statusBarBounds.height)) {
                    this.moveState = 2;
                }
            } else if (this.moveState == 6 && !ImageLoader.intersects(this.game.getMainHero().posX + this.hitBox.x - this.game.camera.camX, this.game.getMainHero().posY + this.hitBox.y - this.game.camera.camY, this.hitBox.width, this.hitBox.height, this.statusBarBounds.x + (Game.screenWidth >> 1), this.statusBarBounds.y + (Game.screenHeight >> 1), this.statusBarBounds.width, this.statusBarBounds.height)) {
                // A hidden tab slides back in only after the hero has left its area.
                this.moveState = 0;
            }
        }

        // One-shot animations move the state on when they finish: 0 slide in to 1 rest, 2 slide
        // out to 6 hidden.
        switch (this.moveState) {
            case 0:
                this.mainTabSprite.play(0, 1);
                if (this.mainTabSprite.isFinished()) {
                    this.moveState = 1;
                }
                break;
            case 1:
                this.mainTabSprite.play(1, -1);
                break;
            case 2:
                this.mainTabSprite.play(2, 1);
                if (this.mainTabSprite.isFinished()) {
                    this.moveState = 6;
                }
                break;
            default:
                break;
        }

        // Same rule for the second corner tab, using quickSlotBounds and the actionState cycle 3
        // to 4, 5 to 6.
        if ((this.menuMode == -1 || this.menuMode == 1) && (this.screenState == -1 || this.screenState == 1)) {
            if (this.actionState == 4) {
                if (ImageLoader.intersects(this.game.getMainHero().posX + this.hitBox.x - this.game.camera.camX, this.game.getMainHero().posY + this.hitBox.y - this.game.camera.camY, this.hitBox.width, this.hitBox.height, this.quickSlotBounds.x + (Game.screenWidth >> 1), this.quickSlotBounds.y + (Game.screenHeight >> 1), this.quickSlotBounds.width, this.quickSlotBounds.height)) {
                    this.actionState = 5;
                }
            } else if (this.actionState == 6 && !ImageLoader.intersects(this.game.getMainHero().posX + this.hitBox.x - this.game.camera.camX, this.game.getMainHero().posY + this.hitBox.y - this.game.camera.camY, this.hitBox.width, this.hitBox.height, this.quickSlotBounds.x + (Game.screenWidth >> 1), this.quickSlotBounds.y + (Game.screenHeight >> 1), this.quickSlotBounds.width, this.quickSlotBounds.height)) {
                this.actionState = 3;
            }
        }

        switch (this.actionState) {
            case 3:
                this.mapTabSprite.play(3, 1);
                if (this.mapTabSprite.isFinished()) {
                    this.actionState = 4;
                }
                break;
            case 4:
                this.mapTabSprite.play(4, -1);
                break;
            case 5:
                this.mapTabSprite.play(5, 1);
                if (this.mapTabSprite.isFinished()) {
                    this.actionState = 6;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts calls: the first call while tickPending is false starts the count at 1, and each
     * later call adds one. Only loadResources sets tickPending back to false.
     */
    public final void countTick() {
        if (this.tickPending) {
            this.tickCount++;
            return;
        }
        this.tickPending = true;
        this.tickCount = 1;
    }

    /**
     * Per-frame step of the tab menu: first map-entry triggers, then whichever walkthrough is
     * active, then the handler for menuMode, then tab switching and the right soft key back-out.
     * Handlers that give focus to a tab return early, which skips tab switching and back-out for
     * that frame.
     */
    private void updateBattleMenu() {
        // The skill walkthrough starts the first time the camera map is Map03.map; map03Seen keeps
        // it from starting again.
        if (!this.map03Seen && GameWorld.instance.camera.mapName.equals("Map03.map")) {
            this.map03Seen = true;
            this.tutorialOn = true;
        }
        if (!this.map02Seen && GameWorld.instance.camera.mapName.equals("Map02.map")) {
            this.map02Seen = true;
            // The hint is shown once per GameMenu, guarded by map02Seen.
            GameUtil.showMessage("\u6309\uff10\u952e\u6293\u4eba", true);
        }
        // Reaching a picker map opens its entry in the map picker.
        for (int i = 0; i < this.mapNames.length; i++) {
            // mapNames entries have no .map suffix, so it is appended; this loop needs
            // unlockedMaps to have at least mapNames.length entries.
            if (GameWorld.instance.camera.mapName.equals(this.mapNames[i] + ".map")) {
                ((PlayerPiece) this.game.getMainHero()).controller.unlockedMaps[i] = true;
            }
        }

        // scripted walkthrough of the item screen
        if (this.showTutorial) {
            // Message steps show a hint and move on at once; the other steps set menu fields
            // directly in place of the player's key presses and wait until tutorialTimer passes
            // 10.
            this.tutorialStarted = true;
            switch (this.tutorialStep) {
                case 0:
                    GameUtil.showMessage("\u5de6\u8f6f\u952e\u8fdb\u5165\u83dc\u5355\u754c\u9762", true);
                    this.tutorialStep++;
                    break;
                case 1:
                    // Opens the tab menu the same way the left soft key does in the menuMode -1
                    // handler below.
                    this.game.state = 2;
                    this.menuMode = 0;
                    this.inMenu = false;
                    if (this.moveState == 1 || this.moveState == 0) {
                        this.moveState = 2;
                    }
                    if (this.actionState == 4 || this.actionState == 3) {
                        this.actionState = 5;
                    }
                    this.tutorialStep++;
                    break;
                case 2:
                    if (this.menuMode == 2) {
                        // Counting starts only once the opening animation has finished and
                        // menuMode has reached 2.
                        this.tutorialTimer++;
                        if (this.tutorialTimer > 10) {
                            this.tutorialStep++;
                            ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                            this.tutorialTimer = 0;
                        }
                    }
                    break;
                case 3:
                    GameUtil.showMessage("\uff16\u952e\u6216\u53f3\u5bfc\u822a\u952e\u5207\u6362\u5230\u7269\u54c1\u754c\u9762", true);
                    this.tutorialStep++;
                    break;
                case 4:
                    this.menuMode = 3;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 5:
                    GameUtil.showMessage("\u5de6\u8f6f\u952e\uff0c\uff15\u952e\uff0c\u5bfc\u822a\u952e\u4e2d\u952e\u6216\u4e0b\u952e\u8fdb\u5165\u7269\u54c1\u754c\u9762", true);
                    this.tutorialStep++;
                    break;
                case 6:
                    this.inMenu = true;
                    this.itemMode = 0;
                    this.subMode = 0;
                    this.descScroll = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 7:
                    GameUtil.showMessage("\u4e0a\u4e0b\u5bfc\u822a\u952e\u548c\u6570\u5b57\u952e\uff12\uff0c\uff18\u53ef\u4ee5\u9009\u62e9\u4e0d\u540c\u79cd\u7c7b\u7684\u7269\u54c1\uff0c\u7136\u540e\u6309\u786e\u5b9a\u952e\u6216\u8005\uff15\u952e\u8fdb\u5165\u7269\u54c1", true);
                    this.tutorialStep++;
                    break;
                case 8:
                    this.itemMode = 1;
                    this.itemCursor = 0;
                    this.firstIndex = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 9:
                    GameUtil.showMessage("\u65b9\u5411\u5bfc\u822a\u952e\u548c\u6570\u5b57\u952e\uff12\uff0c\uff14\uff0c\uff16\uff0c\uff18\u53ef\u4ee5\u79fb\u52a8\u5f53\u524d\u7684\u9009\u62e9\u6846\uff0c\u6309\u786e\u5b9a\u952e\u6216\u8005\uff15\u952e\u5f39\u51fa\u7269\u54c1\u64cd\u4f5c\u83dc\u5355", true);
                    this.tutorialStep++;
                    break;
                case 10:
                    this.itemMode = 3;
                    this.actionCursor = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 11:
                    GameUtil.showMessage("\u4e0a\u4e0b\u5bfc\u822a\u952e\u548c\u6570\u5b57\u952e\uff12\uff0c\uff18\u53ef\u4ee5\u79fb\u52a8\u5f53\u524d\u7684\u9009\u9879\u6846\uff0c\u63a5\u4e0b\u6765\u79fb\u52a8\u5230\u88c5\u5907\u9009\u9879", true);
                    this.tutorialStep++;
                    break;
                case 12:
                    this.actionCursor = 1;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 13:
                    GameUtil.showMessage("\u6309\u786e\u5b9a\u952e\u6216\uff15\u952e\u88c5\u5907\u8be5\u7269\u54c1\uff0c\u9ad8\u7b49\u7ea7\u7684\u7269\u54c1\u5728\u88c5\u5907\u4e4b\u524d\u9700\u8981\u89e3\u9501", true);
                    this.tutorialStep++;
                    break;
                case 14: {
                    this.tutorialStep++;
                    // Performs the same equip as the real confirm handler for option 1 of itemMode
                    // 3; tutorialStep is increased first, so the walkthrough moves on whether or
                    // not the equip succeeds.
                    if (ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].kind == 0) {
                        if (((PlayerPiece) this.game.getMainHero()).controller.level >= ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].unlockLevel) {
                            ((PlayerPiece) this.game.getMainHero()).controller.equip(this.subMode, ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId);
                            // Equipping takes one item out of its stack before the lists are
                            // refreshed.
                            Game.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].consume(1);
                            ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                            GameUtil.showMessage("\u88c5\u5907\u6210\u529f\uff01", true);
                            this.itemMode = 1;
                            break;
                        }
                        GameUtil.showMessage("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u4e0d\u80fd\u88c5\u5907\u6b64\u7269\u54c1\uff01", true);
                        break;
                    }
                    GameUtil.showMessage("\u8be5\u88c5\u5907\u9700\u8981\u89e3\u9501\u540e\u624d\u80fd\u4f7f\u7528\uff01", true);
                    break;
                }
                case 15:
                    this.itemMode = 0;
                    this.subMode = 0;
                    this.descScroll = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 16:
                    this.inMenu = false;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 17:
                    // Closes the menu through its closing animation and ends the walkthrough,
                    // resetting tutorialStep for the other one.
                    this.menuMode = 1;
                    this.showTutorial = false;
                    this.tutorialStep = 0;
                    break;
                default:
                    break;
            }
            // Keys are cleared every frame so the player's input cannot disturb the script; the
            // menuMode handler below still runs and keeps the page animations playing.
            Game.clearKeys();
        }

        // scripted walkthrough of the skill screen
        if (this.tutorialOn) {
            this.map03Seen = true;
            // The skill walkthrough starts from a closed menu, opening it the same way as the left
            // soft key.
            switch (this.tutorialStep) {
                case 0:
                    this.game.state = 2;
                    this.menuMode = 0;
                    this.inMenu = false;
                    if (this.moveState == 1 || this.moveState == 0) {
                        this.moveState = 2;
                    }
                    if (this.actionState == 4 || this.actionState == 3) {
                        this.actionState = 5;
                    }
                    this.tutorialStep++;
                    break;
                case 1:
                    if (this.menuMode == 2) {
                        this.tutorialTimer++;
                        if (this.tutorialTimer > 10) {
                            this.tutorialStep++;
                            this.tutorialTimer = 0;
                        }
                    }
                    break;
                case 2:
                    this.menuMode = 3;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 3:
                    this.menuMode = 4;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 4:
                    GameUtil.showMessage("\u6309\u786e\u5b9a\u952e\uff0c\u6570\u5b57\u952e\uff15\u6216\u8005\u4e0b\u5bfc\u822a\u952e\u8fdb\u5165\u6280\u80fd\u754c\u9762", true);
                    this.tutorialStep++;
                    break;
                case 5:
                    this.inMenu = true;
                    this.firstIndex = 0;
                    this.skillMode = 0;
                    this.skillToggle = true;
                    this.skillCursor = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 6:
                    GameUtil.showMessage("\u6309\u4e0a\u4e0b\u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e\uff12\uff0c\uff18\u6765\u8fdb\u884c\u6280\u80fd\u9009\u9879\u7684\u5207\u6362\uff0c\u6309\u5de6\u53f3\u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e\uff14\uff0c\uff16\u8fdb\u884c\u5b66\u4e60\u6216\u8bbe\u7f6e\u9009\u9879\u7684\u5207\u6362", true);
                    this.tutorialStep++;
                    break;
                case 7:
                    this.skillToggle = false;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 8:
                    GameUtil.showMessage("\u6309\u786e\u5b9a\u952e\u6216\u8005\u6570\u5b57\u952e\uff15\u8fdb\u5165\u8bbe\u7f6e\u6280\u80fd\u9762\u677f", true);
                    this.tutorialStep++;
                    break;
                case 9:
                    this.skillMode = 2;
                    this.hotkeyCursor = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 10:
                    GameUtil.showMessage("\u5de6\u53f3\u5bfc\u822a\u952e\u6216\u8005\u6570\u5b57\u952e\uff14\uff0c\uff16\u53ef\u4ee5\u5728\uff14\u4e2a\u5feb\u6377\u952e\u4e4b\u95f4\u6765\u56de\u5207\u6362\uff0c\u786e\u5b9a\u952e\u6216\u8005\u6570\u5b57\u952e\uff15\u53ef\u4ee5\u5c06\u6280\u80fd\u7ed1\u5b9a\u5728\u8be5\u5feb\u6377\u952e\u4e0a", true);
                    this.tutorialStep++;
                    break;
                case 11: {
                    // Same rule as the skill tab's handler: only a learned skill (frame > 0) can
                    // take a hotkey.
                    if (((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor].frame > 0) {
                        // a skill sits on one hotkey only, so drop its old binding first
                        for (int i = 0; i < 4; i++) {
                            if (((PlayerPiece) this.game.getMainHero()).controller.hotkeys[i] == this.skillCursor) {
                                ((PlayerPiece) this.game.getMainHero()).controller.hotkeys[i] = -1;
                                break;
                            }
                        }
                        ((PlayerPiece) this.game.getMainHero()).controller.hotkeys[this.hotkeyCursor] = this.skillCursor;
                        this.skillMode = 2;
                        GameUtil.showMessage("\u8bbe\u7f6e\u6210\u529f\uff01", true);
                    } else {
                        GameUtil.showMessage("\u9b54\u6cd5\u672a\u5b66\u4e60\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377\u952e\uff01", true);
                    }
                    this.tutorialStep++;
                    break;
                }
                case 12:
                    this.skillMode = 2;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 13:
                    this.skillMode = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 14:
                    this.inMenu = false;
                    this.firstIndex = 0;
                    this.skillMode = 0;
                    this.skillToggle = true;
                    this.skillCursor = 0;
                    this.tutorialTimer++;
                    if (this.tutorialTimer > 10) {
                        this.tutorialStep++;
                        this.tutorialTimer = 0;
                    }
                    break;
                case 15:
                    this.menuMode = 1;
                    this.tutorialOn = false;
                    this.tutorialStep = 0;
                    break;
                default:
                    break;
            }
            Game.clearKeys();
        }

        // Runs after both walkthrough blocks, so no key reaches the handlers below while either is
        // active.
        if (this.tutorialOn || this.showTutorial) {
            Game.clearKeys();
        }

        switch (this.menuMode) {
            case -1:
                // Opens only in free play (world state 0); opening folds the corner tabs like the
                // system menu does.
                if (Game.leftSoftPressed() && this.game.state == 0) {
                    Game.clearKeys();
                    this.game.state = 2;
                    this.menuMode = 0;
                    this.inMenu = false;
                    if (this.moveState == 1 || this.moveState == 0) {
                        this.moveState = 2;
                    }
                    if (this.actionState == 4 || this.actionState == 3) {
                        this.actionState = 5;
                    }
                }
                break;
            case 0:
                this.statusSprite.play(0, 1);
                if (this.statusSprite.isFinished()) {
                    // When the opening animation finishes, the first tab (menuMode 2) is shown.
                    this.menuMode = 2;
                }
                break;
            case 1:
                this.statusSprite.play(1, 1);
                if (this.statusSprite.isFinished()) {
                    this.game.state = 0;
                    this.menuMode = -1;
                }
                break;
            case 2:
                this.statusSprite.play(2, -1);
                this.selectSprite.play(18, -1);
                this.levelSprite.play(0, -1);
                break;
            case 3:
                this.statusSprite.play(3, -1);
                this.selectSprite.play(18, -1);
                this.cursorSprite.play(17, -1);
                this.checkSprite.play(19, -1);
                this.itemMenuPanel.play(13, -1);
                this.confirmPanel.play(9, -1);
                this.sellPanel.play(11, -1);
                this.scrollSprite.play(15, -1);
                // In each tab, fire or the left soft key confirms: when neither is pressed the
                // navigation keys are handled here, otherwise the confirm branch after this block
                // runs.
                if (!Game.firePressed() && !Game.leftSoftPressed()) {
                    if (Game.rightSoftPressed()) {
                        if (this.inMenu) {
                            switch (this.itemMode) {
                                // Right soft steps back one panel and clears the key; in itemMode
                                // 0 the key is left set, so the back-out check at the end of the
                                // method sees it and returns focus to the tab row.
                                case 1:
                                    Game.clearKeys();
                                    this.itemMode = 0;
                                    this.firstIndex = 0;
                                    break;
                                case 2:
                                    Game.clearKeys();
                                    this.itemMode = 1;
                                    break;
                                case 3:
                                    Game.clearKeys();
                                    this.itemMode = 1;
                                    break;
                                case 4:
                                    Game.clearKeys();
                                    this.itemMode = 3;
                                    break;
                                case 5:
                                    Game.clearKeys();
                                    this.itemMode = 2;
                                    break;
                                case 6:
                                    Game.clearKeys();
                                    this.itemMode = 3;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.downPressed()) {
                        Game.clearKeys();
                        if (!this.inMenu) {
                            this.inMenu = true;
                            this.itemMode = 0;
                            this.subMode = 0;
                            this.descScroll = 0;
                            // Returns right after taking focus, so the same press does not also
                            // act inside the tab.
                            return;
                        }
                        if (this.inMenu) {
                            switch (this.itemMode) {
                                case 0:
                                    this.subMode++;
                                    if (this.subMode > 4) {
                                        this.subMode = 4;
                                    }
                                    this.descScroll = 0;
                                    break;
                                case 1: {
                                    int count = ((PlayerPiece) this.game.getMainHero()).controller.countItems(this.subMode);
                                    // Down moves a row only when a full row lies below: with 10
                                    // items cursor 5 moves to 9 but cursor 6 stays. The window
                                    // scrolls a row once the cursor's absolute row exceeds 4 -
                                    // scrollMargin (3) and items lie past the 20 visible.
                                    if (this.itemCursor < count - 4) {
                                        this.itemCursor += 4;
                                        if (this.itemCursor / 4 > 4 - this.scrollMargin && this.firstIndex + 20 < count) {
                                            this.firstIndex += 4;
                                        }
                                    }
                                    break;
                                }
                                case 2:
                                    this.actionCursor++;
                                    if (this.actionCursor > 2) {
                                        this.actionCursor = 2;
                                    }
                                    break;
                                case 3:
                                    this.actionCursor++;
                                    if (this.actionCursor > 2) {
                                        this.actionCursor = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.upPressed()) {
                        if (this.inMenu) {
                            Game.clearKeys();
                            switch (this.itemMode) {
                                case 0:
                                    if (this.subMode == 0) {
                                        this.inMenu = false;
                                    } else {
                                        this.subMode--;
                                    }
                                    this.descScroll = 0;
                                    break;
                                case 1:
                                    // When the window is scrolled, moving up from within
                                    // scrollMargin rows of its top scrolls it back a row; in an
                                    // unscrolled list the cursor stops at row 0.
                                    if (this.firstIndex / 4 > 0) {
                                        if (this.itemCursor / 4 - this.firstIndex / 4 <= this.scrollMargin) {
                                            this.firstIndex -= 4;
                                        }
                                        this.itemCursor -= 4;
                                        break;
                                    }
                                    if (this.itemCursor / 4 > 0) {
                                        this.itemCursor -= 4;
                                    }
                                    break;
                                case 2:
                                    this.actionCursor--;
                                    if (this.actionCursor < 0) {
                                        this.actionCursor = 0;
                                    }
                                    break;
                                case 3:
                                    this.actionCursor--;
                                    if (this.actionCursor < 0) {
                                        this.actionCursor = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.leftPressed()) {
                        if (this.inMenu) {
                            Game.clearKeys();
                            switch (this.itemMode) {
                                case 1:
                                    // Left from the first column leaves the grid for the category
                                    // list and resets the grid position.
                                    if (this.itemCursor % 4 == 0) {
                                        this.itemMode = 0;
                                        this.itemCursor = 0;
                                        this.firstIndex = 0;
                                        break;
                                    }
                                    this.itemCursor--;
                                    break;
                                case 5:
                                    this.sellCount--;
                                    if (this.sellCount < 0) {
                                        this.sellCount = 0;
                                    }
                                    break;
                                case 6:
                                    this.sellCount--;
                                    if (this.sellCount < 0) {
                                        this.sellCount = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.rightPressed() && this.inMenu) {
                        Game.clearKeys();
                        switch (this.itemMode) {
                            case 0:
                                this.itemMode = 1;
                                this.itemCursor = 0;
                                break;
                            case 1:
                                // Right stays within the row's four columns and below the item
                                // count.
                                if (this.itemCursor % 4 < 3 && this.itemCursor < ((PlayerPiece) this.game.getMainHero()).controller.countItems(this.subMode) - 1) {
                                    this.itemCursor++;
                                }
                                break;
                            case 5:
                                this.sellCount++;
                                // The sell quantity is capped at the stack count of the selected
                                // slot.
                                if (this.sellCount > ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).count) {
                                    this.sellCount = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).count;
                                }
                                break;
                            case 6:
                                this.sellCount++;
                                if (this.sellCount > ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).count) {
                                    this.sellCount = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).count;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Confirm key: the first press gives focus to the tab, later presses act on the
                // current itemMode.
                Game.clearKeys();
                if (!this.inMenu) {
                    this.inMenu = true;
                    this.itemMode = 0;
                    this.subMode = 0;
                    this.descScroll = 0;
                    return;
                }
                if (this.inMenu) {
                    switch (this.itemMode) {
                        case 0:
                            this.itemMode = 1;
                            this.itemCursor = 0;
                            this.firstIndex = 0;
                            break;
                        case 1:
                            // The option menu needs an item under the cursor: equipment categories
                            // open the equip menu (3), the fifth category the use menu (2).
                            if (((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor) != null) {
                                if (this.subMode != 4) {
                                    this.itemMode = 3;
                                } else {
                                    this.itemMode = 2;
                                }
                                this.actionCursor = 0;
                                break;
                            }
                            GameUtil.showMessage("\u672a\u9009\u53d6\u4efb\u4f55\u9053\u5177\uff01", true);
                            break;
                        case 2:
                            switch (this.actionCursor) {
                                case 0: {
                                    // When hpBonus equals mpBonus, usable stays false and fullStat
                                    // 0, so nothing is used, no message appears and the grid is
                                    // shown again.
                                    boolean usable = false;
                                    int fullStat = 0;
                                    int itemId = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId;
                                    // a potion restores whichever of hp and mp it boosts more
                                    if (ItemTable.items[itemId].hpBonus > ItemTable.items[itemId].mpBonus) {
                                        if (((PlayerPiece) this.game.getMainHero()).controller.hp < ((PlayerPiece) this.game.getMainHero()).controller.maxHp()) {
                                            usable = true;
                                        } else {
                                            fullStat = 1;
                                        }
                                    } else if (ItemTable.items[itemId].hpBonus < ItemTable.items[itemId].mpBonus) {
                                        if (((PlayerPiece) this.game.getMainHero()).controller.mp < ((PlayerPiece) this.game.getMainHero()).controller.maxMp()) {
                                            usable = true;
                                        } else {
                                            fullStat = 2;
                                        }
                                    }
                                    // Both bonuses are added in full through setHp and setMp, and
                                    // one item is consumed.
                                    if (usable) {
                                        ((PlayerPiece) this.game.getMainHero()).controller.setHp(((PlayerPiece) this.game.getMainHero()).controller.hp + ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].hpBonus);
                                        ((PlayerPiece) this.game.getMainHero()).controller.setMp(((PlayerPiece) this.game.getMainHero()).controller.mp + ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].mpBonus);
                                        Game.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].consume(1);
                                        ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                                        GameUtil.showMessage("\u6210\u529f\u4f7f\u7528\u9053\u5177\uff01", true);
                                    } else if (fullStat == 1) {
                                        GameUtil.showMessage("\u8840\u91cf\u5df2\u6ee1\uff01\u65e0\u987b\u8865\u8840\uff01", true);
                                    } else if (fullStat == 2) {
                                        GameUtil.showMessage("\u6012\u6c14\u5df2\u6ee1\uff01\u65e0\u987b\u8865\u5145\uff01", true);
                                    }
                                    this.itemMode = 1;
                                    break;
                                }
                                case 1: {
                                    // An item with hpBonus is bound to hotkey slot 4 and the
                                    // hpPotion command, one with mpBonus to slot 5 and mpPotion;
                                    // an item with both is bound to both, and one with neither
                                    // leaves the menu open.
                                    if (ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].hpBonus > 0) {
                                        int itemId = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId;
                                        ((PlayerPiece) this.game.getMainHero()).controller.hotkeys[4] = itemId;
                                        ((PlayerPiece) this.game.getMainHero()).controller.hpPotion.setId(itemId);
                                        GameUtil.showMessage("\u7ed1\u5b9a\u6210\u529f\uff01\u6309*\u952e\u8865\u5145\u8840\u91cf\uff01", true);
                                        this.itemMode = 1;
                                    }
                                    if (ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].mpBonus > 0) {
                                        int itemId = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId;
                                        ((PlayerPiece) this.game.getMainHero()).controller.hotkeys[5] = itemId;
                                        ((PlayerPiece) this.game.getMainHero()).controller.mpPotion.setId(itemId);
                                        GameUtil.showMessage("\u7ed1\u5b9a\u6210\u529f\uff01\u6309#\u952e\u8865\u5145\u6012\u6c14\uff01", true);
                                        this.itemMode = 1;
                                    }
                                    break;
                                }
                                case 2:
                                    this.itemMode = 5;
                                    // Selling starts at quantity 0, so confirming without raising
                                    // it earns nothing and the panel stays open.
                                    this.sellCount = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (this.actionCursor) {
                                case 0: {
                                    // Only equipment whose kind is not 0 goes on to the unlock
                                    // confirmation.
                                    if (ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].kind == 0) {
                                        GameUtil.showMessage("\u8be5\u88c5\u5907\u4e0d\u9700\u8981\u89e3\u9501\uff01", true);
                                        break;
                                    }
                                    this.itemMode = 4;
                                    break;
                                }
                                case 1: {
                                    if (ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].kind == 0) {
                                        // Equipping needs the hero's level to reach unlockLevel;
                                        // on success one item leaves the stack and the lists are
                                        // refreshed.
                                        if (((PlayerPiece) this.game.getMainHero()).controller.level >= ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].unlockLevel) {
                                            ((PlayerPiece) this.game.getMainHero()).controller.equip(this.subMode, ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId);
                                            Game.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].consume(1);
                                            ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                                            GameUtil.showMessage("\u88c5\u5907\u6210\u529f\uff01", true);
                                            this.itemMode = 1;
                                            break;
                                        }
                                        GameUtil.showMessage("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u4e0d\u80fd\u88c5\u5907\u6b64\u7269\u54c1\uff01", true);
                                        break;
                                    }
                                    GameUtil.showMessage("\u8be5\u88c5\u5907\u9700\u8981\u89e3\u9501\u540e\u624d\u80fd\u4f7f\u7528\uff01", true);
                                    break;
                                }
                                case 2:
                                    this.itemMode = 6;
                                    this.sellCount = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4: {
                            // A paid unlock: gold of at least unlockCost is taken, the sealed item
                            // is consumed and one random entry of its DropTable group is added.
                            if (((PlayerPiece) this.game.getMainHero()).controller.gold >= ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].unlockCost) {
                                ((PlayerPiece) this.game.getMainHero()).controller.gold = ((PlayerPiece) this.game.getMainHero()).controller.gold - ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].unlockCost;
                                Game.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].consume(1);
                                // unlocking turns the sealed item into a random one of its drop group
                                int[] drops = DropTable.get(ItemTable.items[((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId].dropGroup);
                                // ImageLoader.random(drops.length) serves as an index into the
                                // drop group.
                                int dropId = drops[ImageLoader.random(drops.length)];
                                Game.items[dropId].add(1);
                                ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                                GameUtil.showMessage(new StringBuffer().append("\u89e3\u9501\u6210\u529f\uff01\u83b7\u5f97").append(Game.items[dropId].name).append("\uff01").toString(), true);
                                this.itemMode = 1;
                                break;
                            }
                            GameUtil.showMessage("\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u89e3\u9501\uff01", true);
                            break;
                        }
                        case 5:
                        case 6: {
                            int itemId = ((PlayerPiece) this.game.getMainHero()).controller.getSlot(this.subMode, this.itemCursor).itemId;
                            int earning;
                            // Integer division first: price 30 / 4 = 7 per item, so 3 items earn
                            // 21; an item priced below 4, or a count of 0, earns 0 and the sale
                            // does not happen.
                            if ((earning = ItemTable.items[itemId].price / this.sellDivisor * this.sellCount) > 0) {
                                Game.items[itemId].consume(this.sellCount);
                                ((PlayerPiece) this.game.getMainHero()).controller.addGold(earning);
                                ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                                GameUtil.showMessage("\u6210\u529f\u5356\u51fa\u9053\u5177\uff01", true);
                                this.itemMode = 1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 4:
                this.statusSprite.play(4, -1);
                this.scrollSprite.play(15, -1);
                this.starSprite.play(16, -1);
                this.selectSprite.play(18, -1);
                this.confirmPanel.play(9, -1);
                this.hotkeyPanel.play(10, -1);
                if (!Game.firePressed() && !Game.leftSoftPressed()) {
                    if (Game.rightSoftPressed()) {
                        if (this.inMenu) {
                            switch (this.skillMode) {
                                // No clearKeys here, so the back-out check at the end of the
                                // method also sees the key and returns focus to the tab row after
                                // this reset.
                                case 0:
                                    this.firstIndex = 0;
                                    this.skillMode = 0;
                                    this.skillToggle = true;
                                    this.skillCursor = 0;
                                    break;
                                case 1:
                                    Game.clearKeys();
                                    this.skillMode = 0;
                                    break;
                                case 2:
                                    Game.clearKeys();
                                    this.skillMode = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.downPressed()) {
                        if (!this.inMenu) {
                            Game.clearKeys();
                            this.inMenu = true;
                            this.firstIndex = 0;
                            this.skillMode = 0;
                            this.skillToggle = true;
                            this.skillCursor = 0;
                            return;
                        }
                        if (this.inMenu) {
                            switch (this.skillMode) {
                                case 0:
                                    Game.clearKeys();
                                    // Cursor range 0..7; the three-row window scrolls once the
                                    // cursor reaches 3 - scrollMargin (2) while rows remain below.
                                    // Cursor 1 to 2 moves firstIndex from 0 to 1, leaving the
                                    // cursor in the middle row, and scrolling stops at firstIndex
                                    // 5.
                                    if (this.skillCursor < 7) {
                                        this.skillCursor++;
                                        if (this.skillCursor >= 3 - this.scrollMargin && this.firstIndex + 3 < 8) {
                                            this.firstIndex++;
                                        }
                                        this.skillDescScroll = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.upPressed()) {
                        if (this.inMenu) {
                            switch (this.skillMode) {
                                case 0:
                                    Game.clearKeys();
                                    if (this.firstIndex > 0) {
                                        // Scrolls back while the cursor is within scrollMargin of
                                        // the window top; at the top of the list, up gives focus
                                        // back to the tab row.
                                        if (this.skillCursor - this.firstIndex <= this.scrollMargin) {
                                            this.firstIndex--;
                                        }
                                        this.skillCursor--;
                                        this.skillDescScroll = 0;
                                        break;
                                    }
                                    if (this.skillCursor > 0) {
                                        this.skillCursor--;
                                        this.skillDescScroll = 0;
                                        break;
                                    }
                                    this.inMenu = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.leftPressed()) {
                        if (this.inMenu) {
                            switch (this.skillMode) {
                                case 0:
                                    Game.clearKeys();
                                    // Left and right switch the selected row between its upgrade
                                    // and hotkey buttons.
                                    this.skillToggle = !this.skillToggle;
                                    break;
                                case 2:
                                    Game.clearKeys();
                                    this.hotkeyCursor--;
                                    if (this.hotkeyCursor < 0) {
                                        // Wraps over the four hotkeys.
                                        this.hotkeyCursor = 3;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.rightPressed() && this.inMenu) {
                        switch (this.skillMode) {
                            case 0:
                                Game.clearKeys();
                                this.skillToggle = !this.skillToggle;
                                break;
                            case 2:
                                Game.clearKeys();
                                this.hotkeyCursor++;
                                if (this.hotkeyCursor > 3) {
                                    this.hotkeyCursor = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                Game.clearKeys();
                if (!this.inMenu) {
                    this.inMenu = true;
                    this.firstIndex = 0;
                    this.skillMode = 0;
                    this.skillToggle = true;
                    this.skillCursor = 0;
                    return;
                }
                if (this.inMenu) {
                    switch (this.skillMode) {
                        case 0: {
                            Game.clearKeys();
                            Command skill = ((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor];
                            if (this.skillToggle) {
                                // An upgrade is offered only for skill ids up to 10 whose level
                                // (frame) is below the registry's maxLevel.
                                if (skill.id <= 10 && skill.frame < Registry.entries[skill.id].maxLevel) {
                                    this.skillMode = 1;
                                    break;
                                }
                                GameUtil.showMessage("\u6280\u80fd\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7\uff0c\u65e0\u6cd5\u5347\u7ea7\uff01", true);
                                break;
                            }
                            // Only skills whose registry entry has activeType 1 can be bound to a
                            // hotkey.
                            if (skill.id <= 10 && Registry.entries[skill.id].activeType == 1) {
                                this.skillMode = 2;
                                this.hotkeyCursor = 0;
                                break;
                            }
                            GameUtil.showMessage("\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u987b\u8bbe\u7f6e\u5feb\u6377\u952e\uff01", true);
                            break;
                        }
                        case 1: {
                            Game.clearKeys();
                            // Gold is checked before level; upgradeCost() is read again for the
                            // payment, which happens before levelUp() runs.
                            if (((PlayerPiece) this.game.getMainHero()).controller.gold >= ((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor].upgradeCost()) {
                                if (((PlayerPiece) this.game.getMainHero()).controller.level >= ((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor].requiredLevel()) {
                                    ((PlayerPiece) this.game.getMainHero()).controller.gold = ((PlayerPiece) this.game.getMainHero()).controller.gold - ((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor].upgradeCost();
                                    ((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor].levelUp();
                                    this.skillMode = 0;
                                    GameUtil.showMessage("\u6210\u529f\u5b66\u4e60\u9b54\u6cd5\uff01", true);
                                    break;
                                }
                                GameUtil.showMessage("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5b66\u4e60\u9b54\u6cd5\uff01", true);
                                break;
                            }
                            GameUtil.showMessage("\u91d1\u94b1\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5b66\u4e60\u9b54\u6cd5\uff01", true);
                            break;
                        }
                        case 2: {
                            Game.clearKeys();
                            if (((PlayerPiece) this.game.getMainHero()).controller.commands[this.skillCursor].frame > 0) {
                                // A skill holds at most one hotkey: its old binding is cleared
                                // first, so binding it again to its own key leaves it there.
                                for (int i = 0; i < 4; i++) {
                                    if (((PlayerPiece) this.game.getMainHero()).controller.hotkeys[i] == this.skillCursor) {
                                        ((PlayerPiece) this.game.getMainHero()).controller.hotkeys[i] = -1;
                                        break;
                                    }
                                }
                                ((PlayerPiece) this.game.getMainHero()).controller.hotkeys[this.hotkeyCursor] = this.skillCursor;
                                this.skillMode = 0;
                                GameUtil.showMessage("\u8bbe\u7f6e\u6210\u529f\uff01", true);
                                break;
                            }
                            GameUtil.showMessage("\u9b54\u6cd5\u672a\u5b66\u4e60\uff0c\u4e0d\u80fd\u8bbe\u7f6e\u5feb\u6377\u952e\uff01", true);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 5:
                this.statusSprite.play(5, -1);
                this.scrollSprite.play(15, -1);
                this.menuCursorSprite.play(20, -1);
                if (!Game.firePressed() && !Game.leftSoftPressed()) {
                    if (Game.downPressed()) {
                        Game.clearKeys();
                        if (!this.inMenu) {
                            this.inMenu = true;
                            this.firstIndex = 0;
                            this.magicCursor = 0;
                            this.magicDescScroll = 0;
                            return;
                        }
                        if (this.inMenu) {
                            // The cursor stops at the last quest; the three-row window scrolls
                            // once the cursor passes 2 - scrollMargin (1) while more quests lie
                            // below.
                            if (this.magicCursor < ((PlayerPiece) this.game.getMainHero()).controller.quests.size() - 1) {
                                this.magicCursor++;
                                if (this.magicCursor > 2 - this.scrollMargin && this.firstIndex + 3 < ((PlayerPiece) this.game.getMainHero()).controller.quests.size()) {
                                    this.firstIndex++;
                                }
                            }
                            this.magicDescScroll = 0;
                        }
                        break;
                    }
                    if (Game.upPressed()) {
                        Game.clearKeys();
                        if (this.inMenu) {
                            if (this.firstIndex > 0) {
                                if (this.magicCursor - this.firstIndex <= this.scrollMargin) {
                                    this.firstIndex--;
                                }
                                this.magicCursor--;
                            } else if (this.magicCursor > 0) {
                                this.magicCursor--;
                            } else {
                                this.inMenu = false;
                            }
                            this.magicDescScroll = 0;
                        }
                    }
                    break;
                }
                // Quests have no action, so confirm only gives focus to the tab.
                Game.clearKeys();
                if (!this.inMenu) {
                    this.inMenu = true;
                    this.firstIndex = 0;
                    this.magicCursor = 0;
                    this.magicDescScroll = 0;
                }
                break;
            case 6:
                this.statusSprite.play(6, -1);
                this.scrollSprite.play(15, -1);
                this.sellPanel.play(11, -1);
                this.selectSprite.play(18, -1);
                this.cursorSprite.play(17, -1);
                // Fire or the left soft key confirms here as in the other tabs.
                if (!Game.leftSoftPressed() && !Game.firePressed()) {
                    if (Game.downPressed()) {
                        Game.clearKeys();
                        if (!this.inMenu) {
                            this.inMenu = true;
                            this.shopMode = 0;
                            this.shopCursor = 0;
                            this.firstIndex = 0;
                            this.shopDescScroll = 0;
                            return;
                        }
                        if (this.inMenu) {
                            switch (this.shopMode) {
                                case 0:
                                    // Down moves a row of six only if six more items exist. With
                                    // the 82 bag items, cursor 12 to 18 scrolls firstIndex from 0
                                    // to 6, since row 3 exceeds 3 - scrollMargin and 0 + 24 < 82.
                                    if (this.shopCursor < this.bagItems.length - 6) {
                                        this.shopCursor += 6;
                                        if (this.shopCursor / 6 > 3 - this.scrollMargin && this.firstIndex + 24 < this.bagItems.length) {
                                            this.firstIndex += 6;
                                        }
                                        this.shopDescScroll = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.rightSoftPressed()) {
                        if (this.inMenu) {
                            switch (this.shopMode) {
                                case 1:
                                    Game.clearKeys();
                                    this.shopMode = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.leftPressed()) {
                        if (this.inMenu) {
                            switch (this.shopMode) {
                                case 0:
                                    Game.clearKeys();
                                    // Left and right stay within the row of six; in the quantity
                                    // panel they set the quantity within 0..99.
                                    if (this.shopCursor % 6 != 0) {
                                        this.shopCursor--;
                                        this.shopDescScroll = 0;
                                    }
                                    break;
                                case 1:
                                    Game.clearKeys();
                                    this.shopQuantity--;
                                    if (this.shopQuantity < 0) {
                                        this.shopQuantity = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.rightPressed()) {
                        if (this.inMenu) {
                            switch (this.shopMode) {
                                case 0:
                                    Game.clearKeys();
                                    if (this.shopCursor % 6 < 5 && this.shopCursor < this.bagItems.length - 1) {
                                        this.shopCursor++;
                                        this.shopDescScroll = 0;
                                    }
                                    break;
                                case 1:
                                    Game.clearKeys();
                                    this.shopQuantity++;
                                    // The quantity is capped at 99.
                                    if (this.shopQuantity > 99) {
                                        this.shopQuantity = 99;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    if (Game.upPressed()) {
                        Game.clearKeys();
                        if (this.inMenu) {
                            switch (this.shopMode) {
                                case 0:
                                    if (this.firstIndex / 6 > 0) {
                                        if (this.shopCursor / 6 - this.firstIndex / 6 <= this.scrollMargin) {
                                            this.firstIndex -= 6;
                                        }
                                        this.shopCursor -= 6;
                                        this.shopDescScroll = 0;
                                        break;
                                    }
                                    if (this.shopCursor / 6 > 0) {
                                        this.shopCursor -= 6;
                                        this.shopDescScroll = 0;
                                        break;
                                    }
                                    this.inMenu = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                Game.clearKeys();
                if (!this.inMenu) {
                    this.inMenu = true;
                    this.shopMode = 0;
                    this.shopCursor = 0;
                    this.firstIndex = 0;
                    this.shopDescScroll = 0;
                    return;
                }
                if (this.inMenu) {
                    switch (this.shopMode) {
                        case 0:
                            // The first confirm opens the quantity panel at 1, a second confirm
                            // buys.
                            this.shopMode = 1;
                            this.shopQuantity = 1;
                            break;
                        case 1: {
                            int cost;
                            // Buying price * quantity is refused with a message when it exceeds
                            // gold; a quantity of 0 costs 0, so nothing happens and the panel
                            // stays open.
                            if ((cost = ItemTable.items[this.bagItems[this.shopCursor]].price * this.shopQuantity) > ((PlayerPiece) this.game.getMainHero()).controller.gold) {
                                GameUtil.showMessage("\u91d1\u94b1\u4e0d\u8db3\uff01", true);
                                break;
                            }
                            if (cost > 0) {
                                ((PlayerPiece) this.game.getMainHero()).controller.addGold(-cost);
                                // Gold is paid through addGold with a negative amount, then the
                                // item count grows by the quantity.
                                Game.items[this.bagItems[this.shopCursor]].add(this.shopQuantity);
                                this.shopMode = 0;
                                GameUtil.showMessage("\u8d2d\u4e70\u6210\u529f\uff01", true);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // left and right switch between the tabs while no tab has focus
        if (!this.inMenu && this.menuMode >= 2 && this.menuMode <= 6) {
            if (Game.leftPressed()) {
                Game.clearKeys();
                this.menuMode--;
                // Tabs wrap: left from menuMode 2 goes to 6, right from 6 to 2.
                if (this.menuMode < 2) {
                    this.menuMode = 6;
                }
                // Entering the item tab refreshes the item lists and entering the quest tab
                // refreshes the quests; firstIndex is reset because all tabs share it.
                if (this.menuMode == 3) {
                    ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                }
                if (this.menuMode == 5) {
                    ((PlayerPiece) this.game.getMainHero()).controller.refreshQuests();
                }
                this.firstIndex = 0;
            } else if (Game.rightPressed()) {
                Game.clearKeys();
                this.menuMode++;
                if (this.menuMode > 6) {
                    this.menuMode = 2;
                }
                if (this.menuMode == 3) {
                    ((PlayerPiece) this.game.getMainHero()).controller.refreshItems();
                }
                if (this.menuMode == 5) {
                    ((PlayerPiece) this.game.getMainHero()).controller.refreshQuests();
                }
                this.firstIndex = 0;
            }
        }

        // Outside the animations, the right soft key first returns focus from the tab contents to
        // the tab row; a second press starts the closing animation.
        if (Game.rightSoftPressed() && this.menuMode != -1 && this.menuMode != 1) {
            Game.clearKeys();
            if (this.inMenu) {
                this.inMenu = false;
                return;
            }
            this.menuMode = 1;
        }
    }

    /**
     * Opens the shop (world state 5) selling the given item ids; it starts on its opening scroll
     * with the cursor on the first item.
     */
    public final void openShop(int[] items) {
        Game.clearKeys();
        // The given array is stored as it is; drawShop indexes it with shopIndex and firstIndex.
        this.shopItems = items;
        this.shopIndex = 0;
        this.firstIndex = 0;
        this.descScrollPos = 0;
        this.shopState = 0;
        this.game.state = 5;
    }

    /**
     * Opens the map picker only if it is not already open, with the cursor on the hero's current
     * map index and every entry in its unselected animations.
     */
    public final void openMapSelect() {
        if (!this.mapSelectOpen) {
            Game.clearKeys();
            this.game.state = 4;
            this.mapSelectOpen = true;
            this.mapSelectCursor = ((PlayerPiece) this.game.getMainHero()).controller.mapIndex;
            this.mapSprite.play(0, -1);
            for (int i = 0; i < this.mapIconSprites.length; i++) {
                this.mapIconSprites[i].play(5, -1);
                this.mapLabelSprites[i].play(4, -1);
            }
        }
    }

    /**
     * Per-frame step of the map picker: icons play animation 6 for unlocked maps and 5 for locked
     * ones; the selected label plays its one-shot 1 and then loops 2, the others play 3 and then
     * loop 4.
     */
    public final void updateMapSelect() {
        if (this.mapSelectOpen) {
            this.mapSprite.play(0, -1);
            for (int i = 0; i < this.mapIconSprites.length; i++) {
                if (((PlayerPiece) this.game.getMainHero()).controller.unlockedMaps[i]) {
                    this.mapIconSprites[i].play(6, -1);
                } else {
                    this.mapIconSprites[i].play(5, -1);
                }
                if (this.mapSelectCursor == i) {
                    // The state check keeps the one-shot from restarting once the loop has been
                    // reached.
                    if (this.mapLabelSprites[i].getState().id != 2) {
                        this.mapLabelSprites[i].play(1, 1);
                        if (this.mapLabelSprites[i].isFinished()) {
                            this.mapLabelSprites[i].play(2, -1);
                        }
                    }
                } else if (this.mapLabelSprites[i].getState().id != 4) {
                    this.mapLabelSprites[i].play(3, 1);
                    if (this.mapLabelSprites[i].isFinished()) {
                        this.mapLabelSprites[i].play(4, -1);
                    }
                }
            }

            if (!Game.leftSoftPressed() && !Game.firePressed()) {
                if (!Game.leftPressed() && !Game.upPressed()) {
                    // Right or down and left or up move the cursor with wrap-around over all maps,
                    // locked ones included; keys are cleared at the end of each frame, so each
                    // registered press moves one step.
                    if (Game.rightPressed() || Game.downPressed()) {
                        this.mapSelectCursor++;
                        if (this.mapSelectCursor > ((PlayerPiece) this.game.getMainHero()).controller.unlockedMaps.length - 1) {
                            this.mapSelectCursor = 0;
                        }
                    }
                } else {
                    this.mapSelectCursor--;
                    if (this.mapSelectCursor < 0) {
                        this.mapSelectCursor = ((PlayerPiece) this.game.getMainHero()).controller.unlockedMaps.length - 1;
                    }
                }
            } else {
                Game.clearKeys();
                // Only an unlocked map can be entered: the hero's map index is stored, battle
                // state cleared, the map loaded at its mapPositions entry, and control handed back
                // to the world.
                if (((PlayerPiece) this.game.getMainHero()).controller.unlockedMaps[this.mapSelectCursor]) {
                    ((PlayerPiece) this.game.getMainHero()).controller.mapIndex = this.mapSelectCursor;
                    this.game.clearBattleState();
                    GameUtil.changeMap(MainCanvas.instance, this.mapNames[this.mapSelectCursor], this.mapPositions[this.mapSelectCursor][0], this.mapPositions[this.mapSelectCursor][1]);
                    this.mapSelectOpen = false;
                    this.game.state = 0;
                } else {
                    GameUtil.showMessage("\u5730\u56fe\u672a\u5f00\u542f\uff01\u4e0d\u80fd\u8fdb\u5165\uff01", true);
                }
            }
            Game.clearKeys();
        }
    }

    /**
     * Creates each sprite, image and fixed table. Each AnimSprite gets the field's current value,
     * null on this call from the constructor, plus a resource path; many share a path but are
     * separate objects, so each plays its own animation.
     */
    private void loadResources() {
        this.text = new TextPainter();
        this.text.init();
        this.mainTabSprite = new AnimSprite(this.mainTabSprite, "/UI_con00");
        this.mapTabSprite = new AnimSprite(this.mapTabSprite, "/UI_con00");
        this.icon = ImageLoader.loadImage("/U_Icon04");
        this.statusSprite = new AnimSprite(this.statusSprite, "/UI_con01");
        this.levelSprite = new AnimSprite(this.levelSprite, "/N00");
        this.starSprite = new AnimSprite(this.starSprite, "/UI_con01");
        this.scrollSprite = new AnimSprite(this.scrollSprite, "/UI_con01");
        this.cursorSprite = new AnimSprite(this.cursorSprite, "/UI_con01");
        this.selectSprite = new AnimSprite(this.selectSprite, "/UI_con01");
        this.checkSprite = new AnimSprite(this.checkSprite, "/UI_con01");
        this.menuCursorSprite = new AnimSprite(this.menuCursorSprite, "/UI_con01");
        this.confirmPanel = new AnimSprite(this.confirmPanel, "/UI_con01");
        this.hotkeyPanel = new AnimSprite(this.hotkeyPanel, "/UI_con01");
        this.sellPanel = new AnimSprite(this.sellPanel, "/UI_con01");
        this.musicPanel = new AnimSprite(this.musicPanel, "/UI_con01");
        this.itemMenuPanel = new AnimSprite(this.itemMenuPanel, "/UI_con01");
        this.saveSprite = new AnimSprite(this.saveSprite, "/UI_con01");
        this.saveCursorSprite = new AnimSprite(this.saveCursorSprite, "/UI_con01");
        this.archiveChoicePanel = new AnimSprite(this.archiveChoicePanel, "/UI_con01");
        this.helpPanel = new AnimSprite(this.helpPanel, "/UI_con01");
        this.spellIcon = ImageLoader.loadImage("/f_000");
        this.iconSheet = ImageLoader.loadImage("/f_001");
        this.cooldownImage = ImageLoader.loadImage("/cd");
        // Four sprites and four flags, all flags starting false.
        this.slotSprites = new AnimSprite[4];
        this.slotFlags = new boolean[4];
        for (int i = 0; i < this.slotSprites.length; i++) {
            this.slotSprites[i] = new AnimSprite(this.slotSprites[i], "/A12");
            this.slotFlags[i] = false;
        }
        this.mapSprite = new AnimSprite(this.mapSprite, "/A23");
        // One label and one icon per entry of the hero's unlockedMaps, so the hero must exist
        // before the menu is built.
        this.mapLabelSprites = new AnimSprite[((PlayerPiece) this.game.getMainHero()).controller.unlockedMaps.length];
        this.mapIconSprites = new AnimSprite[((PlayerPiece) this.game.getMainHero()).controller.unlockedMaps.length];
        for (int i = 0; i < this.mapIconSprites.length; i++) {
            this.mapIconSprites[i] = new AnimSprite(this.mapIconSprites[i], "/A23");
            this.mapLabelSprites[i] = new AnimSprite(this.mapLabelSprites[i], "/A23");
        }
        // Index i of mapNames, mapPositions and unlockedMaps describes the same map; the picker
        // indexes mapNames and mapPositions with a cursor that ranges over unlockedMaps, so the
        // three need the same length, 11 here.
        this.mapNames = new String[]{"Map00", "Map51", "Map21", "Map16", "Map05", "Map11", "Map26", "Map31", "Map36", "Map41", "Map46"};
        this.mapPositions = new int[][]{{2, 16}, {20, 32}, {3, 8}, {14, 19}, {28, 36}, {6, 18}, {18, 26}, {16, 26}, {16, 17}, {18, 30}, {18, 30}};
        this.menuBgSprite = new AnimSprite(this.menuBgSprite, "/A17");
        this.menuBgAnim = 0;
        this.shopSprite = new AnimSprite(this.shopSprite, "/UI_con01");
        this.buySprite = new AnimSprite(this.buySprite, "/UI_con01");
        // The shop dialog starts hidden.
        this.shopState = -1;
        // 82 ids: 120..129, then the first three ids of every block of five from 0 to 117.
        this.bagItems = new int[]{120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 0, 1, 2, 5, 6, 7, 10, 11, 12, 15, 16, 17, 20,
                21, 22, 25, 26, 27, 30, 31, 32, 35, 36, 37, 40, 41, 42, 45, 46, 47, 50, 51, 52, 55, 56, 57, 60, 61, 62,
                65, 66, 67, 70, 71, 72, 75, 76, 77, 80, 81, 82, 85, 86, 87, 90, 91, 92, 95, 96, 97, 100, 101, 102, 105,
                106, 107, 110, 111, 112, 115, 116, 117};
        this.confirmSprite = new AnimSprite(this.confirmSprite, "/A27");
        this.tickPending = false;
        this.tickCount = 0;
        this.tipSprite = new AnimSprite(this.tipSprite, "/UI_con03");
        this.bossHpImage = ImageLoader.loadImage("/boss_hp_up");
        this.comboSprite = new AnimSprite(this.comboSprite, "/A09");
        this.lowHpWarningSprite = new AnimSprite(this.lowHpWarningSprite, "/A36");
        // maps on which saving is not allowed
        this.noSaveMapNames = new String[]{"Map04.map", "Map06.map", "Map25.map", "Map20.map", "Map10.map", "Map15.map", "Map30.map",
                "Map35.map", "Map40.map", "Map45.map", "Map50.map"};
    }

    /**
     * Replaces the minimap image with layer 2 of the current camera map, dropping the old
     * reference first.
     */
    public final void loadMiniMap() {
        this.releaseMiniMap();
        this.miniMapImage = this.game.camera.getLayerImage(2);
    }

    public final void releaseMiniMap() {
        if (this.miniMapImage != null) {
            this.miniMapImage = null;
        }
    }
}
