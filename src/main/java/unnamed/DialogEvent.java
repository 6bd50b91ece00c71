/*
 * Event that reads its base fields, then a kind byte, a dialog-type byte and a UTF message, and
 * dispatches by passing the kind and the message prefixed with "D" to GameUtil.show.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//# 对话类型事件
public final class DialogEvent extends Event
{
	private int kind;
	private int dialogType;
	private String message;
	public final void readFrom(DataInputStream data) throws IOException
	{
            // The base fields come first in the record, so they must be read before this event's
            // own bytes.
            super.readFrom(data);
            kind = data.readByte();
            dialogType = data.readByte();
            message = data.readUTF(); //对话内容
	}
	
	public final void dispatch()
	{
            GameUtil.show(null, kind, new StringBuffer().append("D").append(message).toString());
	}
}
