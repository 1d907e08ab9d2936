/*
 * Shows three check boxes, each ticked by default, for the Office and RTF file associations and
 * the shortcut. The panel acts on none of them itself; it only exposes them through getters for
 * the panel that reads the choices.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.ui.LabelFactory;
import common.util.DefaultFont;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * 选项面板: 关联MS Office文件, 关联RTF文件, 创建快捷方式; FinishPanel 读取这些选择
 */
public class OptionPanel extends EioxPanel {
	private JCheckBox msCheckbox;

	private JCheckBox rtfCheckbox;

	private JCheckBox shortcutsCheckbox;

	public OptionPanel(DisposerFrame parent, GUIDisposeData idata) {
		super(parent, idata);
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

		JLabel infoLabel = LabelFactory.create(parent.langpack.getString("OptionPanel.info"));
		infoLabel.setBounds(60, 120, 500, 30);
		add(infoLabel);
		msCheckbox = createCheckbox("OptionPanel.ms", 160);
		rtfCheckbox = createCheckbox("OptionPanel.rtf", 195);
		shortcutsCheckbox = createCheckbox("OptionPanel.shortcuts", 230);
	}

	private JCheckBox createCheckbox(String key, int y) {
		// A new box starts ticked, so each option is on unless the user clears it.
		JCheckBox box = new JCheckBox(parent.langpack.getString(key), true);
		if (DefaultFont.getFont() != null)
			box.setFont(DefaultFont.getFont());
		// Boxes share the label's x of 60 and are placed 35 pixels apart by the y each caller
		// passes.
		box.setBounds(60, y, 500, 25);
		add(box);
		return box;
	}

	public JCheckBox getMsCheckbox() {
		return msCheckbox;
	}

	public JCheckBox getRtfCheckbox() {
		return rtfCheckbox;
	}

	public JCheckBox getShortcutsCheckbox() {
		return shortcutsCheckbox;
	}
}
