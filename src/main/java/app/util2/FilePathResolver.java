package app.util2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders under its external files dir (internal files dir when there is none):
 * download (firmware and other downloads), media (drone media, with local and temp below it).
 * sdCardDir is the shared pictures folder media is copied to.
 */
public class FilePathResolver {

    public static String sdCardDir;
    private static File baseDir;

    public static void init(Context context) {
        File external = context.getExternalFilesDir(null);
        baseDir = external != null ? external : context.getFilesDir();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        sdCardDir = new File(pictures, "X8").getPath();
        mkdirs(getDownloadDir());
        mkdirs(getLocalMediaPath());
        mkdirs(getPanoramaDir());
        mkdirs(sdCardDir);
    }

    private static String mkdirs(String path) {
        new File(path).mkdirs();
        return path;
    }

    public static File getBaseDir() {
        return baseDir;
    }

    public static File getMediaRootDir() {
        return new File(baseDir, "media");
    }

    public static String getDownloadDir() {
        return mkdirs(new File(baseDir, "download").getPath());
    }

    /**
     * Originals downloaded from the drone; the local album lists this folder.
     */
    public static String getLocalMediaPath() {
        return mkdirs(new File(getMediaRootDir(), "local").getPath());
    }

    public static String getLocalDir() {
        return getLocalMediaPath();
    }

    public static String getMediaPath() {
        return getLocalMediaPath();
    }

    /**
     * Where a stitched panorama is written: the panorama's own local file, which its detail page
     * and the local albums show.
     */
    public static String getPanoramaDir() {
        return getLocalMediaPath();
    }

    /**
     * A downloaded file's full path from its name.
     */
    public static String resolve(String fileName) {
        return new File(getDownloadDir(), fileName).getPath();
    }

    public static String resolvePath(String fileName) {
        return resolve(fileName);
    }
}
