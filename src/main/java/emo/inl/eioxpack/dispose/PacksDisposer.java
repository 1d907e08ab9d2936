package emo.inl.eioxpack.dispose;

import common.data.CustomData;
import common.data.DisposeData;
import common.data.Pack;
import common.data.PackFile;
import common.data.SharedAttr;
import common.ui.AbstractUIProgressHandler;
import common.util.IoHelper;
import common.util.VariableSubstitutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 安装包处理线程的基类: 包数据的来源, 定制动作, 以及修改时所需的dispose.jar
 */
public abstract class PacksDisposer extends Thread {

	protected DisposeData idata;

	protected VariableSubstitutor vs;

	/** 安装来源目录 */
	protected String installSource;

	/** 包数据目录: installSource/instdata */
	protected String instDataDir;

	public PacksDisposer(DisposeData idata) {
		this.idata = idata;
		vs = new VariableSubstitutor(idata.getVariables());
		installSource = idata.localInfo.getInstallSource();
		instDataDir = installSource.concat(File.separator).concat(SharedAttr.INSTDATA);
	}

	/** every selected pack is in instDataDir */
	protected boolean verifyPacks() {
		for (Iterator it = idata.selectedPacks.iterator(); it.hasNext();) {
			if (!new File(instDataDir, ((Pack) it.next()).id).isFile())
				return false;
		}
		return true;
	}

	protected InputStream getPackAsStream(String packId) throws Exception {
		return new BufferedInputStream(new FileInputStream(new File(instDataDir, packId)));
	}

	/** the stream of the pack at that place of all the packs */
	protected InputStream getPackAsStream(int packNumber) throws Exception {
		return getPackAsStream(((Pack) idata.allPacks.get(packNumber)).id);
	}

	/** [0] the installer listeners, [1] those of them that want the file actions */
	protected List[] getCustomActions() {
		List listeners = (List) idata.customData.get(DisposeData.CUSTOM_ACTION_TYPES[DisposeData.INSTALLER_LISTENER_INDEX]);
		return splitFileListeners(listeners == null ? new ArrayList() : listeners);
	}

	protected void informInstallerListeners(List[] customActions, int action, Object firstParam,
			Object secondParam, AbstractUIProgressHandler handler) throws Exception {
		// the file and folder actions go to the file listeners only
		List listeners = action <= DisposeListener.AFTER_DIR ? customActions[customActions.length - 1]
				: customActions[0];
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((DisposeListener) it.next()).handle(action, firstParam, secondParam, handler);
	}

	/** creates dest and its missing parents one by one, telling the file listeners */
	protected boolean mkDirsWithEnhancement(File dest, PackFile pf, List[] customActions)
			throws Exception {
		File existing = IoHelper.existingParent(dest);
		List missing = new ArrayList();
		for (File dir = dest; dir != null && !dir.equals(existing); dir = dir.getParentFile())
			missing.add(0, dir);
		for (Iterator it = missing.iterator(); it.hasNext();) {
			File dir = (File) it.next();
			informInstallerListeners(customActions, DisposeListener.BEFORE_DIR, dir, pf, null);
			if (!dir.mkdir())
				return false;
			informInstallerListeners(customActions, DisposeListener.AFTER_DIR, dir, pf, null);
		}
		return true;
	}

	/** [0] the uninstaller listeners, [1] those of them that want the file actions */
	protected List[] getUninstallerListenerLists() throws Exception {
		List listeners = new ArrayList();
		List entries = (List) idata.customData.get(DisposeData.CUSTOM_ACTION_TYPES[DisposeData.UNINSTALLER_LISTENER_INDEX]);
		if (entries != null) {
			for (Iterator it = entries.iterator(); it.hasNext();)
				listeners.add(Class.forName(((CustomData) it.next()).listenerName).newInstance());
		}
		return splitFileListeners(listeners);
	}

	protected void informUninstallerListeners(List listeners, int action, Object param,
			AbstractUIProgressHandler handler) throws Exception {
		for (Iterator it = listeners.iterator(); it.hasNext();)
			((DisposeListener) it.next()).handle(action, param, null, handler);
	}

	private List[] splitFileListeners(List listeners) {
		List fileListeners = new ArrayList();
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			DisposeListener listener = (DisposeListener) it.next();
			if (listener.isFileListener())
				fileListeners.add(listener);
		}
		return new List[] { listeners, fileListeners };
	}

	/**
	 * Copies the running dispose.jar into the install record folder; started from there it
	 * offers modify, repair and delete.
	 */
	protected void copyDisposeJarForModify() throws Exception {
		File jar = new File(DisposeData.getCurrentPath(), SharedAttr.DISPOSE_PRIMARY_JAR_NAME);
		File dest = new File(idata.getVariable("EIOXPACK_INFO_DIR"), SharedAttr.DISPOSE_PRIMARY_JAR_NAME);
		if (!jar.getCanonicalFile().equals(dest.getCanonicalFile()))
			IoHelper.copyFile(jar, dest);
	}
}
