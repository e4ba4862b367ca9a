package com.briritor.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.HostConstants;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import app.firmware.FirmwareListHolder;
import app.util2.AppLog;
import network.http.HttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the picked firmware (intent extra "listDownloadFwSelectInfo") one after the other into
 * the firmware folder and reports state and overall percent through DownNoticeMananger. Setting
 * the state to StopDown stops it.
 */
public class DownFwService extends Service {
    private static final String TAG = "DownFwService";

    public enum DownState {
        UnStart,
        Downing,
        StopDown,
        DownFail,
        Finish
    }

    private static volatile DownState state = DownState.UnStart;
    /**
     * How many firmware of the current run are done.
     */
    public static volatile int checkingTaskCount = 0;
    private Thread downThread;

    public static DownState getState() {
        return state;
    }

    public static void setState(DownState downState) {
        state = downState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downThread != null && downThread.isAlive()) {
            return START_NOT_STICKY;
        }
        @SuppressWarnings("unchecked")
        List<DownloadFwSelectInfo> selected = intent == null ? null
                : (List<DownloadFwSelectInfo>) intent.getSerializableExtra("listDownloadFwSelectInfo");
        final List<UpfirewareDto> list = HostConstants.getNeedDownFw(false, selected);
        FirmwareListHolder.setFirmwareList(list);
        state = DownState.Downing;
        downThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downAll(list);
            }
        }, TAG);
        downThread.start();
        return START_NOT_STICKY;
    }

    private void downAll(List<UpfirewareDto> list) {
        DownNoticeMananger notice = DownNoticeMananger.getDownNoticManger();
        boolean failed = false;
        int count = list.size();
        int index = 0;
        for (UpfirewareDto dto : list) {
            int base = index * 100 / count;
            try {
                if (!downOne(dto, base, count)) {
                    notice.onDownState(DownState.StopDown, base, dto.getSysName());
                    stopSelf();
                    return;
                }
                dto.setDownResult("0");
            } catch (IOException e) {
                AppLog.error(TAG, "download " + dto.getSysName(), e);
                dto.setDownResult("1");
                failed = true;
            }
            index++;
            checkingTaskCount = index;
        }
        String lastName = count > 0 ? list.get(count - 1).getSysName() : "";
        if (failed) {
            state = DownState.DownFail;
            notice.onDownState(DownState.DownFail, index * 100 / count, lastName);
        } else {
            notice.onDownState(DownState.Downing, 100, lastName);
            state = DownState.Finish;
            notice.onDownState(DownState.Finish, 100, lastName);
        }
        stopSelf();
    }

    /**
     * @return false when stopped by StopDown
     */
    private boolean downOne(UpfirewareDto dto, int base, int count) throws IOException {
        File target = HostConstants.getFwFile(dto);
        File tmp = new File(target.getPath() + ".tmp");
        Request request = new Request.Builder().url(dto.getFileUrl()).get().build();
        Response response = HttpClient.getClient().newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            if (total <= 0) {
                total = dto.getFileSize();
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            long done = 0;
            int last = -1;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (state == DownState.StopDown) {
                        out.close();
                        tmp.delete();
                        return false;
                    }
                    out.write(buf, 0, n);
                    md5.update(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (base + done * 100 / total / count) : base;
                    if (percent != last && percent < 100) {
                        last = percent;
                        DownNoticeMananger.getDownNoticManger().onDownState(DownState.Downing, percent, dto.getSysName());
                    }
                }
            } finally {
                out.close();
            }
            if (dto.getFileSize() > 0 && done != dto.getFileSize()) {
                tmp.delete();
                throw new IOException("size " + done + " != " + dto.getFileSize());
            }
            String sum = String.format("%032x", new BigInteger(1, md5.digest()));
            if (dto.getFileEncode() != null && !dto.getFileEncode().isEmpty() && !dto.getFileEncode().equalsIgnoreCase(sum)) {
                tmp.delete();
                throw new IOException("md5 mismatch");
            }
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("rename " + tmp);
            }
            return true;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            response.close();
        }
    }
}
