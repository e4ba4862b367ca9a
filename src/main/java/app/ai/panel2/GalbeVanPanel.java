/*
 * Drives the route ("line") mission screen: the user edits waypoints on the map line view, or
 * loads a stored line, opens a settings overlay, starts the flight, and then watches progress,
 * repeated cycles and the finish. onShow inflates the layout and calls initViews, initListeners
 * and initMode, and initMode sets up the editing controls according to pageType while flyState is
 * IDLE. The next button opens the settings overlay, whose routeCallback marks the task RUNNING;
 * the following onStateUpdate promotes it to RUNNING2 and, while linesReady is false, reads the
 * route back from the aircraft through the RouteState steps in syncRoute. onLineComplete either
 * starts another cycle or resets the panel and notifies the ControlCallback. The cycle counters
 * are shared through SPStoreManager keys that onSecond, onLineFinished, onPointReached, onAction
 * and reset all read or write.
 */
package app.ai.panel2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8TorraTixActivity;
import com.briritor.app.x8p.ui.activity.X8sMainActivity;
import com.briritor.app.x8p.widget.CustomDoubleDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.widget.X8ToastUtil;

import app.state.AiRouteType;
import app.state.TaskState;

import x8.display.GalbevanParameter;

import app.callback.CmdResult;
import app.callbacks.ControlCallback;
import app.callbacks.PanelCallback;
import app.callbacks.TripleActionCallback;
import app.callbacks.VisibilityPanel;
import app.ack.FlyPointData;
import app.ack.PointInfo;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.core2.DroneHub;
import app.ui.CheckBoxDialog;
import app.format.UnitFormatter;
import app.mapconfig.MapConfigurator;
import app.overlay.PointListOverlay;
import app.overlay.RouteNodeOverlay;

import ai.mode.listener.AiTrackController;
import ai.mode.listener.MapVideoController;
import ai.mode.panel.GalbeVanDragHelper;

import app.flightmode.AircraftMode;
import app.map.MapType;
import app.control.DeviceState;
import app.errors.ErrorMessages;
import map.model.MapPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for every button it wires up, as the overlay listener of the map line
 * view (initMode), as the panel callback handed to both overlays, and as the tracking listener of
 * the telemetry panel (initListeners), so most of its public methods are entered from those
 * objects rather than from the owner.
 */
