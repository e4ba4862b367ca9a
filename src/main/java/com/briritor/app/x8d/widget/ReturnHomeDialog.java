/*
 * Shows the return-home confirmation dialog, either with a fixed message and image or, in
 * AI-return mode, with a tip and picture derived from live flight data. The constructor wires both
 * buttons to the shared DoubleButtonDialog.ButtonClickListener. In AI mode it also reads the
 * aircraft's current FlightStatus once, and afterwards callers can push new status through
 * updateReturnState. That method picks a distance to show and a drawable from altitude, distance,
 * the unit setting and device flags. It then formats the tip and reloads the image only when the
 * chosen drawable changes.
 */
package com.briritor.app.x8d.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.ui.BaseDialog;

import app.ack.FlightStatus;

import app.geo.BitmapCache;

import app.core2.DroneHub;

import app.control.DeviceState;

import app.format.UnitFormatter;

public class ReturnHomeDialog extends BaseDialog {

    private TextView messageText;
    /**
     * Format string with one placeholder, filled with the formatted distance on every update.
     */
    private String tipText;
    private TextView titleText;
    private ImageView flagImage;
    /**
     * Set once from the constructor's usePhoneInput; when it is false, updateReturnState does
     * nothing.
     */
    private boolean aiReturnEnabled;

    /**
     * Distance put into the tip text. updateReturnState chooses it, so it is not always the raw
     * distance.
     */
    float homeDistance = 0F;
    /**
     * Drawable last loaded into flagImage; 0 means updateReturnState has not loaded one yet.
     */
    int lastImageRes = 0;
    int imageRes = 0;

    public ReturnHomeDialog(Context context, String title, String message, boolean usePhoneInput, int defaultImageRes, final DoubleButtonDialog.ButtonClickListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8d_return_dialog_custom);
        aiReturnEnabled = usePhoneInput;
        tipText = getContext().getString(R.string.x8_ai_fly_return_home_tip);

        messageText = (TextView) findViewById(R.id.tv_message);
        titleText = (TextView) findViewById(R.id.tv_title);
        flagImage = (ImageView) findViewById(R.id.img_ai_return_flag);

        TextView btnYes = (TextView) findViewById(R.id.btn_left);
        TextView btnNo = (TextView) findViewById(R.id.btn_right);

        titleText.setText(title);
        btnYes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
                dismiss();
            }
        });

        btnNo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
                dismiss();
            }
        });

        // Without AI return the dialog is static: the message and default image are set here, and
        // later updates are ignored.
        if (!usePhoneInput) {
            messageText.setText(message);
            Bitmap bitmap = BitmapCache.getCachedBitmap(getContext(), defaultImageRes);
            flagImage.setImageBitmap(bitmap);
        } else {
            FlightStatus status = DroneHub.getInstance().getAircraft().getFlightStatus();
            // If no status is available yet, the message and image stay as the layout defines them
            // until updateReturnState is called.
            if (status != null) {
                updateReturnState(status);
            }
        }
    }

    /**
     * Requires a non-null status. The altitude test comes first. At 10 or below, the shown
     * distance is the real distance but never under 3, so 2 gives 3 and 7.5 gives 7.5. Above 10, a
     * distance within the home-distance limit shows 30 when the rectify flag is set and the limit
     * otherwise. A farther distance shows the real value.
     */
    public void updateReturnState(FlightStatus status) {
        if (!aiReturnEnabled)
            return;
        float distance = status.getDistance();
        float altitude = status.getAltitude();
        if (altitude <= 10) {
            // In the low-altitude case the unit setting picks between two drawable sets, and
            // isAutoEnabled picks between the two variants of each.
            boolean isMetric = DroneHub.getInstance().getAircraft().isMetricUnit();
            if (distance <= 3F) {
                homeDistance = 3F;
                if (isMetric) {
                    if (DeviceState.getInstance().isAutoEnabled()) {
                        imageRes = R.drawable.x8_img_ai_return_5;
                    } else {
                        imageRes = R.drawable.x8_img_ai_return_ft_5;
                    }
                } else {
                    if (DeviceState.getInstance().isAutoEnabled()) {
                        imageRes = R.drawable.x8_img_ai_return_1;
                    } else {
                        imageRes = R.drawable.x8_img_ai_return_ft_1;
                    }
                }
            } else {
                homeDistance = distance;
                if (isMetric) {
                    if (DeviceState.getInstance().isAutoEnabled()) {
                        imageRes = R.drawable.x8_img_ai_return_6;
                    } else {
                        imageRes = R.drawable.x8_img_ai_return_ft_6;
                    }
                } else {
                    if (DeviceState.getInstance().isAutoEnabled()) {
                        imageRes = R.drawable.x8_img_ai_return_2;
                    } else {
                        imageRes = R.drawable.x8_img_ai_return_ft_2;
                    }
                }
            }
        } else if (distance <= DroneHub.getInstance().getAircraft().getHomeDistanceLimit()) {
            if (DeviceState.getInstance().isRectifyFlag())
                homeDistance = 30F;
            else
                homeDistance = DroneHub.getInstance().getAircraft().getHomeDistanceLimit();
            if (DeviceState.getInstance().isAutoEnabled()) {
                imageRes = R.drawable.x8_img_ai_return_3;
            } else {
                imageRes = R.drawable.x8_img_ai_return_ft_3;
            }
        } else {
            homeDistance = distance;
            if (DeviceState.getInstance().isAutoEnabled()) {
                imageRes = R.drawable.x8_img_ai_return_4;
            } else {
                imageRes = R.drawable.x8_img_ai_return_ft_4;
            }
        }
        String message = String.format(tipText, UnitFormatter.formatHeight(homeDistance, 1, true));
        messageText.setText(message);
        // Skips decoding when the same drawable is already shown, so repeated status updates only
        // rewrite the text.
        if (imageRes != 0 && imageRes != lastImageRes) {
            lastImageRes = imageRes;
            Bitmap bitmap = BitmapCache.getCachedBitmap(getContext(), lastImageRes);
            flagImage.setImageBitmap(bitmap);
        }
    }
}
