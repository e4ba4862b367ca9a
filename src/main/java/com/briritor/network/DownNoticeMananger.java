/*
 * Fans out firmware download notices from one shared instance. onDownState may be called from any
 * thread; it posts a Runnable to the main looper, so each listener's onProgress runs on the main
 * thread, in posting order, with the values captured at the call.
 */
package com.briritor.network;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the firmware download's progress to every registered listener, on the main thread.
 */
public class DownNoticeMananger {
    private static final DownNoticeMananger instance = new DownNoticeMananger();
    /**
     * Copy-on-write so a listener may add or remove itself inside onProgress without breaking the
     * running loop.
     */
    private final List<IDownProgress> noticeList = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownNoticeMananger getDownNoticManger() {
        return instance;
    }

    public void addDownNoticeList(IDownProgress progress) {
        if (!noticeList.contains(progress)) {
            noticeList.add(progress);
        }
    }

    public void remioveDownNoticeList(IDownProgress progress) {
        noticeList.remove(progress);
    }

    public void onDownState(final DownFwService.DownState state, final int progress, final String fwName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownProgress p : noticeList) {
                    p.onProgress(state, progress, fwName);
                }
            }
        });
    }
}
