package emo.inl.eioxpack;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;

/**
 * Test helper: makes media with the stubs' compiler, runs dispose.jar from them as its users do
 * (as root, writing the system folders), and removes what an install left.
 */
public class Media {
	public static final File ROOT = new File(System.getProperty("user.dir"));

	public static final File JAR = new File(ROOT, "target/dispose.jar");

	public static final String EIOFFICE_RECORD = "/etc/eioXpack/EIO-SAMPLE-0001";

	public static final String EIOFFICE_HOME = "/usr/local/Evermore/EIOffice";

	public static final String NEXT = "click:Next >";

	public static final File DEPLOYMENT = new File("/root/.java/deployment/deployment.properties");

	private static final boolean HAD_DEPLOYMENT = DEPLOYMENT.exists();

	private static int count;

	/**
	 * The tests of the jobs: the program writes /etc and /usr/local, so they run as root only,
	 * and each removes what it installed.
	 */
	public abstract static class JobTest {
		@Before
		public void root() {
			Assume.assumeTrue("needs root", "root".equals(System.getProperty("user.name")));
		}

		@After
		public void clean() throws Exception {
			uninstall();
		}
	}

	/** a new medium from stubs/samples/NAME.properties or from the description file given */
	public static File make(String sample) throws Exception {
		File desc = sample.endsWith(".properties") ? new File(sample) : new File(ROOT, "stubs/samples/" + sample + ".properties");
		File medium = new File(ROOT, "target/media/m" + (++count));
		delete(medium);
		Result r = run(java(), "-cp", JAR.getPath(), new File(ROOT, "stubs/MediumCompiler.java").getPath(),
				desc.getPath(), medium.getPath());
		assertEquals(r.out, 0, r.exit);
		return medium;
	}

	/** InstallInfo.ini beside dispose.jar, with this version_code */
	public static void setVersion(File medium, String version) throws Exception {
		write(new File(medium, "InstallInfo.ini"), "[property]\nversion_code=" + version + "\nMsFileLinked=0\ndefcdkey=-1\n");
	}

	public static Result console(File medium) throws Exception {
		return run(java(), "-jar", new File(medium, "dispose.jar").getPath(), "-c");
	}

	/** starts the wizard of that dispose.jar and does the steps of WizardDriver */
	public static Result wizard(File jar, String... steps) throws Exception {
		List cmd = new ArrayList(Arrays.asList(new String[] { java(), "-cp",
				jar.getPath() + File.pathSeparator + new File(ROOT, "target/test-classes").getPath(),
				WizardDriver.class.getName() }));
		cmd.addAll(Arrays.asList(steps));
		return run((String[]) cmd.toArray(new String[cmd.size()]));
	}

	/** the program's own delete where EIOffice is installed, then whatever is left */
	public static void uninstall() throws Exception {
		File jar = new File(EIOFFICE_RECORD, "dispose.jar");
		if (jar.exists() && new File("/etc/Evermore/EIOffice/installinfo.cfg").exists())
			wizard(jar, "click:Delete: remove the program", NEXT, NEXT, "click:Done");
		String[] apps = { "EIOffice", "EIOReader", "ScienceStar" };
		String[] serials = { "EIO-SAMPLE-0001", "EIR-SAMPLE-0002", "EIP-SAMPLE-0004", "SCS-SAMPLE-0008" };
		for (int i = 0; i < apps.length; i++) {
			delete(new File("/usr/local/Evermore", apps[i]));
			delete(new File("/etc/Evermore", apps[i]));
		}
		for (int i = 0; i < serials.length; i++)
			delete(new File("/etc/eioXpack", serials[i]));
		if (!HAD_DEPLOYMENT)
			DEPLOYMENT.delete();
		// the folders themselves only when nothing else is in them
		String[] parents = { "/usr/local/Evermore", "/etc/Evermore", "/etc/eioXpack",
				DEPLOYMENT.getParent(), DEPLOYMENT.getParentFile().getParent() };
		for (int i = 0; i < parents.length; i++)
			new File(parents[i]).delete();
	}

	public static Result run(String... cmd) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(new File(ROOT, "target"));
		Process p = pb.start();
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return new Result(p.exitValue(), out.toString());
	}

	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	public static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	private static String java() {
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	public static class Result {
		public final int exit;

		public final String out;

		Result(int exit, String out) {
			this.exit = exit;
			this.out = out;
		}
	}
}
