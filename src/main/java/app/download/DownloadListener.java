/*
 * Receives download state changes together with an integer type and a message.
 */
package app.download;

import com.briritor.network.DownFwService;

public interface DownloadListener {
     void onDownloadState(DownFwService.DownState state,int type,String msg);
}
