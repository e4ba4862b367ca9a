/*
 * Maps integer video resolution codes to a short and a long display label. It also holds capture
 * mode, photo size and video orientation as mutable static fields shared across the process.
 * getShortLabel and getLongLabel look codes up, and findKeyByLabel goes back from a short label to
 * its code. The map is filled once in the static initializer, and no method here changes it.
 */
package com.briritor.app.x8d.controls.camera;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VideoResolutionTable {
    /**
     * Each value is a two-element array with the short label at index 0 and the long label at
     * index 1; getShortLabel and getLongLabel rely on that length.
     */
    public static final Map<Integer, String[]> videoResolutions;
    public static CaptureMode captureMode = CaptureMode.ideal;
    public static PhotoSize photoSize = PhotoSize.PHOTO_8M_SIZE;
    public static VideoOrientation videoOrientation = VideoOrientation.VIDEO_HORIZONTAL;

    static {
        videoResolutions = new HashMap<>();
        videoResolutions.put(0x06, new String[]{"4K 60FPS", "4K/60FPS"});
        videoResolutions.put(0x07, new String[]{"4K 50FPS", "4K/50FPS"});
        videoResolutions.put(0x08, new String[]{"4K 30FPS", "4K/30FPS"});
        videoResolutions.put(0x09, new String[]{"4K 25FPS", "4K/25FPS"});
        videoResolutions.put(0x0A, new String[]{"4K 24FPS", "4K/24FPS"});

        videoResolutions.put(0x0B, new String[]{"2.7K 60FPS", "2.7K/60FPS"});
        videoResolutions.put(0x0C, new String[]{"2.7K 50FPS", "2.7K/50FPS"});
        videoResolutions.put(0x0D, new String[]{"2.7K 30FPS", "2.7K/30FPS"});
        videoResolutions.put(0x0E, new String[]{"2.7K 25FPS", "2.7K/25FPS"});
        videoResolutions.put(0x0F, new String[]{"2.7K 24FPS", "2.7K/24FPS"});

        videoResolutions.put(0x12, new String[]{"1080P 120FPS", "1080P/120FPS"});
        videoResolutions.put(0x13, new String[]{"1080P 100FPS", "1080P/100FPS"});
        videoResolutions.put(0x14, new String[]{"1080P 60FPS", "1080P/60FPS"});
        videoResolutions.put(0x15, new String[]{"1080P 50FPS", "1080P/50FPS"});

        videoResolutions.put(0x00, new String[]{"1080P 30FPS", "1080P/30FPS"});
        videoResolutions.put(0x01, new String[]{"1080P 25FPS", "1080P/25FPS"});
        videoResolutions.put(0x16, new String[]{"1080P 24FPS", "1080P/24FPS"});

        // These vertical 1216x2160 entries have an empty short label, so getShortLabel returns ""
        // for them, the same as for an unknown key.
        videoResolutions.put(0x1B, new String[]{"", "1216x2160/60P"});//60
        videoResolutions.put(0x1C, new String[]{"", "1216x2160/50P"});//50
        videoResolutions.put(0x1D, new String[]{"", "1216x2160/30P"});//30
        videoResolutions.put(0x1E, new String[]{"", "1216x2160/25P"});//25
        videoResolutions.put(0x1F, new String[]{"", "1216x2160/24P"});//24

        videoResolutions.put(0x02, new String[]{"720P 60P", "720P/60P"});
        videoResolutions.put(0x03, new String[]{"720P 50P", "720P/50P"});
        videoResolutions.put(0x04, new String[]{"720P 30P", "720P/30P"});
        videoResolutions.put(0x05, new String[]{"720P 25P", "720P/25P"});

        videoResolutions.put(0x19, new String[]{"720P 120P", "720P/120P"});
        videoResolutions.put(0x1A, new String[]{"720P 100P", "720P/100P"});


        // Key 0x20 (32) has the long label "8k", which the camera sub-parameter panel compares
        // against ignoring case.
        videoResolutions.put(0x20, new String[]{"8K", "8k"});//8k
    }

    public static String getShortLabel(int key) {
        // HashMap.get returns null for a code not in the table, and the null check turns that into
        // an empty string.
        String[] value = videoResolutions.get(key);
        if (value == null) {
            return "";
        } else {
            return value[0];
        }
    }


    public static String getLongLabel(int key) {
        String[] value = videoResolutions.get(key);
        if (value == null) {
            return "";
        } else {
            return value[1];
        }
    }


    /**
     * Scans the entries comparing only the short label and returns the first match's key, or 0
     * when none matches; 0 is also the key of the 1080P 30FPS entry. An empty label matches one of
     * the 0x1B–0x1F entries, whichever the HashMap iteration reaches first. A null label returns
     * 0, because equals(null) is false.
     */
    public static int findKeyByLabel(String label) {
        int result = 0;
        Set<Map.Entry<Integer, String[]>> entrySet = videoResolutions.entrySet();
        for (Map.Entry<Integer, String[]> entry : entrySet) {
            if (entry.getValue()[0].equals(label)) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    public enum CaptureMode {
        ideal,
        takePhoto,
        record,
        recording,
        takingPhoto
    }

    public enum PhotoSize {
        PHOTO_12M_SIZE,
        PHOTO_8M_SIZE,
        PHOTO_48M_SIZE
    }

    public enum VideoOrientation {
        VIDEO_HORIZONTAL,//横屏
        VIDEO_VERTICAL,//竖品
    }
}
