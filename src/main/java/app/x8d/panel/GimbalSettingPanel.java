/*
 * Runs the gimbal advanced-setup screen: bindView inflates it, and each onResume reads the gimbal
 * gain from the aircraft into the slider. Confirming the slider writes the gain back through the
 * CameraSender. The three-axis button sends zeroed motor parameters and, on success, hides the
 * screen and hands over to the tuning listener. The return button hides the screen and reports to
 * the back listener, and connection changes enable or disable the controls.
 */
package app.x8d.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8ValueSeakBarWithTip;

import app.ack.AckGimbalGain;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CameraSender;
import app.core2.DroneHub;
import app.ui.panel.GimbalActionListener;
import app.ui.panel.ToggleablePanel;
import app.ui.panel.TripleCallback;

/**
 * Gimbal advanced-setup panel with a return button, a gimbal gain slider
 * and a three-axis tuning button.
 */
public class GimbalSettingPanel extends ToggleablePanel {
	private ImageView returnButton;
	private Button threeAxisTuningButton;
	X8ValueSeakBarWithTip gimbalGainBar;
	private boolean wasConnected = false;
	private CameraSender gimbalPresenter;
	private TripleCallback backListener;
	private boolean dataLoaded = false;
	private GimbalActionListener tuningListener;

	// Reads the current gimbal gain from the aircraft when it is connected.
	private void syncGainFromDrone() {
		boolean Available = DroneHub.getInstance().getAircraft().isConnected();
		updateViewState(Available);
		if (Available && gimbalPresenter != null) {
			gimbalPresenter.requestGimbalGain(new ResultCallback() {
				@Override
				public void onResult(CmdResult cmdResult, Object output) {
					if (cmdResult.isSuccess()) {
						// The output is cast to AckGimbalGain, so the gain request must answer
						// with that type.
						AckGimbalGain gimbalGain = (AckGimbalGain) output;
						gimbalGainBar.setProgress(gimbalGain.getGain());
						gimbalGainBar.setImbConfirmEnable(false);
					}

				}
			});
		}
	}

	public GimbalSettingPanel(View rootView) {
		super(rootView);
	}

	/**
	 * The listeners use gimbalPresenter, backListener and tuningListener without null checks, so
	 * all three must be set before the controls are used.
	 */
	@Override
	public void initViews() {

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentView.setVisibility(View.GONE);
				backListener.onStop();
			}
		});

		threeAxisTuningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All motor parameters are zero here, and the screen hides only when the command
				// succeeds.
				gimbalPresenter.setMotorParams(0, 0.0f, 0.0f, 0.0f, new ResultCallback() {
					@Override
					public void onResult(CmdResult cmdResult, Object output) {
						if (cmdResult.success) {
							contentView.setVisibility(View.GONE);
							tuningListener.onThreeAxisTuning();
						}
					}
				});
			}
		});
		gimbalGainBar.setConfirmListener(new X8ValueSeakBarWithTip.ConfirmListener() {
			@Override
			public void onConfirm(float value) {

				if (DroneHub.getInstance().getAircraft().isConnected()) {
					// The int cast truncates the slider value, e.g. 37.8 is sent as 37. On success
					// the confirm control is turned off.
					gimbalPresenter.setGimbalGain((int) gimbalGainBar.getCurrentValue(), new ResultCallback() {
						@Override
						public void onResult(CmdResult cmdResult, Object output) {
							if (cmdResult.isSuccess()) {

								gimbalGainBar.setImbConfirmEnable(false);
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		readyFlag = false;
	}

	@Override
	public void onRelayChanged(boolean connected) {

		// Repeated notifications for the same state return early. wasConnected is recorded even while
		// not ready; onResume then re-reads the gain on its own.
		if (wasConnected == connected) return;
		wasConnected = connected;
		if (!readyFlag) return;
		updateViewState(connected);
		// dataLoaded is never cleared, so this path reads the gain at most once per panel.
		if (connected && !dataLoaded) {
			syncGainFromDrone();
			dataLoaded = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		readyFlag = true;
		syncGainFromDrone();
	}

	public void setGimbalPresenter(CameraSender controller) {
		gimbalPresenter = controller;
	}

	public void setBackListener(TripleCallback listener) {
		this.backListener = listener;
	}

	public void setTuningListener(GimbalActionListener listener) {
		this.tuningListener = listener;
	}

	/**
	 * The gain slider follows enabled alone, while the tuning button also needs isAvailable; when
	 * disabled, the button is dimmed to 0.4 alpha.
	 */
	public void updateViewState(boolean enabled) {
		gimbalGainBar.setViewEnable(enabled);
		boolean isConnect = DroneHub.getInstance().getAircraft().isAvailable();
		if (enabled && isConnect) {
			threeAxisTuningButton.setAlpha(1.0f);
			threeAxisTuningButton.setEnabled(true);
		} else {
			threeAxisTuningButton.setAlpha(0.4f);
			threeAxisTuningButton.setEnabled(false);
		}
	}

	@Override
	public void bindView(View rootView) {
		// attachToRoot true makes inflate return rootView, so contentView is the root itself.
		contentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8d_main_general_item_advanced_setup_layout,
				(ViewGroup) rootView, true);
		returnButton = (ImageView) contentView.findViewById(R.id.btn_return);
		gimbalGainBar = (X8ValueSeakBarWithTip) contentView.findViewById(R.id.vsb_gimbal_gain);
		threeAxisTuningButton = (Button) contentView.findViewById(R.id.x8_btn_three_axis_tuning);
	}
}
