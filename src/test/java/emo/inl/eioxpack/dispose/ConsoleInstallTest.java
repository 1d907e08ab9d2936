/*
 * Runs dispose.jar -c on sample media as root and checks what an unattended install leaves. This
 * covers the home folder, the record folder with its log and jar copy, installinfo.cfg, and the
 * Java plugin's deployment.properties. A further case checks that a medium missing one pack stops
 * before writing anything.
 */
package emo.inl.eioxpack.dispose;

import static emo.inl.eioxpack.Media.EIOFFICE_HOME;
import static emo.inl.eioxpack.Media.EIOFFICE_RECORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Media;
import emo.inl.eioxpack.Media.Result;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** java -jar medium/dispose.jar -c */
public class ConsoleInstallTest extends Media.JobTest {

	@Test
	public void installsTheTypicalPacks() throws Exception {
		File medium = Media.make("eioffice");
		Result r = Media.console(medium);
		assertEquals(r.out, 0, r.exit);
		assertTrue(r.out.contains("Install finish"));
		String[] files = { "System/eio.desktop", "System/eioreader.desktop", "System/sciencestar.desktop",
				"bin/start.sh", "lib/readme.txt", "doc/help.txt" };
		String log = Media.read(EIOFFICE_RECORD + "/disposelog.xml");
		for (int i = 0; i < files.length; i++) {
			assertTrue(files[i], new File(EIOFFICE_HOME, files[i]).exists());
			assertTrue(files[i], log.contains("<file name=\"" + EIOFFICE_HOME + "/" + files[i] + "\"/>"));
		}
		assertEquals(files.length, log.split("<file ").length - 1);
		// This file belongs to a pack outside the typical selection, so the console install must
		// not write it.
		assertFalse(new File(EIOFFICE_HOME, "templates/sample.txt").exists());
		assertTrue(Media.read(EIOFFICE_HOME + "/System/eio.desktop").contains("Exec=" + EIOFFICE_HOME + "/bin/start.sh"));
		assertTrue(new File(EIOFFICE_RECORD, "dispose.jar").length() == new File(medium, "dispose.jar").length());
		// installinfo.cfg holds four lines with no trailing newline: the home folder, the version,
		// the record folder and the medium the install came from.
		assertEquals(EIOFFICE_HOME + "\n1.31\n" + EIOFFICE_RECORD + "\n" + medium.getPath(),
				Media.read("/etc/Evermore/EIOffice/installinfo.cfg"));
		assertEquals(EIOFFICE_HOME + "\n\n", Media.read(EIOFFICE_HOME + "/Config/install.property"));

		// A second product installs beside EIOffice into its own home, record and installinfo.cfg.
		Result reader = Media.console(Media.make("eioreader"));
		assertEquals(reader.out, 0, reader.exit);
		assertTrue(new File("/usr/local/Evermore/EIOReader/lib/readme.txt").exists());
		assertTrue(new File("/etc/eioXpack/EIR-SAMPLE-0002/disposelog.xml").exists());
		assertTrue(Media.read("/etc/Evermore/EIOReader/installinfo.cfg").startsWith("/usr/local/Evermore/EIOReader\n"));
	}

	@Test
	public void theJrePluginEntryIsReplacedAndTheOtherJresKept() throws Exception {
		// deployment.properties is a real system file, so its bytes are saved here and written
		// back in finally.
		byte[] saved = Media.DEPLOYMENT.exists() ? Files.readAllBytes(Media.DEPLOYMENT.toPath()) : null;
		try {
			String other = "deployment.javapi.jre.1.6.0.path=/opt/jre6\ndeployment.javapi.jre.1.6.0.osname=Linux\n";
			Media.write(Media.DEPLOYMENT, "deployment.version=1.5.0\n#Java Plugin jre's\n#today\n"
					+ "deployment.javapi.jre.1.5.0_01.path=/opt/old/Jre\n"
					+ "deployment.javapi.jre.1.5.0_01.args=-classpath\\=/opt/old/EIOffice.jar\n" + other);
			assertEquals(0, Media.console(Media.make("eioffice")).exit);
			String deployment = Media.read(Media.DEPLOYMENT.getPath());
			// The old JRE's path and classpath entries are expected to point under EIOFFICE_HOME
			// afterwards, with the header lines first and the 1.6.0 entries unchanged at the end.
			assertTrue(deployment, deployment.startsWith("deployment.version=1.5.0\n#Java Plugin jre's\n#today\n"
					+ "deployment.javapi.jre.1.5.0_01.path=" + EIOFFICE_HOME + "/Jre\n"));
			assertTrue(deployment, deployment.endsWith("=-classpath\\=" + EIOFFICE_HOME + "/EIOffice.jar\n" + other));
		} finally {
			if (saved != null)
				Files.write(Media.DEPLOYMENT.toPath(), saved);
		}
	}

	@Test
	public void stopsWhenAPackIsMissing() throws Exception {
		File medium = Media.make("eioffice");
		// With one pack file gone, the run must end with 255 and "resource not match" before
		// EIOFFICE_HOME is created.
		assertTrue(new File(medium, "instdata/help").delete());
		Result r = Media.console(medium);
		assertEquals(r.out, 255, r.exit);
		assertTrue(r.out, r.out.contains("resource not match"));
		assertFalse(new File(EIOFFICE_HOME).exists());
	}
}
