package app.jaldeno;

import app.udp.UdpClient;

/**
 * The sink of the UDP link to the local drone service: message frames go through a
 * MessageDispatcher of their own, whose replies end the UDP client's retries.
 */
public class PacketHandler {
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private UdpClient client;

    public void attachSender(UdpClient sender) {
        dispatcher.setListener(sender);
    }

    public void attachClient(UdpClient client) {
        this.client = client;
        dispatcher.setStatusListener(client);
    }

    public void handleData(byte[] data) {
        dispatcher.onReceive(data);
    }

    public UdpClient getClient() {
        return client;
    }
}
