/*
 * Asks ScreenModule for a ScreenController built from the given activity and returns that result
 * after passing it through ub.d_2.d.
 */
package di.presenter;

import androidx.appcompat.app.AppCompatActivity;

import conversation.ScreenController;

public final class ControllerFactory implements ub.b_2<ScreenController> {
    public static ScreenController provideController(ScreenModule module, AppCompatActivity activity) {
        return ub.d_2.d(module.provideController(activity));
    }
}
