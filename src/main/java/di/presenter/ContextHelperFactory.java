/*
 * Asks PresenterModule for a ContextHelper built from the given context and returns that result
 * after passing it through ub.d_2.d.
 */
package di.presenter;

import android.content.Context;

import navigation.ContextHelper;

public final class ContextHelperFactory implements ub.b_2<ContextHelper> {
    public static ContextHelper provideHelper(PresenterModule module, Context context) {
        return ub.d_2.d(module.provideHelper(context));
    }
}
