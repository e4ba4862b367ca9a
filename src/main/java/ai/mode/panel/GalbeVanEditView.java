/*
 * Builds an editor for one MapPoint of the line shown in the map's line view and writes the user's
 * choices back into that point, the line view and a GalbeVanPanel. The constructor picks a layout
 * from mode and the point's interest flag, binds the views and fills them from the point. The user
 * picks one of seven actions, a height on a seek bar and, depending on mode, a rotation tab or the
 * points this one is bound to in a five-column grid of PointItem states. The confirm button
 * commits everything, and for interest points savePoints pushes the bindings into the line view.
 */
package ai.mode.panel;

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

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8TabHost;

import java.util.ArrayList;
import java.util.List;

import ai.mode.listener.MapVideoController;

import app.ai.panel2.GalbeVanPanel;

import app.adapter.ListSelectAdapter;

import app.control.DeviceState;

import app.core2.DroneHub;

import app.util2.NumberParser;

import app.units.UnitConverter;

import map.model.MapPoint;

import ui.decoration.ItemDividerDecoration;

import x8.model.PointItem;

public class GalbeVanEditView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private MapVideoController missionHost;
    private View titleView, item1View, item2View, item3View, item4View, item5View, item6View, item7View, minusView,
            plusView, seekBarLayout;
    private View rootView;
    private View[] itemViews = new View[7];
    private TextView heightText;
    private SeekBar heightSeekBar;
    private Button confirmButton;
    private CheckBox noTipCheckBox;
    private int mode;
    private TextView posText;
    private int selectedIndex = 0;
    private ImageView actionNaImage, hoverImage, recordImage, fourXSlowImage, onePhotoImage, photo5sImage,
            threePhotoImage;
    private TextView dvOrientationText, gbOrientationText, bindPointText;
    /**
     * Heights are whole meters from minHeight to defaultHeight, and seek bar progress is the
     * offset from minHeight, so maxProgress is 120 - 5 = 115.
     */
    private int defaultHeight = 120;
    private int minHeight = 5;
    private int maxProgress = defaultHeight - minHeight;
    private MapPoint point;
    private X8TabHost rotateTabHost;
    private boolean isMetric;
    private String unitSuffix;
    private RecyclerView pointRecycler;
    private Button bindInterestButton;
    private List<PointItem> pointItems;
    private ListSelectAdapter pointAdapter;
    /**
     * Number of listed points this interest point may still claim: all selected points minus those
     * already bound to another interest point.
     */
    int availableCount = 0;
    private GalbeVanPanel settings;

    public GalbeVanEditView(Activity context, View parent, int mode, MapPoint point, MapVideoController missionHost,
            GalbeVanPanel settings) {
        // These fields are set before inflation because bindViews, setupPointList and
        // setupInterestList read settings, point and missionHost.
        this.mode = mode;
        this.missionHost = missionHost;
        this.point = point;
        this.settings = settings;
        // The layout joins the parent (attachToRoot), where views are looked up: an editor still
        // open there is removed first, so that they are this editor's.
        ((ViewGroup) parent).removeAllViews();

        // Modes 0 and 4 share a value layout, mode 3 uses a curve layout, and both use the
        // interest layout for interest points; any other mode always uses the 2fpv layout.
        if (mode == 0 || mode == 4) {
            if (point.isInterestPoint) {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_interest_layout,
                        (ViewGroup) parent, true);
            } else {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_value_layout,
                        (ViewGroup) parent, true);
            }
        } else if (mode == 3) {
            if (point.isInterestPoint) {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_interest_layout,
                        (ViewGroup) parent, true);
            } else {
                rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_curve_value_layout,
                        (ViewGroup) parent, true);
            }
        } else {
            rootView = context.getLayoutInflater().inflate(R.layout.x8s21_ai_line_point_value_2fpv_layout,
                    (ViewGroup) parent, true);
        }

        // formatHeight checks the same isAutoEnabled flag, so the number and this suffix ("M" when
        // true, "FT" otherwise) stay consistent.
        isMetric = DeviceState.getInstance().isAutoEnabled();
        unitSuffix = isMetric ? "M" : "FT";

        bindViews(rootView, point.isInterestPoint);
        setClickListeners(point.isInterestPoint);

        fillPoint(point);

    }

    /**
     * The seven item views exist only for non-interest points and stay null otherwise, and the
     * no-tip checkbox is missing from some layouts, hence the null check.
     */
    private void setClickListeners(boolean isInterest) {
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
        heightSeekBar.setOnSeekBarChangeListener(this);
        confirmButton.setOnClickListener(this);
        if (noTipCheckBox != null)
            noTipCheckBox.setOnClickListener(this);
    }

    private void bindViews(View view, boolean isInterest) {
        noTipCheckBox = (CheckBox) view.findViewById(R.id.cb_no_tip);
        if (noTipCheckBox != null)
            noTipCheckBox.setChecked(settings.isPoiMode());
        confirmButton = (Button) view.findViewById(R.id.btn_ai_follow_confirm_ok);
        posText = (TextView) view.findViewById(R.id.tv_ai_follow_pos);
        heightText = (TextView) view.findViewById(R.id.tv_height);
        titleView = view.findViewById(R.id.tv_ai_follow_confirm_title1);
        minusView = view.findViewById(R.id.rl_minus);
        plusView = view.findViewById(R.id.rl_plus);
        heightSeekBar = (SeekBar) view.findViewById(R.id.sb_value);
        seekBarLayout = view.findViewById(R.id.rl_seekbar);
        // The seek bar maximum has to be set before fillPoint calls setProgress, or that value
        // would be clamped to the default maximum.
        heightSeekBar.setMax(maxProgress);
        if (!isInterest) {
            // itemViews is filled in action order, so index 0 to 6 matches selectedIndex and
            // point.action.
            item1View = view.findViewById(R.id.rl_ai_item1);
            actionNaImage = (ImageView) view.findViewById(R.id.img_ai_line_action_na);
            itemViews[0] = actionNaImage;

            item2View = view.findViewById(R.id.rl_ai_item2);
            hoverImage = (ImageView) view.findViewById(R.id.img_ai_line_action_hover);
            itemViews[1] = hoverImage;

            item3View = view.findViewById(R.id.rl_ai_item3);
            recordImage = (ImageView) view.findViewById(R.id.img_ai_line_action_record);
            itemViews[2] = recordImage;

            item4View = view.findViewById(R.id.rl_ai_item4);
            fourXSlowImage = (ImageView) view.findViewById(R.id.img_ai_lind_action_4xslow);
            itemViews[3] = fourXSlowImage;

            item5View = view.findViewById(R.id.rl_ai_item5);
            onePhotoImage = (ImageView) view.findViewById(R.id.img_ai_lind_action_one_photo);
            itemViews[4] = onePhotoImage;

            item6View = view.findViewById(R.id.rl_ai_item6);
            photo5sImage = (ImageView) view.findViewById(R.id.img_ai_lind_action_5s_photo);
            itemViews[5] = photo5sImage;

            item7View = view.findViewById(R.id.rl_ai_item7);
            threePhotoImage = (ImageView) view.findViewById(R.id.img_ai_lind_three_photo);
            itemViews[6] = threePhotoImage;

            // Mode 1 has orientation texts and a rotation tab instead of a point grid.
            if (mode == 1) {
                dvOrientationText = (TextView) view.findViewById(R.id.tv_ai_line_dv_orientation_value);
                gbOrientationText = (TextView) view.findViewById(R.id.tv_ai_line_gb_orientation_value);
                rotateTabHost = (X8TabHost) view.findViewById(R.id.x8_ai_line_rorate);
                rotateTabHost.setSelect(point.rotation);
                rotateTabHost.setOnSelectListener(new X8TabHost.TabSelectListener() {
                    @Override
                    public void onSelect(int index, String selectTitle, int access) {
                        // Only a tab different from the current one (access) is applied: the index
                        // becomes the point's rotation and the point is passed to the line view's
                        // removePoint.
                        if (index != access) {
                            point.rotation = index;
                            missionHost.getMapView().getLineView().removePoint(point);
                        }
                    }
                });
                // The rotation row is visible only when the panel's orientation setting is 1.
                if (settings.getOrientation() == 1) {
                    view.findViewById(R.id.rl_rorate).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.rl_rorate).setVisibility(View.GONE);
                }
            } else if (mode == 3) {
                bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
                pointRecycler = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
                pointRecycler.setLayoutManager(gridLayoutManager);
                pointRecycler.addItemDecoration(new ItemDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                setupPointList();
            } else {
                bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
                pointRecycler = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
                pointRecycler.setLayoutManager(gridLayoutManager);
                pointRecycler.addItemDecoration(new ItemDividerDecoration(rootView.getContext()));
                ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                // In these modes the tab listener does nothing; the chosen tab is read only on
                // confirm through getSelectIndex.
                rotateTabHost = (X8TabHost) view.findViewById(R.id.x8_ai_line_rorate);
                rotateTabHost.setSelect(point.rotation);
                rotateTabHost.setOnSelectListener(new X8TabHost.TabSelectListener() {
                    @Override
                    public void onSelect(int index, String selectTitle, int access) {
                    }
                });
                setupPointList();
            }

            heightText.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // Interest points get a multi-select grid and a bind button that toggles select all,
            // while the height controls are hidden.
            bindInterestButton = (Button) view.findViewById(R.id.btn_x8_ai_line_bind_point);
            bindInterestButton.setOnClickListener(this);
            bindPointText = (TextView) view.findViewById(R.id.x8_ai_line_bind_point);
            pointRecycler = (RecyclerView) view.findViewById(R.id.ryv_ai_line_point);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(), 5);
            pointRecycler.setLayoutManager(gridLayoutManager);
            pointRecycler.addItemDecoration(new ItemDividerDecoration(rootView.getContext()));
            ((SimpleItemAnimator) pointRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

            ((TextView) view.findViewById(R.id.tv_ai_follow_title)).setText(
                    view.getContext().getString(R.string.x8_ai_fly_lines_interest_point_title) + point.index);
            setupInterestList(); 
            heightText.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes whole meters and converts them to feet only when isAutoEnabled is false; for example,
     * 40 with the flag true is passed to formatDecimal with 1 as its second argument, and "M" is
     * appended.
     */
    public String formatHeight(int meters) {
        double value = DeviceState.getInstance().isAutoEnabled() ? meters : UnitConverter.metersToFeet((float) meters);

        String formatted = NumberParser.formatDecimal(value, 1);

        return formatted + unitSuffix;
    }

    /**
     * Lists the line view's selected points with their binding state relative to this interest
     * point. When that list is empty, the text and bind button are hidden and pointItems keeps its
     * previous value (null on a fresh editor), which savePoints tolerates.
     */
    public void setupInterestList() {
        List<MapPoint> pointList = missionHost.getMapView().getLineView().getSelectedPoints();
        if (pointList.size() == 0) {
            bindPointText.setVisibility(View.GONE);
            bindInterestButton.setVisibility(View.GONE);
            return;
        }
        pointItems = new ArrayList<PointItem>();
        availableCount = pointList.size();
        int selectedCount = 0;
        // item state: 0 = not bound, 1 = bound to this interest point, 2 = bound to another one
        for (int i = 0; i < pointList.size(); i++) {
            PointItem item = new PointItem();
            MapPoint p = pointList.get(i);
            if (p.interestPoint != null) {

                if (pointList.get(i).interestPoint == point) {
                    item.setState(1);
                    selectedCount++;
                } else {
                    item.setState(2);
                    availableCount--;
                }
            } else {
                item.setState(0);
            }
            item.setIndex(p.index);
            pointItems.add(item);
        }
        // Example: with 5 selected points, 1 bound elsewhere and 2 bound here, availableCount is 4
        // and selectedCount is 2, so the button shows the select text.
        pointAdapter = new ListSelectAdapter(rootView.getContext(), pointItems, 1);
        pointAdapter.setListener(new ListSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, int oldPosition, boolean isChecked) {
                if (isChecked) {
                    pointItems.get(position).setState(1);
                } else {
                    pointItems.get(position).setState(0);
                }
                pointAdapter.notifyItemChanged(position);
                int count = 0;
                for (int i = 0; i < pointItems.size(); i++) {
                    if (pointItems.get(i).getState() == 1) {
                        count++;
                    }
                }
                // When every claimable point is checked, the button switches to the unselect text
                // and setSelectable(true) is used as an all-chosen flag, which the bind button
                // reads to decide the toggle direction.
                if (availableCount == count) {

                    bindInterestButton.setText(rootView.getContext()
                            .getString(R.string.x8_ai_fly_point_bind_interest_unselect));
                    pointAdapter.setSelectable(true);
                } else {

                    bindInterestButton.setText(rootView.getContext()
                            .getString(R.string.x8_ai_fly_point_bind_interest_select));
                    pointAdapter.setSelectable(false);
                }
            }
        });

        if (availableCount == selectedCount) {

            bindInterestButton
                    .setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            pointAdapter.setSelectable(true);
        } else {

            bindInterestButton
                    .setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            pointAdapter.setSelectable(false);
        }
        pointRecycler.setAdapter(pointAdapter);
    }

    /**
     * Builds a single-choice list over all line points, preselecting the one this point is bound
     * to. For an empty line, pointItems stays an empty list, so applySelectedAction's size check
     * skips.
     */
    public void setupPointList() {
        List<MapPoint> pointList = missionHost.getMapView().getLineView().getPoints();
        pointItems = new ArrayList<PointItem>();
        if (pointList.size() == 0) {
            bindPointText.setVisibility(View.GONE);
            return;
        }
        int selectedIndex = -1;
        for (int i = 0; i < pointList.size(); i++) {
            PointItem item = new PointItem();
            MapPoint p = pointList.get(i);

            if (point.interestPoint == null) {
                item.setState(0);
            } else {
                if (point.interestPoint == p) {
                    item.setState(1);
                    selectedIndex = i;
                } else {
                    item.setState(0);
                }
            }
            item.setIndex(p.index);
            pointItems.add(item);
        }
        pointAdapter = new ListSelectAdapter(rootView.getContext(), pointItems, 0);
        if (selectedIndex != -1) {
            pointAdapter.setSelectedIndex(selectedIndex);
        }
        pointAdapter.setListener(new ListSelectAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, int oldPosition, boolean isChecked) {
                // Clearing oldPosition keeps at most one item in state 1; both changed rows are
                // refreshed.
                if (isChecked) {
                    pointItems.get(position).setState(1);
                    if (oldPosition != -1) {
                        pointItems.get(oldPosition).setState(0);
                        pointAdapter.notifyItemChanged(oldPosition);
                    }
                    pointAdapter.notifyItemChanged(position);
                } else {
                    pointItems.get(position).setState(0);
                    pointAdapter.notifyItemChanged(position);
                }
            }
        });
        pointRecycler.setAdapter(pointAdapter);
    }

    /**
     * Items bound to another interest point (state 2) keep their state; the button text and
     * selectable flag follow the new all-or-none choice.
     */
    public void selectAll(boolean select) {
        for (int i = 0; i < pointItems.size(); i++) {
            if (pointItems.get(i).getState() != 2) {
                pointItems.get(i).setState(select ? 1 : 0);
            }
        }
        if (select) {
            bindInterestButton
                    .setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_unselect));
            pointAdapter.setSelectable(true);
        } else {
            bindInterestButton
                    .setText(rootView.getContext().getString(R.string.x8_ai_fly_point_bind_interest_select));
            pointAdapter.setSelectable(false);
        }
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * The position i counts every item, including skipped state 2 items, so it stays aligned with
     * the order of getSelectedPoints: state 0 unbinds that position and state 1 binds it to this
     * point.
     */
    public void savePoints() {
        if (pointItems != null && pointItems.size() > 0) {
            int i = 0;
            for (PointItem pointItem : pointItems) {
                if (pointItem.getState() != 2) {

                    if (pointItem.getState() == 0) {
                        missionHost.getMapView().getLineView().updatePoint(null, i);
                    } else if (pointItem.getState() == 1) {
                        missionHost.getMapView().getLineView().updatePoint(point, i);
                    }
                }
                i += 1;
            }
            missionHost.getMapView().getLineView().hideAll();
            missionHost.getMapView().getLineView().clearRoute();
            missionHost.getMapView().getLineView().isDrawing();
        }
    }

    /**
     * Binds this point to the first item in state 1, or unbinds it when none is checked, and then
     * makes it the line view's current point.
     */
    public void applySelectedAction() {
        if (pointItems.size() > 0) {

            int selected = -1;

            for (PointItem pointItem : pointItems) {
                if (pointItem.getState() == 1) {
                    selected = pointItem.getIndex();
                    break;
                }
            }

            if (selected == -1) {

                if (point.interestPoint != null) {
                    missionHost.getMapView().getLineView().setPointSelected(point, false);
                }
                point.interestPoint = null;
            } else {

                List<MapPoint> pointList = missionHost.getMapView().getLineView()
                        .getPoints();
                if (pointList.size() == 0) {
                    return;
                }

                // Item indexes are treated as one-based: an item index of 3 maps to
                // getPoints().get(2). The old target is deselected only when the binding actually
                // changes.
                if (point.interestPoint != null && point.interestPoint != pointList.get(selected - 1)) {
                    missionHost.getMapView().getLineView().setPointSelected(point, false);
                }

                point.interestPoint = pointList.get(selected - 1);
                // The angle is recomputed from this point toward its new interest point through
                // angleBetween.
                point.setAngle(missionHost.getMapView().getLineView()
                        .angleBetween(point, point.interestPoint));
            }
            missionHost.getMapView().getLineView().setCurrentPoint(point);
            missionHost.getMapView().getLineView().hideAll();

        }
    }

    public void fillPoint(MapPoint point) {
        String height = formatHeight((int) point.altitude);

        heightText.setText(height);
        // Example: altitude 40 gives progress 35; the SeekBar clamps any altitude outside 5 to 120
        // into 0 to 115.
        heightSeekBar.setProgress((int) point.altitude - minHeight);

        // An unsaved point shows add (or the confirm text in mode 3), and a saved point shows
        // update.
        if (!point.actionSave) {

            if (mode == 3) {
                confirmButton
                        .setText(rootView.getContext().getString(R.string.x8_setting_fc_loastaction_tips_content_confirm));
            } else {
                confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_add));
            }

        } else {
            confirmButton.setText(rootView.getContext().getString(R.string.x8_ai_fly_lines_point_action_update));
        }

        // Interest layouts have no item views or position text, so filling stops here.
        if (point.isInterestPoint) {
            return;
        }

        posText.setText(point.index + "");
        selectedIndex = point.action;
        selectItem(selectedIndex);
        if (mode == 1) {
            dvOrientationText.setText(point.angle + "°");

            // The point's pointType is overwritten with the sensor angle and shown divided by 100;
            // for example, 1234 is passed to the formatter as 12.34.
            point.pointType = DroneHub.getInstance().getSensorState().getAngle();

            String gbValue = NumberParser.formatDecimal(point.pointType / 100.0, 1) + "°";

            gbOrientationText.setText(gbValue);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_ai_item1) {
            selectedIndex = 0;
            selectItem(selectedIndex);
        } else if (id == R.id.rl_ai_item2) {
            selectedIndex = 1;
            selectItem(selectedIndex);
        } else if (id == R.id.rl_ai_item3) {
            selectedIndex = 2;
            selectItem(selectedIndex);
        } else if (id == R.id.rl_ai_item4) {
            selectedIndex = 3;
            selectItem(selectedIndex);
        } else if (id == R.id.rl_ai_item5) {
            selectedIndex = 4;
            selectItem(selectedIndex);
        } else if (id == R.id.rl_ai_item6) {
            selectedIndex = 5;
            selectItem(selectedIndex);
        } else if (id == R.id.rl_ai_item7) {
            selectedIndex = 6;
            selectItem(selectedIndex);
        } else if (id == R.id.rl_minus) {
            // The buttons step the progress by one and stop at 0 and at maxProgress.
            int progress = heightSeekBar.getProgress();
            if (progress == 0) {
                return;
            }
            heightSeekBar.setProgress(heightSeekBar.getProgress() - 1);
        } else if (id == R.id.rl_plus) {
            int progress = heightSeekBar.getProgress();
            if (progress == maxProgress) {
                return;
            }
            heightSeekBar.setProgress(heightSeekBar.getProgress() + 1);
        } else if (id == R.id.btn_ai_follow_confirm_ok) {
            if (point.isInterestPoint) {
                savePoints();
            } else {

                // Only mode 0 commits an interest binding here. Mode 3 binds no rotation tab, so
                // its rotation is fixed to 0 instead of being read from one.
                if (mode == 0) {
                    applySelectedAction();
                }

                if (mode == 3) {
                    point.rotation = 0;
                } else {
                    point.rotation = rotateTabHost.getSelectIndex();
                }

            }

            // Progress is converted back to meters, for example 35 + 5 = 40; mode 3 stores action
            // -1, so selectItem later highlights no action.
            point.altitude = heightSeekBar.getProgress() + minHeight;
            if (mode == 3) {
                point.action = -1;
            } else {
                point.action = selectedIndex;
            }
            point.actionSave = true;
            settings.applyAltitude(point.altitude);
            settings.hideValueContent(true);

            // The no-tip choice is stored as the panel's poi mode, and only when it is checked is
            // the confirmed height also saved through setAltitude.
            if (noTipCheckBox != null) {
                settings.setPoiMode(noTipCheckBox.isChecked());
                if (noTipCheckBox.isChecked()) {
                    settings.setAltitude(heightSeekBar.getProgress() + minHeight);
                }
            }
        } else if (id == R.id.btn_x8_ai_line_bind_point) {
            // isSelectable is true only when everything claimable is checked, so the button clears
            // the selection in that case and selects all otherwise.
            if (pointAdapter.isSelectable()) {
                selectAll(false);
            } else {
                selectAll(true);
            }
        }
    }

    /**
     * Progress is an offset from minHeight. The text is redrawn for both user and programmatic
     * changes.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        heightText.setText(formatHeight(progress + minHeight));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Highlights exactly one action view for positions 0 to 6; any other value, such as -1, clears
     * them all.
     */
    public void selectItem(int position) {
        for (int i = 0; i < itemViews.length; i++) {
            if (position == i) {
                itemViews[i].setSelected(true);
            } else {
                itemViews[i].setSelected(false);
            }
        }
    }
}
