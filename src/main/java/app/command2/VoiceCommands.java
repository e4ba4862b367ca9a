package app.command2;

import app.callback.ResultCallback;
import com.briritor.x8sdk.entity.VoiceInitParam;

public interface VoiceCommands {
    void requestVoiceStatus(ResultCallback callback);

    void requestVoiceVersion(ResultCallback callback);

    void requestVoiceVolume(ResultCallback callback);

    void requestVoiceMode(ResultCallback callback);

    void requestVoiceList(ResultCallback callback);

    void requestVoiceConfig(ResultCallback callback);

    void requestVoiceInfo(ResultCallback callback);

    void requestVoiceSwitch(ResultCallback callback);

    void requestVoiceState(ResultCallback callback);

    void setVoiceVolume(byte param, ResultCallback callback);

    void requestVoicePlayState(ResultCallback callback);

    void setVoiceMode(byte param, ResultCallback callback);

    void setVoiceSwitch(byte param, ResultCallback callback);

    void setVoiceChannel(byte param, ResultCallback callback);
    void setVoiceParams(byte param1, byte param2, ResultCallback callback);
    void setVoiceLoop(byte param1, byte param2, ResultCallback callback);
    void setVoiceTrack(byte param1, byte param2, ResultCallback callback);


    void startVoice(ResultCallback callback);

    /**
     * enableVoice and setVoiceMute take a boolean rather than a byte code.
     */
    void enableVoice(boolean flag, ResultCallback callback);

    void stopVoice(ResultCallback callback);

    void pauseVoice(ResultCallback callback);

    void resumeVoice(ResultCallback callback);

    void setVoiceMute(boolean flag, ResultCallback callback);

    void resetVoice(ResultCallback callback);

    /**
     * Initialisation takes a VoiceInitParam object instead of raw bytes.
     */
    void initVoice(VoiceInitParam voiceInitParam, ResultCallback callback);

    /**
     * releaseVoice is the only method here with no callback, so the signature gives no way to
     * report a result.
     */
    void releaseVoice();

    void playVoice(byte param, ResultCallback callback);

    void deleteVoice(byte param, ResultCallback callback);

    /**
     * uploadVoice takes its two ints after the callback, unlike the other methods here.
     */
    void uploadVoice(byte param, ResultCallback callback, int i2, int i3);

    void selectVoice(byte param, ResultCallback callback);

    void requestVoiceCount(ResultCallback callback);

    void setVoiceIndex(int param, ResultCallback callback);

    void setVoiceDuration(int param, ResultCallback callback);

    void setVoiceEffect(byte param1, byte param2, byte param3, ResultCallback callback);

    /**
     * Argument widths are fixed: two bytes, two shorts and an int, in this order.
     */
    void sendVoiceData(byte param1, byte param2, short param3, short param4, int param5, ResultCallback callback);

    void setVoiceRange(int param1, int param2, int param3, ResultCallback callback);

}
