/*
 * Drives the wizard end to end as root on the EIOffice sample. Each test builds a medium with
 * Media.make and starts WizardDriver in its own JVM through Media.wizard, passing clicks, ticks,
 * typed text and waits. It then checks the installed files, disposelog.xml and the system records.
 * The modify, repair and delete tests first install through the console, then start the copy of
 * dispose.jar that the install keeps in the record folder. JobTest skips every test without root
 * and uninstalls afterwards.
 */
package emo.inl.eioxpack.gui;

import static emo.inl.eioxpack.Media.EIOFFICE_HOME;
import static emo.inl.eioxpack.Media.EIOFFICE_RECORD;
import static emo.inl.eioxpack.Media.NEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Media;
import emo.inl.eioxpack.Media.Result;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/** The wizard's jobs, run as its users run them, on the EIOffice sample medium. */
public class WizardTest extends Media.JobTest {
	/**
	 * The install keeps this copy, and the later modify, repair and delete runs are started from
	 * it.
	 */
	private static final File RECORD_JAR = new File(EIOFFICE_RECORD, "dispose.jar");

	/**
	 * The wait steps keep the driver from clicking Done before the final page shows.
	 */
	private static final String INSTALLED = "wait:The program has been installed.";

	private static final String CHANGED = "wait:The changes have been made.";

	@Test
	public void typicalInstall() throws Exception {
		File medium = Media.make("eioffice");
		// The typed name is expected to appear on its own line in Config/install.property.
		Result r = Media.wizard(new File(medium, "dispose.jar"), NEXT, NEXT, "type:Alice", NEXT, NEXT, NEXT,
				NEXT, INSTALLED, "click:Done");
		assertEquals(r.out, 0, r.exit);
		assertTrue(new File(EIOFFICE_HOME, "doc/help.txt").exists());
		assertFalse(new File(EIOFFICE_HOME, "templates/sample.txt").exists());
		// start.sh is expected to name readme.txt by its full installed path.
		assertTrue(Media.read(EIOFFICE_HOME + "/bin/start.sh").contains("\"" + EIOFFICE_HOME + "/lib/readme.txt\""));
		assertTrue(Media.read(EIOFFICE_HOME + "/Config/install.property").contains("\nAlice\n"));
		assertTrue(RECORD_JAR.exists());
		assertTrue(Media.read("/etc/Evermore/EIOffice/installinfo.cfg").startsWith(EIOFFICE_HOME + "\n1.31\n"));
	}

	@Test
	public void customInstall() throws Exception {
		File medium = Media.make("eioffice");
		// The custom path unticks Help and ticks Extras, the reverse of the typical set, so both
		// the files and the log must show the change.
		Result r = Media.wizard(new File(medium, "dispose.jar"), "click:Custom: choose the parts", NEXT, NEXT,
				NEXT, NEXT, "wait:Tick a part to install it.", "untick:Help", "tick:Extras", NEXT, NEXT, NEXT, INSTALLED,
				"click:Done");
		assertEquals(r.out, 0, r.exit);
		assertFalse(new File(EIOFFICE_HOME, "doc/help.txt").exists());
		assertTrue(new File(EIOFFICE_HOME, "templates/sample.txt").exists());
		String log = Media.read(EIOFFICE_RECORD + "/disposelog.xml");
		assertFalse(log.contains("help.txt"));
		assertTrue(log.contains("sample.txt"));
	}

	@Test
	public void modifyAddsAndRemovesPacks() throws Exception {
		assertEquals(0, Media.console(Media.make("eioffice")).exit);
		// Unticking an installed pack removes it and ticking a new one installs it. The log must
		// then lose the help pack and gain an extras entry listing its file.
		Result r = Media.wizard(RECORD_JAR, NEXT, "untick:Help", "tick:Extras", NEXT, NEXT, CHANGED, "click:Done");
		assertEquals(r.out, 0, r.exit);
		assertFalse(new File(EIOFFICE_HOME, "doc/help.txt").exists());
		assertTrue(new File(EIOFFICE_HOME, "templates/sample.txt").exists());
		String log = Media.read(EIOFFICE_RECORD + "/disposelog.xml");
		assertFalse(log.contains("\"help\""));
		assertTrue(log.contains("<pack id=\"extras\" sid=\"3\"><file name=\"" + EIOFFICE_HOME + "/templates/sample.txt\"/></pack>"));
	}

