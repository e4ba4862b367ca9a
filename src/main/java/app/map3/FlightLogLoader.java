/*
 * Builds the flight log list off the main thread and reports back through an Android Handler. A
 * full scan walks each folder returned by LogFileManager, keeps inner files whose names contain a
 * yyyy-mm-dd date, and reads a 12-byte trailer from each file for duration and mileage. It then
 * sorts the entries and posts the new section, the totals and a what=0 message, or sends what=1
 * when nothing is kept. The other mode deletes the adapter's current files, sends what=2 and
 * rescans. Messages 0, 1 and 2 are the ones PlaybackPanel's handler reads.
 */
package app.map3;

import android.os.Handler;

import com.briritor.x8sdk.entity.X8FlightLogFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.FlightLogAdapter;
import app.codec.PlaybackController;
import app.flightlog.browser.FlightLogItem;
import app.format.UnitFormatter;
import app.util2.ByteConverter;
import app.util2.TimeFormatter;
import logfiles.LogFileManager;
import config.AppConfig;
import io.IoUtils;

public class FlightLogLoader extends Thread {

    private FlightLogAdapter adapter;
    private Handler handler;
    private boolean fullScan;
    private boolean sortDescending;
    private boolean autoSelect;
    /**
     * Running sums built up across all folders during scanLogFiles. Duration is added for every
     * valid trailer, but mileage only gains values above zero.
     */
    private int totalDuration;
    private float totalMileage;

    /**
     * Only stores the arguments. Nothing runs until start() calls run() on the new thread.
     */
    public FlightLogLoader(FlightLogAdapter flightLogAdapter,
                                  Handler handler,
                                  boolean fullScan,
                                  boolean sortDescending,
                                  boolean autoSelect) {
        this.adapter = flightLogAdapter;
        this.handler = handler;
        this.fullScan = fullScan;
        this.sortDescending = sortDescending;
        this.autoSelect = autoSelect;
    }

    /**
     * Deletion path: removes the files of the adapter's current section through LogFileManager,
     * passing sortDescending along, then sends what=2 to the handler and rescans. It does nothing
     * when there is no adapter or the section lists no files.
     */
    private void refreshFromAdapter() {
        if (this.adapter == null) {
            return;
        }
        List<X8FlightLogFile> flightLogList = this.adapter.getLogSection().getLogFiles();
        if (flightLogList != null && flightLogList.size() > 0) {
            LogFileManager.deleteFiles(flightLogList, this.sortDescending);
            this.handler.sendEmptyMessage(2);
            scanLogFiles();
        }
    }

    /**
     * Orders entries by collect state, parsed as integers, lowest first. Within the same state,
     * entries go by playback file name in descending order. Example: for a="2" and b="1", i = 1 -
     * 2 = -1, so 3 is returned and "2" sorts after "1".
     */
    private void sortLogs(List<X8FlightLogFile> logFiles) {
        Collections.sort(logFiles, new Comparator<X8FlightLogFile>() {
            @Override
            public int compare(X8FlightLogFile x8FlightLogFile, X8FlightLogFile x8FlightLogFile2) {
                int i = Integer.parseInt(x8FlightLogFile2.getFileLogCollectState()) - Integer.parseInt(x8FlightLogFile.getFileLogCollectState());
                return i != 0 ? i < 0 ? 3 : -1 : x8FlightLogFile2.getPlaybackFile().getName().compareTo(x8FlightLogFile.getPlaybackFile().getName());
            }
        });
    }

