/*
 * Streams a remote media file as a series of downloaded segment files and feeds them to a
 * VideoDecoder. open sends a preview request, and its response supplies a media id and a duration
 * and triggers page fetches on a download HandlerThread. A fetch is made only while fewer than six
 * files are pending and playback isn't paused. Each downloaded file path is queued in
 * pendingFiles. A single decode thread takes the files in order, parses each 11-byte chunk header,
 * passes the payloads to the decoder about every 32 ms, deletes the file and schedules the next
 * fetch. Seek, release and cache clearing run as messages on the download thread, and the end of
 * playback is reported to the listener on the main thread.
 */
package com.briritor.app.x8p.ui.album.x8s.rtplay;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import ack.MediaPage;
import ack.PreviewInfo;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.StatusSender;
import app.util2.AppLog;
import app.util2.ByteConverter;
import app.util2.FilePathResolver;

import app.download3.DownloadListener;
import app.download3.MediaDownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

public class RTPlayManager {

    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Negative means there is no active preview, and message 1 fetches nothing while it stays
     * negative.
     */
    private short mediaId = -1;
    /**
     * Volatile because it is written from callers and callbacks and read on the download and
     * decode threads.
     */
    private volatile boolean paused = false;
    /**
     * Paths of downloaded segments in play order; its size gates further fetches at six.
     */
    private final LinkedBlockingQueue<String> pendingFiles = new LinkedBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 10 is posted by the decode thread once the position reaches the duration.
            if (message.what == 10 && listener != null) listener.onFinished();
            return true;
        }
    });
    private final MediaDownloadManager downloader = new MediaDownloadManager(new DownloadListener() {
        @Override
        public void onDownloaded(String s) {
            AppLog.info("RTPlayManager", "文件下载成功:" + s);
            // Each arrival also triggers another fetch check, so downloading continues until six
            // files are pending.
            enqueueFile(s);
        }
    });
    private byte[] pathBytes;
    /**
     * One thread, so at most one decode task runs at a time and later submissions wait in the
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private VideoDecoder decoder;
    private PlayListener listener;
    /**
     * Position of the last chunk read, which is compared with duration to detect the end.
     */
    private int position;
    private int duration;
    /**
     * True after a page with a count of 0, meaning there is no more data; resume then restarts
     * from 0.
     */
    private boolean ready;

    private void onMediaPage(CmdResult result, Object obj) {
        if (result.success) downloadPage((MediaPage) obj);
        AppLog.info("RTPlayManager", "getMediaPage=>" + obj);
    }

    private void onMediaPageAt(CmdResult result, Object obj) {
        // Clears the pause set by requestPageAt, so message 1 fetches can continue after the seek
        // page.
        paused = false;
        if (result.success) downloadPage((MediaPage) obj);
        AppLog.info("RTPlayManager", "getMediaPageAt=>" + obj);
    }

    private void onPreviewResponse(CmdResult result, Object obj) {
        if (result.success) {
            PreviewInfo preview = (PreviewInfo) obj;
            this.mediaId = preview.getMediaId();
            this.duration = preview.getDuration();
            scheduleDownload();
        }
        AppLog.info("RTPlayManager", "requestMediaPreview=>" + obj);
    }

    private void startDownloadThread() {
        handlerThread = new HandlerThread("down_media_page_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                if (what == 1) {
                    // Message 1 fetches only with a valid media id, fewer than six pending files
                    // and no pause.
                    if (mediaId >= 0 && pendingFiles.size() < 6 && !paused) {
                        fetchPage(mediaId);
                    }
                } else if (what == 2) {
                    // seekTo
                    int position = message.arg1;
                    // Drops queued and cached segments first, so the decode thread doesn't play
                    // data from before the seek.
                    clearCacheDir();
                    requestPageAt(position);
                } else if (what == 3) {
                    // release
                    clearCacheDir();
                }
            }
        };
    }

    private void enqueueFile(String s) {
        pendingFiles.offer(s);
        scheduleDownload();
    }


    private void scheduleDownload() {
        // Null until open starts the download thread; until then the request is silently dropped.
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = 1;
        message.sendToTarget();
    }

    private void clearCacheDir() {
        // The queue is cleared before the files are deleted, so the decode thread can't take a
        // path that is about to vanish.
        pendingFiles.clear();
        String dir = FilePathResolver.getDownloadDir();
        File file = new File(dir);
        String[] sub = file.list();
        // File.list returns null when the path isn't a readable directory.
        if (sub == null) return;
        for (String item : sub) {
            File child = new File(file, item);
            child.delete();
        }
    }

    private void downloadPage(MediaPage obj) {
        // An empty page starts no download, so no file is queued and the fetch chain stops here.
        if (obj.getCount() == 0) {
            ready = true;
            return;
        }
        ready = false;
        downloader.startDownload(obj.getFilePath());
    }

    private void fetchPage(short mediaId) {
        StatusSender.getInstance().requestMediaPage(mediaId, 1, (r, o) -> onMediaPage(r, o));
    }

    private void requestPageAt(int position) {
        // Suppresses message 1 fetches until onMediaPageAt answers.
        paused = true;
        StatusSender.getInstance().requestMediaPageAt(mediaId, 1, position, (r, o) -> onMediaPageAt(r, o));
    }

    private void requestPreview() {
        StatusSender.getInstance().requestMediaPreview(pathBytes, ((result, o) -> {
            onPreviewResponse(result, o);
        }));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (ready) {
            position = 0;
            // Restarts from the beginning when the previous page signalled the end.
            seekTo(position);
        } else {
            scheduleDownload();
        }
    }

    public void seekTo(int position) {
        // Removes queued fetches and seeks so that only the latest seek runs. The handler is null
        // before open, so this must not be called earlier.
        handler.removeMessages(1);
        handler.removeMessages(2);
        Message message = handler.obtainMessage();
        message.what = 2;
        message.arg1 = position;
        message.sendToTarget();
    }

    public void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    public void setDecoder(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * After release, shutdownNow makes execute throw RejectedExecutionException, which is only
     * logged here.
     */
    private void restartDecode() {
        try {
            startDecodeThread();
        } catch (RejectedExecutionException e) {
            AppLog.info("RTPlayManager", "decode executor stopped");
        }
    }

    public void startDecodeThread() {
        executor.execute(new Runnable() {
            // Header layout: byte 0 marker 0xFC, byte 1 version 1, bytes 2-5 record length, bytes
            // 6-9 position, byte 10 flags.
            final byte[] header = new byte[11];

            @Override
            public void run() {
                BufferedInputStream inputStream = null;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // take blocks until a file is queued; an interrupt from shutdownNow throws
                        // InterruptedException and ends the task.
                        File file = new File(pendingFiles.take());
                        inputStream = new BufferedInputStream(new FileInputStream(file));
                        // A header without the 0xFC 0x01 marker is passed over, and the next 11
                        // bytes are read as a header.
                        while (inputStream.read(header) != -1 && !Thread.currentThread().isInterrupted()) {
                            if (header[0] == (byte) 0xFC && header[1] == 0x01) {
                                MediaChunk chunk = new MediaChunk();
                                chunk.length = ByteConverter.readInt(header, 2);
                                // The length includes the header, so it must be at least 11 and no
                                // larger than the file; otherwise the rest of the file is
                                // abandoned.
                                if (chunk.length < header.length || chunk.length > file.length()) {
                                    break;
                                }
                                chunk.position = ByteConverter.readInt(header, 6);
                                chunk.flags = header[10];
                                // For example, a length of 1035 gives a 1024-byte payload.
                                chunk.payload = new byte[chunk.length - 11];
                                inputStream.read(chunk.payload);
                                position = chunk.position;
                                // 这里进行解码
                                if (decoder != null) {
                                    decoder.decodeChunk(chunk);
                                }
                                // Paces decoding to roughly 31 chunks a second; an interrupt
                                // during the sleep ends the task.
                                Thread.sleep(32);
                            }
                        }
                        inputStream.close();
                        if (!file.delete()) {
                            AppLog.debug("RTPlayManager", "删除缓冲片段失败");
                        }
                        // 播放到结尾时通知完成，然后请求下一页
                        if (position >= duration) {
                            Message message = mainHandler.obtainMessage();
                            message.what = 10;
                            message.sendToTarget();
                        }
                        // Every finished file prompts the next fetch check.
                        scheduleDownload();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    AppLog.error("RTPlayManager", "片段文件不存在", e);
                    // Submits a fresh task, which runs once this one exits, so decoding continues
                    // with the next pending file.
                    restartDecode();
                } catch (IOException e) {
                    AppLog.error("RTPlayManager", "读取片段文件异常", e);
                    restartDecode();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void open(String filePath) {
        // filePath must be non-null.
        pathBytes = filePath.getBytes(StandardCharsets.UTF_8);
        requestPreview();
        startDownloadThread();
    }

    public void stopPreview() {
        StatusSender.getInstance().stopMediaPreview(mediaId, new ResultCallback<Object>() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                AppLog.info("RTPlayManager", "stopPreview:" + cmdResult.success);
                // Reset only when the stop reply arrives, after which message 1 stops fetching.
                mediaId = -1;
            }
        });
    }

    public void release() {
        paused = true;
        // Interrupts the decode thread and makes any later execute throw.
        executor.shutdownNow();
        stopPreview();
        if (handler != null) {
            // Queued fetches and seeks are dropped, and message 3 clears the cache. quitSafely
            // still handles messages that are already due.
            handler.removeMessages(1);
            handler.removeMessages(2);
            Message message = handler.obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        downloader.cancel();
    }

    public long getDuration() {
        // Read as unsigned 32 bits, like the position.
        return Integer.toUnsignedLong(duration);
    }

    public int getPosition() {
        return position;
    }

    public interface PlayListener {
        void onFinished();
    }
}
