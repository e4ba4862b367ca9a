/*
 * Runs the firmware download flow under Robolectric against the test server. A firmware list is
 * fetched and kept, the pick screen starts the download screen, that screen starts the download
 * service, and each test waits on the screen's button or result texts. Robolectric starts neither
 * screen nor service by itself, so each started intent is taken from the shadow and built by hand.
 * The cases are a plain success, a failure retried after the server returns, and a file whose
 * bytes no longer match the list.
 */
package com.briritor.libdownfw.update;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.host.HostConstants;
import com.briritor.libdownfw.R;
import com.briritor.network.DownFwService;
import com.briritor.network.FwManager;
import com.briritor.network.ServerTestSupport;
import com.alibaba.fastjson.JSON;
import com.briritor.network.entity.NetModel;
import com.briritor.network.entity.UpfirewareDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindeNewFwDownActivityTest extends ServerTestSupport {

    /**
     * Fetches the firmware list from the server and keeps it in HostConstants, the same list that
     * getFirmwareDetail returns below.
     */
    private void keepServerList() throws Exception {
        Object answer = answer(new FwManager()::getX9FwNetDetail);
        HostConstants.saveFirmwareDetail(JSON.parseArray(JSON.parseObject(answer.toString(), NetModel.class).getData().toString(), UpfirewareDto.class));
    }

    /** Downloads all that the pick screen offers, through the download screen and its service. */
    private ActivityController<FindeNewFwDownActivity> downloadAllPicked() {
        DownloadFwSelectActivity select = Robolectric.buildActivity(DownloadFwSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_fw_download).performClick();
        ActivityController<FindeNewFwDownActivity> controller = Robolectric.buildActivity(FindeNewFwDownActivity.class,
                Shadows.shadowOf(select).getNextStartedActivity()).setup();
        // The service intent that the download screen started is built and given a start command
        // with id 1.
        Robolectric.buildService(DownFwService.class, Shadows.shadowOf(controller.get()).getNextStartedService()).create().startCommand(0, 1);
        return controller;
    }

    @Test
    public void pickedFirmwareIsDownloadedAndTheScreenSaysSo() throws Exception {
        write("firmware/rc.bin", "remote controller firmware image");
        write("firmware/firmware.json", "[{\"type\":1,\"model\":6,\"sysName\":\"RC\",\"version\":\"1.2\",\"logicVersion\":12,"
                + "\"forceSign\":\"0\",\"file\":\"rc.bin\"}]");
        Object answer = answer(new FwManager()::getX9FwNetDetail);
        NetModel net = JSON.parseObject(answer.toString(), NetModel.class);
        HostConstants.saveFirmwareDetail(JSON.parseArray(net.getData().toString(), UpfirewareDto.class));

        // the pick screen hands its picks to the download screen
        DownloadFwSelectActivity select = Robolectric.buildActivity(DownloadFwSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_fw_download).performClick();
        Intent toDownload = Shadows.shadowOf(select).getNextStartedActivity();

        // The service state is set through a static method, so it is reset here to UnStart before
        // a new screen and service run.
        DownFwService.setState(DownFwService.DownState.UnStart);
        ActivityController<FindeNewFwDownActivity> controller = Robolectric.buildActivity(FindeNewFwDownActivity.class, toDownload).setup();
        FindeNewFwDownActivity screen = controller.get();
        Intent service = Shadows.shadowOf(screen).getNextStartedService();
        Robolectric.buildService(DownFwService.class, service).create().startCommand(0, 1);

        Button button = screen.findViewById(R.id.btn_down_again);
        // Waits until the button shows the finished text, after which the service state must be
        // Finish.
        await(() -> screen.getString(R.string.host_down_fwname_finish).contentEquals(button.getText()));
        assertEquals(DownFwService.DownState.Finish, DownFwService.getState());
        // The file for the list's only entry must exist on disk.
        assertTrue(HostConstants.getFwFile(HostConstants.getFirmwareDetail().get(0)).isFile());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedDownloadIsRetriedOnceTheServerIsBack() throws Exception {
        write("firmware/rc.bin", "remote controller firmware image");
        write("firmware/firmware.json", "[{\"type\":1,\"model\":6,\"sysName\":\"RC\",\"version\":\"1.2\",\"logicVersion\":12,"
                + "\"forceSign\":\"0\",\"file\":\"rc.bin\"}]");
        keepServerList();
        // The list is kept while the server is up, then the server stops with its port noted so
        // that a new server can take the same port.
        int port = server.getPort();
        server.stop();

        ActivityController<FindeNewFwDownActivity> controller = downloadAllPicked();
        FindeNewFwDownActivity screen = controller.get();
        Button button = screen.findViewById(R.id.btn_down_again);
        // With the server down the download fails, and the button offers a retry.
        await(() -> screen.getString(R.string.host_try_down_fwname_again).contentEquals(button.getText()));

        // A fresh server starts on the same data and port, and the retry click starts the service
        // again, given start id 2 this time.
        server = new hostserver.HostServer(data, port);
        server.start();
        button.performClick();
        Robolectric.buildService(DownFwService.class, Shadows.shadowOf(screen).getNextStartedService()).create().startCommand(0, 2);
        await(() -> screen.getString(R.string.host_down_fwname_finish).contentEquals(button.getText()));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFileWhoseMd5DiffersFailsAndTheResultNamesEachFirmware() throws Exception {
        write("firmware/rc.bin", "remote controller firmware image");
        write("firmware/fc.bin", "flight controller firmware image");
        // Two entries, RC first and FC second, with no version fields this time.
        write("firmware/firmware.json", "[{\"type\":1,\"model\":6,\"sysName\":\"RC\",\"file\":\"rc.bin\"},"
                + "{\"type\":0,\"model\":9,\"sysName\":\"FC\",\"file\":\"fc.bin\"}]");
        keepServerList();
        // same size, other bytes: the MD5 the list gave no longer matches
        write("firmware/rc.bin", "remote controller firmware imagE");

        ActivityController<FindeNewFwDownActivity> controller = downloadAllPicked();
        FindeNewFwDownActivity screen = controller.get();
        TextView failed = screen.findViewById(R.id.tv_down_fail);
        await(() -> failed.getText().length() > 0);
        // Only RC fails, and the texts name each firmware by its sysName.
        assertEquals("RC Firmware download failed", failed.getText().toString());
        assertEquals("FC downloaded", ((TextView) screen.findViewById(R.id.tv_down_success)).getText().toString());
        // The failed RC file must not be left on disk.
        assertFalse(HostConstants.getFwFile(HostConstants.getFirmwareDetail().get(0)).exists());
        controller.pause().stop().destroy();
    }
}
