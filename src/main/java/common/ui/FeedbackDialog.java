package common.ui;

import common.data.DisposeData;
import common.data.I18nResource;

import javax.swing.JOptionPane;

/**
 * Asks what to do with the copy installed already: remove it, or quit.
 */
public class FeedbackDialog {

	/** 0 remove the installed copy, 1 quit; closing the dialog counts as quit */
	public static int showFeedbackDialog(DisposeData idata) {
		I18nResource langpack = idata.langpackMap;
		Object[] options = { langpack.getString("FeedbackDialog.remove"), langpack.getString("FeedbackDialog.quit") };
		int res = JOptionPane.showOptionDialog(null, langpack.getString("installer.hasInstalled.warning"),
				langpack.getString("installer.warning"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		return res == 0 ? 0 : 1;
	}
}