	@Test
	public void repairBringsBackADeletedFileAndLogsWhatItWrites() throws Exception {
		File medium = Media.make("eioffice");
		assertEquals(0, Media.console(medium).exit);
		File readme = new File(EIOFFICE_HOME, "lib/readme.txt");
		assertTrue(readme.delete());
		// the medium's help pack has gained a file since the install
		File help = new File(Media.ROOT, "target/help");
		Media.delete(help);
		Media.write(new File(help, "payload/doc/help.txt"), "help");
		Media.write(new File(help, "payload/doc/added.txt"), "added");
		Media.write(new File(help, "help.properties"), Media.read(Media.ROOT + "/stubs/samples/eioffice.properties")
				.replace("payload/", Media.ROOT + "/stubs/samples/payload/")
				.replace(Media.ROOT + "/stubs/samples/payload/help", help + "/payload"));
		Files.copy(new File(Media.make(help + "/help.properties"), "instdata/help").toPath(),
				new File(medium, "instdata/help").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Repair must both restore the deleted readme.txt and log added.txt, which the first
		// install never wrote. Extras was never installed and must stay absent.
		Result r = Media.wizard(RECORD_JAR, "click:Repair: install the installed parts again", NEXT, NEXT, CHANGED,
				"click:Done");
		assertEquals(r.out, 0, r.exit);
		assertTrue(readme.exists());
		assertFalse(new File(EIOFFICE_HOME, "templates/sample.txt").exists());
		assertTrue(Media.read(EIOFFICE_RECORD + "/disposelog.xml").contains(EIOFFICE_HOME + "/doc/added.txt"));
	}

	@Test
	public void aFailedStepShowsTheFailureText() throws Exception {
		File desc = new File(Media.ROOT, "target/failing.properties");
		// lib/readme.txt is no program: running it after the packs fails
		Media.write(desc, Media.read(Media.ROOT + "/stubs/samples/eioffice.properties")
				.replace("payload/", Media.ROOT + "/stubs/samples/payload/") + "pack.core.executables=lib/readme.txt\n");
		// Two OK clicks are expected for the failure messages before the wizard reaches its
		// failure page, and the run still ends with exit 0.
		Result r = Media.wizard(new File(Media.make(desc.getPath()), "dispose.jar"), NEXT, NEXT, NEXT, NEXT,
				"click:OK", "click:OK", NEXT, NEXT, "wait:The setup did not complete.", "click:Done");
		assertEquals(r.out, 0, r.exit);
	}

	@Test
	public void deleteRemovesTheLoggedFilesAndTheRecord() throws Exception {
		assertEquals(0, Media.console(Media.make("eioffice")).exit);
		Result r = Media.wizard(RECORD_JAR, "click:Delete: remove the program", NEXT, NEXT, "click:Done");
		assertEquals(r.out, 0, r.exit);
		assertFalse(new File(EIOFFICE_HOME).exists());
		assertFalse(new File(EIOFFICE_RECORD).exists());
		assertFalse(new File("/etc/Evermore/EIOffice/installinfo.cfg").exists());
	}

	@Test
	public void quitDuringTheInstallRollsBack() throws Exception {
		File big = new File(Media.ROOT, "target/big");
		Media.delete(big);
		// 3000 small files make the copy take long enough for the Quit click to arrive while the
		// install is under way.
		for (int i = 0; i < 3000; i++)
			Media.write(new File(big, "payload/data/f" + i + ".txt"), "data " + i);
		// Every pack's payload is pointed at the big folder, and the core parsables line is
		// dropped.
		String desc = Media.read(Media.ROOT + "/stubs/samples/eioffice.properties")
				.replaceAll("(pack\\.\\w+\\.payload=)payload/\\w+", "$1" + big.getPath() + "/payload")
				.replaceAll("pack.core.parsables=.*", "");
		Media.write(new File(big, "big.properties"), desc);
		File medium = Media.make(big + "/big.properties");
		// Answering Yes to quit must undo the partial install, leaving neither the home folder nor
		// a log.
		Result r = Media.wizard(new File(medium, "dispose.jar"), NEXT, NEXT, NEXT, NEXT, "click:Quit", "click:Yes");
		assertEquals(r.out, 0, r.exit);
		assertFalse(new File(EIOFFICE_HOME).exists());
		assertFalse(new File(EIOFFICE_RECORD, "disposelog.xml").exists());
	}

	@Test
	public void asksForTheSourceWhenInstdataIsMissing() throws Exception {
		File medium = Media.make("eioffice");
		File elsewhere = new File(medium.getPath() + "-source");
		Media.delete(elsewhere);
		elsewhere.mkdirs();
		// With instdata moved away the wizard asks for a source. Typing the new folder and
		// clicking Select lets the install go on from there.
		assertTrue(new File(medium, "instdata").renameTo(new File(elsewhere, "instdata")));
		Result r = Media.wizard(new File(medium, "dispose.jar"), NEXT, NEXT, NEXT, NEXT, "type:" + elsewhere,
				"click:Select", NEXT, NEXT, INSTALLED, "click:Done");
		assertEquals(r.out, 0, r.exit);
		assertTrue(new File(EIOFFICE_HOME, "doc/help.txt").exists());
	}
}
