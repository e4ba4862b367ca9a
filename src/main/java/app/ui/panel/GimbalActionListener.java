package app.ui.panel;

/**
 * The gimbal pages' ways out: calibration, horizontal trim, the advanced page and three-axis tuning.
 */
public interface GimbalActionListener {

    void onGimbalCalibration();

    void onHorizontalTrim();

    void onAdvancedSetting();

    void onThreeAxisTuning();
}
