/*
 * Shows a height-above-ground warning from the sonar distance in FlightStatus, colored yellow,
 * orange or red as the distance drops, and hides it otherwise. When the heartbeat reports the
 * grounded flight phase, the warning is hidden. bindView must run before updateStatus, because it
 * looks up the text, the prefix and the image.
 */
package app.midaro.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.briritor.app.x8d.R;

import app.ui.panel.BasePanel;

import app.ack.AutoFcHeart;
import app.ack.FlightStatus;

import app.core2.DroneHub;

import app.format.UnitFormatter;

/**
 * 声纳测距（飞行中距地高度）
 */
public class SonarDistanceViewHolder extends BasePanel {

    private TextView distanceText;
    private String distancePrefix;
    private View lowImageView;

    public SonarDistanceViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews() {
    }

    public void updateStatus(FlightStatus status) {
        AutoFcHeart staut = DroneHub.getInstance().getAircraft().getAutoFcHeart();

        // A missing heartbeat does not hide the warning; only a grounded flight phase does.
        boolean motorsOn = staut != null && staut.isFlightPhaseGrounded();
        if (motorsOn) {
            hide();
            return;
        }

        short distanceTmp = status.getSonarDistance();
        // The raw value is in tenths; for example, 25 becomes 2.5 for formatting.
        float distance = (float) distanceTmp / 10.0f;
        // The bands are: above 50 hidden, 31–50 yellow, 11–30 orange, 1–10 red, and 0 or below
        // hidden. For example, a raw 42 shows 4.2 in yellow.
        if (distanceTmp > 50) {
            hide();
        } else if (distanceTmp > 30) {
            open();
            String displayDistance = UnitFormatter.formatHeight(distance, 1, false);
            distanceText.setTextColor(Color.parseColor("#FFBA00"));
            distanceText.setText(distancePrefix + displayDistance);
            lowImageView.setBackgroundResource(R.drawable.x8_low_height_yellow);
        } else if (distanceTmp > 10) {
            open();
            String displayDistance = UnitFormatter.formatHeight(distance, 1, false);
            distanceText.setTextColor(Color.parseColor("#FF7C24"));
            distanceText.setText(distancePrefix + displayDistance);
            lowImageView.setBackgroundResource(R.drawable.x8_low_height_orange);
        } else if (distanceTmp > 0) {
            open();
            String displayDistance = UnitFormatter.formatHeight(distance, 1, false);
            distanceText.setTextColor(Color.parseColor("#F10100"));
            distanceText.setText(distancePrefix + displayDistance);
            lowImageView.setBackgroundResource(R.drawable.x8_low_height_red);
        } else {
            hide();
        }
    }

    @Override
    public void bindView(View view) {
        this.contentView = view;

        distanceText = view.findViewById(R.id.tv_sonar_distance);
        // The prefix is read once here and put in front of every formatted height.
        distancePrefix = context.getString(R.string.x8d_sonar_distance_below);
        lowImageView = view.findViewById(R.id.low_img_view);
    }
}
