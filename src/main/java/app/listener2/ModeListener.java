package app.listener2;

import app.ack.AutoFcRelayInfo;
import app.ack.AutoRelayHeart;
import app.ack.AutoRelayInfo;
import app.ack.AutoRelayLinkType;

/**
 * Only onMode and onModeFlag must be implemented; the three relay callbacks default to doing
 * nothing.
 */
public interface ModeListener {
    void onMode(AutoRelayHeart autoRelayHeart);
    void onModeFlag(boolean flag);

    default void onRelayLinkType(AutoRelayLinkType autoRelayLinkType) {
    }
    default void onRelayInfo(AutoRelayInfo autoRelayInfo) {
    }

    default void onFcRelayInfo(AutoFcRelayInfo autoFcRelayInfo) {
    }
}
