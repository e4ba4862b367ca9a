package com.briritor.network;

import com.briritor.host.HostConstants;

import app.http.RequestFactory;
import app.http.RequestParams;
import firmware.callback.TransferState;
import network.http.HttpClient;

/**
 * Asks the server for the newest app version of a package.
 */
public class ApkVersionManager extends BaseManager {

    /**
     * @param deliverUrl true hands the request URL to the callback instead of the answer
     */
    public void getOnlineNewApkFileInfo(String packageName, TransferState state, boolean deliverUrl) {
        RequestParams params = new RequestParams();
        params.put("pkgName", packageName);
        HttpClient.enqueue(RequestFactory.buildGet(HostConstants.HostURL + "v1/app/getOnlineNewApkFileInfo", getRequestParams(params)), state, deliverUrl);
    }
}
