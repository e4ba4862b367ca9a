// Stand-in for Microsoft Maps' MapUserInterfaceOptions: keeps the switches the app sets (no controls are drawn).
package com.microsoft.maps;

public class MapUserInterfaceOptions {
    private boolean compassButtonVisible = true;
    private boolean stylePickerButtonVisible = true;
    private boolean tiltButtonVisible = true;
    private boolean userLocationButtonVisible = true;
    private boolean zoomButtonsVisible = true;
    private CopyrightDisplay copyrightDisplay = CopyrightDisplay.ALWAYS;

    public void setCompassButtonVisible(boolean visible) {
        compassButtonVisible = visible;
    }

    public boolean isCompassButtonVisible() {
        return compassButtonVisible;
    }

    public void setStylePickerButtonVisible(boolean visible) {
        stylePickerButtonVisible = visible;
    }

    public boolean isStylePickerButtonVisible() {
        return stylePickerButtonVisible;
    }

    public void setTiltButtonVisible(boolean visible) {
        tiltButtonVisible = visible;
    }

    public boolean isTiltButtonVisible() {
        return tiltButtonVisible;
    }

    public void setUserLocationButtonVisible(boolean visible) {
        userLocationButtonVisible = visible;
    }

    public boolean isUserLocationButtonVisible() {
        return userLocationButtonVisible;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public boolean isZoomButtonsVisible() {
        return zoomButtonsVisible;
    }

    public void setCopyrightDisplay(CopyrightDisplay display) {
        copyrightDisplay = display;
    }

    public CopyrightDisplay getCopyrightDisplay() {
        return copyrightDisplay;
    }
}
