package com.briritor.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.network.entity.UpfirewareDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.AppContextHolder;
import app.util2.FilePathResolver;

/**
 * The server addresses, and the firmware lists the host keeps: the server's firmware list
 * (saveFirmwareDetail), the downloaded files (the firmware folder) and the firmware the aircraft
 * reported as installed (saveLocalFirmware).
 */
public class HostConstants {
    /**
     * System property that points the app at a server; without it the app talks to this machine's
     * loopback server.
     */
    public static final String HOST_URL_PROPERTY = "briritor.host.url";
    public static final String DEFAULT_HOST_URL = "http://127.0.0.1:8790/";
    /**
     * System property for the US insurance server (policies ending in "FM"); without it they go
     * to the same server as the others.
     */
    public static final String US_HOST_URL_PROPERTY = "briritor.host.us.url";

    public static String HostURL = DEFAULT_HOST_URL;
    public static String APP_INSURANCE = DEFAULT_HOST_URL + "v1/insurance/";
    public static String APP_INSURANCE_US = DEFAULT_HOST_URL + "v1/insurance/";
    public static String SAVE_FDS_URL_2_FIMI_URL_PLAYBACK = DEFAULT_HOST_URL + "v1/";

    private static final String SP_NAME = "host_constants";
    private static final String KEY_FW_DETAIL = "fw_detail";
    private static final String KEY_LOCAL_FW = "local_fw";
    private static final String KEY_USER = "user_detail";

    /**
     * Reads the server address from the setting; every address below is built from it.
     */
    public static void initUrl() {
        String url = setting(HOST_URL_PROPERTY, DEFAULT_HOST_URL);
        HostURL = url;
        APP_INSURANCE = url + "v1/insurance/";
        APP_INSURANCE_US = setting(US_HOST_URL_PROPERTY, url) + "v1/insurance/";
        SAVE_FDS_URL_2_FIMI_URL_PLAYBACK = url + "v1/";
    }

    private static String setting(String property, String defaultUrl) {
        String url = System.getProperty(property);
        if (url == null || url.trim().isEmpty()) {
            url = defaultUrl;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The folder the firmware files are downloaded to (the app's download folder), one file per
     * firmware named by its sysName.
     */
    public static File getFirmwareDir() {
        return new File(FilePathResolver.getDownloadDir());
    }

    public static File getFwFile(UpfirewareDto dto) {
        return new File(getFirmwareDir(), dto.getSysName());
    }

    /**
     * A file counts as downloaded when it is there with the size the server gave.
     */
    public static boolean isDownloaded(UpfirewareDto dto) {
        File file = getFwFile(dto);
        return file.isFile() && (dto.getFileSize() <= 0 || file.length() == dto.getFileSize());
    }

    /**
     * Keeps the server's firmware list, replacing the one kept before.
     */
    public static synchronized void saveFirmwareDetail(List<UpfirewareDto> list) {
        List<UpfirewareDto> kept = list == null ? new ArrayList<UpfirewareDto>() : list;
        prefs().edit().putString(KEY_FW_DETAIL, JSON.toJSONString(kept)).apply();
    }

    public static synchronized List<UpfirewareDto> getFirmwareDetail() {
        String json = prefs().getString(KEY_FW_DETAIL, null);
        return json == null ? new ArrayList<UpfirewareDto>() : JSON.parseArray(json, UpfirewareDto.class);
    }

    /**
     * The server's firmware that is not downloaded yet, leaving out the names in skip.
     */
    public static List<UpfirewareDto> getNeedDownFw(Map<String, String> skip) {
        List<UpfirewareDto> ret = new ArrayList<>();
        for (UpfirewareDto dto : getFirmwareDetail()) {
            if (!skip.containsKey(dto.getSysName()) && !isDownloaded(dto)) {
                ret.add(dto);
            }
        }
        return ret;
    }

    /**
     * The server's firmware picked in selected (all of it when selected is null); downloaded ones
     * only when withDownloaded.
     */
    public static List<UpfirewareDto> getNeedDownFw(boolean withDownloaded, List<DownloadFwSelectInfo> selected) {
        List<UpfirewareDto> ret = new ArrayList<>();
        for (UpfirewareDto dto : getFirmwareDetail()) {
            if (selected != null && !isSelected(dto, selected)) {
                continue;
            }
            if (withDownloaded || !isDownloaded(dto)) {
                ret.add(dto);
            }
        }
        return ret;
    }

    private static boolean isSelected(UpfirewareDto dto, List<DownloadFwSelectInfo> selected) {
        for (DownloadFwSelectInfo info : selected) {
            if (info.isSelect() && info.getType() == dto.getType() && info.getModel() == dto.getModel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server's firmware whose file is downloaded.
     */
    public static List<UpfirewareDto> getDownZoneFinishedFw() {
        List<UpfirewareDto> ret = new ArrayList<>();
        for (UpfirewareDto dto : getFirmwareDetail()) {
            if (isDownloaded(dto)) {
                ret.add(dto);
            }
        }
        return ret;
    }

    /**
     * True when one of the list's firmware is a forced update.
     */
    public static boolean isForceUpdate(List<UpfirewareDto> list) {
        if (list != null) {
            for (UpfirewareDto dto : list) {
                if ("2".equals(dto.getForceSign())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized List<LocalFwEntity> getLocalFwEntitys() {
        String json = prefs().getString(KEY_LOCAL_FW, null);
        return json == null ? new ArrayList<LocalFwEntity>() : JSON.parseArray(json, LocalFwEntity.class);
    }

    /**
     * Keeps an installed firmware, replacing the entry of the same type and model.
     */
    public static synchronized void saveLocalFirmware(LocalFwEntity entity) {
        List<LocalFwEntity> list = getLocalFwEntitys();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getType() == entity.getType() && list.get(i).getModel() == entity.getModel()) {
                list.remove(i);
            }
        }
        list.add(entity);
        prefs().edit().putString(KEY_LOCAL_FW, JSON.toJSONString(list)).apply();
    }

    public static synchronized void clearLocalFwEntitys() {
        prefs().edit().remove(KEY_LOCAL_FW).apply();
    }

    public static UserDetail getUserDetail() {
        String json = prefs().getString(KEY_USER, null);
        UserDetail user = json == null ? null : JSON.parseObject(json, UserDetail.class);
        return user == null ? new UserDetail() : user;
    }

    public static void saveUserDetail(UserDetail user) {
        prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).apply();
    }
}
