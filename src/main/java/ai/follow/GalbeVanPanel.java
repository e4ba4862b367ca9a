/*
 * Runs the on-screen panel for building, loading and flying a waypoint route over the map or video
 * view. open inflates the layout, and bindViews ends in updateForLineMode, which sets up the
 * controls for lineMode: 0 map, 1 video, 2 stored line, 3 curve, 4 offline. While the user edits,
 * the map overlay reports point counts and selections back through the overridden callbacks, and
 * Next opens the settings panel driven by routeHelper. Once flying, repeated resumeLine calls step
 * a LoadState machine that fetches points and then actions from the aircraft. onCycleEvent either
 * repeats the route, possibly reversed, or ends it, and the cycle counters are shared with other
 * code through SPStoreManager keys. finishLine, pauseLine and hide tear the panel down and hand
 * map input back.
 */
package ai.follow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.CmdResult;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.mapconfig.MapConfigurator;
import app.controller.ChartController;
import app.controller.LinePointController;
import app.control.DeviceState;
import app.ui.CheckBoxDialog;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.midaro.ui.AiTrackController;
import app.midaro.ui.MapVideoController;
import app.map.MapType;
import app.errors.ErrorMessages;
import app.ack.FlyPointData;
import app.ack.PointInfo;
import app.flightmode.AircraftMode;
import map.model.MapPoint;
import app.ui.panel.CameraViewCallback;
import app.ui.panel.LifecycleCallback;
import app.ui.panel.OverlayPanel;
import app.ui.panel.PlaybackCallback;
import x8.model.GalbevanParams;
import app.state.AiRouteType;
import app.state.TaskState;
import app.ai.panel.InterestDragHelper;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.ui.activity.X8TorraTixActivity;
import com.briritor.app.x8d.ui.activity.X8sMainActivity;
import com.briritor.app.x8d.widget.DoubleButtonDialog;
import com.briritor.app.x8d.widget.X8AiTipWithCloseView;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.widget.X8ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener for every button. It is also the callback for the map overlay
 * (via setRouteData) and for the track controller (via setCallback), so overlay and tracking
 * events arrive in the overridden methods below.
 */
