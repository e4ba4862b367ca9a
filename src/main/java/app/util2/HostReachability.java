package app.util2;

import com.briritor.host.HostConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Resolves a host name on its own thread (start, then join with a time limit and read
 * getHostAddress); isHostReachable tells whether the app's server accepts a connection.
 */
public class HostReachability extends Thread {
    private static final int TIMEOUT_MS = 500;
    private final String host;
    private volatile String hostAddress;

    public HostReachability(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            hostAddress = InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            hostAddress = null;
        }
    }

    /**
     * Null until the name is resolved, and when it can't be.
     */
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * True when the server HostConstants.HostURL names accepts a connection within 500 ms. The
     * attempt runs on a worker thread, so the UI thread may call this.
     */
    public static boolean isHostReachable() {
        final boolean[] reached = {false};
        Thread probe = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    URL url = new URL(HostConstants.HostURL);
                    int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                    socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT_MS);
                    reached[0] = true;
                } catch (IOException e) {
                    reached[0] = false;
                }
            }
        });
        probe.start();
        try {
            probe.join(TIMEOUT_MS + 100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return reached[0];
    }
}
