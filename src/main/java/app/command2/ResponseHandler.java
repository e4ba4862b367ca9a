/*
 * Receives ack and playback objects, one void callback per message type, plus reset, idle, state
 * and flag change notices. Only onRelayLinkType and onFcRelayInfo have default bodies, so an
 * implementer must define every other method.
 */
package app.command2;

import app.ack.AckAvoidingObstaclesMode;
import app.ack.AckGetRcMode;
import app.ack.AutoFcRelayInfo;
import app.ack.AutoRelayLinkType;
import app.ack.LowPowerOptAck;
import app.core2.LinkState;
import app.playback.BatteryPlayback;
import app.playback.FlightStatePlayback;
import app.playback.HomeInfoPlayback;
import app.playback.ModeStateMessage;
import app.playback.NoFlyZonePlayback;
import app.ack.AutoRelayHeart;
import app.playback.SignalPlayback;
import app.playback.SportStatePlayback;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import java.util.List;

/**
 * 响应处理接口
 * 定义了处理各种响应回复的方法
 */
public interface ResponseHandler {

    /**
     * The only callback here that gets a LinkState along with its playback.
     */
    void onFlightState(FlightStatePlayback playback, LinkState linkState);

    void onSportState(SportStatePlayback playback);

    void onBattery(BatteryPlayback playback);

    void onRcMode(AckGetRcMode ack);

    void onReset();

    void onHomeInfo(HomeInfoPlayback playback);

    void onNoFlyZone(NoFlyZonePlayback playback);

    void onLowPowerOpt(LowPowerOptAck ack);

    void onSignal(SignalPlayback playback);

    /**
     * Has the same int and boolean shape as onFlagChanged, so mixing the two up still compiles.
     */
    void onStateChanged(int type, boolean on);

    void onFlagChanged(int i, boolean b);

    void onRelayHeart(AutoRelayHeart info);

    void onErrorCodes(List<X8ErrorCodeInfo> x8ErrorCodeInfos);

    void onModeState(ModeStateMessage state);

    void onIdle();

    /**
     * Empty default: without an override, relay link type updates are dropped.
     */
    default void onRelayLinkType(AutoRelayLinkType type) {
    }

    default void onFcRelayInfo(AutoFcRelayInfo info) {
    }

    void onAvoidingObstaclesMode(AckAvoidingObstaclesMode avoidingObstaclesMode);
}
