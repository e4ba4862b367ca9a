package app.agps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

/**
 * 短连接AGPS断网络客户端，连接，写入数据，读回数据，断开连接
 */
public class AgpsSocketClient {

    // The aiding-data server: the settings briritor.agps.host / briritor.agps.port, by default this
    // machine's stand-in (loopback).
    private String host = System.getProperty("briritor.agps.host", "127.0.0.1");
    private int port = Integer.getInteger("briritor.agps.port", 46434);
    private int connectTimeout = 10_000;//连接超时
    private int readTimeout = 5_000;//读取数据超时
    /**
     * One short-lived connection: connect, write the request, read until the server closes, then
     * close.
     */
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Any write failure closes every stream, so the caller must connect again before another
     * request.
     */
    private boolean writeBytes(byte[] datas) {
        try {
            outputStream.write(datas);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
        return false;
    }

    /**
     * A null message counts as a failed write and leaves the socket untouched.
     */
    private boolean writeString(String msg) {
        if (msg == null)
            return false;

        return writeBytes(msg.getBytes(Charset.defaultCharset()));
    }

    /**
     * Each resource is closed in its own try, so one failure does not skip the rest. Null fields
     * are skipped, so repeated calls are harmless.
     */
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (inputStream != null) {
                inputStream.close();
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

    /**
     * 连接
     */
    public boolean connect() {
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        socket = new Socket();
        try {
            // An unresolvable host also ends up here as an IOException, so connect returns false.
            socket.connect(socketAddress, connectTimeout);//connectTimeout毫秒超时
            // The timeout applies to each read call. A gap of more than 5 s between server bytes
            // ends the request with status 0.
            socket.setSoTimeout(readTimeout);//readTimeout毫秒超时
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
        return false;
    }

    /**
     * 请求数据
     *
     * @param data 请求的参数
     */
    public Response2 request(String data) {
        Response2 response2 = new Response2();
        //先写数据
        if (!writeString(data)) {
            response2.status = -1;
            return response2;
        }
        //再读数据
        byte[] tmpBuffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            int readCount = 0;
            // The loop ends only when the server closes its side, so the whole reply arrives
            // before status 1 is set.
            while ((readCount = inputStream.read(tmpBuffer)) != -1) {
                outputStream.write(tmpBuffer, 0, readCount);
            }
            response2.status = 1;
            response2.data = outputStream.toByteArray();
            close();
        } catch (SocketTimeoutException e) {   //读取数据时的超时
            e.printStackTrace();
            response2.status = 0;
        } catch (IOException e) {   //IO异常，需要关闭
            e.printStackTrace();
            response2.status = -1;
            close();
        }
        return response2;
    }

    //响应
    class Response2 {
        int status;//-1 连接断开状态，需要重新连接 0 获取数据超时，不需要重新连接 1 接收数据成功
        byte[] data;
    }

}
