/*
 * Looks up the views of one media grid cell once, at construction, so binding code can set them
 * directly. These are the drawee image, the download and select masks, the selected icon, the
 * video flag, the file size text, the downloaded icon, and the download state view with its text.
 * The constructor is package-private, so only classes in app.ui.adapter can create one.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.app.x8d.R;

public class PhotoViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView photoView;
    public ImageView downloadMaskIcon;
    public ImageView selectMaskIcon;
    public ImageView selectedIcon;
    public ImageView videoFlagIcon;
    public TextView fileSizeText;
    public ImageView downloadedIcon;
    public DownloadStateView downloadStateView;
    public TextView downloadStateText;

    PhotoViewHolder(View itemView) {
        super(itemView);
        photoView = itemView.findViewById(R.id.simpledraweeview);
        selectedIcon = itemView.findViewById(R.id.selected_iv);
        downloadMaskIcon = itemView.findViewById(R.id.iv_download_mask);
        selectMaskIcon = itemView.findViewById(R.id.iv_select_mask);
        videoFlagIcon = itemView.findViewById(R.id.iv_video_flag);
        fileSizeText = itemView.findViewById(R.id.tv_filesize);
        // Fake bold thickens the stroke through the Paint without needing a bold typeface. It is
        // set once here and stays on through every rebind of this holder.
        fileSizeText.getPaint().setFakeBoldText(true);
        downloadedIcon = itemView.findViewById(R.id.iv_downloaded);
        downloadStateView = itemView.findViewById(R.id.download_state_view);
        downloadStateText = itemView.findViewById(R.id.tv_download_state);
    }
}
