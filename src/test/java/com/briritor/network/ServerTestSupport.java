/*
 * Gives each test its own HostServer serving a folder under a temporary directory, points the
 * app's base URL at it, and afterwards stops it and clears the shared firmware state. Subclasses
 * write() the files the server should serve, then use answer() for one manager request or await()
 * for anything that ends on the main looper. The URL is passed through a system property and
 * HostConstants.initUrl, so requests must not start before startServer has run.
 */
package com.briritor.network;

import android.app.Application;

import com.briritor.host.HostConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

import app.core.AppContextHolder;
import app.firmware.FirmwareListHolder;
import hostserver.HostServer;

import static org.junit.Assert.assertTrue;

/** Starts the server stand-in on a free loopback port and points the app at it. */
public abstract class ServerTestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Folder the server serves from; write() names are relative to it.
     */
    protected File data;
    protected HostServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        data = tmp.newFolder("server-data");
        // Port 0 lets the system pick a free port; getUrl gives the address with the port actually
        // bound.
        server = new HostServer(data, 0);
        server.start();
        // Set before initUrl so the app's URLs are built from this server's address.
        System.setProperty(HostConstants.HOST_URL_PROPERTY, server.getUrl());
        HostConstants.initUrl();
    }

    @After
    public void stopServer() {
        server.stop();
        // Download state and the firmware list are static, so a DownFail or a kept list from one
        // test would otherwise reach the next.
        DownFwService.setState(DownFwService.DownState.UnStart);
        FirmwareListHolder.setFirmwareList(new java.util.ArrayList<>());
        // Cleared so that a later test without this base class does not pick up a stopped server's
        // address.
        System.clearProperty(HostConstants.HOST_URL_PROPERTY);
    }

    protected void write(String name, String text) throws Exception {
        File f = new File(data, name);
        // Creates missing parent folders, so names such as "firmware/fc.bin" work; an existing
        // file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the main looper's queued tasks, then sleeps 5 ms so the server's
            // threads get time to answer.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Makes one request through the app's manager and returns what its callback got. */
    protected static Object answer(Consumer<TransferState> request) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Success and failure fill the same slot, so callers tell them apart by type, as with
        // NetError.
        request.accept(new TransferState(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                answer.set(result);
            }

            @Override
            public void onFailure(Object error) {
                answer.set(error);
            }
        }));
        // A callback given null never counts as answered and ends in a timeout.
        await(() -> answer.get() != null);
        return answer.get();
    }
}
