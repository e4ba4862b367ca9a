/*
 * Maps route strings to component classes and builds explicit Intents for them. Registering a
 * route that already exists replaces the earlier class.
 */
package app.router;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class AbstractRouter<T> implements Router<T, Intent> {

    private HashMap<String, Class<T>> routes = new HashMap<>();

    public AbstractRouter() {
    }

    @Override
    public void register(String route, Class<T> clz) {
        routes.put(route, clz);
    }

    @Override
    public Intent createIntent(Context context, String route) {
        Class<T> clz = routes.get(route);
        // Subclasses decide what happens here, and the ones shown throw, so an Intent with a null
        // class is built only if an override returns normally.
        if (clz == null) {
            onRouteNotFound(route);
        }
        return new Intent(context, clz);
    }

    public abstract void onRouteNotFound(String route);
}
