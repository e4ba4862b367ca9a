/*
 * Gives fragments a fixed setup order. onAttach keeps the host as both Activity and Context; the
 * cast fails if the host context is not an Activity. onCreateView returns getCustomView when it is
 * non-null and skips the init hooks. Otherwise it inflates getLayoutId and calls initView,
 * initEvents and initData in that order. onViewCreated passes the arguments, which may be null, to
 * handleArguments.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected Context context;

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract void initEvents();

    public abstract int getLayoutId();

    public void handleArguments(Bundle arguments) {
    }

    public View getCustomView() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        this.activity = (Activity) context;
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getCustomView is called twice here, so an override should return the same view each
        // time.
        if (getCustomView() != null) {
            return getCustomView();
        } else {
            View rootView = inflater.inflate(getLayoutId(), null);
            // Views are bound first, then listeners, then data, so initData can rely on both being
            // in place.
            initView(rootView);
            initEvents();
            initData();
            return rootView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments are handled after onCreateView has already run initData.
        handleArguments(getArguments());
        super.onViewCreated(view, savedInstanceState);
    }
}
