/*
 * Drives the main top status bar. It binds the bar's views and then renders telemetry passed in
 * through its public update methods: speeds, height and distance, flight-phase text, the
 * control-mode label or colour, the gear, and the right-hand signal and battery view. Speed
 * updates cache the last position, which saveLostCoordinate shows and persists after a connection,
 * either on a reset or when a connect reports state flag 8. wasConnected, modeTag and gearTag
 * carry over between calls, so the gear set by switchFlightMode and the mode set by
 * updateModeLabel end up in the same "(mode | gear)" label. Clicks go to the MainTopBarListener,
 * which must be set before the settings, back or state views are tapped.
 */
package app.midaro.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8MainTopRightView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.widget.X8ToastUtil;

import app.ui.panel.BasePanel;
import app.ui.panel.MainTopBarListener;

import app.dialog2.ToastUtils;
import app.dialog2.RoundOutlineProvider;

import java.util.Locale;

import app.util2.AppLog;

import app.core.AppContextHolder;

import app.control2.CommandSender;

import app.callback.CmdResult;
import app.callback.ResultCallback;

import config.AppConfig;

import app.format.UnitFormatter;

import app.ui.PersistentToast;

import app.ack.AutoRelayHeart;
import app.ack.AutoFcBattery;
import app.ack.AutoFcHeart;
import app.ack.AutoFcRelayInfo;
import app.ack.AutoFcSignalState;
import app.ack.FlightStatus;

import app.core2.DroneHub;

public class MainTopBarPresenter  extends BasePanel implements View.OnClickListener {
	/**
	 * Most recent telemetry, replayed by refreshSpeedAndHeight; null until the first update
	 * arrives.
	 */
	private FlightStatus lastSpeedInfo = null;
	private ImageButton settingButton;// Settings
	private TextView vsText, hsText, heightText, distanceText, droneStateText, signalModeText;
	private X8MainTopRightView topRightView;
	private X8sMainActivity activity;
	private MainTopBarListener controlListener;
	private double latitude, longitude;
	private PersistentToast toast;
	private TextView latlngText;
	private View stateLayout;
	/**
	 * Set by a connect report and cleared by the back button; decides whether resetStatusDisplay
	 * reveals and saves the last cached coordinate.
	 */
	private boolean wasConnected = false;
	/**
	 * Despite its name, holds the last raw horizontal speed that triggered the speed prompt; it
	 * starts at 0, so the first non-zero speed under control model 20 shows the prompt.
	 */
	private float lastHeight;
	/**
	 * modeTag comes from the control type and gearTag from switchFlightMode, and both are joined
	 * into "(mode | gear)". gearTag starts empty, which suppresses the toast on the first gear
	 * report.
	 */
	private String modeTag = "", gearTag = "";

	public MainTopBarPresenter(View view) {
		super(view);
	}

	/**
	 * Sends obstacle avoidance value 0; a toast appears only when the command reports success, and
	 * every result is logged.
	 */
	private void onAvoidanceClosed() {
		CommandSender.getInstance().setObstacleAvoidance(0, new ResultCallback() {
			@Override
			public void onResult(CmdResult result, Object extra) {
				AppLog.info("mainTop", "\u5173\u95ed\u907f\u969c\u8fd4\u56de\uff1a" + result);
				if (result.success) {
					X8ToastUtil.showToast(context, R.string.x8s21_close_avoidance_tips, Toast.LENGTH_SHORT);
				}
			}
		});

	}
	private void setDroneStateText(int stringId) {
		this.droneStateText.setText(stringId);
	}

	/**
	 * Only the right button acts, and only if a listener has been set.
	 */
	private void showStopLiveDialog() {
		new DoubleButtonDialog(this.rootView.getContext(), getText(R.string.x8_controller_stop_live_title), getText(R.string.x8_controller_stop_live_content), new DoubleButtonDialog.ButtonClickListener() {
			public void onLeftClick() {}
			public void onRightClick() {
				if (controlListener != null) {
					controlListener.onStopLive();
				}
			}
		}).show();
	}

	/**
	 * Relies on views found in bindView, so bindView must run before this.
	 */
	@Override
	public void initViews() {
		this.settingButton.setOnClickListener(this);
		this.latlngText.setOnClickListener(this);
	}
	public void updateBattery(AutoFcBattery battery) {
		topRightView.setFcBattery( battery);
	}
	/**
	 * Only a connect is handled; false leaves the display untouched. Flight state 0 or 1 follows
	 * isCompassOk. With state flag 8 the cached coordinate is shown and saved, otherwise the
	 * coordinate text is hidden.
	 */
	public void onConnectionChanged(boolean connected) {
		if(connected) {
			if (DroneHub.getInstance().getAircraft().isCompassOk()) {
				AppConfig.getInstance().setFlightState(0);
			} else {
				AppConfig.getInstance().setFlightState(1);
			}
			if (DroneHub.getInstance().getAircraft().getStateFlag() == 8)
				saveLostCoordinate();
			else
				this.latlngText.setVisibility(View.GONE);
			wasConnected = true;
		}
	}

