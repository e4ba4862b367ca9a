/*
 * Runs the main screen against a local server provided by ServerTestSupport, which also supplies
 * write, await and server. serve() writes a firmware image, a firmware list and an app version
 * file, then builds the screen and waits until the firmware details and the update link are both
 * shown. download() walks the pick, confirm and service steps by hand, since Robolectric starts no
 * activity or service on its own. The tests then wait for the firmware text to read finished, or
 * failed once the server has been stopped.
 */
package com.briritor.app.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.R;
import com.briritor.host.HostConstants;
import com.briritor.libdownfw.update.DownloadFwSelectActivity;
import com.briritor.libdownfw.update.FindeNewFwDownActivity;
import com.briritor.network.DownFwService;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen against the server stand-in: app update link and firmware text. */
@RunWith(RobolectricTestRunner.class)
public class HostMainServerTest extends ServerTestSupport {

    /**
     * The controller is kept so that tests can drive the screen's lifecycle and destroy it at the
     * end.
     */
    private ActivityController<HostNewMainActivity> main;

    private void serve() throws Exception {
        write("firmware/fc.bin", "flight controller firmware image");
        // A single flight controller entry whose file name points at the fc.bin written just
        // above.
        write("firmware/firmware.json", "[{\"type\":0,\"model\":12,\"sysName\":\"FC\",\"version\":\"2.0\",\"logicVersion\":20,"
                + "\"forceSign\":\"0\",\"file\":\"fc.bin\"}]");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The version file is keyed by the running package's name, so the screen finds its own
        // entry with newVersion 9.
        write("app-version.json", "{\"" + pkg + "\":{\"newVersion\":9,\"openUrl\":\"http://127.0.0.1/new.apk\"}}");
        main = Robolectric.buildActivity(HostNewMainActivity.class).setup();
        HostNewMainActivity screen = main.get();
        // Waits for both conditions: firmware details parsed from the list, and the update link
        // made visible.
        await(() -> !HostConstants.getFirmwareDetail().isEmpty()
                && screen.findViewById(R.id.layout_link).getVisibility() == View.VISIBLE);
        // back on the main screen, it shows what the server has
        main.pause().resume();
    }

    /** Picks all server firmware and starts its download, as the screens do. */
    private void download(HostNewMainActivity screen) {
        // The firmware text opens the selection screen. Each following screen is built from the
        // intent its predecessor started.
        screen.findViewById(R.id.tv_firmware).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(DownloadFwSelectActivity.class.getName(), pick.getComponent().getClassName());
        DownloadFwSelectActivity select = Robolectric.buildActivity(DownloadFwSelectActivity.class, pick).setup().get();
        select.findViewById(com.briritor.libdownfw.R.id.btn_fw_download).performClick();
        FindeNewFwDownActivity down = Robolectric.buildActivity(FindeNewFwDownActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        // The service is created and started with the intent the download screen asked for;
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(DownFwService.class, shadowOf(down).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void newerAppAndNewFirmwareShowAndTheDownloadEndsFinished() throws Exception {
        serve();
        HostNewMainActivity screen = main.get();
        TextView text = screen.findViewById(R.id.tv_firmware);
        // With new firmware on the server, the text reads host_find_new_fwname.
        assertEquals(screen.getString(R.string.host_find_new_fwname), text.getText().toString());

        screen.findViewById(R.id.btn_link).performClick();
        // The link opens the openUrl from the version file as the intent's data.
        assertEquals("http://127.0.0.1/new.apk", shadowOf(screen).getNextStartedActivity().getDataString());

        download(screen);
        // contentEquals compares the string with the TextView's CharSequence, without needing a
        // String.
        await(() -> screen.getString(R.string.host_down_fwname_finish).contentEquals(text.getText()));
        main.pause().stop().destroy();
    }

    @Test
    public void withTheServerGoneTheDownloadFails() throws Exception {
        serve();
        HostNewMainActivity screen = main.get();
        // The server stops only after serve() has loaded the lists, so only the download step
        // meets a dead server.
        server.stop();
        download(screen);
        TextView text = screen.findViewById(R.id.tv_firmware);
        await(() -> screen.getString(R.string.host_down_fwname_failed).contentEquals(text.getText()));
        main.pause().stop().destroy();
    }
}
