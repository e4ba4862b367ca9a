/*
 * Registers itself as the change listener of the awb_seekBar inside the anchor view. All three
 * seek callbacks are empty, so moving the bar does nothing here.
 */
package ui.camera;

import android.view.View;
import android.widget.SeekBar;

import com.briritor.app.x8d.R;

import app.ui.panel.BasePanel;

public class SeekBarPanel extends BasePanel implements SeekBar.OnSeekBarChangeListener {

    public SeekBarPanel(View anchor) {
        super(anchor);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void bindView(View anchor) {
        // initViews is empty, so this lookup in bindView is the only wiring the panel does.
        SeekBar awb_seekBar = anchor.findViewById(R.id.awb_seekBar);
        awb_seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
