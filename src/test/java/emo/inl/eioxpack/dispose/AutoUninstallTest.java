/*
 * Checks what a medium does when it is started over an installed copy, with real installs run as
 * root through Media. Each test first installs from one medium and then starts a second medium's
 * wizard through WizardDriver. It then checks installinfo.cfg, disposelog.xml and the files left
 * under the home folder. A newer version_code is expected to remove the old copy before
 * installing, and an older one to quit and leave the copy alone. The other products are expected
 * to be removed, with the setup then ending on exit code 255.
 */
package emo.inl.eioxpack.dispose;

import static emo.inl.eioxpack.Media.EIOFFICE_HOME;
import static emo.inl.eioxpack.Media.EIOFFICE_RECORD;
import static emo.inl.eioxpack.Media.NEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import emo.inl.eioxpack.Media;
import emo.inl.eioxpack.Media.Result;

import java.io.File;

import org.junit.Test;

/** Starting a medium over an installed copy: the version check and the removal of the old copy. */
public class AutoUninstallTest extends Media.JobTest {
	private static final String INFO = "/etc/Evermore/EIOffice/installinfo.cfg";

	/**
	 * Installs the sample through the console and checks that installinfo.cfg begins with the home
	 * folder and then the given version, one per line, so that each test starts from a known copy.
	 */
	private File installEIOffice(String version) throws Exception {
		File medium = Media.make("eioffice");
		Media.setVersion(medium, version);
		assertEquals(0, Media.console(medium).exit);
		assertTrue(Media.read(INFO).startsWith(EIOFFICE_HOME + "\n" + version + "\n"));
		return medium;
	}

	@Test
	public void aNewerVersionRemovesTheOldCopyThenInstalls() throws Exception {
		installEIOffice("1.3.0100.ZH");
		File newer = Media.make("eioffice");
		Media.setVersion(newer, "1.3.0120.ZH");
		// "click:Yes" answers the removal question first. The custom path then unticks Help, so
		// help.txt can only come from the old copy, and the test expects it to be gone from both
		// the disk and the new log.
		Result r = Media.wizard(new File(newer, "dispose.jar"), "click:Yes", "click:Custom: choose the parts", NEXT,
				NEXT, NEXT, NEXT, "untick:Help", NEXT, NEXT, NEXT, "wait:The program has been installed.", "click:Done");
		assertEquals(r.out, 0, r.exit);
		// help.txt was logged by the old copy only: it is gone with it
		assertFalse(new File(EIOFFICE_HOME, "doc/help.txt").exists());
		assertTrue(new File(EIOFFICE_HOME, "lib/readme.txt").exists());
		assertTrue(Media.read(INFO).startsWith(EIOFFICE_HOME + "\n1.3.0120.ZH\n"));
		assertFalse(Media.read(EIOFFICE_RECORD + "/disposelog.xml").contains("help.txt"));
	}

	@Test
	public void anOlderVersionLeavesTheInstalledCopy() throws Exception {
		installEIOffice("1.3.0100.ZH");
		File older = Media.make("eioffice");
		Media.setVersion(older, "1.3.0090.ZH");
		Result r = Media.wizard(new File(older, "dispose.jar"),
				"wait:The same or a newer version is installed already. Setup will quit.", "click:OK");
		assertEquals(r.out, 0, r.exit);
		assertTrue(Media.read(INFO).startsWith(EIOFFICE_HOME + "\n1.3.0100.ZH\n"));
		assertTrue(new File(EIOFFICE_HOME, "doc/help.txt").exists());
	}

	@Test
	public void theOtherProductsAreOfferedForRemovalAndRemoved() throws Exception {
		// Each row holds the sample name, its record serial, its folder under /usr/local/Evermore,
		// its folder under /etc/Evermore and the button that answers the removal question. The
		// eioperson sample shares EIOffice's folders and is answered with a different button.
		String[][] apps = { { "eioreader", "EIR-SAMPLE-0002", "EIOReader", "EIOReader", "click:Yes" },
				{ "eioperson", "EIP-SAMPLE-0004", "EIOffice", "EIOffice", "click:Remove it" },
				{ "sciencestar", "SCS-SAMPLE-0008", "ScienceStar", "ScienceStar", "click:Yes" } };
		for (int i = 0; i < apps.length; i++) {
			File medium = Media.make(apps[i][0]);
			assertEquals(0, Media.console(medium).exit);
			File info = new File("/etc/Evermore/" + apps[i][3] + "/installinfo.cfg");
			assertTrue(info.exists());
			Result r = Media.wizard(new File(medium, "dispose.jar"), apps[i][4],
					"wait:The installed version has been removed. Start the setup again to install.", "click:OK");
			// Once the old copy is removed the setup ends with 255 instead of installing, so its
			// readme, its record folder and its installinfo.cfg must all be gone.
			assertEquals(r.out, 255, r.exit);
			assertFalse(apps[i][0], new File("/usr/local/Evermore/" + apps[i][2] + "/lib/readme.txt").exists());
			assertFalse(apps[i][0], new File("/etc/eioXpack/" + apps[i][1]).exists());
			assertFalse(apps[i][0], info.exists());
		}
	}
}
