/*
 * Shows a two-button dialog whose message and image are chosen from the aircraft's flight status
 * when it is in AI mode. The constructor builds the views and wires both buttons to call the
 * listener and then dismiss. In AI mode it reads the current FlightStatus once from DroneHub, and
 * callers may pass later statuses to updateForStatus to refresh the text and image. Outside AI
 * mode the given message and image resource are shown as they are, and updateForStatus returns at
 * once.
 */
package com.briritor.app.x8p.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;

import app.ui.BaseDialog;

import app.ack.FlightStatus;

import app.image.BitmapCache;

import app.core2.DroneHub;

import app.control.DeviceState;

import app.format.UnitFormatter;

public class AiReturnDialog extends BaseDialog{
    private TextView messageView,titleView;
    private ImageView flagView;
    private boolean isAiMode;

    /**
     * In AI mode the message and imgRes arguments are not used: the text comes from tipText and
     * the image from updateForStatus.
     */
    public AiReturnDialog(Context context,String title,String message,boolean isAiMode, int imgRes, CustomDoubleDialog.ButtonClickListener buttonCliListener) {
        super(context, R.style.fimisdk_custom_dialog);
        setContentView(R.layout.x8s21_return_dialog_custom);
        this.isAiMode=isAiMode;
        // tipText has to be set before the updateForStatus call at the end of this constructor,
        // because it is the format string that receives the formatted distance.
        tipText=getContext().getString(R.string.x8_ai_fly_return_home_tip);
        messageView = findViewById(R.id.tv_message);
        titleView = findViewById(R.id.tv_title);
        flagView = findViewById(R.id.img_ai_return_flag);
        TextView leftButtonTv = findViewById(R.id.btn_left);
        TextView rightButtonTv = findViewById(R.id.btn_right);

        titleView.setText(title);
        leftButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCliListener != null)
                    buttonCliListener.onLeftClick();
                dismiss();
            }
        });
        rightButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonCliListener != null)
                    buttonCliListener.onRightClick();
                dismiss();
            }
        });

        // With a null status, the message and image stay as the layout defines them until
        // updateForStatus is called.
        if (isAiMode){
            FlightStatus status = DroneHub.getInstance().getAircraft().getFlightStatus();
            if (status != null) {
                updateForStatus(status);
            }
        }else {
            messageView.setText(message);
            flagView.setImageBitmap(BitmapCache.getBitmap(getContext(),imgRes));
        }

    }
    /**
     * Java runs these field initializers before the constructor body, so their zero values never
     * overwrite what the constructor and its updateForStatus call set.
     */
    float distance=0;
    private String tipText;
    /**
     * Resource id of the bitmap now shown; starting at 0 makes the first update always load an
     * image.
     */
    int shownImageRes=0;
    int imageRes=0;

    public void updateForStatus(FlightStatus status){
        if (!isAiMode){
            return;
        }
        // Every branch below picks the plain drawable when DeviceState.isAutoEnabled() is true and
        // its ft-named counterpart otherwise.
        float disHome = status.getDistance();
        // Above height 10, the real distance is shown if it exceeds the aircraft's return
        // distance; otherwise a fixed value is shown, 30 when the rectify flag is set and the
        // return distance when it is not. For example, height 25, distance 120 and return distance
        // 100 show 120 with image 4.
        if (status.getHeight() > 10) {

            if (disHome > DroneHub.getInstance().getAircraft().getReturnDistance()) {
                distance = disHome;
                if (DeviceState.getInstance().isAutoEnabled()) {
                    imageRes = R.drawable.x8_img_ai_return_4;
                } else {
                    imageRes = R.drawable.x8_img_ai_return_ft_4;
                }
            } else {
                if ((DeviceState.getInstance().isRectifyFlag())) {
                    distance = 30;
                } else {
                    distance = DroneHub.getInstance().getAircraft().getReturnDistance();
                }
                if (DeviceState.getInstance().isAutoEnabled()) {
                    imageRes = R.drawable.x8_img_ai_return_3;
                } else {
                    imageRes = R.drawable.x8_img_ai_return_ft_3;
                }
            }
        } else {
            // At height 10 or below, the shown distance has a floor of 3, so 2 shows 3 and 8 shows
            // 8. The aircraft's rectify state picks image 5 or 6 instead of image 1 or 2.
            boolean isRectify = DroneHub.getInstance().getAircraft().isRectify();
            if (disHome > 3) {
                distance = disHome;
                if (isRectify) {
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

            } else {
                distance = 3;
                if (isRectify) {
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
            }

        }
        // The text is set on every call, even when the image is unchanged, because the distance
        // can change within one branch.
        String message = String.format(tipText, UnitFormatter.formatHeight(distance, 1, true));
        messageView.setText(message);
        // 只在图片变化时重新加载
        if (imageRes != 0 && imageRes != shownImageRes) {
            shownImageRes = imageRes;
            flagView.setImageBitmap(BitmapCache.getBitmap(getContext(), imageRes));
        }
    }

}
