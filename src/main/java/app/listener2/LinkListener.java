/*
 * A single callback that delivers a ModeStateMessage through onLink.
 */
package app.listener2;

import app.playback.ModeStateMessage;

public interface LinkListener {
    void onLink(ModeStateMessage m);
}
