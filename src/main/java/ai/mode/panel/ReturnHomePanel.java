/*
 * Shows the return-home panel: a title and flag image picked from the current flight status, plus
 * a seek bar that sets the return height from 30 to 120 in steps of 0.1. setControllers must be
 * called before any click. It supplies the listener and command sender, then shows the aircraft's
 * stored return height and requests it from the aircraft. Height changes from plus, minus or the
 * end of a drag go through sendHeight. On success the aircraft's stored value is updated; on
 * failure the bar is reset to it. Back and confirm are forwarded to AiPanelListener.
 */
package ai.mode.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.ack.AckGetFloatValue;
import app.ack.FlightStatus;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.image.BitmapCache;
import ai.mode.listener.AiPanelListener;

public class ReturnHomePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private View backButton;
    private String returnTipFormat;
    private String heightLabelPrefix;
    private ImageView flagImage;
    private View confirmButton;
    private TextView limitHeightText;
    private View minusButton;
    private View plusButton;
    private SeekBar heightSeekBar;
    private TextView titleText;
    private CommandSender steadyConfig;
    private AiPanelListener panelListener;

    /**
     * The constructor sets maxProgress to maxHeight - minHeight, which is 900 with these values.
     * minProgress stays 0.
     */
    private int maxProgress = 0;
    private int minProgress = 0;

    // Seek bar units per metre
    private int scale = 10;
    /**
     * Height bounds are kept in seek-bar units: 120 × 10 = 1200 and 30 × 10 = 300. Progress p
     * therefore stands for (p + 300) / 10, e.g. progress 200 is 50.0.
     */
    private float maxHeight = this.scale * 120.0f;
    private float minHeight = this.scale * 30.0f;
    /**
     * Height shown in the title and the drawable last picked. image_old holds the drawable on
     * screen, so the bitmap is reloaded only when the pick changes.
     */
    float direction_height = 0.0f;
    int image_old = 0;
    int image_id = 0;

    public ReturnHomePanel(Activity activity, View parent) {
        this.rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_return_layout, (ViewGroup) parent, true);
        // Computed before bindViews, which passes it to setMax.
        this.maxProgress = (int) (this.maxHeight - this.minHeight);
        bindViews(this.rootView);
        bindClickListeners();
    }

    public void initHeightState() {
        // The stored return height is scaled into seek-bar units, e.g. 50.0 becomes 500. The reply
        // to the request below is ignored.
        displaySeekHeight((int) (DroneHub.getInstance().getAircraft().getReturnHeight() * this.scale));
        this.steadyConfig.requestReturnHeight(new ResultCallback<AckGetFloatValue>() {
            @Override
            public void onResult(CmdResult result, AckGetFloatValue ack) {
            }
        });
    }

    public void bindClickListeners() {
        this.backButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.minusButton.setOnClickListener(this);
        this.plusButton.setOnClickListener(this);
        this.heightSeekBar.setOnSeekBarChangeListener(this);
    }

    public void bindViews(View view) {
        this.backButton = view.findViewById(R.id.img_ai_follow_return);
        this.confirmButton = view.findViewById(R.id.btn_ai_follow_confirm_ok);
        this.returnTipFormat = view.getContext().getString(R.string.x8_ai_fly_return_home_tip);
        this.heightLabelPrefix = view.getContext().getString(R.string.x8_ai_fly_return_home_tip2);
        this.titleText = view.findViewById(R.id.tv_ai_follow_confirm_title1);
        this.limitHeightText = (TextView) view.findViewById(R.id.tv_limit_height);
        this.minusButton = view.findViewById(R.id.rl_minus);
        this.plusButton = view.findViewById(R.id.rl_plus);
        this.heightSeekBar = (SeekBar) view.findViewById(R.id.sb_value);
        this.heightSeekBar.setMax(this.maxProgress);
        this.flagImage = (ImageView) view.findViewById(R.id.img_ai_return_flag);
        // updateReturnHint needs titleText, returnTipFormat and flagImage, so it runs only after
        // they are bound. With no status yet, the title and image stay as inflated.
        FlightStatus telemetryData = DroneHub.getInstance().getAircraft().getFlightStatus();
        if (telemetryData != null) {
            updateReturnHint(telemetryData);
        }
    }

    public void confirmReturn() {
        this.panelListener.onReturnConfirmed();
    }

    public void sendHeight() {
        // Converts progress back to a height, e.g. progress 250 gives (250 + 300) / 10 = 55.0.
        // This value is sent and, on success, stored on the aircraft.
        float height = (this.heightSeekBar.getProgress() + this.minHeight) / this.scale;
        this.steadyConfig.sendReturnHeight(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                if (result.isSuccess()) {
                    DroneHub.getInstance().getAircraft().setReturnHeight(height);
                } else {
                    // On failure the bar and label go back to the aircraft's stored height, which
                    // this panel changes only after a successful send.
                    ReturnHomePanel.this.displaySeekHeight((int) (DroneHub.getInstance().getAircraft().getReturnHeight() * ReturnHomePanel.this.scale));
                }
            }
        }, height);
    }

    /**
     * Takes a height in seek-bar units: 500 sets progress 200 and shows 50.0. A value below 300
     * gives negative progress, which SeekBar clamps to 0, while the label still shows the value
     * passed in.
     */
    public void displaySeekHeight(int height) {
        this.heightSeekBar.setProgress((int) (height - this.minHeight));
        this.limitHeightText.setText(this.heightLabelPrefix + UnitFormatter.formatHeight(height * 1.0f / this.scale, 1, true));
    }

    public void displayHeightValue(float height) {
        // Takes raw progress, so it adds the 300 offset before dividing by scale.
        this.limitHeightText.setText(this.heightLabelPrefix + UnitFormatter.formatHeight((height + this.minHeight) / this.scale, 1, true));
    }

    public void setControllers(AiPanelListener confirmListener, CommandSender commandSender) {
        this.panelListener = confirmListener;
        this.steadyConfig = commandSender;
        // Runs after the sender is stored, because initHeightState sends through it.
        initHeightState();
    }

    public void updateReturnHint(FlightStatus telemetryData) {
        float height = telemetryData.getHeight();
        // There are four cases. Altitude at most 10 with height at most 3 shows 3 with image 1.
        // Altitude at most 10 with a greater height shows that height with image 2. Otherwise, a
        // height up to the return height shows the return height with image 3, and a height above
        // it shows the height with image 4.
        if (telemetryData.getAltitude() <= 10.0f) {
            if (height <= 3.0f) {
                this.direction_height = 3.0f;
                this.image_id = R.drawable.x8_img_ai_return_1;
            } else {
                this.direction_height = height;
                this.image_id = R.drawable.x8_img_ai_return_2;
            }
        } else if (height <= DroneHub.getInstance().getAircraft().getReturnHeight()) {
            this.direction_height = DroneHub.getInstance().getAircraft().getReturnHeight();
            this.image_id = R.drawable.x8_img_ai_return_3;
        } else {
            this.direction_height = height;
            this.image_id = R.drawable.x8_img_ai_return_4;
        }
        this.titleText.setText(String.format(this.returnTipFormat, UnitFormatter.formatHeight(this.direction_height, 1, true)));
        if (!(this.image_id == 0 || this.image_id == this.image_old)) {
            this.image_old = this.image_id;
            this.flagImage.setImageBitmap(BitmapCache.getBitmap(this.rootView.getContext(), this.image_old));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            this.panelListener.onBackClicked();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            confirmReturn();
        } else if (id == R.id.rl_minus) {
            // Minus and plus move the bar by scale, that is 1.0, and send the new height at once.
            // SeekBar clamps the result to 0..maxProgress.
            if (this.heightSeekBar.getProgress() == this.minProgress) {
                return;
            }
            this.heightSeekBar.setProgress(this.heightSeekBar.getProgress() - this.scale);
            sendHeight();
        } else if (id == R.id.rl_plus && this.heightSeekBar.getProgress() != this.maxProgress) {
            this.heightSeekBar.setProgress(this.heightSeekBar.getProgress() + this.scale);
            sendHeight();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for drags and for programmatic changes, so only the label follows here. Sending
        // waits for onStopTrackingTouch, so one drag sends once.
        displayHeightValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        sendHeight();
    }
}
