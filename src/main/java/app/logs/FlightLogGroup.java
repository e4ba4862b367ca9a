/*
 * Groups black-box entries under a name as an expandable section; the base class adds one display
 * row to the entry count while the section is expanded.
 */
package app.logs;

import x8.model.BlackBoxItem;

import java.util.List;

public class FlightLogGroup extends ExpandableSection {
    private String name;
    private List<BlackBoxItem> entries;

    public FlightLogGroup(String name, List<BlackBoxItem> entries, boolean expanded) {
        super(expanded); // 标志为展开状态
        this.name = name;
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        // Requires entries to be non-null.
        return entries.size();
    }

    public List<BlackBoxItem> getEntries() {
        return entries;
    }

    public String getName() {
        return name;
    }
}
