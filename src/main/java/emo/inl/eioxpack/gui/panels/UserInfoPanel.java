/*
 * Shows two text fields, for user name and company, under an info label on a null layout. The
 * panel does no validation; other code reads the text through the getters.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.ui.LabelFactory;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 用户信息面板: 用户名和公司名, TargetPanel 将其存入 UserConfigInfo
 */
public class UserInfoPanel extends EioxPanel {
	/**
	 * The fields are created at declaration, so they exist before the constructor places them, and
	 * the getters never return null.
	 */
	private JTextField userTextField = new JTextField();

	private JTextField companyTextField = new JTextField();

	public UserInfoPanel(DisposerFrame parent, GUIDisposeData idata) {
		super(parent, idata);
		setLayout(null);
		setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

		JLabel infoLabel = LabelFactory.create(parent.langpack.getString("UserInfoPanel.info"));
		infoLabel.setBounds(60, 120, 500, 30);
		add(infoLabel);
		JLabel userLabel = LabelFactory.create(parent.langpack.getString("UserInfoPanel.user"));
		userLabel.setBounds(60, 170, 150, 25);
		add(userLabel);
		userTextField.setBounds(220, 170, 300, 25);
		add(userTextField);
		JLabel companyLabel = LabelFactory.create(parent.langpack.getString("UserInfoPanel.company"));
		companyLabel.setBounds(60, 210, 150, 25);
		add(companyLabel);
		companyTextField.setBounds(220, 210, 300, 25);
		add(companyTextField);
	}

	public JTextField getUserTextField() {
		return userTextField;
	}

	public JTextField getCompanyTextField() {
		return companyTextField;
	}
}
