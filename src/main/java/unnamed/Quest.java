/*
 * Holds a quest's reward, title and description; claim marks it claimed and, only when reward is
 * 0, queues a popup with the title.
 */
package unnamed;

public final class Quest {
	public int reward;
	public String title;
	public String description;
	public int claimed;

	public Quest(int id, int reward, String title, String description) {
		this.reward = reward;
		this.title = title;
		this.description = description;
	}

	public final String toString() {
		return this.title;
	}

	public final void claim() {
		this.claimed = 1;

		if (this.reward == 0)
			Game.popups.addElement(new MessagePopup("领取任务："
					+ this.title));
	}

}
