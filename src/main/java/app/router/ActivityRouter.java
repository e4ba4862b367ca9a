/*
 * Activity router whose unknown routes throw ActivityRouteException with the route name.
 */
package app.router;

import android.app.Activity;

import app.router.error.ActivityRouteException;

public class ActivityRouter extends AbstractRouter<Activity> {
    @Override
    public void onRouteNotFound(String route) {
        throw new ActivityRouteException(route);
    }
}
