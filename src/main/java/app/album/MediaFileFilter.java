/*
 * Classifies file names as video or image by the text after the last dot, using case-sensitive
 * extension lists. It also holds the separator that splits media names into fields, and one shared
 * instance is created lazily through getInstance.
 */
package app.album;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaFileFilter {
    private final List<String> videoExtensions;
    private final List<String> imageExtensions;

    private static MediaFileFilter instance;
    public String LRV_EXT = ".LRV";
    public String JPG_EXT = ".JPG";
    public String DNG_EXT = ".DNG";
    public String JPGTHM_EXT = ".JPGTHM";
    public String MP4_EXT = ".MP4";
    public String THM_EXT = ".THM";
    /**
     * LocalMediaDataSource splits base names on this value with String.split, which reads it as a
     * regular expression.
     */
    public final String separator = "_";

    private MediaFileFilter() {
        videoExtensions = new ArrayList();
        imageExtensions = new ArrayList();

        // Matching is exact, so .mp4 and .MP4 match but .Mp4 does not; .THM counts as video.
        videoExtensions.addAll(Arrays.asList(new String[]{".mp4", ".MP4", ".THM"}));
        imageExtensions.addAll(Arrays.asList(new String[]{".jpg", ".JPG", ".png", ".PNG", ".DNG", ".dng"}));
    }

    public static MediaFileFilter getInstance() {
        if (instance == null) {
            synchronized (MediaFileFilter.class) {
                if (instance == null) {
                    instance = new MediaFileFilter();
                }
            }
        }
        return instance;
    }
    //是否是视频文件
    public boolean isVideoFile(String fileName) {
        if (!fileName.contains(".")) {
            return false;
        } else {
            // The extension keeps its dot and starts at the last dot, so a.b.MP4 gives .MP4 and
            // counts as a video.
            String ext = fileName.substring(fileName.lastIndexOf("."));
            if (videoExtensions.contains(ext)) {
                return true;
            } else {
                imageExtensions.contains(ext);
                return false;
            }
        }
    }
    //是否是图片文件
    public boolean isImageFile(String fileName) {
        if (!fileName.contains(".")) {
            return false;
        } else {
            String ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            return imageExtensions.contains(ext);
        }
    }
    //严格校验视频
    public boolean isVideoFileStrict(String fileName) {
        // Gives the same answer as isVideoFile for every name.
        if (!fileName.contains(".")) {
            return false;
        } else {
            String ext = fileName.substring(fileName.lastIndexOf("."));
            if (videoExtensions.contains(ext)) {
                return true;
            } else {
                return false;
            }
        }
    }




}
