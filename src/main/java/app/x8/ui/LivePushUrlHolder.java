/*
 * Panel that shows a titled live-stream push URL in an editable field, with copy, start and return
 * actions. bindView looks up the views, and initViews attaches their click handlers, so bindView
 * must have run first. setData fills the title and URL. Start and return hide the panel and report
 * to the listener, which must be set before either is tapped.
 */
package app.x8.ui;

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

import com.briritor.app.x8p.R;

import app.callbacks.TextCallback;
import app.callbacks.ViewGroupPanel;
import app.util2.ToastUtils;

public class LivePushUrlHolder extends ViewGroupPanel {

    private ImageView copyButton, returnButton;
    private EditText urlEdit;
    private String url = null;
    private Activity activity;
    private TextView startButton;
    private TextCallback listener;
    private boolean isYouTube;
    private TextView titleView;

    public LivePushUrlHolder(View view, Activity activity) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void initViews() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the url field with the trimmed field text, so a copy replaces
                // whatever setData stored. Text that is empty after trimming gets the format-error
                // toast and nothing is copied.
                url = urlEdit.getText().toString().trim();
                if (url != null && !url.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The text goes onto the clipboard as a raw URI, so Uri.parse accepts any text
                    // without checking it.
                    ClipData clip = ClipData.newRawUri("Label", Uri.parse(url));
                    clipboard.setPrimaryClip(clip);

                    ToastUtils.showToast(activity, activity.getString(R.string.x8_controller_live_push_url_success), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(activity, activity.getString(R.string.x8_controller_live_url_format_error), Toast.LENGTH_SHORT);
                }
            }
        });
        urlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusEditText(activity, urlEdit);
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelView.setVisibility(View.GONE);
                listener.onTap();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start passes the current trimmed field text, not the url field. Text edited
                // after setData is therefore what reaches the listener.
                panelView.setVisibility(View.GONE);
                listener.onTextReady(urlEdit.getText().toString().trim());
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        panelView.setVisibility(View.VISIBLE);
    }

    public void setUrlEditable(boolean editable) {
        urlEdit.setEnabled(editable);
        urlEdit.setCursorVisible(editable);
    }

    public void setData(String title, String pushUrl) {
        this.url = pushUrl;
        // Only an exact, case-sensitive title of "YouTube" locks the field. Every other title
        // leaves it editable.
        isYouTube = title.equals("YouTube");
        if (isYouTube) {
            setUrlEditable(false);
        } else {
            setUrlEditable(true);
        }
        urlEdit.setText(pushUrl);
        titleView.setText(title);
    }

    public void setListener(TextCallback callback) {
        this.listener = callback;
    }

    public void focusEditText(Activity act, EditText editText) {
        // Make the field focusable and bring up the soft keyboard
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The soft-input mode is set on the whole activity window and stays in effect after this
        // panel is hidden.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void bindView(View view) {

        // panelView is what the start and return buttons hide and what onDestroy shows again.
        panelView = view.findViewById(R.id.x8_rl_main_live_push_url_layout);
        urlEdit = (EditText) view.findViewById(R.id.live_push_url_tv);
        copyButton = (ImageView) view.findViewById(R.id.live_push_url_copy_img);
        returnButton = (ImageView) view.findViewById(R.id.btn_return);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        startButton = (TextView) view.findViewById(R.id.live_push_url_start_tv);
    }
}
