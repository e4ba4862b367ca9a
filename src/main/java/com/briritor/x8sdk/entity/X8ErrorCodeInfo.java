package com.briritor.x8sdk.entity;

/**
 * One active flight-controller error: its category (type) and, for bit-field categories, the bit
 * index that is set, or for value categories the reported code.
 */
public class X8ErrorCodeInfo {
    private final int type;
    private final int index;
    private final int value;

    public X8ErrorCodeInfo(int type, int index) {
        this.type = type;
        this.index = index;
        this.value = 1;
    }

    /** A value category: the code itself; bitField false. */
    public X8ErrorCodeInfo(int type, int value, boolean bitField) {
        this.type = type;
        this.index = bitField ? value : 0;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public int getValue() {
        return value;
    }
}
