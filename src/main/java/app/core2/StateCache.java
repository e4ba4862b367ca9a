package app.core2;

import java.util.HashMap;
import java.util.Map;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;

import app.ack.AckVersion;
import app.command.CommandBase;
import app.device.DeviceCommand;
import net.garrobex.Request2;
import usb.link.CommandListener;

/**
 * The versions each module reported (group 0x10, id 0xB1 replies, by sending module), and the
 * latest tracking target. It listens to every reply on the session bus; each new version report is
 * also kept as the module's installed firmware (HostConstants.saveLocalFirmware).
 */
public class StateCache implements CommandListener {
    private final Map<Integer, AckVersion> versions = new HashMap<>();
    private final Map<Integer, String> versionDetails = new HashMap<>();
    private Object targetInfo;
    private Object targetResult;

    @Override
    public void onDeviceReply(int groupId, int msgId, DeviceCommand reply) {
        if (groupId == 0x10 && msgId == 0xB1 && reply instanceof AckVersion) {
            AckVersion version = (AckVersion) reply;
            AckVersion before = getVersion(version.getSrcId());
            updateVersion(version);
            updateVersionDetail(version);
            // The installed firmware the update checks compare with the server's (type, model and
            // version as the firmware list names them); kept again only when the report changes.
            if (before == null || before.getSoftVersion() != version.getSoftVersion()
                    || before.getType() != version.getType() || before.getModel() != version.getModel()) {
                HostConstants.saveLocalFirmware(new LocalFwEntity(version.getType(), version.getModel(),
                        version.getSoftVersion(), ""));
            }
        }
    }

    @Override
    public void onCommandAck(int groupId, int msgId, Request2 request) {
    }

    public synchronized void updateVersion(AckVersion version) {
        versions.put(version.getSrcId(), version);
    }

    public synchronized void updateVersionDetail(AckVersion version) {
        if (version.getVersionDetails() != null) {
            versionDetails.put(version.getSrcId(), version.getVersionDetails());
        }
    }

    public synchronized AckVersion getVersion(int moduleId) {
        return versions.get(moduleId);
    }

    public AckVersion getFcVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_FC.ordinal());
    }

    /** The battery's version reply (its model tells the cell count). */
    public AckVersion getBatteryVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_BATTERY.ordinal());
    }

    public AckVersion getRelayVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_REPEATER_RC.ordinal());
    }

    public synchronized void clear() {
        versions.clear();
        versionDetails.clear();
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }

    public void setTargetResult(Object targetResult) {
        this.targetResult = targetResult;
    }

    // The firmware page's rows: each module's cached version reply (null until it reported).

    public AckVersion getFrameState() {
        return getVersion(CommandBase.ModuleId.MODULE_FC.ordinal());
    }

    public AckVersion getRcVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_RC.ordinal());
    }

    public AckVersion getMediaState() {
        return getVersion(CommandBase.ModuleId.MODULE_REPEATER_RC.ordinal());
    }

    public AckVersion getCvVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_CV.ordinal());
    }

    public AckVersion getEscVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_ESC.ordinal());
    }

    public AckVersion getAlarmState() {
        return getVersion(CommandBase.ModuleId.MODULE_BATTERY.ordinal());
    }

    public AckVersion getNfzVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_NFZ.ordinal());
    }

    public AckVersion getCameraVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_CAMERA.ordinal());
    }

    public AckVersion getUltrasonicVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_ULTRASONIC.ordinal());
    }

    public AckVersion getRemoteIdVersion() {
        return getVersion(CommandBase.ModuleId.MODULE_REMOTEID.ordinal());
    }

    /** The remote-id module answers through the FC, so its version is filed here by hand. */
    public synchronized void setRemoteIdVersion(AckVersion version) {
        versions.put(CommandBase.ModuleId.MODULE_REMOTEID.ordinal(), version);
    }
}
