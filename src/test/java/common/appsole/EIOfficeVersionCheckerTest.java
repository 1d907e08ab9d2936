/*
 * Drives the version checker against temporary install records and tells which outcome it chose.
 * The outcome is found from the langpack keys it asked for before its dialog failed in a headless
 * run. Each check writes a record folder holding the old version, an ini beside the program with
 * the new version, and the DisposeData the checker reads. A run that opens no dialog counts as "go
 * on".
 */
package common.appsole;

import static org.junit.Assert.assertEquals;

import common.data.ConsoleDisposeData;
import common.data.DisposeData;
import common.data.I18nResource;
import common.data.Info;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The version rules of EIOfficeVersionChecker, old copy against new medium. The tests run headless,
 * so the dialog the checker opens ends the check; the text it asked for tells which it was.
 */
public class EIOfficeVersionCheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the langpack texts the checker asked for */
	private List asked = new ArrayList();

	/** InstallInfo.ini beside the program */
	private File ini;

	@After
	public void removeIni() {
		// The ini is written into the program's own folder, not the temporary one, so it has to be
		// removed after each test.
		ini.delete();
	}

	/** "remove" when the old copy is offered for removal, "refuse" when the install is refused */
	private String check(String oldVersion, String newVersion) throws Exception {
		File record = tmp.newFolder();
		// The record file holds the install path on its first line and the installed version on
		// its second.
		Files.write(new File(record, "installinfo.cfg").toPath(), ("/opt/app\n" + oldVersion + "\n").getBytes());
		Files.write(new File(record, "disposelog.xml").toPath(), "<packs/>".getBytes());
		DisposeData data = new ConsoleDisposeData();
		// This is the file that supplies the new medium's version_code.
		ini = new File(DisposeData.getCurrentPath(), "InstallInfo.ini");
		Files.write(ini.toPath(), ("[property]\nversion_code=" + newVersion + "\n").getBytes());
		data.variables = new Properties();
		data.setVariable("ISO3_LANG", "eng");
		data.setVariable("EIOXPACK_INFO_DIR", record.getPath());
		data.info = new Info();
		data.info.setAppVersion("1.31");
		// Only the 1.31 entry points at a real record; the 1.24 entry points at a file that is
		// never created.
		data.info.getInstallInfoMap().put("1.24Linux", new File(record, "none").getPath());
		data.info.getInstallInfoMap().put("1.31Linux", new File(record, "installinfo.cfg").getPath());
		// The subclass records every key asked for and still returns the real text.
		data.langpackMap = new I18nResource(getClass().getResourceAsStream("/i18nresources/langpacks/eng.xml")) {
			public String getString(String key) {
				asked.add(key);
				return super.getString(key);
			}
		};
		EIOfficeLocalInfo linfo = new EIOfficeLocalInfo();
		linfo.init(data);
		linfo.buildAppVersion();
		data.localInfo = linfo;
		// Clears the keys asked for during setup, so only the checker's own lookups decide the
		// outcome.
		asked.clear();
		EIOfficeVersionChecker checker = new EIOfficeVersionChecker();
		checker.init(data);
		try {
			checker.doVesionChecker();
			return "go on";
		} catch (HeadlessException e) {
			if (asked.contains("installer.hasInstalled.warning"))
				return "remove";
			if (asked.contains("installer.hasInstalled.message"))
				return "refuse";
			// A dialog with neither key is not one of the expected outcomes, so the test fails
			// with the original exception.
			throw e;
		}
	}

	@Test
	public void generalVersions() throws Exception {
		// With the same two-number prefix and language, a higher build is offered for removal and
		// a lower one refused. A different language code is refused, and an equal version goes on.
		assertEquals("remove", check("1.3.0100.ZH", "1.3.0120.ZH"));
		assertEquals("refuse", check("1.3.0100.ZH", "1.3.0090.ZH"));
		assertEquals("remove", check("1.3.0100.ZH", "1.4.0001.ZH"));
		assertEquals("refuse", check("1.3.0100.ZH", "1.2.0200.ZH"));
		assertEquals("refuse", check("1.3.0100.ZH", "1.3.0120.JA"));
		assertEquals("go on", check("1.3.0100.ZH", "1.3.0100.ZH"));
	}

	@Test
	public void specialVersionsGoUpWithinTheirLetters() throws Exception {
		assertEquals("remove", check("1.3.0100.ZH.AB01", "1.3.0100.ZH.AB02"));
		assertEquals("refuse", check("1.3.0100.ZH.AB02", "1.3.0120.ZH.AB02"));
		assertEquals("refuse", check("1.3.0100.ZH.AB01", "1.3.0120.ZH.CD05"));
		assertEquals("refuse", check("1.3.0100.ZH", "1.3.0120.ZH.AB01"));
	}

	@Test
	public void patchAndLimitVersionsAreRefused() throws Exception {
		assertEquals("refuse", check("1.3.0100.ZH", "1.3.0120.ZH.SP1"));
		assertEquals("refuse", check("1.3.0100.ZH.T30", "1.3.0120.ZH"));
		assertEquals("refuse", check("1.3.0100.ZH", "1.3.0120.ZH.2"));
		// A trailing ".0" is expected to behave like the plain version, while ".2" is refused.
		assertEquals("remove", check("1.3.0100.ZH", "1.3.0120.ZH.0"));
	}

	@Test
	public void extendedVersionsAreRefused() throws Exception {
		assertEquals("refuse", check("1.3.0100.ZH", "1.3.0120.ZH.EVM001"));
		assertEquals("refuse", check("5.1.3.0100.ZH", "1.3.0120.ZH"));
	}
}
