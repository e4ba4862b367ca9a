/*
 * Lists MediaLabel entries as rows that show the path text and the trimmed label text. The path is
 * colored blue when the entry is selected and white otherwise. getItemViewType returns 0 for every
 * position, so onCreateViewHolder always builds a NormalViewHolder from the normal layout; the
 * EndViewHolder branch is taken only for a nonzero view type. context is captured in
 * onCreateViewHolder and read in onBindViewHolder for the color lookup, so a holder must be
 * created before any bind.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import x8.model.MediaLabel;

public class FirmwareVersionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list. setVersions then swaps in the caller's list by reference, and from
     * then on the adapter reads the caller's list directly. That list must not be null, because
     * getItemCount calls size() on it.
     */
    private List<MediaLabel> versions = new CopyOnWriteArrayList();
    private Context context;

    private final int viewType = 0;

    public void setVersions(List<MediaLabel> versions) {
        this.versions = versions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return versions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the normal layout and holder in onCreateViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalViewHolder) {
            MediaLabel mediaLabel = versions.get(position);
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            // A null path or label clears the TextView's text.
            if (mediaLabel.getPath() != null) {
                normalViewHolder.versionNameView.setText(mediaLabel.getPath());
            } else {
                normalViewHolder.versionNameView.setText("");
            }
            if (mediaLabel.getLabel() != null) {
                // Only the label is trimmed: " 1.0.3 " shows as "1.0.3", while the path is shown
                // as given.
                normalViewHolder.versionCodeView.setText(mediaLabel.getLabel().trim());
            } else {
                normalViewHolder.versionCodeView.setText("");
            }
            // The selected flag colors only the path view; the label view keeps its layout color.
            normalViewHolder.versionNameView.setTextColor(context.getResources().getColor(mediaLabel.isSelected() ? R.color.x8_fc_all_setting_blue : R.color.white_100));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so that onBindViewHolder can resolve colors from the same context the rows were
        // inflated with.
        context = parent.getContext();
        // Type 0 picks the normal item layout and any other value picks the end layout. The same
        // test below picks the matching holder class.
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.x8d_main_general_fw_upgrade_item_normal : R.layout.x8d_main_general_fw_upgrade_item_end, parent, false);
        if (viewType == 0) {
            return new NormalViewHolder(view);
        }
        return new EndViewHolder(view);
    }

    /**
     * updateButton is looked up here, but onBindViewHolder sets neither its text nor a click
     * handler.
     */
    static class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView updateButton;
        TextView versionCodeView;
        TextView versionNameView;

        NormalViewHolder(View view) {
            super(view);
            this.versionNameView = (TextView) view.findViewById(R.id.tv_version_name);
            this.versionCodeView = (TextView) view.findViewById(R.id.tv_version_code);
            this.updateButton = (TextView) view.findViewById(R.id.tv_update);
        }
    }

    /**
     * Holds the three statement lines of the end layout; this adapter sets no text on them.
     */
    static class EndViewHolder extends RecyclerView.ViewHolder {
        TextView line1View;
        TextView line2View;
        TextView line3View;

        EndViewHolder(View view) {
            super(view);
            this.line1View = (TextView) view.findViewById(R.id.tv_statement_line1);
            this.line2View = (TextView) view.findViewById(R.id.tv_statement_line2);
            this.line3View = (TextView) view.findViewById(R.id.tv_statement_line3);
        }
    }
}
