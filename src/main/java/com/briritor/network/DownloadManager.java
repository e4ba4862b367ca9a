package com.briritor.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import network.http.HttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file into place: it is written beside the target first and moved there only when
 * its size and MD5 match what the server gave.
 */
public class DownloadManager {

    public interface Progress {
        /**
         * @return false stops the download
         */
        boolean onProgress(long done, long total);
    }

    /**
     * @param size bytes expected, 0 when unknown
     * @param md5  lower-case hex MD5 expected, null or empty when unknown
     * @return false when the progress listener stopped it
     */
    public boolean download(String url, File target, long size, String md5, Progress progress) throws IOException {
        File tmp = new File(target.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = HttpClient.getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            long total = response.body().contentLength();
            if (total <= 0) {
                total = size;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = response.body().byteStream();
            long done = 0;
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    done += n;
                    if (!progress.onProgress(done, total)) {
                        out.close();
                        tmp.delete();
                        return false;
                    }
                }
            }
            if (size > 0 && done != size) {
                tmp.delete();
                throw new IOException("size " + done + " != " + size);
            }
            String sum = String.format("%032x", new BigInteger(1, digest.digest()));
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(sum)) {
                tmp.delete();
                throw new IOException("md5 mismatch " + target.getName());
            }
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("rename " + tmp);
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
