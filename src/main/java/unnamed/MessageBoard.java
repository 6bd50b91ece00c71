/*
 * Holds text bubbles that each move right one step per update and are removed once past 30.
 */
package unnamed;

import java.util.Vector;

public final class MessageBoard {

	public Vector entries;

	public MessageBoard() {
		this.entries = new Vector(1, 1);
	}

	public final void addEntry(String text, int itemId) {
		this.entries.addElement(new TextBubble(text, itemId));
	}

	public final void update() {
		int i;
		TextBubble bubble;
		for (i = 0; i < this.entries.size(); i++) {
			bubble = (TextBubble) this.entries.elementAt(i);
			if (!bubble.done) {
				bubble.x += 1;
				if (bubble.x > 30)
					bubble.done = true;
			}
		}
		// Removal runs in a second pass, and i-- keeps the element shifted into slot i from being
		// skipped.
		for (i = 0; i < this.entries.size(); i++) {
			bubble = (TextBubble) this.entries.elementAt(i);
			if (bubble.done) {
				this.entries.removeElementAt(i);
				i--;
			}
		}
	}
}
