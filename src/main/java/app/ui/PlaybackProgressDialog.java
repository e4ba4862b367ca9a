/*
 * Shows a progress dialog with a frame animation, a progress bar with a percent label, and a
 * confirm button. The button dismisses the dialog and notifies the listener. Callers push progress
 * through setProgress while the dialog is open.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class PlaybackProgressDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView progressText;

    public PlaybackProgressDialog(Context context, String title, SureListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_view_custom_playback_syn_dialog);

        ImageView ivAnimation = findViewById(R.id.x8_iv_playback_animation);
        ivAnimation.setBackgroundResource(R.drawable.x8_calibration_animation);
        // The background must be an AnimationDrawable for this cast to succeed. The animation
        // starts at construction, before the dialog is shown.
        AnimationDrawable rocketAnimation = (AnimationDrawable) ivAnimation.getBackground();
        rocketAnimation.start();

        progressBar = (ProgressBar) findViewById(R.id.x8_pb_playback_plan);
        progressText = (TextView) findViewById(R.id.x8_tv_playback_progress);

        // A null title leaves the layout's title text as it is.
        if (title != null) {
            TextView titleContent = findViewById(R.id.tv_title);
            titleContent.setText(title);
        }

        ((Button) findViewById(R.id.tv_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackProgressDialog.this.dismiss();
                if (listener != null) {
                    listener.onSure();
                }
            }
        });
    }

    /**
     * One value sets both the bar and the label: 42 sets the bar to 42 and the label to "42%". The
     * label shows the raw value even if the bar limits it to its own range.
     */
    @SuppressLint("SetTextI18n")
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    public interface SureListener {
        void onSure();
    }
}
