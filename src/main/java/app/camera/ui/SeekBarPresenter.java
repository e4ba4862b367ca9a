/*
 * Attaches itself as the change listener of the AWB seek bar in the bound view. Every callback
 * body is empty, so moving the bar changes nothing here.
 */
package app.camera.ui;

import android.view.View;
import android.widget.SeekBar;

import com.briritor.app.x8p.R;

import app.callbacks.BaseViewController;

/**
 * Controller for auto white-balance (AWB) seek bar.
 */
public class SeekBarPresenter extends BaseViewController implements SeekBar.OnSeekBarChangeListener {

    public SeekBarPresenter(View view) {
        super(view);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void bindView(View view) {
        // The bar is kept only in this local, so the listener is the only link to it.
        SeekBar awbSeekBar = view.findViewById(R.id.awb_seekBar);
        awbSeekBar.setOnSeekBarChangeListener(this);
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
