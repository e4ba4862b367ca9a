/*
 * Fetches dynamic no-fly-zone points for one drone from the server and replaces the locally stored
 * set with a given list. A single shared instance is created lazily through double-checked
 * locking.
 */
package com.briritor.network;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.helper.DynamicNFZHelper;
import com.briritor.network.entity.DynamicNFZEntity;

import app.http.RequestFactory;
import app.http.RequestParams;
import firmware.callback.TransferState;
import network.http.HttpClient;

import java.util.List;

public class DynamicNFZManager extends BaseManager {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private volatile static DynamicNFZManager dynamicNFZManager;
    public DynamicNFZManager(){}

    public static DynamicNFZManager getInstance(){
        if(dynamicNFZManager==null) {
            synchronized (DynamicNFZManager.class) {
                if (dynamicNFZManager == null) {
                    dynamicNFZManager = new DynamicNFZManager();
                }
            }
        }
        return dynamicNFZManager;
    }

    /**
     * 请求动态禁飞区
     */
    public void getDynamicNoflyPois(String deviceType, String droneSN,TransferState state){
        RequestParams requestParams = new RequestParams();
        requestParams.put("deviceType",deviceType);
        requestParams.put("droneSN",droneSN);
        // The GET runs asynchronously. Its raw result goes to the caller's TransferState, not to
        // the database.
        HttpClient.enqueueRaw(RequestFactory.buildGet(HostConstants.HostURL+"v1/nofly/getDynamicNoflyPois",getRequestParams(requestParams)),state);
    }


    /**
     * 保存网上获取的动态禁飞区到本地
     */
    public void saveNFZDataToDatabase(List<DynamicNFZEntity> temps) {
        // Deleting before inserting leaves only the latest list in the store. An empty list leaves
        // it empty.
        DynamicNFZHelper.getInstance().deleteAllData();
        DynamicNFZHelper.getInstance().insertDataAll(temps);

    }


}
