/*
 * Inflates the gravitation setup screen. It has a main view, with recording tabs plus OK and
 * advanced buttons, and an advanced view, with distance and height seek bars, plus/minus steps,
 * rotation tabs, and Default and Save buttons. Slider positions are stored as raw progress in
 * SettingsManager and turned into values only when shown or sent, using integer division: distance
 * = minLevel + progress/10 and height = minHeight + progress/20. OK starts a callback chain: send
 * parameters, read them back, start the mission, then hand off through navigator.onSecond and
 * centre the map orbit. setControllers must be called before any click, because missionManager and
 * navigator are used from those fields.
 */
package ai.mode.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.X8SeekBarView;
import com.briritor.app.x8p.widget.X8TabHost;
import com.briritor.widget.X8ToastUtil;

import app.ack.AckAiSetGravitationParam;
import app.ack.GravitationParamAck;
import app.callback.ActionCallback;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.callbacks.TripleActionCallback;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.settings.SettingsManager;

public class GravitationExecutePanel implements View.OnClickListener {

    /**
     * Tells the return button whether to leave the panel (MAIN) or go back from the advanced view
     * (ADVANCED).
     */
    public enum GravitationMode {
        MAIN,
        ADVANCED
    }

    private ImageView returnImage;
    private TextView titleView;
    private RelativeLayout settingLayout;
    private X8TabHost videoTabs, rotateTabs;
    private Button advancedButton, okButton;
    private Button defaultButton;
    private Button saveButton;
    private TextView levelValue;
    private RelativeLayout levelMinus;
    private X8SeekBarView levelSeekBar;
    private RelativeLayout levelPlus;
    private TextView heightValue;
    private RelativeLayout heightMinus;
    private X8SeekBarView heightSeekBar;
    private RelativeLayout heightPlus;

    /**
     * The distance range is 20 to 30, at 10 progress steps per unit, so levelMaxProgress is (30 -
     * 20) * 10 = 100.
     */
    private int minLevel = 20;
    private int maxLevel = 30;
    private int levelMaxProgress = (maxLevel - minLevel) * 10;

    /**
     * The height range is 5 to 10, at 20 progress steps per unit, so heightMaxProgress is (10 - 5)
     * * 20 = 100.
     */
    private int minHeight = 5;
    private int maxHeight = 10;
    private int heightMaxProgress = (maxHeight - minHeight) * 20;

    private LinearLayout advancedLayout;

    private ControlSender missionManager;
    private TripleActionCallback navigator;
    /**
     * Starts in MAIN; only showMainPanel and showAdvancedPanel change it.
     */
    private GravitationMode mode = GravitationMode.MAIN;
    /**
     * Holds the parameters read back after a successful send; startMission's callback uses its
     * horizontal distance to draw the map orbit.
     */
    private GravitationParamAck mission;
    private X8sMainActivity activity;
    private SdkCommandSender commandSender;
    private final View rootView;

    public GravitationExecutePanel(X8sMainActivity activity, View parent, SdkCommandSender sender) {
        this.activity = activity;
        commandSender = sender;
        rootView = activity.getLayoutInflater().inflate(R.layout.x8s21_ai_gravitation_excute_confirm_layout, (ViewGroup) parent, true);
        bindViews(rootView);
        bindClicks();
    }

    private X8SeekBarView.OnSlideChangeListener levelSeekListener = new X8SeekBarView.OnSlideChangeListener() {

        @Override
        public void onSlideStop(X8SeekBarView view, int progress) {
            // Integer division happens before the float conversion, so progress 37 gives 20 + 3 =
            // 23.0. The orbit only moves in whole steps.
            float level = minLevel + progress / 10;
            updateOrbitRadius(level);
        }

        @Override
        public void onSlideStart(X8SeekBarView view, int progress) {
        }

        @Override
        public void onProgressChanged(X8SeekBarView view, int progress) {
            // The label follows the slider while it moves, but the orbit is redrawn only when the
            // slider is released.
            String operationInfo = UnitFormatter.formatHeight(minLevel + progress / 10, 0, true);
            levelValue.setText(operationInfo);
        }
    };

