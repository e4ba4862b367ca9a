package app.logs;

public abstract class ExpandableSection {
    private boolean expanded;

    public ExpandableSection(boolean expanded) {
        this.expanded = expanded;
    }

    public abstract int getItemCount();

    // Item count plus one extra row when the flag is set
    public final int getDisplayCount() {
        // For example, 3 items give 4 when expanded and 3 when collapsed.
        return getItemCount() + (expanded ? 1 : 0);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
