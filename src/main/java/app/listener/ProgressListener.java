package app.listener;

// 进度监听器：处理耗时操作的进度反馈
public interface ProgressListener {
    // 开始进度
    void onStart();
    // 进度回调
    void onProgress(boolean flag, int progress);
    // 完成回调
    void onSuccess(boolean flag,String msg);
    // 失败回调
    void onFailure(boolean flag,String msg);
    // 取消操作回调
    void onCancel(boolean flag,String msg);
}
