package app.route;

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
    }
}
