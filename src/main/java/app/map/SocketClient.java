package app.map;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class SocketClient {

    private Socket socket;
    private OutputStream output;
    private InputStream input;

    // The aiding-data server: the settings briritor.agps.host / briritor.agps.port, by default this
    // machine's stand-in (loopback).
    private String host = System.getProperty("briritor.agps.host", "127.0.0.1");
    private int port = Integer.getInteger("briritor.agps.port", 46434);
    private int readTimeout = 5000;
    private int connectTimeout = 10000;

    class SocketResult {
        int status;
        byte[] data;
    }

    private boolean writeBytes(byte[] bytes) {
        boolean isSuccess = true;
        try {
            output.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
            close();
        }

        return isSuccess;
    }

    private boolean writeString(String message) {
        if (message == null) {
            return false;
        }
        return writeBytes(message.getBytes(Charset.defaultCharset()));
    }

    public void close() {

        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean connect() {
        final InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
        socket = new Socket();

        try {
            socket.connect(remoteAddr, connectTimeout);
            socket.setSoTimeout(readTimeout);
            output = socket.getOutputStream();
            input = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return false;
        }
        return true;
    }

    public SocketResult request(String message) {
        SocketResult result = new SocketResult();

        boolean isSuccess = writeString(message);
        if (!isSuccess) {
            result.status = -1;
            return result;
        }

        final byte[] readBuffer = new byte[1024];
        final ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        try {
            while (true) {
                int count = input.read(readBuffer);
                if (count == -1) {
                    break;
                }
                baoStream.write(readBuffer, 0, count);
            }
            result.status = 1;
            result.data = baoStream.toByteArray();
            close();
        }  catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.status = 0;
        } catch (IOException e) {
            e.printStackTrace();
            result.status = -1;
            close();
        }
        return result;
    }

}
