/*
 * Holds app-wide static map and panel settings, and on initialize loads saved map preferences into
 * the shared DeviceState. initialize marks the map as initialized, registers the context with
 * AppContextHolder and builds a DeviceState.StateBuilder from stored preference keys. It then
 * copies the builder into DeviceState and refreshes unit formatting.
 */
package app.mapconfig;

import android.content.Context;

import com.briritor.kernel.store.shared.SPStoreManager;

import app.control.DeviceState;
import app.core.AppContextHolder;
import app.control.PrefKeys;
import app.format.UnitFormatter;
import app.map.MapType;

public class MapConfigurator {

    public static boolean configReady = true;
    /**
     * Read by the AI panels as the drawer's slide distance each time it opens; this class never
     * assigns it.
     */
    public static int panelSlideDistance;

    public static boolean mapInitialized;
    public static boolean isGalbeVanShowing;
    public static int maxSettingRetries;
    public static int defaultZoomLevel;
    public static int defaultMapTypeIndex;


    public void initialize(Context context) {
        mapInitialized = true;
        AppContextHolder.init(context);
        applyMapSettings(context);
    }

    private void applyMapSettings(Context context) {
        DeviceState.StateBuilder builder = new DeviceState.StateBuilder();
        // A stored true picks AMap, and false or unset picks GoogleMap. A style value of 0 picks
        // defaultCount and any other picks defaultLevel. The flags default to true when unset.
        builder.withDeviceInfo(SPStoreManager.getInstance().getBoolean(PrefKeys.mapOptionKey, false) ?
                MapType.AMap : MapType.GoogleMap)
                .withMode(SPStoreManager.getInstance().getInt(PrefKeys.mapStyleOptionKey)
                        == 0 ? PrefKeys.defaultCount : PrefKeys.defaultLevel)
                .withMapFlag(SPStoreManager.getInstance().getBoolean(PrefKeys.mapRectifyOptionKey, true))
                .withLowPowerFlag(SPStoreManager.getInstance().getBoolean(PrefKeys.showLogOptionKey, true))
                .withAutoEnabled(SPStoreManager.getInstance().getBoolean(PrefKeys.unityOptionKey, true))
                .withGlineOption(SPStoreManager.getInstance().getInt(PrefKeys.glineOptionKey));
        builder.setReturnEnabled(SPStoreManager.getInstance().getBoolean(PrefKeys.lowPowerReturnKey, true));
        builder.setLandingEnabled(SPStoreManager.getInstance().getBoolean(PrefKeys.lowPowerLandingKey, true));
        // Copied only after every setter has run, so DeviceState takes the whole set at once;
        // units are refreshed after it changes.
        DeviceState.getInstance().copyFrom(builder);
        UnitFormatter.refreshUnits();
    }
}
