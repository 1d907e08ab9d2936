/*
 * Lets the user choose the installation directory and checks it before the installer moves on. The
 * constructor shows the current install path from idata in a read-only area, dirArea, next to a
 * Browse button. dirArea is the only holder of the path while the panel is open: actionPerformed
 * writes a chosen path into it, and getPath and setPath read and write it. isValidated copies it
 * into idata only after validated accepts it. panelActivate copies the user and company names from
 * the previous panel into the shared user-configuration instance.
 */
package emo.inl.eioxpack.gui.panels;

import common.appsole.UserConfigInfo;
import common.data.GUIDisposeData;
import common.data.SharedAttr;
import common.ui.ButtonFactory;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.util.DefaultFont;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsVersion;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.EioxPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import net.n3.nanoxml.XMLElement;

public class TargetPanel extends EioxPanel implements FocusListener, ActionListener
{

  private JButton browseButton;
  /**
   * Kept as DisposerFrame so the panel can reach the langpack, the title and the navigation
   * buttons.
   */
  private DisposerFrame parent;
  private JTextArea dirArea;
  private JLabel backgroundLabel;
  /**
   * textFiled, okBtn and textFieldKeyListener are set only while a Java 1.5 file chooser is being
   * prepared. They are cleared after each dialog closes.
   */
  JTextField textFiled;
  JButton okBtn;
  KeyListener textFieldKeyListener;

  protected static String defaultInstallDir = null;
  /* 获取用户信息实例*/
  UserConfigInfo userInfo = UserConfigInfo.getInstance();

  public TargetPanel(DisposerFrame parent, GUIDisposeData idata)
  {

    // The super call must come first. Only then can this.parent be assigned for the rest of the
    // constructor.
    super(parent, idata);
    this.parent = parent;

    setLayout(null);
    setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());

    ImageIcon backgroundImage = null;
    try
    {
      ResourceManager rm = ResourceManager.getInstance();
      try
      {
        backgroundImage = rm.getImageIconResource("Installer.image.4.png");
      }
      catch(Exception e)
      {
        // 有可能是GIF, 需要去除.png后缀
        backgroundImage = rm.getImageIconResource("Installer.image.4");
      }
    }
    catch(Exception e)
    {
      Log.writelog(e.getMessage());
      e.printStackTrace();
    }
    backgroundLabel = LabelFactory.create(backgroundImage);
    backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
    add(backgroundLabel);

    // The label.
    JLabel infoLabel = LabelFactory.create(
            parent.langpack.getString("TargetPanel.info"), SwingConstants.TRAILING);
    infoLabel.setBounds(220, 160, 290, 30);
    // And show it.
    infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
    backgroundLabel.add(infoLabel);

    // Starts from the install path already held in idata, so returning to this panel shows the
    // last accepted value.
    String path = idata.getInstallPath();
    dirArea = createDirArea(
            parent.langpack.getString("TargetPanel.dirinfo"));
    dirArea.setText(path);

