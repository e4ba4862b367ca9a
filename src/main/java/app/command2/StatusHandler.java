/*
 * Told of a status outcome with a success flag and error code, and of resets.
 */
package app.command2;

/**
 * 状态处理接口
 * 定义了处理状态变化和错误的方法
 */
public interface StatusHandler {

     void onStatus(boolean success, int errorCode);

    void onStatusReset();

}
