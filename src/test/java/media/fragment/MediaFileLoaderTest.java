package media.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ack.AckGetRcMode;
import app.command.CommandBase.ModuleId;
import app.control2.CommandSender;

import com.briritor.album.entity.MediaModel;

import dronestandin.DroneCardSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The drone's media list as the loader reads it: a run of panorama shots is attached to the entry
 * before it, and a video's thumbnail and original are its .THM and .LRV companions.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFileLoaderTest extends DroneCardSupport {
    @Override
    protected int videoSize() {
        return 4096;
    }

    @Test
    public void groupsPanoramaRunsAndMapsVideoCompanions() throws Exception {
        card.newFile("PANORAMA_A.JPG");
        card.newFile("PANORAMA_B.JPG");
        List<MediaModel> list = new ArrayList<>();
        AtomicInteger status = new AtomicInteger(-1);
        new MediaFileLoader<>(status::set, list).load();
        await(() -> status.get() >= 0, 10000);

        assertEquals(1, status.get());
        assertEquals(2, list.size());
        MediaModel photo = item(list, "P1.JPG");
        assertEquals(2, photo.getModels().size());
        assertTrue(photo.getModels().get(0).getFileUrl().endsWith("PANORAMA_A.JPG"));
        MediaModel video = item(list, "V1.MP4");
        assertTrue(video.getThumFileUrl().endsWith("V1.THM"));
        assertTrue(video.getDownLoadOriginalPath().endsWith("V1.LRV"));
        assertEquals(4096, video.getFileSize());
    }

    /** The stick-mode read the screens make at connect (camera 7/4, no body) is answered while the card is served. */
    @Test
    public void theStickModeIsReadWhileTheCardIsServed() throws Exception {
        standIn.preset(ModuleId.MODULE_CAMERA.ordinal(), 7, 9, new byte[]{2});
        AtomicReference<AckGetRcMode> mode = new AtomicReference<>();
        CommandSender.getInstance().getRcMode((r, d) -> mode.set(d));
        await(() -> mode.get() != null, 5000);
        assertEquals(2, mode.get().getMode());
    }

    /** A card whose list opens with panorama shots (no photo before them) is still listed. */
    @Test
    public void listsACardThatOpensWithPanoramaShots() throws Exception {
        card.newFile("A_PANORAMA.JPG");
        List<MediaModel> list = new ArrayList<>();
        AtomicInteger status = new AtomicInteger(-1);
        new MediaFileLoader<>(status::set, list).load();
        await(() -> status.get() >= 0, 10000);

        assertEquals(1, status.get());
        assertEquals(2, list.size());
    }

    /** A card that holds only panorama shots has nothing to list. */
    @Test
    public void aCardOfPanoramaShotsOnlyHasNoData() throws Exception {
        new File(card.getRoot(), "P1.JPG").delete();
        video.delete();
        card.newFile("PANORAMA_A.JPG");

        assertEquals(2, load(new ArrayList<>()));
    }

    /** A card whose list is longer than one 512 KiB request is read to its end. */
    @Test
    public void listsACardLongerThanOneRequest() throws Exception {
        for (int i = 0; i < 5300; i++) {
            card.newFile(String.format("Q%04d.JPG", i));
        }
        List<MediaModel> list = new ArrayList<>();

        assertEquals(1, load(list));
        assertEquals(5302, list.size());
    }

    /**
     * Loads the card's list into list and returns the loader's outcome (0 fail, 1 items, 2 none).
     * The loader writes the list to storage synchronously, a 1 KiB packet at a time: on a slow disk
     * a list over 512 KiB takes long.
     */
    private static int load(List<MediaModel> list) throws Exception {
        AtomicInteger status = new AtomicInteger(-1);
        new MediaFileLoader<>(status::set, list).load();
        await(() -> status.get() >= 0, 120000);
        return status.get();
    }
}
