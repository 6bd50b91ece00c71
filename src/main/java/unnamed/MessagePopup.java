package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessagePopup extends GameLayer {

	private int phase;
	private AnimSprite anim;
	private int scrollStep = 3;
	private int delayTicks = 10;
	private String text;
	private int textX;
	private int textWidth;
	private int textColor;
	private int boxWidth = 162;
	/**
	 * Uses boxWidth, so it must stay declared after boxWidth.
	 */
	private int boxX = (Game.screenWidth - this.boxWidth) / 2;
	private int boxHeight = 25;

	public MessagePopup(String message) {
		// a leading "R" marks the message to be shown in red
		if (message.startsWith("R")) {

			this.textColor = 16711680;

			this.text = message.substring(1, message.length());
		} else {
			this.textColor = 16777215;

			this.text = message;
		}

		this.blocking = true;
		this.anim = new AnimSprite(this.anim, "/UI_con02");
		this.phase = 0;

		this.textX = this.boxX;
		this.textWidth = Game.font.stringWidth(this.text);
		this.delayTicks = 10;
	}

	public MessagePopup(String message, boolean fixed) {
		if (message.startsWith("R")) {

			this.textColor = 16711680;

			this.text = message.substring(1, message.length());
		} else {
			this.textColor = 16777215;

			this.text = message;
		}

		this.blocking = fixed;
		this.anim = new AnimSprite(this.anim, "/UI_con02");
		this.phase = 0;

		this.textX = this.boxX;
		this.textWidth = Game.font.stringWidth(this.text);
	}

	public MessagePopup(String message, int delayTicks, boolean fixed) {
		// The delayTicks and fixed arguments are ignored: this popup always blocks and gets a 1500
		// duration.
		// A dialog line comes with a leading "D" (DialogEvent, Chest), which marks it and is not shown.
		this(message.substring(1), true);

		setTimeout(1500);
	}

	public final void paint(Graphics g) {

		this.anim.draw(g, Game.screenWidth >> 1, Game.screenHeight >> 1);

		if (this.phase == 1) {

			// Clips drawing to the box so scrolled text outside it is hidden.
			g.setClip(this.boxX, Game.screenHeight - this.boxHeight >> 1,
					this.boxWidth, this.boxHeight);

			g.setColor(this.textColor);
			g.setFont(Game.font);

			g.drawString(this.text, this.textX, Game.screenHeight
					- Game.fontHeight >> 1, 20);
		}

		switch (this.phase) {
		case 0:

			this.anim.play(0, 1);

			if (this.anim.isFinished()) {
				this.phase = 1;
			}

			break;
		case 1:
			this.anim.play(2, -1);

			// Text scrolls only while its right edge is still beyond the box's right edge, after
			// delayTicks frames, on the first tick of each animation frame.
			if ((this.anim.frameTime == 50)
					&& (this.textWidth + this.textX >= this.boxWidth
							+ this.boxX)) {
				if (--this.delayTicks < 0) {
					this.textX -= this.scrollStep;
					this.delayTicks = 0;
				}
			}
			break;
		case 2:
			this.anim.play(1, 1);

			if (this.anim.isFinished()) {
				MainCanvas.dismissLayer();
			}

		}
	}

	/**
	 * Only moves from the text phase to the closing animation; other phases are unchanged.
	 */
	public final void finishScroll() {
		if (this.phase == 1)
			this.phase = 2;
	}

	/**
	 * Counts down only once the text fits and the scroll delay has passed; returns true after
	 * delayTicks falls below -10.
	 */
	public final boolean isDone() {
		if ((this.textWidth + this.textX < this.boxWidth + this.boxX)
				&& (System.currentTimeMillis() - Game.layerShownAt > Game.layerTimeout)) {
			System.out.println("scrollStartDelay=" + this.delayTicks);
			if (--this.delayTicks < -10) {
				return true;
			}
			return false;
		}
		return false;
	}
}
