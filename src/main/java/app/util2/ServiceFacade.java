package app.util2;

import android.content.Context;

/**
 * Holds the application context for the app's services from start to terminate.
 */
public class ServiceFacade {

    private static final ServiceFacade INSTANCE = new ServiceFacade();
    private Context context;

    public static ServiceFacade getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void reset() {
        context = null;
    }
}
