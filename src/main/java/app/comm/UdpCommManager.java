/*
 * Runs one shared UDP client for the app and routes its traffic through a PacketHandler. start
 * builds and opens the client on a background thread. The listener unframes each received datagram
 * and hands the bytes to the handler. send forwards requests only after that thread has set the
 * volatile client field.
 */
package app.comm;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.jaldeno.PacketHandler;

import app.udp.UdpClient;
import app.util2.AppLog;
import app.util2.ByteConverter;
import net.garrobex.Request2;

public class UdpCommManager {

	/**
	 * The holder class loads on the first getInstance call, so the instance is created lazily and
	 * only once, guarded by class initialisation.
	 */
	private static class SingletonHolder {
		static UdpCommManager instance = new UdpCommManager();
	}

	public static UdpCommManager getInstance() {
		return SingletonHolder.instance;
	}

	private ExecutorService executor;
	private volatile UdpClient client;

	private final PacketHandler handler = new PacketHandler();
	private final UdpClient.DataListener listener = new UdpClient.DataListener() {

		@Override
		public void onData(byte mbData[], int mbLeng) {
			if (mbData[0] == -82 && mbLeng > 5) {
				byte mdType = mbData[3];
				// Shifting right by 4 drops the low four bits, so a short of 0x0140 gives 20. That
				// is the whole frame length, including the five header bytes.
				char mLen = (char) (ByteConverter.readShort(mbData, 1) >> 4);
				AppLog.info("UdpCommManager", "onDataReceive type=" + mdType + ",dataLen=" + mLen);
				// A length under 5 would make the payload array size negative, and a length beyond
				// the received count would copy bytes that did not arrive.
				if (mLen < 5 || mLen > mbLeng || mLen > mbData.length) {
					AppLog.warn("UdpCommManager", "dataLen " + (int) mLen + " does not match received length " + mbLeng);
					return;
				}
				byte mbDatax[] = new byte[mLen - 5];
				System.arraycopy(mbData, 5, mbDatax, 0, mLen - 5);
				handler.handleData(mbDatax);
			} else {
				// The copy trims the receive buffer to the bytes actually read.
				byte mbDatax[] = new byte[mbLeng];
				System.arraycopy(mbData, 0, mbDatax, 0, mbLeng);
				handler.handleData(mbDatax);
			}

		}
	};

	private UdpCommManager() {
	}

	public void start() {
		executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The client is attached to the handler before it is opened and started, so
					// the handler can already use it when the first data arrives.
					client = new UdpClient(listener);
					handler.attachSender(client);
					handler.attachClient(client);
					client.open("192.168.1.123", 38888);
					client.start();
				} catch (IOException eIoException) {
					AppLog.error("UdpCommManager", "连接drone_service udp 服务失败", eIoException);
				}
			}
		});
	}

	public void stop() {
		if (executor != null)
			executor.shutdown();
		if (client != null)
			client.close();
	}

	public void send(Request2 r) {
		if (client != null) {
			client.send(r);
		}
	}

}
