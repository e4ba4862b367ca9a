/*
 * A single callback that delivers an AutoFcHeart together with a boolean.
 */
package app.listener2;

import app.ack.AutoFcHeart;

public interface ResultListener {
    void onFlag(AutoFcHeart s, boolean a);
}
