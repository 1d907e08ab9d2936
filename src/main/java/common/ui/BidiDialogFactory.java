package common.ui;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The right-to-left yes/no dialog, for the Arabic and Uighur language packs. Its buttons carry the
 * OptionPane yes/no texts of the language pack.
 */
public class BidiDialogFactory {
	private JOptionPane pane;

	private JDialog dialog;

	/** optionType is the two-button type DialogFactory takes; the buttons are yes and no */
	public BidiDialogFactory(Component parentComponent, String title, Object message,
			int messageType, int optionType, ImageIcon icon) {
		pane = new JOptionPane(message, messageType, JOptionPane.YES_NO_OPTION, icon);
		pane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		dialog = pane.createDialog(parentComponent, title);
		dialog.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	}

	/** 0 yes, 1 no; closing the dialog counts as no */
	public int showConfirmDialog() {
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		return (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION)
				? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
	}
}
