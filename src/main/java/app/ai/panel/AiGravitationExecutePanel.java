/*
 * Drives the gravitation flight setup: a main view with recording-mode tabs and a start button,
 * and an advanced view with level and height sliders and rotation tabs whose values persist in
 * GalbeVanSettings. Start builds parameters from the stored slider progress and the live rotation
 * tab, sends them through commander, reads the parameters back, then starts gravitation; each step
 * runs from the previous step's success callback. On a successful start the lifecycle controller
 * is stopped and a circle sized by the returned horizontal distance is drawn around the aircraft.
 * setControllers must be called before any click, since clicks reach commander and controller.
 */
package app.ai.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8s21.widget.X8SeekBarView;
import com.briritor.app.x8d.widget.X8TabHost;
import com.briritor.widget.X8ToastUtil;

import app.ack.AckAiSetGravitationParam;
import app.ack.GravitationParamAck;
import app.midaro.settings.GalbeVanSettings;
import app.callback.ActionCallback;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.ui.panel.LifecycleCallback;

public class AiGravitationExecutePanel implements View.OnClickListener {


    private X8sMainActivity activity;

    /**
     * sender carries the recording-mode commands; commander carries the gravitation parameter,
     * read-back and start commands.
     */
    private SdkCommandSender sender;
    private ImageView returnImage;
    private TextView titleText;

    /**
     * 普通模式布局
     */
    private RelativeLayout settingLayout;

    /**
     * 录像模式选择
     * 0: record_mode normal_record
     * 1: video_timelapse 5s
     */
    private X8TabHost videoTabs;

    /**
     * 高级设置
     */
    private Button advancedButton;
    private Button okButton;
    private Button defaultButton;
    private Button saveButton;

    /**
     * 高级设置的线性布局
     */
    private LinearLayout advancedLayout;

    private TextView levelText;
    /**
     * Level slider: progress 0..maxLevelProgress (100) maps to baseLevel..30 in whole units, since
     * progress is integer-divided by 10; e.g. progress 47 gives 20 + 4 = 24.
     */
    private int baseLevel = 20;
    private int maxLevel = 30;
    private int maxLevelProgress = (30 - 20) * 10;
    private RelativeLayout levelMinus;
    private X8SeekBarView levelSeekBar;
    private RelativeLayout levelPlus;

    private TextView heightText;
    /**
     * Height slider: progress 0..maxHeightProgress (100) maps to baseHeight..10, one unit per 20
     * progress; e.g. progress 59 gives 5 + 2 = 7.
     */
    private int baseHeight = 5;
    private int maxHeight = 10;
    private int maxHeightProgress = (10 - 5) * 20;
    private RelativeLayout heightMinus;
    private X8SeekBarView heightSeekBar;
    private RelativeLayout heightPlus;

