/*
 * A single callback that delivers a HomeLocation through onNotify.
 */
package app.listener2;

import app.ack.HomeLocation;

public interface NotifyListener {
    void onNotify(HomeLocation s);
}
