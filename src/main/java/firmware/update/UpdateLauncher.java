package firmware.update;

import android.content.Context;
import android.content.Intent;

/**
 * One firmware update method; UpdateManager picks it by type and forwards activity results to it.
 */
public interface UpdateLauncher {

    /**
     * 启动固件升级
     *
     * @param listener 监听
     */
    void start(Context context, UpdateListener listener);

    /**
     * 页面返回结果时回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
