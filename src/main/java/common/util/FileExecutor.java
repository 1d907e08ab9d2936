package common.util;

import common.ui.AbstractUIProgressHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 执行安装包中的可执行文件或单个命令
 */
public class FileExecutor {
	private List files;

	public FileExecutor(List files) {
		this.files = files;
	}

	public FileExecutor() {
		this(new ArrayList());
	}

	/**
	 * Runs every executable in order and stops at the first that fails.
	 * 
	 * @return 0 when all ran well, else the failing exit code
	 */
	public int executeFiles(int currentStage, AbstractUIProgressHandler handler) {
		String[] output = new String[2];
		for (Iterator it = files.iterator(); it.hasNext();) {
			ExecutableFile ef = (ExecutableFile) it.next();
			List cmd = new ArrayList();
			cmd.add(ef.path);
			if (ef.argList != null)
				cmd.addAll(ef.argList);
			int ret = executeCommand((String[]) cmd.toArray(new String[cmd.size()]), output);
			if (ret != 0) {
				Log.writelog(ef.path + " returned " + ret + ": " + output[1]);
				if (handler != null)
					handler.emitError("Run error", ef.path + "\n" + output[1]);
				return ret;
			}
		}
		return 0;
	}

	/**
	 * @param output gets the standard output in [0] and the error output in [1]
	 * @return the exit code, -1 when the command could not be run
	 */
	public int executeCommand(String[] cmd, String[] output) {
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			process.getOutputStream().close();
			Reader err = new Reader(process.getErrorStream());
			err.start();
			output[0] = Reader.readAll(process.getInputStream());
			err.join();
			output[1] = err.text;
			return process.waitFor();
		} catch (Exception e) {
			Log.writelog(e);
			output[0] = "";
			output[1] = e.toString();
			return -1;
		}
	}

	/** reads the error output while the standard output is read */
	private static class Reader extends Thread {
		private InputStream in;

		private String text = "";

		Reader(InputStream in) {
			this.in = in;
		}

		public void run() {
			try {
				text = readAll(in);
			} catch (Exception e) {
				Log.writelog(e);
			}
		}

		static String readAll(InputStream in) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toString();
		}
	}
}