public class GalbeVanPanel extends VisibilityPanel
        implements View.OnClickListener, PanelCallback, AiTrackController.AiTrackListener {
    /**
     * Keys in SPStoreManager under which the cycle mode, the total number of cycles and the
     * current cycle are kept, so onAction and onPointReached can rebuild the cycle tip from stored
     * values and not only from the fields.
     */
    private static final String PREF_CYCLE_MODE = "cycleMode";
    private static final String PREF_TOTAL_CYCLE_SUM = "totalcyclesum";
    private static final String PREF_CUR_CYCLE_SUM = "curcyclesum";

    private X8sMainActivity mainActivity;
    /**
     * Set in onShow and cleared in reset; onSwitchView and onConnectionChanged do nothing while it
     * is false.
     */
    protected boolean active;
    private PointListOverlay renderer;
    private ControlCallback listener;
    /**
     * Holds the flight mode and speed for the route; flight mode 0 is the case in which the code
     * opens the Vc channel and shows the toggle, and getOrientation reports this value.
     */
    private GalbevanParameter pointStore = new GalbevanParameter();
    /**
     * Starts as VEDIO; initLineMode and loadHistoryLine overwrite it, and it decides whether
     * onPointCountChanged shows the add layout and whether the delete button asks for
     * confirmation.
     */
    private LineMode mode = LineMode.VEDIO;
    private TextView indexText;
    /**
     * Chooses the branch taken in initMode, initLineMode, getExitMessage and onSwitchView; only
     * values 0 and 1 cause a breakpoint to be written on exit, and value 4 ignores disconnection.
     */
    private int pageType;
    /**
     * Distance the value panel slides; it is refreshed from MapConfigurator each time the panel
     * opens, so hideValueContent animates back over the same distance it came in.
     */
    protected int slideOffset = MapConfigurator.panelSlideDistance;
    private TaskState flyState;
    private ImageView editButton;
    private ImageView addButton;
    private View addLayout;
    private View flagSmallLayout;
    private ImageView deleteButton;
    private int altitude;
    private ImageView toggleImage;
    private View valueContent;
    private ImageView historyButton;
    private CustomDoubleDialog deleteDialog;
    private CustomDoubleDialog routeExitDialog;
    /**
     * responseCount counts every point reply, failed or not, so it can reach the expected count
     * even when points are missing; actionCount does the same for action replies; reverseCount
     * counts how often the route was reversed in back-and-forth cycling and its parity gives the
     * direction.
     */
    private int responseCount;
    private int actionCount;
    private int reverseCount;
    /**
     * True once the route is known locally, either because it is being edited or because syncRoute
     * reached END; while it is false, every onStateUpdate calls syncRoute instead of updating
     * progress.
     */
    private boolean linesReady;
    private long lineId;
    private CheckBoxDialog historyDialog;
    private ImageView nextButton;
    private View nextBlank;
    /**
     * totalCycles and cycleIndex are the configured repetitions and the finished ones; cycleMode
     * is read back from SPStoreManager on each completion, and value 1 reverses the points.
     */
    private int totalCycles;
    private int cycleIndex;
    private int cycleMode;
    private X8AiTipWithCloseView tipView;
    private TextView tipText;
    private TextView actionTipText;
    /**
     * Last index passed to onPointReached; exitLine and onLineFinished store it as the line's
     * breakpoint.
     */
    private int reachedCount;
    /**
     * Point count reported by the first point reply; requestActions asks for this many actions and
     * onAction waits for this many replies.
     */
    private int routeCount;
    /**
     * Guards the slide animation so showing an already shown panel, or hiding a hidden one, does
     * not animate again.
     */
    private boolean panelShown;
    private RouteState routeState = RouteState.IDLE;
    private RouteNodeOverlay historyRenderer;

    /**
     * Value 1 makes loadHistoryLine start from the stored breakpoint instead of the first point.
     */
    private int resumeMode;

    private X8GalbeVanPointInfo lineInfo;
    private ControlSender flyController;
    private SdkCommandSender missionController;
    private ImageView followBackButton;
    /**
     * Alternates on each reconnection while idle: at 0 the mode command is sent and the flag
     * becomes 1, at 1 it only goes back to 0, so the command goes out on every other reconnection.
     */
    private int missionFlag = 0;
    /**
     * False while a reversed round of back-and-forth cycling is being flown; it changes how
     * progress is drawn and hides the action tip in onPointReached.
     */
    private boolean forwardDirection = true;
    private GalbeVanDragHelper surroundController;
    /**
     * routePoints collects the points read back from the aircraft, uniqueRoutePoints the ones
     * whose point of interest was not seen before, and routeActions the per-point actions;
     * requestFirstPoint clears all three.
     */
    private List<FlyPointData> routePoints = new ArrayList<>();
    private List<FlyPointData> uniqueRoutePoints = new ArrayList<>();
    private List<PointInfo> routeActions = new ArrayList<>();
    private boolean poiMode;
    /**
     * Receives the three actions of the settings overlay: the first only closes the panel, the
     * second switches the screen into flight, and the third closes the panel and leaves the route.
     */
    private TripleActionCallback routeCallback = new TripleActionCallback() {
        @Override
        public void onFirst() {
            closeValueContent();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onSecond() {
            hideValueContent(false);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            flyState = TaskState.RUNNING;
            historyButton.setVisibility(View.GONE);
            flagSmallLayout.setVisibility(View.VISIBLE);
            // Only flight mode 0 opens the Vc channel and shows the toggle, and then only in
            // fullscreen.
            if (pointStore.getFlightMode() == 0) {
                startVisionControl();
                updateToggleVisibility();
            }
            surroundController.setViewsVisible(false);
            // The line is shown and then cleared of its edit state before the aircraft starts
            // reporting progress.
            mainActivity.getMainPanelController().getMapView().getLineView().showLine();
            mainActivity.getMainPanelController().getMapView().getLineView().clear();
            totalCycles = renderer.getCycleCount();
            cycleMode = renderer.getCycleMode();
            if (totalCycles > 0 && cycleIndex == 0) {
                tipText.setText(getTextById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + cycleIndex + "/"
                        + totalCycles + ")");
                SPStoreManager.getInstance().saveInt(PREF_CYCLE_MODE, cycleMode);
            }
            SPStoreManager.getInstance().saveInt(PREF_TOTAL_CYCLE_SUM, totalCycles);
            SPStoreManager.getInstance().saveInt(PREF_CUR_CYCLE_SUM, cycleIndex);
        }

        @Override
        public void onThird() {
            closeValueContent();
            exitLine();
        }
    };

    /**
     * Keeps only the inputs; no view is looked up until onShow, so the controllers and listener
     * are expected to be set through their setters before the panel is shown or clicked.
     */
    public GalbeVanPanel(X8sMainActivity mainActivity, View view, TaskState flyState, int pageType, long lineId,
            int resumeMode) {
        super(view);
        this.mainActivity = mainActivity;
        this.flyState = flyState;
        this.pageType = pageType;
        this.lineId = lineId;
        this.resumeMode = resumeMode;
    }

    /**
     * The overlay is initialised into valueContent on every opening, with pageType as its index
     * and this panel as callback, and starts on page 0; the top buttons are hidden so they do not
     * overlap the panel.
     */
    private void showLineSettings() {
        valueContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        renderer.init(mainActivity, valueContent, missionController);
        renderer.setIndex(pageType);
        renderer.bindData(routeCallback, flyController, mainActivity.getMainPanelController(), pointStore, this);
        renderer.setPage(0);
        hideTopButtons();
        if (!panelShown) {
            panelShown = true;
            int offset = slideOffset = MapConfigurator.panelSlideDistance;
            // Slides valueContent from slideOffset to its layout position over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(valueContent, "translationX", new float[]{offset, 0.0F});
            animator.setDuration(300L);
            animator.start();
        }
    }

    /**
     * A null point leaves everything as it was; otherwise the single point is shown through the
     * node overlay, not the route settings overlay, in the same sliding container.
     */
    private void showPointValue(MapPoint point) {
        if (point == null) {
            return;
        }
        valueContent.setVisibility(View.VISIBLE);
        nextBlank.setVisibility(View.VISIBLE);
        hideTopButtons();
        historyRenderer.init(mainActivity, valueContent, pageType, point, mainActivity.getMainPanelController(), this);
        if (!panelShown) {
            panelShown = true;
            int offset = slideOffset = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(valueContent, "translationX", new float[]{offset, 0.0F});
            animator.setDuration(300L);
            animator.start();
        }
    }

    /**
     * The Vc toggle is visible only while the map is fullscreen.
     */
    private void updateToggleVisibility() {
        if (mainActivity.getMainPanelController().isFullscreen()) {
            toggleImage.setVisibility(View.VISIBLE);
        } else {
            toggleImage.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the unsaved-exit text by pageType; values 2 and 4, and any other value, get the
     * generic text.
     */
    private String getExitMessage() {
        int type = pageType;
        return type == 0 ? getTextById(R.string.x8_ai_fly_point_point_model_no_save_exit)
                : type == 1 ? getTextById(R.string.x8_ai_fly_point_vedio_model_no_save_exit)
                : type == 3 ? getTextById(R.string.x8_ai_fly_point_curve_model_no_save_exit)
                : getTextById(R.string.x8_ai_fly_point_no_save_exit);
    }

    /**
     * The toggle is deselected only after the close command succeeds, while telemetry tracking
     * stops at once, whatever the reply.
     */
    private void stopVisionControl() {
        flyController.closeVc((result, data) -> onVisionClosed(result, data));
        mainActivity.getTelemetryPanel().stopTracking();
    }

    /**
     * On success onVisionOpened selects the toggle and starts telemetry tracking; a failed reply
     * changes nothing.
     */
    private void startVisionControl() {
        flyController.openVc((result, data) -> onVisionOpened(result, data));
    }

    /**
     * Fixes the line mode and screen size per pageType. Value 2 only goes fullscreen and leaves
     * mode alone, so the mode loadHistoryLine read from the stored line stays in force, since
     * initMode calls loadHistoryLine first.
     */
    private void initLineMode() {
        int type = pageType;
        if (type == 0) {
            mode = LineMode.MAP;
            mainActivity.getMainPanelController().showFullscreen();
        } else if (type == 1) {
            mode = LineMode.VEDIO;
            mainActivity.getMainPanelController().restoreSmallScreen();
        } else if (type == 2) {
            mainActivity.getMainPanelController().showFullscreen();
        } else if (type == 3) {
            mode = LineMode.MAP;
            mainActivity.getMainPanelController().showFullscreen();
        } else if (type == 4) {
            mode = LineMode.MAP;
            mainActivity.getMainPanelController().showFullscreen();
        }
    }

    /**
     * Built once and reused; confirming only turns the line view's edit state off, and cancelling
     * does nothing.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_lines_delete_title);
            String content = rootView.getContext().getString(R.string.x8_ai_fly_lines_delete_content);
            deleteDialog = new CustomDoubleDialog(rootView.getContext(), title, content,
                    new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {}

                @Override
                public void onRightClick() {
                    mainActivity.getMainPanelController().getMapView().getLineView().setEditable(false);
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Confirming stops the line only if the task is still running when the button is pressed,
     * because flyState may have changed while the dialog was open.
     */
    private void showExitDialog() {
        if (routeExitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_route);
            String content = rootView.getContext().getString(R.string.x8_ai_fly_route_exit);
            routeExitDialog = new CustomDoubleDialog(rootView.getContext(), title, content,
                    new CustomDoubleDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {}

                @Override
                public void onRightClick() {
                    if (flyState == TaskState.RUNNING || flyState == TaskState.RUNNING2) {
                        stopLine();
                    }
                }
            });
        }
        routeExitDialog.show();
    }

    // Recomputes the heading of every point from the point before it (the first from the home point).
    private void updateBearings() {
        // Returns early without a controller or map view. With three points, point 0 gets the
        // angle from the map's center point to itself, point 1 the angle from point 0 and point 2
        // from point 1; all get yawMode 2 before the view refreshes and marks point 0 as running.
        MapVideoController controller = mainActivity.getMainPanelController();
        if (controller == null) {
            return;
        }
        if (controller.getMapView() == null) {
            return;
        }
        List<MapPoint> points = mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            MapPoint point = points.get(i);
            point.yawMode = 2;
            point.setAngle(i == 0 ? getAngle(controller.getMapView().getCenterPoint(), point)
                    : getAngle(points.get(i - 1), point));
        }
        controller.getMapView().getLineView().refresh();
        controller.getMapView().getLineView().setRunningPoint(0, true);
    }

    /**
     * Shares historyDialog with showOfflineTip, so whichever of the two builds it first supplies
     * the title and text shown by both afterwards.
     */
    private void showHistoryTip() {
        if (historyDialog == null) {
            String message = getTextById(R.string.x8_ai_fly_lines_route_history_dialog_tip) + "\n"
                    + getTextById(R.string.x8_ai_fly_lines_route_fly_carefully);
            historyDialog = new CheckBoxDialog(mainActivity, getTextById(R.string.x8_ai_fly_lines_route_history_dialog_title),
                    message, null);
        }
        historyDialog.show();
    }

    /**
     * Stops recording and photos, resets the panel, and for pageType 0 or 1 stores reachedCount as
     * the breakpoint of the line id kept in SPStoreManager, so a later resume can start there; the
     * listener is told last.
     */
    private void exitLine() {
        stopCameraRecord();
        stopCameraPhoto();
        reset();
        long savedLineId = SPStoreManager.getInstance().getLong("lineId");
        int type = pageType;
        if (type == 0 || type == 1) {
            X8GalbeVanPointInfoHelper.getIntance().updatelineBreakPoint(reachedCount, savedLineId);
        }
        ControlCallback listener = this.listener;
        if (listener != null) {
            listener.onStop();
        }
    }

    private void showDistanceLimit() {
        String title = getTextById(R.string.x8_ai_line_history_disable_excute);
        // Builds a new dialog on every call, with the height limit formatted by UnitFormatter
        // inside the message.
        String message = String.format(getTextById(R.string.x8_ai_line_history_disable_excute_message),
                UnitFormatter.formatHeight(1000.0F, 1, false));
        new CheckBoxDialog(mainActivity, title, message, null).show();
    }

    /**
     * Hides the next, back and small flag buttons while a side panel covers them.
     */
    private void hideTopButtons() {
        nextButton.setVisibility(View.GONE);
        followBackButton.setVisibility(View.GONE);
        flagSmallLayout.setVisibility(View.GONE);
    }

    /**
     * A new dialog each time; only confirming leaves the route.
     */
    private void showNoSaveDialog() {
        new CustomDoubleDialog(rootView.getContext(), getTextById(R.string.x8_ai_fly_point_no_save_exit_title),
                getExitMessage(), new CustomDoubleDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {}

            @Override
            public void onRightClick() {
                exitLine();
            }
        }).show();
    }

    private void showOfflineTip() {
        if (historyDialog == null) {
            String message = getTextById(R.string.x8_ai_fly_lines_route_offline_dialog_tip) + "\n"
                    + getTextById(R.string.x8_ai_fly_lines_route_fly_carefully);
            historyDialog = new CheckBoxDialog(mainActivity, getTextById(R.string.x8_ai_fly_lines_route_offline_dialog_title),
                    message, null);
        }
        historyDialog.show();
    }

    /**
     * Passes true so the next button comes back once the panel has slid away.
     */
    private void closeValueContent() {
        hideValueContent(true);
    }

    private void stopCameraPhoto() {
        missionController.stopPhoto((result, data) -> onStopPhotoResult(result, data));
    }

    // Keeps each point of interest only once.
    private void addUniquePoi(FlyPointData point) {
        if (point.hasPoi()) {
            // Points of interest match only when latitude, longitude and altitude are exactly
            // equal, and the first point carrying a given one is the one kept.
            for (FlyPointData existing : uniqueRoutePoints) {
                if (existing.getPoiLatitude() == point.getPoiLatitude()
                        && existing.getPoiLongitude() == point.getPoiLongitude()
                        && existing.getPoiAltitude() == point.getPoiAltitude()) {
                    return;
                }
            }
            uniqueRoutePoints.add(point);
        }
    }

    private void stopCameraRecord() {
        missionController.stopRecord((result, data) -> onStopRecordResult(result, data));
    }

    /**
     * Clears the counters and all three lists before asking for point 0, because the first reply
     * carries the number of points to request next.
     */
    private void requestFirstPoint() {
        responseCount = 0;
        actionCount = 0;
        routePoints.clear();
        routeActions.clear();
        uniqueRoutePoints.clear();
        flyController.getLinePoint(0, (result, point) -> onFirstPoint(result, point));
    }

    private void requestPoints(int count) {
        // Asks for indices 1 to count-1, and each callback carries count; with 5 points, four
        // requests go out and responseCount goes from 1 after the first point to 5 when all have
        // answered.
        for (int index = 1; index < count; index++) {
            flyController.getLinePoint(index,
                    (result, point) -> onPoint(count, result, point));
        }
    }

    @SuppressLint("SetTextI18n")
    private void requestActions() {
        // Asks for the action of every point from 0 to routeCount-1; replies may arrive in any
        // order, so onAction sorts them.
        for (int index = 0; index < routeCount; index++) {
            flyController.getLinePointAction(index,
                    (result, action) -> onAction(result, action));
        }
    }

    private void setMissionMode() {
        // Acts only while idle, and missionFlag makes it send the mode command on every other
        // call; the reply is ignored.
        if (flyState == TaskState.IDLE) {
            if (missionFlag == 0) {
                missionFlag = 1;
                mainActivity.getFlightDataManager().sendVcMode((result, data) -> ignoreModeResult(result, data),
                        AircraftMode.VCM_MISSION.ordinal());
            } else {
                missionFlag = 0;
            }
        }
    }

    /**
     * Delegates to the line view, so the map view must exist when it is called.
     */
    private float getAngle(MapPoint from, MapPoint to) {
        return mainActivity.getMainPanelController().getMapView().getLineView().angleBetween(from, to);
    }

    // Reads the running route back from the aircraft: first the points, then their actions.
    private void syncRoute() {
        // Steps IDLE to FIRST to ALL to ALL_VALUE to END. FIRST, ALL_VALUE and END do nothing, so
        // requests are not repeated while replies are pending; a failed first point or an
        // incomplete point set returns to IDLE to start over, and incomplete actions return to ALL
        // so only actions are asked for again.
        RouteState state = this.routeState;
        if (state == RouteState.IDLE) {
            this.routeState = RouteState.FIRST;
            requestFirstPoint();
        } else if (state == RouteState.ALL) {
            this.routeState = RouteState.ALL_VALUE;
            actionCount = 0;
            routeActions.clear();
            requestActions();
        }
    }

    private void openHistory() {
        // Opens the history activity for a result, with this panel's request code.
        Intent intent = new Intent(mainActivity, X8TorraTixActivity.class);
        mainActivity.startActivityForResult(intent, 1000002);
    }

    private void loadHistoryLine() {
        // Uses 1 for the latitude query when the device info reports AMap and 0 otherwise, then
        // stops if no line is stored under lineId.
        int mapKind = DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0;
        if ((lineInfo = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(lineId)) == null) {
            return;
        }
        List<X8GalbeVanPointLatlngInfo> latlngs = X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(mapKind, lineId);
        String breakpoint = lineInfo.getBreakpoint();
        // A missing breakpoint counts as 0; a stored text that is not a number makes
        // Integer.valueOf throw.
        int breakIndex = Integer.valueOf(breakpoint == null ? "0" : breakpoint);
        int startIndex;
        // Resuming needs resumeMode 1 and a breakpoint inside the list. With breakpoint "3" and 6
        // stored points, startIndex is 2, so stored points 2 to 5 are drawn; a breakpoint of 0 or
        // of 6 or more restarts from point 0.
        if (resumeMode == 1 && breakIndex > 0 && breakIndex < latlngs.size()) {
            startIndex = breakIndex - 1;
        } else {
            startIndex = 0;
        }
        pointStore.setFlightMode(lineInfo.getType());
        pointStore.setSpeed(lineInfo.getSpeed());
        int runByMapOrVedio = lineInfo.getRunByMapOrVedio();
        // A stored value of 1 replays the line in VEDIO mode, any other value in MAP mode;
        // point.mapPoint records the same choice per point.
        if (runByMapOrVedio == 1) {
            mode = LineMode.VEDIO;
        } else {
            mode = LineMode.MAP;
        }
        List<MapPoint> points = new ArrayList<>();
        List<MapPoint> poiPoints = new ArrayList<>();
        for (int index = startIndex; index < latlngs.size(); index++) {
            MapPoint point = new MapPoint();
            X8GalbeVanPointLatlngInfo info = latlngs.get(index);
            // Renumbers from the resume position: with startIndex 2, the point stored with number
            // 2 becomes index 1.
            point.index = info.getNumber() + 1 - startIndex;
            point.latitude = info.getLatitude();
            point.longitude = info.getLongitude();
            point.altitude = info.getAltitude();
            point.yawMode = lineInfo.getType();
            point.pointType = info.getGimbalPitch();
            point.action = info.getPointActionCmd();
            point.rotation = info.getRoration();
            point.mapPoint = runByMapOrVedio == 0;
            // A point has a point of interest when any of its three coordinates is non-zero; equal
            // points of interest are drawn once but every waypoint keeps a reference to its own
            // copy.
            if (info.getAltitudePOI() != 0 || info.getLatitudePOI() != 0.0 || info.getLongitudePOI() != 0.0) {
                MapPoint poi = new MapPoint();
                poi.latitude = info.getLatitudePOI();
                poi.longitude = info.getLongitudePOI();
                poi.altitude = info.getAltitudePOI();
                poi.isInterestPoint = true;
                boolean found = false;
                for (MapPoint existing : poiPoints) {
                    if (poi.latitude == existing.latitude && poi.longitude == existing.longitude
                            && poi.altitude == existing.altitude) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    poiPoints.add(poi);
                }
                point.interestPoint = poi;
            }
            // The stored yaw is applied only in VEDIO mode, and the flight mode then overrides it:
            // type 0 forces angle 0 and type 2 recomputes it from the previous point, or from the
            // map's center point for the first drawn point.
            if (mode == LineMode.VEDIO) {
                point.setAngle(info.getYaw());
            }
            if (lineInfo.getType() == 0) {
                point.angle = 0.0F;
            } else if (lineInfo.getType() == 2) {
                point.angle = index == startIndex
                        ? getAngle(mainActivity.getMainPanelController().getMapView().getCenterPoint(), point)
                        : getAngle(points.get(index - startIndex - 1), point);
            }
            points.add(point);
        }
        mainActivity.getMainPanelController().getMapView().getLineView().drawPoints(points, poiPoints);
        // Flight mode 0 resets the line view after drawing, any other mode hides all overlays.
        if (pointStore.getFlightMode() != 0) {
            mainActivity.getMainPanelController().getMapView().getLineView().hideAll();
        } else {
            mainActivity.getMainPanelController().getMapView().getLineView().reset();
        }
        // When the line view reports ready after drawing, the route cannot be started: the next
        // button is disabled and the limit dialog explains why.
        if (mainActivity.getMainPanelController().getMapView().getLineView().isReady()) {
            nextButton.setEnabled(false);
            showDistanceLimit();
        }
    }

    /**
     * The same listener serves all buttons, and the map view gets a provider that always reports
     * AI_LINE, which reset later replaces with null.
     */
    private void initListeners() {
        followBackButton.setOnClickListener(this);
        nextBlank.setOnClickListener(this);
        editButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        mainActivity.getMainPanelController().getMapView().setMapView(() -> getAiMode());
        mainActivity.getTelemetryPanel().setListener(this);
    }

    /**
     * Called from onShow after panelView is assigned; the Vc toggle starts selected, and both
     * overlays and the drag helper are created fresh for each show.
     */
    private void initViews(View view) {
        followBackButton = (ImageView) view.findViewById(R.id.img_ai_follow_back);
        tipText = (TextView) view.findViewById(R.id.img_ai_p2p_tip);
        tipView = (X8AiTipWithCloseView) view.findViewById(R.id.v_content_tip);
        nextButton = (ImageView) view.findViewById(R.id.img_ai_follow_next);
        historyButton = (ImageView) view.findViewById(R.id.img_ai_line_history);
        editButton = (ImageView) view.findViewById(R.id.img_ai_line_edit);
        addButton = (ImageView) view.findViewById(R.id.img_ai_line_add);
        addLayout = view.findViewById(R.id.rl_ai_line_add);
        indexText = (TextView) view.findViewById(R.id.tv_ai_line_index);
        actionTipText = (TextView) view.findViewById(R.id.rl_action_tip1);
        deleteButton = (ImageView) view.findViewById(R.id.img_ai_line_delete);
        toggleImage = (ImageView) view.findViewById(R.id.img_vc_targgle);
        toggleImage.setSelected(true);
        toggleImage.setOnClickListener(this);
        // flagSmallLayout is looked up in panelView, which onShow assigns before it calls
        // initViews.
        flagSmallLayout = panelView.findViewById(R.id.rl_flag_small);
        flagSmallLayout.setOnClickListener(this);
        valueContent = rootView.findViewById(R.id.x8_main_ai_line_point_value_content);
        nextBlank = rootView.findViewById(R.id.x8_main_ai_line_next_blank);
        renderer = new PointListOverlay();
        historyRenderer = new RouteNodeOverlay();
        surroundController = new GalbeVanDragHelper((RelativeLayout) view.findViewById(R.id.rl_x8_ai_surround),
                (ImageView) view.findViewById(R.id.img_interest_point), (TextView) view.findViewById(R.id.tv_tip));
        // Dragging the point-of-interest marker reports screen coordinates, which onDragMove turns
        // into a point of interest on the line view.
        surroundController.setListener((x, y) -> onDragMove(x, y));
        initMode(view);
    }

    private void initMode(View view) {
        // Without a line view nothing is configured and the panel keeps the layout defaults.
        if (mainActivity.getMainPanelController().getMapView().getLineView() == null) {
            return;
        }
        mainActivity.getMainPanelController().getMapView().getLineView().setOverlayListener(this);
        // The editor takes the map's taps, marker clicks and drags from here until reset's hideLine.
        mainActivity.getMainPanelController().getMapView().getLineView().clearLine();
        // While idle, each pageType sets a flight mode (1, 2, none, 0, 1 for values 0 to 4), its
        // controls and tips, and empties the line view; value 2 instead loads the stored line.
        // Edit and delete start disabled when no point is selected, and next stays disabled until
        // onPointCountChanged sees two points.
        if (flyState == TaskState.IDLE) {
            int type = pageType;
            if (type == 0) {
                pointStore.setFlightMode(1);
                nextButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                if (mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size() <= 0) {
                    editButton.setEnabled(false);
                    deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    deleteButton.setAlpha(0.2F);
                }
                editButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setTipText(getTextById(R.string.x8_ai_fly_lines_map_select_tip));
                tipView.show();
                nextButton.setEnabled(false);
                addLayout.setVisibility(View.GONE);
                view.findViewById(R.id.img_interest_point).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                mainActivity.getMainPanelController().getMapView().getLineView().removeAll();
                mainActivity.getMainPanelController().getMapView().getLineView().setMapSelectMode(true);
                mainActivity.getMainPanelController().getMapView().getLineView().setLineEditable(true);
                surroundController.setViewsVisible(false);
            } else if (type == 1) {
                pointStore.setFlightMode(2);
                nextButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                if (mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size() <= 0) {
                    editButton.setEnabled(false);
                    deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    deleteButton.setAlpha(0.2F);
                }
                tipView.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
                tipView.setTipText(getTextById(R.string.x8_ai_fly_lines_vedio_select_tip));
                tipView.show();
                nextButton.setEnabled(false);
                editButton.setVisibility(View.GONE);
                mainActivity.getMainPanelController().getMapView().getLineView().removeAll();
                mainActivity.getMainPanelController().getMapView().getLineView().setMapSelectMode(false);
                mainActivity.getMainPanelController().getMapView().getLineView().setLineEditable(true);
            } else if (type == 2) {
                nextButton.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                toggleImage.setVisibility(View.GONE);
                historyButton.setVisibility(View.VISIBLE);
                showHistoryTip();
                loadHistoryLine();
            } else if (type == 3) {
                pointStore.setFlightMode(0);
                nextButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                if (mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size() <= 0) {
                    editButton.setEnabled(false);
                    deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    deleteButton.setAlpha(0.2F);
                }
                editButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setTipText(getTextById(R.string.x8_ai_fly_lines_map_select_tip));
                tipView.show();
                nextButton.setEnabled(false);
                addLayout.setVisibility(View.GONE);
                view.findViewById(R.id.img_interest_point).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                mainActivity.getMainPanelController().getMapView().getLineView().removeAll();
                mainActivity.getMainPanelController().getMapView().getLineView().setMapSelectMode(true);
                mainActivity.getMainPanelController().getMapView().getLineView().setLineEditable(true);
            } else if (type == 4) {
                pointStore.setFlightMode(1);
                nextButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                if (mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size() <= 0) {
                    editButton.setEnabled(false);
                    deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                    deleteButton.setAlpha(0.2F);
                }
                editButton.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                tipView.setTipText(getTextById(R.string.x8_ai_fly_lines_map_select_tip));
                tipView.show();
                nextButton.setEnabled(false);
                addLayout.setVisibility(View.GONE);
                view.findViewById(R.id.img_interest_point).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
                mainActivity.getMainPanelController().getMapView().getLineView().removeAll();
                mainActivity.getMainPanelController().getMapView().getLineView().setMapSelectMode(true);
                mainActivity.getMainPanelController().getMapView().getLineView().setLineEditable(true);
                tipText.setText(getTextById(R.string.x8_ai_fly_lines_route_offline_dialog_title));
                showOfflineTip();
                surroundController.setViewsVisible(false);
            }
            // The editing route is local, so onStateUpdate will not try to read one back.
            linesReady = true;
            initLineMode();
        } else {
            // Any non-idle state means a route is already flying: editing controls are hidden and
            // linesReady is cleared so the next onStateUpdate reads the route back.
            nextButton.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            actionTipText.setVisibility(View.GONE);
            linesReady = false;
        }
    }

    /**
     * Counts as the first response, takes the flight mode from the line type, and asks for the
     * rest before recording routeCount; requestPoints uses its own argument, so that order has no
     * effect. A failure sets IDLE so the next state update asks again.
     */
    private void onFirstPoint(CmdResult result, FlyPointData point) {
        if (result.isSuccess()) {
            responseCount++;
            pointStore.setFlightMode(point.getLineType());
            if (pointStore.getFlightMode() == 0) {
                startVisionControl();
                updateToggleVisibility();
            }
            routePoints.add(point);
            addUniquePoi(point);
            requestPoints(point.getCount());
            routeCount = point.getCount();
        } else {
            routeState = RouteState.IDLE;
        }
    }

    /**
     * Every reply counts, including failures, so completion is detected even when some points
     * failed; only when all count points arrived are they sorted and drawn and the state advanced
     * to ALL, otherwise it falls back to IDLE and the whole read starts over.
     */
    private void onPoint(int count, CmdResult result, FlyPointData point) {
        responseCount++;
        if (result.isSuccess()) {
            routePoints.add(point);
            addUniquePoi(point);
        }
        if (responseCount == count) {
            if (routePoints.size() == count) {
                Collections.sort(routePoints);
                mainActivity.getMainPanelController().getMapView().getLineView()
                        .drawLines(routePoints, uniqueRoutePoints);
                if (pointStore.getFlightMode() != 0) {
                    mainActivity.getMainPanelController().getMapView().getLineView().hideAll();
                } else {
                    mainActivity.getMainPanelController().getMapView().getLineView().reset();
                }
                routeState = RouteState.ALL;
            } else {
                routeState = RouteState.IDLE;
            }
        }
    }

    /**
     * Completes the same way as onPoint: when every action arrived they are sorted and drawn, the
     * line is shown, the cycle tip is rebuilt from the stored values when a total is stored, and
     * linesReady stops further syncing. A short set returns to ALL so only the actions are
     * requested again.
     */
    private void onAction(CmdResult result, PointInfo action) {
        actionCount++;
        if (result.isSuccess()) {
            routeActions.add(action);
        }
        if (actionCount == routeCount) {
            if (routeActions.size() == routeCount) {
                Collections.sort(routeActions);
                mainActivity.getMainPanelController().getMapView().getLineView().drawOverlays(routeActions);
                routeState = RouteState.END;
                mainActivity.getMainPanelController().getMapView().getLineView().showLine();
                int currentCycle = SPStoreManager.getInstance().getInt(PREF_CUR_CYCLE_SUM);
                int totalCycle = SPStoreManager.getInstance().getInt(PREF_TOTAL_CYCLE_SUM);
                if (totalCycle > 0) {
                    flagSmallLayout.setVisibility(View.VISIBLE);
                    tipText.setText(getTextById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + currentCycle + "/"
                            + totalCycle + ")");
                }
                linesReady = true;
            } else {
                routeState = RouteState.ALL;
            }
        }
    }

    private static AiRouteType getAiMode() {
        return AiRouteType.AI_LINE;
    }

    /**
     * Forwards the drag position unchanged to the line view.
     */
    private void onDragMove(int x, int y) {
        mainActivity.getMainPanelController().getMapView().getLineView().addInterestPointAt(x, y);
    }

    /**
     * On success the panel exits, the line view finishes, the task goes idle and the owner is told
     * to disable; on failure the task goes back to RUNNING so the exit dialog can stop it again.
     */
    private void onStopResult(CmdResult result, Object data) {
        if (result.isSuccess()) {
            exitLine();
            mainActivity.getMainPanelController().getMapView().getLineView().finish();
            this.flyState = TaskState.IDLE;
            listener.onEnable(false);
        } else {
            this.flyState = TaskState.RUNNING;
        }
    }

    private static void ignorePhotoResult(CmdResult result, Object data) {}

    /**
     * Waits 1.5 seconds on the thread delivering the reply before starting the photo; a failed
     * mode change starts nothing.
     */
    private void onPhotoModeSet(CmdResult result, Object data) {
        if (result.success) {
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            missionController.startPhoto((photoResult, photoData) -> ignorePhotoResult(photoResult, photoData));
        }
    }

    private static void ignoreCompleteResult(CmdResult result, Object data) {}

    private void onVisionClosed(CmdResult result, Object data) {
        if (result.isSuccess()) {
            toggleImage.setSelected(false);
        }
    }

    private void onVisionOpened(CmdResult result, Object data) {
        if (result.isSuccess()) {
            toggleImage.setSelected(true);
            mainActivity.getTelemetryPanel().startTracking(false);
        }
    }

    /**
     * A failed stop shows the mapped error text as a long toast, unless the mapping yields an
     * empty text.
     */
    private void onStopPhotoResult(CmdResult result, Object data) {
        if (!result.success) {
            String message = ErrorMessages.getMessage(rootView.getContext(), result.getMsgRpt());
            if (!message.equals("")) {
                X8ToastUtil.showToast(rootView.getContext(), message, Toast.LENGTH_LONG);
            }
        }
    }

    private void onStopRecordResult(CmdResult result, Object data) {
        if (!result.success) {
            String message = ErrorMessages.getMessage(rootView.getContext(), result.getMsgRpt());
            if (!message.equals("")) {
                X8ToastUtil.showToast(rootView.getContext(), message, Toast.LENGTH_LONG);
            }
        }
    }

    private static void ignoreModeResult(CmdResult result, Object data) {}

    /**
     * STOP is set before the command goes out, so the exit dialog will not stop again while the
     * reply is pending.
     */
    private void stopLine() {
        flyState = TaskState.STOP;
        flyController.stopLine((result, data) -> onStopResult(result, data));
    }

    /**
     * Resets and tells the listener to stop and disable; without a listener only the reset
     * happens.
     */
    private void onDisconnected() {
        reset();
        ControlCallback listener = this.listener;
        if (listener != null) {
            listener.onStop();
            this.listener.onEnable(false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void onLineFinished(int event) {
        boolean finished = false;
        if (event != 2 && event != 3 && event != 8 && event != 9) {
            int totalCycles = this.totalCycles;
            if (totalCycles != 0 && cycleIndex < totalCycles) {
                nextButton.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                actionTipText.setVisibility(View.GONE);
                List<MapPoint> points = mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints();
                // In back-and-forth cycling the route is flown reversed every other round.
                if ((cycleMode = SPStoreManager.getInstance().getInt(PREF_CYCLE_MODE)) == 1 && event != 7) {
                    Collections.reverse(points);
                    reverseCount++;
                }
                if (cycleMode == 0) {
                    forwardDirection = true;
                } else {
                    forwardDirection = reverseCount % 2 == 0;
                }
                mainActivity.getMainPanelController().getMapView().getLineView().setPoints(points);
                // With stored completion event 4 and event 7, only the completion action is sent;
                // counters and overlay are left untouched.
                if (SPStoreManager.getInstance().getInt("compeletEvent") == 4 && event == 7) {
                    flyController.sendLineCompleteAction((result, data) -> ignoreCompleteResult(result, data));
                } else {
                    if (SPStoreManager.getInstance().getBoolean("isPhotoToggleOn", false)) {
                        stopCameraPhoto();
                    }
                    // The overlay is shown again with the possibly reversed points and direction,
                    // so the next round starts from the settings panel.
                    renderer.show(mainActivity, valueContent, missionController, points, flyController,
                            forwardDirection);
                    routeState = RouteState.END;
                    int previousIndex = cycleIndex++;
                    if (cycleMode == 1 && reverseCount % 2 != 0) {
                        cycleIndex = previousIndex;
                        tipText.setText(getTextById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + cycleIndex + "/"
                                + this.totalCycles + ")");
                    }
                    SPStoreManager.getInstance().saveInt(PREF_CUR_CYCLE_SUM, cycleIndex);
                    SPStoreManager.getInstance().saveInt(PREF_TOTAL_CYCLE_SUM, this.totalCycles);
                }
                return;
            }
        }
        // Ending clears the cycle state and resets before stopping the camera; event 1 skips the
        // breakpoint write and is the only case in which the listener is re-enabled, since
        // finished stays false.
        reverseCount = 0;
        cycleIndex = 0;
        reset();
        stopCameraRecord();
        stopCameraPhoto();
        int type = pageType;
        if ((type == 0 || type == 1) && event != 1) {
            long savedLineId = SPStoreManager.getInstance().getLong("lineId");
            X8GalbeVanPointInfoHelper.getIntance().updatelineBreakPoint(reachedCount, savedLineId);
        }
        ControlCallback listener = this.listener;
        if (listener != null) {
            listener.onStop();
            this.listener.onEnable(event == 1 ? true : finished);
        }
    }

    @Override
    public void onReset() {}

    @Override
    public void onPointSelectionChanged(boolean selected, float distance, MapPoint point, boolean fromMap) {
        // Only the selection of a newly added point updates the panel, never a tap on a point.
        if (selected && !fromMap) {
            PointListOverlay renderer = this.renderer;
            if (renderer == null || renderer.isReady()) {
                updateBearings();
            }
            if (point != null && !point.isInterestPoint && poiMode) {
                int altitude = this.altitude;
                point.altitude = altitude;
                setAllAltitude(altitude);
                return;
            }
            if (point != null && point.isInterestPoint
                    && mainActivity.getMainPanelController().getMapView().getLineView().getPoints()
                    .size() >= 99) {
                surroundController.setViewsVisible(false);
            }
            showPointValue(point);
        }
    }

    /**
     * Neither controller is checked for null where it is used, so both must be set before the
     * panel is shown or a route runs.
     */
    public void setMissionController(SdkCommandSender missionController) {
        this.missionController = missionController;
    }

    @Override
    public void setAimLocked(boolean locked) {}

    public void setFlyController(ControlSender flyController) {
        this.flyController = flyController;
    }

    @Override
    public int getOrientation() {
        return pointStore.getFlightMode();
    }

    public void setListener(ControlCallback listener) {
        this.listener = listener;
    }

    public void setPoiMode(boolean poiMode) {
        this.poiMode = poiMode;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    /** The edit page changed a point's altitude: the route overlay redraws with it. */
    public void applyAltitude(float altitude) {
        mainActivity.getMainPanelController().getMapView().getLineView().setStrokeWidth(altitude);
    }

    public void onStateUpdate() {
        // The first update after onSecond promotes RUNNING to RUNNING2, so this block runs once
        // per start; Vc and onStart only happen when a listener is set, while the line view always
        // starts running.
        if (flyState == TaskState.RUNNING) {
            flyState = TaskState.RUNNING2;
            if (listener != null) {
                startVisionControl();
                updateToggleVisibility();
                listener.onStart();
            }
            mainActivity.getMainPanelController().getMapView().getLineView().startRunning();
        }
        // Progress is drawn with the forward flag only when flying forward and not in time-lapse
        // mode; without a known route, syncRoute reads it from the aircraft instead.
        if (linesReady) {
            if (forwardDirection && !SPStoreManager.getInstance().getBoolean("isexcutetimelapsemode", false)) {
                mainActivity.getMainPanelController().getMapView().getLineView()
                        .updateProgress(DroneHub.getInstance().getAircraftState().getPosition(), true);
            } else {
                mainActivity.getMainPanelController().getMapView().getLineView()
                        .updateProgress(DroneHub.getInstance().getAircraftState().getPosition(), false);
            }
        } else {
            syncRoute();
        }
    }

    public void onLineComplete(int event) {
        onLineFinished(event);
    }

    /**
     * Clears the AI mode provider, releases the line manager and dismisses the open dialogs before
     * super.reset. The stored cycle count goes back to 0, whether the line ended or was left:
     * onPointReached reads it back before the next line's onSecond.
     */
    @Override
    public void reset() {
        active = false;
        // Only the current cycle goes back to 0; the total and the cycle mode stay stored.
        SPStoreManager.getInstance().saveInt(PREF_CUR_CYCLE_SUM, 0);
        mainActivity.getMainPanelController().getMapView().setMapView(null);
        mainActivity.getMainPanelController().getMapView().getLineView().finish();
        mainActivity.getMainPanelController().getMapView().getLineView().hideLine();
        stopVisionControl();
        MapConfigurator.isGalbeVanShowing = false;
        Dialog dialog = deleteDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        Dialog exitDialog = routeExitDialog;
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        // Dialogs are dismissed and the shared flag cleared before the parent reset runs.
        super.reset();
    }

    public void hideValueContent(boolean showNext) {
        // The blank area and back button change at once; the slide runs only if the panel was
        // shown. The listener added after start still fires at the end, and removing the children
        // there lets the next opening initialise into an empty container.
        nextBlank.setVisibility(View.GONE);
        followBackButton.setVisibility(View.VISIBLE);
        if (panelShown) {
            panelShown = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(valueContent, "translationX",
                    new float[]{0.0F, slideOffset});
            animator.setDuration(300L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    valueContent.setVisibility(View.GONE);
                    ((ViewGroup) valueContent).removeAllViews();
                    followBackButton.setVisibility(View.VISIBLE);
                    if (showNext) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The same line id is ignored; a different one finishes the current line view and loads the
     * stored line, honouring the new resumeMode.
     */
    public void reloadLine(long newLineId, int resumeMode) {
        if (newLineId != lineId) {
            mainActivity.getMainPanelController().getMapView().getLineView().finish();
            lineId = newLineId;
            this.resumeMode = resumeMode;
            loadHistoryLine();
        }
    }

    public void onSwitchView(boolean mapLarge) {
        // headingAuto is true without an overlay or when it reports ready. During a flight in
        // flight mode 0 the toggle shows only with the small map. While idle, pageType 1 shows the
        // add and delete controls with the small map and the edit button with the large one; the
        // drag views show with the large map for value 3 always and for 0 and 4 only when
        // headingAuto is false.
        PointListOverlay renderer = this.renderer;
        boolean headingAuto = renderer == null || renderer.isReady();
        if (active) {
            TaskState state = this.flyState;
            TaskState idle = TaskState.IDLE;
            if (state != idle && pointStore.getFlightMode() == 0) {
                if (mapLarge) {
                    toggleImage.setVisibility(View.GONE);
                } else {
                    toggleImage.setVisibility(View.VISIBLE);
                }
            }
            if (this.flyState == idle) {
                if (!mapLarge) {
                    int type = pageType;
                    if (type == 1) {
                        deleteButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.VISIBLE);
                        indexText.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                    } else if (type != 0 && type != 4) {
                        if (type == 3) {
                            surroundController.setViewsVisible(false);
                        }
                    } else {
                        surroundController.setViewsVisible(false);
                    }
                } else {
                    int type = pageType;
                    if (type == 1) {
                        deleteButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                        indexText.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                    } else if (type == 0) {
                        if (headingAuto) {
                            surroundController.setViewsVisible(false);
                        } else {
                            surroundController.setViewsVisible(true);
                        }
                    } else if (type == 3) {
                        surroundController.setViewsVisible(true);
                    } else if (type == 4 && !headingAuto) {
                        surroundController.setViewsVisible(true);
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Ignored while inactive; pageType 4 keeps running through a disconnection, every other
        // page resets, and a reconnection goes through setMissionMode.
        if (active) {
            if (!connected) {
                if (pageType == 4) {
                    return;
                }
                onDisconnected();
            } else {
                setMissionMode();
            }
        }
    }

    /**
     * The layout is inflated into rootView and assigned to panelView before initViews, which
     * reads panelView.
     */
    @Override
    public void onShow() {
        active = true;
        initViews(panelView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.x8s21_ai_line_layout,
                (ViewGroup) rootView, true));
        initListeners();
        // The parent's onShow runs only after views and listeners exist.
        super.onShow();
    }

    public GalbeVanDragHelper getSurroundController() {
        return surroundController;
    }

    public void onPointsDeleted() {}

    @Override
    public void onDrag(float left, float right, float top, float bottom, int viewWidth, int viewHeight) {}

    @Override
    public Rect getPreviewRect() {
        Rect rect = new Rect();
        int[] location = new int[2];
        deleteButton.getLocationOnScreen(location);
        int left = rect.left = location[0];
        rect.top = location[1];
        rect.right = left + deleteButton.getWidth();
        rect.bottom = location[1] + deleteButton.getHeight();
        return rect;
    }

    @Override
    public void onTrackActive() {
        // Tracking becoming active re-enables the Vc toggle.
        toggleImage.setEnabled(true);
    }

    public boolean hasCycleLeft() {
        // True while cycleIndex has not passed totalCycles, including equality: 2 of 2 still
        // returns true.
        return totalCycles >= cycleIndex;
    }

    @Override
    public void onSelectionEnd() {}

    public boolean isPoiMode() {
        return poiMode;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onPointReached(int index, int action) {
        // Records the reached index for the breakpoint and reloads both cycle counters from
        // SPStoreManager. When a cycle is under way and index 2 is reached, the tip is refreshed
        // and, with the photo toggle on during a forward round, the camera parameter is set from
        // the stored photo index plus 2 before onPhotoModeSet starts a photo.
        this.reachedCount = index;
        totalCycles = SPStoreManager.getInstance().getInt(PREF_TOTAL_CYCLE_SUM);
        if ((cycleIndex = SPStoreManager.getInstance().getInt(PREF_CUR_CYCLE_SUM)) > 0 && index == 2) {
            tipText.setText(getTextById(R.string.x8_ai_fly_lines_route_cycle_fly) + "(" + cycleIndex + "/"
                    + totalCycles + ")");
            boolean photoToggleOn = SPStoreManager.getInstance().getBoolean("isPhotoToggleOn", false);
            int photoIndex = SPStoreManager.getInstance().getInt("photoSelectIndex", 0);
            if (photoToggleOn && reverseCount % 2 == 0) {
                missionController.setCameraParam((byte) 89, (byte) (photoIndex + 2),
                        (result, data) -> onPhotoModeSet(result, data));
            }
        }
        // The action tip shows only for a real action, outside curve and time-lapse runs and on
        // forward rounds; codes without a case, including 3, add no action name.
        if (action != -1 && !SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false)
                && !SPStoreManager.getInstance().getBoolean("isexcutetimelapsemode", false) && forwardDirection) {
            String actionName;
            switch (action) {
                case 0:
                    actionName = getTextById(R.string.x8_ai_fly_lines_action_na);
                    break;
                case 1:
                    actionName = getTextById(R.string.x8_ai_fly_lines_action_hover);
                    break;
                case 2:
                    actionName = getTextById(R.string.x8_ai_fly_lines_action_record);
                    break;
                case 4:
                    actionName = getTextById(R.string.x8_ai_fly_lines_action_one_photo);
                    break;
                case 5:
                    actionName = getTextById(R.string.x8_ai_fly_lines_action_5s_photo);
                    break;
                case 6:
                    actionName = getTextById(R.string.x8_ai_fly_lines_action_three_photo);
                    break;
                default:
                    actionName = "";
                    break;
            }
            String message = String.format(getTextById(R.string.x8_ai_fly_point_to_point_action),
                    Integer.valueOf(index)) + actionName;
            actionTipText.setVisibility(View.VISIBLE);
            actionTipText.setText(message);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onPointCountChanged(int count) {
        // Zero points disables edit and dims delete. Next is disabled at 1 point and enabled from
        // 2, while 0 leaves it as it was, so it stays as initMode or the previous count left it.
        if (count > 0) {
            editButton.setEnabled(true);
            deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete_selector);
            deleteButton.setAlpha(1.0F);
        } else {
            editButton.setEnabled(false);
            deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
            deleteButton.setAlpha(0.2F);
        }
        if (count == 1) {
            nextButton.setEnabled(false);
        } else if (count >= 2) {
            nextButton.setEnabled(true);
        }
        // In VEDIO mode the add layout shows the count, and an empty text with the plain add image
        // when there are no points.
        if (mode == LineMode.VEDIO) {
            addLayout.setVisibility(View.VISIBLE);
            if (count == 0) {
                indexText.setText("");
                addButton.setBackgroundResource(R.drawable.x8_img_ai_line_add_selector);
            } else {
                indexText.setText("" + count);
                addButton.setBackgroundResource(R.drawable.x8_img_ai_line_add_size);
            }
        }
        // pageType 1 steps the tip through three texts for 0, 1 and more points; other pages hide
        // the tip once any point exists.
        if (pageType == 1) {
            if (count == 0) {
                tipView.setTipText("" + getTextById(R.string.x8_ai_fly_lines_vedio_select_tip));
            } else if (count == 1) {
                tipView.setTipText("" + getTextById(R.string.x8_ai_fly_lines_vedio_select_tip1));
            } else {
                tipView.setTipText("" + getTextById(R.string.x8_ai_fly_lines_vedio_select_tip2));
            }
        } else if (count > 0) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCanAddPoint(boolean canAdd) {
        if (renderer.isReady()) {
            surroundController.setViewsVisible(false);
        } else {
            surroundController.setViewsVisible(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back during a flight asks before stopping; when idle it asks only if points would be
        // lost, otherwise it exits at once.
        if (id == R.id.img_ai_follow_back) {
            TaskState state = this.flyState;
            if (state != TaskState.RUNNING && state != TaskState.RUNNING2) {
                if (mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size() > 0) {
                    showNoSaveDialog();
                } else {
                    exitLine();
                }
            } else {
                showExitDialog();
            }
        } else if (id == R.id.img_ai_line_history) {
            openHistory();
        } else if (id == R.id.x8_main_ai_line_next_blank) {
            closeValueContent();
        } else if (id == R.id.img_ai_line_edit) {
            showPointValue(mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoint());
        } else if (id == R.id.rl_ai_line_add) {
            double latitude = DroneHub.getInstance().getAircraftState().getLatitude();
            double longitude = DroneHub.getInstance().getAircraftState().getLongitude();
            float height = DroneHub.getInstance().getAircraftState().getHeight();
            float heading = DroneHub.getInstance().getAircraftState().getHeading();
            mainActivity.getMainPanelController().getMapView().getLineView()
                    .addWaypointAt(latitude, longitude, height, heading);
            addLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.img_ai_line_delete) {
            // In VEDIO mode deleting asks first and only when points exist; in MAP mode it turns
            // on the line view's edit state directly.
            LineMode lineMode = mode;
            if (lineMode == LineMode.VEDIO) {
                if (mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints().size() > 0) {
                    showDeleteDialog();
                }
            } else if (lineMode == LineMode.MAP) {
                mainActivity.getMainPanelController().getMapView().getLineView().setEditable(true);
            }
        } else if (id == R.id.img_ai_follow_next) {
            // Opens the settings panel first, then gives it the rounded line length, duration,
            // selected points and mode; lineInfo is null unless a stored line was loaded.
            showLineSettings();
            renderer.updateRoute((int) mainActivity.getMainPanelController().getMapView().getLineView().getLineLength(),
                    mainActivity.getMainPanelController().getMapView().getLineView().getDuration(),
                    mainActivity.getMainPanelController().getMapView().getLineView().getSelectedPoints(), mode);
            renderer.setPoint(lineInfo);
        } else if (id == R.id.img_vc_targgle) {
            // The toggle's selected state, set only by successful open and close replies, decides
            // whether this press opens or closes Vc.
            if (!toggleImage.isSelected()) {
                startVisionControl();
            } else {
                stopVisionControl();
            }
        } else if (id == R.id.rl_flag_small) {
            // The small flag only shows or hides the cycle tip text.
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.setVisibility(View.GONE);
            } else {
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void bindView(View view) {}

    @Override
    public void initViews() {}

    /**
     * Same as applyAltitude: the line view receives the value as its stroke width.
     */
    public void setAllAltitude(float altitude) {
        mainActivity.getMainPanelController().getMapView().getLineView().setStrokeWidth(altitude);
    }

    /**
     * Chosen per pageType or from the stored line; VEDIO enables the add layout and confirmation
     * before deleting, MAP lets delete edit the line directly.
     */
    public enum LineMode {
        MAP,
        VEDIO
    }

    /**
     * Steps of reading a running route back from the aircraft, advanced by syncRoute and the point
     * and action callbacks.
     */
    private enum RouteState {
        IDLE,
        FIRST,
        ALL,
        ALL_VALUE,
        END
    }
}
