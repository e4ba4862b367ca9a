/*
 * Contract for registering named component classes and building a launch object of type V for a
 * route.
 */
package app.router;

import android.content.Context;

public interface Router<T, V> {
    void register(String route, Class<T> clz);

    V createIntent(Context context, String route);
}
