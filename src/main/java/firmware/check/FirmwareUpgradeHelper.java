/*
 * Decides which finished firmware downloads should be offered for upgrade, and maps upgrade error
 * codes to string resources. Both candidate methods read the same two shared lists from
 * HostConstants: the finished downloads and the local firmware entries. They match entries by type
 * and model, and keep a download when its force sign and logic version call for it and the local
 * version lies in its supported range. The two Info methods turn those matches into FirmwareInfo
 * objects, and the two has- methods split a list by whether types 1 or 11 occur.
 */
package firmware.check;

import app.core.AppConfig;
import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x8sdk.R;

import firmware.FirmwareInfo;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpgradeHelper {


    /**
     * Returns a string resource id for an upgrade error code, or 0 when the code has no case. Only
     * the low 8 bits count after the byte cast, so 255 and -1 both become (byte) 0xFF and map to
     * the _255 string, and 0x121 maps like 0x21. Codes 0x08 through 0x20 and any other unlisted
     * value fall through to 0.
     */
    public static int getErrorStringRes(int errorCode) {
        int retStr = 0;
        byte code = (byte) errorCode;
        switch (code) {
            case 0x00:
                retStr = R.string.x8_error_code_update_0;
                break;
            case 0x01:
                retStr = R.string.x8_error_code_update_1;
                break;
            case 0x02:
                retStr = R.string.x8_error_code_update_2;
                break;
            case 0x03:
                retStr = R.string.x8_error_code_update_3;
                break;
            case 0x04:
                retStr = R.string.x8_error_code_update_4;
                break;
            case 0x05:
                retStr = R.string.x8_error_code_update_5;
                break;
            case 0x06:
                retStr = R.string.x8_error_code_update_6;
                break;
            case 0x07:
                retStr = R.string.x8_error_code_update_7;
                break;

            case 0x21:
                retStr = R.string.x8_error_code_update_21;
                break;


            case 0x23:
                retStr = R.string.x8_error_code_update_23;
                break;

            case 0x24:
                retStr = R.string.x8_error_code_update_24;
                break;
            case 0x25:
                retStr = R.string.x8_error_code_update_25;
                break;
            case 0x26:
                retStr = R.string.x8_error_code_update_26;
                break;
            case 0x27:
                retStr = R.string.x8_error_code_update_27;
                break;
            case 0x28:
                retStr = R.string.x8_error_code_update_28;
                break;
            case 0x29:
                retStr = R.string.x8_error_code_update_29;
                break;
            case 0x22:
                retStr = R.string.x8_error_code_update_22;
                break;
            // The cast is needed because the switch is on a signed byte: 0xFF as an int literal is
            // 255, outside the byte range, while (byte) 0xFF is -1.
            case (byte) 0xFF:
                retStr = R.string.x8_error_code_update_255;
                break;
        }

        return retStr;
    }

    /**
     * Builds one FirmwareInfo for each entry returned by getDownloadableFirmware, in the same
     * order, and an empty result gives an empty list. Model and type are narrowed to byte and
     * logic version to short, so values outside those ranges wrap.
     */
    public static List<FirmwareInfo> getUpgradableInfos() {
        List<UpfirewareDto> upfirewareDtos = FirmwareUpgradeHelper.getDownloadableFirmware();
        List<FirmwareInfo> firmwareInfos = new ArrayList<>();
        for (UpfirewareDto upfirewareDto : upfirewareDtos) {
            FirmwareInfo firmwareInfo = new FirmwareInfo();
            firmwareInfo.setModel((byte) upfirewareDto.getModel());
            firmwareInfo.setType((byte) upfirewareDto.getType());
            // Byte.parseByte throws NumberFormatException when the force sign is null, not numeric
            // or outside -128..127, and that aborts the whole conversion instead of skipping the
            // entry.
            firmwareInfo.setForceSign(Byte.parseByte(upfirewareDto.getForceSign()));
            firmwareInfo.setSysName(upfirewareDto.getSysName());
            firmwareInfo.setLogicVersion((short) upfirewareDto.getLogicVersion());
            firmwareInfos.add(firmwareInfo);
        }
        return firmwareInfos;
    }

    /**
     * Returns the finished downloads of type 1 or 11 that a local entry with the same type and
     * model needs. Because this is static synchronized, calls to this method and to
     * getUpgradeCandidates lock on the class and never run at the same time. The result keeps
     * download order and holds each download at most once.
     */
    public static synchronized List<UpfirewareDto> getDownloadableFirmware() {
        List<UpfirewareDto> downZoneFinishedFw = HostConstants.getDownZoneFinishedFw();
        List<LocalFwEntity> localFwEntitys = HostConstants.getLocalFwEntitys();
        List<UpfirewareDto> retList = new ArrayList<>();
        // If either list is empty nothing can match, so an empty list is returned before any
        // looping.
        if (downZoneFinishedFw.size() == 0 || localFwEntitys.size() == 0) {
            return retList;
        }
        for (UpfirewareDto downZoneFw : downZoneFinishedFw) {
            if (downZoneFw.getType() == 1||downZoneFw.getType() == 11) {
                for (LocalFwEntity localFw : localFwEntitys) {
                    if (localFw.getType() == downZoneFw.getType() && localFw.getModel() == downZoneFw.getModel()) {
                        // Force signs "0" and "2" both require a strictly newer download: local 5
                        // with download 7 qualifies, local 7 with download 7 does not.
                        boolean isUpdataSign = localFw.getLogicVersion() < downZoneFw.getLogicVersion() && "0".equals(downZoneFw.getForceSign());
                        boolean isForce = localFw.getLogicVersion() < downZoneFw.getLogicVersion() && "2".equals(downZoneFw.getForceSign());
                        // Force sign "1" only needs the versions to differ, so a download older
                        // than the local one is also kept: local 9 with download 7 gives isMust
                        // true.
                        boolean isMust = localFw.getLogicVersion() != downZoneFw.getLogicVersion() && "1".equals(downZoneFw.getForceSign());
                        // An end version of 0 means no range limit; otherwise the local version
                        // must lie in start..end inclusive. With start 3 and end 6, local 5 passes
                        // and local 9 fails, so the local 9, download 7, sign "1" case above is
                        // still rejected.
                        boolean isSupport = (downZoneFw.getEndVersion() == 0) || (localFw.getLogicVersion() <= downZoneFw.getEndVersion() && localFw.getLogicVersion() >= downZoneFw.getStartVersion());
                        if ((isUpdataSign || isForce || isMust) && isSupport) {
                            retList.add(downZoneFw);
                            // Stops at the first qualifying local entry, so a download is not
                            // added twice when several local entries share its type and model.
                            break;
                        }
                    }
                }
            }
        }
        return retList;
    }

    /**
     * True as soon as any entry has type 1 or 11; false for an empty list.
     */
    public static boolean hasTypeOneOrEleven(List<UpfirewareDto> list) {
        for (UpfirewareDto upfirewareDto : list) {
            if (upfirewareDto.getType() == 1||upfirewareDto.getType() == 11) {
                return true;
            }
        }
        return false;
    }
    /**
     * Per entry this is the opposite test of hasTypeOneOrEleven, so a mixed list makes both
     * methods true and an empty list makes both false.
     */
    public static boolean hasOtherType(List<UpfirewareDto> list) {
        for (UpfirewareDto upfirewareDto : list) {
            if (upfirewareDto.getType() != 1&&upfirewareDto.getType() != 11) {
                return true;
            }
        }
        return false;
    }
    /**
     * Same conversion as getUpgradableInfos, but over getUpgradeCandidates, so it inherits the
     * aircraft-model filtering and the parseByte failure on a non-numeric force sign.
     */
    public static List<FirmwareInfo> getUpgradeInfos() {
        List<UpfirewareDto> upfirewareDtos = FirmwareUpgradeHelper.getUpgradeCandidates();
        List<FirmwareInfo> firmwareInfos = new ArrayList<>();
        for (UpfirewareDto upfirewareDto : upfirewareDtos) {
            FirmwareInfo firmwareInfo = new FirmwareInfo();
            firmwareInfo.setModel((byte) upfirewareDto.getModel());
            firmwareInfo.setType((byte) upfirewareDto.getType());
            firmwareInfo.setForceSign(Byte.parseByte(upfirewareDto.getForceSign()));
            firmwareInfo.setSysName(upfirewareDto.getSysName());
            firmwareInfo.setLogicVersion((short) upfirewareDto.getLogicVersion());
            firmwareInfos.add(firmwareInfo);
        }
        return firmwareInfos;
    }

    /**
     * Returns the finished downloads that a matching local entry needs, limited to a fixed set of
     * type and model pairs chosen by AppConfig.currentModel. Only X8P and X8D have sets, so for
     * any other model, or when either list is empty, the result is empty. The version and range
     * rules are the same as in getDownloadableFirmware.
     */
    public static synchronized List<UpfirewareDto> getUpgradeCandidates() {
        List<UpfirewareDto> downZoneFinishedFw = HostConstants.getDownZoneFinishedFw();
        List<UpfirewareDto> retList = new ArrayList<>();
        List<LocalFwEntity> localFwEntitys = HostConstants.getLocalFwEntitys();
        if (!downZoneFinishedFw.isEmpty()) {
            for (UpfirewareDto downZoneFw : downZoneFinishedFw) {
                // This is checked on each pass rather than once, but the list is not changed
                // inside the loop, so an empty local list just skips every download.
                if (!localFwEntitys.isEmpty()) {
                    // 按当前机型筛选支持升级的固件类型和型号
                    if (AppConfig.currentModel == AppConfig.AircraftModel.X8P) {
                        // The X8P set has no type 1 or type 11 pairs, so those downloads are never
                        // returned for this model. For type 12 the download must carry
                        // AppConfig.type12Model.
                        if ((downZoneFw.getType() == 14 && downZoneFw.getModel() == 4) || (downZoneFw.getType() == 5 && downZoneFw.getModel() == 9) || (downZoneFw.getType() == 5 && downZoneFw.getModel() == 10)
                                || (downZoneFw.getType() == 10 && downZoneFw.getModel() == 3)
                                || (downZoneFw.getType() == 13 && downZoneFw.getModel() == 1)
                                || (downZoneFw.getType() == 4 && downZoneFw.getModel() == 14)
                                || (downZoneFw.getType() == 0 && downZoneFw.getModel() == 9)
                                || (downZoneFw.getType() == 9 && downZoneFw.getModel() == 4)
                                || (downZoneFw.getType() == 12 && downZoneFw.getModel() == AppConfig.type12Model)
                                || (downZoneFw.getType() == 16 && downZoneFw.getModel() == 0)) {
                            for (LocalFwEntity localFw : localFwEntitys) {

                                // This repeats the download-side set except that type 12 accepts
                                // models 6 and 7. Together with the equality test, a type 12
                                // download only matches when AppConfig.type12Model is 6 or 7 and
                                // the local entry has that same model.
                                if (((localFw.getType() == 14 && localFw.getModel() == 4) || (localFw.getType() == 5 && localFw.getModel() == 9) || (localFw.getType() == 5 && localFw.getModel() == 10)
                                        || (localFw.getType() == 10 && localFw.getModel() == 3)
                                        || (localFw.getType() == 13 && localFw.getModel() == 1)
                                        || (localFw.getType() == 4 && localFw.getModel() == 14)
                                        || (localFw.getType() == 0 && localFw.getModel() == 9)
                                        || (localFw.getType() == 9 && localFw.getModel() == 4)
                                        || (localFw.getType() == 12 && localFw.getModel() == 6)
                                        || (localFw.getType() == 12 && localFw.getModel() == 7)
                                        || (localFw.getType() == 16 && localFw.getModel() == 0))
                                        && (localFw.getType() == downZoneFw.getType() && localFw.getModel() == downZoneFw.getModel())) {
                                    // Same decision as in getDownloadableFirmware: signs "0" and
                                    // "2" need a newer download, sign "1" needs any different
                                    // version, and the range check applies unless the end version
                                    // is 0.
                                    boolean isUpdataSign = localFw.getLogicVersion() < downZoneFw.getLogicVersion() && "0".equals(downZoneFw.getForceSign());
                                    boolean isForce = localFw.getLogicVersion() < downZoneFw.getLogicVersion() && "2".equals(downZoneFw.getForceSign());
                                    boolean isMust = localFw.getLogicVersion() != downZoneFw.getLogicVersion() && "1".equals(downZoneFw.getForceSign());
                                    boolean isSupport = (downZoneFw.getEndVersion() == 0) || (localFw.getLogicVersion() <= downZoneFw.getEndVersion() && localFw.getLogicVersion() >= downZoneFw.getStartVersion());
                                    if ((isUpdataSign || isForce || isMust) && isSupport) {
                                        retList.add(downZoneFw);
                                        // The first qualifying local entry wins, which keeps each
                                        // download at most once in the list.
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (AppConfig.currentModel == AppConfig.AircraftModel.X8D) {
                        // The X8D set is larger and includes type 1 model 9 and type 11 model 15,
                        // so for this model the result can overlap with what
                        // getDownloadableFirmware returns.
                        if ((downZoneFw.getType() == 14 && downZoneFw.getModel() == 4)
                                || (downZoneFw.getType() == 14 && downZoneFw.getModel() == 7)
                                || (downZoneFw.getType() == 5 && downZoneFw.getModel() == 9)
                                || (downZoneFw.getType() == 5 && downZoneFw.getModel() == 10)
                                || (downZoneFw.getType() == 5 && downZoneFw.getModel() == 11)
                                || (downZoneFw.getType() == 5 && downZoneFw.getModel() == 3)
                                || (downZoneFw.getType() == 10 && downZoneFw.getModel() == 3)
                                || (downZoneFw.getType() == 13 && downZoneFw.getModel() == 1)
                                || (downZoneFw.getType() == 4 && downZoneFw.getModel() == 16)
                                || (downZoneFw.getType() == 4 && downZoneFw.getModel() == 19)
                                || (downZoneFw.getType() == 0 && downZoneFw.getModel() == 12)
                                || (downZoneFw.getType() == 1 && downZoneFw.getModel() == 9)
                                || (downZoneFw.getType() == 9 && downZoneFw.getModel() == 10)
                                || (downZoneFw.getType() == 9 && downZoneFw.getModel() == 12)
                                || (downZoneFw.getType() == 11 && downZoneFw.getModel() == 15)
                                || (downZoneFw.getType() == 12 && downZoneFw.getModel() == AppConfig.type12Model)
                                || (downZoneFw.getType() == 16 && downZoneFw.getModel() == 0)) {
                            for (LocalFwEntity localFw : localFwEntitys) {
                                // As for X8P, the local check mirrors the download set with type
                                // 12 opened to models 6 and 7, so the type and model equality test
                                // is what decides the match.
                                if (((localFw.getType() == 14 && localFw.getModel() == 4)
                                        || (localFw.getType() == 14 && localFw.getModel() == 7)
                                        || (localFw.getType() == 5 && localFw.getModel() == 9)
                                        || (localFw.getType() == 5 && localFw.getModel() == 10)
                                        || (localFw.getType() == 5 && localFw.getModel() == 11)
                                        || (localFw.getType() == 5 && localFw.getModel() == 3)
                                        || (localFw.getType() == 10 && localFw.getModel() == 3)
                                        || (localFw.getType() == 13 && localFw.getModel() == 1)
                                        || (localFw.getType() == 4 && localFw.getModel() == 16)
                                        || (localFw.getType() == 4 && localFw.getModel() == 19)
                                        || (localFw.getType() == 0 && localFw.getModel() == 12)
                                        || (localFw.getType() == 1 && localFw.getModel() == 9)
                                        || (localFw.getType() == 9 && localFw.getModel() == 10)
                                        || (localFw.getType() == 9 && localFw.getModel() == 12)
                                        || (localFw.getType() == 11 && localFw.getModel() == 15)
                                        || (localFw.getType() == 12 && localFw.getModel() == 6)
                                        || (localFw.getType() == 12 && localFw.getModel() == 7)
                                        || (localFw.getType() == 16 && localFw.getModel() == 0)
                                )
                                        && (localFw.getType() == downZoneFw.getType() && localFw.getModel() == downZoneFw.getModel())) {
                                    // These rules repeat the X8P branch and
                                    // getDownloadableFirmware, so a change to the upgrade decision
                                    // has to be made in all three places.
                                    boolean isUpdataSign = localFw.getLogicVersion() < downZoneFw.getLogicVersion() && "0".equals(downZoneFw.getForceSign());
                                    boolean isForce = localFw.getLogicVersion() < downZoneFw.getLogicVersion() && "2".equals(downZoneFw.getForceSign());
                                    boolean isMust = localFw.getLogicVersion() != downZoneFw.getLogicVersion() && "1".equals(downZoneFw.getForceSign());
                                    boolean isSupport = (downZoneFw.getEndVersion() == 0) || (localFw.getLogicVersion() <= downZoneFw.getEndVersion() && localFw.getLogicVersion() >= downZoneFw.getStartVersion());
                                    if ((isUpdataSign || isForce || isMust) && isSupport) {
                                        retList.add(downZoneFw);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // Order follows the download list; a model with no branch above reaches this point with
        // the list still empty.
        return retList;
    }
}
