package com.briritor.x8sdk.entity;

/**
 * Header of a relay (AR8030) firmware image, as FirmwareUpgrader reads it from the file's first
 * 256 bytes: magic, format bytes, section sizes, versions, then reserved bytes, partition flags and
 * the SDK version string.
 */
public class AR8030UpgradeHDR {
    public byte[] magic = new byte[8];
    public byte HDR_Version;
    public byte compressed;
    public byte flashtype;
    public byte partStatus;
    public short headerExtSize;
    public short hashSize;
    public short sigSize;
    public short sigRealsize;
    public int imgSize;
    public int romSize;
    public int loaderSize;
    public short partitions;
    public short segments;
    public int objectVersion;
    public int dependVersion;
    public byte[] reserved = new byte[16];
    public byte[] partFlag = new byte[16];
    public byte[] sdkVersion = new byte[32];
}
