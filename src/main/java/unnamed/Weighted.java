/*
 * Holds sheet frames with weights read from a stream, and picks the frame that a given time lands
 * on by walking the cumulative weights.
 */
package unnamed;

import java.io.DataInputStream;

public final class Weighted
{
  public int id;
  protected Frame[] frames;
  protected short[] weights;
  
  protected final void read(int id, DataInputStream in, SpriteSheet sheet)
  {
    try
    {
      this.id = id;
      // A leading byte is read and ignored before the frame count.
      in.readByte();
      short count = in.readShort();
      this.frames = new Frame[count];
      this.weights = new short[count];
      for (int i = 0; i < count; i++)
      {
        this.frames[i] = sheet.frames[in.readShort()];
        this.weights[i] = in.readShort();
      }
    }
    catch (Exception e) {}
  }
  
  public final Frame pick(int time)
  {
    int sum = 0;
    int total = 0;
    // Time is scaled by 50, e.g. with weights 100 and 200 the total is 300; time 8 gives 400,
    // which wraps to 100, and frame 1 is chosen because 100 is not above the first sum of 100.
    int point = time * 50;
    for (int idx = 0; idx < this.frames.length; idx++) {
      total += this.weights[idx];
    }
    // Wrap the scaled time into the total weight, then find the part it falls on
    if (point >= total) {
      point %= total;
    }
    for (int idx = 0; idx < this.frames.length; idx++)
    {
      sum += this.weights[idx];
      if (sum > point) {
        return this.frames[idx];
      }
    }
    return null;
  }
  
  public final int count()
  {
    return this.frames.length;
  }
}
