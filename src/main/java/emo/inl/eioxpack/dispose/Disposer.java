/*
 * Program entry. It reads a serialized Info from the classpath resource dispose.info and holds a
 * local port chosen by app name so that a second process exits. It then restarts the log and loads
 * a console or GUI disposer by class name. Any exception is printed and logged, and the process
 * exits with -1.
 */
package emo.inl.eioxpack.dispose;

import common.data.Info;
import common.data.SharedAttr;
import common.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.util.Date;

/**
 * Disposer entry.
 */
public class Disposer {
	// 占用本地端口，阻止再次启动的进程继续运行
	private static ServerSocket server; 
	/**
	 * main
	 */
	public static void main(String[] args) {
		try {
			ObjectInputStream objIn = new ObjectInputStream(Disposer.class
					.getResourceAsStream("/".concat("dispose.info")));
			Info info = (Info) objIn.readObject();
			objIn.close();
			try {
				if (info.getAppName().equals("EIOffice")) {
					// An app name other than these three binds no port, so it is not guarded
					// against a second start.
					server = new ServerSocket(SharedAttr.EIOFFICE_SOCKET_PORT);
				}
				if (info.getAppName().equals("EIOReader")) {
					server = new ServerSocket(SharedAttr.EIOREADER_SOCKET_PORT);
				}
				if (info.getAppName().equals("EIOPerson")) {
					server = new ServerSocket(SharedAttr.EIOPERSON_SOCKET_PORT);
				}
			} catch (IOException e) {
				// port  被占用，系统退出 Exit
				System.exit(-1);
			}
			Log.deleteLog();
			String timestr = new Date().toString();
			Log.writelog(System.getProperty("line.separator"));
			Log.writelog("Begin: ".concat(timestr));
			Log.writelog("Created with eioXpack 1.1");
			Log.writelog("Install ".concat(info.getAppName()));
			Log.writelog("");

			//console Installation.
			if (args.length != 0) {
				// When arguments exist but none equals "-c" ignoring case, neither disposer is
				// created.
				for (int i = 0; i < args.length; i++) {
					if (args[i].equalsIgnoreCase("-c")) {
						Log.writelog("start Console Install");

						// The new instance is discarded, so its no-argument constructor must start
						// the work itself.
						Class.forName("emo.inl.eioxpack.dispose.ConsoleDisposer").newInstance();

						break;
					}
				}
			} else {
				Log.writelog("start GUI Install");

				Class.forName("emo.inl.eioxpack.dispose.GUIDisposer").newInstance();
			}
		} catch (Exception e) {
			System.err.println("- Error -");
			System.err.println(e.toString());
			e.printStackTrace();
			Log.writelog(e.toString());
			System.exit(-1);
		}
	}
}
