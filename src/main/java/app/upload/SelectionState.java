package app.upload;

/**
 * Counts of a log list (files found, files already done) and the state of its select-all control
 * (0, 1, 2 as the panels set it).
 */
public class SelectionState {
    private int finishedCount;
    private int totalCount;
    private int state;

    public int getFinishedCount() {
        return finishedCount;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public void incrementFinished() {
        finishedCount++;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
