package common.ui;

import common.util.DefaultFont;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Buttons in the default font that highlight under the pointer.
 */
public class ButtonFactory {

	public static JButton createButton(String text, Color highlightColor) {
		JButton button = new HighlightJButton(text, highlightColor);
		if (DefaultFont.getFont() != null)
			button.setFont(DefaultFont.getFont());
		return button;
	}
}