    /**
     * 旋转设置
     */
    private X8TabHost rotateTabs;
    /**
     * MAIN or ADVANCED; decides what the return button does.
     */
    private ViewMode mode = ViewMode.MAIN;
    private LifecycleCallback controller;
    private ControlSender commander;
    /**
     * Parameters read back after a successful set; startGravitation's callback takes the circle
     * size from it.
     */
    private GravitationParamAck target;
    private final View rootView;
    /**
     * Level slider callbacks: the label follows every progress change, but the map circle is
     * redrawn only when the slide stops.
     */
    private X8SeekBarView.OnSlideChangeListener levelSeekListener = new X8SeekBarView.OnSlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView seekBar, int progress) {

        }

        @Override
        public void onSlideStop(X8SeekBarView seekBar, int progress) {
            // progress / 10 is integer division before widening to float, so the level moves in
            // whole units, e.g. progress 99 gives 29.0, not 29.9.
            float level = baseLevel + progress / 10;
            updateGravitationLevel(level);
        }

        @Override
        public void onProgressChanged(X8SeekBarView seekBar, int progress) {
            String levelRes = UnitFormatter.formatHeight(baseLevel + progress / 10, 0, true);
            levelText.setText(levelRes);
        }
    };

    /**
     * Draws a circle on the map's AI overlay at the aircraft's current latitude and longitude,
     * with level as its size argument and the aircraft heading plus 90 degrees as the last
     * argument.
     */
    private void updateGravitationLevel(float level) {
        activity.getMapVideoController().getMapView().getAiOverlay().
                drawCircle(DroneHub.getInstance().getAircraft().getLatitude(),
                        DroneHub.getInstance().getAircraft().getLongitude(), level,
                        DroneHub.getInstance().getAircraft().getHeading() + 90.0F);
    }

    /**
     * Runs only after the set command succeeds. On a failed read nothing starts and no toast is
     * shown. target is assigned before startGravitation because its callback reads
     * target.getHorizontalDistance().
     */
    private void loadTargetData() {
        commander.getAiGravitationParams(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object target) {
                if (!result.success) {
                    return;
                }
                AiGravitationExecutePanel.this.target = (GravitationParamAck) target;
                startGravitation();
            }
        });
    }

    /**
     * Height slider callbacks only update the label; height changes never redraw the map.
     */
    private X8SeekBarView.OnSlideChangeListener heightSeekListener = new X8SeekBarView.OnSlideChangeListener() {
        @Override
        public void onSlideStart(X8SeekBarView seekBar, int progress) {

        }

        @Override
        public void onSlideStop(X8SeekBarView seekBar, int progress) {
        }

        @Override
        public void onProgressChanged(X8SeekBarView seekBar, int progress) {
            // Integer division by 20 gives whole units: progress 45 shows 5 + 2 = 7.
            String heightRes = UnitFormatter.formatHeight(baseHeight + progress / 20, 0, true);
            heightText.setText(heightRes);
        }
    };

    public AiGravitationExecutePanel(X8sMainActivity activity, View parent, SdkCommandSender sender) {
        this.activity = activity;
        this.sender = sender;
        // With attachToRoot true the inflater returns parent, so rootView is the parent and
        // initViews searches its subtree.
        rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_gravitation_excute_confirm_layout, (ViewGroup) parent, true);
        initViews(rootView);
        bindClicks();
    }

    /**
     * 设置点击响应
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

    /**
     * 初始化View
     *
     * @param view
     */
    private void initViews(View view) {
        returnImage = (ImageView) view.findViewById(R.id.img_ai_gravitation_excute_return);
        titleText = (TextView) view.findViewById(R.id.tv_ai_gravitation_excute_title);
        settingLayout = (RelativeLayout) view.findViewById(R.id.rl_gravitation_excute_setting);
        videoTabs = (X8TabHost) view.findViewById(R.id.x8_ai_gravitation_excute_videotape);
        // The recording tab starts at index 0 each time the panel is built; it is not restored
        // from settings.
        videoTabs.setSelect(0);
        advancedButton = (Button) view.findViewById(R.id.btn_ai_gravitation_excute_advanced_setting);
        okButton = (Button) view.findViewById(R.id.btn_ai_gravitation_excute_ok);
        defaultButton = (Button) view.findViewById(R.id.btn_ai_gravitation_excute_default);
        saveButton = (Button) view.findViewById(R.id.btn_ai_gravitation_excute_save);
        advancedLayout = (LinearLayout) view.findViewById(R.id.ll_gravitation_excute_advanced_setting);
        levelText = (TextView) view.findViewById(R.id.tv_ai_gravitation_excute_level);
        levelMinus = (RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_level_minus);
        levelSeekBar = (X8SeekBarView) view.findViewById(R.id.sb_ai_gravitation_excute_level);
        levelPlus = (RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_level_plus);
        heightText = (TextView) view.findViewById(R.id.tv_ai_gravitation_excute_height);
        heightMinus = (RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_heigth_minus);
        heightSeekBar = (X8SeekBarView) view.findViewById(R.id.sb_ai_gravitation_excute_heigth);
        heightPlus = (RelativeLayout) view.findViewById(R.id.rl_ai_gravitation_excute_heigth_plus);
        rotateTabs = (X8TabHost) view.findViewById(R.id.x8_ai_gravitation_excute_rotate);
    }

    /**
     * 重置高级设置为默认值
     */
    private void resetDefaults() {
        // Unlike slider edits, which persist only on Save, the defaults are written to
        // GalbeVanSettings at once. The labels get the plain resource strings, not formatted values.
        levelSeekBar.setProgress(0);
        levelText.setText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_level));
        heightSeekBar.setProgress(0);
        heightText.setText(rootView.getContext().getString(R.string.x8_ai_fly_gravitation_excute_advanced_setting_height));
        rotateTabs.setSelect(0);
        // The preview circle is redrawn at the base level to match the reset slider.
        updateGravitationLevel(baseLevel);

        GalbeVanSettings.getInstance().setGravitationHeightProgress(0);
        GalbeVanSettings.getInstance().setGravitationLevelProgress(0);
        GalbeVanSettings.getInstance().setGravitationRotateIndex(0);
    }

    /**
     * 从高级设置恢复到主界面
     */
    private void showMainMode() {
        mode = ViewMode.MAIN;
        // Default and Save belong to the advanced view only, and OK comes back; returnImage
        // visibility is left as it was.
        settingLayout.setVisibility(View.VISIBLE);
        defaultButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        advancedLayout.setVisibility(View.GONE);
    }

    /**
     * 保存高级设置，并恢复主界面
     */
    private void saveSettings() {
        // Switches views first, then stores the current slider and tab values; these stored values
        // are what submitParams later sends.
        showMainMode();
        GalbeVanSettings.getInstance().setGravitationHeightProgress(heightSeekBar.getProgress());
        GalbeVanSettings.getInstance().setGravitationLevelProgress(levelSeekBar.getProgress());
        GalbeVanSettings.getInstance().setGravitationRotateIndex(rotateTabs.getSelectIndex());
    }

    /**
     * 执行引力
     */
    private void submitParams() {
        // Level and height come from the saved progress in GalbeVanSettings, not the live sliders,
        // so advanced edits left without Save are not sent; the rotation is read from the tab
        // directly.
        AckAiSetGravitationParam param = new AckAiSetGravitationParam();
        param.setRotateDirection(rotateTabs.getSelectIndex());
        // Eccentric wheel, rotate speed and ellipse inclination are sent as fixed values.
        param.setEccentricWheel(1);
        // Integer division makes these whole units: saved level progress 30 gives 20 + 3 = 23,
        // saved height progress 40 gives 5 + 2 = 7.
        param.setHorizontalDistance(baseLevel + GalbeVanSettings.getInstance().getGravitationLevelProgress() / 10);
        param.setRiseHeight(baseHeight + GalbeVanSettings.getInstance().getGravitationHeightProgress() / 20);
        param.setRotateSpeed(10);
        param.setEllipseInclinal(70);

        // Tab 0 sends the normal record mode and tab 1 a 5s timelapse through sender, and both
        // turn auto video on; these record commands go out before the parameter command and their
        // results are not awaited.
        if (videoTabs.getSelectIndex() == 0) {
            param.setAutoVideo(1);
            sender.onVoiceResult("normal_record", "record_mode", new ActionCallback() {

            });
        } else if (videoTabs.getSelectIndex() == 1) {
            param.setAutoVideo(1);
            sender.onVoiceResult("5s", "video_timelapse", new ActionCallback() {

            });
        } else if (videoTabs.getSelectIndex() == 0) {
            param.setAutoVideo(0);
        }
        // On success the chain continues in loadTargetData; on failure a short toast reports the
        // set error and nothing else changes.
        commander.sendGravitationParam(param, new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    loadTargetData();
                } else {
                    String errorToast = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_set_prameter_error);
                    X8ToastUtil.showToast(activity.getApplicationContext(), errorToast, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 从主界面进入高级设置
     */
    private void showAdvancedMode() {
        // The advanced views are reloaded from the saved settings each time, so edits dropped by
        // Return do not reappear.
        mode = ViewMode.ADVANCED;
        returnImage.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        defaultButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        advancedLayout.setVisibility(View.VISIBLE);
        // Labels use the same integer-divided values the sliders will show, e.g. saved height
        // progress 100 gives 5 + 5 = 10.
        heightText.setText(UnitFormatter.formatHeight(baseHeight + GalbeVanSettings.getInstance().getGravitationHeightProgress() / 20, 0, true));
        heightSeekBar.setProgress(GalbeVanSettings.getInstance().getGravitationHeightProgress());
        levelText.setText(UnitFormatter.formatHeight(baseLevel + GalbeVanSettings.getInstance().getGravitationLevelProgress() / 10, 0, true));
        levelSeekBar.setProgress(GalbeVanSettings.getInstance().getGravitationLevelProgress());
        rotateTabs.setSelect(GalbeVanSettings.getInstance().getGravitationRotateIndex());
    }

    private void startGravitation() {
        // Last step of the start chain; target has already been set by loadTargetData.
        commander.startAiGravitation(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object data) {
                if (result.success) {
                    // Without a controller nothing here happens after a successful start.
                    if (controller != null) {
                        controller.onStop();
                        // The circle size comes from the read-back horizontal distance rather than
                        // from the local settings.
                        activity.getMapVideoController().getMapView().getAiOverlay().drawCircle(DroneHub.getInstance().getAircraft().getLatitude(),
                                DroneHub.getInstance().getAircraft().getLongitude(),
                                target.getHorizontalDistance(),
                                DroneHub.getInstance().getAircraft().getHeading() + 90.0F);
                    }
                } else {
                    String errorToast = rootView.getContext().getString(R.string.x8_ai_fly_gravitation_start_error);
                    X8ToastUtil.showToast(activity.getApplicationContext(), errorToast, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ai_gravitation_excute_return) {
            //返回
            if (mode == ViewMode.MAIN) {
                // In MAIN the return hands control back to the controller through onStart.
                controller.onStart();
            } else {
                // In ADVANCED it only switches back without saving; the next showAdvancedMode
                // reloads from settings.
                showMainMode();
            }

        } else if (id == R.id.btn_ai_gravitation_excute_ok) {
            //确认执行引力
            submitParams();
        } else if (id == R.id.btn_ai_gravitation_excute_advanced_setting) {
            //进入高级设置
            showAdvancedMode();
        } else if (id == R.id.btn_ai_gravitation_excute_default) {
            resetDefaults();
        } else if (id == R.id.btn_ai_gravitation_excute_save) {
            saveSettings();
        } else if (id == R.id.rl_ai_gravitation_excute_level_minus) {
            // Minus steps the level by 10 progress, one whole unit, clamped at 0, then redraws the
            // circle; e.g. 25 becomes 15, level 21.
            if (levelSeekBar.getProgress() != 0) {
                int sliderValue = levelSeekBar.getProgress() - 10 < 0 ? 0 : levelSeekBar.getProgress() - 10;
                levelSeekBar.setProgress(sliderValue);
                levelSeekBar.setProgress(sliderValue);
                updateGravitationLevel(baseLevel + levelSeekBar.getProgress() / 10);
            }

        } else if (id == R.id.rl_ai_gravitation_excute_level_plus) {
            // Plus clamps at maxLevelProgress: 95 becomes 100, level 30.
            if (levelSeekBar.getProgress() != maxLevelProgress) {
                int sliderValue = levelSeekBar.getProgress() + 10 > maxLevelProgress ? maxLevelProgress : levelSeekBar.getProgress() + 10;
                levelSeekBar.setProgress(sliderValue);
                updateGravitationLevel(baseLevel + levelSeekBar.getProgress() / 10);
            }
        } else if (id == R.id.rl_ai_gravitation_excute_heigth_minus) {
            // Height steps by 20, one whole unit, clamped to 0..maxHeightProgress; no map redraw
            // follows.
            if (heightSeekBar.getProgress() != 0) {
                int sliderValue = heightSeekBar.getProgress() - 20 < 0 ? 0 : heightSeekBar.getProgress() - 20;
                heightSeekBar.setProgress(sliderValue);
            }

        } else if (id == R.id.rl_ai_gravitation_excute_heigth_plus) {
            if (heightSeekBar.getProgress() != maxHeightProgress) {
                int sliderValue = heightSeekBar.getProgress() + 20 > maxHeightProgress ? maxHeightProgress : heightSeekBar.getProgress() + 20;
                heightSeekBar.setProgress(sliderValue);
            }
        }
    }

    /**
     * Must be called before the start or return buttons are used; both fields are read from click
     * and callback paths.
     */
    public void setControllers(LifecycleCallback controller, ControlSender commander) {
        this.controller = controller;
        this.commander = commander;
    }


    /**
     * 进入高级设置以及返回主菜单
     */
    public enum ViewMode {
        MAIN, ADVANCED
    }
}
