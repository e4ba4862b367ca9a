package com.briritor.kernel.region;

/**
 * The service region the user picked (or the one the device's country gives at first start),
 * stored as JSON under "service_item_key". Index 0 is China, whose servers and rules differ.
 */
public class ServiceItem {
    private static final String[] servicename = {"China", "International"};
    private static final int CHINA_INDEX = 0;

    private int index;
    private String countryCode;

    public ServiceItem() {
    }

    public ServiceItem(int index, String countryCode) {
        this.index = index;
        this.countryCode = countryCode;
    }

    public static String[] getServicename() {
        return servicename;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int chinaIndex() {
        return CHINA_INDEX;
    }

    public boolean isChina() {
        return index == CHINA_INDEX;
    }
}
