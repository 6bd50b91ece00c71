/*
 * A script action for one line of dialogue: load reads the ScriptAction fields, then a DialogEvent
 * from the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 脚本动作：一句对话。在 ScriptAction 的字段之后读一条 DialogEvent，执行时显示这句对话。
 */
public final class DialogAction extends ScriptAction {
    public DialogEvent event = new DialogEvent();

    public final void load(DataInputStream in, LoadContext ctx) throws IOException {
        super.load(in, ctx);
        // Must come after super.load, because the event's bytes follow the base fields in the
        // stream.
        this.event.readFrom(in);
    }

    /** The speaker's place. */
    public final Point getPosition(int index) {
        return new Point(this.x, this.y);
    }
}
