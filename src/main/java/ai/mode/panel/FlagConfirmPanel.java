/*
 * Shows the take-off confirm page inside a given parent and reports its two buttons to an
 * AiPanelListener. The constructor inflates the layout, looks up the views and registers this
 * object as the click handler for the return and confirm views. Callers can enable or disable the
 * confirm view through setFlags.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briritor.app.x8p.R;

import ai.mode.listener.AiPanelListener;
import app.image.BitmapCache;

/**
 * One-step take-off confirm with no tip setting. setListener must be called before any click.
 */
public class FlagConfirmPanel implements View.OnClickListener {
    private View rootView;
    private View returnView;
    private View confirmView;
    private ImageView flagImage;
    private AiPanelListener listener;

    public FlagConfirmPanel(Activity activity, View parent) {
        // With attachToRoot true, inflate returns the parent rather than the layout's own root, so
        // bindViews searches the whole parent for the ids.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_takeoff_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public void bindViews(View root) {
        returnView = root.findViewById(R.id.img_ai_follow_return);
        confirmView = root.findViewById(R.id.btn_ai_follow_confirm_ok);
        flagImage = (ImageView) root.findViewById(R.id.img_takeoff_flag);
        // The flag picture is loaded through BitmapCache rather than set from the layout.
        flagImage.setImageBitmap(BitmapCache.getBitmap(root.getContext(), R.drawable.x8_img_take_off_flag));
    }

    /**
     * Only the second flag (take-off allowed) decides the confirm button state.
     */
    public void setFlags(boolean flag1, boolean flag2) {
        confirmView.setEnabled(flag2);
    }

    public void setListener(AiPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The two wired views are told apart by id, and a click from any other id does nothing.
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            listener.onTakeOffConfirm();
        }
    }
}
