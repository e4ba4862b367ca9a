/*
 * Asks ScreenModule for a ScreenView built from the given activity and returns that result after
 * passing it through ub.d_2.d.
 */
package di.presenter;

import androidx.appcompat.app.AppCompatActivity;

import conversation.ScreenView;

public final class ViewFactory implements ub.b_2<ScreenView> {
    public static ScreenView provideView(ScreenModule module, AppCompatActivity activity) {
        return ub.d_2.d(module.provideView(activity));
    }
}
