/*
 * Shows a quest panel for the mission at index. An opening animation plays first, then a looping
 * view of four heading labels and three text boxes whose wrapped lines scroll on their own, then a
 * closing animation that claims the quest and dismisses the layer. paint both draws and advances
 * the state, so all progress happens once per paint call. Box positions are relative to the screen
 * centre, where the panel is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskPanel extends GameLayer {

    /**
     * 0 plays the opening action, 7 shows the content and takes input, 1 plays the closing action,
     * and -1 means closed, when nothing is drawn.
     */
    private byte state;
    private AnimSprite anim;
    private int index;
    private String[] taskLines;
    private int taskScroll;
    private int taskScrollMax;
    private String[] descLines;
    private int descScroll;
    private int descScrollMax;
    private String[] rewardLines;
    private int rewardScroll;
    private int rewardScrollMax;
    /**
     * Counts paints in state 7, held at 5; closeWhenReady needs more than 4, so the content must
     * show for five paints before a close is accepted.
     */
    private int frameCount = 0;

    public boolean isFinished() {
        return false;
    }

    public TaskPanel(int index) {
        super();
        this.index = index;
        this.state = 0;
        this.anim = new AnimSprite(this.anim, "/UI_con01");
        // Boxes 4, 5 and 6 of frame 14 give the width each text is wrapped to and the height its
        // scroll range is measured against.
        FrameBox frameBox = this.anim.getFrame(14).getBox(4);
        this.taskLines = ImageLoader.wrapText(Game.font, MissionData.missions[this.index].name, frameBox.width);
        this.taskScroll = 0;
        // The scroll limit is the text height beyond the box: 3 lines of 16 pixels in a 40-pixel
        // box give 8, so the text scrolls 8 pixels and jumps back. If the text fits, the limit is
        // negative and the scroll resets to 0 each step.
        this.taskScrollMax = this.taskLines.length * Game.lineHeight - frameBox.height;
        FrameBox frameBox2 = this.anim.getFrame(14).getBox(5);
        this.descLines = ImageLoader.wrapText(Game.font, MissionData.missions[this.index].name, frameBox2.width);
        this.descScroll = 0;
        this.descScrollMax = this.descLines.length * Game.lineHeight - frameBox2.height;
        FrameBox frameBox3 = this.anim.getFrame(14).getBox(6);
        this.rewardLines = ImageLoader.wrapText(Game.font, MissionData.missions[this.index].description, frameBox3.width);
        this.rewardScroll = 0;
        this.rewardScrollMax = this.rewardLines.length * Game.lineHeight - frameBox3.height;
        this.frameCount = 0;
        this.active = true;
    }

    public final void paint(Graphics graphics) {
        FrameBox frameBox;
        FrameBox frameBox2;
        FrameBox frameBox3;
        FrameBox frameBox4;
        FrameBox frameBox5;
        FrameBox frameBox6;
        if (this.state != -1) {
            this.anim.draw(graphics, Game.screenWidth >> 1, Game.screenHeight >> 1);
        }
        switch (this.state) {
            case 7: {
                frameBox = this.anim.getBoxes().getBox(0);
                if (frameBox != null) {
                    // Labels are centred on their box: box.x plus (screenWidth + box width) >> 1
                    // is the box centre on screen.
                    GameWorld.instance.menu.text.drawText(graphics, "任务", frameBox.x + (Game.screenWidth + frameBox.width >> 1), frameBox.y + (Game.screenHeight + frameBox.height >> 1), 0, 3);
                }
                frameBox2 = this.anim.getBoxes().getBox(1);
                if (frameBox2 != null) {
                    GameWorld.instance.menu.text.drawText(graphics, "描述", frameBox2.x + (Game.screenWidth + frameBox2.width >> 1), frameBox2.y + (Game.screenHeight + frameBox2.height >> 1), 0, 3);
                }
                frameBox3 = this.anim.getBoxes().getBox(2);
                if (frameBox3 != null) {
                    GameWorld.instance.menu.text.drawText(graphics, "目标", frameBox3.x + (Game.screenWidth + frameBox3.width >> 1), frameBox3.y + (Game.screenHeight + frameBox3.height >> 1), 0, 3);
                }
                frameBox4 = this.anim.getBoxes().getBox(3);
                if (frameBox4 != null) {
                    GameWorld.instance.menu.text.drawText(graphics, "奖励", frameBox4.x + (Game.screenWidth + frameBox4.width >> 1), frameBox4.y + (Game.screenHeight + frameBox4.height >> 1), 0, 3);
                }
                graphics.setColor(0xFFFFFF);
                frameBox5 = this.anim.getBoxes().getBox(4);
                if (frameBox5 != null) {
                    // Each text block is clipped to its box and drawn shifted up by its scroll
                    // offset, anchored TOP|LEFT; the full-screen clip is restored afterwards.
                    graphics.setClip(frameBox5.x + (Game.screenWidth >> 1), frameBox5.y + (Game.screenHeight >> 1), frameBox5.width, frameBox5.height);
                    for (int i = 0; i < this.taskLines.length; ++i) {
                        graphics.drawString(this.taskLines[i], frameBox5.x + (Game.screenWidth >> 1), frameBox5.y + (Game.screenHeight >> 1) + i * Game.lineHeight - this.taskScroll, 20);
                    }
                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                }
                frameBox6 = this.anim.getBoxes().getBox(5);
                if (frameBox6 != null) {
                    graphics.setClip(frameBox6.x + (Game.screenWidth >> 1), frameBox6.y + (Game.screenHeight >> 1), frameBox6.width, frameBox6.height);
                    for (int i = 0; i < this.descLines.length; ++i) {
                        graphics.drawString(this.descLines[i], frameBox6.x + (Game.screenWidth >> 1), frameBox6.y + (Game.screenHeight >> 1) + i * Game.lineHeight - this.descScroll, 20);
                    }
                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                }
                frameBox = this.anim.getBoxes().getBox(6);
                if (frameBox != null) {
                    graphics.setClip(frameBox.x + (Game.screenWidth >> 1), frameBox.y + (Game.screenHeight >> 1), frameBox.width, frameBox.height);
                    for (int i = 0; i < this.rewardLines.length; ++i) {
                        graphics.drawString(this.rewardLines[i], frameBox.x + (Game.screenWidth >> 1), frameBox.y + (Game.screenHeight >> 1) + i * Game.lineHeight - this.rewardScroll, 20);
                    }
                    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                }
                ++this.frameCount;
                if (this.frameCount <= 5) break;
                this.frameCount = 5;
            }
        }
        // This second switch runs after drawing, so a state change shows on the next paint.
        switch (this.state) {
            case 0: {
                this.anim.play(0, 1);
                // The state moves on only once the animation reports finished.
                if (!this.anim.isFinished()) break;
                this.state = 7;
                break;
            }
            case 1: {
                this.anim.play(1, 1);
                if (!this.anim.isFinished()) break;
                // state becomes -1 before the animation is released, so later paints skip drawing
                // the now-null anim.
                this.state = -1;
                Quest quest = GameUtil.getQuest(this.index);
                // The quest is claimed only if its claimed flag is 0; a repeat only logs a message
                // in debug mode.
                if (quest.claimed == 0) {
                    quest.claim();
                } else if (Config.debug) {
                    System.out.println("\u811a\u672c\u903b\u8f91\u9519\u8bef\uff1a\u5df2\u7ecf\u9886\u53d6\u4efb\u52a1\uff01");
                }
                MainCanvas.dismissLayer();
                if (this.anim == null) break;
                this.anim.release();
                this.anim = null;
                break;
            }
            case 7: {
                // Scroll offsets advance by one pixel only on paints where frameTime equals 50.
                if (this.anim.frameTime == 50) {
                    ++this.taskScroll;
                    if (this.taskScroll > this.taskScrollMax) {
                        this.taskScroll = 0;
                    }
                    ++this.descScroll;
                    if (this.descScroll > this.descScrollMax) {
                        this.descScroll = 0;
                    }
                    ++this.rewardScroll;
                    if (this.rewardScroll > this.rewardScrollMax) {
                        this.rewardScroll = 0;
                    }
                }
                this.anim.play(7, -1);
                // The player takes the quest with a confirm key.
                if (Game.isActionPressed()) {
                    Game.clearKeys();
                    closeWhenReady();
                }
            }
        }
    }

    /**
     * Switches to the closing action only from state 7 after five paints of content; earlier calls
     * do nothing, and frameCount restarts at 0.
     */
    public final void closeWhenReady() {
        if (this.state == 7 && this.frameCount > 4) {
            this.frameCount = 0;
            this.state = 1;
        }
    }
}