	/**
	 * Puts each readout into its placeholder and clears the state background. If a connect was
	 * seen since the last back click, the last cached position is shown and persisted.
	 */
	@SuppressLint("SetTextI18n")
	public void resetStatusDisplay() {
		this.topRightView.reset();
		this.vsText.setText("VS N/A");
		this.hsText.setText("HS N/A");
		this.signalModeText.setText("(N/A)");
		setDroneStateText(R.string.x8_fly_status_unconnect);
		this.stateLayout.setBackgroundColor(Color.TRANSPARENT);
		if (wasConnected) {
			saveLostCoordinate();
		}
	}

	/**
	 * With columnCount 5 the mode shows as "(mode | gear)" text, otherwise through colour. The
	 * phase then picks the status: grounded splits on takeoff capability, phase two is taking off,
	 * and flying splits on control model 7 or 8 (returning), 3 or phase four (landing), else
	 * flying. Model 20 tints speed and distance green. If no phase matches, the text and colours
	 * stay as they were.
	 */
	public void updateFlightStatus(AutoFcHeart heartbeat) {
		if (AppContextHolder.columnCount == 5) updateModeLabel(heartbeat);// Flight mode label text
		else updateModeColor(heartbeat);// Flight mode label color
		if (heartbeat.isFlightPhaseGrounded()) {
			if (heartbeat.isTakeOffCapable())setDroneStateText(R.string.x8_fly_status_can_fly);// Can take off
		else setDroneStateText(R.string.x8_fly_status_cannot_takeoff);// Cannot take off
			hsText.setTextColor(Color.WHITE);
			distanceText.setTextColor(Color.WHITE);
		} else if (heartbeat.isFlightPhaseTwo()) {
			setDroneStateText(R.string.x8_fly_status_taking);// Taking off
		} else if (heartbeat.isFlightPhaseFlying()) {
			if (heartbeat.getCtrlModel() == 7 || heartbeat.getCtrlModel() == 8)setDroneStateText(R.string.x8_fly_status_returning);// Returning
			else if (heartbeat.getCtrlModel() == 3 || heartbeat.isFlightPhaseFour())setDroneStateText(R.string.x8_fly_status_landing);// Landing
			else setDroneStateText(R.string.x8_fly_status_flying);// Flying
			if (heartbeat.getCtrlModel() == 20) {
				int greenColor = Color.parseColor("#04ED8A");
				hsText.setTextColor(greenColor);
				distanceText.setTextColor(greenColor);
			} else {
				hsText.setTextColor(Color.WHITE);
				distanceText.setTextColor(Color.WHITE);
			}
		}
	}
	public void updateSignal(AutoFcRelayInfo relayInfo) {
		this.topRightView.updateRemoteSignal(relayInfo);
	}
	public void setSignalVisible(boolean show) {
		this.topRightView.updatePhoneNetwork(show);
    }
	public void onEmptyUpdate(int counterType) {}
	public void setRightViewFlag(boolean hasWifi) {
		this.topRightView.set4gAvailable(hasWifi);
	}
	public void setControlListener(MainTopBarListener listener) {
		this.controlListener = listener;
		this.topRightView.setListener(listener);
	}
	public void setActivity(X8sMainActivity x8sMainActivity) {
		this.activity = x8sMainActivity;
	}
	/**
	 * Acts only when columnCount is 5. Modes 1, 2 and 3 map to gears C, S and N, and only mode 2
	 * sets sport mode; for example, modeTag "GPS" with mode 2 shows "(GPS | S)". Any other mode
	 * leaves the gear empty, which also mutes the next toast.
	 */
	public void switchFlightMode(int mode) {
		String modeText = "";
		String gear = "";
		if(AppContextHolder.columnCount!=5)return;
		if (mode == 1) {
			modeText = getText(R.string.x8s21_fly_mode_smooth_low).toString();
			DroneHub.getInstance().getAircraft().setSportMode(false);
			gear = "C";
		} else if (mode == 2) {
			modeText = getText(R.string.x8s21_fly_mode_sport_heigh).toString();
			DroneHub.getInstance().getAircraft().setSportMode(true);
			// Entering mode 2 while the counter state is non-zero also sends the avoidance-off
			// command.
			if(DroneHub.getInstance().getAircraft().counter.getState()!=0){
				onAvoidanceClosed();
			}
			gear = "S";
		} else if (mode == 3) {
			modeText = getText(R.string.x8s21_fly_mode_ordinary).toString();
			DroneHub.getInstance().getAircraft().setSportMode(false);
			gear = "N";
		}
		String labelText = String.format(Locale.getDefault(), "(%s | %s)", this.modeTag, gear);
		this.signalModeText.setText(labelText);
		// No toast for the first gear report
		if (!TextUtils.isEmpty(this.gearTag)) {
			ToastUtils.showToast(this.context, modeText, gear, 0);
		}
		AppLog.info("Gear", "current gear is " + mode);
		// Stored after the toast check so that the check sees the previous gear.
		this.gearTag = gear;
	}
	/**
	 * Settings, back and state taps call controlListener directly, so setControlListener must have
	 * run. Back also hides the coordinate and clears wasConnected, so a later reset won't show it
	 * again.
	 */
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.x8_ibtn_setting) {
			controlListener.onSettingClick();
		} else if (vid == R.id.ib_back) {
			this.latlngText.setVisibility(View.GONE);
			wasConnected = false;
			controlListener.onBackClick();
		} else if (vid == R.id.tv_top_disconnect_latlng) {
			copyLatLngToClipboard();
		} else if (vid == R.id.live_time_tv) {
			showStopLiveDialog();
		} else if (vid == R.id.layout_state) {
			controlListener.onStateClick();
		}
	}
	/**
	 * Copies whatever the coordinate text holds, which is the "lat,lng" string written by
	 * saveLostCoordinate; setActivity must have been called first.
	 */
	private void copyLatLngToClipboard() {
		ClipboardManager cm = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, this.latlngText.getText())); // Copy data into the clipboard
		X8ToastUtil.showToast(this.activity, this.activity.getApplicationContext().getString(R.string.x8_fly_status_disconnect_copy_latlng_of_clip), Toast.LENGTH_SHORT);
	}
	public void setRelayHeart(AutoRelayHeart relayHeart) {
		this.topRightView.setRelayHeart(relayHeart);
	}
	public void updateFcSignal(AutoFcSignalState fcSignalState) {
		this.topRightView.setFcSignal(fcSignalState);
	}

	/**
	 * Raw speeds are divided by 100.0f before formatting, so a raw vertical speed of 250 is
	 * formatted as 2.5; height and distance are passed unscaled. The position is cached here for
	 * saveLostCoordinate.
	 */
	@SuppressLint("SetTextI18n")
	public void updateSpeedAndHeight(FlightStatus speedInfo) {
		String heightSpeedMS = UnitFormatter.formatHeight(speedInfo.getHeight(), 1, false);
		String speedSpeedMS = UnitFormatter.formatSpeed(speedInfo.getVerticalSpeed() / 100.0f, 1, false);
		this.vsText.setText("VS " + speedSpeedMS);
		this.heightText.setText(heightSpeedMS);
		String totalDistanceSpeedMs = UnitFormatter.formatHeight(speedInfo.getDistance(), 1, false);
		// This local shadows the view field: this.hsText is the TextView, while hsText is the
		// formatted string that the prompt reuses.
		String hsText = UnitFormatter.formatSpeed(speedInfo.getHorizontalSpeed() / 100.0f, 1, false);
		this.hsText.setText("HS " + hsText);
		this.distanceText.setText(totalDistanceSpeedMs);
		this.lastSpeedInfo = speedInfo;
		this.latitude = speedInfo.getLatitude();
		this.longitude = speedInfo.getLongitude();
		// Cruise control speed display prompt
		AutoFcHeart home = DroneHub.getInstance().getAircraft().ensureHomeInfo();
		// The prompt checks the control model of the AutoFcHeart from ensureHomeInfo, not the
		// heartbeat given to updateFlightStatus. It repeats only when the raw speed changes, so
		// 300 followed by 300 prompts once.
		if (home != null) {
			if (home.getCtrlModel() == 20) {
				if (lastHeight != speedInfo.getHorizontalSpeed()) {
					lastHeight = speedInfo.getHorizontalSpeed();
					String speedPrompt = context.getString(R.string.x8d_cruise_forward_speed) + hsText;
					toast.show(speedPrompt);
				}
			}
		}
	}
	/**
	 * Re-renders the cached telemetry; does nothing before the first update.
	 */
	public void refreshSpeedAndHeight() {
		if (this.lastSpeedInfo != null) {
			updateSpeedAndHeight(this.lastSpeedInfo);
		}
	}

	/**
	 * Must run before initViews and every update method, because they dereference these fields.
	 * The state layout is clipped to a rounded outline of radius 8.0, and the PersistentToast
	 * built here is the one updateSpeedAndHeight shows.
	 */
	@Override
	public void bindView(View v) {
		this.contentView = v.findViewById(R.id.main_top_bars);
		this.settingButton = (ImageButton) v.findViewById(R.id.x8_ibtn_setting);
		this.vsText = (TextView) v.findViewById(R.id.tv_vs);
		this.hsText = (TextView) v.findViewById(R.id.tv_hs);
		this.heightText = (TextView) v.findViewById(R.id.tv_height);
		this.distanceText = (TextView) v.findViewById(R.id.tv_distance);
		this.droneStateText = (TextView) v.findViewById(R.id.tv_drone_state);
		this.signalModeText = (TextView) v.findViewById(R.id.tv_signal_mode);
		this.topRightView = (X8MainTopRightView) v.findViewById(R.id.main_top_right_view);
		this.latlngText = (TextView) v.findViewById(R.id.tv_top_disconnect_latlng);
		this.stateLayout = v.findViewById(R.id.layout_state);
		this.stateLayout.setOnClickListener(this);
		this.stateLayout.setOutlineProvider(new RoundOutlineProvider(8.0F));
		this.stateLayout.setClipToOutline(true);
		v.findViewById(R.id.ib_back).setOnClickListener(this);
		this.toast = new PersistentToast.Builder(this.context, Toast.LENGTH_SHORT).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setTextSize(13).setBackgroundRes(R.drawable.x8_img_tost_bg).build();
    }
	/**
	 * Used when columnCount isn't 5. Control types 1, 2 and 3 give ATTI, GPS and VPU text with
	 * danger, normal and warn colours; other types clear the text and leave the background
	 * transparent. Being grounded and unable to take off overrides the colour with danger.
	 */
	public void updateModeColor(AutoFcHeart heartbeat) {
		int flyTypeColor = R.color.transparent;
		String modeText = "";
		int finalColor;
		if (heartbeat.getCtrlType() == 1) {
			modeText = "(ATTI)";
			flyTypeColor = R.color.x8s21_danger_color;
		} else if (heartbeat.getCtrlType() == 2) {
			modeText = "(GPS)";
			flyTypeColor = R.color.x8s21_normal_color;
		} else if (heartbeat.getCtrlType() == 3) {
			modeText = "(VPU)";
			flyTypeColor = R.color.x8s21_warn_color;
		}
		finalColor = flyTypeColor;
		if (heartbeat.isFlightPhaseGrounded() && !heartbeat.isTakeOffCapable()) {
			finalColor = R.color.x8s21_danger_color;
		}
		this.signalModeText.setText(modeText);
		this.stateLayout.setBackgroundColor(this.context.getResources().getColor(finalColor));
	}
	/**
	 * Unlike updateModeColor, any heartbeat that cannot take off turns the background to danger,
	 * whether airborne or not. An unknown control type also keeps the previous modeTag instead of
	 * clearing it.
	 */
	public void updateModeLabel(AutoFcHeart heartbeat) {
		int flyTypeColor = R.color.transparent;
		if (heartbeat.getCtrlType() == 1) {
			this.modeTag = "ATTI";
			flyTypeColor = R.color.x8s21_danger_color;
		} else if (heartbeat.getCtrlType() == 2) {
			this.modeTag = "GPS";
			flyTypeColor = R.color.x8s21_normal_color;
		} else if (heartbeat.getCtrlType() == 3) {
			this.modeTag = "VPU";
			flyTypeColor = R.color.x8s21_warn_color;
		}
		int finalColor = flyTypeColor;
		if (!heartbeat.isTakeOffCapable()) {
			finalColor = R.color.x8s21_danger_color;
		}
		String labelText = String.format(Locale.getDefault(), "(%s | %s)", this.modeTag, this.gearTag);
		this.signalModeText.setText(labelText);
		this.stateLayout.setBackgroundColor(this.context.getResources().getColor(finalColor));
	}
	/**
	 * Joins the cached doubles, so 22.5 and 113.9 give "22.5,113.9"; before any telemetry both are
	 * 0.0. The same string is shown and saved through SPStoreManager under a fixed key, replacing
	 * the previous value.
	 */
	private void saveLostCoordinate() {
		String lostCoordinate = this.latitude + "," + this.longitude;
		this.latlngText.setText(lostCoordinate);
		this.latlngText.setVisibility(View.VISIBLE);
		SPStoreManager.getInstance().saveString("x8s21_drone_lost_coordinate", lostCoordinate);
	}
}
