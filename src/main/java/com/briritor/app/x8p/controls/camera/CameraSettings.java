/*
 * Holds process-wide camera state as three static fields of small enums. Any code can read or
 * overwrite them. Defaults are idle mode, the 8M photo size and horizontal video.
 */
package com.briritor.app.x8p.controls.camera;

public class CameraSettings {

    // 工作模式
    public enum WorkMode {
        ideal,// 空闲模式
        takePhoto,
        record,
        recording
    }

    // 拍照尺寸
    public enum PhotoSize {
        PHOTO_12M_SIZE,
        PHOTO_8M_SIZE,
        PHOTO_48M_SIZE
    }

    // 录制方向
    public enum VideoOrientation {
        VIDEO_HORIZONTAL,
        VIDEO_VERTICAL
    }

    /**
     * Mutable static state with no synchronization; the last writer wins.
     */
    public static WorkMode workMode = WorkMode.ideal;
    public static PhotoSize photoSize = PhotoSize.PHOTO_8M_SIZE;
    public static VideoOrientation videoOrientation = VideoOrientation.VIDEO_HORIZONTAL;
}
