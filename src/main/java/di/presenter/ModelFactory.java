/*
 * Asks ScreenModule for a ScreenModel built from the given view and controller, and returns that
 * result after passing it through ub.d_2.d.
 */
package di.presenter;

import conversation.ScreenController;
import conversation.ScreenModel;
import conversation.ScreenView;

public final class ModelFactory implements ub.b_2<ScreenModel> {
    public static ScreenModel provideModel(ScreenModule module, ScreenView view, ScreenController controller) {
        return ub.d_2.d(module.provideModel(view, controller));
    }
}
