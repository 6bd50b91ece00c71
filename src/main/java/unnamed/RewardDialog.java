package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The list of what an opened chest gave: one line "title count" per entry, in a box in the middle
 * of the screen, until its timeout passes.
 */
public final class RewardDialog extends GameLayer {
   private Vector titles;
   private Vector counts;

   public RewardDialog(Vector titles, Vector counts, int durationMs, boolean blocking) {
      this.titles = titles;
      this.counts = counts;
      this.setTimeout(durationMs);
      this.blocking = blocking;
   }

   public final void paint(Graphics g) {
      int width = 0;
      for (int i = 0; i < this.titles.size(); i++) {
         // The widest line sets the box width; the box adds 5 pixels on each side.
         width = Math.max(width, Game.font.stringWidth(this.titles.elementAt(i) + " " + this.counts.elementAt(i)));
      }
      // Subtraction binds before >>: (screenHeight - lines * fontHeight) / 2. Example: 320 high, 3
      // lines of 20 gives top 130.
      int top = Game.screenHeight - this.titles.size() * Game.fontHeight >> 1;
      UiDraw.fillRoundBox(g, (Game.screenWidth - width >> 1) - 5, top - 5, width + 10, this.titles.size() * Game.fontHeight + 10, 8046847, 1148086);
      g.setColor(16777215);
      g.setFont(Game.font);
      for (int i = 0; i < this.titles.size(); i++) {
         // counts needs at least as many entries as titles. Anchor 17 is Graphics.HCENTER | TOP,
         // centring each line.
         g.drawString(this.titles.elementAt(i) + " " + this.counts.elementAt(i), Game.screenWidth >> 1, top + i * Game.fontHeight, 17);
      }
   }
}
