/*
 * Builds a modal, non-resizable confirmation dialog from an icon, a wrapped read-only message and
 * buttons, all placed by pixel arithmetic on the message's longest line and its line count. The
 * constructor stores its arguments and runs init at once, which sizes the window, centers it on
 * the screen and wires the listeners. showConfirmDialog then blocks in setVisible until the window
 * is disposed, and returns the res field. The yes button stores YES_OPTION, while the no button,
 * closing the window and Escape store NO_OPTION. A button that gains focus becomes the root pane's
 * default button, so Enter presses it.
 */
package common.ui;

import common.data.I18nResource;
import common.util.OsVersion;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

public class DialogFactory extends JDialog implements FocusListener,
				ActionListener {
	/**
	 * The option, result and message constants have the same values as the matching JOptionPane
	 * constants, which is why main can pass JOptionPane values; NO_BUTTON_OPTION has no
	 * JOptionPane counterpart.
	 */
	public static final int DEFAULT_OPTION=-1;
	public static final int YES_NO_OPTION=0;
	public static final int YES_NO_CANCEL_OPTION=1;
	public static final int OK_CANCEL_OPTION=2;
	public static final int NO_BUTTON_OPTION=3;
	public static final int YES_OPTION=0;
	public static final int NO_OPTION=1;
	public static final int CANCEL_OPTION=2;
	public static final int OK_OPTION=0;
	public static final int CLOSED_OPTION=-1;
	public static final int ERROR_MESSAGE=0;
	public static final int INFORMATION_MESSAGE=1;
	public static final int WARNING_MESSAGE=2;
	public static final int QUESTION_MESSAGE=3;
	public static final int PLAIN_MESSAGE=-1;
	
	/**
	 * Result read by showConfirmDialog; it starts at 0, equal to YES_OPTION, until a button or the
	 * close handler overwrites it.
	 */
	private int res;
	private Component parentComponent;
	private String title;
	private JButton yesButton;
	private JButton noButton;
	private JPanel panel;
	private int optionType;
	private int messageType;
	private JTextArea info;
	private int buttonWidth=90;
	private int buttonHeight=25;
	/**
	 * Pixel layout constants: left margin before the icon, right padding, gap between icon and
	 * text (also the text's top offset), and the icon's square size.
	 */
	private static final int LEFT_SPACE=30;
	private static final int RIGHT_SPACE=50;
	private static final int ICON_SPACE=15;
	private static final int ICON_WIDTH=32;
	private int maxLineLength;
	private int lineCount;
	private I18nResource langpack;
	private int dialogWidth;
	private int dialogHeight;
	private Object message;
	
	private ImageIcon  warnPicture=null;
	
	
	/**
	 * All layout happens here through init, so langpack must be usable and message must be a
	 * String, because init casts it.
	 */
	public DialogFactory(
		Component parentComponent,
		String title,
		Object message,
		int messageType,
		int optionType,
		ImageIcon icon,
		I18nResource langpack)
		{
			this.parentComponent=parentComponent;
			this.title=title;
			this.optionType=optionType;
			this.messageType=messageType;
			warnPicture=icon;
			this.message = message; 
			this.langpack = langpack;
			init();
		}
		
		
	
	public int  showConfirmDialog()
	{
		
		// Because the dialog is modal, this call blocks until a handler disposes the window, so
		// res then holds the final choice.
		this.setVisible(true);
		return res;
	}
	
	
	/**
	 * Same layout as init, but with fixed English button labels, a fixed six pixels per character
	 * and no Linux peer step; main uses it.
	 */
	public void init1()
	{
		if(System.getProperty("java.version").indexOf("1.5")!=-1)
			this.setAlwaysOnTop(true);
		this.setResizable(false);
		setModal(true);

		addWindowListener(new WindowHandler());
		panel = new JPanel();

		// With a null layout, each component appears only where setBounds puts it, so the
		// arithmetic below is the whole layout.
		panel.setLayout(null);

		// insert dialog icon 
		JLabel picture=new JLabel(warnPicture);
		if(optionType==NO_BUTTON_OPTION)
			picture.setBounds(LEFT_SPACE,10,ICON_WIDTH,ICON_WIDTH);
		else
			picture.setBounds(LEFT_SPACE,15,ICON_WIDTH,ICON_WIDTH);
		panel.add(picture);

		// Yes button and No button 

		yesButton =  new JButton("yes");
		yesButton.setMnemonic(KeyEvent.VK_Y); 
		noButton =  new JButton("no");
		noButton.setMnemonic(KeyEvent.VK_N); 


		info= new JTextArea((String)message);
		info.setLineWrap(true);
		// JTextArea counts newline-separated lines, not wrapped rows; the added one reserves an
		// extra row of height.
		lineCount=info.getLineCount()+1;
		
		//計算最長的行長度
		// An empty message splits to one empty string, so maxLineLength is 0.
		String[] ss= info.getText().split("\n");
		maxLineLength=0;
		for(int i=0;i<ss.length;i++)
		{
			if(maxLineLength<ss[i].length())
				maxLineLength=ss[i].length();
		}
		info.setEditable(false);
		info.setWrapStyleWord(true);
		info.setOpaque(false);
		info.setFocusable(false);

		info.setBounds(LEFT_SPACE+picture.getWidth()+ICON_SPACE,ICON_SPACE,maxLineLength*6,20*lineCount);

		//疊代, 對話窗大小 + info長度決定
		if(maxLineLength>6)
			dialogWidth=(maxLineLength*6+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH);
		else
			dialogWidth=(maxLineLength*6+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH+RIGHT_SPACE);
		dialogHeight=(20+20*lineCount+80);
		this.setSize(dialogWidth,dialogHeight);
		this.setTitle(title);


		if(optionType==DEFAULT_OPTION)
		{
			yesButton.setBounds((dialogWidth-buttonWidth)/2,(dialogHeight-50)-buttonHeight,buttonWidth,buttonHeight);
			panel.add(info);
			panel.add(yesButton);
		}
		if(optionType==OK_CANCEL_OPTION)
		{
			yesButton.setBounds((dialogWidth/2)-buttonWidth-10,(dialogHeight-50)-buttonHeight,buttonWidth,buttonHeight);
			noButton.setBounds((dialogWidth/2)+10,(dialogHeight-50)-buttonHeight,buttonWidth,buttonHeight);

			panel.add(info);
			panel.add(yesButton);
			panel.add(noButton);
		}
		// for install warning/information 

		if(optionType==NO_BUTTON_OPTION)
		{
			this.setSize(dialogWidth,dialogHeight-55);
			this.setUndecorated(true);
			this.getRootPane().setBorder(new BevelBorder(BevelBorder.RAISED));
			panel.add(info);
		}
		yesButton.addFocusListener(this);
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		noButton.addFocusListener(this);


		Toolkit kit=Toolkit.getDefaultToolkit();
		Dimension dim=kit.getScreenSize();
		this.setLocation((dim.width-dialogWidth)/2,(dim.height-dialogHeight)/2);

		// add panel into the content pane 
		getContentPane().add(panel);

		panel.registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					new WindowHandler().windowClosing(null);
				}
			},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
	
	}


	
	
	public void init()
	{
		if(System.getProperty("java.version").indexOf("1.5")!=-1)
			this.setAlwaysOnTop(true);
		
		this.setResizable(false);
		setModal(true);

		addWindowListener(new WindowHandler());
		
		panel = new JPanel();

		panel.setLayout(null);

		// insert dialog icon 
		JLabel picture=new JLabel(warnPicture);
		if(optionType==NO_BUTTON_OPTION)
			picture.setBounds(LEFT_SPACE,10,ICON_WIDTH,ICON_WIDTH);
		else
			picture.setBounds(LEFT_SPACE,15,ICON_WIDTH,ICON_WIDTH);
		panel.add(picture);

		// Yes button and No button 

		yesButton =  new JButton(langpack.getString("installer.quit.yes"));
		yesButton.setMnemonic(KeyEvent.VK_Y); 
		noButton =  new JButton(langpack.getString("installer.quit.no"));
		noButton.setMnemonic(KeyEvent.VK_N); 


		info= new JTextArea((String)message);
		info.setLineWrap(true);
		lineCount=info.getLineCount()+1;
		
		//計算最長的行長度
		String[] ss= info.getText().split("\n");
		maxLineLength=0;
		for(int i=0;i<ss.length;i++)
		{
			if(maxLineLength<ss[i].length())
				maxLineLength=ss[i].length();
		}
		info.setEditable(false);
		info.setWrapStyleWord(true);
		info.setOpaque(false);
		info.setFocusable(false);
		
		// wider character cells when a Chinese or Japanese language pack is bundled
			if(DialogFactory.class.getResource("/i18nresources/langpacks/zh_CN.xml") != null
				|| DialogFactory.class.getResource("/i18nresources/langpacks/zh_TW.xml") != null){
				// Chinese packs get 12 pixels per character and 18 per line; messages of three
				// characters or fewer take the short-message width.
				info.setBounds(LEFT_SPACE+picture.getWidth()+ICON_SPACE,ICON_SPACE,maxLineLength*12,18*lineCount) ;
				if(maxLineLength>3)
					dialogWidth=(maxLineLength*12+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH);
				else
					dialogWidth=(maxLineLength*6+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH+RIGHT_SPACE);
			}	
			else{
				// Japanese packs use the same 12-pixel cells, also for short messages.
				if(DialogFactory.class.getResource("/i18nresources/langpacks/jap.xml") != null){
					info.setBounds(LEFT_SPACE+picture.getWidth()+ICON_SPACE,ICON_SPACE,maxLineLength*12,18*lineCount);
					if(maxLineLength>3)
						dialogWidth=(maxLineLength*12+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH);
					else
						dialogWidth=(maxLineLength*12+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH+RIGHT_SPACE);
				}
				else{
						// Default sizing uses 6 pixels per character and 20 per line. For main's
						// message, 34 characters on one line give lineCount 2, text bounds
						// 77,15,204,40 and dialogWidth 204+30+50+15+32 = 331. Six characters or
						// fewer add another RIGHT_SPACE, so an empty message yields 177.
						info.setBounds(LEFT_SPACE+picture.getWidth()+ICON_SPACE,ICON_SPACE,maxLineLength*6,20*lineCount);
					if(maxLineLength>6)
						dialogWidth=(maxLineLength*6+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH);
					else
						dialogWidth=(maxLineLength*6+LEFT_SPACE+RIGHT_SPACE+ICON_SPACE+ICON_WIDTH+RIGHT_SPACE);
				}		
				
			}	
		// Height adds 20 per line to fixed padding: lineCount 2 gives 20+40+80 = 140.
		dialogHeight=(20+20*lineCount+80);
		this.setSize(dialogWidth,dialogHeight);
		this.setTitle(title);


		if(optionType==DEFAULT_OPTION)
		{
			// The single button is centered horizontally with its top 75 pixels above the window
			// bottom: x=(331-90)/2=120, y=140-50-25=65.
			yesButton.setBounds((dialogWidth-buttonWidth)/2,(dialogHeight-50)-buttonHeight,buttonWidth,buttonHeight);
			panel.add(info);
			panel.add(yesButton);
		}
		if(optionType==OK_CANCEL_OPTION)
		{
			// Two buttons sit 10 pixels either side of the center: for width 331, yes is at
			// x=165-100=65 and no at x=175.
			yesButton.setBounds((dialogWidth/2)-buttonWidth-10,(dialogHeight-50)-buttonHeight,buttonWidth,buttonHeight);
			noButton.setBounds((dialogWidth/2)+10,(dialogHeight-50)-buttonHeight,buttonWidth,buttonHeight);

			panel.add(info);
			panel.add(yesButton);
			panel.add(noButton);
		}
		// for install warning/information 

		if(optionType==NO_BUTTON_OPTION)
		{
			// The bottom 55 pixels, where buttons would go, are cut, and the title bar is replaced
			// by a raised bevel border; the icon sits at y=10 instead of 15 in this mode.
			this.setSize(dialogWidth,dialogHeight-55);
			this.setUndecorated(true);
			this.getRootPane().setBorder(new BevelBorder(BevelBorder.RAISED));
			panel.add(info);
		}
		// Listeners go on both buttons, whichever ones were added to the panel.
		yesButton.addFocusListener(this);
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		noButton.addFocusListener(this);


		Toolkit kit=Toolkit.getDefaultToolkit();
		Dimension dim=kit.getScreenSize();
		// Centers on the screen; a 331 by 140 window on a 1920 by 1080 screen gets its corner at
		// 794,470.
		this.setLocation((dim.width-dialogWidth)/2,(dim.height-dialogHeight)/2);

		// add panel into the content pane 
		getContentPane().add(panel);
		// Escape anywhere in the window runs the close handler, storing NO_OPTION and disposing;
		// passing null works because the handler ignores its event.
		panel.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				new WindowHandler().windowClosing(null);
			}
		},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// On Linux, while the dialog is still hidden, its native peer is released; a later
		// setVisible creates it again.
		if (OsVersion.IS_LINUX) {
			if(!isVisible()) {
				removeNotify();
			}
		}
	}
	/**
	 * Closing the window counts as a no answer.
	 */
	public class WindowHandler extends WindowAdapter
	{
		public void windowClosing(WindowEvent e) 
		{
			res=NO_OPTION;                
			dispose();
		}
	}

	public void focusGained(FocusEvent e)
	{
		// Only the two buttons register this listener, so focus decides which one Enter activates.
		Object o=e.getSource();
		if(o==yesButton)
		{
			getRootPane().setDefaultButton(yesButton);
		}
		else if(o==noButton)
		{
			getRootPane().setDefaultButton(noButton);
		}
	}
	public void focusLost(FocusEvent e)
	{}

	public void actionPerformed(ActionEvent e)
	{
		// Each press records its answer and disposes the dialog, which releases the blocked
		// showConfirmDialog call.
		Object o=e.getSource();
		if(o==yesButton)
		{
			res=YES_OPTION;
			dispose();
		}
		else if(o==noButton)
		{
			res=NO_OPTION;
			dispose();
		}
	}
	
	
	public static void main(String args[]) throws Exception
	{
		// Demonstration: builds an OK/cancel dialog with no icon from the English pack, then runs
		// init1's layout before showing it.
		DialogFactory dialog=new DialogFactory(null,"installer.warning","Configuring system. Please wait...",
					JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
					new I18nResource(DialogFactory.class.getResourceAsStream("/i18nresources/langpacks/eng.xml")));
		dialog.init1();
		dialog.showConfirmDialog();
	}
	
}
