/*
 * Holds one lazily created manager that picks an update launcher from a type string and forwards
 * activity results to it.
 */
package firmware.update;

import android.content.Context;
import android.content.Intent;
import updaterv1.FirmwareUpdaterV1;
import updaterv3.FirmwareUpdaterV3;

public class UpdateManager {

    private static UpdateManager instance;
    private UpdateLauncher launcher;

    private UpdateManager() {

    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }

        return instance;
    }

    /**
     * 重置
     */
    public void reset() {

    }

    /**
     * 开始升级
     *
     * @param type     方式
     * @param listener 监听
     */
    public void startUpdate(String type, Context context, UpdateListener listener) {
        if ("1"
                .equalsIgnoreCase(type)) {
            launcher = new FirmwareUpdaterV1();
        }
        if ("2".equalsIgnoreCase
                (type)) {
            // 方式 "2" 不更换升级器
        }
        if ("3".equals(type)) {
            launcher = new FirmwareUpdaterV3();
        }


        // The launcher field outlives each call, so type "2" or an unknown type starts the
        // launcher chosen by the previous call, and nothing starts if none was ever set.
        if (launcher != null) {
            launcher.start(context, listener);
        }
    }


    /**
     * Forwards to the launcher chosen by the latest startUpdate.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        launcher.onActivityResult(requestCode, resultCode, intent);
    }
}
