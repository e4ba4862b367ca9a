/*
 * Manages the live stream choice screen, which has a YouTube button, a custom-URL button and a
 * back button. The custom button opens a URL entry panel directly. The YouTube button goes through
 * the sign-in helper, and requestYoutubeUrl fetches a stream address on a background task behind a
 * loading dialog, then opens the same URL panel prefilled. While the URL panel is up, the top and
 * live layouts are hidden. Entering an address that starts with "rtmp" disables both live buttons
 * and hands the address to the MessageCallback.
 */
package app.x8d.panel;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.kernel.percent.PercentLinearLayout;
import com.briritor.kernel.percent.PercentRelativeLayout;

import app.ui.LoadingDialog;
import app.ui.panel.MessageCallback;
import app.ui.panel.TextCallback;
import app.ui.panel.ToggleablePanel;
import app.util2.ToastUtils;
import app.youtube.GoogleSignInHelper;

/*
* live stream management
* */
public class LiveStreamPanel extends ToggleablePanel {

    private View urlView;
    private LivePushUrlHolder urlPanel;
    private PercentRelativeLayout topLayout;// top layout
    private PercentLinearLayout liveLayout; // live layout
    private ViewStub urlViewStub;
    private TextView customButton;// customized button
    private TextView youtubeButton;// youtube button
    private ImageView backButton;
    private String url = null;
    private GoogleSignInHelper liveCallback;
    private MessageCallback liveController;
    private LoadingDialog loadingDialog;
    private Activity activity;

    public LiveStreamPanel(Activity activity, View contentView, GoogleSignInHelper liveCallback) {
        super(contentView);
        this.liveCallback = liveCallback;
        this.activity = activity;
    }

    /**
     * The ViewStub is inflated on first use only, because a stub can be inflated just once; later
     * calls reuse urlPanel and only rebind title and content. Each call replaces the previous
     * listener with a fresh one.
     */
    private void showUrlPanel(String title, String content) {
        if (urlViewStub == null) {
            urlViewStub = (ViewStub) contentView.findViewById(R.id.x8_live_push_url_view);
            urlView = urlViewStub.inflate();
            urlPanel = new LivePushUrlHolder(urlView, activity);
        }
        urlPanel.onResume();
        urlPanel.bindData(title, content);
        urlPanel.setListener(new TextCallback() {
            @Override
            public void onCancel() {
                setPanelVisible(true);
            }

            @Override
            public void onText(String text) {
                setPanelVisible(true);
                // Accepts only non-empty text beginning with "rtmp"; anything else shows a format
                // error and leaves the buttons enabled.
                if (text != null && !text.equals("") && text.startsWith("rtmp")) {
                    setLiveButtonsEnabled(false);
                    liveController.onMessage(text);
                } else {
                    ToastUtils.show(rootView
                            .getContext(), rootView.getContext()
                            .getString(R.string.x8_controller_live_url_format_error), Toast.LENGTH_SHORT);
                }
            }
        });
        // Hides the choice layouts; both listener callbacks show them again.
        setPanelVisible(false);
    }

    private void setPanelVisible(boolean value) {
        topLayout.setVisibility(value ? View.VISIBLE : View.GONE);
        liveLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }


    @Override
    public void initViews() {
        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The YouTube flow continues in the sign-in helper; requestYoutubeUrl is the entry
                // point for fetching the address.
                liveCallback.chooseAccount();
            }
        });

        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUrlPanel(getText(R.string.x8_controller_custom_live_broadcast), "");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole live screen and tells the controller through onClear.
                contentView.setVisibility(View.GONE);
                liveController.onClear();
            }
        });
    }

    /**
     * Fetches the stream address off the main thread, then opens the URL panel on the main thread
     * in onPostExecute.
     */
    private class YoutubeUrlTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(Void... params) {
            if (liveCallback != null) {
                return liveCallback.startLiveStream();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // Skips all UI work, including dismissing the loading dialog, when the activity is
            // finishing or destroyed.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            dismissLoading();
            // A null or empty address counts as a failed request and only shows a toast.
            if (result == null || result.equals("")) {
                ToastUtils.show(rootView.getContext(), rootView.getContext()
                        .getString(R.string.x8_controller_request_youtube_error), Toast.LENGTH_SHORT);
                return;
            }
            showUrlPanel("YouTube", result);
        }

    }

    /**
     * The loading dialog stays up until YoutubeUrlTask's onPostExecute dismisses it.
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

    /**
     * Disabled buttons are also dimmed to half opacity, so the state is visible.
     */
    public void setLiveButtonsEnabled(boolean enabled) {
        youtubeButton.setEnabled(enabled);
        youtubeButton.setAlpha(enabled ? 1.0f : 0.5f);
        customButton.setEnabled(enabled);
        customButton.setAlpha(enabled ? 1.0f : 0.5f);
    }


    public void setLiveController(MessageCallback liveController) {
        this.liveController = liveController;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // The dialog is created once and reused by later loads.
            loadingDialog = new LoadingDialog(rootView.getContext(), R.style.CustomDialog);
        }
        loadingDialog.show();
    }

    @Override
    public void bindView(View view) {
        // With attachToRoot true, contentView becomes the passed container, and showUrlPanel later
        // searches that container for the stub.
        contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8d_main_general_item_live_layout, (ViewGroup) view, true);
        topLayout = (PercentRelativeLayout) contentView.findViewById(R.id.layout_top);
        liveLayout = (PercentLinearLayout) contentView.findViewById(R.id.x8_live_item_layout);
        youtubeButton = (TextView) contentView.findViewById(R.id.live_by_youtube);
        customButton = (TextView) contentView.findViewById(R.id.live_by_custom);
        backButton = (ImageView) contentView.findViewById(R.id.btn_return);
    }
}
