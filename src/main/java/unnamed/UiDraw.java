/*
 * Static 2D drawing helpers for the UI. drawBubble places a speech box near a target point and
 * keeps it inside a 10 px screen margin, above the target if there is room and below it otherwise.
 * It tiles the box from 8x8 pieces of one image and adds an optional tail pointing at the target.
 * The text helpers draw strings with a one-pixel outline whose colours come from an item's style.
 * sayImage is loaded once in the static initializer and shared by every bubble.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDraw {
    /**
     * Sheet holding an 8x8 corner tile at (0,0), an edge tile at (0,9), a fill tile at (9,8) and a
     * 12x18 tail at (17,0).
     */
    private static Image sayImage;

    static {
        ImageLoader.loadImage("/border0.png");
        ImageLoader.loadImage("/border1.png");
        sayImage = ImageLoader.loadImage("/say");
    }

    public static int[] drawBubble(final Graphics g, final int targetX, final int targetY, final int lift, final int targetWidth, final int boxWidth, final int boxHeight, final boolean drawTail) {
        // Centre the box on targetX, then clamp it to a 10 px margin on each side. For example,
        // targetX 20 and boxWidth 80 give 20-40=-20, which becomes 10. The right clamp runs
        // second, so it wins for a box wider than the screen minus 20.
        int boxX = targetX - (boxWidth >> 1);
        if (boxX < 10) {
            boxX = 10;
        }
        if (boxX + boxWidth > Game.screenWidth - 10) {
            boxX = Game.screenWidth - boxWidth - 10;
        }
        int boxY = 0;
        boolean flipVert = false;
        // The preferred spot is above the target, leaving lift plus a 5 px gap and 15 px of room
        // for the tail. If that would start above y 10, the box goes below instead and flipVert is
        // set. For example, targetY 60, lift 0 and boxHeight 48 give 60-20-48=-8, so boxY becomes
        // 80.
        if ((boxY = targetY - lift - 5 - 15 - boxHeight) < 10) {
            boxY = targetY + 5 + 15;
            flipVert = true;
        }
        int tailX = 0;
        boolean flipHorz = false;
        // By default the 12 px tail ends at the left edge of the target's width. If it would start
        // within 25 px of the box's left side, it moves to the target's right edge and flipHorz is
        // set.
        if ((tailX = targetX - (targetWidth >> 1) - 12) < boxX + 25) {
            tailX = targetX + (targetWidth >> 1);
            flipHorz = true;
        }
        int tailY = 0;
        switch (flipVert ? 1 : 0) {
            case 0: {
                // Above the target, the 18 px tail spans targetY-lift-23 to targetY-lift-5. Below
                // it, the tail spans targetY+5 to targetY+23. Either way it overlaps the box edge
                // by 3 px.
                tailY = targetY - lift - 5 - 18;
                break;
            }
            case 1: {
                tailY = targetY + 5;
                break;
            }
        }
        // Tile counts use integer division. For example, a 70x30 box draws 8x3 tiles, covering
        // 64x24 px.
        final int nx = boxWidth / 8;
        final int ny = boxHeight / 8;
        for (int i = 0; i < nx; ++i) {
            for (int j = 0; j < ny; ++j) {
                // Corners are tested before edges, so each corner cell gets the corner tile. That
                // one corner tile and one edge tile are reused under MIDP transforms (0 none, 5
                // rotate 90, 3 rotate 180, 6 rotate 270) for the other corners and edges, and
                // interior cells use the fill tile.
                if (i == 0 && j == 0) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 0, 8, 8, 0);
                }
                else if (i == nx - 1 && j == 0) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 0, 8, 8, 5);
                }
                else if (i == nx - 1 && j == ny - 1) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 0, 8, 8, 3);
                }
                else if (i == 0 && j == ny - 1) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 0, 8, 8, 6);
                }
                else if (i == 0) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 9, 8, 8, 0);
                }
                else if (j == 0) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 9, 8, 8, 5);
                }
                else if (i == nx - 1) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 9, 8, 8, 3);
                }
                else if (j == ny - 1) {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 0, 9, 8, 8, 6);
                }
                else {
                    drawImageRegionLogged(g, UiDraw.sayImage, boxX + (i << 3), boxY + (j << 3), 9, 8, 8, 8, 0);
                }
            }
        }
        if (drawTail) {
            // Tail transforms: 0 as drawn, 2 mirrored left-right, 1 mirror plus 180 (a vertical
            // flip), and 3 rotated 180 when both flags are set.
            if (!flipHorz && !flipVert) {
                drawImageRegionLogged(g, UiDraw.sayImage, tailX, tailY, 17, 0, 12, 18, 0);
            }
            else if (flipHorz && !flipVert) {
                drawImageRegionLogged(g, UiDraw.sayImage, tailX, tailY, 17, 0, 12, 18, 2);
            }
            else if (!flipHorz && flipVert) {
                drawImageRegionLogged(g, UiDraw.sayImage, tailX, tailY, 17, 0, 12, 18, 1);
            }
            else if (flipHorz && flipVert) {
                drawImageRegionLogged(g, UiDraw.sayImage, tailX, tailY, 17, 0, 12, 18, 3);
            }
        }
        // Content origin, 4 px inside the box's top-left corner.
        return new int[] { boxX + 4, boxY + 4 };
    }

    public static void drawText(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * The value returned is Game.nameLineHeight, not anything measured from the text.
     */
    public static int drawTextReturnX(final Graphics g, final String text, final int x, final int y, final int anchor, final int itemId) {
        drawTextStyled(g, text, x, y, anchor, itemId);
        return Game.nameLineHeight;
    }

    public static void drawTextStyled(final Graphics g, final String text, final int x, final int y, final int anchor, final int itemId) {
        // The colour pair (outline, fill) comes from the item's style, and any style other than 1
        // or 2 uses the style-0 pair. itemId must index ItemTable.items.
        switch (ItemTable.items[itemId].style) {
            case 0: {
                drawOutlinedText(g, text, x, y, anchor, 7809282, 16777215);
                return;
            }
            case 1: {
                drawOutlinedText(g, text, x, y, anchor, 1009408, 454144);
                return;
            }
            case 2: {
                drawOutlinedText(g, text, x, y, anchor, 9371789, 16711896);
                return;
            }
            default: {
                drawOutlinedText(g, text, x, y, anchor, 7809282, 16777215);
                return;
            }
        }
    }

    public static void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int anchor, final int outlineColor, final int fillColor) {
        // Size comes from the current font of g, so the font must be set before this call.
        final int textWidth = g.getFont().stringWidth(text);
        final int textHeight = g.getFont().getHeight();
        // Anchor is resolved here by Align, so every drawString uses 20 (TOP|LEFT).
        final int px = Align.alignX(x, textWidth, anchor);
        final int py = Align.alignY(y, textHeight, anchor);
        // Eight copies drawn one pixel off in every direction form the outline. The fill copy goes
        // last, on top; drawing it earlier would let the outline cover it.
        g.setColor(outlineColor);
        g.drawString(text, px - 1, py - 1, 20);
        g.drawString(text, px, py - 1, 20);
        g.drawString(text, px + 1, py - 1, 20);
        g.drawString(text, px - 1, py, 20);
        g.drawString(text, px + 1, py, 20);
        g.drawString(text, px - 1, py + 1, 20);
        g.drawString(text, px, py + 1, 20);
        g.drawString(text, px + 1, py + 1, 20);
        g.setColor(fillColor);
        g.drawString(text, px, py, 20);
    }

    public static void fillRoundBox(final Graphics g, final int x, final int y, final int width, final int height, final int outerColor, final int innerColor) {
        g.setColor(outerColor);
        // The outer colour shows as a 2 px rim around the inner fill, and both boxes share the
        // same corner arc of 5.
        g.fillRoundRect(x, y, width, height, 5, 5);
        g.setColor(innerColor);
        g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);
    }

    public static void drawImageRegion(final Graphics g, final Image image, final int dstX, final int dstY, final int srcX, final int srcY, final int width, final int height, final int transform) {
        try {
            // Any exception from drawRegion, such as a region lying outside the image, is dropped
            // silently and nothing is drawn.
            g.drawRegion(image, srcX, srcY, width, height, transform, dstX, dstY, 20);
        }
        catch (Exception ex) {}
    }

    public static void drawImageRegionLogged(final Graphics g, final Image image, final int dstX, final int dstY, final int srcX, final int srcY, final int width, final int height, final int transform) {
        try {
            g.drawRegion(image, srcX, srcY, width, height, transform, dstX, dstY, 20);
        }
        catch (Exception e) {
            // Same as drawImageRegion, except that a message is printed when Config.debug is on.
            if (Config.debug) {
                System.out.println("模块有错误！");
            }
        }
    }
}
