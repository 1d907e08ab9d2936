package common.util;

import common.data.DisposeData;
import common.ui.AbstractUIProgressHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件操作的工具方法
 */
public class IoHelper {

	private IoHelper() {
	}

	/** substitutes the variables and turns the separators into this system's */
	public static String translatePath(String destination, VariableSubstitutor vs) {
		destination = vs.substitute(destination, null);
		return fixSeparatorChar(destination);
	}

	public static String fixSeparatorChar(String path) {
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/** copies and closes both streams */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[5120];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	/** creates the missing folders of dest */
	public static void copyFile(File src, File dest) throws IOException {
		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();
		copyFile(new FileInputStream(src), new FileOutputStream(dest));
	}

	public static void copyFile(File src, File dest, String mode) throws IOException {
		copyFile(src, dest);
		chmod(dest.getPath(), mode);
	}

	public static void copyFile(String src, String dest) throws IOException {
		copyFile(new File(src), new File(dest));
	}

	/** errors are only logged */
	public static void copyDir(File src, File dest) {
		File[] files = src.listFiles();
		if (files == null)
			return;
		dest.mkdirs();
		for (int i = 0; i < files.length; i++) {
			File to = new File(dest, files[i].getName());
			if (files[i].isDirectory()) {
				copyDir(files[i], to);
			} else {
				try {
					copyFile(files[i], to);
				} catch (IOException e) {
					Log.writelog(e);
				}
			}
		}
	}

	/** deletes the file or the whole folder */
	public static void deltree(File file, AbstractUIProgressHandler handler) {
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++)
				deltree(files[i], handler);
		}
		if (!file.delete() && file.exists())
			Log.writelog(file + " delete failed!");
	}

	/** deletes the empty folders in dir, and dir itself once it is empty */
	public static void cleanupEmptyDirs(File dir, AbstractUIProgressHandler handler) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory())
				cleanupEmptyDirs(files[i], handler);
		}
		if (dir.list().length == 0)
			dir.delete();
	}

	public static void chmod(String path, String mode) {
		if (OsVersion.IS_WINDOWS)
			return;
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			Log.writelog(e);
		}
	}

	/** the file itself or its nearest existing ancestor, null when none exists */
	public static File existingParent(File file) {
		File result = file;
		while (result != null && !result.exists())
			result = result.getParentFile();
		return result;
	}

	/** whether java.io.File has the method, e.g. "getFreeSpace" */
	public static boolean supported(String method) {
		try {
			File.class.getMethod(method, new Class[0]);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** the user's desktop folder, null when there is none */
	public static String getDesktop() {
		File desktop = new File(System.getProperty("user.home"), "Desktop");
		return desktop.isDirectory() ? desktop.getPath() : null;
	}

	/** a resource at the root of dispose.jar */
	public static InputStream getResource(String name) {
		return IoHelper.class.getResourceAsStream("/".concat(name));
	}

	/** every file of every pack in disposelog.xml */
	public static ArrayList getDisposeLogFilesList(DisposeData idata) {
		ArrayList files = new ArrayList();
		for (Iterator it = idata.disposeLogPacksFilesMap.values().iterator(); it.hasNext();)
			files.addAll((List) it.next());
		return files;
	}

	/** deletes the files, one progress step each */
	public static void delDisposeLogPacks(AbstractUIProgressHandler handler, ArrayList files) {
		for (int i = 0; i < files.size(); i++) {
			File file = new File((String) files.get(i));
			if (!file.delete() && file.exists())
				Log.writelog(file + " delete failed!");
			handler.progress(file.getPath(), "");
		}
	}

	/** removes the install record folder */
	public static void delGUIDFile(DisposeData idata, String guidDir) {
		deltree(new File(guidDir), null);
	}
}
