/*
 * Decodes a version reply in one of two layouts, chosen by the total data length. Both layouts
 * carry a type byte, a model byte, hardware and software shorts and four int ids. The longer
 * layout adds two reserved bytes after model and ends with version text, which getVersionSuffix
 * trims to its last underscore-separated part.
 */
package app.ack;

import protocol.frame.ExtraData;

public class AckVersion extends BaseMessage {

    /**
     * model and softVersion stay -1 until parse assigns them.
     */
    int model = -1;//  型号
    int idD;//产品4
    int idC;//产品3
    int idB;//产品2
    int idA;//产品1
    int hardwareVersion;//硬件版本
    int softVersion = -1;//软件版本
    String versionDetails;
    int type;// 是否正式还是测试版
    int reserved1;
    int reserved2;

    public int getIdA() {
        return idA;
    }

    public int getIdB() {
        return idB;
    }

    public int getIdC() {
        return idC;
    }

    public int getIdD() {
        return idD;
    }

    public int getModel() {
        return model;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public String getVersionSuffix() {
        // For "V1_2_beta" this returns "beta"; text without underscores is returned whole, null
        // gives "", and "_" splits into an empty array and is returned unchanged.
        String ver = getVersionDetails();
        if (ver != null) {
            String[] arr = ver.split("_");
            if (arr.length > 0) {
                ver = arr[arr.length - 1];
            }
        } else {
            ver = "";
        }
        return ver;
    }

    public int getType() {
        return type;
    }

    public String getVersionDetails() {
        return versionDetails;
    }

    public void parse(ExtraData extraData) {
        super.parseHeader(extraData);
        // The length covers the whole data array, not just the payload; above 26, the reserved
        // bytes and trailing text are expected.
        int len = extraData.getReader().getData().length;
        if (len > 26) {
            type = extraData.getReader().readByte();
            model = extraData.getReader().readByte();
            reserved1 = extraData.getReader().readByte();
            reserved2 = extraData.getReader().readByte();
            hardwareVersion = extraData.getReader().readShort();
            softVersion = extraData.getReader().readShort();
            idA = extraData.getReader().readInt();
            idB = extraData.getReader().readInt();
            idC = extraData.getReader().readInt();
            idD = extraData.getReader().readInt();
            // the bytes after the fixed fields hold the version text
            int detailLen = len - extraData.getReader().position;
            byte[] details = new byte[detailLen];
            System.arraycopy(extraData.getReader().getData(), extraData.getReader().position, details, 0, detailLen);
            // Decoded with the platform default charset; the copy does not move the reader's
            // position.
            versionDetails = new String(details);
        } else {

            // Short layout: no reserved bytes and no text, so versionDetails stays null and
            // getVersionSuffix returns "".
            type = extraData.getReader().readByte();
            model = extraData.getReader().readByte();
            hardwareVersion = extraData.getReader().readShort();
            softVersion = extraData.getReader().readShort();
            idA = extraData.getReader().readInt();
            idB = extraData.getReader().readInt();
            idC = extraData.getReader().readInt();
            idD = extraData.getReader().readInt();
        }
    }

    @Override
    public String toString() {
        return "AckVersion{" +
                "type=" + type +
                ", model=" + model +
                ", reserved1=" + reserved1 +
                ", reserved2=" + reserved2 +
                ", hardwareVersion=" + hardwareVersion +
                ", softVersion=" + softVersion +
                ", idA=" + idA +
                ", idB=" + idB +
                ", idC=" + idC +
                ", idD=" + idD +
                ", versionDetails='" + versionDetails + '\'' +
                '}';
    }
}
