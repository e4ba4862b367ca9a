/*
 * Plain bean saved as JSON; the no-argument constructor and setters let the JSON parser rebuild it
 * when HostConstants reads the list back.
 */
package com.briritor.host;

/**
 * A firmware the aircraft or remote reported as installed, kept by HostConstants.saveLocalFirmware.
 */
public class LocalFwEntity {
    /**
     * type and model together identify an entry; saveLocalFirmware drops any stored entry with the
     * same pair before adding the new one.
     */
    private int type;
    private int model;
    private int logicVersion;
    private String sysName;

    public LocalFwEntity() {
    }

    public LocalFwEntity(int type, int model, int logicVersion, String sysName) {
        this.type = type;
        this.model = model;
        this.logicVersion = logicVersion;
        this.sysName = sysName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getLogicVersion() {
        return logicVersion;
    }

    public void setLogicVersion(int logicVersion) {
        this.logicVersion = logicVersion;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }
}
