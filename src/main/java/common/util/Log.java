/*
 * Appends diagnostic lines to a text file in the user's home directory, opening an appending
 * writer lazily on the first writelog call and flushing after each entry.
 */
package common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class Log {

	private final static File LOG_FILE = getLogFile();
	private static PrintWriter logFile;

	public static void writelog(Object s) {
		if (logFile == null) {
			createLogFile();
		}
		// If opening failed the writer stays null, write skips the entry, and the next call tries
		// to open it again.
		write(s);
	  }

	private static void write(Object s) {
		if (logFile != null && s != null) {
			logFile.println(s);
			if (s instanceof Throwable) {
				((Throwable) s).printStackTrace(logFile);
			}
			logFile.flush();
		}
	}

	public static void deleteLog() {

		// Deletes the file once it exceeds 1024 * 500 / 4 = 128000 bytes.
		if (LOG_FILE.exists() && LOG_FILE.length() > 1024 * 500 / 4) {
			LOG_FILE.delete();
		}
	}
	private static void createLogFile() {
		try {
			if (!LOG_FILE.exists()) {
				LOG_FILE.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(LOG_FILE, true);
			logFile = new PrintWriter(fout);
		} catch (Throwable e) {
			System.err.println(e);
			System.err.flush();
		}
	}

	private static File getLogFile() {
		File result = new File(System.getProperty("user.home")
				.concat(File.separator).concat("eioXpacklog.txt"));
		return result;
	}
}
