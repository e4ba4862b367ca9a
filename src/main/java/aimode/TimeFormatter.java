package aimode;

import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;

import app.ack.FlightStatus;
import app.ai.panel2.AiAutoPhotoPanel;
import app.ai.panel2.AiFollowPanel;
import app.ai.panel2.PointToPointPanel;
import app.ai.panel2.AiGravitationPanel;
import app.ai.panel2.AiSurroundPanel;
import app.ai.panel2.MissionParams;
import app.ai.panel2.AiFlightStatePanel;
import app.ai.panel2.AiSarPanel;
import app.ai.panel2.FixedWingExecutePanel;
import app.ai.panel2.FollowExecutePanel;
import app.ai.panel2.GalbeVanPanel;
import app.ai.panel2.HeadLockPanel;
import app.ai.panel2.TripodExecutePanel;
import app.callbacks.BooleanActionCallback;
import app.callbacks.ControlCallback;
import app.callbacks.FlagCallback;
import app.callbacks.PlaybackCallback;
import app.callbacks.ShowHideCallback;
import app.callbacks.StartStopCallback;
import app.callbacks.ToggleStateCallback;
import app.callbacks.PairCallback;
import app.callbacks.StartStopCallback2;
import app.callbacks.StateCallback;
import app.callbacks.ToggleCallback2;
import app.callbacks.VisibilityPanel;
import app.control2.CommandSender;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.listener2.ToggleListener;
import app.util2.AppLog;
import app.state.PointMissionState;
import app.state.PointSetState;
import app.state.RunState;
import app.state.TaskState;

/**
 * AI-mode host of the X8P flight screen (the X8P counterpart of ai.follow.AiFlightController):
 * holds the one execute page shown in the AI host view, starts it for the flow the screen picks,
 * forwards connection changes to it and gives the screen back when it ends.
 */
public class TimeFormatter {
    private static final String TAG = "TimeFormatter";
    /** Flight-state page types: take-off (landing and return home come in as landingState). */
    private static final int TYPE_TAKEOFF = 2;
    /** AI mode numbers of the AI list (see ai.mode.listener.AiPanelListener). */
    private static final int MODE_FOLLOW = 11;
    private static final int MODE_HEADING_LOCK = 12;
    private static final int MODE_FIXED_WING = 13;
    private static final int MODE_TRIPOD = 15;

    private final View container;
    private X8sMainActivity activity;
    private ToggleListener modeListener;
    private ControlSender flightDataManager;
    private CommandSender missionManager;
    private SdkCommandSender commander;
    private VisibilityPanel current;
    private boolean hidden;
    /** AI mode at the previous heartbeat; 1 is "no AI mode". */
    private int previousMode = 1;

    public TimeFormatter(View aiExecuteView, X8sMainActivity activity) {
        this.container = aiExecuteView;
        this.activity = activity;
    }

    public void setActivity(X8sMainActivity activity) {
        this.activity = activity;
    }

