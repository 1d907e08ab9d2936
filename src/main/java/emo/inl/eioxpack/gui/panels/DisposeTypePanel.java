/*
 * Lets the user pick one of three modes with radio buttons. A new install offers typical, minimal
 * or custom, and an existing install offers modify, repair or delete. On Next it stores the choice
 * in the static SharedAttr.disposeMode and tells the frame whether to pass over the packs panel.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.ui.LabelFactory;
import common.util.DefaultFont;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * 选择安装类型: 新安装时为典型/最小/自定义, 已安装时为修改/修复/删除
 */
public class DisposeTypePanel extends EioxPanel {
	private JRadioButton[] buttons;

	private int[] modes;

	public DisposeTypePanel(DisposerFrame parent, GUIDisposeData idata) {
		super(parent, idata);
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

		String[] keys;
		if (idata.isNewInstallMode()) {
			keys = new String[] { "typical", "minimal", "custom" };
			// modes is parallel to keys and buttons: button i selects modes[i].
			modes = new int[] { SharedAttr.NEW_INSTALL_TYPICAL_MODE, SharedAttr.NEW_INSTALL_MINIMAL_MODE,
					SharedAttr.NEW_INSTALL_CUSTOM_MODE };
		} else {
			keys = new String[] { "modify", "repair", "delete" };
			modes = new int[] { SharedAttr.DISPOSE_MODE_MODIFY, SharedAttr.DISPOSE_MODE_REPAIR,
					SharedAttr.DISPOSE_MODE_DELETE };
		}
		JLabel infoLabel = LabelFactory.create(getI18nStringForClass("info", "DisposeTypePanel"));
		infoLabel.setBounds(60, 120, 500, 30);
		add(infoLabel);
		ButtonGroup group = new ButtonGroup();
		buttons = new JRadioButton[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// The first option starts selected, so one mode is always chosen in the group.
			buttons[i] = new JRadioButton(getI18nStringForClass(keys[i], "DisposeTypePanel"), i == 0);
			if (DefaultFont.getFont() != null)
				buttons[i].setFont(DefaultFont.getFont());
			// The buttons stack 35 pixels apart, at y = 165, 200 and 235.
			buttons[i].setBounds(80, 165 + 35 * i, 480, 25);
			group.add(buttons[i]);
			add(buttons[i]);
		}
	}

	/** sets the chosen mode; the packs panel is shown only for custom and modify */
	public boolean isValidated() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isSelected())
				SharedAttr.disposeMode = modes[i];
		}
		// For typical, minimal, repair and delete the packs panel is passed over; custom and
		// modify show it.
		parent.skipPanelFlag = SharedAttr.disposeMode != SharedAttr.NEW_INSTALL_CUSTOM_MODE
				&& SharedAttr.disposeMode != SharedAttr.DISPOSE_MODE_MODIFY;
		return true;
	}
}
