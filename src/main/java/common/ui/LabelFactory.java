/*
 * Builds JLabels through the three-argument create, which the shorter overloads call. Icon-only
 * labels are centred and text labels are leading.
 */
package common.ui;

import common.util.DefaultFont;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Labels in the default font.
 */
public class LabelFactory {

	public static JLabel create(Icon image) {
		return create(null, image, JLabel.CENTER);
	}

	public static JLabel create(String text) {
		return create(text, null, JLabel.LEADING);
	}

	public static JLabel create(String text, int horizontalAlignment) {
		return create(text, null, horizontalAlignment);
	}

	public static JLabel create(String text, Icon image, int horizontalAlignment) {
		JLabel label = new JLabel(text, image, horizontalAlignment);
		// The font is set only when DefaultFont has one; otherwise the look-and-feel font stays.
		if (DefaultFont.getFont() != null)
			label.setFont(DefaultFont.getFont());
		return label;
	}
}
