package emo.inl.eioxpack.dispose;

import common.appsole.EIOfficeLocalInfo;
import common.appsole.PreFinishConfig;
import common.data.DisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.data.SharedAttr;
import common.system.Housekeeper;
import common.util.ExecutableFile;
import common.util.FileExecutor;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsConstraint;
import common.util.ParsableFile;
import common.util.ScriptParser;
import common.util.UpdateCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 控制台安装包处理
 */
public class ConsolePacksDisposer extends PacksDisposer {
	/**
	 * Maps each pack id to the paths handled in this run. It replaces disposeLogPacksFilesMap once
	 * the install is done.
	 */
	private Map disposeNewPacksFilesMap = new HashMap();

	/**
	 * @param idata DisposeData
	 */
	public ConsolePacksDisposer(DisposeData idata) {
		super(idata);

		// Verification is skipped in dispose mode 3. A mismatch shuts down with -1.
		if (SharedAttr.disposeMode != SharedAttr.DISPOSE_MODE_DELETE) {
			if (!verifyPacks()) {
				System.out.println("resource not match");
				Log.writelog("resource not match");
				Housekeeper.getInstance().shutDown(-1);
			}
		}
	}

	@Override
	public void run() {
		if (idata.isNewInstallMode()) {

			// Install packs
			this.installPacks();
			// This is assigned before the log is written, so the log lists the files from this
			// run.
			idata.disposeLogPacksFilesMap = disposeNewPacksFilesMap;
			idata.writeDisposeLogPacksFile();
			try {
				this.copyDisposeJarForModify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// These are cleared in every mode, before finishConfig runs.
		idata.disposeLogIdPacksMap = null;
		idata.disposeLogPacksIdList = null;
		this.finishConfig();
		System.out.println("Install finish");
	}

	/**
	 * Installs the selected packs.
	 * 
	 */
	void installPacks()
	{
		try {
			System.out.println("Start install,Please wait...");
			FileOutputStream out = null;
			ArrayList parsables = new ArrayList();
			ArrayList executables = new ArrayList();
			ArrayList updatechecks = new ArrayList();

			List packs = idata.selectedPacks;
			int npacks = packs.size();
			List[] customActions = getCustomActions();

			// Beginning the installation process.
			informInstallerListeners(customActions,
					DisposeListener.BEFORE_PACKS, idata, new Integer(npacks), null);

			// / We finally can loop through all packs to unpack.
			for (int i = 0; i < npacks; ++i) {
				Pack pack = (Pack) packs.get(i);

				String id = pack.id;
				// Unpacking the files
				informInstallerListeners(customActions,
						DisposeListener.BEFORE_PACK, pack, new Integer(npacks),
						null);

				// Open the stream to the pack and test.
				ObjectInputStream objIn = new ObjectInputStream(
						getPackAsStream(id));
				// The reads must follow the pack layout: a header object, which is discarded, then
				// the file count, then each PackFile followed by its inline bytes. After that come
				// the parsables, executables and update checks, each as a count plus its objects.
				objIn.readObject();
				int nfiles = objIn.readInt();
				List packsFilesList = new ArrayList();
				for (int j = 0; j < nfiles; j++)
				// unpack the files
				{

					PackFile pf = (PackFile) objIn.readObject();

					// get data for this file
					long size = pf.length();

					// Skip files whose OS constraints don't match.
					if (!OsConstraint.oneMatchesCurrentSystem(pf
							.osConstraints())) {
						// File have to be skipped
						if (!pf.isBackReference() && !pack.loose) {
							// Skipped files still have their inline bytes passed over, so the next
							// readObject stays aligned. Back references and loose packs carry no
							// inline bytes.
							objIn.skip(size);
						}
						continue;
					}

					// translate path for different OS
					String path = IoHelper.translatePath(pf.getTargetPath(), vs);
					File pathFile = new File(path);

					File dest = pathFile;
					Log.writelog(dest.toString());
					if (!pf.isDirectory())
						dest = pathFile.getParentFile();

					// Create the directory only if it not exits
					if (!dest.exists()) {

						// A file whose directory and parent target dir are both missing, and which
						// does not ask for directory creation, is not installed.
						if (!(new File(pf.getParentTargetDir())).exists()) {
							if (!pf.isNeedCreateDir()) {
								if (!pf.isBackReference() && !pack.loose)
									objIn.skip(pf.length());
								continue;
							}
						}

						// Now we can invoke preaction listener if one exist
						List fileListeners = customActions[customActions.length - 1];
						// The last element of customActions holds the file listeners.
						if (fileListeners != null && fileListeners.size() > 0) {
							mkDirsWithEnhancement(dest, pf, customActions);
						} else {
							// Otherwise simple create the needed directory.
							if (!dest.mkdirs()) {
								String msg = "Could not create directory\n"
										+ dest.getPath();

								// create log information
								Log.writelog(msg);
								Housekeeper.getInstance().shutDown(-1);
							}
						}
					}

					if (!pf.isDirectory()) // Not a directory -> Unpack the file
					{
						// Invoke pre action listener, when exists.
						informInstallerListeners(customActions,
								DisposeListener.BEFORE_FILE, pathFile, pf, null);

						// Override values: 1 means delete and replace (handled below). 0 never
						// overwrites, 4 overwrites only an older existing file, and any other
						// value overwrites.
						if (pathFile.exists() && pf.override() != 1) {
							// overwrite mode: never, update or otherwise always
							boolean overwritefile = false;
							if (pf.override() != 0)
							{
								if (pf.override() == 1) {
									overwritefile = true;
								} else if (pf.override() == 4) {
									if (pathFile.lastModified() < pf
											.lastModified()) {
										overwritefile = true;
									}
								} else {
									overwritefile = true;
								}
							}

							if (!overwritefile) {
								// Data sits inline only when the file is neither a back reference
								// nor part of a loose pack.
								if (!pf.isBackReference()
										&& !((Pack) packs.get(i)).loose) {
									objIn.skip(pf.length());
								}
								continue;
							}
						}
						// When upgrading over an "SP" install, an existing EIOffice.jar or
						// EIONormal.eit is kept but still recorded as installed.
						if (SharedAttr.disposeMode == SharedAttr.DISPOSE_MODE_MODIFY) {//升级单机版替换SP版文件：去sp
							String installedEioVersion = ((EIOfficeLocalInfo)idata.localInfo).getOldInstallVersion();
							if (installedEioVersion.contains("SP")) {
								if (pathFile.exists()&&path.contains("EIOffice.jar")||pathFile.exists()&&path.contains("EIONormal.eit")) {
									if (!pf.isBackReference() && !pack.loose)
										objIn.skip(pf.length());
									packsFilesList.add(path);	
									continue;
								}
							} 
						}
						boolean bIgnoreFile=false;
						// 已存在的文件先删除，删除失败则跳过
						if (pathFile.exists() && pf.override() == 1) {
							// If the delete fails, the old file stays, its data is skipped and it
							// is not recorded.
							boolean ret = pathFile.delete();
							if (!ret) {
								if (!pf.isBackReference()
										&& !((Pack) packs.get(i)).loose) {
									objIn.skip(pf.length());
								}
								bIgnoreFile=true;
							}
						}
						if (!bIgnoreFile) {
							// Holds number of read bytes.
							int read;
							out = new FileOutputStream(pathFile);
							// Create buffer
							byte[] buffer = new byte[5120];
							long bytesCopied = 0;
	
							// This is for packs that are marked to be loose.
							InputStream pis = objIn;
							if (pf.isBackReference()) {
								// Get reference to pack holding file
								InputStream is = getPackAsStream(pf.previousPackNumber);
								pis = new ObjectInputStream(is);
								// position to beginning of the required data,
								// but skip over the object header
								is.skip(pf.offsetInPreviousPack - 4);
							} else if (((Pack) packs.get(i)).loose) {
								pis = new FileInputStream(pf.sourcePath);
							}
	
							// Unpack the file.
							while (bytesCopied < pf.length()) {
								// Read the maximum of bytes to read according
								// buffer in this iteration
								int maxBytes = (int) Math.min(pf.length()
										- bytesCopied, buffer.length);
								read = pis.read(buffer, 0, maxBytes);
								if (read == -1) {
									// This propagates to the outer catch, which shuts down with
									// -1.
									throw new IOException(
											"Unexpected end of stream");
								}
	
								// First write the bytes to the file.
								out.write(buffer, 0, read);
								bytesCopied += read;
							}
	
							out.close();
							// objIn stays open because the following files and sections are still
							// read from it.
							if (pis != objIn) { // Close the backreference pack,
												// and free the resource.
								pis.close();
							}
							// add the unpacked file to the specified packs file
							// list:
							packsFilesList.add(pathFile.getAbsolutePath());
							
							// Set the modified time, if specified
							if (pf.lastModified() >= 0) {
								pathFile.setLastModified(pf.lastModified());
							}
							informInstallerListeners(customActions,
									DisposeListener.AFTER_FILE, pathFile, pf, null);
						}
					}
				}
				disposeNewPacksFilesMap.put(id, packsFilesList);
				// now we read the parsable files, the executable files, and
				// the update checks and store them on a collection.
				// We do this to do the parsing, execution, and checking at the
				// end of the installation
				// We read the parsable files
				int numParsables = objIn.readInt();

				for (int k = 0; k < numParsables; k++) {
					ParsableFile pf = (ParsableFile) objIn.readObject();
					pf.path = IoHelper.translatePath(pf.path, vs);
					parsables.add(pf);
				}

				// We read the executable files
				String arg = null;
				int numExecutables = objIn.readInt();
				for (int k = 0; k < numExecutables; k++) {
					ExecutableFile ef = (ExecutableFile) objIn.readObject();
					ef.path = IoHelper.translatePath(ef.path, vs);
					if (ef.argList != null && !ef.argList.isEmpty()) {
						for (int j = 0; j < ef.argList.size(); j++) {
							arg = (String) ef.argList.get(j);
							arg = IoHelper.translatePath(arg, vs);
							ef.argList.set(j, arg);
						}
					}
					executables.add(ef);
				}

				// We read the update checks
				int numUpdateChecks = objIn.readInt();
				for (int k = 0; k < numUpdateChecks; k++) {
					UpdateCheck uc = (UpdateCheck) objIn.readObject();
					updatechecks.add(uc);
				}

				objIn.close();

				// run installer listener after each pack's install
				informInstallerListeners(customActions, DisposeListener.AFTER_PACK,
						packs.get(i), new Integer(i), null);
			}

			// We have unpacked all files. Start now the parsing.
			ScriptParser parser = new ScriptParser(parsables, vs);
			// We start the parsing
			parser.parseFiles();

			// Execute the programs
			FileExecutor executor = new FileExecutor(executables);
			executor.executeFiles(0, null);
			
			informInstallerListeners(customActions,
					DisposeListener.AFTER_PACKS, idata, null, null);
			// Copy jre source
			if (idata.isNewInstallMode()) {
				unzipJreToInstallPath();
			}
		} catch (Exception err) {
			Log.writelog(err);
			err.printStackTrace();
			Housekeeper.getInstance().shutDown(-1);
		}
	}
	/**
	 * Unpacks Jre.zip from the current path into the install path and returns if it is absent.
	 * Existing files are not overwritten. On any error the rest of the entries are abandoned.
	 */
	private void unzipJreToInstallPath() {
		File jreSrc = new File(DisposeData.getCurrentPath(),"Jre.zip");
		if (!jreSrc.exists()) {
			return;
		}
		File jreDst = new File(idata.getInstallPath());
		try {
			ZipFile zippy = new ZipFile(jreSrc);
			Enumeration all = zippy.entries();
			while (all.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)all.nextElement();
				String zipName = entry.getName();
				if (zipName.endsWith("/")) {
					new File(jreDst,zipName).mkdirs();
					continue;
				}
				InputStream in = zippy.getInputStream(entry);
				File outFile = new File(jreDst,zipName);
				if (!outFile.exists()) {
					FileOutputStream out = new FileOutputStream(outFile);
					IoHelper.copyFile(in, out);
				}
			}
			zippy.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}

	/**
	 * 拷贝文件到安装路径
	 */
	private void finishConfig() {
		System.out.println("Config system ...");
		idata.msCheckSelected = true;
		idata.shortcutsCheckSelected = true;
		PreFinishConfig pfc = new PreFinishConfig(idata);
		if (idata.isNewInstallMode()) {
			pfc.installinfo(idata); // 拷贝dispose.info文件到安装目录
			pfc.propertyInfo(idata);// 拷贝定制文件到安装目录
			// eniInfo is skipped only for app version "1.24".
			if (!idata.info.getAppVersion().equals("1.24")) {
				pfc.eniInfo(idata);
			}
			pfc.copyNativeFiles();
			pfc.copyScriptToGUID();
			pfc.copyPicToInstallPath();
		}
		// EIOffice gets the full pre-finish configuration. Other apps get only the permission
		// changes.
		if (idata.info.getAppName().equals("EIOffice")) {
			pfc.doPreFinishConfig();
		} else {
			pfc.changeFilePermissions(); // 如果不是EIOffice需要此操作
		}
	}
}
