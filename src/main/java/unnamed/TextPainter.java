/*
 * Draws short strings either with the system font or by cutting glyphs out of bitmap sheets. init
 * must run first: it maps each supported character to its position in a sheet, loads one sheet
 * image per type and sets each type's cell size. drawText then lays the string out on a
 * fixed-width grid. It copies each mapped character through a one-cell clip and draws unmapped
 * ones as white system text in the same cell. release drops all of it, so init is needed again
 * before any later drawText.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPainter
{
  /**
   * One map per type, from a one-character string to that glyph's index stored as a decimal
   * string.
   */
  private Hashtable[] glyphMaps;
  private Image[] glyphImages;
  private int[] glyphWidths;
  private int[] glyphHeights;
  public static byte TYPE_PLAIN = -1;
  public static byte TYPE_WORD = 0;
  public static byte TYPE_LARGE = 1;
  public static byte TYPE_MEDIUM = 2;
  public static byte TYPE_SMALL = 3;
  public static byte TYPE_DIGIT = 4;
  /**
   * Types from this value up would use /Word_ sheets and the ten-per-row layout.
   */
  private static byte FIRST_ICON_TYPE = 5;
  
  public final void init()
  {
    this.glyphMaps = new Hashtable[5];
    String[][] glyphs = { { "属", "性", "物", "品", "技", "能", "任", "务", "商", "等", "级", "生", "命", "怒", "气", "经", "验", "低", "攻", "高", "防", "御", "暴", "击", "补", "血", "武", "器", "头", "部", "衣", "服", "鞋", "子", "其", "他", "设", "置", "升", "习", "得", "百", "裂", "冲", "落", "天", "斩", "艾", "尔", "之", "光", "被", "主", "次", "空", "价", "格", "完", "未", "数", "量", "合", "计", "确", "定", "放", "弃", "解", "锁", "系", "统", "菜", "单", "道", "具", "店", "存", "档", "帮", "助", "退", "出", "强", "身", "提", "增", "加", "开", "关", "从", "囧", "熊", "手", "中", "救", "人", "清", "障", "碍", "向", "围", "墙", "村", "发", "寻", "找", "郊", "外", "的", "莉", "萝", "了", "黑", "暗", "同", "盟", "庄", "周", "魔", "与", "作", "战", "拯", "安", "乐", "森", "林", "通", "往", "废", "矿", "坑", "路", "漆", "洞", "穴", "神", "秘", "古", "代", "遗", "迹", "炎", "热", "沙", "漠", "真", "相", "破", "损", "拳", "套", "精", "致", "初", "闪", "见", "灵", "实", "月", "骑", "士", "辉", "耀", "圣", "盔", "甲", "铠", "现", "重", "新", "体", "力", "药", "水", "浓", "缩", "級", "成", "适", "用", "烈", "装", "备", "自", "动", "售", "继", "续", "游", "戏", "读", "描", "述", "目", "标", "奖", "励", "保", "虚", "弱", "腥", "愤", "凶", "哈", "比", "壮", "门", "钉", "兽", "枫", "叶", "谷", "姊", "妹", "一", "二", "取", "金", "币", "使", "音", "钱", "平", "静", "峡", "失", "殿", "萨", "拉", "帝", "王", "庙", "是", "否", "覆", "盖", "返", "回", "除", "购", "买" }, { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "+", "-" }, { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "+", "-" }, { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/" }, { "1", "3", "7", "9", "*", "#" }, { "破", "损", "拳", "套", "初", "级", "见", "习", "生", "实", "骑", "士", "圣", "头", "盔", "甲", "铠", "鞋", "现", "重", "新", "手", "体", "力", "药", "水", "浓", "缩", "級", "中", "高", "魔" }, { "破", "损", "拳", "套", "初", "级", "见", "习", "生", "实", "骑", "士", "圣", "头", "盔", "甲", "铠", "鞋", "现", "重" }, { "精", "致", "拳", "套", "闪", "光", "灵", "月", "辉", "耀", "圣", "头", "盔", "甲", "铠", "鞋", "重" } };
    int i;
    // glyphMaps has five slots, so only glyph rows 0 to 4 get maps, each keyed by the character's
    // position in its row.
    for (i = 0; i < this.glyphMaps.length; i++)
    {
      this.glyphMaps[i] = new Hashtable();
      for (int j = 0; j < glyphs[i].length; j++) {
        this.glyphMaps[i].put(glyphs[i][j], Integer.toString(j));
      }
    }
    this.glyphImages = new Image[5];
    this.glyphWidths = new int[5];
    this.glyphHeights = new int[5];
    for (i = 0; i < this.glyphImages.length; i++) {
      if (i == 0) {
        this.glyphImages[i] = ImageLoader.loadImage("/Word");
      } else if (i < FIRST_ICON_TYPE) {
        // Types 1 to 4 load /f_00 to /f_03.
        this.glyphImages[i] = ImageLoader.loadImage(new StringBuffer().append("/f_0").append(i - 1).toString());
      } else {
        this.glyphImages[i] = ImageLoader.loadImage(new StringBuffer().append("/Word_").append(i - FIRST_ICON_TYPE).toString());
      }
    }
    // Cell sizes in pixels per type; each glyph of a type fills exactly one cell, which is also
    // its advance.
    this.glyphWidths[TYPE_WORD] = 14;
    this.glyphHeights[TYPE_WORD] = 14;
    this.glyphWidths[TYPE_LARGE] = 10;
    this.glyphHeights[TYPE_LARGE] = 11;
    this.glyphWidths[TYPE_MEDIUM] = 9;
    this.glyphHeights[TYPE_MEDIUM] = 11;
    this.glyphWidths[TYPE_SMALL] = 6;
    this.glyphHeights[TYPE_SMALL] = 7;
    this.glyphWidths[TYPE_DIGIT] = 9;
    this.glyphHeights[TYPE_DIGIT] = 10;
  }
  
  public final int drawText(Graphics g, String text, int x, int y, int type, int anchor)
  {
    if (type == TYPE_PLAIN)
    {
      // Plain text is drawn in white with Game.font, placed by the anchor, and its measured width
      // is returned.
      int textWidth = Game.font.stringWidth(text);
      int textHeight = Game.fontHeight;
      int left = Align.alignX(x, textWidth, anchor);
      int top = Align.alignY(y, textHeight, anchor);
      g.setColor(16777215);
      g.setFont(Game.font);
      g.drawString(text, left, top, 20);
      return textWidth;
    }
    // Width assumes one cell per character, e.g. "12" in TYPE_LARGE is 2 × 10 = 20 pixels, which
    // is used for anchoring and returned even when some characters fall back to the system font.
    int textWidth = text.length() * this.glyphWidths[type];
    int textHeight = this.glyphHeights[type];
    int left = Align.alignX(x, textWidth, anchor);
    int top = Align.alignY(y, textHeight, anchor);
    for (int pos = 0; pos < text.length(); pos++)
    {
      String str = new Character(text.charAt(pos)).toString();
      if (this.glyphMaps[type].containsKey(str))
      {
        int glyph = Integer.parseInt((String)this.glyphMaps[type].get(str));
        g.setClip(left, top, this.glyphWidths[type], this.glyphHeights[type]);
        // Word sheets are laid out in rows of ten glyphs, the others in a single row
        if ((type == TYPE_WORD) || (type >= FIRST_ICON_TYPE)) {
          // Shifting the sheet up and left puts the glyph's cell under the clip: index 23 on the
          // 14-pixel word sheet is column 3, row 2, so the image is drawn at left-42, top-28.
          g.drawImage(this.glyphImages[type], left - glyph % 10 * this.glyphWidths[type], top - glyph / 10 * this.glyphHeights[type], 20);
        } else {
          // Single-row sheets shift left only, e.g. glyph 5 of TYPE_SMALL draws the sheet at
          // left-30.
          g.drawImage(this.glyphImages[type], left - glyph * this.glyphWidths[type], top, 20);
        }
        left += this.glyphWidths[type];
      }
      else
      {
        // Unmapped characters use the current font in white and are cut to the same cell, so the
        // layout stays on the grid.
        g.setColor(16777215);
        g.setClip(left, top, this.glyphWidths[type], this.glyphHeights[type]);
        g.drawString(str, left, top, 20);
        left += this.glyphWidths[type];
      }
    }
    // Clip goes back to the full screen for whatever draws next.
    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    return textWidth;
  }
  
  public final void release()
  {
    for (int i = 0; i < this.glyphMaps.length; i++)
    {
      this.glyphMaps[i].clear();
      this.glyphMaps[i] = null;
    }
    this.glyphMaps = null;
    for (int i = 0; i < this.glyphImages.length; i++) {
      this.glyphImages[i] = null;
    }
    this.glyphImages = null;
    this.glyphWidths = null;
    this.glyphHeights = null;
  }
}
