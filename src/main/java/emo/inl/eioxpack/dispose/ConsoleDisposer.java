/*
 * Runs the install in the console. The constructor fills ConsoleDisposeData through
 * DisposerBase.initData, then runs a ConsolePacksDisposer thread and waits for it. It exits the
 * program with code 0 when that thread ends. The other methods supply the console's language pack,
 * font and version-check steps.
 */
package emo.inl.eioxpack.dispose;

import common.appsole.IVersionChecker;
import common.appsole.UserConfigInfo;
import common.data.ConsoleDisposeData;
import common.data.I18nResource;
import common.system.Housekeeper;
import common.util.Log;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * 控制台安装: 与图形安装读取相同的数据, 然后在控制台中运行ConsolePacksDisposer
 */
public class ConsoleDisposer extends DisposerBase {
	private ConsoleDisposeData disposedata = new ConsoleDisposeData();

	public ConsoleDisposer() throws Exception {
		super.initData(disposedata);
		ConsolePacksDisposer disposer = new ConsolePacksDisposer(disposedata);
		disposer.start();
		// join blocks, so shutDown runs only after the console install finishes.
		disposer.join();
		Housekeeper.getInstance().shutDown(0);
	}

	/** the first language pack of guidata.info, as the GUI takes it */
	void loadLangPack() {
		try {
			ObjectInputStream objIn = new ObjectInputStream(ConsoleDisposer.class.getResourceAsStream("/guidata.info"));
			// The first object in guidata.info is skipped; the second is the list of language pack
			// names.
			objIn.readObject();
			List langpackNames = (List) objIn.readObject();
			objIn.close();
			// Always the first pack. An empty list or missing resource throws, and that is only
			// printed, leaving langpackMap as it was.
			String selectedPack = (String) langpackNames.get(0);
			disposedata.localeName = selectedPack;
			UserConfigInfo.language = selectedPack;
			disposedata.setVariable("ISO3_LANG", selectedPack);
			InputStream in = getClass().getResourceAsStream("/i18nresources/langpacks/" + selectedPack + ".xml");
			disposedata.langpackMap = new I18nResource(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** the console has no fonts to set */
	void initFonts() {
	}

	void checkVerionInfo() {
		try {
			// The checker class is found by name, e.g. app name "EIOffice" loads
			// common.appsole.EIOfficeVersionChecker.
			IVersionChecker vchecker = (IVersionChecker) Class.forName("common.appsole." + disposedata.info.getAppName() + "VersionChecker").newInstance();
			vchecker.init(disposedata);
			vchecker.doVesionChecker();
		} catch (Exception e) {
			Log.writelog(e.getMessage());
			e.printStackTrace();
			// Any failure to load, create or run the checker ends the program with code -1.
			Housekeeper.getInstance().shutDown(-1);
		}
	}
}
