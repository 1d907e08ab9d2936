package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import common.appsole.ILocalInfo;
import common.data.ConsoleDisposeData;
import common.data.DisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.ui.AbstractUIProgressHandler;
import common.util.OsConstraint;
import common.util.ParsableFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** How installPacks reads a pack stream: skipped and kept files, override codes, listeners. */
public class PackStreamTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long HOUR = 3600000L;

	private static final long NOW = System.currentTimeMillis() / 1000 * 1000;

	static List actions = new ArrayList();

	/** a file listener that notes the action codes */
	public static class Recorder implements DisposeListener {
		public void handle(int action, Object first, Object second, AbstractUIProgressHandler handler) {
			actions.add(new Integer(action));
		}

		public boolean isFileListener() {
			return true;
		}
	}

	private File source(String name, String text, long mtime) throws Exception {
		File file = new File(tmp.getRoot(), "payload/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		file.setLastModified(mtime);
		return file;
	}

	private File installed(File home, String name, String text, long mtime) throws Exception {
		File file = new File(home, name);
		Files.write(file.toPath(), text.getBytes());
		file.setLastModified(mtime);
		return file;
	}

	private String text(File home, String name) throws Exception {
		return new String(Files.readAllBytes(new File(home, name).toPath()));
	}

	@Test
	public void filesAreWrittenSkippedOrKeptByTheirRules() throws Exception {
		File home = tmp.newFolder("home");
		File medium = tmp.newFolder("medium");
		installed(home, "keep.txt", "OLD", NOW);
		installed(home, "newer.txt", "NEWER OLD", NOW + HOUR);
		installed(home, "older.txt", "OLDER OLD", NOW - HOUR);
		installed(home, "replace.txt", "OLD", NOW + HOUR);

		Object[][] files = {
				{ "win.txt", "WINDOWS", new PackFile(source("win.txt", "WINDOWS", NOW), "$INSTALL_PATH/win.txt",
						"$INSTALL_PATH", true, Arrays.asList(new Object[] { new OsConstraint("windows", null) }), 1) },
				{ "keep.txt", "NEW", new PackFile(source("keep.txt", "NEW", NOW), "$INSTALL_PATH/keep.txt",
						"$INSTALL_PATH", true, null, 0) },
				{ "newer.txt", "NEW", new PackFile(source("newer.txt", "NEW", NOW), "$INSTALL_PATH/newer.txt",
						"$INSTALL_PATH", true, null, 4) },
				{ "older.txt", "NEW", new PackFile(source("older.txt", "NEW", NOW), "$INSTALL_PATH/older.txt",
						"$INSTALL_PATH", true, null, 4) },
				{ "replace.txt", "NEW", new PackFile(source("replace.txt", "NEW", NOW), "$INSTALL_PATH/replace.txt",
						"$INSTALL_PATH", true, null, 1) },
				{ "sys/x.txt", "SYSTEM", new PackFile(source("sys/x.txt", "SYSTEM", NOW), "$INSTALL_PATH/sys/x.txt",
						tmp.getRoot() + "/no-such-folder", false, null, 1) },
				{ "sub/new.txt", "at $INSTALL_PATH", new PackFile(source("sub/new.txt", "at $INSTALL_PATH", NOW),
						"$INSTALL_PATH/sub/new.txt", "$INSTALL_PATH", true, null, 1) } };
		Pack pack = new Pack();
		pack.id = "p";
		new File(medium, "instdata").mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(medium, "instdata/p")));
		out.writeObject(pack);
		out.writeInt(files.length);
		for (int i = 0; i < files.length; i++) {
			out.writeObject(files[i][2]);
			out.write(((String) files[i][1]).getBytes());
		}
		out.writeInt(1);
		out.writeObject(new ParsableFile("$INSTALL_PATH/sub/new.txt"));
		out.writeInt(0);
		out.writeInt(0);
		out.close();

		DisposeData idata = new ConsoleDisposeData();
		idata.variables = new Properties();
		idata.setInstallPath(home.getPath());
		idata.localInfo = localInfo(medium.getPath());
		idata.selectedPacks.add(pack);
		idata.customData.put("/installerListeners", new ArrayList(Arrays.asList(new Object[] { new Recorder() })));
		actions.clear();
		new ConsolePacksDisposer(idata).installPacks();

		assertFalse(new File(home, "win.txt").exists());
		assertEquals("OLD", text(home, "keep.txt"));
		assertEquals("NEWER OLD", text(home, "newer.txt"));
		assertEquals("NEW", text(home, "older.txt"));
		assertEquals(NOW, new File(home, "older.txt").lastModified());
		assertEquals("NEW", text(home, "replace.txt"));
		assertFalse(new File(home, "sys").exists());
		assertEquals("at " + home.getPath(), text(home, "sub/new.txt"));
		// packs, pack, keep, newer, older, replace, the folder sub, sub/new.txt, pack, packs
		assertEquals(Arrays.asList(new Integer[] { 7, 5, 1, 1, 1, 2, 1, 2, 3, 4, 1, 2, 6, 8 }), actions);
	}

	/** the local info of a medium at source */
	private static ILocalInfo localInfo(final String source) {
		return (ILocalInfo) Proxy.newProxyInstance(ILocalInfo.class.getClassLoader(), new Class[] { ILocalInfo.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getInstallSource") ? source : null;
					}
				});
	}
}
