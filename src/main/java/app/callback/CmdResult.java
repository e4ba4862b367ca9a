/*
 * Result of a command: a success flag mirrored into acked, an optional report code mirrored into
 * status, and a description looked up from a string resource id.
 */
package app.callback;

import app.core.AppContextHolder;

public class CmdResult {
    public boolean success;
    /** The command was answered with success (the name some screens read). */
    public boolean acked;
    /** The reply's report code. */
    public int status;
    private String description;
    private int errCode;
    private int descCode;
    private int msgRpt;

    public CmdResult(boolean success, int descCode) {
        this.success = success;
        this.acked = success;
        this.descCode = descCode;
        // Only positive ids are looked up, so zero or a negative id leaves description null.
        if (descCode > 0)
            this.description = AppContextHolder.getContext().getString(descCode);
    }

    /**
     * Unlike the two-argument constructor, this one fills msgRpt and its public copy status; the
     * other leaves both at zero.
     */
    public CmdResult(boolean success, int descCode, int msgRpt) {
        this.success = success;
        this.acked = success;
        this.descCode = descCode;
        this.msgRpt = msgRpt;
        this.status = msgRpt;
        if (descCode > 0)
            this.description = AppContextHolder.getContext().getString(descCode);
    }

    public String getDescription() {
        return description;
    }

    public int getMsgRpt() {
        return msgRpt;
    }


    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "CmdResult{" +
                "isSuccess=" + success +
                ", errCode=" + errCode +
                ", descption=" + descCode +
                ", errDes='" + description +
                ", mMsgRpt='" + msgRpt + '\'' +
                '}';
    }
}
