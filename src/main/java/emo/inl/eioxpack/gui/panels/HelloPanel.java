/*
 * Welcome panel: it draws a background image and lays the localized welcome text over it in a
 * read-only, word-wrapping, transparent area. Because it is always validated, the user can move
 * straight on.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.ui.TextAreaFactory;
import common.util.Log;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/** The welcome panel. */
public class HelloPanel extends EioxPanel {
	private JTextArea welcomeInfo;

	/** The constructor. */
	public HelloPanel(DisposerFrame parent, GUIDisposeData idata) {

		// 调用父类的属性
		super(parent, idata);
		// With a null layout, the background and text area are placed only by their setBounds
		// calls.
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

		// 初始化UI
		// load/create the background image
		ImageIcon backgroundImage = null;
		// The ".png" name is tried first, then the bare name; on failure the message is logged,
		// the trace is printed, and a null icon goes to LabelFactory.
		try {
			ResourceManager rm = ResourceManager.getInstance();
			try {
				backgroundImage = rm.getImageIconResource("Installer.image.1.png");
			} catch (Exception e) {
				backgroundImage = rm.getImageIconResource("Installer.image.1");
			}
		} catch (Exception e) {
			Log.writelog(e.getMessage());
			e.printStackTrace();
		}
		JLabel backgroundLabel = LabelFactory.create(backgroundImage);
		backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
		add(backgroundLabel);

		// allocate the components
		String welcomeText = parent.langpack.getString("HelloPanel.welcome");
		welcomeInfo = TextAreaFactory.create(welcomeText);
		welcomeInfo.setLineWrap(true);
		welcomeInfo.setFocusable(false);
		welcomeInfo.setEditable(false);
		welcomeInfo.setWrapStyleWord(true);
		welcomeInfo.setOpaque(false);
		welcomeInfo.setBounds(295, 160, 280, 100);
		// The text goes onto the background label so that it draws over the image.
		backgroundLabel.add(welcomeInfo);
	}

	/**
	 * Always true, since there is nothing here the user must fill in.
	 */
	public boolean isValidated() {
		return true;
	}

}
