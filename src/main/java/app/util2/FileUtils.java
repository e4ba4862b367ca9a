package app.util2;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * The name without its extension: "a.b.jpg" gives "a.b"; a name without a dot is returned as
     * it is.
     */
    public static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
