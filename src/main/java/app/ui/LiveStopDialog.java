/*
 * Dialog for ending a live stream, with four value fields for frame rate, video bitrate, audio
 * bitrate and network type, and a stop button. Pressing stop dismisses the dialog and then calls
 * the listener's onStop, if a listener was given.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.app.x8d.R;

public class LiveStopDialog extends BaseDialog {

    private TextView fpsView, videoBitrateView, audioBitrateView, netTypeView;
    private Button stopButton;

    public LiveStopDialog(Context context, StopListener stopListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_live_stop_dialog_layout);
        bindViews(stopListener);
    }

    /**
     * Must run after setContentView so that findViewById finds the layout's views.
     */
    private void bindViews(final StopListener stopListener) {
        this.fpsView = (TextView) findViewById(R.id.dialog_fps_value_tv);
        videoBitrateView = (TextView) findViewById(R.id.dialog_video_bt_value_tv);
        audioBitrateView = (TextView) findViewById(R.id.dialog_audio_bt_value_tv);
        netTypeView = (TextView) findViewById(R.id.dialog_net_type_value_tv);
        stopButton = (Button) findViewById(R.id.dialog_stop_live_bnt);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveStopDialog.this.dismiss();
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
    }

    /**
     * Called once per stop press, after dismiss has run.
     */
    public interface StopListener {
        void onStop();
    }
}
