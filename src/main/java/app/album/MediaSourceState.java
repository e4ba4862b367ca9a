/*
 * Holds one global, mutable setting for where album media comes from, which starts as CAMERA.
 */
package app.album;

public class MediaSourceState {
    public enum MediaSourceType{
        CAMERA,//相机中的媒体
        LOCAL_MEDIA_LIB,//本地Store中的媒体
        SDCARD_MEDIA//SD卡中的媒体
    }

    public static MediaSourceType sourceType = MediaSourceType.CAMERA;

    public static boolean isCamera(){
        return sourceType == MediaSourceType.CAMERA;
    }
}
