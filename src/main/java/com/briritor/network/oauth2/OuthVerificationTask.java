/*
 * Performs two separate requests of an OAuth code exchange against HostConstants.HostURL.
 * getAuthorizationCode sends the app's package name as client_id and hands the returned code to
 * the caller's listener; the caller then passes that code to getAccessToken, which stores the
 * token it gets back. Both parse the answer into NetModel with fastjson, and a refusal or
 * transport failure is only logged, so in that case no result reaches the caller.
 */
package com.briritor.network.oauth2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.BaseManager;
import com.briritor.network.entity.NetModel;

import app.core.AppContextHolder;
import app.http.RequestFactory;
import app.http.RequestParams;
import app.util2.AppLog;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;
import network.http.HttpClient;

/**
 * The app's OAuth sign-in to the server: an authorization code, then the access token, which is
 * kept under "access_token_sp".
 */
public class OuthVerificationTask extends BaseManager {
    private static final String TAG = "OuthVerificationTask";

    public void getAuthorizationCode(final CallBackListner listener) {
        RequestParams params = new RequestParams();
        params.put("client_id", AppContextHolder.getContext().getPackageName());
        // A GET with the parameters from getRequestParams, which in BaseManager returns them
        // unchanged.
        HttpClient.get(RequestFactory.buildGet(HostConstants.HostURL + "v1/oauth/authorize", getRequestParams(params)),
                new TransferState(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                        if (net.isSuccess() && net.getData() != null) {
                            // data holds parsed JSON, so toString yields its text; for a plain
                            // string value that is the code itself.
                            listener.onSuccess(net.getData().toString());
                        } else {
                            AppLog.warn(TAG, "authorize refused: " + net.getErrMsg());
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        AppLog.warn(TAG, "authorize failed: " + error);
                    }
                }));
    }

    public void getAccessToken(String code) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        // Sent as a POST, unlike the authorize call.
        HttpClient.post(RequestFactory.buildPostRequest(HostConstants.HostURL + "v1/oauth/token", getRequestParams(params)),
                new TransferState(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        NetModel net = JSON.parseObject(result.toString(), NetModel.class);
                        if (net.isSuccess() && net.getData() != null) {
                            // data is turned back into text and parsed again to read its
                            // access_token field.
                            JSONObject data = JSON.parseObject(net.getData().toString());
                            SPStoreManager.getInstance().saveString("access_token_sp", data.getString("access_token"));
                        } else {
                            AppLog.warn(TAG, "token refused: " + net.getErrMsg());
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        AppLog.warn(TAG, "token failed: " + error);
                    }
                }));
    }
}
