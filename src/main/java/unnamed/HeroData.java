/*
 * Reads /heroData.bin into two static tables. The first is a count-prefixed run of signed bytes
 * kept as ints, and the second is a count-prefixed list of frame records.
 */
package unnamed;

import java.io.DataInputStream;

public final class HeroData
{
  private static int[] bytes;
  public static FrameData[] heroes;
  
  public static void load()
  {
    Object path = "/heroData.bin";
    try
    {
      DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream((String)path));
      
      int[] read = new int[in.readInt()];
      for (int i = 0; i < read.length; i++) {
        read[i] = in.readByte(); 
      }
      FrameData[] frames = new FrameData[in.readInt()];
      for (int i = 0; i < frames.length; i++)
      {
        FrameData frame = new FrameData();
        // Each record opens with an int that is read and dropped; with it, a record takes 19
        // bytes.
        in.readInt();
        frame.srcX = in.readShort();
        frame.srcY = in.readShort();
        frame.width = in.readShort();
        frame.height = in.readShort();
        frame.frameIndex = in.readByte();
        frame.flags = in.readShort();
        frame.offset = in.readInt();
        frames[i] = frame;
      }
      in.close();
      // Only a file read to its end replaces the tables.
      bytes = read;
      heroes = frames;
    }
    catch (Exception e)
    {
      // A failure is only printed, so heroes stays null if no load has ever succeeded.
      e.printStackTrace();
    }
  }
}
