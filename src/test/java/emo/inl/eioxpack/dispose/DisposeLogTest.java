/*
 * Round-trips disposelog.xml. One ConsoleDisposeData writes the pack-to-files and pack-to-sid maps
 * into a temporary record folder. A fresh one loads them back through AutoUninstallerThread and is
 * compared with what was written. The file name containing & and angle brackets checks that such
 * characters come back unchanged.
 */
package emo.inl.eioxpack.dispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import common.data.ConsoleDisposeData;
import common.data.Pack;
import common.util.IoHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** disposelog.xml as an install writes it and as the removal reads it back. */
public class DisposeLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theLogReadsBackAsItWasWritten() throws Exception {
		ConsoleDisposeData written = new ConsoleDisposeData();
		written.variables = new Properties();
		written.setVariable("EIOXPACK_INFO_DIR", new File(tmp.getRoot(), "record").getPath());
		written.allPacksSidMap.put("core", "1");
		written.allPacksSidMap.put("old", "9");
		Map files = new HashMap();
		files.put("core", Arrays.asList(new String[] { "/opt/app/a.txt", "/opt/app/b & <c>.txt" }));
		files.put("old", Arrays.asList(new String[] { "/opt/app/old.txt" }));
		written.disposeLogPacksFilesMap = files;
		written.writeDisposeLogPacksFile();

		// Only core is offered by this medium, so only core should map to a Pack, and its 300
		// bytes alone make up disposedPacksSize. The logged files still count three, because old's
		// file is listed too.
		ConsoleDisposeData read = new ConsoleDisposeData();
		Pack core = new Pack();
		core.id = "core";
		core.nbytes = 300;
		read.availablePacks.add(core);
		new AutoUninstallerThread(null, null, read).loadDisposeLogPacksList(read,
				tmp.getRoot() + "/record/disposelog.xml");
		assertEquals(files, read.disposeLogPacksFilesMap);
		assertEquals("9", read.disposeLogPacksSidMap.get("old"));
		// a logged pack this medium lacks is still removed, but has no Pack
		assertEquals(core, read.disposeLogIdPacksMap.get("core"));
		assertNull(read.disposeLogIdPacksMap.get("old"));
		assertEquals(300, read.disposedPacksSize);
		assertEquals(3, IoHelper.getDisposeLogFilesList(read).size());
	}
}
