/*
 * Caches the views of one album media tile, found once by id: the thumbnail, selection and
 * download masks and flags, the file size text, and the download progress widgets. Binding code
 * sets them directly through the public fields. The constructor is package-private, so only code
 * in app.adapter creates these holders.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.app.x8p.R;

public class MediaItemHolder extends RecyclerView.ViewHolder {

    public TextView tvDownloadState;
    public SimpleDraweeView thumbnail;
    public ImageView selectedIcon;
    public ImageView ivDownloadMask;
    public ImageView ivSelectMask;
    public ImageView ivVideoFlag;
    public TextView tvFileSize;
    public ImageView ivDownloadFlag;
    public DownloadStateView downloadStateView;

    MediaItemHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.simpledraweeview);
        selectedIcon = itemView.findViewById(R.id.selected_iv);
        ivDownloadMask = itemView.findViewById(R.id.iv_download_mask);
        ivSelectMask = itemView.findViewById(R.id.iv_select_mask);
        ivVideoFlag = itemView.findViewById(R.id.iv_video_flag);
        tvFileSize = itemView.findViewById(R.id.tv_filesize);
        // Fake-bold is set on the paint once here, so it holds for every item this holder later
        // shows.
        tvFileSize.getPaint().setFakeBoldText(true);
        ivDownloadFlag = itemView.findViewById(R.id.iv_downloaded);
        downloadStateView = itemView.findViewById(R.id.download_state_view);
        tvDownloadState = itemView.findViewById(R.id.tv_download_state);
    }
}
