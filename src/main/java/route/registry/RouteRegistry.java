/*
 * Binds three person-module route ids, for the setting, service and insurance screens, to their
 * activity classes through Router.bind. Nothing is bound until registerRoutes is called.
 */
package route.registry;

import com.briritor.libperson.ui.setting.InsuranceQueryActivity;
import com.briritor.libperson.ui.setting.PersonSettingNewActivity;
import com.briritor.libperson.ui.setting.ServiceSettingActivity;

import router.Router;

/**
 * 路由注册 — 将 person 模块的路由注册到 Router。
 */
public class RouteRegistry {

    /**
     * 注册 person 模块的路由 (id → Activity.class 直接绑定)。
     */
    public static void registerRoutes() {
        Router.bind("activity://person.setting", PersonSettingNewActivity.class);
        Router.bind("activity://person.service", ServiceSettingActivity.class);
        Router.bind("activity://person.insurance", InsuranceQueryActivity.class);
    }
}
