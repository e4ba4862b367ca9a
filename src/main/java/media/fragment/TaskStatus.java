package media.fragment;

//任务状态
public enum TaskStatus {
    /**
     * Declaration order fixes ordinal(), so reordering changes every ordinal value.
     */
    Stop,//已停止
    Success,//成功
    Fail,//失败
    NoData//无数据

}
