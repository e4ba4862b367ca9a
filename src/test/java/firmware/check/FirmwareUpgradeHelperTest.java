/*
 * Checks which downloaded firmware FirmwareUpgradeHelper offers. Four server entries, each with a
 * three-byte file written where HostConstants looks for it, are saved beside four installed
 * versions. The helper's three lists are then read under the X8P model and after switching to X8D.
 * setUp clears the stored local entries and both methods reset the app-wide current model, because
 * that state outlives a single test.
 */
package firmware.check;

import com.briritor.host.HostConstants;
import com.briritor.host.LocalFwEntity;
import com.briritor.network.entity.UpfirewareDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.core.AppConfig;
import app.core.AppContextHolder;
import firmware.FirmwareInfo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeHelperTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        HostConstants.clearLocalFwEntitys();
        AppConfig.currentModel = AppConfig.AircraftModel.X8P;
    }

    @After
    public void tearDown() {
        AppConfig.currentModel = AppConfig.AircraftModel.X8P;
    }

    /**
     * Builds a server entry and writes a file at the path HostConstants.getFwFile gives for it, so
     * a file exists for the entry. The file size is set to 3 to match the bytes written.
     */
    private static UpfirewareDto downloaded(String name, int type, int model, int version, String force) throws Exception {
        UpfirewareDto dto = new UpfirewareDto();
        dto.setSysName(name);
        dto.setType(type);
        dto.setModel(model);
        dto.setLogicVersion(version);
        dto.setForceSign(force);
        File file = HostConstants.getFwFile(dto);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        dto.setFileSize(3);
        return dto;
    }

    @Test
    public void offersOnlyNewerDroneFirmwareOfTheCurrentModel() throws Exception {
        UpfirewareDto fc = downloaded("FC", 0, 9, 120, "0");        // x8p flight controller, newer
        UpfirewareDto gimbal = downloaded("GIMBAL", 5, 9, 100, "0"); // same version as local
        UpfirewareDto cam = downloaded("CAM", 4, 16, 200, "0");     // an x8d part
        UpfirewareDto rc = downloaded("RC", 1, 6, 50, "1");         // rc, forced, any other version
        HostConstants.saveFirmwareDetail(Arrays.asList(fc, gimbal, cam, rc));
        // Installed versions: FC 110 is below the offered 120, the gimbal is equal at 100, the
        // camera 100 is below 200 but belongs to model 16, and the RC 60 is above the offered 50.
        HostConstants.saveLocalFirmware(new LocalFwEntity(0, 9, 110, ""));
        HostConstants.saveLocalFirmware(new LocalFwEntity(5, 9, 100, ""));
        HostConstants.saveLocalFirmware(new LocalFwEntity(4, 16, 100, ""));
        HostConstants.saveLocalFirmware(new LocalFwEntity(1, 6, 60, ""));

        // Under X8P only FC is expected: the gimbal is not newer and the camera belongs to the
        // other model.
        List<FirmwareInfo> drone = FirmwareUpgradeHelper.getUpgradeInfos();
        assertEquals(1, drone.size());
        assertEquals("FC", drone.get(0).getSysName());
        assertEquals(120, drone.get(0).getLogicVersion());

        // The RC entry is expected even though its 50 is older than the installed 60.
        List<FirmwareInfo> rcList = FirmwareUpgradeHelper.getUpgradableInfos();
        assertEquals(1, rcList.size());
        assertEquals("RC", rcList.get(0).getFileName());

        // With the app-wide model now X8D, the model-16 camera entry must come first; tearDown
        // puts X8P back.
        AppConfig.currentModel = AppConfig.AircraftModel.X8D;
        assertEquals("CAM", FirmwareUpgradeHelper.getUpgradeCandidates().get(0).getSysName());
    }
}
