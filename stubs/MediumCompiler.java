// Stand-in for the bundle compiler (outside code, not part of this program): it writes the
// install medium that dispose.jar reads, i.e. dispose.jar with dispose.info, guidata.info and
// instdata.info added at its root, and one pack stream per pack in instdata/<id>.
//
// Run: java -cp target/dispose.jar stubs/MediumCompiler.java <description.properties> <medium-dir>
// Relative paths in the description are relative to the description file's folder.

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import common.data.GUIPrefs;
import common.data.Info;
import common.data.Pack;
import common.data.PackFile;
import common.data.Panel;
import common.util.ExecutableFile;
import common.util.ParsableFile;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class MediumCompiler {

	/** the description, and the folder its relative paths start from */
	private static Properties desc = new Properties();
	private static File baseDir;

	public static void main(String[] args) throws Exception {
		if (args.length != 2)
			fail("usage: java -cp dispose.jar MediumCompiler.java <description.properties> <medium-dir>");
		File descFile = new File(args[0]).getAbsoluteFile();
		if (!descFile.isFile())
			fail("description not found: " + descFile);
		InputStream in = new FileInputStream(descFile);
		desc.load(in);
		in.close();
		baseDir = descFile.getParentFile();
		File medium = new File(args[1]).getAbsoluteFile();

		// everything but each pack's override is read and checked before anything is written
		List packs = new ArrayList();
		List payloads = new ArrayList();
		String[] ids = list(req("packs"));
		if (ids.length == 0)
			fail("packs lists no pack");
		for (int i = 0; i < ids.length; i++) {
			Pack pack = readPack(ids[i]);
			File payload = new File(req("pack." + ids[i] + ".payload"));
			if (!payload.isAbsolute())
				payload = new File(baseDir, payload.getPath());
			if (!payload.isDirectory())
				fail("payload folder of pack " + ids[i] + " not found: " + payload);
			List relPaths = new ArrayList();
			listFiles(payload, "", relPaths);
			Collections.sort(relPaths);
			for (Iterator it = relPaths.iterator(); it.hasNext();)
				pack.nbytes += new File(payload, (String) it.next()).length();
			packs.add(pack);
			payloads.add(payload);
		}

		// dispose.info: Info, variables, new-install panels, maintenance panels, custom data
		Info info = new Info();
		info.setAppName(req("app.name"));
		info.setAppVersion(req("app.version"));
		info.setSerialId(req("app.serial"));
		String[] infoKeys = { "1.24Linux", "1.31Linux" };
		for (int i = 0; i < infoKeys.length; i++) {
			String value = desc.getProperty("installinfo." + infoKeys[i]);
			if (value != null)
				info.getInstallInfoMap().put(infoKeys[i], value.trim());
		}
		Properties variables = new Properties();
		for (Iterator it = desc.stringPropertyNames().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith("variable."))
				variables.setProperty(key.substring("variable.".length()), desc.getProperty(key));
		}
		Object[] disposeInfo = { info, variables, panels("panels.new"), panels("panels.maintenance"),
				new ArrayList() };

		// guidata.info: GUIPrefs, then the langpack names
		GUIPrefs prefs = new GUIPrefs();
		prefs.width = intValue("gui.width", null);
		prefs.height = intValue("gui.height", null);
		prefs.fontName = desc.getProperty("gui.fontName");
		prefs.isBidiGui = false;
		prefs.resizable = false;
		List langpacks = new ArrayList();
		String[] names = list(req("langpacks"));
		for (int i = 0; i < names.length; i++)
			langpacks.add(names[i]);
		Object[] guiData = { prefs, langpacks };

		// the jar holding the project's classes, copied into the medium
		File jar = new File(medium, "dispose.jar");
		File source = new File(Info.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		if (!source.isFile())
			fail("the project's classes are not in a jar: " + source);

		File instdata = new File(medium, "instdata");
		if (!instdata.isDirectory() && !instdata.mkdirs())
			fail("cannot create " + instdata);
		for (int i = 0; i < packs.size(); i++)
			writePackStream((Pack) packs.get(i), (File) payloads.get(i), new File(instdata, ids[i]));
		writeJar(source, jar, disposeInfo, guiData, packs);
		System.out.println("medium written to " + medium);
	}

	/** Pack fields from pack.<id>.* */
	private static Pack readPack(String id) {
		String key = "pack." + id + ".";
		Pack pack = new Pack();
		pack.id = id;
		pack.sid = req(key + "sid");
		pack.name = req(key + "name");
		pack.description = desc.getProperty(key + "description", "");
		String[] flags = list(desc.getProperty(key + "flags", ""));
		for (int k = 0; k < flags.length; k++) {
			if (flags[k].equals("minimum"))
				pack.minimum = true;
			else if (flags[k].equals("typical"))
				pack.typical = true;
			else if (flags[k].equals("preselected"))
				pack.preselected = true;
			else
				fail("unknown flag " + flags[k] + " in " + key + "flags");
		}
		pack.loose = false;
		pack.osConstraints = null;
		return pack;
	}

	/**
	 * instdata/<id>: header Pack, file count, each PackFile followed by its bytes, then parsables,
	 * executables and update checks (none).
	 */
	private static void writePackStream(Pack pack, File payload, File target) throws IOException {
		int override = intValue("pack." + pack.id + ".override", "1");
		List relPaths = new ArrayList();
		listFiles(payload, "", relPaths);
		Collections.sort(relPaths);
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
		out.writeObject(pack);
		out.writeInt(relPaths.size());
		byte[] buf = new byte[5120];
		for (Iterator it = relPaths.iterator(); it.hasNext();) {
			String relPath = (String) it.next();
			File file = new File(payload, relPath);
			int slash = relPath.lastIndexOf('/');
			String parent = "$INSTALL_PATH" + (slash > 0 ? "/" + relPath.substring(0, slash) : "");
			out.writeObject(new PackFile(file, "$INSTALL_PATH/" + relPath, parent, true, null, override));
			// the bytes go in block-data mode, right after the PackFile
			InputStream in = new FileInputStream(file);
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
		}
		String[] parsables = list(desc.getProperty("pack." + pack.id + ".parsables", ""));
		out.writeInt(parsables.length);
		for (int k = 0; k < parsables.length; k++)
			out.writeObject(new ParsableFile("$INSTALL_PATH/" + parsables[k]));
		String[] executables = list(desc.getProperty("pack." + pack.id + ".executables", ""));
		out.writeInt(executables.length);
		for (int k = 0; k < executables.length; k++)
			out.writeObject(new ExecutableFile("$INSTALL_PATH/" + executables[k], null));
		out.writeInt(0); // update checks
		out.close();
		System.out.println("pack " + pack.id + ": " + relPaths.size() + " files, " + pack.nbytes + " bytes -> " + target);
	}

	/** copies the jar holding the project's classes and adds the three .info entries */
	private static void writeJar(File source, File target, Object[] disposeInfo, Object[] guiData,
			List packs) throws IOException {
		ZipFile zip = new ZipFile(source);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
		byte[] buf = new byte[8192];
		for (Enumeration en = zip.entries(); en.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) en.nextElement();
			ZipEntry copy = new ZipEntry(entry.getName());
			copy.setTime(entry.getTime());
			out.putNextEntry(copy);
			InputStream in = zip.getInputStream(entry);
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			out.closeEntry();
		}
		zip.close();

		ObjectOutputStream obj = entry(out, "dispose.info");
		for (int i = 0; i < disposeInfo.length; i++)
			obj.writeObject(disposeInfo[i]);
		done(out, obj);

		obj = entry(out, "guidata.info");
		for (int i = 0; i < guiData.length; i++)
			obj.writeObject(guiData[i]);
		done(out, obj);

		// instdata.info: pack count, then each Pack
		obj = entry(out, "instdata.info");
		obj.writeInt(packs.size());
		for (int i = 0; i < packs.size(); i++)
			obj.writeObject(packs.get(i));
		done(out, obj);
		out.close();
	}

	/** an ObjectOutputStream writing one new jar entry; done() ends it without closing the jar */
	private static ObjectOutputStream entry(final ZipOutputStream zip, String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		return new ObjectOutputStream(new OutputStream() {
			public void write(int b) throws IOException {
				zip.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				zip.write(b, off, len);
			}
		});
	}

	private static void done(ZipOutputStream zip, ObjectOutputStream obj) throws IOException {
		obj.flush();
		zip.closeEntry();
	}

	private static List panels(String key) {
		List panels = new ArrayList();
		String[] names = list(req(key));
		for (int i = 0; i < names.length; i++) {
			Panel panel = new Panel();
			panel.className = names[i];
			panel.osConstraints = null;
			panels.add(panel);
		}
		return panels;
	}

	/** relative paths ('/' separated) of the regular files under dir */
	private static void listFiles(File dir, String prefix, List result) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			String rel = prefix + files[i].getName();
			if (files[i].isDirectory())
				listFiles(files[i], rel + "/", result);
			else if (files[i].isFile())
				result.add(rel);
		}
	}

	private static String req(String key) {
		String value = desc.getProperty(key);
		if (value == null || value.trim().length() == 0)
			fail("missing required key in description: " + key);
		return value.trim();
	}

	private static int intValue(String key, String def) {
		String value = def == null ? req(key) : desc.getProperty(key, def).trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			fail("not a number: " + key + "=" + value);
			return 0;
		}
	}

	/** comma-separated list, blanks trimmed, empty items dropped */
	private static String[] list(String value) {
		List items = new ArrayList();
		String[] parts = value.split(",");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().length() > 0)
				items.add(parts[i].trim());
		return (String[]) items.toArray(new String[items.size()]);
	}

	private static void fail(String message) {
		System.err.println("MediumCompiler: " + message);
		System.exit(1);
	}
}
