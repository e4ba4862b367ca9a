/*
 * Shows the Follow 3 confirmation view and forwards its two buttons to a MidaRoPanel listener set
 * through setListener. Confirm saves the inverse of the checkbox as the Follow 3 tip setting, then
 * asks the listener to select line index 0; return resets the AI items.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.briritor.app.x8d.R;

import app.midaro.settings.GalbeVanSettings;
import app.midaro.ui.MidaRoPanel;

public class AiFollow3ConfirmPanel {

    private View returnImage;

    private CheckBox checkBox;

    private View confirmButton;



    private View rootView;
    private MidaRoPanel listener;

    public AiFollow3ConfirmPanel(Activity activity,View parent){
        // Inflating with attachToRoot true returns the parent, which initViews then searches.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_follow3_confirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClicks();
    }

    private void onConfirmClick(View v) {
        // Checked means do not show again, so the stored value is its negation.
        GalbeVanSettings.getInstance().setFollow3TipEnabled(!checkBox.isChecked());
        listener.selectLineIndex(0);
    }

    private void onReturnClick(View v) {
        listener.resetAiItems();
    }

    public void bindClicks() {
        returnImage.setOnClickListener(v -> onReturnClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    public void initViews(View view) {
        returnImage = view.findViewById(R.id.img_ai_follow_return);
        confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        checkBox = (CheckBox) view.findViewById(R.id.cb_ai_follow_confirm_ok);
    }


    /**
     * Enabled only when both get and write are true.
     */
    public  void setConfirmEnabled(boolean get, boolean write) {
        if (get && write) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    public void setListener(MidaRoPanel listener) {
        this.listener = listener;
    }
}
