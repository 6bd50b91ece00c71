package unnamed;

/**
 * 脚本动作：等玩家完成的任务步骤。kind 0 弹出任务面板（group 号任务），玩家确认后领取；kind 1 完成 group 号任务。
 */
public final class WaitAction extends ScriptAction {

    /** The place the step belongs to. */
    public final Point getPosition(int index) {
        // index is ignored; each call gives a new Point at x, y.
        return new Point(this.x, this.y);
    }
}
