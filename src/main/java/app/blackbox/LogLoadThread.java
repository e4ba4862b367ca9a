/*
 * Reads the log files off the UI thread and hands them to the list as date sections. run either
 * rescans only or deletes every log first and then rescans. A scan sorts files newest first,
 * groups them by the first date-like pattern in each name, and reports to the handler: 1 when no
 * dated file exists, 2 after a deletion, otherwise the posted sections followed by 0 carrying the
 * uploaded and total counts.
 */
package app.blackbox;

import android.os.Handler;

import x8.display.BlackBoxFile;

import log.LogFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.BlackBoxAdapter;
import app.flightlog.browser.FolderItem;

public class LogLoadThread extends Thread
{
  private BlackBoxAdapter adapter;
  private Handler handler;
  private boolean refreshOnly;

  public LogLoadThread(BlackBoxAdapter adapter, Handler handler, boolean refreshOnly)
  {
    this.adapter = adapter;
    this.handler = handler;
    this.refreshOnly = refreshOnly;
  }

  private void deleteLogs()
  {
    LogFileManager.deleteLogFiles();
    this.handler.sendEmptyMessage(2);
    scanLogs();
  }

  // newest files first
  private void sortByModifiedTime(List<File> files)
  {
    if ((files != null) && (files.size() > 0))
      Collections.sort(files, new Comparator<File>()
      {
        @Override
        public int compare(File file1, File file2)
        {
          // Compared rather than returned, since a long difference cannot be narrowed to int
          // safely; a later file1 gives -1 and sorts first.
          long diff = file1.lastModified() - file2.lastModified();
          if (diff > 0L)
            return -1;
          if (diff == 0L)
            return 0;
          return 1;
        }

        @Override
        public boolean equals(Object other)
        {
          return true;
        }
      });
  }

  @Override
  public void run()
  {
    super.run();
    if (this.refreshOnly)
    {
      scanLogs();
      return;
    }
    deleteLogs();
  }

  // groups the log files by the date in their names and reports the counts to the handler
  public void scanLogs()
  {
    List<File> files = LogFileManager.getLogFiles();
    sortByModifiedTime(files);
    if ((files == null) || (files.size() <= 0))
    {
      this.handler.sendEmptyMessage(1);
      return;
    }
    // Four digits, dash, two digits, dash, two digits; files without such a match are skipped and
    // not counted.
    Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    List<String> dates = new ArrayList<>();
    List<List> groups = new ArrayList<>();
    int total = 0;
    int uploaded = 0;
    // Files arrive newest first, so the date list and each group keep that order.
    for (File file : files)
    {
      BlackBoxFile item = new BlackBoxFile();
      Matcher matcher = pattern.matcher(file.getName());
      if (matcher.find())
      {
        String date = matcher.group(0);
        if (!dates.contains(date))
        {
          dates.add(date);
          groups.add(new ArrayList());
        }
        if (item.load(file, date))
          uploaded++;
        // Appends to the group of the file's own date.
        groups.get(dates.indexOf(date)).add(item);
        total++;
      }
    }
    // Files existed but none carried a date.
    if (dates.size() <= 0)
    {
      this.handler.sendEmptyMessage(1);
      return;
    }
    // The sections are put on the handler's thread, the one that draws the list, ahead of
    // message 0.
    this.handler.post(() ->
    {
      int index = 0;
      for (String date : dates)
      {
        this.adapter.putSection(date, new FolderItem(date, groups.get(index), true));
        index++;
      }
    });
    this.handler.obtainMessage(0, uploaded, total).sendToTarget();
  }
}
