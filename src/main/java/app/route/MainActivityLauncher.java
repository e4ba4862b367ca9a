package app.route;

import com.briritor.album.ui.AlbumActivity;
import com.briritor.app.ui.main.HostNewMainActivity;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;

import router.Router;

/**
 * 主Activity路由注册类
 */
public class MainActivityLauncher {

    /**
     * 注册主Activity的路由
     */
    public static void openMainActivity() {
        // Only maps the route key to the activity class. Nothing is started here.
        Router.bind("activity://x8p.main", X8sMainActivity.class);
        Router.bind("activity://x8d.main", com.briritor.app.x8d.ui.activity.X8sMainActivity.class);
        Router.bind("activity://app.main", HostNewMainActivity.class);
        // The app's first screen is the main screen; there is no separate splash screen.
        Router.bind("activity://app.SplashActivity", HostNewMainActivity.class);
        Router.bind("activity://album", AlbumActivity.class);
    }
}
