/*
 * Edits one route point, either a waypoint or an interest point, inside a given parent view. The
 * constructor picks a layout from the mode and the point's kind, binds the views, wires the
 * listeners and then fills the views from the point. Altitude lives in the seek bar as altitude
 * minus minValue, and the seven action icons form one selection mirrored in selectedIndex.
 * Interest points get a grid where several line coordinates can be bound to them, while waypoint
 * modes other than 1 get a grid that picks one interest point. The point is written only when
 * confirm is clicked, which also applies those bindings and hands off to the settings object.
 */
package app.ai.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8TabHost;

import java.util.ArrayList;
import java.util.List;

import app.midaro.ui.MapVideoController;
import app.control.DeviceState;
import app.core2.DroneHub;
import app.ui.adapter.PointSelectAdapter;
import ui.decoration.ItemDividerDecoration;
import app.units.UnitConverter;
import app.util2.NumberParser;
import map.model.MapPoint;
import x8.model.PointItem;

/**
 * Acts as its own click and seek-bar listener, so a single onClick dispatches on the clicked
 * view's id.
 */
public class GalbeVanPointEditPanel implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private View rootView;

    private View item1View;
    private ImageView item1Icon;

    private View item2View;
    private ImageView item2Icon;

    private View item3View;
    private ImageView item3Icon;

    private View item4View;
    private ImageView item4Icon;

    private View item6View;
    private ImageView item6Icon;

    private View item5View;
    private ImageView item5Icon;

    private View item7View;
    private ImageView item7Icon;

    private X8TabHost rotateTabHost;

    private TextView dvOrientationText;

    private TextView gbOrientationText;

    private TextView posText;
    private CheckBox  noTipCheckBox;
    private Button confirmButton;

    private TextView heightText;

    private View titleView;

    private View minusView;
    private View plusView;
    private SeekBar seekBar;

    private View seekBarLayout;

    /**
     * Slot i holds the icon of action item i+1; it is filled only for waypoints, and selectItem
     * walks all seven slots.
     */
    private View[] itemIcons = new View[7];

    /**
     * The chosen action, 0 to 6, is seeded from point.action in showPoint and written back on
     * confirm, except in mode 3, which stores -1.
     */
    private int selectedIndex = 0;
    private MapPoint point;
    private TextView bindPointText;
    private RecyclerView pointRecycler;
    private PointSelectAdapter pointAdapter;

    private MapVideoController controller;

    //最大值
    private int maxValue = 120;

    //最小值
    private int minValue = 5;

    //数值范围
    private int valueRange = maxValue - minValue;

    /**
     * Modes 0 and 4 use the point value layout, 3 uses the curve layout and any other value uses
     * the 2fpv layout; mode 1 also binds the orientation views.
     */
    private int mode = 0;

    /**
     * Set once in the constructor, while formatValue re-reads the unit flag on each call.
     */
    private String unitSuffix;

    private boolean isMetric;

    private ai.follow.GalbeVanPanel settings;

    private Button bindButton;

    /**
     * Counts the line coordinates not bound to some other interest point; the bind button reads
     * "unselect" once every one of them is in state 1.
     */
    int bindableCount = 0;

    /**
     * The layout is inflated with attachToRoot true, so inflate returns parentView itself and all
     * later findViewById calls search the whole parent: an editor still open there is removed
     * first, so that they find this editor's views. The point must be non-null, because its
     * fields drive every view set up here.
     */
    public GalbeVanPointEditPanel(Activity activity, View parentView, int mode, MapPoint point,
                                  MapVideoController controller, ai.follow.GalbeVanPanel settings) {
        this.mode = mode;
        this.controller = controller;
        this.point = point;
        this.settings = settings;
        ((ViewGroup) parentView).removeAllViews();
        // Interest points get the interest layout in modes 0, 3 and 4; in any other mode both
        // kinds of point get the 2fpv layout.
        if (mode == 0 || mode == 4) {
            if (point.isInterestPoint) {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_line_point_interest_layout, (ViewGroup) parentView, true);
            } else {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_line_point_value_layout, (ViewGroup) parentView, true);
            }
        } else if (mode == 3) {
            if (point.isInterestPoint) {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_line_point_interest_layout, (ViewGroup) parentView, true);
            } else {
                rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_line_curve_value_layout, (ViewGroup) parentView, true);
            }
        } else {
            rootView = activity.getLayoutInflater().inflate(R.layout.x8d_ai_line_point_value_2fpv_layout, (ViewGroup) parentView, true);
        }

        // The unit flag and suffix are set before showPoint, whose height text depends on them.
        DeviceState state = DeviceState.getInstance();
        isMetric = state.isAutoEnabled();
        unitSuffix = isMetric ? "M" : "FT";
        // bindViews must run first, because setListeners and showPoint dereference the fields it
        // fills.
        bindViews(rootView, point.isInterestPoint);
        setListeners(point.isInterestPoint);
        showPoint(point);
    }

    /**
     * The seven item views are found only for waypoints, so they are wired only then; the checkbox
     * is absent from some layouts and is null-checked.
     */
    private void setListeners(boolean isInterest) {
        if (!isInterest) {
            item1View.setOnClickListener(this);
            item2View.setOnClickListener(this);
            item3View.setOnClickListener(this);
            item4View.setOnClickListener(this);

            item5View.setOnClickListener(this);
            item6View.setOnClickListener(this);
            item7View.setOnClickListener(this);
        }
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        confirmButton.setOnClickListener(this);
        if (noTipCheckBox != null) {
            noTipCheckBox.setOnClickListener(this);
        }
    }

    private void bindViews(View view, boolean isInterest) {
        noTipCheckBox = (CheckBox) view.findViewById(R.id.cb_no_tip);
        if (noTipCheckBox != null) {
            // Starts from the stored preference, and confirm writes the checked state back.
            noTipCheckBox.setChecked(settings.isPhotoEnabled());
        }
        confirmButton = (Button) view.findViewById(R.id.btn_ai_follow_confirm_ok);

        posText = (TextView) view.findViewById(R.id.tv_ai_follow_pos);
        heightText = (TextView) view.findViewById(R.id.tv_height);


        titleView = view.findViewById(R.id.tv_ai_follow_confirm_title1);
        minusView = view.findViewById(R.id.rl_minus);

        plusView = view.findViewById(R.id.rl_plus);


        seekBar = (SeekBar) view.findViewById(R.id.sb_value);
        seekBarLayout = view.findViewById(R.id.rl_seekbar);
        // With the 120 and 5 limits the range is 115, so progress 0 to 115 maps to altitude 5 to
        // 120.
        seekBar.setMax(valueRange);

        if (!isInterest) {
            item1View = view.findViewById(R.id.rl_ai_item1);
            item1Icon = (ImageView) view.findViewById(R.id.img_ai_line_action_na);
            itemIcons[0] = item1Icon;

            item2View = view.findViewById(R.id.rl_ai_item2);
            item2Icon = (ImageView) view.findViewById(R.id.img_ai_line_action_hover);
            itemIcons[1] = item2Icon;

            item3View = view.findViewById(R.id.rl_ai_item3);
            item3Icon = (ImageView) view.findViewById(R.id.img_ai_line_action_record);
            itemIcons[2] = item3Icon;

            item4View = view.findViewById(R.id.rl_ai_item4);
            item4Icon = (ImageView) view.findViewById(R.id.img_ai_lind_action_4xslow);
            itemIcons[3] = item4Icon;

            item5View = view.findViewById(R.id.rl_ai_item5);
            item5Icon = (ImageView) view.findViewById(R.id.img_ai_lind_action_one_photo);
            itemIcons[4] = item5Icon;

            item6View = view.findViewById(R.id.rl_ai_item6);
            item6Icon = (ImageView) view.findViewById(R.id.img_ai_lind_action_5s_photo);
            itemIcons[5] = item6Icon;

            item7View = view.findViewById(R.id.rl_ai_item7);
            item7Icon = (ImageView) view.findViewById(R.id.img_ai_lind_three_photo);
            itemIcons[6] = item7Icon;

            if (mode == 1) {
                dvOrientationText = (TextView) view.findViewById(R.id.tv_ai_line_dv_orientation_value);
                gbOrientationText = (TextView) view.findViewById(R.id.tv_ai_line_gb_orientation_value);
                rotateTabHost = (X8TabHost) view.findViewById(R.id.x8_ai_line_rorate);
                // Shows the point's stored rotation before the listener is attached.
                rotateTabHost.setSelect(point.rotation);
                rotateTabHost.setOnSelectListener(new X8TabHost.OnSelectListener() {
                    @Override
                    public void onSelect(int index, String text, int lastIndex) {
                        // Unlike the other fields, rotation is written to the point as soon as the
                        // tab changes, and the point is then passed to removePoint on the line
                        // overlay.
                        if (index != lastIndex) {
                            point.rotation = index;
                            controller.getMapView().getLineOverlay().removePoint(point);
                        }
                    }
                });
                // The rotation row is shown only when the settings run mode is 1.
                if (settings.getRunMode() == 1) {
                    view.findViewById(R.id.rl_rorate).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.rl_rorate).setVisibility(View.GONE);
                }
            } else if (mode == 3) {
                // Mode 3 gets a five-column grid for picking one interest point but no rotation
                // tab, which is why confirm sets rotation to 0 there.
                bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
                pointRecycler = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
                pointRecycler.setLayoutManager(gridLayoutManager);
                pointRecycler.addItemDecoration(new ItemDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                refreshActionList();
            } else {
                bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
                pointRecycler = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
                pointRecycler.setLayoutManager(gridLayoutManager);
                pointRecycler.addItemDecoration(new ItemDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                // The listener here does nothing, and confirm reads the tab through getSelectIndex
                // instead.
                rotateTabHost = (X8TabHost) view.findViewById(R.id.x8_ai_line_rorate);
                rotateTabHost.setSelect(point.rotation);
                rotateTabHost.setOnSelectListener(new X8TabHost.OnSelectListener() {
                    @Override
                    public void onSelect(int index, String text, int lastIndex) {
                    }
                });
                refreshActionList();
            }

            heightText.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // The button toggles between selecting and clearing every bindable coordinate; see
            // setAllSelected.
            bindButton = (Button) view.findViewById(R.id.btn_x8_ai_line_bind_point);
            bindButton.setOnClickListener(this);
            bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
            pointRecycler = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
            pointRecycler.setLayoutManager(gridLayoutManager);
            pointRecycler.addItemDecoration(new ItemDividerDecoration(rootView.getContext()));
            ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
            TextView title = (TextView) view.findViewById(R.id.tv_ai_follow_title);
            // The title ends with the point's index number.
            title.setText(view.getContext().getString(R.string.x8_ai_fly_lines_interest_point_title) + point.index);
            refreshInterestList();
            // Interest points have no altitude editing on screen, but confirm still copies the
            // seek bar value into the point.
            heightText.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }

    }

    /**
     * When isAutoEnabled is true the value is shown as is; otherwise it goes through
     * UnitConverter.metersToFeet first. Either way it is formatted to one decimal place and the suffix
     * is appended.
     */
    public String formatValue(int value) {
        // For example, value 50 with the flag on gives 50 formatted to one decimal plus the suffix
        // fixed in the constructor.
        double meters = DeviceState.getInstance().isAutoEnabled() ? value : UnitConverter.metersToFeet(value);
        return NumberParser.formatDecimal(meters, 1) + unitSuffix;
    }


    /**
     * Built by whichever refresh method ran last; setAllSelected, saveActions and
     * applySelectedAction all read it, and it stays null when an interest point's line has no
     * coordinates.
     */
    private List<PointItem> items;

    /**
     * Reads getCoordinates rather than getPoints. With none, it hides the bind text and button,
     * sets no adapter and leaves items untouched.
     */
    public void refreshInterestList() {
        List<MapPoint> linePoints = controller.getMapView().getLineOverlay().getCoordinates();
        if (linePoints.size() == 0) {
            bindPointText.setVisibility(View.GONE);
            bindButton.setVisibility(View.GONE);
            return;
        }
        items = new ArrayList<PointItem>();
        // Starts at the full count and loses one for each coordinate owned by another interest
        // point; for 4 coordinates with one bound here and one bound elsewhere, bindableCount is 3
        // and selectedCount is 1, so the button shows "select".
        bindableCount = linePoints.size();
        int selectedCount = 0;
        // state 0: free, 1: bound to this point, 2: bound to another interest point
        for (int i = 0; i < linePoints.size(); i++) {
            PointItem item = new PointItem();
            MapPoint lineItem = linePoints.get(i);
            if (lineItem.interestPoint != null) {
                if (linePoints.get(i).interestPoint == point) {
                    item.setState(1);
                    selectedCount++;
                } else {
                    item.setState(2);
                    bindableCount--;
                }
            } else {
                item.setState(0);
            }
            item.setIndex(lineItem.index);
            items.add(item);
        }

        // Adapter mode 1 is the multi-select grid used for interest points.
        pointAdapter = new PointSelectAdapter(rootView.getContext(), items, 1);
        pointAdapter.setOnItemSelectListener(new PointSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, int oldPosition, boolean checked) {
                // Each toggle recounts every item in state 1 rather than keeping a running total;
                // for example, 3 of 3 bindable items selected switches the button to "unselect".
                if (checked) {
                    items.get(position).setState(1);
                } else {
                    items.get(position).setState(0);
                }
                pointAdapter.notifyItemChanged(position);
                int count = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getState() == 1) {
                        count++;
                    }
                }
                if (bindableCount == count) {
                    bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
                    pointAdapter.setAllSelected(true);
                } else {
                    bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
                    pointAdapter.setAllSelected(false);
                }
            }
        });
        // Sets the same button text and all-selected flag that the listener keeps in sync after
        // each toggle.
        if (bindableCount == selectedCount) {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            pointAdapter.setAllSelected(true);
        } else {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            pointAdapter.setAllSelected(false);
        }
        pointRecycler.setAdapter(pointAdapter);
    }


    /**
     * Reads getPoints and marks only the entry that equals the point's current interest point,
     * remembering where it is so the single-choice adapter opens with it selected.
     */
    public void refreshActionList() {
        int selectPosition = -1;
        List<MapPoint> linePoints = controller.getMapView().getLineOverlay().getPoints();
        // Assigned before the empty check, so after this call items is never null, only possibly
        // empty.
        items = new ArrayList<PointItem>();
        if (linePoints.size() == 0) {
            bindPointText.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < linePoints.size(); i++) {
            PointItem item = new PointItem();
            MapPoint lineItem = linePoints.get(i);
            if (point.interestPoint == null) {
                item.setState(0);
            } else if (point.interestPoint == lineItem) {
                item.setState(1);
                selectPosition = i;
            } else {
                item.setState(0);
            }
            item.setIndex(lineItem.index);
            items.add(item);
        }

        // Adapter mode 0 is the single-choice grid.
        pointAdapter = new PointSelectAdapter(rootView.getContext(), items, 0);
        if (selectPosition != -1) {
            pointAdapter.setSelectedPosition(selectPosition);
        }
        pointAdapter.setOnItemSelectListener(new PointSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, int oldPosition, boolean checked) {
                // Selecting a new cell moves state 1 off the cell the adapter reports as the old
                // one, and both cells are redrawn.
                if (checked) {
                    items.get(position).setState(1);
                    if (oldPosition != -1) {
                        items.get(oldPosition).setState(0);
                        pointAdapter.notifyItemChanged(oldPosition);
                    }
                    pointAdapter.notifyItemChanged(position);
                } else {
                    items.get(position).setState(0);
                    pointAdapter.notifyItemChanged(position);
                }
            }
        });
        pointRecycler.setAdapter(pointAdapter);
    }

    /**
     * Items in state 2 belong to another interest point and are left as they are. This uses
     * bindButton, which is bound only in the interest layout.
     */
    public void setAllSelected(boolean select) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getState() != 2) {
                items.get(i).setState(select ? 1 : 0);
            }

        }
        if (select) {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            pointAdapter.setAllSelected(true);
        } else {
            bindButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            pointAdapter.setAllSelected(false);
        }
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * The position in items matches the position in the coordinate list, since both are built in
     * the same order. State 0 unbinds that coordinate, state 1 binds it to this point and state 2
     * is skipped. The overlay is redrawn only when there was at least one item.
     */
    public void saveActions() {
        if (items != null && items.size() > 0) {
            int pos = 0;
            for (PointItem item : items) {
                if (item.getState() != 2) {
                    if (item.getState() == 0) {
                        controller.getMapView().getLineOverlay().setInterestPoint(null, pos);
                    } else if (item.getState() == 1) {
                        controller.getMapView().getLineOverlay().setInterestPoint(point, pos);
                    }

                }
                pos++;
            }
            controller.getMapView().getLineOverlay().showLines();
            controller.getMapView().getLineOverlay().removeAllPoints();
            controller.getMapView().getLineOverlay().isClosed();
        }
    }

    /**
     * The first item in state 1 decides the binding; when there is none, the point loses its
     * interest point and any existing polyline is hidden.
     */
    public void applySelectedAction() {
        // Throws when items is null, so a refresh must have run first; in mode 0 refreshActionList
        // does this in the constructor.
        if (items.size() > 0) {
            int index = -1;
            for (PointItem item : items) {
                if (item.getState() == 1) {
                    index = item.getIndex();
                    break;
                }
            }
            if (index == -1) {
                if (point.interestPoint != null) {
                    controller.getMapView().getLineOverlay().setPolylineVisible(point, false);
                }
                point.interestPoint = null;
            } else {
                List<MapPoint> linePoints = controller.getMapView().getLineOverlay().getPoints();
                if (linePoints.size() == 0) {
                    return;
                }
                // item indexes are 1-based
                if (point.interestPoint != null && point.interestPoint != linePoints.get(index - 1)) {
                    // The old polyline is hidden only when the binding moves to a different point;
                    // for example, index 3 resolves to linePoints.get(2).
                    controller.getMapView().getLineOverlay().setPolylineVisible(point, false);
                }
                point.interestPoint = linePoints.get(index - 1);
                // After the new binding the point's angle becomes the overlay's bearing from the
                // point to its interest point.
                point.setAngle(controller.getMapView().getLineOverlay().getBearing(point, point.interestPoint));
            }
            controller.getMapView().getLineOverlay().showStartMarker(point);
            controller.getMapView().getLineOverlay().showLines();
        }
    }


    public void showPoint(MapPoint point) {
        // The altitude is truncated to int; for example, 30.7 shows as 30 and puts the seek bar at
        // progress 25.
        heightText.setText(formatValue((int) point.altitude));
        seekBar.setProgress((int) point.altitude - minValue);
        // Points never confirmed show an add caption, which in mode 3 is a plain confirm text;
        // confirmed points show update.
        if (!point.actionSave) {
            if (mode == 3) {
                confirmButton.setText(rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_confirm));
            } else {
                confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_add));
            }

        } else {
            confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_update));
        }
        if (!point.isInterestPoint) {
            posText.setText("" + point.index);
            // A stored action of -1 from mode 3 leaves every icon unselected; see selectItem.
            selectedIndex = point.action;
            selectItem(selectedIndex);
            if (mode == 1) {
                dvOrientationText.setText(String.valueOf(point.angle) + "°");
                // Mode 1 overwrites pointType with the current yaw before showing it; yaw 4530 is
                // shown as 45.3°.
                point.pointType = DroneHub.getInstance().getSensorState().getYaw();
                gbOrientationText.setText(NumberParser.formatDecimal(point.pointType / 100.0, 1) + "°");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Item clicks change only the local selection; nothing reaches the point until confirm.
        int id = v.getId();
        if (id == R.id.rl_ai_item1) {
            selectedIndex = 0;
            selectItem(0);
        } else if (id == R.id.rl_ai_item2) {
            selectedIndex = 1;
            selectItem(1);

        } else if (id == R.id.rl_ai_item3) {

            selectedIndex = 2;
            selectItem(2);

        } else if (id == R.id.rl_ai_item4) {

            selectedIndex = 3;
            selectItem(3);

        } else if (id == R.id.rl_ai_item5) {

            selectedIndex = 4;
            selectItem(4);

        } else if (id == R.id.rl_ai_item6) {

            selectedIndex = 5;
            selectItem(5);

        } else if (id == R.id.rl_ai_item7) {

            selectedIndex = 6;
            selectItem(6);

        } else if (id == R.id.rl_minus) {
            // The minus and plus buttons step by one and stop at 0 and valueRange; setProgress
            // fires onProgressChanged, which refreshes the height text.
            if (seekBar.getProgress() != 0) {
                seekBar.setProgress(seekBar.getProgress() - 1);
            }

        } else if (id == R.id.rl_plus) {
            if (seekBar.getProgress() != valueRange) {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }

        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            // Interest points save their coordinate bindings. Waypoints apply the chosen interest
            // point only in mode 0 and take rotation from the tab, except in mode 3, which sets it
            // to 0.
            if (point.isInterestPoint) {
                saveActions();
            } else {
                if (mode == 0) {
                    applySelectedAction();
                }
                if (mode == 3) {
                    point.rotation = 0;
                } else {
                    point.rotation = rotateTabHost.getSelectIndex();
                }
            }

            // Progress is turned back into altitude; for example, progress 25 stores 30.
            point.altitude = seekBar.getProgress() + minValue;
            if (mode == 3) {
                point.action = -1;
            } else {
                point.action = selectedIndex;
            }
            point.actionSave = true;

            // The settings object gets the altitude and closes the edit panel before the checkbox
            // preference is saved.
            settings.applyAltitude(point.altitude);
            settings.hideEditPanel(true);
            if (noTipCheckBox != null) {
                settings.setPhotoEnabled(noTipCheckBox.isChecked());
                // The pending altitude is recorded only when the checkbox is ticked; otherwise
                // only the flag is saved.
                if (noTipCheckBox.isChecked()) {
                    settings.setPendingAltitude(seekBar.getProgress() + minValue);
                }
            }
        } else if (id == R.id.btn_x8_ai_line_bind_point) {
            // The button inverts the adapter's current all-selected state.
            if (pointAdapter.isAllSelected()) {
                setAllSelected(false);
            } else {
                setAllSelected(true);
            }

        }


    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is shown as altitude, so progress 0 displays 5 with the unit.
        heightText.setText(formatValue(progress + minValue));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Marks exactly one icon for positions 0 to 6; any other value, such as -1, clears them all.
     */
    public void selectItem(int position) {
        for (int i = 0; i < itemIcons.length; i++) {
            if (position == i) {
                itemIcons[i].setSelected(true);
            } else {
                itemIcons[i].setSelected(false);
            }
        }
    }
}
