/*
 * Reads a byte count, then that many script actions, each picked by a tag byte and left to read
 * its own data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionList {

	public ScriptAction[] actions;
	MapView level;
	LoadContext owner;

	public final void load(DataInputStream stream, LoadContext owner)
			throws IOException {
		this.owner = owner;
		this.level = owner.level;
		byte actionCount = stream.readByte();
		this.actions = new ScriptAction[actionCount];
		for (int i = 0; i < actionCount; i++) {
			ScriptAction action;
			// Tag 1 makes a DialogAction; anything else makes a WaitAction.
			if (stream.readByte() == 1)
				action = new DialogAction();
			else
				action = new WaitAction();
			action.load(stream, owner);
			this.actions[i] = action;
		}
	}
}
