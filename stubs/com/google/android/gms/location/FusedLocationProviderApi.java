// Stand-in for Google Play services' FusedLocationProviderApi: keeps the registered callbacks; a phone fix
// handed to deliver() (by the host, as a location provider would) goes to each of them.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FusedLocationProviderApi {
    private final List<LocationCallback> callbacks = new ArrayList<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationCallback callback,
            Looper looper) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        callbacks.remove(callback);
    }

    public List<LocationCallback> getCallbacks() {
        return new ArrayList<>(callbacks);
    }

    public void deliver(Location location) {
        LocationResult result = LocationResult.create(Collections.singletonList(location));
        for (LocationCallback c : getCallbacks()) {
            c.onLocationResult(result);
        }
    }
}
