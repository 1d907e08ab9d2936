package emo.inl.eioxpack;

import emo.inl.eioxpack.dispose.Disposer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper run in the wizard's own JVM: starts the program as Disposer.main does without
 * arguments, then does the steps given, as a user would:
 * click:TEXT (an enabled button, dialogs first), tick:PACK / untick:PACK (the packs table),
 * type:TEXT (the first editable text field, dialogs first), wait:TEXT (shown somewhere).
 * The program ends itself; a step that cannot be done within a minute ends the JVM with 97.
 */
public class WizardDriver {
	private static Object found;

	public static void main(String[] args) throws Exception {
		new Thread() {
			public void run() {
				Disposer.main(new String[0]);
			}
		}.start();
		for (int i = 0; i < args.length; i++) {
			final String step = args[i];
			long end = System.currentTimeMillis() + 60000;
			while (!tryStep(step)) {
				if (System.currentTimeMillis() > end) {
					System.out.println("step not done: " + step + "\nshown: " + shown());
					System.exit(97);
				}
				Thread.sleep(100);
			}
			System.out.println("done: " + step);
		}
		Thread.sleep(60000);
		System.out.println("the program did not end; shown: " + shown());
		System.exit(98);
	}

	private static boolean tryStep(final String step) throws Exception {
		final String kind = step.substring(0, step.indexOf(':'));
		final String text = step.substring(step.indexOf(':') + 1);
		found = null;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List all = components();
				for (int i = 0; i < all.size() && found == null; i++) {
					Component c = (Component) all.get(i);
					if (kind.equals("click") && c instanceof AbstractButton && c.isEnabled()
							&& text.equals(((AbstractButton) c).getText()))
						found = c;
					else if (kind.equals("type") && c instanceof JTextField && ((JTextField) c).isEditable())
						found = c;
					else if (kind.endsWith("tick") && c instanceof JTable)
						found = c;
					else if (kind.equals("wait") && text.equals(text(c)))
						found = c;
				}
				if (found instanceof AbstractButton) {
					// later: a click that opens a modal dialog returns only when it closes
					final AbstractButton button = (AbstractButton) found;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							button.doClick();
						}
					});
				} else if (found instanceof JTextField) {
					((JTextField) found).setText(text);
				} else if (found instanceof JTable) {
					JTable table = (JTable) found;
					found = null;
					for (int row = 0; row < table.getRowCount(); row++) {
						if (text.equals(table.getValueAt(row, 1))) {
							table.setValueAt(Boolean.valueOf(kind.equals("tick")), row, 0);
							found = table;
						}
					}
				}
			}
		});
		return found != null;
	}

	/** the showing components, those of the dialogs first */
	private static List components() {
		List result = new ArrayList();
		Window[] windows = Window.getWindows();
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isShowing() && (windows[i] instanceof Dialog) == (pass == 0))
					collect(windows[i], result);
			}
		}
		return result;
	}

	private static void collect(Component c, List result) {
		if (!c.isShowing())
			return;
		result.add(c);
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++)
				collect(children[i], result);
		}
	}

	private static String text(Component c) {
		if (c instanceof JLabel)
			return ((JLabel) c).getText();
		if (c instanceof AbstractButton)
			return ((AbstractButton) c).getText();
		if (c instanceof JTextComponent)
			return ((JTextComponent) c).getText();
		return null;
	}

	private static String shown() throws Exception {
		final List texts = new ArrayList();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List all = components();
				for (int i = 0; i < all.size(); i++) {
					String t = text((Component) all.get(i));
					if (t != null && t.trim().length() > 0)
						texts.add(t);
				}
			}
		});
		return texts.toString();
	}
}
