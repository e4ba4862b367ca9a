/*
 * Tests MainPresenter against the app's shared static state: the chosen aircraft model and its
 * stored product type, the firmware download state, the services the activity starts and the
 * stored service region. Each test builds a fresh presenter on a Robolectric activity and resets
 * the static DownFwService state before and after, so a Downing state left by one test cannot
 * change another's firmware answers. The firmware tests save a firmware detail list through
 * HostConstants, then reload MainPresenter's static state before asking whether new firmware
 * exists.
 */
package presenter;

import android.app.Activity;
import android.content.Intent;

import com.briritor.host.HostConstants;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.network.DownFwService;
import com.briritor.network.entity.UpfirewareDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import app.core.AppConfig;
import app.core.AppContextHolder;
import n4.CoreInitializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {

    private Activity activity;
    private MainPresenter presenter;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The presenter's progress listener ignores its callbacks, since these tests only check
        // state.
        presenter = new MainPresenter(activity, (state, progress, name) -> { });
        DownFwService.setState(DownFwService.DownState.UnStart);
    }

    @After
    public void tearDown() {
        // Releasing the presenter and resetting the static download state keeps later tests from
        // inheriting either.
        presenter.release();
        DownFwService.setState(DownFwService.DownState.UnStart);
    }

    /**
     * Only the name and force sign are set; the tests branch on these alone.
     */
    private static UpfirewareDto firmware(String name, String forceSign) {
        UpfirewareDto dto = new UpfirewareDto();
        dto.setSysName(name);
        dto.setForceSign(forceSign);
        return dto;
    }

    @Test
    public void productTypeSelectsTheModelAndIsKept() {
        presenter.setProductType(0);
        assertEquals(AppConfig.AircraftModel.X8P, AppConfig.currentModel);
        presenter.setProductType(1);
        assertEquals(AppConfig.AircraftModel.X8D, AppConfig.currentModel);
        // The stored type follows the last call, so 1 is read back rather than the default 0.
        assertEquals(1, SPStoreManager.getInstance().getInt("sp_key_product_type", 0));
    }

    @Test
    public void firmwareIsNewUntilDownloadedOrWhileDownloading() throws Exception {
        HostConstants.saveFirmwareDetail(Collections.singletonList(firmware("FC", "0")));
        MainPresenter.loadFirmwareState();
        assertTrue(MainPresenter.hasNewFirmware());

        // While a download runs, nothing counts as new even with no file on disk, and the
        // presenter reports itself busy.
        DownFwService.setState(DownFwService.DownState.Downing);
        assertFalse(MainPresenter.hasNewFirmware());
        assertTrue(presenter.isBusy());

        DownFwService.setState(DownFwService.DownState.UnStart);
        // A one-byte file at the firmware's path is enough for the reload to treat it as already
        // downloaded; the file is deleted afterwards.
        File file = HostConstants.getFwFile(firmware("FC", "0"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        MainPresenter.loadFirmwareState();
        assertFalse(MainPresenter.hasNewFirmware());
        assertTrue(file.delete());
    }

    @Test
    public void autoUpdateDownloadsOnlyForcedFirmware() {
        // The app's start has started its init service.
        shadowOf(activity).getNextStartedService();
        HostConstants.saveFirmwareDetail(Collections.singletonList(firmware("FC", "0")));
        presenter.checkAutoUpdate();
        assertNull(shadowOf(activity).getNextStartedService());

        // With force sign "2" instead of "0", the check starts the firmware download service.
        HostConstants.saveFirmwareDetail(Collections.singletonList(firmware("FC", "2")));
        presenter.checkAutoUpdate();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownFwService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void theStartGetsTheRegionOfTheDevicesCountryAndKeepsIt() {
        // The start's step (HostApplication calls CoreInitializer.init()) on a store without a region,
        // in a US locale (another test may have left a different default).
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // With no stored region, init must derive one from the locale.
            SPStoreManager.getInstance().saveObject("service_item_key", null);
            CoreInitializer.init();
            assertFalse(SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class).isChina());
            // A second init under a China locale still reads the stored non-China region, so the
            // first result is kept.
            Locale.setDefault(Locale.CHINA);
            CoreInitializer.init();
            assertFalse(SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class).isChina());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
