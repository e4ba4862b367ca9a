/*
 * Singleton that sends a batch of flight-controller queries from registerListeners, once its
 * senders have been handed in through setComponents or setSenders. Each query is sent only when
 * both sessionHandle and connection are non-null, and each reply reaches its own callback. Twelve
 * of the seventeen callbacks do nothing with their reply. The ones for the low-power option,
 * flight-controller parameters 3, 5 and 7 and the fly-mode status write successful results into
 * the aircraft held by DroneHub. setComponents must therefore run before registerListeners, or
 * every query is skipped without notice.
 */
package app.control2;

import app.ack.AckGetFcParam;
import app.ack.AckGetFcParam2;
import app.ack.AckGetFloatValue;
import app.ack.AckGetSensitivity;
import app.ack.FlyModeStatus;
import app.ack.IntStatusAck;
import app.ack.IntValueAck;
import app.ack.LowPowerOptAck;
import app.ack.StatusByteAck;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.core2.DroneHub;
import app.ack.AutoSetHomeInfo;

public class SdkListenerHub {
    private static final SdkListenerHub INSTANCE = new SdkListenerHub();

    /**
     * Checked for non-null before every query in registerListeners, although the queries
     * themselves go through connection.
     */
    private ControlSender sessionHandle;
    private CommandSender connection;
    private SdkCommandSender callbacks;

    private SdkListenerHub() {
    }

    public static SdkListenerHub getInstance() {
        return INSTANCE;
    }

    public void registerListeners() {


		// Every block below repeats the same two null checks, so with either field null the method
		// returns having sent nothing.
		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestFloatValue(new ResultCallback<AckGetFloatValue>() {
					@Override
					public void onResult(CmdResult result, AckGetFloatValue ack) {

					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestFcParam(new ResultCallback<AckGetFcParam>() {
					@Override
					public void onResult(CmdResult result, AckGetFcParam ack) {

					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestSensitivity(new ResultCallback<AckGetSensitivity>() {
					@Override
					public void onResult(CmdResult result, AckGetSensitivity ack) {

					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestSensitivityConfig(new ResultCallback<AckGetSensitivity>() {
					@Override
					public void onResult(CmdResult result, AckGetSensitivity ack) {

					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				// requestIntValue is issued again in the last block, so two int-value queries go
				// out per call; this callback ignores its reply.
				connection.requestIntValue(new ResultCallback<IntValueAck>() {
					@Override
					public void onResult(CmdResult result, IntValueAck ack) {

					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestLowPowerOption(new ResultCallback<LowPowerOptAck>() {
					@Override
					public void onResult(CmdResult result, LowPowerOptAck ack) {


						// Only a successful reply updates the aircraft; a failed one leaves the
						// previously stored low-power option in place.
						if (result.isSuccess()) {
							//低压选项
							DroneHub.getInstance().getAircraft().setLowPowerOption(ack.getOption());

						}
					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestFcParamFive(new ResultCallback<AckGetFcParam2>() {
					@Override
					public void onResult(CmdResult result, final AckGetFcParam2 ack) {


						if (result.isSuccess()) {
							// The replies for parameters 5, 3 and 7 share the AckGetFcParam2 type,
							// so each callback also checks the parameter id and ignores a
							// mismatch; e.g. a reply carrying id 3 that reaches this callback sets
							// nothing.
							if (ack.getParamId() == 5) {

								DroneHub.getInstance().getAircraft().setFcParamFive(ack.getValue());
							}
						}
					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestFcParamThree(new ResultCallback<AckGetFcParam2>() {
					@Override
					public void onResult(CmdResult result, AckGetFcParam2 ack) {


						if (result.isSuccess()) {
							if (ack.getParamId() == 3) {

								DroneHub.getInstance().getAircraft().setFcParamThree(ack.getValue());
							}
						}
					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestFcParamSeven(new ResultCallback<AckGetFcParam2>() {
					@Override
					public void onResult(CmdResult result, AckGetFcParam2 ack) {

						if (result.isSuccess()) {
							if (ack.getParamId() == 7) {

								DroneHub.getInstance().getAircraft().setFcParamSeven(ack.getValue());
							}
						}
					}
				});
			}

		}

		if (sessionHandle != null) {
			if (connection != null) {
				// This raw callback casts data to FlyModeStatus before the success check. Any
				// status other than 1 turns the mode off.
				connection.requestFlyModeStatus(new ResultCallback() {
					@Override
					public void onResult(CmdResult result, Object data) {
						FlyModeStatus ack = (FlyModeStatus) data;

						if (result.isSuccess()) {
							if (ack.getStatus() == 1) {
								DroneHub.getInstance().getAircraft().setFlyModeEnabled(true);
							} else {
								DroneHub.getInstance().getAircraft().setFlyModeEnabled(false);
							}


						}
					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				// requestStatusByte is also issued in a later, typed block, so two status-byte
				// queries go out per call, and neither callback stores the reply.
				connection.requestStatusByte(new ResultCallback() {
					@Override
					public void onResult(CmdResult result, Object data) {

					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestIntStatus(new ResultCallback<IntStatusAck>() {
					@Override
					public void onResult(CmdResult result, IntStatusAck ack) {


						// The success flag is read and discarded, so this reply changes no state.
						result.isSuccess();

					}
				});

			}


		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestStatusByte(new ResultCallback<StatusByteAck>() {
					@Override
					public void onResult(CmdResult result, StatusByteAck ack) {

						result.isSuccess();

					}
				});

			}


		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestAutoSetHomeInfo(new ResultCallback<AutoSetHomeInfo>() {
					@Override
					public void onResult(CmdResult result, AutoSetHomeInfo ack) {
						result.isSuccess();


					}
				});

			}


		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestSensitivityState(new ResultCallback<AckGetSensitivity>() {
					@Override
					public void onResult(CmdResult result, AckGetSensitivity ack) {

					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestSensitivitySetting(new ResultCallback<AckGetSensitivity>() {
					@Override
					public void onResult(CmdResult result, AckGetSensitivity ack) {


					}
				});
			}

		}


		if (sessionHandle != null) {
			if (connection != null) {
				connection.requestIntValue(new ResultCallback<IntValueAck>() {
					@Override
					public void onResult(CmdResult result, IntValueAck ack) {

						result.isSuccess();
					}
				});
			}

		}

    }

    /**
     * Stores the three references as given; passing null for sessionHandle or connection makes a
     * later registerListeners call send nothing.
     */
    public void setComponents(
            ControlSender sessionHandle,
            CommandSender connection,
            SdkCommandSender callbacks) {
        this.sessionHandle = sessionHandle;
        this.connection = connection;
        this.callbacks = callbacks;
    }

    /** The x8d screen's name for setComponents. */
    public void setSenders(ControlSender sessionHandle, CommandSender connection, SdkCommandSender callbacks) {
        setComponents(sessionHandle, connection, callbacks);
    }
}
