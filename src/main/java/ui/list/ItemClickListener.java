/*
 * Reports a list item click with its key, item text and position.
 */
package ui.list;

public interface ItemClickListener {
    void onItemClick(String key, String item, int position);
}
