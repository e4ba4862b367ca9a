/*
 * Builds HTTP requests to an insurance service for drone and insurance-number operations and sends
 * them through one shared instance. Each public method packs its arguments into a RequestParams
 * under fixed keys and passes them through the inherited getRequestParams. It then builds a GET or
 * POST request for a path appended to a host constant and hands it, with the caller's
 * TransferState, to HttpClient. Methods taking an insurance number upper-case it and choose the
 * host from its suffix. No method returns a value, and the class declares no field besides the
 * singleton reference.
 */
package com.briritor.network;

import com.briritor.host.HostConstants;

import app.http.RequestFactory;
import app.http.RequestParams;
import firmware.callback.TransferState;
import network.http.HttpClient;

public class InsuranceManager extends BaseManager {

    /**
     * Holds the one lazily created instance; volatile makes a reference written inside the lock
     * visible to threads that read it in the unlocked first check.
     */
    private volatile static InsuranceManager insuranceManager = null;

    public static InsuranceManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each constructing an instance.
        if (insuranceManager == null) {
            synchronized (InsuranceManager.class) {
                if (insuranceManager == null) {
                    insuranceManager = new InsuranceManager();
                }
            }
        }
        return insuranceManager;
    }



    /****
     * 激活设备
     * @param droneSn
     */
    public void activeDevice(String droneSn,TransferState transferState)
    {
        // Only the drone serial is sent, always to the default insurance host.
        RequestParams params=new RequestParams();
        params.put("droneSn",droneSn);
        HttpClient.post(RequestFactory.buildPostRequest(HostConstants.APP_INSURANCE+"activeDevice", getRequestParams(params)), transferState);
    }

    /***
     * 激活保险
     * @param droneSn
     * @param insuranceSn
     * @param email
     */
    public void activceInsurance(String droneSn,String insuranceSn,String email,TransferState transferState)
    {
        // Upper-casing must come before the suffix test: "ab12fm" becomes "AB12FM", ends with "FM"
        // and goes to the US host, whereas testing the raw value would pick the default host. The
        // upper-cased value is also the one sent, and a null insuranceSn throws
        // NullPointerException here before any request is built.
        insuranceSn=insuranceSn.toUpperCase();
        RequestParams params=new RequestParams();
        params.put("droneSn",droneSn);
        params.put("insuranceSn",insuranceSn);
        params.put("email",email);
        String url=null;
        // Numbers ending in "FM" go to the separate US host; all others go to
        // HostConstants.APP_INSURANCE. The same rule is repeated in each insurance-number method
        // below.
        if (insuranceSn.endsWith("FM"))
            url=HostConstants.APP_INSURANCE_US + "activceInsurance";
        else
            url=HostConstants.APP_INSURANCE + "activceInsurance";
        HttpClient.post(RequestFactory.buildPostRequest(url, getRequestParams(params)), transferState);
    }

    /****
     * 获取保险信息
     * @param insuranceSn
     * @param transferState
     */
    public void getInsuranceInfo(String insuranceSn, TransferState transferState)
    {
        insuranceSn=insuranceSn.toUpperCase();
        RequestParams params=new RequestParams();
        params.put("insuranceSn",insuranceSn);
        String url=null;
        if (insuranceSn.endsWith("FM"))
            url=HostConstants.APP_INSURANCE_US + "getInsuranceInfo";
        else
            url=HostConstants.APP_INSURANCE + "getInsuranceInfo";
        // Unlike the other methods this one issues a GET, so the parameters go through
        // buildGetRequest.
        HttpClient.get(RequestFactory.buildGetRequest(url, getRequestParams(params)), transferState);
    }

    /****
     * 更改邮箱
     * @param insuranceSn
     * @param email
     * @param transferState
     */
    public void updateEmail(String droneSn,String insuranceSn,String email, TransferState transferState)
    {
        insuranceSn=insuranceSn.toUpperCase();
        RequestParams params=new RequestParams();
        params.put("droneSn",droneSn);
        params.put("insuranceSn",insuranceSn);
        params.put("email",email);
        String url=null;
        if (insuranceSn.endsWith("FM"))
            url=HostConstants.APP_INSURANCE_US + "updateEmail";
        else
            url=HostConstants.APP_INSURANCE + "updateEmail";
        HttpClient.post(RequestFactory.buildPostRequest(url, getRequestParams(params)), transferState);
    }

    /****
     * 校验保单号
     * @param insuranceSn
     * @param transferState
     */
    public void checkInsurance(String insuranceSn,TransferState transferState)
    {
        insuranceSn=insuranceSn.toUpperCase();
        RequestParams params=new RequestParams();
        params.put("insuranceSn",insuranceSn);
        String url=null;
        // The path sent is checkInsuranceSn, which differs from the method name.
        if (insuranceSn.endsWith("FM"))
            url=HostConstants.APP_INSURANCE_US + "checkInsuranceSn";
        else
            url=HostConstants.APP_INSURANCE + "checkInsuranceSn";
        HttpClient.post(RequestFactory.buildPostRequest(url, getRequestParams(params)), transferState);
    }

    /***
     * 更新保单号
     * @param insuranceSn
     * @param droneSn
     * @param transferState
     */
    public void updateInsurance(String droneSn,String insuranceSn,TransferState transferState)
    {
        insuranceSn=insuranceSn.toUpperCase();
        RequestParams params=new RequestParams();
        params.put("droneSn",droneSn);
        params.put("insuranceSn",insuranceSn);
        String url=null;
        if (insuranceSn.endsWith("FM"))
            url=HostConstants.APP_INSURANCE_US + "updateInsuranceSn";
        else
            url=HostConstants.APP_INSURANCE + "updateInsuranceSn";
        HttpClient.post(RequestFactory.buildPostRequest(url, getRequestParams(params)), transferState);
    }

    /***
     * 检查无人机激活状态
     * @param droneSn
     * @param transferState
     */
    public void checkDroneActiveStatus(String droneSn,TransferState transferState)
    {
        // No insurance number is involved, so no suffix routing applies and the request always
        // goes to the default host.
        RequestParams params=new RequestParams();
        params.put("droneSn",droneSn);
        HttpClient.post(RequestFactory.buildPostRequest(HostConstants.APP_INSURANCE+"checkDroneActiveStatus2", getRequestParams(params)), transferState);
    }


}
