package app.core2;

import java.util.HashMap;
import java.util.Map;

import app.ack.AckVersion;
import app.command.CommandBase;
import app.device.DeviceCommand;
import net.garrobex.Request2;
import usb.link.CommandListener;

/**
 * The versions each module reported (group 0x10, id 0xB1 replies, by sending module), and the
 * latest tracking target. It listens to every reply on the session bus.
 */
public class StateCache implements CommandListener {
    private final Map<Integer, AckVersion> versions = new HashMap<>();
    private final Map<Integer, String> versionDetails = new HashMap<>();
    private Object targetInfo;
    private Object targetResult;

    @Override
    public void onDeviceReply(int groupId, int msgId, DeviceCommand reply) {
        if (groupId == 0x10 && msgId == 0xB1 && reply instanceof AckVersion) {
            updateVersion((AckVersion) reply);
            updateVersionDetail((AckVersion) reply);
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
    public AckVersion getAckVersion() {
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

    // The firmware list's names for the modules' version replies.

    private AckVersion version(CommandBase.ModuleId module) {
        return getVersion(module.ordinal());
    }

    public AckVersion getFrameState() {
        return version(CommandBase.ModuleId.MODULE_FC);
    }

    public AckVersion getDataState() {
        return version(CommandBase.ModuleId.MODULE_RC);
    }

    /** The RC-side relay. */
    public AckVersion getMediaState() {
        return version(CommandBase.ModuleId.MODULE_REPEATER_RC);
    }

    public AckVersion getSensorReading() {
        return version(CommandBase.ModuleId.MODULE_ESC);
    }

    public AckVersion getAlarmState() {
        return version(CommandBase.ModuleId.MODULE_BATTERY);
    }

    /** The no-fly-zone database. */
    public AckVersion getBatteryReading() {
        return version(CommandBase.ModuleId.MODULE_NFZ);
    }

    public AckVersion getMotorState() {
        return version(CommandBase.ModuleId.MODULE_CAMERA);
    }

    /** The ultrasonic sensor. */
    public AckVersion getHomeState() {
        return version(CommandBase.ModuleId.MODULE_ULTRASONIC);
    }

    /** The remote id module. */
    public AckVersion getTripState() {
        return version(CommandBase.ModuleId.MODULE_REMOTEID);
    }

    public synchronized void setTripState(AckVersion remoteId) {
        versions.put(CommandBase.ModuleId.MODULE_REMOTEID.ordinal(), remoteId);
    }
}