    /**
     * Each top-level entry from LogFileManager.listFiles("") is listed again. Every inner file
     * becomes one X8FlightLogFile: its file and name are the outer entry, and its playback file is
     * the inner one.
     */
    public void scanLogFiles() {
        List<File> flightFileList = LogFileManager.listFiles("");
        // No entries at all: report what=1 so the panel shows its empty state.
        if (flightFileList == null || flightFileList.size() <= 0) {
            this.handler.sendEmptyMessage(1);
        } else {
            Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
            List<X8FlightLogFile> flightLogFiles = new ArrayList<>();
            FileInputStream stream = null;
            // successfulPlaybacks counts the times setPlaybackFile returns true, and flightCount
            // counts entries added. They become arg1 and arg2 of message 0.
            int successfulPlaybacks = 0;
            int flightCount = 0;
            for(File fileItem:flightFileList){
                List<File> fileItemList = LogFileManager.listFiles(fileItem.getAbsolutePath());
                if(fileItemList != null && fileItemList.size()>0){
                    for(File logFileItem:fileItemList){
                        X8FlightLogFile x8FlightLogFile = new X8FlightLogFile();
                        x8FlightLogFile.setFile(fileItem);
                        x8FlightLogFile.setFileName(fileItem.getName());
                        Matcher nameMatcher = pattern.matcher(logFileItem.getName());
                        // The log currently named in AppConfig is skipped before any reading.
                        if (logFileItem.getName().equals(AppConfig.getInstance().getCurrentLogFileName())) {
                            continue;
                        }
                        // Only names holding a yyyy-mm-dd pattern are added to the list.
                        if (nameMatcher.find()) {
                            nameMatcher.group(0);
                            // Because of &&, isSynced is consulted only when autoSelect is set.
                            if(x8FlightLogFile.setPlaybackFile(logFileItem, autoSelect && PlaybackController.isSynced(logFileItem))){
                                successfulPlaybacks++;
                            }
                            flightLogFiles.add(x8FlightLogFile);
                            flightCount++;
                        }
                        try {
                            stream = new FileInputStream(logFileItem);
                            long newPosition = stream.getChannel().size();
                            // the last 12 bytes hold a summary: marker, duration at offset 4, mileage at offset 8
                            stream.skip((int) (newPosition - 12));
                            // An empty file has no trailer to read.
                            if(newPosition != 0){
                                byte[] bytex = new byte[12];
                                stream.read(bytex, 0, 12);
                                // The first two trailer bytes must be 253 and 1. Masking with 255
                                // compares them as unsigned values.
                                if ((bytex[0] & 255) == 253 && (bytex[1] & 255) == 1) {
                                    int durationSeconds = ByteConverter.toInt(bytex, 4);
                                    x8FlightLogFile.setFlightDuration(durationSeconds);
                                    this.totalDuration += durationSeconds;
                                    float distance = ByteConverter.toFloat(bytex, 8);
                                    // Mileage is stored as the float's string form.
                                    x8FlightLogFile.setFlightMileage(distance + "");
                                    if (distance > 0) {
                                        this.totalMileage += distance;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Runs after every inner file, whether or not reading failed.
                            IoUtils.closeQuietly(stream);
                        }
                    }
                }
            }
            if (flightLogFiles.size() > 0) {
                sortLogs(flightLogFiles);
                // Replaces the section with the sorted list on the handler's thread, the one that
                // draws the list, ahead of message 0. The totals come from this instance only, so
                // each new loader starts from zero.
                this.handler.post(() -> {
                    this.adapter.putSection("", new FlightLogItem(flightLogFiles,true));
                    this.adapter.setTag(UnitFormatter.formatDistance(totalMileage, 1));
                    String formattedUtcTime = TimeFormatter.getInstance().formatDuration(totalDuration);
                    this.adapter.setFolder(formattedUtcTime);
                });
                // arg1 carries the successful playbacks and arg2 the number of files added.
                this.handler.obtainMessage(0, successfulPlaybacks, flightCount).sendToTarget();
            } else {
                this.handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void run() {
        super.run();
        // super.run() does nothing for a Thread built without a Runnable. fullScan then picks
        // either the read-only scan or the delete-and-rescan path.
        if (this.fullScan) {
            this.scanLogFiles();
        } else {
            this.refreshFromAdapter();
        }
    }
}
