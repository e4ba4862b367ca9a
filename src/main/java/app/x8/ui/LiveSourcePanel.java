/*
 * Lets the user pick a live stream target, either a YouTube stream whose push URL comes from
 * GoogleSignInHelper or a custom URL, and passes the chosen URL to a TextActionCallback. bindView
 * finds the views and initViews wires the buttons. Picking an option opens a lazily inflated
 * push-URL view and hides the choice list. The YouTube URL is fetched on a background AsyncTask
 * behind a loading dialog, and a submitted URL must start with rtmp before it is passed on.
 */
package app.x8.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.percent.PercentRelativeLayout;

import app.callbacks.TextActionCallback;
import app.callbacks.TextCallback;
import app.callbacks.ViewGroupPanel;
import app.ui.LoadingDialog;
import app.util2.ToastUtils;
import app.youtube.GoogleSignInHelper;

public class LiveSourcePanel extends ViewGroupPanel {

    private GoogleSignInHelper urlProvider;

    private View pushView;
    private PercentRelativeLayout rootLayout;
    private TextActionCallback pushListener;
    private LivePushUrlHolder pushPanel;
    private PercentLinearLayout contentLayout;
    private ImageView closeButton;
    private TextView youtubeButton;
    private String pendingUrl = null;
    private TextView customButton;
    private LoadingDialog loadingDialog;
    private ViewStub urlStub;
    private Activity activity;

    public LiveSourcePanel(Activity activity, View rootView, GoogleSignInHelper provider) {
        super(rootView);
        urlProvider = provider;
        this.activity = activity;
    }
    /**
     * A ViewStub can be inflated only once, so inflation happens on the first call and later calls
     * reuse pushPanel, calling its onDestroy before loading the new title and URL. The choice
     * content is hidden at the end and shown again by either callback.
     */
    private void showPushUrl(String title, String url) {
        if (urlStub == null) {
            urlStub = (ViewStub) panelView.findViewById(R.id.x8_live_push_url_view);
            pushView = urlStub.inflate();
            pushPanel = new LivePushUrlHolder(pushView,activity);
        }
        pushPanel.onDestroy();
        pushPanel.setData(title, url);
        pushPanel.setListener(new TextCallback() {
            @Override
            public void onTextReady(String content) {
                setContentVisible(true);
                if (content == null || content.equals("") || !content.startsWith("rtmp")) {
                    ToastUtils.showToast(rootView.getContext(),rootView.getContext().getString(R.string.x8_controller_live_url_format_error),Toast.LENGTH_SHORT);
                    return;
                }
                // Nothing in this class enables the buttons again after a valid URL is passed on.
                // pushListener has no null check, so setPushListener must be called before any URL
                // is submitted or the close button is used.
                setButtonsEnabled(false);
                pushListener.onText(content);
            }

            @Override
            public void onTap() {
                setContentVisible(true);
            }
        });
        setContentVisible(false);
    }

    private void setContentVisible(boolean show) {
        rootLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViews() {
        youtubeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                urlProvider.chooseAccount();
            }
        });

        customButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPushUrl(getTextById(R.string.x8_controller_custom_live_broadcast), "");
            }
        });

        // Hides the whole panel and reports the close through pushListener.onAction.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                panelView.setVisibility(View.GONE);
                pushListener.onAction();
            }
        });
    }

    /**
     * The loading dialog is shown before the task starts and is dismissed in onPostExecute.
     */
    public void requestYoutubeUrl() {
        showLoading();
        new YoutubeUrlTask().execute();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setButtonsEnabled(boolean enabled) {
        youtubeButton.setEnabled(enabled);
        float alpha = enabled ? 1.0f : 0.5f;
        youtubeButton.setAlpha(alpha);

        customButton.setEnabled(enabled);
        customButton.setAlpha(alpha);
    }

    public void setPushListener(TextActionCallback listener) {
        pushListener = listener;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(rootView.getContext(), R.style.CustomDialog);
        }
        loadingDialog.show();
    }

    @Override
    public void bindView(View rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        panelView = inflater.inflate(R.layout.x8s21_main_general_item_live_layout,
                (ViewGroup) rootView, true);
        rootLayout = panelView.findViewById(R.id.layout_top);
        contentLayout = panelView.findViewById(R.id.x8_live_item_layout);
        youtubeButton = panelView.findViewById(R.id.live_by_youtube);
        customButton = panelView.findViewById(R.id.live_by_custom);
        closeButton = panelView.findViewById(R.id.btn_return);
    }

    /**
     * doInBackground runs off the UI thread and returns null when no provider was given;
     * onPostExecute runs on the UI thread.
     */
    private class YoutubeUrlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            if (urlProvider != null) {
                return urlProvider.startLiveStream();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // If the activity is finishing or destroyed, the result is dropped and the loading
            // dialog is not dismissed here.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            dismissLoading();
            // A null or empty URL shows an error toast and no push view is opened.
            if (result == null || result.equals("")) {
                ToastUtils.showToast(rootView.getContext(),rootView.getContext().getString(R.string.x8_controller_request_youtube_error),Toast.LENGTH_SHORT);
                return;
            }

            showPushUrl("YouTube", result);
        }
    }


}
