/*
 * Writes a photo bitmap as JPEG, or copies a video stream, into the shared gallery. Both save
 * methods get their output stream from open. On Android 10 and later it inserts a MediaStore entry
 * under Pictures/X8 or Movies/X8 and opens it; on older versions it creates the sdCardDir folder
 * and writes a plain file there. Each save method closes the stream it opens in its own
 * try-with-resources block.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies album media into the phone's shared gallery: on Android 10 and later through
 * MediaStore (Pictures/X8 or Movies/X8), before that as a file in FilePathResolver.sdCardDir.
 */
public class MediaStoreSaver {
    private static final String FOLDER = "X8";
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile MediaStoreSaver instance;

    public static MediaStoreSaver getInstance() {
        if (instance == null) {
            synchronized (MediaStoreSaver.class) {
                if (instance == null) {
                    instance = new MediaStoreSaver();
                }
            }
        }
        return instance;
    }

    private MediaStoreSaver() {
    }

    /**
     * Saves a photo as JPEG. Throws IOException when the bitmap is missing or nothing could be
     * written.
     */
    public void saveImage(Context context, Bitmap bitmap, String name) throws IOException {
        // Checked before open, so a null bitmap creates no gallery entry or file.
        if (bitmap == null) {
            throw new IOException("no image to save: " + name);
        }
        try (OutputStream out = open(context, name, "image/jpeg", true)) {
            // Encodes at full quality. If compress reports failure, this becomes an IOException,
            // and the stream is still closed.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("could not encode " + name);
            }
        }
    }

    /**
     * Saves a video from the stream, which is closed afterwards.
     */
    public void saveVideo(Context context, InputStream input, String name) throws IOException {
        // Both resources sit in one try statement, so the input stream is closed even when open
        // throws.
        try (InputStream in = input; OutputStream out = open(context, name, "video/mp4", false)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            // Copies in 64 KiB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private OutputStream open(Context context, String name, String mimeType, boolean image) throws IOException {
        // Q is API 29, where RELATIVE_PATH is available and the MediaStore route is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // For a photo this gives "Pictures/X8", and for a video "Movies/X8".
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    (image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES) + "/" + FOLDER);
            ContentResolver resolver = context.getContentResolver();
            Uri collection = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri uri = resolver.insert(collection, values);
            // insert can return null and openOutputStream can fail. Both cases end in the
            // IOException below.
            OutputStream out = uri == null ? null : resolver.openOutputStream(uri);
            if (out == null) {
                throw new IOException("gallery refused " + name);
            }
            return out;
        }
        File dir = new File(FilePathResolver.sdCardDir);
        // An existing folder is not an error. mkdirs returns false only when it fails to create
        // the folder.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // A file with the same name already in the folder is truncated and overwritten.
        return new FileOutputStream(new File(dir, name));
    }
}
