package net.garrobex;

import listener.ByteStreamListener;
import listener.ErrorListener;
import listener.MessageHandler;

/**
 * 字节流传输层抽象接口。
 */
public interface Transport {

    /**
     * 发送字节数据。
     *
     * @param data 待发送数据
     */
    void send(byte[] data);

    /**
     * 接收连接转交的数据。
     *
     * @param data 数据
     * @param cmd  数据类型
     */
    void sendFrame(byte[] data, int cmd);

    void setStateListener(ErrorListener connectListener);

    /**
     * P2PConnection.start5 registers itself through this and through setConnectListener.
     */
    void setDataListener(ByteStreamListener byteStreamListener);

    void setConnectListener(MessageHandler dataListener);
}