    // The button uses the installer's highlight color. This panel handles both its clicks and its
    // focus changes, and Alt+R activates it.
    browseButton = ButtonFactory.createButton(parent.langpack.getString("TargetPanel.browse"),
            idata.getButtonsHColor());
    browseButton.setFont(DefaultFont.getFont());
    browseButton.setBounds(480, 170, 95, 22);
    browseButton.addActionListener(this);
    browseButton.addFocusListener(this);
    browseButton.setMnemonic('R');
    backgroundLabel.add(browseButton);
    backgroundLabel.add(dirArea);
  }

  /**
   * Builds the read-only, wrapping, etched titled box that displays the path, with fixed bounds.
   * The caller adds it to backgroundLabel.
   */
  protected JTextArea createDirArea(String msgid)
  {
    JTextArea area = new JTextArea();
    area.setAlignmentX(LEFT_ALIGNMENT);
    area.setEditable(false);
    area.setOpaque(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setFont(DefaultFont.getFont());
    Border etchedBorder = BorderFactory.createEtchedBorder();
    TitledBorder description = BorderFactory.createTitledBorder(
            etchedBorder, parent.langpack.getString(msgid));
    area.setBorder(description);
    area.setBounds(220, 205, 360, 50);

    return area;
  }

  /**
   * Opens the chooser for Browse clicks. Any other action event goes to the parent frame when the
   * frame is an ActionListener.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == browseButton)
    {
      // Strip a trailing "(C)" accelerator from the chooser's cancel button text
      String cancelButtonText = (String) UIManager.get("FileChooser.cancelButtonText");

      // The match is case-insensitive and drops the last three characters, so "Cancel(C)" becomes
      // "Cancel". UIManager.put changes the global default, so later choosers show the shortened
      // text as well.
      if (cancelButtonText.toLowerCase().indexOf("(c)") != -1)
      {
        UIManager.put("FileChooser.cancelButtonText",
                cancelButtonText.substring(0, cancelButtonText.length() - 3));
      }


      //General actions
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(this.parent.installTitle);
      if (OsVersion.IS_LINUX)
      {
        // Opens in the folder above the "/Evermore" segment, so "/opt/Evermore/EIOffice" starts at
        // "/opt". If that folder is missing, the chooser starts at /usr/local.
        File selectpath = new File(dirArea.getText().substring(0, dirArea.getText().lastIndexOf("/Evermore")));
        if (selectpath.exists())
        {
          fc.setCurrentDirectory(selectpath);
        }
        else
        {
          fc.setCurrentDirectory(new File("/usr/local"));
        }
      }
      if (OsVersion.IS_WINDOWS)
      {
        // Opens in the folder above the last path element, so "C:\Program Files\Evermore\EIOffice"
        // starts at "C:\Program Files\Evermore".
        fc.setCurrentDirectory(new File(dirArea.getText().substring(0, dirArea.getText().lastIndexOf("\\"))));
      }
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

      // Java 1.5 chooser: disable OK while the name field is empty and hide the file type controls
      if (System.getProperty("java.version").indexOf("1.5") != -1)
      {
        // Reaches the chooser's inner panels by position: the approve button is the first child of
        // the fourth child of the fourth top-level child. The file-type controls are the first two
        // children of that panel's third child.
        Component co[] = fc.getComponents();

        Component components[] = ((JPanel) co[3]).getComponents();

        Component butt[]  = ((JPanel) components[3]).getComponents();
        
        if (okBtn == null)
        {
          okBtn = (JButton) butt[0];
        }
        
        if (textFiled == null)
        {
          // Walks the chooser's panels depth-first and keeps the first text field found.
          findComp(co);
        }
        
        if (textFiled != null)
        {
          textFieldKeyListener = new KeyListener()
          {

            public void keyTyped(KeyEvent e)
            {
            }

            public void keyPressed(KeyEvent e)
            {
            }

            // Enables the approve button only while the name field holds text.
            public void keyReleased(KeyEvent e)
            {
              if (textFiled.getText().length() == 0)
              {
                okBtn.setEnabled(false);
              }
              else
              {
                okBtn.setEnabled(true);
              }
            }
          };
          textFiled.addKeyListener(textFieldKeyListener);
        }
        
        Component components1[] = ((JPanel) co[3]).getComponents();
        Component fileTypeComponents[] = ((JPanel) components1[2]).getComponents();
        fileTypeComponents[0].setVisible(false);
        fileTypeComponents[1].setVisible(false);

      }

      // The approve button carries the langpack "TargetPanel.select" text. Both approval and
      // cancel fall through to the cleanup below.
      int returnVal = fc.showDialog(this, this.parent.langpack.getString("TargetPanel.select"));

      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        String path = fc.getSelectedFile().getAbsolutePath();
        // Append "Evermore" and the application folder unless already present

        if (!path.endsWith("Evermore".concat(File.separator).concat(idata.info.getAppName())))
        {
          // With app name "EIOffice" and separator "/": choosing "/opt" yields
          // "/opt/Evermore/EIOffice". Choosing "/opt/Evermore" yields the same path, and
          // "/opt/Evermore/EIOffice" is kept as is.
          if (path.endsWith("Evermore"))
          {
            path = path.concat(File.separator).concat(idata.info.getAppName());
          }
          else
          {
            path = path.concat(File.separator).concat("Evermore").concat(File.separator).concat(idata.info.getAppName());
          }
        }
        // For EIOPerson, the result is rebuilt from the raw selection and uses the folder name
        // "EIOffice". For example, "/opt" becomes "/opt/Evermore/EIOffice".
        if (idata.info.getAppName().equals("EIOPerson"))
        {
          path = fc.getSelectedFile().getAbsolutePath();
          if (path.endsWith("Evermore"))
          {
            path = path.concat(File.separator).concat("EIOffice");
          }
          else
          {
            path = path.concat(File.separator).concat("Evermore").concat(File.separator).concat("EIOffice");
          }
        }
        dirArea.setText(path);
        // After a choice, focus and the default button move to Next, so Enter continues the
        // install.
        parent.getNextButton().requestFocus();
        parent.getRootPane().setDefaultButton(parent.getNextButton());
      }

      // Runs after every dialog, so the next Browse click looks up the fields of its own new
      // chooser.
      if (textFiled != null)
      {
        textFiled.removeKeyListener(textFieldKeyListener);
        textFieldKeyListener = null;
        textFiled = null;
        okBtn = null;
      }
    }
    else if (parent instanceof ActionListener)
    {
      ((ActionListener) parent).actionPerformed(e);
    }
  }

  /**
   * Recursion only descends into JPanel children. Once textFiled is set, the checks at method
   * entry and in each loop pass stop every level of recursion.
   */
  void findComp(Component[] comp)
  {
    if (textFiled != null)
    {
      return;
    }
    for (int i = 0; i < comp.length; i++)
    {
      if (textFiled != null)
      {
        return;
      }
      if (comp[i] instanceof JPanel)
      {
        Component co[] = ((JPanel) comp[i]).getComponents();
        findComp(co);
      }
      else if (comp[i] instanceof JTextField)
      {
        textFiled = (JTextField) comp[i];
      }
    }
  }

  public String getPath()
  {
    return (dirArea.getText());
  }

  public void setPath(String path)
  {
    dirArea.setText(path);
  }

  /**
   * Every app other than EIOffice is switched to typical new-install mode. Every app other than
   * EIOPerson requires the previous panel to be a UserInfoPanel, since its text fields are read
   * here.
   */
  public void panelActivate()
  {
    if (!idata.info.getAppName().equals("EIOffice"))
    {
      SharedAttr.disposeMode = SharedAttr.NEW_INSTALL_TYPICAL_MODE;
    }
    if (!idata.info.getAppName().equals("EIOPerson"))
    {
      UserInfoPanel user = (UserInfoPanel) idata.getPrePanel();
      userInfo.setUserName(user.getUserTextField().getText());
      userInfo.setCompanyName(user.getCompanyTextField().getText());
    }
    
    super.panelActivate();
    // Sets the Tab order Quit, then Browse, then Previous, and makes Next the default button with
    // focus.
    parent.getQuitButton().setNextFocusableComponent(browseButton);
    browseButton.setNextFocusableComponent(parent.getPrevButton());
    parent.getRootPane().setDefaultButton(parent.getNextButton());
    parent.getNextButton().requestFocus();
  }

  /**
   * The path is stored in idata only when validated accepts it.
   */
  public boolean isValidated()
  {
    if (!validated())
    {
      return (false);
    }
    idata.setInstallPath(getPath());
    return (true);
  }

  /**
   * Checks run in order: on Linux a path containing a space is rejected, then the path must be
   * writable, then any path containing "/root" needs a Yes answer. The first check that fails ends
   * validation.
   */
  public boolean validated()
  {
    String chosenPath = getPath();
    boolean ok = true;
    // Under Linux, reject paths containing spaces

    if ((OsVersion.IS_LINUX) && (chosenPath.indexOf(" ") != -1))
    {
      emitError(parent.langpack.getString("installer.error"), parent.langpack.getString("TargetPanel.errordir"));
      return (false);
    }

    // Verify write permissions
    if (!isWriteable())
    {
      emitError(parent.langpack.getString("installer.error"), getI18nStringForClass("notwritable", "TargetPanel"));
      return (false);
    }

    // 用户选择的目标目录为/root时，给出一个提示
    if (chosenPath.contains("/root"))
    {
      int answer = askQuestion(parent.langpack.getString("installer.warning"), parent.langpack.getString("TargetPanel.rootPathWarning"), 37);
      if (answer != ANSWER_YES)
      {
        return (false);
      }
    }
    return (ok);
  }

  public void makeXMLData(XMLElement panelRoot)
  {
  }

  public boolean isWriteable()
  {
    // When IoHelper finds no directory to test, the path counts as not writable.
    File existParent = IoHelper.existingParent(new File(getPath()));
    if (existParent == null)
    {
      return (false);
    }
    if (OsVersion.IS_WINDOWS)
    {
      try
      {
        // On Windows, writability is proven by creating a temporary file in that directory. The
        // file is deleted when the JVM exits, and an IOException is logged and counts as not
        // writable. Other systems use File.canWrite.
        File tmpFile = File.createTempFile("0510WrTe", ".tmp", existParent);
        tmpFile.deleteOnExit();
        return (true);
      }
      catch (IOException ioe)
      {
        Log.writelog(ioe.toString());
        return (false);
      }
    }
    else
    {
      return existParent.canWrite();
    }
  }

  // ------------------------------------------------------------------------
  //                    FocusListener Implementation
  // ------------------------------------------------------------------------
  public void focusGained(FocusEvent e)
  {
    // While Browse has focus, Enter triggers it. The default button goes back to Next after a
    // successful choice or the next panelActivate.
    Object o = e.getSource();
    if (o == browseButton)
    {
      parent.getRootPane().setDefaultButton(browseButton);
    }
  }

  public void focusLost(FocusEvent e)
  {
    //do nothing
  }
  // ------------------------------------------------------------------------
}
