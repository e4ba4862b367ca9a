package d9;

import android.content.Context;
import android.content.Intent;

import com.briritor.libdownfw.service.AppInitService;

/**
 * Starts the app's background initialisation (AppInitService: the store and the server token).
 */
public class AppStarter {

    private static final AppStarter INSTANCE = new AppStarter();

    public static AppStarter getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        context.startService(new Intent(context, AppInitService.class));
    }
}
