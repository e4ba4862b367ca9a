package app.command;

/**
 * Base of the command builders: the module ids used as source and target in the frame header
 * (their ordinals are the wire values) and the frame sequence counter shared by every builder.
 */
public class CommandBase {
    protected static byte sequence;

    public enum ModuleId {
        MODULE_GCS,
        MODULE_FC,
        MODULE_RC,
        MODULE_REPEATER_RC,
        MODULE_REPEATER_VEHICLE,
        MODULE_CAMERA,
        MODULE_GIMBAL,
        MODULE_NFZ,
        MODULE_CV,
        MODULE_ESC,
        MODULE_BATTERY,
        MODULE_ULTRASONIC,
        MODULE_OPTFLOW,
        MODULE_REMOTEID
    }
}
