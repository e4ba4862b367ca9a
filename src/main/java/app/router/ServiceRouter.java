/*
 * Service router whose unknown routes throw ServiceRouteException with the route name.
 */
package app.router;

import android.app.Service;

import app.router.error.ServiceRouteException;

public class ServiceRouter extends AbstractRouter<Service> {
    @Override
    public void onRouteNotFound(String route) {
        throw new ServiceRouteException(route);
    }
}
