package firmware;

/**
 * One firmware of an update run: which module it is for (type, model), its version and file, and
 * what the run made of it. updateResult is "0" when the module took the firmware and "1" when it
 * failed; errorCode then holds the reason shown to the user.
 */
public class FirmwareInfo {

    private byte type;
    private byte model;
    private byte module;
    private byte forceSign;
    private String sysName;
    private short logicVersion;
    private String fileName;
    private int progress;
    private String updateResult;
    private String errorCode;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getModel() {
        return model;
    }

    public void setModel(byte model) {
        this.model = model;
    }

    public byte getModule() {
        return module;
    }

    public void setModule(byte module) {
        this.module = module;
    }

    public byte getForceSign() {
        return forceSign;
    }

    public void setForceSign(byte forceSign) {
        this.forceSign = forceSign;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public short getLogicVersion() {
        return logicVersion;
    }

    public void setLogicVersion(short logicVersion) {
        this.logicVersion = logicVersion;
    }

    /**
     * A downloaded firmware file is stored under its sysName, so that is the name when none was
     * set.
     */
    public String getFileName() {
        return fileName != null ? fileName : sysName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getUpdateResult() {
        return updateResult;
    }

    public void setUpdateResult(String updateResult) {
        this.updateResult = updateResult;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
