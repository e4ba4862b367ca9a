/*
 * One void method hands an int value to the implementer.
 */
package app.command2;

/**
 * 计数处理接口
 * 定义了处理计数等简单数据的方法
 */
public interface CountHandler {
    void sendMode(int value);
}
