/*
 * Shows the option list of one camera parameter, with a title row and back button at position 0
 * and option rows, bound through SubParamViewHolder, everywhere else. Clicks on option rows go to
 * a SettingsActionListener, either as a value pick or, for time-lapse and resolution rows, as a
 * request to open a detail panel inside the row. A second click on an open panel closes it. Until
 * the first handled click after resetSelection, each bind also asks the listener to open the
 * detail panel of the row matching the current value. Call setListener before rows are created,
 * and resetSelection when the list is reused for another parameter.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import x8.display.PhotoSubParamItem;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.controls.camera.CameraSettings;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.ack.AckCameraCurrentParameters;
import app.command.CameraModule;
import app.core2.DroneHub;

import ui.list.SettingKeyHolder;
import ui.list.SettingsActionListener;
import ui.list.SubParamViewHolder;

public class CameraSubParamAdapter extends RecyclerView.Adapter {

    private Context context;
    private PhotoSubParamItem data;
    private SettingsActionListener listener;
    /**
     * The value -1 means nothing has been clicked yet in this parameter's list. It is passed to
     * each bind, so a new click shows only after the next rebind.
     */
    private int clickedPosition = -1;

    /**
     * When false every click is ignored; setInteractive redraws so rows can restyle.
     */
    private boolean interactive = false;

    public CameraSubParamAdapter(Context context, PhotoSubParamItem data) {
        this.context = context;
        this.data = data;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data!= null && data.getOptions() != null ? data.getOptions().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the title row and every other position an option row, and positions still
        // index straight into the options list.
        return position == 0 ? 1 : 2;
    }

    public void setListener(SettingsActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument is ignored and causes no redraw.
     */
    public void setData(PhotoSubParamItem data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Set by the first handled click on a row that has a param key. While it is false,
     * applyTimelapseSettings requests the current value's detail panel on each bind.
     */
    private boolean selectionChanged;
    /**
     * Only the most recently bound option row is kept, so resetSelection clears the detail views
     * of that one row.
     */
    private SubParamViewHolder lastBoundHolder;

    /**
     * Reset the `selected once` record value and the clicked row, as a list opens for a parameter
     */
    public void resetSelection() {
        // Clearing the flag makes the next bind fire the setup again. With no clicked row, the next
        // bind removes every row's detail views, so a list shows only its own rows.
        selectionChanged = false;
        clickedPosition = -1;
        if (lastBoundHolder != null && lastBoundHolder.getDetailContainer().getChildCount() > 0) {
            lastBoundHolder.getDetailContainer().removeAllViews();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView") final int position) {
        if (holder instanceof SubParamViewHolder) {
            SubParamViewHolder itemHolder = (SubParamViewHolder) holder;
            lastBoundHolder = itemHolder;
            itemHolder.bind(data, position, interactive, clickedPosition);
            // Enabled state and alpha are restored before the checks below because holders are
            // recycled across parameters and rows.
            holder.itemView.setEnabled(true);
            holder.itemView.setAlpha(1.0f);
            // Style options get their own look, with saturation and contrast sharing one and
            // sharpness another. Format rows dim to 0.4 alpha while the camera mode is locked, and
            // mode rows while the link manager reports a mode lock.
            if (data.getTitleName().equals(context.getResources().getString(R.string.x8_camera_style))) {
                String item = data.getOptions().get(position);
                if (item.equals(context.getResources().getString(R.string.x8_camera_saturation)) || item.equals(context.getResources().getString(R.string.x8_camera_contrast)))
                    itemHolder.applySaturationContrastStyle();
                if (item.equals(context.getResources().getString(R.string.x8_camera_sharpness)))
                    itemHolder.applySharpnessStyle();
            } else if (data.getTitleName().equals(context.getResources().getString(R.string.x8_photo_format)) && isCameraModeLocked()) {
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.4f);
            } else if (data.getTitleName().equals(context.getResources().getString(R.string.x8_photo_mode)) && DroneHub.getInstance().getLinkManager().isModeLocked()) {
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.4f);
            }

            final String paramKey = data.getParamKey();

            // Runs on every bind, so the initial detail request can fire again if the same row is
            // rebound before any click.
            applyTimelapseSettings(position, itemHolder, paramKey);

            // The lambda keeps this bind's position, and a rebind installs a new one.
            holder.itemView.setOnClickListener(v -> onItemClicked(itemHolder, position, paramKey, holder, v));

        } else if (holder instanceof SettingKeyHolder) {
            ((SettingKeyHolder) holder).bindKey(data.getTitleName());
            // Only the title row carries the back button.
            if (position == 0) {
                holder.itemView.findViewById(R.id.item_back_btn).setOnClickListener(v -> onBackClicked(v));
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.x8s21_iso_recycler_item_title, parent, false);
            return (holder = new SettingKeyHolder(view));
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.x8s21_photo_sub_param_list_item, parent, false);
            return (holder = new SubParamViewHolder(view, listener));
        }
    }

    /**
     * 解析分辨率
     */
    private int parseResolution(PhotoSubParamItem data) {
        // Maps the stored value by substring to the option row of its resolution, testing from 4K
        // downward. For example, a value such as "2.7K 30fps" fails the 4K test and returns 2. A
        // null or unmatched value gives -1, which matches no row.
        if (data.getParamValue() == null){
            return -1;
        }
        String value = data.getParamValue();
        if (value.contains("4K")) {
            return 1;
        }else if (value.contains("2.7K")) {
            return 2;
        }else if (value.contains("1080P")) {
            return 3;
        }else if (value.contains("720P")) {
            return 4;
        }
        return -1;
    }

    private boolean isCameraModeLocked() {
        AckCameraCurrentParameters params = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters();
        // Locked when the current camera mode in the shared parameters is either code 22 or 19.
        return params.getCameraMode() == 22 || params.getCameraMode() == 19;
    }

    private void onItemClicked(SubParamViewHolder itemHolder, int position, String paramKey, RecyclerView.ViewHolder holder, View v) {
        // The click does nothing when there is no listener or the list is not interactive. It also
        // does nothing when the holder reports the parameter locked or unavailable, or this option
        // unavailable. In these cases clickedPosition stays unchanged.
        if (listener == null || !interactive
                || itemHolder.isLocked(data.getTitleName())
                || itemHolder.isUnavailable(data.getTitleName())
                || itemHolder.isOptionUnavailable(data.getTitleName(), position))
            return;

        // A null or empty key skips the listener but still records the clicked row.
        if (paramKey != null && !"".equals(paramKey)) {
            // Capture-mode rows from position 2 on, and record-mode row 2, open a detail panel. If
            // the row already shows one, the click only closes it and records nothing. Otherwise
            // the value is picked and then the detail is requested.
            if (paramKey.equals("capture_mode") && position > 1) {
                SubParamViewHolder vh = (SubParamViewHolder) holder;
                if (vh.getDetailContainer().getChildCount() > 0) {
                    vh.getDetailContainer().removeAllViews();
                    return;
                }
                listener.onValueClick(data.getTitleName(), data.getOptions().get(position), position, itemHolder);
                listener.onItemClick(data.getTitleName(), data.getOptions().get(position), data.getParamValue(), position, itemHolder);
            } else if (paramKey.equals("record_mode") && position == 2) {
                SubParamViewHolder vh = (SubParamViewHolder) holder;
                if (vh.getDetailContainer().getChildCount() > 0) {
                    vh.getDetailContainer().removeAllViews();
                    return;
                }
                listener.onValueClick(data.getTitleName(), data.getOptions().get(position), position, itemHolder);
                listener.onItemClick(data.getTitleName(), data.getOptions().get(position), data.getParamValue(), position, itemHolder);
            } else if (paramKey.equals("video_resolution")) {
                SubParamViewHolder vh = (SubParamViewHolder) holder;
                if (vh.getDetailContainer().getChildCount() > 0) {
                    vh.getDetailContainer().removeAllViews();
                    return;
                }
                listener.onItemClick(data.getTitleName(), data.getOptions().get(position), data.getParamValue(), position, itemHolder);
            } else {
                listener.onValueClick(data.getTitleName(), data.getOptions().get(position), position, itemHolder);
            }
            // From here on, applyTimelapseSettings stops firing its initial detail requests until
            // resetSelection is called.
            selectionChanged = true;
        }
        clickedPosition = position;
    }

    private void applyTimelapseSettings(int position, SubParamViewHolder itemHolder, String paramKey) {
        if (paramKey == null) {
            return;
        }

        boolean isVideoResolution = paramKey.equals("video_resolution");
        // Example: on a video_resolution list whose value contains "1080P", parseResolution
        // returns 3, so only the bind of row 3 requests the detail, and only in record work mode.
        boolean withInit = isVideoResolution && !selectionChanged;
        int currentResolution = parseResolution(data);
        if (withInit && position == currentResolution) {
            if (CameraSettings.workMode == CameraSettings.WorkMode.record) {
                //当前是录像模式初始化，触发一次延时录像解析
                listener.onDetailClick(data.getTitleName(), data.getOptions().get(position), data.getParamValue(), position, itemHolder, currentResolution);
            }
        }

        // With no current value, none of the capture or record checks below can match, so they are
        // skipped.
        if (data.getParamValue() == null) {
            return;
        }
        boolean isCaptureMode = paramKey.equals("capture_mode");
        // withInit now means a capture_mode list before any click, and the last check below reuses
        // it.
        withInit = isCaptureMode && !selectionChanged;
        boolean isTimeCapture = data.getParamValue().contains("timelapse_capture");
        if (withInit && isTimeCapture) {
            if (position == 2) {
                //当前是延时时间模式初始化，触发一次延时时间参数解析
                listener.onDetailClick(data.getTitleName(), data.getOptions().get(position), data.getParamValue(), position, itemHolder, 2);
            }
        }

        boolean isTimeRecord = paramKey.equals("record_mode") && !selectionChanged;
        boolean isValue = data.getParamValue().contains("timelapase_record");
        if (isTimeRecord && isValue) {
            if (position == 2) {
                //当前是延时时间模式初始化，触发一次延时时间参数解析
                listener.onDetailClick(data.getTitleName(), data.getOptions().get(position), data.getParamValue(), position, itemHolder, 2);
            }
        }

        // A second capture-mode case opens row 3 when the value contains the first character that
        // CameraModule.firstCharacter returns for the x8_timelapse_capture_8 text.
        if (withInit && data.getParamValue().contains(CameraModule.firstCharacter(context.getString(R.string.x8_timelapse_capture_8)))){
            if (position == 3) {
                //当前是延时时间模式初始化，触发一次延时时间参数解析
                listener.onDetailClick(data.getTitleName(), data.getOptions().get(position), data.getParamValue(), position, itemHolder, 3);
            }
        }
    }

    private void onBackClicked(View v) {
        // The back button only asks the listener to refresh, and the adapter's own state is left
        // unchanged.
        if (listener != null) listener.onRefresh();
    }
}
