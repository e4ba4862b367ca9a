/*
 * Process-wide static holder for a firmware update list; the setter replaces the reference without
 * copying, so every caller shares that same list object.
 */
package app.firmware;

import com.briritor.network.entity.UpfirewareDto;

import java.util.ArrayList;
import java.util.List;

public class FirmwareListHolder {
    static List<UpfirewareDto> firmwareList = new ArrayList<>();

    public static List<UpfirewareDto> getFirmwareList() {
        return firmwareList;
    }

    public static void setFirmwareList(List<UpfirewareDto> firmwareList) {
        FirmwareListHolder.firmwareList = firmwareList;
    }
}
