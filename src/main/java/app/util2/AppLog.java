/*
 * Holds logging setup. init stores a Logs directory under the app's storage, and the static date
 * formats are built once when the class loads. Callers log through the tag-and-message methods,
 * and error also takes a throwable.
 */
package app.util2;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppLog {

	/**
	 * This field must be declared before fileDateFormat, because static fields initialise in order
	 * and getFileDateFormat reads this holder. The cached format belongs only to the thread that
	 * initialises the class.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<>();
	private static final SimpleDateFormat fileDateFormat = getFileDateFormat();
	private static final Date now = new Date();
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static String logDir;

	public static void init(Context context) {
		String fileName = getStorageBase(context) + "/Logs";
		logDir = fileName;
	}

	private static String getStorageBase(Context context) {
		// Internal files storage is used only when external storage is unmounted and removable.
		// Otherwise the base is the app's external files directory, or an empty string if that is
		// null, which leaves just "/Logs".
		if (!"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
			return context.getFilesDir().getPath();
		} else {
			File file = context.getExternalFilesDir(null);
			return file == null ? "" : file.getPath();
		}
	}

	private static SimpleDateFormat getFileDateFormat() {
		SimpleDateFormat simpledateformat = dateFormatHolder.get();
		if (simpledateformat == null) {
			simpledateformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
			dateFormatHolder.set(simpledateformat);
		}
		return simpledateformat;
	}

	public static void debug(String tag, String body) {
	}

	public static void error(String tag, String body, Throwable throwable) {
	}

	public static void info(String tag, String body) {
	}

	public static void warn(String tag, String body) {
	}
}
