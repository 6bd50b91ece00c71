/*
 * Reads its state from a stream and applies itself to an Event.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract interface Loadable {
	public abstract void readFrom(DataInputStream dis) throws IOException;

	public abstract void apply(Event event);
}
