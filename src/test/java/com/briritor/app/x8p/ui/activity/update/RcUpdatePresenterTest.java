package com.briritor.app.x8p.ui.activity.update;

import static dronestandin.StandInLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.FilePathResolver;
import dronestandin.DroneStandIn;
import dronestandin.StandInLink;
import firmware.FirmwareInfo;

/** The RC upgrade the x8p update screen starts: request, init, data blocks, check, end, reset. */
@RunWith(RobolectricTestRunner.class)
public class RcUpdatePresenterTest {
    @Rule
    public final StandInLink link = new StandInLink();
    private DroneStandIn standIn;
    private RcUpdatePresenter presenter;

    @Before
    public void setUp() throws Exception {
        // start() asks the resolver for the download directory, so the resolver must first be
        // initialised with the Robolectric application.
        FilePathResolver.init(RuntimeEnvironment.getApplication());
        standIn = link.standIn;
    }

    @After
    public void tearDown() {
        // Each test calls start(), which creates the presenter released here.
        presenter.release();
    }

    private List<Integer> start() throws Exception {
        File firmware = new File(FilePathResolver.getDownloadDir(), "rc.bin");
        try (FileOutputStream out = new FileOutputStream(firmware)) {
            out.write(new byte[1000]);
        }
        FirmwareInfo info = new FirmwareInfo();
        info.setType((byte) 1);
        info.setModel((byte) 6);
        info.setFileName("rc.bin");
        // A copy-on-write list lets the listener append entries while await reads the list on the
        // test thread.
        List<Integer> states = new CopyOnWriteArrayList<>();
        presenter = new RcUpdatePresenter();
        presenter.setListener((progress, type, version) -> states.add(type));
        presenter.setFiles(Collections.singletonList(info));
        return states;
    }

    @Test
    public void rcFirmwareGoesOutInBlocksAndTheUpgradeEndsInSuccess() throws Exception {
        List<Integer> states = start();
        // Waits for either end type, 2 or 3, so a failed run fails the assertion below instead of
        // timing out; 2 is the type this test expects.
        await(() -> states.contains(2) || states.contains(3), 10000);
        assertTrue(states.contains(2));
        // The 1000-byte file is expected to produce exactly three messages of this code, no more
        // and no fewer.
        assertEquals(3, standIn.receivedCount(0x10, 0xC6));
        await(() -> standIn.receivedCount(0x10, 0xC9) >= 1, 3000);
    }

    /** An RC that never answers the upgrade request ends the run as failed after 15 s without progress. */
    @Test
    public void anRcThatNeverAnswersEndsInFailure() throws Exception {
        standIn.leaveUnanswered(0x10, 0xC3);
        List<Integer> states = start();
        // The wait is twice the limit the test describes, so a slow run still reaches type 3
        // before the timeout.
        await(() -> states.contains(3), 30000);
        // With the request never answered, none of the messages counted in the first test may go
        // out.
        assertEquals(0, standIn.receivedCount(0x10, 0xC6));
    }
}
