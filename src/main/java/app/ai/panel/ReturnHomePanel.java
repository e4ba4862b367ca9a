/*
 * Lets the user set the return-home climb height on a bar and confirm the return. Bar progress
 * counts tenths of a metre above a 30 m floor: with step 10 and offset 300, progress 0..900 reads
 * as 30.0..120.0 m. The title and icon come from the aircraft's flight status. A height change is
 * sent once per tap or drag release and stored on the aircraft only if it succeeds. setCallbacks
 * must run before any tap or drag, because it supplies the listener and controller and loads the
 * stored height.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.ack.AckGetFloatValue;
import app.ack.FlightStatus;

import app.midaro.ui.MidaRoPanel;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import app.control2.CommandSender;

import app.format.UnitFormatter;

import app.core2.DroneHub;

import app.geo.BitmapCache;

public class ReturnHomePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View returnView;
    private View confirmView;
    private TextView titleText;
    private String returnTipFormat;
    /**
     * 1200 tenths, i.e. 120 m, the top of the range.
     */
    private float maxHeight = 10 * 120;
    private SeekBar heightSeekBar;
    /**
     * Set in the constructor to 1200 - 300 = 900.
     */
    private int maxProgress = 0;
    private int minProgress = 0;
    private int step = 10;
    private TextView limitText;
    private View minusView;
    private View plusView;
    /**
     * 300 tenths, i.e. 30 m, the height shown at progress 0.
     */
    private float heightOffset = 10 * 30;
    private View rootView;
    private MidaRoPanel listener;
    private String heightLabelPrefix;
    private ImageView flagView;

    /**
     * Climb height in metres shown in the title; only applyFlightStatus sets it.
     */
    float targetHeight = 0;
    /**
     * Icon currently on flagView, kept so the bitmap is reloaded only when the choice changes.
     */
    int lastDrawable = 0;
    int drawableId = 0;
    private CommandSender controller;

    public ReturnHomePanel(Activity activity, View parent) {
        rootView =
                activity
                        .getLayoutInflater()
                        .inflate(R.layout.x8d_ai_return_layout, (ViewGroup) parent, true);
        // Must come before bindViews, which passes it to setMax.
        maxProgress = (int) (maxHeight - heightOffset);
        bindViews(rootView);
        bindListeners();
    }

    /**
     * The stored height is in metres, so it is multiplied by step into tenths before
     * setProgressHeight subtracts the offset.
     */
    public void refresh() {
        setProgressHeight((int) (DroneHub.getInstance().getAircraft().getReturnHomeHeight() * step));
        controller.requestReturnHeight(
                new ResultCallback<AckGetFloatValue>() {
                    @Override
                    public void onResult(CmdResult result, AckGetFloatValue ack) {}
                });
    }

    public void bindListeners() {
        returnView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        heightSeekBar.setOnSeekBarChangeListener(this);
    }

    public void bindViews(View parent) {
        returnView = (View) parent.findViewById(R.id.img_ai_follow_return);
        confirmView = (View) parent.findViewById(R.id.btn_ai_follow_confirm_ok);
        this.returnTipFormat = parent.getContext().getString(R.string.x8_ai_fly_return_home_tip);
        this.heightLabelPrefix = parent.getContext().getString(R.string.x8_ai_fly_return_home_tip2);
        titleText = (TextView) parent.findViewById(R.id.tv_ai_follow_confirm_title1);
        limitText = (TextView) parent.findViewById(R.id.tv_limit_height);
        minusView = (View) parent.findViewById(R.id.rl_minus);
        plusView = (View) parent.findViewById(R.id.rl_plus);
        heightSeekBar = (SeekBar) parent.findViewById(R.id.sb_value);
        heightSeekBar.setMax(maxProgress);
        flagView = (ImageView) parent.findViewById(R.id.img_ai_return_flag);
        FlightStatus status = DroneHub.getInstance().getAircraft().getFlightStatus();
        if (status != null)
            applyFlightStatus(status);
    }

    /**
     * Confirmation is handed to the listener; this panel sends no command itself.
     */
    public void onConfirm() {
        listener.requestFixedWingAck();
    }

    /**
     * Example: progress 200 gives (200 + 300) / 10 = 50.0 m; height is final, so the callback
     * stores exactly the value that was sent.
     */
    public void commitHeight() {
        final float height = ((heightSeekBar.getProgress() + heightOffset) / step);
        controller.sendReturnHeight(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object ack) {
                if (result.isSuccess()) {
                    DroneHub.getInstance().getAircraft().setReturnHomeHeight(height);
                } else {
                    // On failure the bar moves back to the last stored height, undoing the tap or
                    // drag.
                    setProgressHeight((int) (DroneHub.getInstance().getAircraft().getReturnHomeHeight() * step));
                }
            }
        }, height
        );
    }

    /**
     * Takes tenths of a metre: 500 puts the bar at 200 and shows 50.0 in the label.
     */
    public void setProgressHeight(int height) {
        int value = (int) (height - heightOffset);
        heightSeekBar.setProgress(value);
        limitText.setText(heightLabelPrefix + UnitFormatter.formatHeight((height * 1.0f / step), 1, true));
    }

    /**
     * Runs on every progress change, including ones from setProgress, so the label always follows
     * the bar.
     */
    public void updateHeightLabel(float progress) {
        float value = progress + heightOffset;
        limitText.setText(heightLabelPrefix + UnitFormatter.formatHeight(value / step, 1, true));
    }

    /**
     * Calls refresh at once, which uses controller, so both arguments must be non-null here.
     */
    public void setCallbacks(MidaRoPanel listener, CommandSender controller) {
        this.listener = listener;
        this.controller = controller;
        refresh();
    }

    /**
     * Picks the climb height and icon. Within 10 of home
     * the climb is at least 3; farther out it is at least the return-home height.
     */
    public void applyFlightStatus(FlightStatus status) {
        // Example far from home: at height 20 with a stored return height of 30, the climb is 30
        // with the third icon; at height 40 it is 40 with the fourth.
        float height = status.getHeight();
        if (status.getDistance() <= 10) {
            if (height <= 3) {
                targetHeight = 3;
                drawableId = R.drawable.x8_img_ai_return_1;
            } else {
                targetHeight = height;
                drawableId = R.drawable.x8_img_ai_return_2;
            }
        } else {
            if (height <= DroneHub.getInstance().getAircraft().getReturnHomeHeight()) {
                targetHeight = DroneHub.getInstance().getAircraft().getReturnHomeHeight();
                drawableId = R.drawable.x8_img_ai_return_3;
            } else {
                targetHeight = height;
                drawableId = R.drawable.x8_img_ai_return_4;
            }
        }
        // returnTipFormat is a format string taking one height argument.
        String value = String.format(returnTipFormat, UnitFormatter.formatHeight(targetHeight, 1, true));
        titleText.setText(value);
        // 更改当前的箭头图片
        if (drawableId != 0 && drawableId != lastDrawable) {
            lastDrawable = drawableId;
            flagView.setImageBitmap(BitmapCache.getCachedBitmap(rootView.getContext(), lastDrawable));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_follow_return) {
            listener.resetAiItems();
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            onConfirm();
        } else if (id == R.id.rl_minus) {
            // 消减
            if (heightSeekBar.getProgress() != minProgress) {
                // Each tap moves one metre and is sent at once; SeekBar clamps, so from progress 5
                // the bar lands on 0 and 30.0 m is sent.
                heightSeekBar.setProgress(heightSeekBar.getProgress() - step);
                commitHeight();
            }
        } else if (id == R.id.rl_plus) {
            // 增加
            if (heightSeekBar.getProgress() != maxProgress) {
                heightSeekBar.setProgress(heightSeekBar.getProgress() + step);
                commitHeight();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateHeightLabel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Dragging only updates the label; the height is sent once, when the finger lifts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        commitHeight();
    }
}
