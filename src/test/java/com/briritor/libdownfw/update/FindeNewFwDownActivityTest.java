package com.briritor.libdownfw.update;

import android.content.Intent;
import android.widget.Button;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindeNewFwDownActivityTest extends ServerTestSupport {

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

        DownFwService.setState(DownFwService.DownState.UnStart);
        ActivityController<FindeNewFwDownActivity> controller = Robolectric.buildActivity(FindeNewFwDownActivity.class, toDownload).setup();
        FindeNewFwDownActivity screen = controller.get();
        Intent service = Shadows.shadowOf(screen).getNextStartedService();
        Robolectric.buildService(DownFwService.class, service).create().startCommand(0, 1);

        Button button = screen.findViewById(R.id.btn_down_again);
        await(() -> screen.getString(R.string.host_down_fwname_finish).contentEquals(button.getText()));
        assertEquals(DownFwService.DownState.Finish, DownFwService.getState());
        assertTrue(HostConstants.getFwFile(HostConstants.getFirmwareDetail().get(0)).isFile());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedDownloadIsRetriedOnceTheServerIsBack() throws Exception {
        write("firmware/rc.bin", "remote controller firmware image");
        write("firmware/firmware.json", "[{\"type\":1,\"model\":6,\"sysName\":\"RC\",\"version\":\"1.2\",\"logicVersion\":12,"
                + "\"forceSign\":\"0\",\"file\":\"rc.bin\"}]");
        Object answer = answer(new FwManager()::getX9FwNetDetail);
        HostConstants.saveFirmwareDetail(JSON.parseArray(JSON.parseObject(answer.toString(), NetModel.class).getData().toString(), UpfirewareDto.class));
        int port = server.getPort();
        server.stop();

        DownloadFwSelectActivity select = Robolectric.buildActivity(DownloadFwSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_fw_download).performClick();
        ActivityController<FindeNewFwDownActivity> controller = Robolectric.buildActivity(FindeNewFwDownActivity.class,
                Shadows.shadowOf(select).getNextStartedActivity()).setup();
        FindeNewFwDownActivity screen = controller.get();
        Robolectric.buildService(DownFwService.class, Shadows.shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        Button button = screen.findViewById(R.id.btn_down_again);
        await(() -> screen.getString(R.string.host_try_down_fwname_again).contentEquals(button.getText()));

        server = new hostserver.HostServer(data, port);
        server.start();
        button.performClick();
        Robolectric.buildService(DownFwService.class, Shadows.shadowOf(screen).getNextStartedService()).create().startCommand(0, 2);
        await(() -> screen.getString(R.string.host_down_fwname_finish).contentEquals(button.getText()));
        controller.pause().stop().destroy();
    }
}
