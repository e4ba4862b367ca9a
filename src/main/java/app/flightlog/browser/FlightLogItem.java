/*
 * Selectable browser entry that wraps a list of flight log files and reports their count as its
 * child count.
 */
package app.flightlog.browser;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.util.ArrayList;
import java.util.List;

public class FlightLogItem extends SelectableItem {
    /**
     * The empty initial list is always replaced by the constructor argument, so a null argument
     * makes getChildCount throw.
     */
    private List<X8FlightLogFile> logFiles=new ArrayList<>();
    public FlightLogItem(List<X8FlightLogFile> logFiles,boolean selected) {
        super(selected);
        this.logFiles=logFiles;
    }

    @Override
    public int getChildCount() {
        return logFiles.size();
    }

    public List<X8FlightLogFile> getLogFiles() {
        return logFiles;
    }
}
