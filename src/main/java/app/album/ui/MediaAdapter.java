/*
 * Feeds a RecyclerView grid from one flat list in which date headers and media are both MediaModel
 * objects, headers flagged by isCategory and followed by the media sharing their formatted date.
 * Clicks, long presses and header checkboxes flip the models' select flags, keep the caller's
 * selectedItems set in step and report counts through SelectionCallback. After each change to one
 * item, updateCategorySelection recomputes that date's header checkbox. A separate mediaList holds
 * the full media set; it decides the all-selected flag and is pruned together with the display
 * list and the file on disk when media are removed.
 */
package app.album.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import com.example.album.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.widget.MediaStrokeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * MediaAdapter
 *
 * Adapter für die Album-Ansicht mit Datums-Kopfzeilen und Mehrfachauswahl.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Display order: each header entry comes before the media of its date, and the date walks in
     * updateCategorySelection, onHeaderClick and removeMedia rely on entries of one date being
     * contiguous.
     */
    private final List<MediaModel> displayItems = new ArrayList<>();
    // Gesamtliste der Medien, Grundlage für die Prüfung auf "alle ausgewählt"
    private final List<MediaModel> mediaList = new ArrayList<>();

    // Callback für Klicks und Selektions-Änderungen

    private SelectionCallback selectionListener;

    // Selektions-Verwaltung
    private final Set<MediaModel> selectedItems;
    /**
     * When false, taps hand media to the callback and header checkboxes are hidden; when true,
     * taps toggle selection.
     */
    protected boolean selectMode;

    /**
     * Interface für Selektions-Callbacks und Ereignis-Behandlung
     */
    public interface SelectionCallback {
        /**
         * Receives the adapter position of the long-pressed item; it is fired only while select
         * mode is off.
         */
        void onItemLongPress(int position);
        /**
         * count is the size of selectedItems; allSelected compares that size with mediaList,
         * except in selectAll, which passes its requested state.
         */
        void onSelectionChanged(int count, boolean allSelected);
        void onMediaClick(MediaModel mediaItem);
    }

    public MediaAdapter(Set<MediaModel> selectedItems) {
        // The set is kept by reference and mutated in place, so its owner sees each selection
        // change.
        this.selectedItems = selectedItems;
    }

    /**
     * Selektions-Verwaltung
     */
    private void selectItem(MediaModel model) {
        // Adding a model already in the set leaves its size unchanged, so a repeated selection
        // does not raise the reported count.
        selectedItems.add(model);
        if (selectionListener != null) {
            // 已选数量等于全部媒体数量时视为全选
            boolean isAllSelected = selectedItems.size() == mediaList.size();
            selectionListener.onSelectionChanged(selectedItems.size(), isAllSelected);
        }
    }

    private void deselectItem(MediaModel model) {
        selectedItems.remove(model);
        if (selectionListener != null) {
            boolean isAllSelected = selectedItems.size() == mediaList.size();
            selectionListener.onSelectionChanged(selectedItems.size(), isAllSelected);
        }
    }

    /**
     * Recounts the date group around categoryIndex and marks the header selected only when every
     * counted item is selected. The forward walk counts from the index to the end of the group.
     * The backward walk counts from the index back to the header and records where it is. Example:
     * header at 0, media at 1 to 3 of one date, item 2 changed: forward counts 2 and 3, backward
     * counts 2 and 1 and finds the header at 0. Item 2 is counted twice, which adds equally to
     * both totals when it is selected.
     */
    private void updateCategorySelection(int categoryIndex, MediaModel category) {
        int countAll = 0;
        int countSelected = 0;


        // Einträge desselben Datums ab der Position zählen
        for (int i = categoryIndex; i < displayItems.size(); i++) {
            MediaModel item = displayItems.get(i);

            if (!category.getFormatDate().equals(item.getFormatDate())) {
                break;
            }
            countAll++;
            if (item.isSelect()) {
                countSelected++;
            }
        }
        // Stays 0 if the backward walk meets no header of this date, in which case the entry at 0
        // gets the flag.
        int headerIndex = 0;
        for (int i = categoryIndex; i >= 0; i--) {
            MediaModel item = displayItems.get(i);
            if (!category.getFormatDate().equals(item.getFormatDate())) {
                break;
            }
            if (item.isCategory()) {
                headerIndex = i;
            } else {
                countAll++;
                if (item.isSelect()) {
                    countSelected++;
                }
            }
        }
        if (countAll == countSelected) {
            displayItems.get(headerIndex).setSelect(true);
            notifyItemChanged(headerIndex);
        } else {
            displayItems.get(headerIndex).setSelect(false);
            notifyItemChanged(headerIndex);
        }

    }

    /**
     * ViewHolder Klassen
     */
    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnail;      // Thumbnail-Ansicht
        ImageView videoFlag;            // Video-Markierung
        ImageView collectFlag;          // Favoriten-Markierung
        MediaStrokeTextView durationText;        // Dauer-Text (für Videos)
        View maskLayout;                // Selektions-Maske

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.simple_drawee_view);
            videoFlag = itemView.findViewById(R.id.iv_video_flag);
            collectFlag = itemView.findViewById(R.id.iv_collect_flag);
            durationText = itemView.findViewById(R.id.tv_duration);
            maskLayout = itemView.findViewById(R.id.mask_layout);
        }
    }

    private static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;              // Datumsanzeige
        ImageView selectView;           // Gesamte-Auswahl-Checkbox für dieses Datum

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            selectView = itemView.findViewById(R.id.iv_select_date);
        }
    }

    /**
     * ViewHolder Bindung - Adapter-Methoden
     */
    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These values must match the literal compared in onCreateViewHolder, which treats
        // anything other than the header value as a media item.
        final int HEAD_TYPE = 0x00000010;
        final int BODY_TYPE = 0x00000020;
        if (displayItems.get(position).isCategory()) {
            return HEAD_TYPE;
        } else{
            return BODY_TYPE;
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The span lookup is installed only if the layout manager is already a GridLayoutManager
        // when the adapter is attached.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // A header takes 4 spans and a media cell 1, so a header fills its own row
                    // when the grid's span count is 4.
                    return isCategoryAt(position) ? 4 : 1;
                }
            });
        }
    }

    private boolean isCategoryAt(int position) {
        // Guards only the empty case; on a non-empty list the position must still be in range.
        if(!displayItems.isEmpty()) {
            return displayItems.get(position).isCategory();
        }
        return false;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateHeaderViewHolder) {
            bindDateHeader((DateHeaderViewHolder) holder, position);
        } else if (holder instanceof MediaViewHolder) {
            bindMediaViewHolder((MediaViewHolder) holder, position);
        }
    }

    private void bindDateHeader(DateHeaderViewHolder holder, int position) {
        MediaModel category = displayItems.get(position);
        holder.dateText.setText(category.getFormatDate());
        // The checkbox state is bound even while it is hidden, so it is already correct when
        // select mode shows it.
        holder.selectView.setSelected(category.isSelect());
        //只有编辑模式下才显示多选框
        if (selectMode) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the header's layout the same in both modes.
            holder.selectView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ViewHolder Erstellung mit Listener-Setup
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 0x00000010) { // Header
            View headerView = View.inflate(parent.getContext(), R.layout.album_view_holder_head, null);
            viewHolder = new DateHeaderViewHolder(headerView);
            // Listeners are attached once per holder and look up the position at click time, so a
            // recycled holder needs no new listeners.
            setHeaderListeners((DateHeaderViewHolder) viewHolder);
        } else { // Media Item
            View itemView = View.inflate(parent.getContext(), R.layout.album_view_holder_body, null);
            viewHolder = new MediaViewHolder(itemView);
            setMediaListeners((MediaViewHolder) viewHolder);
        }

        return viewHolder;
    }

    private void setMediaListeners(MediaViewHolder holder) {
        // Normaler Klick - abhängig vom Selektions-Modus
        holder.thumbnail.setOnClickListener(v -> onMediaClick(holder, v));

        // Lang-Klick für schnelle Selektion
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at press time because the holder may have been rebound
                // since it was created.
                final int adapterPosition = holder.getBindingAdapterPosition();
                MediaModel item = displayItems.get(adapterPosition);

                // A long press toggles selection in either mode, so it selects the item even
                // before select mode is entered.
                boolean newSelectState = !item.isSelect();

                item.setSelect(newSelectState);
                if (newSelectState){
                    selectItem(item);
                }else {
                    deselectItem(item);
                }

                // Runs after the item's flag is changed, because the header count reads the flags.
                updateCategorySelection(adapterPosition, item);

                //同步修改选择框
                notifyItemChanged(adapterPosition);
                //不在编辑模式时，长按通知进入编辑模式
                if (!selectMode && selectionListener != null) {
                    selectionListener.onItemLongPress(adapterPosition);
                }

                return true; // Event konsumiert
            }
        });
    }

    private void setHeaderListeners(DateHeaderViewHolder holder) {
        holder.selectView.setOnClickListener(v -> onHeaderClick(holder, v));
    }
    private void bindMediaViewHolder(MediaViewHolder holder, int position) {
        MediaModel item = displayItems.get(position);

        // Thumbnail laden, bevorzugt aus der lokalen Vorschaudatei

        String target = item.getFileLocalPath();


        String sourcePath = target;
        // The tag holds the path last passed to the image loader; loading runs only when the tag
        // differs from the item's file path.
        if (!target.equals(holder.thumbnail.getTag())){

            // A local preview file is used only if its path is set and the file exists; otherwise
            // the media file itself is loaded.
            if(!TextUtils.isEmpty(item.getThumLocalFilePath())  && new File(item.getThumLocalFilePath()).exists()){
                sourcePath = item.getThumLocalFilePath();
            }

            ImageLoader.load(holder.thumbnail, "file://" + sourcePath,120,116);

            // The tag is set to the path actually loaded, which is the preview path when one was
            // found.
            holder.thumbnail.setTag(sourcePath);
        }
        // Video/Foto-Markierung und Metadaten anzeigen
        if (item.isVideo()) {
            // The type value chooses the video marker; a type not in this switch leaves the marker
            // image as it was.
            switch (item.getType()) {
                case 0:
                    holder.videoFlag.setImageResource(R.drawable.album_mark_normal_video);
                    break;
                case 3:
                    holder.videoFlag.setImageResource(R.drawable.album_mark_video_timelapse);
                    break;
                case 129:
                    holder.videoFlag.setImageResource(R.drawable.album_mark_video_soaring);
                    break;
                case 130:
                    holder.videoFlag.setImageResource(R.drawable.album_mark_video_selfie);
                    break;
                case 131:
                    holder.videoFlag.setImageResource(R.drawable.album_mark_video_surround);
                    break;
                case 132:
                    holder.videoFlag.setImageResource(R.drawable.album_mark_video_screw);
                    break;
            }
            // Runs after the switch, so a nonzero template type replaces whatever marker the type
            // chose.
            if (item.getTemplateType()!=0){
                holder.videoFlag.setImageResource(R.drawable.album_mark_video_composed);
            }
        } else {
            // For photos, type 12 gets the panorama marker and every other type gets the plain
            // photo marker.
            if (item.getType() != 12) {
                holder.videoFlag.setImageResource(R.drawable.album_mark_normal_photo);
            } else {
                holder.videoFlag.setImageResource(R.drawable.album_mark_photo_panorama);
            }
        }
        // Selektions-Maske anzeigen
        boolean isItemSelected = item.isSelect();
        holder.maskLayout.setVisibility(isItemSelected ? View.VISIBLE : View.INVISIBLE);

        // Favoriten-Markierung anzeigen

        holder.collectFlag.setVisibility(item.isCollected() ? View.VISIBLE : View.GONE);

    }

    private void onMediaClick(MediaViewHolder holder, View v) {
        final int adapterPosition = holder.getBindingAdapterPosition();
        MediaModel model = displayItems.get(adapterPosition);

        if (selectMode) {
            // Selektions-Modus: Toggle Selektion
            boolean newSelectState = !model.isSelect();


            model.setSelect(newSelectState);
            if (newSelectState){
                selectItem(model);
            }else {
                deselectItem(model);
            }
            // The mask is updated directly on this holder instead of through notifyItemChanged.
            holder.maskLayout.setVisibility(newSelectState ? View.VISIBLE : View.GONE);
            // Runs after the flag change so the header reflects the new state of this date's
            // group.
            updateCategorySelection(adapterPosition,model);

        } else {
            // Vorschau-Modus: Klick an den Listener weitergeben
            if (selectionListener != null) {
                selectionListener.onMediaClick(model);
            }
        }
    }

    private void onHeaderClick(DateHeaderViewHolder holder, View v) {
        // The new state comes from the checkbox view's own selected flag, which bindDateHeader
        // sets from the header model.
        boolean isSelected = !v.isSelected();
        v.setSelected(isSelected);
        int adapterPosition = holder.getAbsoluteAdapterPosition();
        displayItems.get(adapterPosition).setSelect(isSelected);

        String formatDate = displayItems.get(adapterPosition).getFormatDate();
        // Walks forward from the header and stops at the first entry of another date, so only this
        // header's group changes. Each item in the group fires its own onSelectionChanged
        // callback.
        for (int i = adapterPosition + 1; i < displayItems.size(); i++) {
            MediaModel item = displayItems.get(i);
            if (formatDate.equals(item.getFormatDate())) {
                item.setSelect(isSelected);
                if (isSelected){
                    selectItem(item);
                }else {
                    deselectItem(item);
                }
                notifyItemChanged(i);
            } else {
                break;
            }
        }
    }

    /**
     * Selektions-Steuerung
     */
    public void setSelectMode(boolean selectMode) {
        // Leaving select mode clears the flag of every selected entry, headers included, and
        // refreshes those rows; entering keeps the flags. Every header row is refreshed in both
        // cases, so its checkbox visibility follows the mode. selectedItems itself is not changed
        // here.
        this.selectMode = selectMode;

        List<Integer> needUpdate = new ArrayList<>();
        for (int i = 0; i < displayItems.size(); i++) {
            MediaModel item = displayItems.get(i);
            if(item.isSelect()){
                if (!this.selectMode) {
                    item.setSelect(this.selectMode);
                }
                needUpdate.add(i);
            }
            if (item.isCategory()){
                //同步修改选择框
                notifyItemChanged(i);
            }
        }

        // On entering select mode the collected positions are not refreshed, since their flags
        // were left as they were.
        if(this.selectMode){
            return;
        }

        for (Integer i : needUpdate) {
            notifyItemChanged(i);
        }
    }

    public void deleteSelected() {
        // removeMedia does not modify selectedItems, so the loop never changes the set it is
        // iterating.
        for (MediaModel selectedItem : selectedItems) {
            removeMedia(selectedItem);
        }
    }

    /**
     * Öffentliche Datenverwaltungsmethoden für Fragment-Zugriff
     */
    public List<MediaModel> getMediaList() {
        // Returns the internal list itself, so a caller's changes affect the all-selected check
        // and removal.
        return this.mediaList;
    }

    /**
     * Removes the model from mediaList by equals and deletes its file. It then removes the display
     * entry and, if that was the last media of its date, the date's header too. Example: [header
     * A, m1 A, header B, m2 B] minus m1 becomes [header A, header B, m2 B]. The forward count from
     * 1 meets header B and stops at 0. The backward walk finds header A at 0 with no other A
     * media, so header A is removed.
     */
    public void removeMedia(MediaModel dataModel) {
        mediaList.remove(dataModel);
        deleteFile(dataModel.getFileLocalPath());
        // Objekt per Referenzvergleich (==) suchen, damit genau dieses Element entfernt wird.
        int position = -1;
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i) == dataModel) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            displayItems.remove(position);
            notifyItemRemoved(position);
        }

        // Überprüfen Sie, ob es einen anderen Artikel für dieselbe Kategorie gibt.
        int otherSameCategoryCount = 0;
        // After the removal, position indexes the entry that followed the removed one; if the
        // model was not found, counting starts at 0.
        for (int i = Math.max(position, 0); i < displayItems.size(); i++) {
            MediaModel item = displayItems.get(i);
            if (dataModel.getFormatDate().equals(item.getFormatDate())) {
                otherSameCategoryCount++;
            } else {
                break;
            }
        }

        // Walks back from the entry before the removed one to find the header and any earlier
        // media of the same date. With position -1 the walk starts at -2 and does nothing, so no
        // header is removed.
        position = position - 1;
        int categoryPosition = -1;
        for (int i = position; i >= 0; i--) {
            MediaModel item = displayItems.get(i);
            if (dataModel.getFormatDate().equals(item.getFormatDate())) {
                if (item.isCategory()) {
                    categoryPosition = i;
                } else {
                    otherSameCategoryCount++;
                }
            } else {
                break;
            }
        }

        if (otherSameCategoryCount == 0 && categoryPosition != -1) {
            displayItems.remove(categoryPosition);
            notifyItemRemoved(categoryPosition);
        }
    }

    /**
     * 删除本个文件
     */
    private void deleteFile(String path) {
        // TextUtils.isEmpty is true for null as well as empty, so both skip deletion; the result
        // of File.delete is not checked.
        if(TextUtils.isEmpty(path)){
            return;
        }
        File file = new File(path);
        file.delete();
    }

    public void setSelectionListener(SelectionCallback listener) {
        this.selectionListener = listener;
    }

    /**
     * 设置显示数据
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setDisplayItems(List<MediaModel> list) {
        // The incoming list is copied into the adapter's own list; null leaves the display empty.
        displayItems.clear();

        if (list != null) {
            displayItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setMediaList(List<MediaModel>list){
        // Replaces the media set without notifying the view, because mediaList is never displayed,
        // only counted and pruned.
        mediaList.clear();
        if (list!=null){
            mediaList.addAll(list);
        }

    }

    /**
     * Wählt alle Einträge aus oder hebt die Auswahl auf
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectAll(boolean isSelect){
        // Every display entry gets the flag, headers included, so the header checkboxes follow the
        // selection.
        for (MediaModel item:displayItems){
            item.setSelect(isSelect);
            //选中时将非分类项加入已选集合
            if(!item.isCategory() && isSelect){
                // Only media entries enter the set, so its size counts media only.
                selectedItems.add(item);
            }
        }

        if (!isSelect){
            // Deselecting empties the whole set, including any models that are not in the current
            // display list.
            selectedItems.clear();
        }

        if(selectionListener!=null){
            // The all-selected flag is the requested state here, not a comparison with mediaList.
            selectionListener.onSelectionChanged(selectedItems.size(),isSelect);
        }

        this.notifyDataSetChanged();
    }

   }
