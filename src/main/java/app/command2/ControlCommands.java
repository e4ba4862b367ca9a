/*
 * Declares repeater, relay link type and band frequency commands; each is void and answers only
 * through its trailing ResultCallback.
 */
package app.command2;

import app.callback.ResultCallback;

/**
 * 角色接口：定义控制相关的飞行控制指令
 */
public interface ControlCommands {
    void stopRepeater(ResultCallback resultCallback);

    void setRelayLinkType(int autoMode, int rcMode, int fpvMode, ResultCallback resultCallback);

    void setRepeaterMode(byte b, byte b2, ResultCallback resultCallback);

    void startRepeater(ResultCallback resultCallback);

    void queryBandFrequency(ResultCallback resultCallback);

    /**
     * Both are signed bytes, so an int of 200 must be cast, giving -56.
     */
    void setBandFrequency(byte channel, byte band, ResultCallback resultCallback);
}
