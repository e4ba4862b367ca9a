/*
 * Collects log files from LogFileManager on a background thread and sorts them newest first. It
 * groups them by the first yyyy-mm-dd pattern in each name and hands the groups to the adapter on
 * the handler's thread. In delete mode it first deletes all logs and sends message 2, then loads
 * as usual. Message 0 carries the loaded and total counts, and message 1 means there is nothing to
 * show.
 */
package blackbox;

import android.os.Handler;

import app.logs.FlightLogGroup;
import app.ui.adapter.BlackBoxAdapter;

import logfiles.LogFileManager;

import x8.model.BlackBoxItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogLoader extends Thread {

    private BlackBoxAdapter adapter;
    private Handler handler;
    private boolean refreshOnly;

    /**
     * With refreshOnly true the loader only loads; with false it deletes everything first.
     */
    public LogLoader(BlackBoxAdapter adapter, Handler listener, boolean refreshOnly) {
        this.adapter = adapter;
        this.handler = listener;
        this.refreshOnly = refreshOnly;
    }

    private void deleteAndReload() {
        LogFileManager.deleteAll();
        this.handler.sendEmptyMessage(2);
        loadLogFiles();
    }

    private void sortByModifiedTime(List<File> files) {
        if (files == null || files.size() <= 0) {
            return;
        }

        // Newer files sort first: lastModified 200 against 100 gives a positive difference and
        // returns -1, so the file at 200 comes first.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long diff = lhs.lastModified() - rhs.lastModified();
                if (diff > 0) {
                    return -1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public boolean equals(Object paramObject) {
                return true;
            }
        });
    }

    public void loadLogFiles() {
        List<File> logFiles = LogFileManager.getLogFiles();

        sortByModifiedTime(logFiles);
        if (logFiles == null || logFiles.size() <= 0) {
            this.handler.sendEmptyMessage(1);
            return;
        }

        // Files are grouped by the date found in their name.
        Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
        List<String> dateStrs = new ArrayList<>();
        List<List<BlackBoxItem>> logFileModels = new ArrayList<>();
        int totalSize = 0;
        int successNumber = 0;

        for (File file : logFiles) {
            BlackBoxItem model = new BlackBoxItem();
            Matcher matcher = pattern.matcher(file.getName());
            // Files whose names hold no date are skipped and left out of totalSize; groups appear
            // in the order their date first shows up in the sorted list.
            if (matcher.find()) {
                String dateStr = matcher.group(0);
                if (!dateStrs.contains(dateStr)) {
                    dateStrs.add(dateStr);
                    logFileModels.add(new ArrayList<BlackBoxItem>());
                }
                // An item joins its group even when its load fails; only successful loads raise
                // successNumber, which the panel stores as its finished count.
                if (model.load(file, dateStr)) {
                    successNumber++;
                }
                logFileModels.get(dateStrs.indexOf(dateStr)).add(model);

                totalSize++;
            }
        }

        if (dateStrs.size() > 0) {
            // The sections are added on the handler's thread, the one that draws the list, ahead
            // of message 0.
            this.handler.post(() -> {
                int index = 0;
                for (String key : dateStrs) {
                    this.adapter.addSection(key, new FlightLogGroup(key, logFileModels.get(index), true));
                    index++;
                }
            });
            this.handler.obtainMessage(0, successNumber, totalSize).sendToTarget();
        } else {
            // Reached when files exist but none has a date in its name, so the list is reported as
            // empty.
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void run() {
        super.run();
        if (refreshOnly) {
            loadLogFiles();
        } else {
            deleteAndReload();
        }
    }
}
