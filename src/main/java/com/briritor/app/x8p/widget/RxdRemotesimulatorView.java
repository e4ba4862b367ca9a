package com.briritor.app.x8p.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The remote controller of the large-screen (rk3568) playback: the sticks and switches of
 * X8ProRemoteSimulatorView, with the flight-mode letter of the remote's mode switch after the
 * stick mode's name.
 */
public class RxdRemotesimulatorView extends X8ProRemoteSimulatorView {
    private static final String[] MODE_LETTERS = {"", "C", "S", "N"};
    private String modeName = "";

    public RxdRemotesimulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRockerModeText(String text) {
        modeName = text;
        super.setRockerModeText(text);
    }

    public void updateSticks(int leftX, int leftY, int rightX, int rightY, boolean switchA, boolean switchB, boolean switchC, byte collectMode) {
        rockerModeText = collectMode > 0 && collectMode < MODE_LETTERS.length ? modeName + " " + MODE_LETTERS[collectMode] : modeName;
        setStickValues(leftX, leftY, rightX, rightY, switchA, switchB, switchC);
    }
}
