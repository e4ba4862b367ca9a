package com.briritor.host.Entity;

import java.io.Serializable;

/**
 * One row of the firmware pick list: the firmware it stands for (type and model) and whether it is
 * picked.
 */
public class DownloadFwSelectInfo implements Serializable {
    private int type;
    private int model;
    private String sysName;
    private boolean select = true;

    public DownloadFwSelectInfo() {
    }

    public DownloadFwSelectInfo(int type, int model, String sysName) {
        this.type = type;
        this.model = model;
        this.sysName = sysName;
    }

    public int getType() {
        return type;
    }

    public int getModel() {
        return model;
    }

    public String getSysName() {
        return sysName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
