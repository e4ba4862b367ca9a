package presenter;

import android.app.Activity;
import android.content.Intent;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.DownFwService;
import com.briritor.network.entity.UpfirewareDto;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;
import app.download.DownloadListener;
import app.download2.DownloadProgressAdapter;
import router.Router;

/**
 * The main screen's logic: the selected model (page 0 X8P, page 1 X8D, the AircraftModel
 * ordinals), entering its flight screen, and the server firmware that is not downloaded yet.
 */
public class MainPresenter {

    private static final String[] FLIGHT_ROUTES = {"activity://x8p.main", "activity://x8d.main"};
    /** Each model's first-run flag; its guide start page clears it when it loads. */
    private static final String[] GUIDE_KEYS = {"x8s21_is_App_Guide_Read_First_Run", "x8d_is_App_Guide_Read_First_Run"};
    private static final Class<?>[] GUIDES = {com.briritor.app.x8p.ui.activity.GuideStartActivity.class,
            com.briritor.app.x8d.ui.activity.GuideStartActivity.class};
    private static List<UpfirewareDto> updateFirmwares = new ArrayList<>();

    private final Activity activity;
    private final DownloadProgressAdapter downloadProgress;

    public MainPresenter(Activity activity, DownloadListener listener) {
        this.activity = activity;
        this.downloadProgress = new DownloadProgressAdapter(listener);
    }

    public static List<UpfirewareDto> getUpdateFirmwares() {
        return updateFirmwares;
    }

    /**
     * Firmware waits to be picked for download: there is some, and no download has started.
     */
    public static boolean hasNewFirmware() {
        return !updateFirmwares.isEmpty() && DownFwService.getState() == DownFwService.DownState.UnStart;
    }

    public static void loadFirmwareState() {
        updateFirmwares = HostConstants.getNeedDownFw(false, null);
    }

    /**
     * Keeps the model for the next start and for the flight screens.
     */
    public void setProductType(int productType) {
        AppConfig.currentModel = AppConfig.AircraftModel.values()[productType];
        SPStoreManager.getInstance().saveInt("sp_key_product_type", productType);
    }

    /**
     * Enters the selected model's flight screen, or its first-run guide the first time.
     */
    public void refresh() {
        int model = AppConfig.currentModel.ordinal();
        if (SPStoreManager.getInstance().getBoolean(GUIDE_KEYS[model], true)) {
            activity.startActivity(new Intent(activity, GUIDES[model]));
            return;
        }
        navigate(FLIGHT_ROUTES[model]);
    }

    public void navigate(String route) {
        activity.startActivity((Intent) Router.navigate(activity, route));
    }

    /**
     * Busy while firmware downloads.
     */
    public boolean isBusy() {
        return DownFwService.getState() == DownFwService.DownState.Downing;
    }

    /**
     * A forced update starts downloading at once.
     */
    public void checkAutoUpdate() {
        loadFirmwareState();
        if (HostConstants.isForceUpdate(updateFirmwares) && DownFwService.getState() == DownFwService.DownState.UnStart) {
            activity.startService(new Intent(activity, DownFwService.class));
        }
    }

    public void release() {
        downloadProgress.unregister();
    }
}
