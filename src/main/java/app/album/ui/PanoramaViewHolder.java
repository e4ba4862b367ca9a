/*
 * Holds the views of one preview page: a zoomable photo view and its loading bar, exposed as
 * public fields, and a container with a label for the missing-panorama notice, exposed through
 * getters. Binding code uses these to show or fill the page. Each view is looked up once, in the
 * constructor, so the page layout must provide every id or the matching field stays null.
 */
package app.album.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.album.R;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * PanoramaViewHolder
 * 图片预览ViewHolder，包含图片视图、加载进度和全景缺失提示
 */
public class PanoramaViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar loadingBar;
    public PhotoDraweeView photoView;
    private RelativeLayout itemContainer;
    private RelativeLayout panoramaDeficiencyContainer;
    private TextView panoramaDeficiencyLabel;

    public PanoramaViewHolder(View itemView) {
        super(itemView);

        itemContainer = itemView.findViewById(R.id.rl_item);
        photoView = itemView.findViewById(R.id.photo_drawee_view);
        loadingBar = itemView.findViewById(R.id.loading);

        panoramaDeficiencyContainer = itemView.findViewById(R.id.panorama_deficiency_container);
        panoramaDeficiencyLabel = itemView.findViewById(R.id.panorama_deficiency_label);
    }

    public RelativeLayout getPanoramaDeficiencyContainer() {
        return panoramaDeficiencyContainer;
    }

    public TextView getPanoramaDeficiencyLabel() {
        return panoramaDeficiencyLabel;
    }
}
