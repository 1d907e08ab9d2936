/*
 * Checks the helpers the install jobs rely on. It covers variable substitution in paths, reading
 * the key from the property section of the ini, matching OS constraints, and removing empty
 * folders. The path tests expect "/" as the separator and the OS tests expect a Linux host, so
 * they pass only on such a system.
 */
package common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.appsole.UserConfigInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the install jobs rest on: paths, ini values, OS constraints, empty folders. */
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pathsTakeTheVariablesAndThisSystemsSeparator() {
		Properties vars = new Properties();
		vars.setProperty("INSTALL_PATH", "/opt/app");
		vars.setProperty("APP_NAME", "EIOffice");
		VariableSubstitutor vs = new VariableSubstitutor(vars);
		assertEquals("/opt/app/lib/a.jar", IoHelper.translatePath("$INSTALL_PATH/lib/a.jar", vs));
		// Both $NAME and ${NAME} forms are replaced, and a backslash becomes the system separator.
		assertEquals("/opt/app/EIOffice.jar", IoHelper.translatePath("${INSTALL_PATH}\\${APP_NAME}.jar", vs));
		// Unknown variables and a lone "$" are left as they are.
		assertEquals("/opt/app/$UNKNOWN/${NONE}/$", IoHelper.translatePath("$INSTALL_PATH/$UNKNOWN/${NONE}/$", vs));
		// The braces mark where a name ends, so ${APP_NAME}x still substitutes.
		assertEquals("EIOffice_x EIOfficex", vs.substitute("${APP_NAME}_x ${APP_NAME}x", null));
	}

	@Test
	public void theIniKeyReachesTheKeyFileUnlessItIsMinusOne() throws Exception {
		File home = tmp.newFolder();
		File ini = new File(home, "Config/InstallInfo.ini");
		ini.getParentFile().mkdirs();
		// The key in the [other] section is ignored, and spaces around the key and value are
		// trimmed, so the stored key is AB-12.
		Files.write(ini.toPath(), "; key\n[other]\ndefcdkey=WRONG\n[property]\n defcdkey = AB-12 \n".getBytes());
		UserConfigInfo.getInstance().noCdkeyInstall(home.getPath());
		File store = new File(home, "Config/EIOKey.store");
		assertEquals("The install cdkey is :AB-12", new String(Files.readAllBytes(store.toPath())));

		assertTrue(store.delete());
		// A value of -1 writes no key file at all.
		Files.write(ini.toPath(), "[property]\ndefcdkey=-1\n".getBytes());
		UserConfigInfo.getInstance().noCdkeyInstall(home.getPath());
		assertFalse(store.exists());
	}

	@Test
	public void oneMatchingConstraintIsEnough() {
		OsConstraint windows = new OsConstraint("windows", null);
		OsConstraint unix = new OsConstraint("unix", null);
		// A null or empty constraint list matches any system.
		assertTrue(OsConstraint.oneMatchesCurrentSystem(null));
		assertTrue(OsConstraint.oneMatchesCurrentSystem(new ArrayList()));
		// A Windows-only list fails here, but adding a unix constraint makes one match enough.
		assertFalse(OsConstraint.oneMatchesCurrentSystem(Arrays.asList(new Object[] { windows })));
		assertTrue(OsConstraint.oneMatchesCurrentSystem(Arrays.asList(new Object[] { windows, unix })));
		assertTrue(new OsConstraint(null, "linux").matchCurrentSystem());
		// The family matches, but the name SunOS does not, so the whole constraint fails.
		assertFalse(new OsConstraint("unix", "SunOS").matchCurrentSystem());
	}

	@Test
	public void cleanupRemovesTheEmptyFoldersOnly() throws Exception {
		File home = tmp.newFolder();
		new File(home, "a/b/c").mkdirs();
		new File(home, "d").mkdirs();
		Files.write(new File(home, "d/kept.txt").toPath(), "x".getBytes());
		// The a/b/c chain goes because every level is empty, while d and its file stay.
		IoHelper.cleanupEmptyDirs(home, null);
		assertFalse(new File(home, "a").exists());
		assertTrue(new File(home, "d/kept.txt").exists());

		IoHelper.deltree(new File(home, "d"), null);
		IoHelper.cleanupEmptyDirs(home, null);
		// Once d is gone, home itself is empty and is removed too.
		assertFalse(home.exists());
	}
}