    public void setModeListener(ToggleListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setManagers(ControlSender flightDataManager, CommandSender missionManager) {
        this.flightDataManager = flightDataManager;
        this.missionManager = missionManager;
    }

    public void setCommander(SdkCommandSender commander) {
        this.commander = commander;
    }

    /** Running while an execute page is shown or the aircraft is in an AI mode. */
    public boolean isRunning() {
        return current != null || DroneHub.getInstance().getAircraft().getAiMode() != 1;
    }

    /** The AI host is visible unless the screen hid its panels. */
    public boolean isVisible() {
        return !hidden;
    }

    public void setHidden(boolean hide) {
        this.hidden = hide;
        // The line page stays over the map too: it hears of the swap (hide: the map goes big) itself.
        container.setVisibility(hide && !(current instanceof GalbeVanPanel) ? View.INVISIBLE : View.VISIBLE);
        if (current instanceof GalbeVanPanel) {
            ((GalbeVanPanel) current).onSwitchView(hide);
        }
    }

    /** A dropped link forces the page hidden (the flight-state page aborts its flight then). */
    public void setConnected(boolean connected) {
        if (current != null) {
            current.onConnectionChanged(connected);
        }
    }

    public void startTakeoffMode() {
        AiFlightStatePanel page = new AiFlightStatePanel(activity, container, TYPE_TAKEOFF);
        showFlightState(page);
    }

    /** landingState is the flight-state page type: 3 landing, 7/8/9 return home. */
    public void startLandMode(int landingState) {
        showFlightState(new AiFlightStatePanel(activity, container, landingState));
    }

    private void showFlightState(AiFlightStatePanel page) {
        page.setController(flightDataManager);
        page.setListener(new PairCallback() {
            @Override
            public void onPairResult(String result, boolean success) {
                finish();
                if (!success) {
                    activity.showMissionError(result != null, result);
                }
            }

            @Override
            public void onPairCancel() {
                finish();
            }
        });
        show(page);
    }

    /** Starts the execute page of an AI mode picked from the list. */
    public void startAiMode(int mode, long planId, int flag) {
        if (mode == MODE_HEADING_LOCK) {
            HeadLockPanel page = new HeadLockPanel(activity, container);
            page.setController(missionManager);
            page.setListener(new ToggleCallback2() {
                // The page calls onOff as it shows (the mode runs) and onOn once it has reset
                // (exit accepted or lock cancelled), then onToggle with the outcome.
                @Override
                public void onOn() {
                    finish();
                }

                @Override
                public void onOff() {
                    notifyMode(true);
                }

                @Override
                public void onToggle(boolean state) {
                }
            });
            show(page);
        } else if (mode == MODE_FIXED_WING) {
            FixedWingExecutePanel page = new FixedWingExecutePanel(activity, container);
            page.setTaskController(missionManager);
            page.setExecuteCallback(new StateCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnabled(boolean enabled) {
                    notifyMode(!enabled);
                }

                @Override
                public void onEnd() {
                    finish();
                }
            });
            show(page);
        } else if (mode == MODE_TRIPOD) {
            TripodExecutePanel page = new TripodExecutePanel(activity, container);
            page.setTaskController(missionManager);
            page.setExecuteCallback(new StartStopCallback2() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnable(boolean enabled) {
                    notifyMode(!enabled);
                }

                @Override
                public void onStop() {
                    finish();
                }
            });
            show(page);
        } else if (mode == MODE_LINE) {
            startLinePage(planId, flag);
        } else if (mode == MODE_FOLLOW) {
            startFollow(flag);
        } else if (!startModePage(mode, flag)) {
            AppLog.warn(TAG, "no execute page for AI mode " + mode + " plan " + planId + " flag " + flag);
            activity.restoreUiAfterMission();
        }
    }

    public void startFlightMode(int flightMode) {
        startAiMode(flightMode, -1L, 0);
    }

    public void executePlan(long id, int type, int executeType) {
        // The line page's own library (its history button): the open page loads the chosen line, as
        // the X8D AiFlightController.startGalbeVan does.
        if (current instanceof GalbeVanPanel) {
            ((GalbeVanPanel) current).reloadLine(id, executeType);
            return;
        }
        startAiMode(type, id, executeType);
    }

    /** The follow page, in the mode picked on the follow confirm (0 normal, 1 parallel, 2 lock-up). */
    public void startFollow(int followMode) {
        FollowExecutePanel page = new FollowExecutePanel(activity, container, followMode);
        page.setListener(runningUntilStop);
        show(page);
    }

    /** A page that reports running once its task starts and closes on stop (screw, follow). */
    private final StartStopCallback2 runningUntilStop = new StartStopCallback2() {
        @Override
        public void onStart() {
            notifyMode(true);
        }

        @Override
        public void onEnable(boolean enabled) {
        }

        @Override
        public void onStop() {
            finish();
        }
    };

    public void startMapMode() {
        startPointPage();
    }

    public void startPhotoMode() {
        startSarPage();
    }

    /** Opens the AI list again when no page is running. */
    public void showAiPanel() {
        if (current == null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    /** A menu action while a page runs asks it to leave through its exit dialog. */
    public void onMenuAction() {
        if (current instanceof AiFlightStatePanel) {
            ((AiFlightStatePanel) current).showExitDialog();
        } else if (current instanceof FixedWingExecutePanel) {
            ((FixedWingExecutePanel) current).showExitDialog();
        } else if (current instanceof TripodExecutePanel) {
            ((TripodExecutePanel) current).showExitDialog();
        }
    }

    /**
     * When the aircraft leaves an AI mode by itself (back to mode 1) the page is closed. The
     * flight-state page hears the mode the aircraft left take-off, landing or return home for (as
     * the x8d twin's exitPreviousMode): back to 1 completes it, another mode ends it.
     */
    public void onHeartbeat() {
        int mode = DroneHub.getInstance().getAircraft().getAiMode();
        if (current instanceof AiFlightStatePanel && mode != previousMode && isFlightStateMode(previousMode)) {
            ((AiFlightStatePanel) current).completeFromCode(mode);
        } else if (previousMode == MODE_LINE && mode != MODE_LINE && current instanceof GalbeVanPanel) {
            // The line page decides (as the X8D AiFlightController's line exit): another cycle, or
            // it ends with the mode entered as its event (1, back to manual: completed).
            ((GalbeVanPanel) current).onLineComplete(mode);
        } else if (previousMode != 1 && mode == 1 && current != null && !(current instanceof AiFlightStatePanel)) {
            finish();
        }
        previousMode = mode;
    }

    private static boolean isFlightStateMode(int mode) {
        return mode == 2 || mode == 3 || mode == 7 || mode == 8 || mode == 9 || mode == 20;
    }

    /** The aircraft's position and attitude go to the running page that shows them (as the x8d twin's updateFlightStatus). */
    public void onDroneData(FlightStatus status) {
        if (current instanceof HeadLockPanel && !hidden) {
            ((HeadLockPanel) current).updateAngleText(status);
        } else if (current instanceof AiFollowPanel && !hidden) {
            ((AiFollowPanel) current).onAttitudeUpdate(status);
        } else if (current instanceof MissionParams && !hidden) {
            ((MissionParams) current).onFlightData(status);
        } else if (current instanceof AiSurroundPanel && !hidden) {
            ((AiSurroundPanel) current).onDroneDataChanged(status);
        } else if (current instanceof AiGravitationPanel && !hidden) {
            ((AiGravitationPanel) current).onTelemetry(status);
        } else if (current != null && !hidden) {
            current.refreshState();
        }
        if (current instanceof GalbeVanPanel) {
            ((GalbeVanPanel) current).onStateUpdate();
        }
    }

    private void notifyMode(boolean on) {
        if (modeListener != null) {
            modeListener.onToggle(on);
        }
    }

    private void show(VisibilityPanel page) {
        if (current != null) {
            current.reset();
        }
        ((ViewGroup) container).removeAllViews();
        container.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        current = page;
        page.onShow();
    }

    private void finish() {
        if (current != null) {
            current.reset();
            current = null;
        }
        ((ViewGroup) container).removeAllViews();
        notifyMode(false);
        activity.restoreUiAfterMission();
    }
    /** True while the SAR execute page is the current page (the RC's dial then steps its focus). */
    public boolean isPanelActive() {
        return current instanceof AiSarPanel;
    }

    /** Steps the SAR page's focus bar one notch (true one way, false the other). */
    public void adjust(boolean step) {
        if (current instanceof AiSarPanel) {
            ((AiSarPanel) current).stepFocusSeekBar(step);
        }
    }

    private static final int MODE_SURROUND = 5;
    private static final int MODE_SCREW = 14;
    private static final int MODE_AERIAL_PHOTO = 16;
    private static final int MODE_GRAVITATION = 18;
    private static final int MODE_AUTO_PHOTO = 10;

    /**
     * The execute pages of the other AI modes the list starts by number (surround 5, auto photo 10
     * with its type in flag, screw 14, aerial photo 16, gravitation 18). Each page reports running
     * (the mode toggle) and closed (finish). False for a mode with no page here.
     */
    private boolean startModePage(int mode, int flag) {
        if (mode == MODE_SURROUND) {
            AiSurroundPanel page = new AiSurroundPanel(activity, container, PointMissionState.IDLE);
            page.setDataRequester(flightDataManager);
            page.setSurroundCallback(new StartStopCallback() {
                @Override
                public void onStart() {
                    finish();
                }

                @Override
                public void onEnable(boolean enabled) {
                }

                @Override
                public void onStop() {
                    notifyMode(true);
                }
            });
            show(page);
        } else if (mode == MODE_SCREW) {
            MissionParams page = new MissionParams(activity, container);
            page.setControlSender(flightDataManager);
            page.setListener(runningUntilStop);
            show(page);
        } else if (mode == MODE_AERIAL_PHOTO) {
            AiFollowPanel page = new AiFollowPanel(activity, container);
            page.bindMission(missionManager);
            page.setPanelListener(new ToggleStateCallback() {
                @Override
                public void onStateChanged(boolean enabled) {
                }

                @Override
                public void onShow() {
                    notifyMode(true);
                }

                @Override
                public void onHide() {
                    finish();
                }
            });
            show(page);
        } else if (mode == MODE_AUTO_PHOTO) {
            AiAutoPhotoPanel page = new AiAutoPhotoPanel(activity, container, RunState.IDLE, flag);
            page.setCallback(new PlaybackCallback() {
                @Override
                public void onPlay() {
                    notifyMode(true);
                }

                @Override
                public void onMute(boolean muted) {
                }

                @Override
                public void onStop() {
                    finish();
                }
            });
            show(page);
        } else if (mode == MODE_GRAVITATION) {
            AiGravitationPanel page = new AiGravitationPanel(activity, container, AiGravitationPanel.FollowState.IDLE);
            page.setFlyController(flightDataManager);
            page.setFlightCallback(commander);
            page.setPresenter(new FlagCallback() {
                @Override
                public void onFirst() {
                    finish();
                }

                @Override
                public void onSecond() {
                    notifyMode(true);
                }

                @Override
                public void onThird() {
                    finish();
                }

                @Override
                public void onFlag(boolean flag) {
                }
            });
            show(page);
        } else {
            return false;
        }
        return true;
    }

    /** The SAR page, opened from the screen's photo action. */
    private void startSarPage() {
        AiSarPanel page = new AiSarPanel(activity, container);
        page.setTaskConfig(missionManager);
        page.setCallback(new ShowHideCallback() {
            @Override
            public void onShow() {
                notifyMode(true);
            }

            @Override
            public void onChanged(boolean visible) {
            }

            @Override
            public void onHide() {
                finish();
            }
        });
        show(page);
    }

    /** The point-to-point page, opened from the screen's map action. */
    private void startPointPage() {
        PointToPointPanel page = new PointToPointPanel(activity, container, PointSetState.IDLE);
        page.setMissionManager(activity.getMainPanelController());
        page.setListener(new BooleanActionCallback() {
            @Override
            public void onState(boolean state) {
            }

            @Override
            public void onOpen() {
                notifyMode(true);
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        show(page);
    }

    private static final int MODE_LINE = 6;

    /**
     * The waypoint-line page, as the X8D AiFlightController starts it: a line type picked on the
     * line confirm (no plan id, flag the page type: 0 straight, 1 fly-point, 3 curve, 4 offline), or
     * a line chosen in the library (its id, page type 2, flag its execute type as the resume mode).
     * Its start reports running, its close finishes, and a finished line shows its tip.
     */
    private void startLinePage(long planId, int flag) {
        boolean stored = planId >= 0;
        GalbeVanPanel page = new GalbeVanPanel(activity, container, TaskState.IDLE, stored ? 2 : flag, planId,
                stored ? flag : 0);
        page.setFlyController(flightDataManager);
        page.setMissionController(commander);
        page.setListener(new ControlCallback() {
            @Override
            public void onStart() {
                notifyMode(true);
            }

            @Override
            public void onStop() {
                finish();
            }

            @Override
            public void onEnable(boolean completed) {
                activity.showMissionError(completed, activity.getString(R.string.x8_ai_fly_line_compelete_tip));
            }
        });
        show(page);
    }
}
