/*
 * Runs the firmware path against the local server: the list is fetched through FwManager and kept
 * in HostConstants, its single entry then needs downloading, and with the server stopped the
 * download service reports DownFail and marks that entry's result "1". A list the server can't
 * read and a stopped server both reach the caller as a NetError.
 */
package com.briritor.network;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.briritor.host.HostConstants;
import com.briritor.network.entity.NetModel;
import com.briritor.network.entity.UpfirewareDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.firmware.FirmwareListHolder;
import error.NetError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadTest extends ServerTestSupport {

    /** Fetches the firmware list as the main screen does and keeps it. */
    private List<UpfirewareDto> fetchAndSave() throws Exception {
        // The answer is a JSON string of a NetModel whose data field holds the firmware list.
        NetModel net = JSON.parseObject(answer(new FwManager()::getX9FwNetDetail).toString(), NetModel.class);
        assertTrue(net.isSuccess());
        HostConstants.saveFirmwareDetail(JSON.parseArray(net.getData().toString(), UpfirewareDto.class));
        return HostConstants.getFirmwareDetail();
    }

    private void serveFirmware() throws Exception {
        write("firmware/fc.bin", "flight controller firmware image");
        // One entry naming fc.bin, the file written just above beside the list.
        write("firmware/firmware.json", "[{\"type\":0,\"model\":9,\"sysName\":\"FC\",\"logicVersion\":120,"
                + "\"forceSign\":\"0\",\"file\":\"fc.bin\"}]");
    }

    @Test
    public void downloadFailsWhenTheServerIsDown() throws Exception {
        serveFirmware();
        assertEquals(1, fetchAndSave().size());
        // Given an empty map, the one kept entry counts as needing a download.
        assertEquals(1, HostConstants.getNeedDownFw(new java.util.HashMap<>()).size());
        // Stopped after the list is kept, so the service has an entry to fetch but no server to
        // fetch it from.
        server.stop();

        List<DownFwService.DownState> states = new ArrayList<>();
        // The listener is added before the service starts, so the DownFail state cannot pass
        // unseen.
        DownNoticeMananger.getDownNoticManger().addDownNoticeList((s, p, name) -> states.add(s));
        Robolectric.buildService(DownFwService.class, new Intent()).create().startCommand(0, 1);
        await(() -> states.contains(DownFwService.DownState.DownFail));
        // The failed entry records "1" as its download result.
        assertEquals("1", FirmwareListHolder.getFirmwareList().get(0).getDownResult());

        // The same request made after the stop comes back as a NetError.
        assertTrue(answer(new FwManager()::getX9FwNetDetail) instanceof NetError);
    }

    /** An HTTP error status (the list can't be read: 500) reaches the caller as a failure, not as an answer. */
    @Test
    public void anHttpErrorIsAFailure() throws Exception {
        // "{" cannot be read as a list, which makes the server fail the request.
        write("firmware/firmware.json", "{");
        assertTrue(answer(new FwManager()::getX9FwNetDetail) instanceof NetError);
    }
}
