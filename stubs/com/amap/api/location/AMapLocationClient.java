// Stand-in for AMap's AMapLocationClient: keeps its listener and option; while started, a fix handed to
// deliverToStarted() (by the host, as AMap's location service would) reaches the listener.
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final List<AMapLocationClient> STARTED = new ArrayList<>();

    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    /** Throws as AMap's newer client does when privacy consent is missing; this one never refuses. */
    public AMapLocationClient(Context context) throws Exception {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public AMapLocationClientOption getLocationOption() {
        return option;
    }

    public void startLocation() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
    }

    public void stopLocation() {
        STARTED.remove(this);
    }

    public boolean isStarted() {
        return STARTED.contains(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public static void deliverToStarted(AMapLocation location) {
        for (AMapLocationClient c : new ArrayList<>(STARTED)) {
            if (c.listener != null) {
                c.listener.onLocationChanged(location);
            }
        }
    }
}
