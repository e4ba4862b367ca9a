/*
 * Supplies a comparator that orders MediaModel entries by creation date, newest first.
 */
package app.album;

import com.briritor.album.entity.MediaModel;

import java.util.Comparator;

public class MediaComparators {
    /**
     * Returned as a raw Comparator. An entry dated 100 compared with one dated 200 yields a
     * positive number, so the 200 entry sorts first.
     */
    public static Comparator dateDescendingComparator(){
            return new Comparator<MediaModel>() {
                @Override
                public int compare(MediaModel first, MediaModel second) {
                    Long firstDate = first.getCreateDate();
                    return Long.valueOf(second.getCreateDate()).compareTo(firstDate);
                }
            };
    }
}
