/*
 * Shows a confirmation overlay with a flag image, a checkbox, a back button and a confirm button.
 * Both buttons are forwarded to the AiPanelListener given through setListener, which must be set
 * before any click. On confirm, the checkbox is saved inverted through SettingsManager.setSarFlag,
 * and then onSarConfirmed is called.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.image.BitmapCache;
import app.settings.SettingsManager;

public class SarConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View backButton;
    private View confirmButton;
    private CheckBox confirmCheckBox;
    private View confirmLayout;
    private ImageView sar_imageview_flag;
    private AiPanelListener listener;

    public SarConfirmPanel(Activity activity, View parent) {
        // With attachToRoot true, inflate returns parent itself, so bindViews searches the whole
        // parent view.
        this.rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_sar_confirm_layout, (ViewGroup) parent, true);
        bindViews(this.rootView);
        bindClickListeners();
    }

    public void bindClickListeners() {
        this.backButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    public void bindViews(View view) {
        this.backButton = view.findViewById(R.id.img_ai_follow_return);
        this.confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        this.confirmCheckBox = (CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok);
        this.confirmLayout = view.findViewById(R.id.x8_ai_confirm_layout);
        // Consume touches so they do not reach the views below
        this.confirmLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.sar_imageview_flag = (ImageView) view.findViewById(R.id.img_sar_flag);
        // The flag bitmap is loaded once here through BitmapCache.
        this.sar_imageview_flag.setImageBitmap(BitmapCache.getBitmap(view.getContext(), R.drawable.x8_img_ai_sar_flag));
    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            this.listener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Checked stores false and unchecked stores true. The flag is written before the
            // listener is told, so the listener sees the new value.
            if (this.confirmCheckBox.isChecked()) {
                SettingsManager.getInstance().setSarFlag(false);
            } else {
                SettingsManager.getInstance().setSarFlag(true);
            }
            // Called whether or not the checkbox is checked.
            this.listener.onSarConfirmed();
        }
    }
}