public class GalbeVanPanel extends OverlayPanel implements View.OnClickListener,
        CameraViewCallback, AiTrackController.AiTrackCallback {

    /**
     * The ordinal is what getRunMode returns, so the constant order must stay MAP then VEDIO.
     */
    public enum RunMode {
        MAP, VEDIO
    }

    /**
     * Progress of reading a running route back from the aircraft. advanceLoadState moves IDLE to
     * FIRST and ALL to ALL_VALUE. The async callbacks move FIRST to ALL, ALL_VALUE to END, or fall
     * back to IDLE or ALL on a failed read, so the next resumeLine retries from there.
     */
    private enum LoadState {
        IDLE, FIRST, ALL, ALL_VALUE, END
    }

    private X8sMainActivity mainActivity;

    // Aircraft settings
    private GalbevanParams flightParams = new GalbevanParams();
    /**
     * Stays VEDIO until applyRunMode or loadLineFromDb sets it. applyRunMode leaves it alone for
     * lineMode 2, where the stored record decides.
     */
    private RunMode runMode = RunMode.VEDIO;

    // Views
    private ImageView followBackButton;
    private TextView p2pTipText;
    private X8AiTipWithCloseView tipView;
    private ImageView nextButton;
    private View nextBlankView;
    private ImageView historyButton;
    private ImageView editButton;
    private ImageView addButton;
    private View addLayout;
    private TextView indexText;
    private TextView actionTip;
    private ImageView deleteButton;
    private ImageView toggleButton;
    private View flagSmallLayout;
    private View pointValueView;
    /**
     * Record read by loadLineFromDb and passed to routeHelper.showPoint on Next. It stays null
     * when no stored line was loaded.
     */
    private X8GalbeVanPointInfo lineInfo;

    // Helpers
    private LinePointController routeHelper;
    /**
     * Created fresh in bindViews on each open. It edits the settings of the point passed to
     * showEditPoint.
     */
    private ChartController pointHelper;
    /**
     * Injected through setMissionHelper. Loading points and actions, stopping the line and
     * restarting a cycle all call it without a null check, so it must be set before those paths
     * run.
     */
    private ControlSender missionHelper;
    /**
     * Injected through setSender. It is used for the info, config and version requests and for the
     * photo command, with no null check.
     */
    private SdkCommandSender sender;

    /**
     * Drag handle for placing an interest point. Its moves reach the overlay through
     * onSurroundMoved.
     */
    private InterestDragHelper surroundView;

    // State
    private TaskState state;
    private PlaybackCallback lineListener;
    private long lineId;
    private int lineMode;
    private int resumeMode;
    /**
     * True from open until hide. onRelayChanged and updateButtonStates do nothing while it is
     * false.
     */
    protected boolean active;
    /**
     * Tracks whether the settings panel is slid in. The show methods animate only from false and
     * hideEditPanel animates only from true, so repeated calls do not replay the slide.
     */
    private boolean panelShown;
    protected int slideOffset = MapConfigurator.panelSlideDistance;
    private DoubleButtonDialog exitDialog;
    private DoubleButtonDialog deleteDialog;
    private CheckBoxDialog historyDialog;
    /**
     * When true, resumeLine only redraws the aircraft. When false, resumeLine keeps stepping the
     * load state machine. updateForLineMode sets it false for a panel opened on a route already
     * running, so the route is read back from the aircraft.
     */
    private boolean routeReady;
    /**
     * When set, a newly added route point takes pendingAltitude in onPointSelectionChanged instead
     * of opening the point editor.
     */
    private boolean photoEnabled;
    private int pendingAltitude;

    // Data
    private int routeSize;
    /**
     * Points read from the aircraft, sorted before drawing. The list is reset by loadPoints.
     */
    private List<FlyPointData> pointList = new ArrayList<>();
    /**
     * One entry per distinct interest point among the loaded points, filled by addUniquePoint.
     */
    private List<FlyPointData> uniquePoints = new ArrayList<>();
    private List<PointInfo> actionList = new ArrayList<>();
    /**
     * Counts every point reply, failed ones included, starting with index 0. onRouteLoaded treats
     * the read as finished when this reaches the route size. For a 5-point route, the first reply
     * makes 1 and the four others bring it to 5.
     */
    private int loadedCount;
    /**
     * Counts action replies, failed ones included, against routeSize.
     */
    private int completedCount;
    /**
     * Number of cycles requested. It is read from routeHelper in onStart and from the stored
     * "totalcyclesum" in onPointReached.
     */
    private int totalCycles;
    private int curCycle;
    /**
     * Number of times the point list has been reversed in cycleMode 1. An odd value means the
     * current pass runs backwards.
     */
    private int cycleFlipCount;
    private int cycleMode;
    /**
     * Last position reported by onPointReached. It is written to the database when a map or
     * video line ends.
     */
    private int breakPoint;
    /**
     * False only during a reversed pass in cycleMode 1. A backward pass suppresses action tips and
     * the photo command and changes how resumeLine draws the aircraft.
     */
    private boolean forward = true;
    private LoadState loadState = LoadState.IDLE;

    /**
     * Handed to routeHelper in showEditPanel, so the settings panel can report pause, start and
     * stop of the line.
     */
    private LifecycleCallback lifecycleCallback = new LifecycleCallback() {
        @Override
        public void onPause() {
            // Closing the panel with true brings the Next button back once the slide-out ends.
            onBlankClicked();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onStart() {
            // Passing false keeps Next hidden, since a running line cannot be edited.
            hideEditPanel(false);
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            state = TaskState.RUNNING;
            historyButton.setVisibility(View.GONE);
            flagSmallLayout.setVisibility(View.VISIBLE);
            // The view toggle applies only to orientation 0, and only while the video is full
            // screen.
            if (flightParams.getOrientation() == 0) {
                updateToggleVisibility();
            }
            surroundView.setVisible(false);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().applyStyle();
            mainActivity.getMapVideoController().getMapView().getLineOverlay().clearPolylines();
            // Cycle settings are read from the route helper at start and stored, so onActionLoaded
            // and onPointReached see them after a reload.
            totalCycles = routeHelper.getCycleCount();
            cycleMode = routeHelper.getCycleMode();
            // The cycle tip and cycleMode are written only before the first cycle is counted, so
            // the tip reads "(0/N)". For example, 3 cycles shows "(0/3)".
            if (totalCycles > 0 && curCycle == 0) {
                p2pTipText.setText(getString(R.string.x8_ai_fly_lines_route_cycle_fly) + "("
                        + curCycle + "/" + totalCycles + ")");
                SPStoreManager.getInstance().saveInt("cycleMode", cycleMode);
            }
            SPStoreManager.getInstance().saveInt("totalcyclesum", totalCycles);
            SPStoreManager.getInstance().saveInt("curcyclesum", curCycle);
        }

        // Stopping closes the panel and then runs the full teardown, including the breakpoint
        // write for map and video lines.
        @Override
        public void onStop() {
            onBlankClicked();
            finishLine();
        }
    };

    /**
     * Constructor
     *
     * @param mainActivity Main activity reference
     * @param view         Root view
     * @param state        Task state
     * @param lineMode     Line mode (0=map, 1=video, 2=load, 3=curve, 4=offline)
     * @param lineId       Line ID
     * @param resumeMode   Resume mode
     */
    GalbeVanPanel(X8sMainActivity mainActivity, View view, TaskState state,
                int lineMode, long lineId, int resumeMode) {
        // The panel builds no views here. Everything view-related waits for open.
        super(view);
        this.mainActivity = mainActivity;
        this.state = state;
        this.lineMode = lineMode;
        this.lineId = lineId;
        this.resumeMode = resumeMode;
    }


    /**
     * Thin wrapper over OverlayPanel.getText.
     */
    private String getString(int resId) {
        return getText(resId);
    }

    private void updateToggleVisibility() {
        if (mainActivity.getMapVideoController().isFullScreen()) {
            toggleButton.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the unsaved-exit message for the current lineMode. Modes 2 and 4 fall through to the
     * generic text.
     */
    private String getExitMessage() {
        if (lineMode == 0)
            return getString(R.string.x8_ai_fly_point_point_model_no_save_exit);
        if (lineMode == 1)
            return getString(R.string.x8_ai_fly_point_vedio_model_no_save_exit);
        if (lineMode == 3)
            return getString(R.string.x8_ai_fly_point_curve_model_no_save_exit);
        return getString(R.string.x8_ai_fly_point_no_save_exit);
    }


    /**
     * The argument is ignored. The drag handle shows only while routeHelper's panel is not
     * visible.
     */
    @Override
    public void setCanAddPoint(boolean canAdd) {
        if (routeHelper.isVisible())
            surroundView.setVisible(false);
        else
            surroundView.setVisible(true);
    }

    @Override
    public void setFollowing(boolean isFollowing) {
    }

    /**
     * Sets active before inflating, because bindViews ends in updateForLineMode, which reads state
     * and the map overlay.
     */
    @Override
    public void open() {
        active = true;
        // With attachToRoot true, LayoutInflater.inflate returns the parent, so contentView is
        // rootView itself. The later findViewById calls on either one search the same tree.
        contentView = LayoutInflater.from(
                rootView.getContext()).inflate(R.layout.x8d_ai_line_layout,
                (ViewGroup) rootView, true);
        bindViews(contentView);
        bindListeners();
        super.open();
    }

    /**
     * Closes the video target on the aircraft; a successful reply deselects the toggle in
     * onTargetDisabled. Tracking stops at once without waiting for that reply. hide calls this, as
     * does the toggle button when it is selected.
     */
    private void enableCommandListener() {
        ControlSender.getInstance().closeVc((result, data) -> onTargetDisabled(result, data));
        mainActivity.getAiTrackController().stopTrack();
    }

    /**
     * Opens the video target; only a successful reply selects the toggle and starts tracking, in
     * onTargetEnabled.
     */
    private void attachSenderListener() {
        ControlSender.getInstance().openVc((result, data) -> onTargetEnabled(result, data));
    }

    /**
     * Map-based modes 0, 3 and 4 get runMode MAP and a full-screen map. Mode 1 gets VEDIO and a
     * small screen. Mode 2 only goes full screen and keeps the runMode set from the stored record.
     */
    private void applyRunMode() {
        if (lineMode == 0) {
            runMode = RunMode.MAP;
            mainActivity.getMapVideoController().showFullScreen();
        } else if (lineMode == 1) {
            runMode = RunMode.VEDIO;
            mainActivity.getMapVideoController().showSmallScreen();
        } else if (lineMode == 2) {
            mainActivity.getMapVideoController().showFullScreen();
        } else if (lineMode == 3) {
            runMode = RunMode.MAP;
            mainActivity.getMapVideoController().showFullScreen();
        } else if (lineMode == 4) {
            runMode = RunMode.MAP;
            mainActivity.getMapVideoController().showFullScreen();
        }
    }

    /**
     * The dialog is built once and reused. Confirming stops the line only if it is still RUNNING
     * or RUNNING2 at that moment.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_route);
            String message = rootView.getContext().getString(R.string.x8_ai_fly_route_exit);
            exitDialog = new DoubleButtonDialog(
                    rootView.getContext(),
                    title, message,
                    new DoubleButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            if (state == TaskState.RUNNING || state == TaskState.RUNNING2) {
                                stopRunning();
                            }
                        }
                    });
        }
        exitDialog.show();
    }

    /**
     * Built once and reused. Confirming removes the selected point or the last one, passing false,
     * while map mode calls the same removal directly with true.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            String title = rootView.getContext().getString(R.string.x8_ai_fly_lines_delete_title);
            String message = rootView.getContext().getString(R.string.x8_ai_fly_lines_delete_content);
            deleteDialog = new DoubleButtonDialog(
                    rootView.getContext(),
                    title, message,
                    new DoubleButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            mainActivity.getMapVideoController().getMapView().getLineOverlay().removeSelectedOrLast(false);
                        }
                    });
        }
        deleteDialog.show();
    }

    /**
     * Recomputes each point's heading as the bearing from the point before it. The first point
     * takes its bearing from the aircraft position. For points A, B, C the angles become
     * aircraft→A, A→B and B→C, and yawMode is set to 2. The local named runMode is the
     * MapVideoController, not the field.
     */
    private void relinkRoutePoints() {
        MapVideoController runMode = mainActivity.getMapVideoController();
        if (runMode == null) {
            return;
        }
        if (runMode.getMapView() == null) {
            return;
        }
        List<MapPoint> points = mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates();
        int count = points.size();
        for (int i = 0; i < count; i++) {
            MapPoint point = points.get(i);
            point.yawMode = 2;
            point.setAngle(i == 0
                    ? computeHeading(runMode.getMapView().getAircraftPoint(), point)
                    : computeHeading(points.get(i - 1), point));
        }
        // Once the angles are set, lines are hidden and the running marker is placed on point 0.
        runMode.getMapView().getLineOverlay().hideLines();
        runMode.getMapView().getLineOverlay().setRunningPoint(0, true);
    }

    /**
     * Built once into historyDialog, which showOfflineDialog also fills and reuses.
     */
    private void showHistoryDialog() {
        if (historyDialog == null) {
            String title = getString(R.string.x8_ai_fly_lines_route_history_dialog_title);
            String message = getString(R.string.x8_ai_fly_lines_route_history_dialog_tip)
                    + "\n"
                    + getString(R.string.x8_ai_fly_lines_route_fly_carefully);
            historyDialog = new CheckBoxDialog(mainActivity, title, message, null);
        }
        historyDialog.show();
    }

    /**
     * Sends the info and config requests, whose failures surface as toasts, then hides the panel.
     * It writes the last breakpoint for map and video lines and finally tells lineListener to
     * resume playback.
     */
    private void finishLine() {
        registerStateCallback();
        registerRouteCallback();
        hide();
        // A line left midway resets its stored count too, as restartCycle's end does (not in hide:
        // pauseLine's line is resumed with it).
        SPStoreManager.getInstance().saveInt("curcyclesum", 0);
        // The breakpoint goes to the line id kept in SPStoreManager, not to the lineId field. This
        // local shadows that field.
        long lineId = SPStoreManager.getInstance().getLong("lineId");
        if (lineMode == 0 || lineMode == 1) {
            X8GalbeVanPointInfoHelper.getIntance().updatelineBreakPoint(breakPoint, lineId);
        }
        if (lineListener != null) {
            lineListener.onPlay();
        }
    }

    private void showDisableExecuteDialog() {
        String title = getString(R.string.x8_ai_line_history_disable_excute);
        // The message template gets a height of 1000 formatted by UnitFormatter.
        String msg = String.format(getString(R.string.x8_ai_line_history_disable_excute_message),
                UnitFormatter.formatHeight(1000.0F, 1, false));
        new CheckBoxDialog(mainActivity, title, msg, null).show();
    }

    /**
     * Clears the buttons that would overlap the sliding settings panel.
     */
    private void hideActionViews() {
        nextButton.setVisibility(View.GONE);
        followBackButton.setVisibility(View.GONE);
        flagSmallLayout.setVisibility(View.GONE);
    }

    /**
     * A new dialog is built on each call. Confirming runs finishLine, dropping the unsaved points.
     */
    private void showNoSaveExitDialog() {
        new DoubleButtonDialog(rootView.getContext(),
                getString(R.string.x8_ai_fly_point_no_save_exit_title),
                getExitMessage(),
                new DoubleButtonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        finishLine();
                    }
                }).show();
    }

    private void showOfflineDialog() {
        if (historyDialog == null) {
            String title = getString(R.string.x8_ai_fly_lines_route_offline_dialog_title);
            String message = getString(R.string.x8_ai_fly_lines_route_offline_dialog_tip)
                    + "\n"
                    + getString(R.string.x8_ai_fly_lines_route_fly_carefully);
            historyDialog = new CheckBoxDialog(mainActivity, title, message, null);
        }
        historyDialog.show();
    }

    /**
     * Closes the settings panel and brings Next back when the slide ends.
     */
    private void onBlankClicked() {
        hideEditPanel(true);
    }

    /**
     * Requests the config and only shows a toast if the request fails.
     */
    private void registerRouteCallback() {
        sender.requestConfig(this::showErrorToast);
    }

    /**
     * Keeps points that have an interest point, skipping any whose interest latitude, longitude
     * and altitude all equal an entry already kept. Two points aiming at the same spot add one
     * entry, and points without one add nothing.
     */
    private void addUniquePoint(FlyPointData point) {
        if (point.hasPoi()) {
            for (FlyPointData existing : uniquePoints) {
                if (existing.getPoiLatitude() == point.getPoiLatitude()
                        && existing.getPoiLongitude() == point.getPoiLongitude()
                        && existing.getPoiAltitude() == point.getPoiAltitude()) {
                    return;
                }
            }
            uniquePoints.add(point);
        }
    }

    /**
     * Requests aircraft info and only shows a toast if the request fails.
     */
    private void registerStateCallback() {
        sender.requestInfo(this::showCommandToast);
    }

    /**
     * Starts a fresh read. It clears counters and lists, then asks for point 0 alone, because that
     * reply carries the total count used to request the rest.
     */
    private void loadPoints() {
        loadedCount = 0;
        completedCount = 0;
        pointList.clear();
        actionList.clear();
        uniquePoints.clear();
        missionHelper.getLinePoint(0, (app.callback.ResultCallback<FlyPointData>) this::onPointLoaded);
    }

    /**
     * Fires requests for indices 1 to max-1 at once; replies may come back in any order, which is
     * why onRouteLoaded sorts. With max of 1 or less, no request is sent and loadState stays
     * FIRST.
     */
    private void loadPointRange(int max) {
        for (int i = 1; i < max; i++) {
            missionHelper.getLinePoint(i,
                    (app.callback.ResultCallback<FlyPointData>) (r, point) -> onRouteLoaded(max, r, point));
        }
    }

    /**
     * Asks for the action of every point index up to routeSize at once. Replies are counted in
     * onActionLoaded.
     */
    @SuppressLint("SetTextI18n")
    private void loadActions() {
        completedCount = 0;
        actionList.clear();
        for (int i = 0; i < routeSize; i++) {
            missionHelper.getLinePointAction(i, (app.callback.ResultCallback<PointInfo>) this::onActionLoaded);
        }
    }

    /**
     * Alternates between 0 and 1 on each toggleExecute call while IDLE. Only the call that finds 0
     * sends the mission mode, so the first, third, fifth and later odd calls send it.
     */
    private int pendingToggle = 0;

    /**
     * Does nothing unless the panel is still in the editing state.
     */
    private void toggleExecute() {
        if (state != TaskState.IDLE) {
            return;
        }
        if (pendingToggle == 0) {
            pendingToggle = 1;
            mainActivity.getControlSender().sendVcMode(
                    (isSuccess, result) -> ignoreMissionResult(isSuccess, result),
                    AircraftMode.VCM_MISSION.ordinal());
        } else {
            pendingToggle = 0;
        }
    }

    private static void ignoreMissionResult(CmdResult result, Object data) {
    }

    /**
     * Bearing between two points as computed by the map overlay. relinkRoutePoints and
     * loadLineFromDb use it for point angles.
     */
    private float computeHeading(MapPoint from, MapPoint to) {
        return mainActivity.getMapVideoController().getMapView().getLineOverlay()
                .getBearing(from, to);
    }

    /**
     * Each call does at most one step. From IDLE it starts the point read. From ALL it starts the
     * action read. In FIRST, ALL_VALUE or END it does nothing, so calls made while requests are in
     * flight send no duplicates.
     */
    private void advanceLoadState() {
        if (loadState == LoadState.IDLE) {
            loadState = LoadState.FIRST;
            loadPoints();
        } else if (loadState == LoadState.ALL) {
            loadState = LoadState.ALL_VALUE;
            loadActions();
        }
    }

    /**
     * Starts the activity named in the intent for a result, with request code 1000002.
     */
    private void openHistory() {
        Intent intent = new Intent(mainActivity, X8TorraTixActivity.class);
        mainActivity.startActivityForResult(intent, 1000002);
    }

    /**
     * Rebuilds the route drawing from the stored record for lineId. It returns early, drawing
     * nothing, when no record exists.
     */
    private void loadLineFromDb() {
        // The map type value 1 or 0 picks which stored coordinate set is read.
        int mapType = (DeviceState.getInstance().getDeviceInfo()
                == MapType.AMap) ? 1 : 0;
        lineInfo = X8GalbeVanPointInfoHelper.getIntance()
                .getLineInfoById(lineId);
        if (lineInfo == null) {
            return;
        }
        List<X8GalbeVanPointLatlngInfo> latlngList = X8GalbeVanPointInfoHelper
                .getIntance().getLatlngByLineId(mapType, lineId);
        String breakStr = lineInfo.getBreakpoint();
        // A null breakpoint counts as 0. Integer.valueOf throws NumberFormatException for any
        // other non-numeric text.
        int breakPoint = Integer.valueOf(
                breakStr == null ? "0" : breakStr);
        // Resume from the stored breakpoint when requested
        int startIndex = (resumeMode == 1
                && breakPoint > 0
                && breakPoint < latlngList.size())
                ? breakPoint - 1 : 0;
        flightParams.setOrientation(lineInfo.getType());
        flightParams.setSpeed(lineInfo.getSpeed());
        // A stored value of 1 means the line was built from flight points (video). Any other value
        // means map.
        int runByMap = lineInfo.getRunByMapOrVedio();
        if (runByMap == 1) {
            runMode = RunMode.VEDIO;
        } else {
            runMode = RunMode.MAP;
        }
        List<MapPoint> mapPoints = new ArrayList<>();
        // Local list of distinct interest points for this drawing. It shadows the uniquePoints
        // field, which is used only for routes read from the aircraft.
        List<MapPoint> uniquePoints = new ArrayList<>();
        for (int i = startIndex; i < latlngList.size(); i++) {
            MapPoint point = new MapPoint();
            X8GalbeVanPointLatlngInfo info = latlngList.get(i);
            // Indices are renumbered from the resume point. With startIndex 2, a record numbered 2
            // gets index 1.
            point.index = info.getNumber() + 1 - startIndex;
            point.latitude = info.getLatitude();
            point.longitude = info.getLongitude();
            point.altitude = info.getAltitude();
            point.yawMode = lineInfo.getType();
            point.pointType = info.getGimbalPitch();
            point.action = info.getPointActionCmd();
            point.rotation = info.getRoration();
            point.mapPoint = (runByMap == 0);
            // An interest point is treated as present when any of its three coordinates is
            // non-zero.
            if (info.getAltitudePOI() != 0
                    || info.getLatitudePOI() != 0
                    || info.getLongitudePOI() != 0) {
                MapPoint relevance = new MapPoint();
                relevance.latitude = info.getLatitudePOI();
                relevance.longitude = info.getLongitudePOI();
                relevance.altitude = info.getAltitudePOI();
                relevance.isInterestPoint = true;
                // Duplicates by exact coordinate equality are kept out of the list. Every route
                // point still links to its own copy in interestPoint.
                boolean found = false;
                for (MapPoint p : uniquePoints) {
                    if (relevance.latitude == p.latitude
                            && relevance.longitude == p.longitude
                            && relevance.altitude == p.altitude) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    uniquePoints.add(relevance);
                }
                point.interestPoint = relevance;
            }

            // The stored yaw is applied only to video lines. Map lines keep the default angle.
            if (runMode == RunMode.VEDIO) {
                point.setAngle(info.getYaw());
            }
            // Type 0 shows no angle. Type 2 shows the bearing from the previous drawn point, or
            // from the aircraft for the first one. Other types leave showAngle unset.
            if (lineInfo.getType() == 0) {
                point.showAngle = 0;
            } else if (lineInfo.getType() == 2) {
                point.showAngle = (i == startIndex)
                        ? computeHeading(
                        mainActivity.getMapVideoController().getMapView().getAircraftPoint(),
                        point)
                        : computeHeading(
                        mapPoints.get(i - startIndex - 1),
                        point);
            }
            mapPoints.add(point);
        }
        mainActivity.getMapVideoController().getMapView().getLineOverlay().drawPolylinePair(mapPoints, uniquePoints);
        // Orientation 0 keeps the lines still. Any other orientation shows them.
        if (flightParams.getOrientation() != 0) {
            mainActivity.getMapVideoController().getMapView().getLineOverlay().showLines();
        } else {
            mainActivity.getMapVideoController().getMapView().getLineOverlay().stopAnimation();
        }
        // A route the overlay reports as far from home cannot be started: Next is disabled and the
        // explaining dialog is shown.
        if (mainActivity.getMapVideoController().getMapView().getLineOverlay().isFarFromHome()) {
            nextButton.setEnabled(false);
            showDisableExecuteDialog();
        }
    }

    /**
     * The toggle and flag listeners are set in bindViews instead. The route type provider set here
     * is cleared again in hide.
     */
    private void bindListeners() {
        followBackButton.setOnClickListener(this);
        nextBlankView.setOnClickListener(this);
        editButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        mainActivity.getMapVideoController().getMapView().setRouteTypeProvider(
                () -> getLineType());
        mainActivity.getAiTrackController().setCallback(this);
    }

    /**
     * Looks up all views, creates the helpers anew for this open, and ends with updateForLineMode,
     * which needs every view already bound.
     */
    private void bindViews(View view) {
        followBackButton = (ImageView) view.findViewById(
                R.id.img_ai_follow_back);
        p2pTipText = (TextView) view.findViewById(
                R.id.img_ai_p2p_tip);
        tipView = (X8AiTipWithCloseView) view.findViewById(
                R.id.v_content_tip);
        nextButton = (ImageView) view.findViewById(
                R.id.img_ai_follow_next);
        historyButton = (ImageView) view.findViewById(
                R.id.img_ai_line_history);
        editButton = (ImageView) view.findViewById(
                R.id.img_ai_line_edit);
        addButton = (ImageView) view.findViewById(
                R.id.img_ai_line_add);
        addLayout = view.findViewById(R.id.rl_ai_line_add);
        indexText = (TextView) view.findViewById(
                R.id.tv_ai_line_index);
        actionTip = (TextView) view.findViewById(
                R.id.rl_action_tip1);
        deleteButton = (ImageView) view.findViewById(
                R.id.img_ai_line_delete);
        toggleButton = (ImageView) view.findViewById(
                R.id.img_vc_targgle);
        toggleButton.setOnClickListener(this);
        // contentView equals rootView after open, so these lookups search the whole root, like the
        // two below.
        flagSmallLayout = contentView.findViewById(R.id.rl_flag_small);
        flagSmallLayout.setOnClickListener(this);
        pointValueView = rootView.findViewById(R.id.x8_main_ai_line_point_value_content);
        nextBlankView = rootView.findViewById(R.id.x8_main_ai_line_next_blank);
        routeHelper = new LinePointController();
        pointHelper = new ChartController();
        surroundView = new InterestDragHelper((RelativeLayout) view.findViewById(
                R.id.rl_x8_ai_surround),
                (ImageView) view.findViewById(
                        R.id.img_interest_point),
                (TextView) view.findViewById(R.id.tv_tip));
        surroundView.setListener(this::onSurroundMoved);
        updateForLineMode(view);
    }

    /**
     * Returns before any setup when the map has no line overlay, leaving routeReady and runMode
     * untouched.
     */
    private void updateForLineMode(View view) {
        if (mainActivity.getMapVideoController().getMapView().getLineOverlay() == null) {
            return;
        }
        mainActivity.getMapVideoController().getMapView().getLineOverlay()
                .setRouteData(this);
        // The editor takes the map's taps, marker clicks and drags from here until hide's resetStyle.
        mainActivity.getMapVideoController().getMapView().getLineOverlay().refreshStyle();
        // A panel opened while a line is running hides every editing control. With routeReady
        // false, resumeLine then reads the route back from the aircraft.
        if (state != TaskState.IDLE) {
            nextButton.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            actionTip.setVisibility(View.GONE);
            routeReady = false;
            return;
        }

        // Each editing mode fixes the orientation: modes 0 and 4 use 1, mode 1 uses 2, mode 3 uses
        // 0, and mode 2 takes it from the stored record. Next starts disabled until onPointCountChanged
        // reports at least 2.
        if (lineMode == 0) {
            flightParams.setOrientation(1);
            nextButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            List<MapPoint> rangePoints = mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates();
            // With no points yet, Edit is disabled and Delete is drawn dimmed at 0.2 alpha.
            // onPointCountChanged restores both once a point exists.
            if (rangePoints.size() <= 0) {
                editButton.setEnabled(false);
                deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                deleteButton.setAlpha(0.2f);
            }
            editButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setTipText(getString(R.string.x8_ai_fly_lines_map_select_tip));
            tipView.show();
            nextButton.setEnabled(false);
            addLayout.setVisibility(View.GONE);
            view.findViewById(R.id.img_interest_point).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().resetPolylines();
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setMapAddEnabled(true);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setEditEnabled(true);
            surroundView.setVisible(false);
        } else if (lineMode == 1) {
            flightParams.setOrientation(2);
            nextButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            List<MapPoint> vedioPoints = mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates();
            if (vedioPoints.size() <= 0) {
                editButton.setEnabled(false);
                deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                deleteButton.setAlpha(0.2f);
            }
            tipView.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.VISIBLE);
            tipView.setTipText(getString(R.string.x8_ai_fly_lines_vedio_select_tip));
            tipView.show();
            nextButton.setEnabled(false);
            editButton.setVisibility(View.GONE);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().resetPolylines();
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setMapAddEnabled(false);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setEditEnabled(true);
        } else if (lineMode == 2) {
            nextButton.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
            historyButton.setVisibility(View.VISIBLE);
            showHistoryDialog();
            loadLineFromDb();
        } else if (lineMode == 3) {
            flightParams.setOrientation(0);
            nextButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            List<MapPoint> curvePoints = mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates();
            if (curvePoints.size() <= 0) {
                editButton.setEnabled(false);
                deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                deleteButton.setAlpha(0.2f);
            }
            editButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setTipText(getString(R.string.x8_ai_fly_lines_map_select_tip));
            tipView.show();
            nextButton.setEnabled(false);
            addLayout.setVisibility(View.GONE);
            view.findViewById(R.id.img_interest_point).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().resetPolylines();
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setMapAddEnabled(true);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setEditEnabled(true);
        } else if (lineMode == 4) {
            flightParams.setOrientation(1);
            nextButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            List<MapPoint> rangePoints = mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates();
            if (rangePoints.isEmpty()) {
                editButton.setEnabled(false);
                deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
                deleteButton.setAlpha(0.2f);
            }
            editButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setTipText(getString(R.string.x8_ai_fly_lines_map_select_tip));
            tipView.show();
            nextButton.setEnabled(false);
            addLayout.setVisibility(View.GONE);
            view.findViewById(R.id.img_interest_point).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().resetPolylines();
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setMapAddEnabled(true);
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setEditEnabled(true);
            p2pTipText.setText(getString(R.string.x8_ai_fly_lines_route_offline_dialog_title));
            showOfflineDialog();
            surroundView.setVisible(false);
        }
        // Reached only in the editing state, so resumeLine will just redraw the aircraft.
        routeReady = true;
        applyRunMode();
    }

    /**
     * The first point sets the orientation and the route size and starts the requests for the
     * rest. A failed read drops back to IDLE, so the next resumeLine starts over.
     */
    private void onPointLoaded(CmdResult result, FlyPointData point) {
        if (result.isSuccess()) {
            loadedCount++;
            flightParams.setOrientation(point.getOrientation());
            if (flightParams.getOrientation() == 0) {
                updateToggleVisibility();
            }
            pointList.add(point);
            addUniquePoint(point);
            // routeSize is set after this call. loadPointRange gets the count as its argument and
            // does not use the field.
            loadPointRange(point.getCount());
            routeSize = point.getCount();
        } else {
            loadState = LoadState.IDLE;
        }
    }

    /**
     * Counts each reply, success or not. Only when all replies are in does it decide. A full set
     * is sorted, drawn and marks ALL. A short set resets to IDLE for a complete reload. For max 5
     * with one failed reply, pointList holds 4 and the state goes back to IDLE.
     */
    private void onRouteLoaded(int max, CmdResult result,
                               FlyPointData point) {
        loadedCount++;
        if (result.isSuccess()) {
            pointList.add(point);
            addUniquePoint(point);
        }
        if (loadedCount == max) {
            if (pointList.size() == max) {
                Collections.sort(pointList);
                mainActivity.getMapVideoController().getMapView().getLineOverlay()
                        .drawSegments(pointList, uniquePoints);
                if (flightParams.getOrientation() != 0) {
                    mainActivity.getMapVideoController().getMapView().getLineOverlay()
                            .showLines();
                } else {
                    mainActivity.getMapVideoController().getMapView().getLineOverlay()
                            .stopAnimation();
                }
                loadState = LoadState.ALL;
            } else {
                loadState = LoadState.IDLE;
            }
        }
    }

    /**
     * Same all-replies check as onRouteLoaded. A full set is sorted and drawn, then marks END and
     * sets routeReady. A short set falls back to ALL, so the next advanceLoadState re-reads only
     * the actions.
     */
    private void onActionLoaded(CmdResult result, PointInfo info) {
        completedCount++;
        if (result.isSuccess()) {
            actionList.add(info);
        }
        if (completedCount == routeSize) {
            if (actionList.size() == routeSize) {
                Collections.sort(actionList);
                mainActivity.getMapVideoController().getMapView().getLineOverlay()
                        .drawRoutes(actionList);
                loadState = LoadState.END;
                mainActivity.getMapVideoController().getMapView().getLineOverlay().applyStyle();
                // These locals shadow the fields. The values come from storage so a reloaded route
                // shows the cycle count saved before it.
                int curCycle = SPStoreManager.getInstance().getInt("curcyclesum");
                int totalCycles = SPStoreManager.getInstance().getInt("totalcyclesum");
                if (totalCycles > 0) {
                    flagSmallLayout.setVisibility(View.VISIBLE);
                    p2pTipText.setText(getString(R.string.x8_ai_fly_lines_route_cycle_fly) + "("
                            + curCycle + "/" + totalCycles + ")");
                }
                routeReady = true;
            } else {
                loadState = LoadState.ALL;
            }
        }
    }

    /**
     * Supplied to the map view in bindListeners to report this panel's route type.
     */
    private static AiRouteType getLineType() {
        return AiRouteType.AI_LINE;
    }

    /**
     * Passes the drag handle's move to the overlay, which places an interest point at that offset.
     */
    private void onSurroundMoved(int dx, int dy) {
        mainActivity.getMapVideoController().getMapView().getLineOverlay()
                .addInterestPointAt(dx, dy);
    }

    /**
     * On success it runs the full teardown, returns to IDLE and unmutes the listener. lineListener
     * is dereferenced without a null check here. On failure the state goes back to RUNNING, so the
     * exit dialog can try again.
     */
    private void onStopCallback(CmdResult result, Object data) {
        if (result.isSuccess()) {
            finishLine();
            mainActivity.getMapVideoController().getMapView().getLineOverlay()
                    .animateLines();
            state = TaskState.IDLE;
            lineListener.setMuted(false);
        } else {
            state = TaskState.RUNNING;
        }
    }

    private static void ignoreResult(CmdResult result, Object data) {
    }

    /**
     * On success it blocks the callback's thread for 1.5 s with Thread.sleep, then sends a version
     * request whose reply is ignored.
     */
    private void onPhotoCommandResult(CmdResult result, Object data) {
        if (result.success) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sender.requestVersion((r, d) -> ignoreResult(r, d));
        }
    }

    private static void ignoreCommandResult(CmdResult result, Object data) {
    }

    /**
     * The toggle's selection follows the aircraft's reply, not the tap.
     */
    private void onTargetDisabled(CmdResult result, Object data) {
        if (result.isSuccess()) {
            toggleButton.setSelected(false);
        }
    }

    /**
     * Tracking starts only after a confirmed open.
     */
    private void onTargetEnabled(CmdResult result, Object data) {
        if (result.isSuccess()) {
            toggleButton.setSelected(true);
            mainActivity.getAiTrackController().startTrack(false);
        }
    }

    /**
     * Runs only on failure. An empty message from ErrorMessages shows no toast.
     */
    private void showErrorToast(CmdResult result, Object data) {
        if (!result.success) {
            String msg = ErrorMessages.getMessage(
                    rootView.getContext(), result.getMsgRpt());
            if (!msg.equals("")) {
                X8ToastUtil.showToast(rootView.getContext(), msg, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Runs only on failure and, like showErrorToast, skips an empty message.
     */
    private void showCommandToast(CmdResult result, Object data) {
        if (!result.success) {
            String msg = ErrorMessages.getMessage(
                    rootView.getContext(), result.getMsgRpt());
            if (!msg.equals("")) {
                X8ToastUtil.showToast(rootView.getContext(), msg, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * STOP is set before the request, so the panel is already out of RUNNING while the reply is
     * pending; onStopCallback decides what follows.
     */
    private void stopRunning() {
        state = TaskState.STOP;
        missionHelper.stopLine(
                (r, d) -> onStopCallback(r, d));
    }

    /**
     * A dropped link pauses the line, except in offline mode 4. A restored link goes to
     * toggleExecute, which acts only in the editing state.
     */
    @Override
    public void onRelayChanged(boolean connected) {
        if (!active) return;
        if (!connected) {
            if (lineMode == 4) {
                return;
            }
            pauseLine();
        } else {
            toggleExecute();
        }
    }

    /**
     * Hides the panel and lets the listener resume unmuted. Unlike finishLine, it sends no
     * requests, resets no stored cycle count and writes no breakpoint.
     */
    private void pauseLine() {
        hide();
        if (lineListener != null) {
            lineListener.onPlay();
            lineListener.setMuted(false);
        }
    }

    /**
     * Ends the route on completion events 2, 3, 8 or 9, when no cycles were requested, or when
     * curCycle has reached totalCycles. Otherwise it flies the route again. In cycleMode 1 the
     * point list is reversed on every event other than 7.
     */
    @SuppressLint("SetTextI18n")
    private void restartCycle(int completionEvent) {
        if (completionEvent == 2 || completionEvent == 3
                || completionEvent == 8 || completionEvent == 9
                || totalCycles == 0 || curCycle >= totalCycles) {
            cycleFlipCount = 0;
            curCycle = 0;
            // The stored count too: onPointReached reads it back before the next line's onStart.
            SPStoreManager.getInstance().saveInt("curcyclesum", curCycle);
            hide();
            registerStateCallback();
            registerRouteCallback();
            // Map and video lines store the breakpoint unless the event is 1. The listener is
            // muted only for event 1.
            if (lineMode == 0 || lineMode == 1) {
                if (completionEvent != 1) {
                    long lineId = SPStoreManager.getInstance().getLong("lineId");
                    X8GalbeVanPointInfoHelper.getIntance()
                            .updatelineBreakPoint(breakPoint, lineId);
                }
            }
            if (lineListener != null) {
                lineListener.onPlay();
                lineListener.setMuted(completionEvent == 1);
            }
        } else {
            nextButton.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            actionTip.setVisibility(View.GONE);
            List<MapPoint> points = mainActivity.getMapVideoController()
                    .getMapView().getLineOverlay().getCoordinates();
            cycleMode = SPStoreManager.getInstance().getInt("cycleMode");
            // The overlay's coordinate list is reversed and handed back through setPoints. Event 7
            // keeps the current order.
            if (cycleMode == 1 && completionEvent != 7) {
                Collections.reverse(points);
                cycleFlipCount++;
            }
            // cycleMode 0 always flies forward. Otherwise an even flip count means forward and an
            // odd one means backward.
            if (cycleMode == 0) {
                forward = true;
            } else {
                forward = (cycleFlipCount % 2 == 0) ? true : false;
            }
            mainActivity.getMapVideoController().getMapView().getLineOverlay().setPoints(points);
            // When the stored "compeletEvent" is 4 and this event is 7, only the line-complete
            // action is sent. No new pass starts and the counters stay unchanged.
            if (SPStoreManager.getInstance().getInt("compeletEvent") == 4
                    && completionEvent == 7) {
                missionHelper.sendLineCompleteAction((r, d) -> ignoreCommandResult(r, d));
            } else {
                if (SPStoreManager.getInstance().getBoolean("isPhotoToggleOn", false)) {
                    registerRouteCallback();
                }
                routeHelper.start(mainActivity, pointValueView,
                        sender, points, missionHelper, forward);
                loadState = LoadState.END;
                // In cycleMode 1 a backward pass does not count. Take total 2, starting at
                // curCycle 0 and 0 flips. Flip 1 increments and reverts to 0. Flip 2 makes 1, flip
                // 3 stays 1, flip 4 makes 2, and the next event ends the route. In cycleMode 0
                // each event adds one.
                int curIndex = curCycle++;
                if (cycleMode == 1) {
                    if (cycleFlipCount % 2 != 0) {
                        curCycle = curIndex;
                        p2pTipText.setText(
                                getString(R.string.x8_ai_fly_lines_route_cycle_fly) + "("
                                        + curCycle + "/" + totalCycles + ")");
                    }
                }
                SPStoreManager.getInstance().saveInt("curcyclesum", curCycle);
                SPStoreManager.getInstance().saveInt("totalcyclesum", totalCycles);
            }
        }
    }

    /**
     * Fills and slides in the route settings panel. routeHelper gets the views, the sender and
     * lineMode, then the scene: lifecycleCallback, missionHelper, the video controller,
     * flightParams and this panel. It opens on page 0.
     */
    private void showEditPanel() {
        pointValueView.setVisibility(View.VISIBLE);
        nextBlankView.setVisibility(View.VISIBLE);
        routeHelper.initialize(mainActivity, pointValueView, sender);
        routeHelper.setSpeed(lineMode);
        routeHelper.bindScene(lifecycleCallback,
                missionHelper,
                mainActivity.getMapVideoController(),
                flightParams,
                this);
        routeHelper.setPage(0);
        hideActionViews();
        if (!panelShown) {
            panelShown = true;
            // The slide distance is re-read here, so hideEditPanel slides out by the same amount
            // it slid in.
            slideOffset = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    pointValueView,
                    "translationX",
                    slideOffset,
                    0);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * A null point, such as no last point when Edit is tapped, does nothing. Otherwise it shows
     * pointHelper's editor for that point in the same sliding panel.
     */
    private void showEditPoint(MapPoint point) {
        if (point == null) {
            return;
        }
        pointValueView.setVisibility(View.VISIBLE);
        nextBlankView.setVisibility(View.VISIBLE);
        hideActionViews();
        pointHelper.initialize(
                mainActivity,
                pointValueView,
                lineMode,
                point,
                mainActivity.getMapVideoController(),
                this);
        if (!panelShown) {
            panelShown = true;
            slideOffset = MapConfigurator.panelSlideDistance;
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    pointValueView,
                    "translationX",
                    slideOffset,
                    0);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Reports the current orientation setting (0, 1 or 2 as set in updateForLineMode or read back)
     * as the view mode.
     */
    @Override
    public int getViewMode() {
        return flightParams.getOrientation();
    }

    public void setSender(SdkCommandSender sender) {
        this.sender = sender;
    }

    public void setMissionHelper(ControlSender missionHelper) {
        this.missionHelper = missionHelper;
    }

    public void setLineListener(PlaybackCallback listener) {
        lineListener = listener;
    }

    public void setPhotoEnabled(boolean enabled) {
        photoEnabled = enabled;
    }

    public void setPendingAltitude(int altitude) {
        pendingAltitude = altitude;
    }

    /**
     * Only the first call while RUNNING moves to RUNNING2, stops the listener and marks the
     * overlay as running. Every call then either redraws the aircraft or takes one loading step.
     * The aircraft is drawn with true only on a forward pass outside time-lapse mode.
     */
    void resumeLine() {
        if (state == TaskState.RUNNING) {
            state = TaskState.RUNNING2;
            if (lineListener != null) {
                lineListener.onStop();
            }
            mainActivity.getMapVideoController().getMapView().getLineOverlay().markRunning();
        }
        if (routeReady) {
            if (forward && !SPStoreManager.getInstance().getBoolean(
                    "isexcutetimelapsemode", false)) {
                mainActivity.getMapVideoController().getMapView().getLineOverlay()
                        .drawAircraft(DroneHub.getInstance().getAircraft().getLatLng(), true);
            } else {
                mainActivity.getMapVideoController().getMapView().getLineOverlay()
                        .drawAircraft(DroneHub.getInstance().getAircraft().getLatLng(), false);
            }
        } else {
            advanceLoadState();
        }
    }

    /**
     * Includes equality, so 2 cycles with curCycle 2 still returns true.
     */
    boolean hasCyclesLeft() {
        return totalCycles >= curCycle;
    }

    public void onCycleEvent(int completionEvent) {
        restartCycle(completionEvent);
    }

    /**
     * Hands the map back: the route type provider is cleared, lines are animated and the style
     * reset. Tracking stops, the config flag is cleared and the delete and exit dialogs close
     * before the base class hides the view.
     */
    @Override
    public void hide() {
        active = false;
        mainActivity.getMapVideoController().getMapView().setRouteTypeProvider(null);
        mainActivity.getMapVideoController().getMapView().getLineOverlay().animateLines();
        mainActivity.getMapVideoController().getMapView().getLineOverlay().resetStyle();
        enableCommandListener();
        MapConfigurator.configReady = false;
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        super.hide();
    }

    /**
     * Reloads only when the id changes. The same id with a different resumeMode is ignored.
     */
    void updateLine(long lineId, int resumeMode) {
        if (lineId != this.lineId) {
            mainActivity.getMapVideoController().getMapView().getLineOverlay().animateLines();
            this.lineId = lineId;
            this.resumeMode = resumeMode;
            loadLineFromDb();
        }
    }

    /**
     * 0 for a line made on the map, 1 for one made from flight points (the RunMode order).
     */
    public int getRunMode() {
        return runMode.ordinal();
    }

    public InterestDragHelper getSurroundView() {
        return surroundView;
    }

    /**
     * Only the blank view and the back button are touched when the panel is not shown. When shown,
     * it slides the panel out over 300 ms. At the end of the slide the panel is hidden and
     * emptied, so the next show refills it, and Next returns only if showNext is true.
     */
    public void hideEditPanel(boolean showNext) {
        nextBlankView.setVisibility(View.GONE);
        followBackButton.setVisibility(View.VISIBLE);
        if (panelShown) {
            panelShown = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    pointValueView,
                    "translationX",
                    0,
                    slideOffset);
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pointValueView.setVisibility(View.GONE);
                    ((ViewGroup) pointValueView).removeAllViews();
                    followBackButton.setVisibility(View.VISIBLE);
                    if (showNext) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public boolean isPhotoEnabled() {
        return photoEnabled;
    }

    /**
     * Stores the breakpoint for the next write and reloads the cycle counts from storage. At
     * breakpoint 2 with a cycle under way, it refreshes the cycle tip and, on a forward-parity
     * flip count with the photo toggle on, sends 0x59 with the stored photo index plus 2.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onPointReached(int breakPoint,
                                  int actionCode) {
        this.breakPoint = breakPoint;
        totalCycles = SPStoreManager.getInstance().getInt("totalcyclesum");
        curCycle = SPStoreManager.getInstance().getInt("curcyclesum");
        if (curCycle > 0 && breakPoint == 2) {
            p2pTipText.setText(
                    getString(R.string.x8_ai_fly_lines_route_cycle_fly) + "("
                            + curCycle + "/" + totalCycles + ")");
            boolean isPhotoOn = SPStoreManager.getInstance().getBoolean("isPhotoToggleOn", false);
            int photoIndex = SPStoreManager.getInstance().getInt("photoSelectIndex", 0);
            if (isPhotoOn && (cycleFlipCount % 2) == 0) {
                sender.sendVoicePair(
                        (byte) 0x59,
                        (byte) (photoIndex + 2),
                        (a, b) -> onPhotoCommandResult(a, b));
            }
        }
        // -1 means no action. The tip is also skipped during the curve process, in time-lapse mode
        // and on a backward pass.
        if (actionCode != -1) {
            if (!SPStoreManager.getInstance().getBoolean("isExecuteCurveProcess", false)) {
                if (!SPStoreManager.getInstance().getBoolean("isexcutetimelapsemode", false)) {
                    if (forward) {
                        String actionName;
                        if (actionCode == 0) {
                            actionName = getString(R.string.x8_ai_fly_lines_action_na);
                        } else if (actionCode == 1) {
                            actionName = getString(R.string.x8_ai_fly_lines_action_hover);
                        } else if (actionCode == 2) {
                            actionName = getString(R.string.x8_ai_fly_lines_action_record);
                        } else if (actionCode == 4) {
                            actionName = getString(R.string.x8_ai_fly_lines_action_one_photo);
                        } else if (actionCode == 5) {
                            actionName = getString(R.string.x8_ai_fly_lines_action_5s_photo);
                        } else if (actionCode == 6) {
                            actionName = getString(R.string.x8_ai_fly_lines_action_three_photo);
                        } else {
                            actionName = "";
                        }
                        String tipText = String.format(
                                getString(R.string.x8_ai_fly_point_to_point_action), breakPoint)
                                + actionName;
                        actionTip.setVisibility(View.VISIBLE);
                        actionTip.setText(tipText);
                    }
                }
            }
        }
    }

    /**
     * index is the overlay's current point count. Next needs 2 points: a count of 2 enables it,
     * dropping back to 1 disables it, and 0 leaves it as set up.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onPointCountChanged(int index) {
        if (index > 0) {
            editButton.setEnabled(true);
            deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete_selector);
            deleteButton.setAlpha(1.0f);
        } else {
            editButton.setEnabled(false);
            deleteButton.setBackgroundResource(R.drawable.x8_img_ai_line_delete2);
            deleteButton.setAlpha(0.2f);
        }
        if (index == 1) {
            nextButton.setEnabled(false);
        } else if (index >= 2) {
            nextButton.setEnabled(true);
        }
        // Video lines show the count beside the add button, with an empty label at 0.
        if (runMode == RunMode.VEDIO) {
            addLayout.setVisibility(View.VISIBLE);
            if (index == 0) {
                indexText.setText("");
                addButton.setBackgroundResource(R.drawable.x8_img_ai_line_add_selector);
            } else {
                indexText.setText("" + index);
                addButton.setBackgroundResource(R.drawable.x8_img_ai_line_add_size);
            }
        }
        // Video mode steps through three tips for 0, 1 and 2 or more points. Other modes only hide
        // the tip once a point exists.
        if (lineMode == 1) {
            if (index == 0) {
                tipView.setTipText("" + getString(R.string.x8_ai_fly_lines_vedio_select_tip));
            } else if (index == 1) {
                tipView.setTipText("" + getString(R.string.x8_ai_fly_lines_vedio_select_tip1));
            } else {
                tipView.setTipText("" + getString(R.string.x8_ai_fly_lines_vedio_select_tip2));
            }
        } else {
            if (index > 0) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTouchEnd() {
        // No operation
    }

    @Override
    public void onMove(float left, float right, float top, float bottom,
                       int viewWidth, int viewHeight) {
        // No operation
    }

    /**
     * Acts only on the selection of a newly added point. With photo enabled, a route point takes
     * pendingAltitude and the editor is skipped. At 99 or more interest points the drag handle is
     * hidden.
     */
    @Override
    public void onPointSelectionChanged(boolean selected, float altitude, MapPoint point,
                              boolean fromMap) {
        if (selected && !fromMap) {
            // Angles are recomputed whenever routeHelper is missing or its panel is visible.
            if (routeHelper == null || routeHelper.isVisible()) {
                relinkRoutePoints();
            }
            if (point != null && !point.isInterestPoint && photoEnabled) {
                point.altitude = pendingAltitude;
                applyAltitude(pendingAltitude);
                return;
            }
            if (point != null && point.isInterestPoint
                    && mainActivity.getMapVideoController().getMapView().getLineOverlay()
                    .getPoints().size() >= 99) {
                surroundView.setVisible(false);
            }
            showEditPoint(point);
        }
    }

    /**
     * Returns the delete button's rectangle in screen coordinates. A button at (100, 200) sized
     * 48×48 gives left 100, top 200, right 148, bottom 248.
     */
    @Override
    public Rect getBounds() {
        Rect rect = new Rect();
        int[] loc = new int[2];
        deleteButton.getLocationOnScreen(loc);
        rect.left = loc[0];
        rect.top = loc[1];
        rect.right = rect.left + deleteButton.getWidth();
        rect.bottom = loc[1] + deleteButton.getHeight();
        return rect;
    }

    /**
     * Re-enables the toggle when the track controller reports the target lost.
     */
    @Override
    public void onLost() {
        toggleButton.setEnabled(true);
    }

    /**
     * Passes the altitude value to the overlay's setStrokeWidth.
     */
    public void applyAltitude(float altitude) {
        mainActivity.getMapVideoController().getMapView().getLineOverlay().setStrokeWidth(altitude);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back asks before stopping a running line, asks before dropping unsaved points, and
        // otherwise finishes at once.
        if (id == R.id.img_ai_follow_back) {
            if (state == TaskState.RUNNING || state == TaskState.RUNNING2) {
                showExitDialog();
            } else if (mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates().size() > 0) {
                showNoSaveExitDialog();
            } else {
                finishLine();
            }
        } else if (id == R.id.img_ai_line_history) {
            openHistory();
        } else if (id == R.id.x8_main_ai_line_next_blank) {
            onBlankClicked();
        } else if (id == R.id.img_ai_line_edit) {
            showEditPoint(mainActivity.getMapVideoController().getMapView().getLineOverlay().getLastPoint());
        } else if (id == R.id.rl_ai_line_add) {
            // Adds a waypoint at the aircraft's current latitude, longitude, height and heading.
            double lat = DroneHub.getInstance().getAircraft().getLatitude();
            double lng = DroneHub.getInstance().getAircraft().getLongitude();
            float altitude = DroneHub.getInstance().getAircraft().getHeight();
            float heading = DroneHub.getInstance().getAircraft().getHeading();
            mainActivity.getMapVideoController().getMapView().getLineOverlay()
                    .addWaypointAt(lat, lng, altitude, heading);
            addLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.img_ai_line_delete) {
            // Video lines confirm deletion in a dialog, and only when points exist. Map lines
            // remove at once.
            if (runMode == RunMode.VEDIO) {
                if (mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates().size() > 0) {
                    showDeleteDialog();
                }
            } else if (runMode == RunMode.MAP) {
                mainActivity.getMapVideoController().getMapView().getLineOverlay().removeSelectedOrLast(true);
            }
        } else if (id == R.id.img_ai_follow_next) {
            // Line length is truncated to int before routeHelper gets it. lineInfo is null unless
            // a stored line was loaded.
            showEditPanel();
            routeHelper.refreshRange(
                    (int) mainActivity.getMapVideoController().getMapView().getLineOverlay().getLineLength(),
                    mainActivity.getMapVideoController().getMapView().getLineOverlay().getDuration(),
                    mainActivity.getMapVideoController().getMapView().getLineOverlay().getCoordinates(),
                    runMode);
            routeHelper.showPoint(lineInfo);
        } else if (id == R.id.img_vc_targgle) {
            if (!toggleButton.isSelected()) {
                attachSenderListener();
            } else {
                enableCommandListener();
            }
        } else if (id == R.id.rl_flag_small) {
            if (p2pTipText.getVisibility() == View.VISIBLE) {
                p2pTipText.setVisibility(View.GONE);
            } else {
                p2pTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViews() { }

    @Override
    public void bindView(View view) { }

    /**
     * Updates the edit controls when the view switches between map and video.
     */
    public void updateButtonStates(boolean enabled) {
        // True when routeHelper is missing or its panel is visible.
        boolean visible = !(routeHelper != null && !routeHelper.isVisible());
        if (active) {
            // While running with orientation 0, the view toggle hides when enabled is true and
            // shows otherwise.
            if (state != TaskState.IDLE) {
                if (flightParams.getOrientation() == 0) {
                    if (enabled) {
                        toggleButton.setVisibility(View.GONE);
                    } else {
                        toggleButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (state == TaskState.IDLE) {
                // While editing, enabled true swaps video mode's add and delete controls for Edit,
                // and the map modes show or hide the drag handle. Mode 0 shows it only when the
                // route panel is hidden, mode 3 always, and mode 4 only adds it when hidden.
                // enabled false hides the handle and restores video mode's add and delete
                // controls.
                if (enabled) {
                    if (lineMode == 1) {
                        deleteButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                        indexText.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                    } else if (lineMode == 0) {
                        if (visible) {
                            surroundView.setVisible(false);
                        } else {
                            surroundView.setVisible(true);
                        }
                    } else if (lineMode == 3) {
                        surroundView.setVisible(true);
                    } else if (lineMode == 4) {
                        if (!visible) {
                            surroundView.setVisible(true);
                        }
                    }
                } else {
                    if (lineMode == 1) {
                        deleteButton.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.VISIBLE);
                        indexText.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                    } else if (lineMode == 0 || lineMode == 4) {
                        surroundView.setVisible(false);
                    } else if (lineMode == 3) {
                        surroundView.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public void onReset() {
    }

}
