/*
 * Base for events that read one signed 16-bit value from a stream, then act through dispatch.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Event
{
  public int value;
  
  public void readFrom(DataInputStream in)
    throws IOException
  {
    this.value = in.readShort();
  }
  
  public abstract void dispatch();
}
