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
import java.util.concurrent.atomic.AtomicReference;

import app.firmware.FirmwareListHolder;
import error.NetError;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadTest extends ServerTestSupport {

    private final AtomicReference<Object> success = new AtomicReference<>();
    private final AtomicReference<Object> failure = new AtomicReference<>();

    private TransferState state() {
        return new TransferState(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                success.set(result);
            }

            @Override
            public void onFailure(Object error) {
                failure.set(error);
            }
        });
    }

    /** Fetches the firmware list as the main screen does and keeps it. */
    private List<UpfirewareDto> fetchAndSave() throws Exception {
        new FwManager().getX9FwNetDetail(state());
        await(() -> success.get() != null);
        NetModel net = JSON.parseObject(success.get().toString(), NetModel.class);
        assertTrue(net.isSuccess());
        HostConstants.saveFirmwareDetail(JSON.parseArray(net.getData().toString(), UpfirewareDto.class));
        return HostConstants.getFirmwareDetail();
    }

    private void serveFirmware() throws Exception {
        write("firmware/fc.bin", "flight controller firmware image");
        write("firmware/firmware.json", "[{\"type\":0,\"model\":9,\"sysName\":\"FC\",\"logicVersion\":120,"
                + "\"forceSign\":\"0\",\"file\":\"fc.bin\"}]");
    }

    @Test
    public void downloadFailsWhenTheServerIsDown() throws Exception {
        serveFirmware();
        assertEquals(1, fetchAndSave().size());
        assertEquals(1, HostConstants.getNeedDownFw(new java.util.HashMap<>()).size());
        server.stop();

        List<DownFwService.DownState> states = new ArrayList<>();
        DownNoticeMananger.getDownNoticManger().addDownNoticeList((s, p, name) -> states.add(s));
        Robolectric.buildService(DownFwService.class, new Intent()).create().startCommand(0, 1);
        await(() -> states.contains(DownFwService.DownState.DownFail));
        assertEquals("1", FirmwareListHolder.getFirmwareList().get(0).getDownResult());

        new FwManager().getX9FwNetDetail(state());
        await(() -> failure.get() != null);
        assertTrue(failure.get() instanceof NetError);
    }
}
