/*
 * Base for placed script entries: subclasses map an index to a Point, and load fills kind, group,
 * position and size from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class ScriptAction {
    public int x;
    public int y;
    public int sizeW;
    public int sizeH;
    public byte kind;
    public byte group;
    
    public ScriptAction() {
        super();
        this.sizeW = 100;
        this.sizeH = 100;
    }
    
    public abstract Point getPosition(final int index);
    
    /**
     * Reads two bytes, then four signed shorts, in that order; ctx is not read here.
     */
    public void load(final DataInputStream in, final LoadContext ctx) throws IOException {
        this.kind = in.readByte();
        this.group = in.readByte();
        this.x = in.readShort();
        this.y = in.readShort();
        this.sizeW = in.readShort();
        this.sizeH = in.readShort();
    }
}
