/*
 * Shows the tripod confirm page inside a given parent and forwards its back and confirm clicks to
 * an AiPanelListener. The confirm click also stores the tripod-tip setting in SettingsManager. The
 * constructor inflates the layout, binds the views and registers this object for clicks. onClick
 * calls the listener without a null check, so setListener has to run before the first click.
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

/**
 * Tripod confirm page. A checked box means "don't show again", so the stored flag is its inverse;
 * it is saved before the listener hears the confirm.
 */
public class ListenerPanel implements View.OnClickListener {
    private View rootView;
    private View returnView;
    private View confirmView;
    private CheckBox confirmCheckBox;
    private ImageView flagImage;
    private AiPanelListener listener;

    public ListenerPanel(Activity activity, View parent) {
        // Because attachToRoot is true, inflate returns the parent, so the lookups in bindViews
        // search the whole parent.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_tripod_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View root) {
        returnView = root.findViewById(R.id.img_ai_follow_return);
        confirmView = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        // The checkbox has no listener of its own and is only read when confirm is clicked.
        confirmCheckBox = (CheckBox) root.findViewById(R.id.cb_ai_follow_confirm_ok);
        // Consumes touches so they do not reach the views below.
        root.findViewById(R.id.x8_ai_confirm_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true also consumes ACTION_DOWN, so the layout keeps the whole gesture.
                return true;
            }
        });
        flagImage = (ImageView) root.findViewById(R.id.img_tripod_flag);
        flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_tripod_flag));
    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // For example, a checked box stores false (tip off), and an unchecked box stores true.
            SettingsManager.getInstance().setTripodTipEnabled(!confirmCheckBox.isChecked());
            listener.onTripodConfirm();
        }
    }
}
