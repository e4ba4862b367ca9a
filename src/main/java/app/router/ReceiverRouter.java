/*
 * Broadcast receiver router whose unknown routes throw ReceiverRouteException with the route name.
 */
package app.router;

import android.content.BroadcastReceiver;

import app.router.error.ReceiverRouteException;

public class ReceiverRouter extends AbstractRouter<BroadcastReceiver> {
    @Override
    public void onRouteNotFound(String route) {
        throw new ReceiverRouteException(route);
    }
}
