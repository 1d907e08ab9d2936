/*
 * A JButton that sets its background to a highlight color while the mouse is over it, and back to
 * its construction-time color when the mouse leaves, both only while enabled.
 */
package common.ui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class HighlightJButton extends JButton
{
	
	protected Color highlightColor;
	protected Color defaultColor;
	
	HighlightJButton(Icon icon, Color highlightColor)
	{
		super(icon);
		initButton(highlightColor);
	}
	
	HighlightJButton(String text, Color highlightColor)
	{
		super(text);
		initButton(highlightColor);
	}
	
	HighlightJButton(String text, Icon icon, Color highlightColor)
	{
		super(text, icon);
		initButton(highlightColor);
	}
	
	HighlightJButton(Action a, Color highlightColor)
	{
		super(a);
		initButton(highlightColor);
	}
	
	protected void initButton(Color highlightColor)
	{
		this.highlightColor = highlightColor;
		// defaultColor is captured once here, so reset and mouse exit undo later background
		// changes.
		this.defaultColor = getBackground();
		addMouseListener(new MouseHandler());
	}
	
	public void setEnabled(boolean b)
	{
		// Restoring the default first keeps a button disabled under the cursor from staying
		// highlighted.
		reset();
		super.setEnabled(b);
	}
	
	protected void reset()
	{
		setBackground(defaultColor);
	}
	
	private class MouseHandler extends MouseAdapter
	{
		MouseHandler()
		{
			super();
		}
		
		public void mouseEntered(MouseEvent e)
		{
			if(isEnabled())
			{
				setBackground(highlightColor);
			}
		}
		
		public void mouseExited(MouseEvent e)
		{
			if(isEnabled())
			{
				setBackground(defaultColor);
			}
		}
	}  
}
