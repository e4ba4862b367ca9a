/*
 * Wraps a list of flight log files as an expandable section whose item count is the list size,
 * with one more display row when expanded.
 */
package app.logs;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.util.ArrayList;
import java.util.List;

public class FlightLogList extends ExpandableSection {
    private List<X8FlightLogFile> logFiles = new ArrayList<>();

    public FlightLogList(List<X8FlightLogFile> logFiles, boolean expanded) {
        super(expanded);
        this.logFiles = logFiles;
    }

    @Override
    public int getItemCount() {
        return logFiles.size();
    }

    public List<X8FlightLogFile> getLogFiles() {
        return logFiles;
    }
}
