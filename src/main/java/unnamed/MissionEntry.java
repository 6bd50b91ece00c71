package unnamed;

/**
 * 一条任务数据：名称与描述，由 MissionData 从 "/MissionAdd.bin" 读入，任务面板和任务列表显示。
 */
public final class MissionEntry {
    /**
     * Both strings stay null until MissionData fills them.
     */
    public String name;
    public String description;
}
