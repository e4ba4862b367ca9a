package location;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener for callers that only want the fixes: the provider callbacks do nothing.
 */
public abstract class SimpleLocationListener implements LocationListener {

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
