/*
 * Process-wide singleton holding the connection type, map engine and the flight and low-power
 * options. StateBuilder collects a snapshot, and copyFrom overwrites most fields from it at once;
 * copyFrom leaves rectifyFlag and modeType unchanged. Only setGlineOption, setLandingEnabled and
 * setReturnEnabled also write their value through SPStoreManager under PrefKeys names. The other
 * setters change memory only.
 */
package app.control;

import app.connect.ConnectType;
import app.map.MapType;

import com.briritor.kernel.store.shared.SPStoreManager;

public final class DeviceState {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DeviceState instance = new DeviceState();
    int speedLevel;
    int lowPowerLevel;
    int rectifyLevel;

    int glineLevel;
    /**
     * Initial values are glineOption 0, autoEnabled true and modeType Aoa. Every other field
     * starts at zero, false or null.
     */
    private int glineOption = 0;
    int mode;
    MapType deviceInfo = null;
    boolean mapFlag;
    private boolean landingEnabled;
    private boolean autoEnabled = true;

    private boolean lowPowerFlag;

    private boolean rectifyFlag;
    private boolean returnEnabled;

    ConnectType modeType = ConnectType.Aoa;


    /**
     * Mutable holder for a full state snapshot, applied with copyFrom. The level fields have no
     * setters and are written directly from within the package. setLandingEnabled and
     * setReturnEnabled return nothing, so unlike the with methods they cannot be chained.
     */
    public static class StateBuilder {
        private int mode;
        private MapType deviceInfo;
        int speedLevel;
        int lowPowerLevel;
        int rectifyLevel;

        private boolean mapFlag;
        private boolean lowPowerFlag;
        int glineLevel;
        private boolean landingEnabled;
        private int glineOption;
        private boolean returnEnabled;
        /**
         * A builder that never calls withAutoEnabled carries false here, so copyFrom turns
         * autoEnabled off even though DeviceState starts with it on.
         */
        private boolean autoEnabled;




        public StateBuilder withAutoEnabled( boolean enabled) {
            autoEnabled = enabled;
            return this;
        }

        public StateBuilder withGlineOption(int glineOption) {
            this.glineOption = glineOption;
            return this;
        }
        public void setLandingEnabled(boolean e) {
            landingEnabled = e;
        }

        public void setReturnEnabled(boolean returnEnabled) {
            this.returnEnabled = returnEnabled;
        }
        public StateBuilder withMode(int m) {
            mode = m;
            return this;
        }


        public StateBuilder withDeviceInfo(MapType m) {
            deviceInfo = m;
            return this;
        }

        public StateBuilder withMapFlag(boolean f) {
            mapFlag = f;
            return this;
        }

        public StateBuilder withLowPowerFlag(boolean f) {
            lowPowerFlag = f;
            return this;
        }


    }

    public static DeviceState getInstance() {
        return instance;
    }

    public int getGlineOption() {
        return glineOption;
    }

    public int getMode() { return mode; }

    /** How the app reaches the aircraft: the USB accessory (default) or TCP. */
    public ConnectType getModeType() { return modeType; }

    public void setModeType(ConnectType modeType) { this.modeType = modeType; }

    public MapType getDeviceInfo() { return deviceInfo; }

    /**
     * Overwrites state in memory only. Unlike the three persisting setters, nothing is written to
     * SPStoreManager here.
     */
    public void copyFrom(StateBuilder copyFrom) {
        this.deviceInfo = copyFrom.deviceInfo;
        this.mode = copyFrom.mode;
        this.speedLevel = copyFrom.speedLevel;
        this.lowPowerLevel = copyFrom.lowPowerLevel;
        this.rectifyLevel = copyFrom.rectifyLevel;
        this.glineLevel = copyFrom.glineLevel;
        mapFlag = copyFrom.mapFlag;
        lowPowerFlag = copyFrom.lowPowerFlag;
        this.glineOption = copyFrom.glineOption;
        this.autoEnabled = copyFrom.autoEnabled;
        this.landingEnabled = copyFrom.landingEnabled;
        this.returnEnabled = copyFrom.returnEnabled;
    }

    public boolean isLandingEnabled() {
        return landingEnabled;
    }

    public boolean isReturnEnabled() {
        return returnEnabled;
    }

    public boolean isRectifyFlag() {
        return rectifyFlag;
    }

    public boolean isMapFlag() {
        return mapFlag;
    }

    public boolean isLowPowerFlag() {
        return lowPowerFlag;
    }

    public boolean isAutoEnabled() {
        return autoEnabled;
    }

    /**
     * Updates the field first, then stores the new value under PrefKeys.glineOptionKey.
     */
    public void setGlineOption(int mglineOption) {
        this.glineOption = mglineOption;
        SPStoreManager.getInstance().saveInt(PrefKeys.glineOptionKey, glineOption);
    }


    /**
     * Stored under lowPowerLandingKey; setReturnEnabled uses lowPowerReturnKey instead.
     */
    public void setLandingEnabled(boolean landingEnabled) {
        this.landingEnabled = landingEnabled;
        SPStoreManager.getInstance().saveBoolean(PrefKeys.lowPowerLandingKey, landingEnabled);
    }

    public void setReturnEnabled(boolean returnEnabled) {
        this.returnEnabled = returnEnabled;
        SPStoreManager.getInstance().saveBoolean(PrefKeys.lowPowerReturnKey, this.returnEnabled);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDeviceInfo(MapType deviceInfo) {
        this.deviceInfo = deviceInfo;
    }


    /**
     * Only this setter changes rectifyFlag; copyFrom leaves it untouched.
     */
    public void setRectifyFlag(boolean rectifyFlag) {
        this.rectifyFlag = rectifyFlag;
    }

    public void setMapFlag(boolean mapFlag) {
        this.mapFlag = mapFlag;
    }


    public void setAutoEnabled(boolean autoEnabled) {
        this.autoEnabled = autoEnabled;
    }

    /** The map engine in use. */
    public MapType getMapType() {
        // Reads the same field as getDeviceInfo, so setDeviceInfo and copyFrom also change what
        // this returns.
        return deviceInfo;
    }
}
