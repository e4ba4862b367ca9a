package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.controls.camera.CameraOptionPanel;
import com.briritor.app.x8d.controls.camera.VideoResolutionTable;
import com.briritor.app.x8s21.widget.X8CustomSeekBar;
import com.briritor.x8sdk.entity.X8CameraParamsValue;

import app.control2.SdkCommandSender;
import app.ui.panel.IntValueListener;
import x8.display.PhotoSubParamItem;

/**
 * One option row of a camera sub-parameter list. Under the row a detail area can hold the
 * option's own choices (bindParams: timelapse intervals, record modes, resolutions), or, for the
 * style rows, a slider that reports its value through ListEventListener.onValueChanged with the
 * parameter key ("saturation", "contrast", "sharpness").
 */
public class ParamViewHolder extends RecyclerView.ViewHolder {

    private final ListEventListener listener;
    private final TextView nameView;
    private final View checkView;
    private final ViewGroup detailContainer;
    private final X8CustomSeekBar valueBar;

    private PhotoSubParamItem model;
    private String option;
    private CameraOptionPanel optionPanel;

    public ParamViewHolder(View itemView, ListEventListener listener) {
        super(itemView);
        this.listener = listener;
        nameView = itemView.findViewById(R.id.item_name);
        checkView = itemView.findViewById(R.id.item_check);
        detailContainer = itemView.findViewById(R.id.item_detail_container);
        valueBar = itemView.findViewById(R.id.item_value_bar);
    }

    /**
     * Shows the option at this position; the row is marked when the option equals the item's
     * current value. A row other than the clicked one (selectedIndex) loses its detail. A disabled
     * list greys the text.
     */
    public void bind(PhotoSubParamItem model, int position, boolean enabled, int selectedIndex) {
        this.model = model;
        this.option = model.getOptions().get(position);
        nameView.setText(option);
        boolean selected = option.equals(model.getParamValue());
        itemView.setSelected(selected);
        checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        nameView.setAlpha(enabled ? 1f : 0.4f);
        valueBar.setVisibility(View.GONE);
        if (position != selectedIndex) {
            detailContainer.removeAllViews();
        }
    }

    public ViewGroup getDetailContainer() {
        return detailContainer;
    }

    /** Saturation and contrast rows: a 0..100 slider starting at the item's stored value. */
    public void applyContrastLayout() {
        Context context = itemView.getContext();
        String key = option.equals(context.getString(R.string.x8_camera_contrast)) ? "contrast" : "saturation";
        showValueBar(key);
    }

    public void applySharpnessLayout() {
        showValueBar("sharpness");
    }

    private void showValueBar(final String key) {
        valueBar.setVisibility(View.VISIBLE);
        valueBar.setLabelAndRange(option, 0, 100);
        String stored = model.getOptionMap() == null ? null : model.getOptionMap().get(key);
        if (stored != null) {
            try {
                valueBar.setProgress(Integer.parseInt(stored));
            } catch (NumberFormatException e) {
                // A non-numeric stored value leaves the slider where it was.
            }
        }
        valueBar.setOnSeekChangedListener((viewId, value) -> {
            valueBar.setProgress(value);
            if (listener != null) {
                listener.onValueChanged(key, value);
            }
        });
    }

    /** While the camera records, its parameters can't change. */
    public boolean isLocked(String title) {
        return VideoResolutionTable.captureMode == VideoResolutionTable.CaptureMode.recording;
    }

    /** Photo format can't change in camera modes 19 and 22 (the adapter greys those rows). */
    public boolean isUnsupported(String title) {
        if (!title.equals(itemView.getContext().getString(R.string.x8_photo_format))) {
            return false;
        }
        int mode = X8CameraParamsValue.getInstance().getAckCameraCurrentParameters().getCameraMode();
        return mode == 19 || mode == 22;
    }

    /** The option already in effect is not sent again. */
    public boolean isOptionLocked(String title, int position) {
        return model != null && model.getOptions().get(position).equals(model.getParamValue())
                && detailContainer.getChildCount() == 0 && !hasDetail(position);
    }

    private boolean hasDetail(int position) {
        String key = model.getParamKey();
        return "video_resolution".equals(key) || ("capture_mode".equals(key) && position > 1)
                || ("record_mode".equals(key) && position == 2);
    }

    /**
     * Opens the detail choices of the option title under this row: the item's option-map entries
     * whose key contains title, with currentValue selected, in a CameraOptionPanel built on
     * layoutId.
     */
    public void bindParams(Context context, SdkCommandSender commander, int layoutId, int position,
                           String key, String title, String currentValue) {
        detailContainer.removeAllViews();
        View detail = LayoutInflater.from(context).inflate(layoutId, detailContainer, true);
        optionPanel = new CameraOptionPanel(detail, commander, model.getParamKey());
        optionPanel.updateOptions(model.getOptionMap(), title, currentValue, position);
    }

    public void setIndexListener(IntValueListener indexListener) {
        if (optionPanel != null) {
            optionPanel.setListener(indexListener);
        }
    }
}
