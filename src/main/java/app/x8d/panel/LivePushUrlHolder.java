/*
 * Shows a live-stream push URL in an editable field with copy, start and back actions. bindView
 * looks up the views inside the given root, and it must run before initViews and bindData because
 * both use them. bindData fills in the title and URL and locks the field for the YouTube title.
 * Copy puts the trimmed text on the clipboard, while start and back hide the panel and pass the
 * trimmed text, or a cancel, to the TextCallback.
 */
package app.x8d.panel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;

import app.ui.panel.TextCallback;
import app.ui.panel.ToggleablePanel;
import app.util2.ToastUtils;

public class LivePushUrlHolder extends ToggleablePanel {

    private Activity activity;
    private TextCallback listener;
    private EditText urlEdit;
    private ImageView copyButton, backButton;
    private TextView titleView;
    private TextView startButton;
    private String pushUrl = null;
    /**
     * True when bindData got exactly the title YouTube; the field is then not editable.
     */
    private boolean isYouTube;

    public LivePushUrlHolder(View root, Activity activity) {
        super(root);
        this.activity = activity;
    }

    @Override
    public void initViews() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Replaces the URL bound by bindData with the text now typed; blank or
                // whitespace-only input shows the format-error toast and copies nothing.
                pushUrl = urlEdit.getText().toString().trim();
                if (pushUrl == null || pushUrl.equals("")) {
                    ToastUtils.showToast(activity, activity.getString(R.string.x8_controller_live_url_format_error),
                            Toast.LENGTH_SHORT);
                    return;
                }
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Uri.parse does not validate its input, so any non-blank text is copied as a raw
                // URI clip.
                ClipData myClip = ClipData.newRawUri("Label", Uri.parse(pushUrl));
                clipboardManager.setPrimaryClip(myClip);
                ToastUtils.showToast(activity, activity.getString(R.string.x8_controller_live_push_url_success),
                        Toast.LENGTH_SHORT);
            }
        });

        urlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusUrlEdit(activity, urlEdit);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides only contentView; the listener is called without a check, so setListener
                // must run before back or start is pressed.
                contentView.setVisibility(View.GONE);
                listener.onCancel();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                contentView.setVisibility(View.GONE);
                listener.onText(urlEdit.getText().toString().trim());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        contentView.setVisibility(View.VISIBLE);
    }


    public void setUrlEditable(boolean enable) {
        urlEdit.setEnabled(enable);
        urlEdit.setCursorVisible(enable);
    }

    public void bindData(String title, String url) {
        pushUrl = url;
        // Editability depends only on the title string; the URL text is set either way.
        isYouTube = title.equals("YouTube");
        setUrlEditable(!isYouTube);
        urlEdit.setText(url);
        titleView.setText(title);
    }

    @Override
    public void bindView(View root) {
        contentView = root.findViewById(R.id.x8_rl_main_live_push_url_layout);
        urlEdit = root.findViewById(R.id.live_push_url_tv);
        copyButton = root.findViewById(R.id.live_push_url_copy_img);
        backButton = root.findViewById(R.id.btn_return);
        titleView = root.findViewById(R.id.tv_title);
        startButton = root.findViewById(R.id.live_push_url_start_tv);
    }

    public void setListener(TextCallback listener) {
        this.listener = listener;
    }

    /**
     * Makes the field focusable, gives it focus, and sets the window's soft input mode to always
     * visible; that mode stays on the activity's window after this panel is hidden.
     */
    public void focusUrlEdit(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // keep the soft keyboard shown
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
