/*
 * Shows the options of one camera parameter as a RecyclerView list: position 0 is a title row with
 * a back button, and the other positions are option rows. Each option-row bind passes the model,
 * position, enabled flag and selectedIndex to ParamViewHolder. It greys out rows of the photo
 * format or photo mode parameters under certain camera or link states, and may ask the listener to
 * open a detail panel for the option matching the current value. Taps go through handleItemClick,
 * which checks the holder's lock rules, closes or opens detail panels and records the tapped row.
 * The clicked flag stops the automatic panels after the first keyed tap, until resetSelection
 * clears it.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.controls.camera.VideoResolutionTable;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.core2.DroneHub;
import app.list.KeyIconHolder;
import app.list.ListEventListener;
import app.list.ParamViewHolder;
import app.command.CameraModule;

import x8.display.PhotoSubParamItem;

public class PhotoSubParamAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Row count equals the option count and row i reads option i, so option 0 falls on the title
     * row's position.
     */
    private PhotoSubParamItem model;

    private ListEventListener listener;

    /**
     * Set by the first tap on a parameter with a non-empty key; while true, applyCaptureHints
     * opens no panels on bind.
     */
    private boolean clicked;

    /**
     * -1 means no row has been tapped; the value is passed to every option row's bind.
     */
    private int selectedIndex = -1;

    /**
     * Starts false, so taps are ignored until setEnabled(true) is called.
     */
    private boolean enabled = false;

    /**
     * The most recently bound option row, which need not be the tapped row; resetSelection closes
     * only this row's panel.
     */
    private ParamViewHolder currentHolder;

    public PhotoSubParamAdapter(Context context, PhotoSubParamItem model) {
        this.context = context;
        this.model = model;
    }
    /**
     * Maps the current value to an option row by substring tests checked in order. For example, a
     * value containing "2.7K" gives 2 and one containing "1080P" gives 3. No match or a null value
     * gives -1, which equals no row.
     */
    private int resolutionIndex(PhotoSubParamItem model) {
        int index = -1;

        if (model.getParamValue() == null) return index;

        String paramValue = model.getParamValue();

        if (paramValue.contains("4K")) {
            index = 1;
        } else if (paramValue.contains("2.7K")) {
            index = 2;
        } else if (paramValue.contains("1080P")) {
            index = 3;
        } else if (paramValue.contains("720P")) {
            index = 4;
        } else if (paramValue.contains("8k")) {
            index = 5;
        }


        return index;
    }

    /**
     * True when the camera mode in the current parameters is 22 or 19; used below to grey out
     * photo format rows.
     */
    private boolean isSpecialCameraState() {
        AckCameraCurrentParameters param = X8CameraParamsValue.getInstance()
                .getAckCameraCurrentParameters();
        return param.getCameraMode() == 22 || param.getCameraMode() == 19;
    }

    /**
     * Returns without changing anything, not even selectedIndex, when there is no listener, the
     * adapter is disabled, or the holder reports the parameter locked, unsupported or this option
     * locked.
     */
    private void handleItemClick(ParamViewHolder holder,int position,  String key,
            RecyclerView.ViewHolder viewHolder, View v) {

        if (listener == null || !enabled) return;

        if (holder.isLocked(model.getTitleName())) {
            return;
        }

        if (holder.isUnsupported(model.getTitleName())) {
            return;
        }

        if (holder.isOptionLocked(model.getTitleName(), position)) {
            return;
        }

        // In the three keyed branches, a tap on a row whose detail panel is open only closes it
        // and returns, leaving clicked and selectedIndex unchanged. capture_mode rows from
        // position 2, record_mode row 2 and every video_resolution row work this way;
        // video_resolution sends only onItemClick, and other keys send only onItemLongClick.
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("capture_mode") && position > 1) {
                ParamViewHolder containerView = (ParamViewHolder) viewHolder;
                if (containerView.getDetailContainer().getChildCount() > 0) {
                    containerView.getDetailContainer().removeAllViews();
                    return;
                }
                // The long-click callback runs before the click callback for the same option.
                listener.onItemLongClick(model.getTitleName(), model.getOptions().get(position), position, holder);
                listener.onItemClick(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, holder);

            } else if (key.equals("record_mode") && position == 2) {
                ParamViewHolder containerView = (ParamViewHolder) viewHolder;
                if (containerView.getDetailContainer().getChildCount() > 0) {
                    containerView.getDetailContainer().removeAllViews();
                    return;
                }
                listener.onItemLongClick(model.getTitleName(), model.getOptions().get(position), position, holder);
                listener.onItemClick(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, holder);
            } else if (key.equals("video_resolution")) {
                ParamViewHolder containerView = (ParamViewHolder) viewHolder;
                if (containerView.getDetailContainer().getChildCount() > 0) {
                    containerView.getDetailContainer().removeAllViews();
                    return;
                }
                listener.onItemClick(model.getTitleName(), model.getOptions().get(position), model.getParamValue(), position, holder);
            } else {
                listener.onItemLongClick(model.getTitleName(), model.getOptions().get(position), position, holder);
            }
            // Set only when the key is non-empty, so a parameter without a key never stops the
            // automatic panels.
            clicked = true;
        }
        // No rebind happens here; the next bind keeps this row's detail open.
        selectedIndex = position;
    }

    /**
     * The back button on the title row only asks the listener to refresh the list.
     */
    private void handleBackClick(View v) {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Runs on every option-row bind until the first tap sets clicked, and asks the listener to
     * open a detail panel on the row that matches the current value; each rule also passes a
     * target index.
     */
    private void applyCaptureHints(int finalPosition, ParamViewHolder holder, String key) {

        if (key == null || model.getParamValue() == null) {
            return;
        }
        boolean isVideoResolution = key.equals("video_resolution")
                && !clicked;
        int resIndex = resolutionIndex(model);
        // Example: with the value "1080P 30fps" and record capture mode, resIndex is 3, so only
        // row 3 gets onDetailAction with index 3.
        if (isVideoResolution && finalPosition == resIndex && VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.record) {
            listener.onDetailAction(model.getTitleName(),
                    model.getOptions().get(finalPosition),
                    model.getParamValue(),
                    finalPosition,
                    holder, resIndex);
        }

        boolean isUniversalCameraRule = key.equals("capture_mode")
                && !clicked;
        // These are case-sensitive substring tests on the raw value string.
        boolean isTimelapseCameraRule =  model.getParamValue().contains("timelapse_capture");
        if (isUniversalCameraRule && isTimelapseCameraRule && finalPosition == 2) {
            listener.onDetailAction(model.getTitleName(),
                    model.getOptions().get(finalPosition),
                    model.getParamValue(),
                    finalPosition,
                    holder, 2);
        }

        boolean isCameraRecordRule = key.equals("record_mode")
                && !clicked;
        boolean isTimelapseRecordRule =  model.getParamValue().contains("timelapase_record");
        if (isCameraRecordRule && isTimelapseRecordRule && finalPosition == 2) {
            listener.onDetailAction(model.getTitleName(),
                    model.getOptions().get(finalPosition),
                    model.getParamValue(),
                    finalPosition,
                    holder, 2);
        }

        // Row 3 opens when the value contains the text that CameraModule.firstCharacter derives
        // from the x8_timelapse_capture_8 string.
        if (isUniversalCameraRule
                && model.getParamValue().contains(CameraModule.firstCharacter(context.getString(R.string.x8_timelapse_capture_8)))
                && finalPosition == 3) {
            listener.onDetailAction(model.getTitleName(),
                    model.getOptions().get(finalPosition),
                    model.getParamValue(),
                    finalPosition,
                    holder, 3);
        }
    }

    /**
     * Redraws every row so each ParamViewHolder is bound again with the new flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null model or option list gives no rows at all, not even the title row.
        return model != null && model.getOptions() != null ? model.getOptions().size()
                : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the title row (type 1); onCreateViewHolder relies on the same two
        // numbers.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setListener(ListEventListener listener) {
        this.listener = listener;
    }

    /**
     * A null item is ignored and nothing redraws; clicked and selectedIndex carry over to the new
     * model unless resetSelection is called.
     */
    public void setData(PhotoSubParamItem item) {
        if (item != null) {
            model = item;
            notifyDataSetChanged();
        }
    }
    /**
     * Lets the automatic detail panels open again on the next bind and forgets the clicked row, so
     * the next list marks and opens only its own. Only currentHolder's panel is closed here, and
     * nothing is rebound.
     */
    public void resetSelection() {
        this.clicked = false;
        this.selectedIndex = -1;
        if (currentHolder != null
                && currentHolder.getDetailContainer().getChildCount() > 0) {
            currentHolder.getDetailContainer().removeAllViews();
        }
    }

    /**
     * Silences the lint check on using the position parameter inside a listener, which the click
     * lambda below does.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ParamViewHolder) {
            ParamViewHolder containerView = (ParamViewHolder) holder;
            // Updated on every option bind, so after a full redraw it points at the last row
            // bound.
            currentHolder = containerView;
            containerView.bind(model, position, enabled, selectedIndex);
            // Enabled state and alpha are reset on each bind because a recycled holder may still
            // carry the greyed state of another row.
            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1.0f);
            // The title is compared with resource strings, so these checks follow the text of the
            // current locale; only camera style options matching the saturation, contrast or
            // sharpness strings change layout.
            if (model.getTitleName().equals(context.getResources()
                    .getString(R.string.x8_camera_style))) {
                String option = model.getOptions().get(position);
                if (option.equals(context.getResources()
                        .getString(R.string.x8_camera_saturation))
                        || option.equals(context.getResources()
                        .getString(R.string.x8_camera_contrast))) {
                    containerView.applyContrastLayout();
                }
                if (option.equals(context.getResources()
                        .getString(R.string.x8_camera_sharpness))) {
                    containerView.applySharpnessLayout();
                }
            } else if (model.getTitleName().equals(context.getResources()
                    .getString(R.string.x8_photo_format))
                    && isSpecialCameraState()) {
                holder.itemView.setEnabled(false);
                // An alpha of 0.4 marks the row as unavailable while the condition above holds.
                holder.itemView.setAlpha(0.4f);
            } else if (model.getTitleName().equals(context.getResources()
                    .getString(R.string.x8_photo_mode))
                    && (DroneHub.getInstance().getLinkManager()
                    .isPhotoModeLocked())) {
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.4f);
            }
            String key = model.getParamKey();
            applyCaptureHints(position, containerView, key);
            // The lambda keeps the position as bound, and handleItemClick uses it for the option
            // lookup.
            holder.itemView.setOnClickListener(v -> handleItemClick(containerView, position, key, holder, v));

        } else if (holder instanceof KeyIconHolder) {
            KeyIconHolder keyIconHolder = (KeyIconHolder) holder;
            keyIconHolder.setKey(model.getTitleName());

            if (position == 0) {
                // Only position 0 ever gets a KeyIconHolder, so this check always holds here.
                holder.itemView.findViewById(R.id.item_back_btn).setOnClickListener(v ->
                    handleBackClick(v)
                );
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 comes only from position 0; every other type builds a ParamViewHolder that
        // receives the listener set at the moment it is created.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.x8d_iso_recycler_item_title, parent, false);
            holder = new KeyIconHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.x8d_photo_sub_param_list_item, parent, false);
            holder = new ParamViewHolder(view, listener);
        }

        return holder;
    }

}
