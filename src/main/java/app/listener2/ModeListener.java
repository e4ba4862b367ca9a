package app.listener2;

import app.ack.AutoFcRelayInfo;
import app.ack.AutoRelayHeart;
import app.ack.AutoRelayInfo;
import app.ack.AutoRelayLinkType;

/**
 * Only onMode and onModeFlag must be implemented; the three command callbacks default to doing
 * nothing.
 */
public interface ModeListener {
    void onMode(AutoRelayHeart autoRelayHeart);
    void onModeFlag(boolean flag);

    default void onCommandX(AutoRelayLinkType autoRelayLinkType) {
    }
    default void onCommandP(AutoRelayInfo autoRelayInfo) {
    }

    default void onCommandC(AutoFcRelayInfo autoFcRelayInfo) {
    }
}
