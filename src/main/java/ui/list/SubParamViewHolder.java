package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.controls.camera.CameraParamHolder;
import com.briritor.app.x8p.controls.camera.CameraSettings;

import app.callbacks.IntCallback;
import app.control2.SdkCommandSender;
import x8.display.PhotoSubParamItem;

/**
 * One option row of a camera parameter's menu. The row can open a detail grid under it (time-lapse
 * intervals, panorama kinds, frame rates) and, in the style menu, carries a slider for saturation
 * or contrast.
 */
public class SubParamViewHolder extends RecyclerView.ViewHolder {

    private final SettingsActionListener listener;
    private final TextView valueView;
    private final ImageView arrowIcon;
    private final SeekBar seekBar;
    private final ViewGroup detailContainer;
    private PhotoSubParamItem data;
    private IntCallback indexCallback;

    public SubParamViewHolder(View itemView, SettingsActionListener listener) {
        super(itemView);
        this.listener = listener;
        valueView = itemView.findViewById(R.id.item_value);
        arrowIcon = itemView.findViewById(R.id.goto_icon);
        seekBar = itemView.findViewById(R.id.sub_param_seek_bar);
        detailContainer = itemView.findViewById(R.id.sub_param_detail_container);
    }

    /**
     * Shows option position of data, marked when it is the current value (or the first word of
     * it, the form the list keeps for modes). A row other than the clicked one loses its detail.
     */
    public void bind(PhotoSubParamItem data, int position, boolean interactive, int clickedPosition) {
        this.data = data;
        String option = data.getOptions().get(position);
        valueView.setText(option);
        String value = data.getParamValue();
        boolean selected = value != null
                && (value.equals(option) || value.split("\\s+")[0].equals(option));
        itemView.setSelected(selected);
        valueView.setSelected(selected);
        valueView.setEnabled(interactive);
        seekBar.setVisibility(View.GONE);
        arrowIcon.setVisibility(View.GONE);
        if (position != clickedPosition) {
            detailContainer.removeAllViews();
        }
    }

    /** Saturation and contrast are set with a slider in the row. */
    public void applySaturationContrastStyle() {
        final String key = valueView.getText().toString()
                .equals(itemView.getContext().getString(R.string.x8_camera_contrast)) ? "contrast" : "saturation";
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onToggle(false);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onToggle(true);
                    listener.onAction(key, bar.getProgress());
                }
            }
        });
    }

    /** Sharpness opens its levels under the row. */
    public void applySharpnessStyle() {
        arrowIcon.setVisibility(View.VISIBLE);
    }

    /** While the camera records, none of its parameters can change. */
    public boolean isLocked(String title) {
        return CameraSettings.workMode == CameraSettings.WorkMode.recording;
    }

    /** The row was greyed out by the list (the camera's mode holds this parameter). */
    public boolean isUnavailable(String title) {
        return !itemView.isEnabled();
    }

    public boolean isOptionUnavailable(String title, int position) {
        return data == null || position < 0 || position >= data.getOptions().size()
                || data.getOptions().get(position) == null || data.getOptions().get(position).isEmpty();
    }

    public ViewGroup getDetailContainer() {
        return detailContainer;
    }

    public void setIndexCallback(IntCallback indexCallback) {
        this.indexCallback = indexCallback;
    }

    /**
     * Opens the detail grid of option under the row: the entries of the menu's value map that
     * belong to option, with currentValue marked. resolution is the resolution class the list
     * shows as current.
     */
    public void bindSubParams(Context context, SdkCommandSender controller, int layoutRes, int resolution,
                              String title, String option, String currentValue) {
        detailContainer.removeAllViews();
        View detail = LayoutInflater.from(context).inflate(layoutRes, detailContainer, false);
        detailContainer.addView(detail);
        String key = data == null ? "" : data.getParamKey();
        CameraParamHolder paramHolder = new CameraParamHolder(detail, controller, key);
        if (indexCallback != null) {
            paramHolder.setListener(indexCallback);
        }
        if (data != null) {
            paramHolder.updateOptions(data.getOptionMap(), option, currentValue, resolution);
        }
    }
}
