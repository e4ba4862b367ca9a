/*
 * Builds a Presenter by handing all ten arguments, unchanged and in the same order, to
 * PresenterModule.providePresenter. It returns the result after passing it through ub.d_2.d. The
 * parameter order here must match the module method's order, since several arguments could
 * otherwise be swapped without notice.
 */
package di.presenter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import contract.PresenterContract;

import conversation.Presenter;
import conversation.PresenterConfig;
import conversation.PresenterView;

import navigation.ContextHelper;
import navigation.Router;

import resources.ResourceProvider;

import store.Store;

import yd.l0_2;

public final class PresenterFactory implements ub.b_2<Presenter> {
    public static Presenter providePresenter(PresenterModule module, PresenterContract contract, PresenterView view, Router router, AppCompatActivity activity, ResourceProvider resources, Bundle bundle, l0_2 session, Store store, ContextHelper helper, PresenterConfig config) {
        return ub.d_2.d(module.providePresenter(contract, view, router, activity, resources, bundle, session, store, helper, config));
    }
}
