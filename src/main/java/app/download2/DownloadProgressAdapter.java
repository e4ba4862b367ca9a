/*
 * Bridges download notices to a DownloadListener. The constructor registers the adapter with the
 * shared notice manager, and each progress callback is passed on unchanged. The adapter keeps
 * receiving callbacks until unregister removes it.
 */
package app.download2;

import app.download.DownloadListener;

import com.briritor.network.DownFwService;
import com.briritor.network.DownNoticeMananger;
import com.briritor.network.IDownProgress;

public class DownloadProgressAdapter implements IDownProgress {

    DownloadListener listener;

    public DownloadProgressAdapter(DownloadListener listener){
        this.listener = listener;
        DownNoticeMananger.getDownNoticManger().addDownNoticeList(this);
    }

    public void unregister() {
        DownNoticeMananger.getDownNoticManger().remioveDownNoticeList(this);
    }

    @Override
    public void onProgress(DownFwService.DownState downState, int progress, String fwName) {
        // The state, progress and firmware name are forwarded as received, without filtering.
        listener.onDownloadState(downState, progress, fwName);
    }
}
