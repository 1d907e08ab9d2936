/*
 * Creates a JTextArea with the text, in DefaultFont's font when it has one, else in the Swing
 * default.
 */
package common.ui;

import common.util.DefaultFont;

import javax.swing.JTextArea;

/**
 * Text areas in the default font.
 */
public class TextAreaFactory {

	public static JTextArea create(String text) {
		JTextArea area = new JTextArea(text);
		if (DefaultFont.getFont() != null)
			area.setFont(DefaultFont.getFont());
		return area;
	}
}
