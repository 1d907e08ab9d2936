/*
 * Writes pack streams by hand into a temporary medium's instdata folder and runs installPacks of
 * the console and GUI disposers over them, checking what lands in a temporary home folder. A
 * stream holds the Pack, a file count and each PackFile, with an ordinary pack's bytes right after
 * each PackFile. After the files come a count of parsable files, those files and two more counts,
 * all zero here. The install path, the local info and the listeners reach the disposer only
 * through the DisposeData. A Recorder notes every action code it is given in the shared actions
 * list.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import common.appsole.EIOfficeLocalInfo;
import common.appsole.ILocalInfo;
import common.data.ConsoleDisposeData;
import common.data.DisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.data.SharedAttr;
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

	/**
	 * Rounded down to whole seconds, so the exact lastModified check on older.txt still holds
	 * where a file system keeps coarser times.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000 * 1000;

	/**
	 * Static because the Recorder is created inside the DisposeData and the test reads its notes
	 * afterwards. It is cleared before the run.
	 */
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

	/**
	 * Each PackFile is built from a file made here, so the modification time set on it is the one
	 * the test later expects on a replaced copy.
	 */
	private File source(String name, String text, long mtime) throws Exception {
		File file = new File(tmp.getRoot(), "payload/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		file.setLastModified(mtime);
		return file;
	}

	/**
	 * The installed copies are dated at NOW or an hour either side, so the rules that compare
	 * times have a case to decide each way.
	 */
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

		// Each row is the relative name, the bytes written into the stream after the PackFile, and
		// the PackFile itself. The test expects the following: win.txt, limited to windows, is not
		// written. keep.txt, with code 0, keeps OLD. Of the two code-4 files, the newer installed
		// copy is kept and the older one replaced. replace.txt, with code 1, overwrites even a
		// newer copy. sys/x.txt, whose folder does not exist, is skipped. sub/new.txt is written
		// together with its new folder.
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
			// No length is written for these bytes. The later entries come out right only if every
			// file, written or skipped, takes exactly its own bytes from the stream.
			out.write(((String) files[i][1]).getBytes());
		}
		out.writeInt(1);
		// sub/new.txt is listed as parsable, so the $INSTALL_PATH in its text is expected to
		// become the home path.
		out.writeObject(new ParsableFile("$INSTALL_PATH/sub/new.txt"));
		out.writeInt(0);
		out.writeInt(0);
		out.close();

		DisposeData idata = new ConsoleDisposeData();
		idata.variables = new Properties();
		idata.setInstallPath(home.getPath());
		idata.localInfo = localInfo(medium.getPath());
		idata.selectedPacks.add(pack);
		// The listeners go in customData under this key, as a list that can still be changed.
		idata.customData.put("/installerListeners", new ArrayList(Arrays.asList(new Object[] { new Recorder() })));
		actions.clear();
		new ConsolePacksDisposer(idata).installPacks();

		assertFalse(new File(home, "win.txt").exists());
		assertEquals("OLD", text(home, "keep.txt"));
		assertEquals("NEWER OLD", text(home, "newer.txt"));
		assertEquals("NEW", text(home, "older.txt"));
		// The replaced older.txt takes the source file's time rather than the time of the install.
		assertEquals(NOW, new File(home, "older.txt").lastModified());
		assertEquals("NEW", text(home, "replace.txt"));
		assertFalse(new File(home, "sys").exists());
		assertEquals("at " + home.getPath(), text(home, "sub/new.txt"));
		// packs, pack, keep, newer, older, replace, the folder sub, sub/new.txt, pack, packs
		assertEquals(Arrays.asList(new Integer[] { 7, 5, 1, 1, 1, 2, 1, 2, 3, 4, 1, 2, 6, 8 }), actions);
	}

	/**
	 * A loose pack's bytes are beside the medium, so a file that is skipped for its system, its
	 * missing folder or an SP install takes none from the stream. Modify mode, with nothing to
	 * remove.
	 */
	@Test
	public void skippedLooseFilesLeaveTheStreamInStep() throws Exception {
		List windows = Arrays.asList(new Object[] { new OsConstraint("windows", null) });
		// The same three loose packs are run through the console disposer on the first pass and
		// the GUI disposer on the second, each with new folders.
		for (int gui = 0; gui < 2; gui++) {
			File home = tmp.newFolder("home" + gui);
			File medium = tmp.newFolder("medium" + gui);
			installed(home, "EIOffice.jar", "OLD", NOW);
			// Each loose pack pairs a file that must be written with one that must be skipped: by
			// the windows constraint, by its missing folder, and EIOffice.jar under an SP install.
			// A skip that still read from the stream would put the next pack's file out of step.
			PackFile[][] files = {
					{ new PackFile(source("a.txt", "A", NOW), "$INSTALL_PATH/a.txt", "$INSTALL_PATH", true, null, 1),
							new PackFile(source("win.txt", "WINDOWS", NOW), "$INSTALL_PATH/win.txt", "$INSTALL_PATH", true, windows, 1) },
					{ new PackFile(source("b.txt", "B", NOW), "$INSTALL_PATH/b.txt", "$INSTALL_PATH", true, null, 1),
							new PackFile(source("sys/x.txt", "SYSTEM", NOW), "$INSTALL_PATH/sys/x.txt",
									tmp.getRoot() + "/no-such-folder", false, null, 1) },
					{ new PackFile(source("c.txt", "C", NOW), "$INSTALL_PATH/c.txt", "$INSTALL_PATH", true, null, 1),
							new PackFile(source("EIOffice.jar", "NEW JAR", NOW), "$INSTALL_PATH/EIOffice.jar", "$INSTALL_PATH", true, null, 1) } };
			DisposeData idata = new ConsoleDisposeData();
			idata.variables = new Properties();
			idata.setInstallPath(home.getPath());
			// Modify mode is set both here and in the static SharedAttr.disposeMode. The static
			// value is reset in finally, so a failing assertion cannot carry it into other tests.
			idata.setNewInstallMode(false);
			idata.localInfo = spInstall(medium.getPath());
			new File(medium, "instdata").mkdirs();
			for (int i = 0; i < files.length; i++) {
				Pack pack = new Pack();
				pack.id = "loose" + i;
				pack.loose = true;
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(medium, "instdata/" + pack.id)));
				out.writeObject(pack);
				out.writeInt(files[i].length);
				for (int j = 0; j < files[i].length; j++)
					out.writeObject(files[i][j]);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.close();
				idata.selectedPacks.add(pack);
			}
			SharedAttr.disposeMode = SharedAttr.DISPOSE_MODE_MODIFY;
			try {
				if (gui == 1)
					new GUIPacksDisposer(null, idata, handler()).installPacks();
				else
					new ConsolePacksDisposer(idata).installPacks();
			} finally {
				SharedAttr.disposeMode = 0;
			}
			assertEquals("A", text(home, "a.txt"));
			assertEquals("B", text(home, "b.txt"));
			assertEquals("C", text(home, "c.txt"));
			assertFalse(new File(home, "win.txt").exists());
			assertFalse(new File(home, "sys").exists());
			// Under the SP install the existing EIOffice.jar is expected to stay as it was.
			assertEquals("OLD", text(home, "EIOffice.jar"));
		}
	}

	/** an EIOffice SP copy, whose packs are at source */
	private static ILocalInfo spInstall(final String source) {
		// Overrides only the install source and an SP version string; every other method keeps
		// EIOfficeLocalInfo's behaviour.
		return new EIOfficeLocalInfo() {
			public String getInstallSource() {
				return source;
			}

			public String getOldInstallVersion() {
				return "1.3.0100.ZH.SP1";
			}
		};
	}

	private static AbstractUIProgressHandler handler() {
		// Every method of this proxy returns null, so the GUI disposer can report progress with
		// nothing shown. This works only for calls that return void or an object, since a
		// primitive return type cannot take null.
		return (AbstractUIProgressHandler) Proxy.newProxyInstance(AbstractUIProgressHandler.class.getClassLoader(),
				new Class[] { AbstractUIProgressHandler.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
	}

	/** the local info of a medium at source */
	private static ILocalInfo localInfo(final String source) {
		// Answers getInstallSource with the medium folder and null for every other method.
		return (ILocalInfo) Proxy.newProxyInstance(ILocalInfo.class.getClassLoader(), new Class[] { ILocalInfo.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getInstallSource") ? source : null;
					}
				});
	}
}