    // Redraws the orbit around the aircraft's current position with the given radius
    private void updateOrbitRadius(float level) {
        // Uses the aircraft position read fresh on each call, and passes the heading offset by 90
        // degrees as the last argument.
        activity.getMainPanelController().getMapView().getPointView().moveCamera(
                DroneHub.getInstance().getAircraft().getLatitude(),
                DroneHub.getInstance().getAircraft().getLongitude(),
                level,
                DroneHub.getInstance().getAircraft().getHeading() + 90.0F);
    }


    private X8SeekBarView.OnSlideChangeListener heightSeekListener = new X8SeekBarView.OnSlideChangeListener() {

        // Releasing the height slider does nothing. Height has no map drawing, and submitMission
        // reads the stored height progress, so a height change counts only after Save.
        @Override
        public void onSlideStop(X8SeekBarView view, int progress) {

        }

        @Override
        public void onSlideStart(X8SeekBarView view, int progress) {
        }

        @Override
        public void onProgressChanged(X8SeekBarView view, int progress) {
            String operationInfo = UnitFormatter.formatHeight(minHeight + progress / 20, 0, true);
            heightValue.setText(operationInfo);
        }
    };

    /**
     * Second step of the OK chain. Only on success does it keep the returned parameters and go on
     * to startMission; on failure it stops without any message.
     */
    private void requestMissionInfo() {
        missionManager.getAiGravitationParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    mission = (GravitationParamAck) data;
                    startMission();
                }
            }
        });
    }

    /**
     * Runs after bindViews; every listener it sets needs the views that bindViews looked up.
     */
    private void bindClicks() {
        if (rootView != null) {
            returnImage.setOnClickListener(this);
            okButton.setOnClickListener(this);
            advancedButton.setOnClickListener(this);

            levelMinus.setOnClickListener(this);
            levelPlus.setOnClickListener(this);
            levelSeekBar.setOnSlideChangeListener(levelSeekListener);

            heightMinus.setOnClickListener(this);
            heightPlus.setOnClickListener(this);

            heightSeekBar.setOnSlideChangeListener(heightSeekListener);

            defaultButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
        }

    }

    private void bindViews(View root) {
        returnImage = (ImageView) root.findViewById(R.id.img_ai_gravitation_excute_return);

        titleView = (TextView) root.findViewById(R.id.tv_ai_gravitation_excute_title);
        settingLayout = (RelativeLayout) root.findViewById(R.id.rl_gravitation_excute_setting);
        videoTabs = (X8TabHost) root.findViewById(R.id.x8_ai_gravitation_excute_videotape);
        // The recording tab starts at index 0 each time the panel is built. Unlike the rotation
        // tab, its choice is never stored in SettingsManager.
        videoTabs.setSelect(0);

        advancedButton = (Button) root.findViewById(R.id.btn_ai_gravitation_excute_advanced_setting);
        okButton = (Button) root.findViewById(R.id.btn_ai_gravitation_excute_ok);

        defaultButton = (Button) root.findViewById(R.id.btn_ai_gravitation_excute_default);
        saveButton = (Button) root.findViewById(R.id.btn_ai_gravitation_excute_save);
        advancedLayout = (LinearLayout) root.findViewById(R.id.ll_gravitation_excute_advanced_setting);

        levelValue = (TextView) root.findViewById(R.id.tv_ai_gravitation_excute_level);
        levelMinus = (RelativeLayout) root.findViewById(R.id.rl_ai_gravitation_excute_level_minus);
        levelSeekBar = (X8SeekBarView) root.findViewById(R.id.sb_ai_gravitation_excute_level);
        levelPlus = (RelativeLayout) root.findViewById(R.id.rl_ai_gravitation_excute_level_plus);
        heightValue = (TextView) root.findViewById(R.id.tv_ai_gravitation_excute_height);
        heightMinus = (RelativeLayout) root.findViewById(R.id.rl_ai_gravitation_excute_heigth_minus);
        heightSeekBar = (X8SeekBarView) root.findViewById(R.id.sb_ai_gravitation_excute_heigth);
        heightPlus = (RelativeLayout) root.findViewById(R.id.rl_ai_gravitation_excute_heigth_plus);

        rotateTabs = (X8TabHost) root.findViewById(R.id.x8_ai_gravitation_excute_rotate);

    }

    /**
     * Puts both sliders and the rotation tab at 0, shows the placeholder label strings instead of
     * formatted values, and redraws the orbit at minLevel. It writes the zeros to settings at
     * once, so the defaults apply without pressing Save.
     */
    private void resetDefaults() {
        levelSeekBar.setProgress(0);
        levelValue.setText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_level));
        heightSeekBar.setProgress(0);
        heightValue.setText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_height));
        rotateTabs.setSelect(0);
        updateOrbitRadius(minLevel);
        SettingsManager.getInstance().setGravitationHeightProgress(0);
        SettingsManager.getInstance().setGravitationLevelProgress(0);
        SettingsManager.getInstance().setGravitationRotateIndex(0);
    }

    /**
     * Leaves returnImage as it is, so the return button stays visible after the advanced view has
     * shown it.
     */
    private void showMainPanel() {
        mode = GravitationMode.MAIN;
        settingLayout.setVisibility(View.VISIBLE);
        defaultButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        advancedLayout.setVisibility(View.GONE);
    }

    /**
     * Switches views first, then stores the two slider positions and the rotation index.
     * submitMission reads the stored distance and height, not the live sliders.
     */
    private void saveSettings() {
        showMainPanel();
        SettingsManager.getInstance().setGravitationHeightProgress(heightSeekBar.getProgress());
        SettingsManager.getInstance().setGravitationLevelProgress(levelSeekBar.getProgress());
        SettingsManager.getInstance().setGravitationRotateIndex(rotateTabs.getSelectIndex());
    }

    /**
     * First step of the OK chain. For example, stored level progress 50 and height progress 40
     * give a horizontal distance of 20 + 5 = 25 and a rise height of 5 + 2 = 7. Rotation direction
     * comes from the live tab. Speed, ellipse inclination and eccentric wheel are fixed at 1, 10
     * and 70.
     */
    private void submitMission() {
        AckAiSetGravitationParam param = new AckAiSetGravitationParam();
        param.setRotateDirection(rotateTabs.getSelectIndex());
        param.setRotateSpeed(1);
        param.setHorizontalDistance(minLevel + SettingsManager.getInstance().getGravitationLevelProgress() / 10);
        param.setRiseHeight(minHeight + SettingsManager.getInstance().getGravitationHeightProgress() / 20);
        param.setEllipseInclinal(10);
        param.setEccentricWheel(70);
        // Tab 0 switches the camera to normal recording and tab 1 to a 5s timelapse, and both set
        // autoVideo to 1. These camera commands have empty callbacks and are sent before the
        // parameters, so the parameter send does not wait for them.
        if (videoTabs.getSelectIndex() == 0) {
            param.setAutoVideo(1);
            commandSender.onVoiceResult("normal_record", "record_mode", new ActionCallback() {
            });
        } else if (videoTabs.getSelectIndex() == 1) {
            param.setAutoVideo(1);
            commandSender.onVoiceResult("5s", "video_timelapse", new ActionCallback() {
            });
        } else if (videoTabs.getSelectIndex() == 0) {
            param.setAutoVideo(0);
        }
        // On success the chain moves on to reading the parameters back. On failure a toast shows
        // the set-parameter error and the chain stops.
        missionManager.sendGravitationParam(param, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    requestMissionInfo();
                } else {
                    String operationInfo = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_set_prameter_error);
                    X8ToastUtil.showToast(activity.getApplicationContext(), operationInfo, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Reloads both sliders, both labels and the rotation tab from stored settings, so moves made
     * on an earlier visit and not saved are dropped. For example, stored height progress 60 shows
     * 5 + 3 = 8.
     */
    private void showAdvancedPanel() {
        mode = GravitationMode.ADVANCED;
        returnImage.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        defaultButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        advancedLayout.setVisibility(View.VISIBLE);
        String operationInfo = UnitFormatter.formatHeight(minHeight + SettingsManager.getInstance().getGravitationHeightProgress() / 20, 0, true);
        heightValue.setText(operationInfo);
        heightSeekBar.setProgress(SettingsManager.getInstance().getGravitationHeightProgress());
        operationInfo = UnitFormatter.formatHeight(minLevel + SettingsManager.getInstance().getGravitationLevelProgress() / 10, 0, true);
        levelValue.setText(operationInfo);
        levelSeekBar.setProgress(SettingsManager.getInstance().getGravitationLevelProgress());
        rotateTabs.setSelect(SettingsManager.getInstance().getGravitationRotateIndex());
    }

    /**
     * Last step. On success, and only if navigator is set, it hands off through onSecond and
     * centres the orbit on the distance read back from the aircraft, not the slider value. On
     * failure a toast shows the start error.
     */
    private void startMission() {
        missionManager.startGravitation(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    if (navigator != null) {
                        navigator.onSecond();
                        activity.getMainPanelController().getMapView().getPointView().moveCamera(DroneHub.getInstance().getAircraft().getLatitude(),
                                DroneHub.getInstance().getAircraft().getLongitude(), mission.getHorizontalDistance(), DroneHub.getInstance().getAircraft().getHeading() + 90.0F);

                    }
                } else {
                    String operationInfo = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_start_error);
                    X8ToastUtil.showToast(activity.getApplicationContext(), operationInfo, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In MAIN, back leaves through navigator.onFirst. In ADVANCED, it returns to the main view
        // without saving.
        if (id == R.id.img_ai_gravitation_excute_return) {
            if (mode == GravitationMode.MAIN) {
                navigator.onFirst();
            } else {
                showMainPanel();
            }
        } else if (id == R.id.btn_ai_gravitation_excute_ok) {
            submitMission();
        } else if (id == R.id.btn_ai_gravitation_excute_advanced_setting) {
            showAdvancedPanel();
        } else if (id == R.id.btn_ai_gravitation_excute_default) {
            resetDefaults();
        } else if (id == R.id.btn_ai_gravitation_excute_save) {
            saveSettings();
        } else if (id == R.id.rl_ai_gravitation_excute_level_minus) {
            // Minus moves one unit (10 progress), clamps at 0 and redraws the orbit at once. For
            // example, progress 5 becomes 0, which is distance 20. The guard skips all of this
            // when the slider is already at 0.
            if (levelSeekBar.getProgress() != 0) {
                int progress = levelSeekBar.getProgress() - 10;
                progress = progress >= 0 ? progress : 0;
                levelSeekBar.setProgress(progress);
                levelSeekBar.setProgress(progress);
                updateOrbitRadius(minLevel + levelSeekBar.getProgress() / 10);
            }
        } else if (id == R.id.rl_ai_gravitation_excute_level_plus) {
            // Plus moves one unit and clamps at levelMaxProgress. For example, 95 becomes 100,
            // which is distance 30. The orbit is then redrawn from the clamped value.
            if (levelSeekBar.getProgress() != levelMaxProgress) {
                int progress = levelSeekBar.getProgress() + 10;
                progress = progress > levelMaxProgress ? levelMaxProgress : progress;
                levelSeekBar.setProgress(progress);
                updateOrbitRadius(minLevel + levelSeekBar.getProgress() / 10);
            }
        } else if (id == R.id.rl_ai_gravitation_excute_heigth_minus) {
            // Height steps are 20 progress, one unit, clamped at 0. Nothing on the map changes for
            // height.
            if (heightSeekBar.getProgress() != 0) {
                int progress = heightSeekBar.getProgress() - 20;
                progress = progress >= 0 ? progress : 0;
                heightSeekBar.setProgress(progress);
            }
        } else if (id == R.id.rl_ai_gravitation_excute_heigth_plus) {
            // Clamped at heightMaxProgress. For example, 90 becomes 100, which is height 10.
            if (heightSeekBar.getProgress() != heightMaxProgress) {
                int progress = heightSeekBar.getProgress() + 20;
                progress = progress > heightMaxProgress ? heightMaxProgress : progress;
                heightSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Supplies the two collaborators the click and callback paths depend on. missionManager serves
     * the send, read-back and start calls.
     */
    public void setControllers(TripleActionCallback navigator, ControlSender missionManager) {
        this.navigator = navigator;
        this.missionManager = missionManager;

    }
}
