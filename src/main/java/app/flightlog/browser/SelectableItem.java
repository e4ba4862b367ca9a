/*
 * Base for browser list entries whose size is their child count plus one for the entry itself when
 * selected; e.g. four children and selected gives 5.
 */
package app.flightlog.browser;

public  abstract class SelectableItem {
    private boolean selected;

    public SelectableItem(boolean selected) {
        this.selected = selected;
    }

    public final int getSize() {
        return getChildCount()+(selected?1:0);
    }

    public abstract int getChildCount();

    public boolean isSelected() {
        return selected;
    }
}
