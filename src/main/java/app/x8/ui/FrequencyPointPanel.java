/*
 * Shows a frequency-band gauge, five point buttons and a back arrow. bindView inflates the layout
 * into the given view group, fills the button array, refreshes state and then wires click
 * listeners through initViews. Clicks either select one point at a time or go to a BackListener.
 * refreshPointsState runs on bind and on each connection change; it sets the gauge and enables,
 * locks or clears the buttons from flags held by the base class.
 */
package app.x8.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8FrequencyPoint;

import app.callbacks.BackListener;
import app.callbacks.ViewGroupPanel;

import java.util.Random;

/**
 * 频点设置
 */
public class FrequencyPointPanel extends ViewGroupPanel implements View.OnClickListener {

    //返回
    private View returnView;
    //频段
    private X8FrequencyPoint frequencyPoint;
    //频点
    private Button[] pointButtons;

    /**
     * Optional. A back click with no listener set does nothing.
     */
    private BackListener backListener;

    public FrequencyPointPanel(View view) {
        super(view);
    }

    /**
     * Precondition: bindView has already filled returnView and all five buttons.
     */
    @Override
    public void initViews() {
        returnView.setOnClickListener(this);
        pointButtons[0].setOnClickListener(this);
        pointButtons[1].setOnClickListener(this);
        pointButtons[2].setOnClickListener(this);
        pointButtons[3].setOnClickListener(this);
        pointButtons[4].setOnClickListener(this);
    }


    /**
     * Any connection change, lost or restored, re-reads the state and refreshes the band and
     * buttons.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        refreshPointsState();
    }

    public void setPointsEnabled(boolean enabled) {
        for (int i = 0; i < pointButtons.length; i++) {
            pointButtons[i].setEnabled(enabled);
        }

    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void clearSelection() {
        for (int i = 0; i < pointButtons.length; i++) {
            pointButtons[i].setSelected(false);
        }
    }

    /**
     * point is 1-based: selectPoint(3) selects index 2 and deselects the others. A value outside 1
     * to 5, such as 0, leaves every button deselected.
     */
    public void selectPoint(int point) {
        for (int i = 0; i < pointButtons.length; i++) {
            if (i == point - 1) {
                pointButtons[i].setSelected(true);
            } else {
                pointButtons[i].setSelected(false);
            }
        }
    }

    /**
     * 更新界面
     */
    public void refreshPointsState() {
        // The base-class refresh runs first, before isEnabledByDevice and isRelayConnected are
        // read.
        refreshState();
        if (isEnabledByDevice) {
            Random random = new Random();
            // nextInt(100) gives a gauge value from 0 to 99.
            int percent = random.nextInt(100);
            frequencyPoint.setPercent(percent);
            // In the air the points are locked, but the current selection is kept.
            if (isRelayConnected) {
                setPointsEnabled(false);
            } else {
                setPointsEnabled(true);
            }
        } else {
            // When the device does not enable the panel, the gauge drops to zero and the buttons
            // are cleared as well as locked, unlike the relay case above.
            frequencyPoint.setPercent(0);
            setPointsEnabled(false);
            clearSelection();
        }
    }


    @Override
    public void bindView(View view) {
        // attachToRoot is true, so the layout is added to view and groupView receives that parent
        // group, not the inflated root.
        groupView = LayoutInflater.from(view.getContext()).inflate(R.layout.x8s21_main_general_frepoint_setting, (ViewGroup) view, true);
        pointButtons = new Button[5];
        returnView = groupView.findViewById(R.id.img_return);
        frequencyPoint = groupView.findViewById(R.id.v_fre_point);
        pointButtons[0] = groupView.findViewById(R.id.tv_point1);
        pointButtons[1] = groupView.findViewById(R.id.tv_point2);
        pointButtons[2] = groupView.findViewById(R.id.tv_point3);
        pointButtons[3] = groupView.findViewById(R.id.tv_point4);
        pointButtons[4] = groupView.findViewById(R.id.tv_point5);
        // This first refresh happens before any click listener is attached.
        refreshPointsState();
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_return) {
            if (backListener != null) {
                backListener.onBack();
            }
        } else if (R.id.tv_point1 == id) {
            selectPoint(1);
        } else if (R.id.tv_point2 == id) {
            selectPoint(2);
        } else if (R.id.tv_point3 == id) {
            selectPoint(3);
        } else if (R.id.tv_point4 == id) {
            selectPoint(4);
        } else if (R.id.tv_point5 == id) {
            selectPoint(5);
        }

    }


}
