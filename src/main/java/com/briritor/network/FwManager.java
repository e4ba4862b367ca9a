/*
 * Both methods send the same GET to the firmware detail endpoint with the base request parameters
 * and pass the raw result to the caller's TransferState.
 */
package com.briritor.network;

import com.briritor.host.HostConstants;

import app.http.RequestFactory;
import firmware.callback.TransferState;
import network.http.HttpClient;

public class FwManager extends  BaseManager{

    public void getX9FwNetDetail(TransferState state) {
        HttpClient.enqueueRaw(RequestFactory.buildGet(HostConstants.HostURL+"v3/firmware/getFirmwareDetail",getRequestParams()), state);
    }
    public void getX9FwNetDetailV3(TransferState state) {
        HttpClient.enqueueRaw(RequestFactory.buildGet(HostConstants.HostURL+"v3/firmware/getFirmwareDetail",getRequestParams()), state);
    }
}
