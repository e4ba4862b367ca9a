/*
 * Asks ApkVersionManager for the newest published build of this app's package and compares that
 * build's version number with the installed versionCode. checkForUpdate sends the request. A
 * ResultCallback wrapped in TransferState parses the reply with fastjson and reports through
 * UpdateListener: the entity's open URL when the online version is higher, or null on failure, on
 * an unsuccessful reply or when nothing newer exists. The listener is read only when the reply is
 * handled, and results are dropped while it is null.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.base.BaseApplication;
import listener.DownloadStateListener;

import com.alibaba.fastjson.JSON;
import com.briritor.apk.entity.ApkVersionEntity;
import com.briritor.network.ApkVersionManager;
import com.briritor.network.entity.NetModel;

import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

/**
 * 应用更新检查工具类
 */
public class UpdateChecker {

    private Context context;

    private DownloadStateListener downloadStateListener;
    private ApkVersionManager apkVersionManager = new ApkVersionManager();

    public UpdateChecker(Context context, DownloadStateListener listener) {
        this.context = context;
        this.downloadStateListener = listener;
    }

    /**
     * 获取APP包名
     */
    private String getAppPackageName() {
        // Uses the application context from BaseApplication, not the one passed to the
        // constructor, and looks up its own package so the name returned is the running app's.
        Context context = BaseApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string, not null, when the lookup threw, and that value then goes into
        // both the request and the version-code lookup.
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.packageName;
    }

    /**
     * 获取APP VersionCode
     */
    private int getAppVersionCode() {
        //获取packagemanager的实例
        PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This stays 0 when the lookup fails, so any online version above 0 then counts as newer.
        int versionCode = 0;
        if (packInfo != null) {
            versionCode = packInfo.versionCode;
        }
        return versionCode;
    }


    public void checkForUpdate() {
        // A new manager is built for each check, and the outcome arrives only through the callback
        // below, never as a return value.
        ApkVersionManager apkVersionManager = new ApkVersionManager();
        apkVersionManager.getOnlineNewApkFileInfo(getAppPackageName(), new TransferState(new ResultCallback() {
                    @Override
                    public void onFailure(Object netModel) {
                        if (updateListener != null) {
                            updateListener.onUpdateResult(null);
                        }
                    }

                    @Override
                    public void onSuccess(Object netModel) {
                        // The payload's text is parsed as NetModel, and its data's text is parsed
                        // again as ApkVersionEntity, so both must be JSON in the form fastjson
                        // reads.
                        NetModel mNetModel = JSON.parseObject(netModel.toString(), NetModel.class);
                        if (mNetModel.isSuccess()) {
                            // A successful reply whose data is null reaches neither branch, so the
                            // listener hears nothing for it.
                            if (mNetModel.getData() != null) {
                                ApkVersionEntity apkVersionEntity = JSON.parseObject(mNetModel.getData().toString(), ApkVersionEntity.class);
                                // For example, an installed versionCode of 12 with an online
                                // newVersion of 13 reports the open URL, while an online value of
                                // 12 or below reports null; the installed code is read afresh on
                                // each reply.
                                if (apkVersionEntity != null && apkVersionEntity.getNewVersion() > getAppVersionCode()) {
                                    if (updateListener != null) {
                                        updateListener.onUpdateResult(apkVersionEntity.getOpenUrl());
                                    }
                                } else {
                                    if (updateListener != null) {
                                        updateListener.onUpdateResult(null);
                                    }
                                }
                            }
                        } else {
                            if (updateListener != null) {
                                updateListener.onUpdateResult(null);
                            }
                        }

                    }
                }), false);
    }


    /**
     * openUrl is the entity's open URL when a newer version exists and null in every other case
     * that is reported.
     */
    public interface UpdateListener {
        void onUpdateResult(String openUrl);
    }

    private UpdateListener updateListener;

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

}
