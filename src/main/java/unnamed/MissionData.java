/*
 * Loads /MissionAdd.bin into two static arrays: first an int count followed by that many bytes
 * into flags, then an int count followed by that many missions, each a UTF name and a UTF
 * description.
 */
package unnamed;

import java.io.DataInputStream;

//# 任务数据读取类
public final class MissionData
{
    /**
     * Stays null until load has read the mission count.
     */
    public static MissionEntry missions[];
    private static int flags[];

    public MissionData()
    {
    }

    public static void load()
    {
        DataInputStream data; 
        String path =  "/MissionAdd.bin";
        try{
        	// Any read error is only printed and leaves the arrays only partly filled or null.
        	data = new DataInputStream(path.getClass().getResourceAsStream(path));
            
        	flags = new int[data.readInt()];
            for(int idx = 0; idx < flags.length; idx++)
                flags[idx] = data.readByte();
                
            missions = new MissionEntry[data.readInt()];
            for(int mi = 0; mi < missions.length; mi++)
            {
                MissionEntry mission = new MissionEntry();
                mission.name = data.readUTF();
                mission.description = data.readUTF();
                missions[mi] = mission;
            }
            data.close();

        }
        catch(Exception exception)
        {
        	exception.printStackTrace();
        }
    }
}
