/*
 * Shows a modal, always-on-top dialog that asks for the directory holding the install source,
 * prefilled with the path passed in. The constructor builds a fixed-position layout and then shows
 * the dialog. Because init makes it modal, the constructor blocks until OK disposes the dialog,
 * and the caller then reads getInstallSource. Browse opens a directory chooser that writes back
 * into the text field, OK copies the field into installSource, and Cancel asks whether to quit the
 * whole program.
 */
package common.ui;

import common.data.DisposeData;
import common.data.I18nResource;
import common.system.Housekeeper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class SelectPathDialog extends JDialog implements ActionListener, FocusListener {
    private I18nResource langpack;
    private JPanel panel;
    private int frameWidth = 480;
    private int frameHeight = 160;
    private JTextField resourcePathTextField;
    private JButton browseButton;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Button size and right margin used to place the buttons from the dialog's right edge; init
     * raises buttonWidth to 100 for the jap locale.
     */
    private int buttonWidth = 95;
    private int buttonHeight = 25;
    private int spaceWidth = 20;
    private DisposeData idata;
    /**
     * Holds the path given at construction until OK replaces it with the text field's content;
     * Browse alone never changes it.
     */
    private String installSource;

    public SelectPathDialog(String installSource, DisposeData idata) {
        super();
        this.idata = idata;
        this.installSource = installSource;
        // The language pack must be set before init, which reads every visible string from it.
        setLangpack();
        init();
        this.setVisible(true);
    }

    private void setLangpack() {
        this.langpack = idata.langpackMap;
    }

    private void init() {
        this.setModal(true);
        this.setAlwaysOnTop(true);
        // The window's close button is ignored, so the dialog goes away only through OK or by
        // quitting from Cancel.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setSize(frameWidth, frameHeight);
        this.setTitle(langpack.getString("SelectPathDialog.title"));
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension dim = kit.getScreenSize();
        // Centres the dialog using the fixed 480x160 size held in the fields.
        this.setLocation((dim.width - frameWidth) / 2, (dim.height - frameHeight) / 2);
        this.setResizable(false);
        panel = new JPanel();
        // With a null layout every component is placed by setBounds, so changing any size means
        // recomputing the coordinates below.
        panel.setLayout(null);
        panel.setBounds(0, 0, frameWidth, frameHeight);

        Container contentPane = this.getContentPane();

        JTextArea info = new JTextArea(langpack.getString("SelectPathDialog.info"));
        info.setLineWrap(true);
        // A disabled, transparent text area with black disabled text looks like a label but still
        // wraps a long message by word.
        info.setEnabled(false);
        info.setBounds(10, 8, 400, 30);
        info.setWrapStyleWord(true);
        info.setDisabledTextColor(Color.black);
        info.setOpaque(false);
        panel.add(info);

        JLabel pathlabel = new JLabel(langpack.getString("SelectPathDialog.pathLabelInfo"));
        pathlabel.setBounds(10, 25, 400, 30);
        panel.add(pathlabel);

        resourcePathTextField = new JTextField(installSource, 40);
        resourcePathTextField.setBounds(10, 60, 340, 25);
        panel.add(resourcePathTextField);

        if (idata.localeName.equals("jap"))
            buttonWidth = 100;
        browseButton = new JButton(langpack.getString("TargetPanel.browse"));
        // Buttons are placed from the right edge: with width 95 and margin 20, Browse and Cancel
        // start at x = 480 - 95 - 20 = 365 and OK at 480 - 190 - 40 = 250; with the jap width of
        // 100 these become 360 and 240.
        browseButton.setBounds(frameWidth - buttonWidth - spaceWidth, 60, buttonWidth, buttonHeight);
        panel.add(browseButton);
        browseButton.addActionListener(this);
        browseButton.addFocusListener(this);
        browseButton.setMnemonic('R');

        okButton = new JButton(langpack.getString("TargetPanel.select"));
        okButton.setBounds(frameWidth - (buttonWidth * 2) - (spaceWidth * 2), 95, buttonWidth, buttonHeight);
        panel.add(okButton);
        okButton.addActionListener(this);
        okButton.addFocusListener(this);

        cancelButton = new JButton(langpack.getString("installer.cancel"));
        cancelButton.setBounds(frameWidth - buttonWidth - spaceWidth, 95, buttonWidth, buttonHeight);
        panel.add(cancelButton);
        cancelButton.addActionListener(this);
        cancelButton.addFocusListener(this);

        contentPane.add(panel);
        this.getRootPane().setBorder(new BevelBorder(BevelBorder.RAISED));
    }

    public static void main(String[] args) {
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == browseButton) {
            // Drops the last three characters of the chooser's cancel text when it contains "(c)",
            // so "Cancel(C)" becomes "Cancel"; UIManager holds shared defaults, so the change also
            // applies to every later chooser.
            String cancelButtonText = (String) UIManager.get("FileChooser.cancelButtonText");
            if (cancelButtonText.toLowerCase().indexOf("(c)") != -1) {
                UIManager.put("FileChooser.cancelButtonText", cancelButtonText.substring(0, cancelButtonText.length() - 3));
            }
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(langpack.getString("SelectPathDialog.fileChooserTitle"));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            File sourcepath = new File(this.getResourcePath());
            // The chooser opens at the path currently typed in the field, which may differ from
            // installSource.
            fc.setCurrentDirectory(sourcepath);

            if (fc.showDialog(this, langpack.getString("TargetPanel.select")) == JFileChooser.APPROVE_OPTION) {
                // Only the text field is updated here; installSource changes when OK is pressed.
                String path = fc.getSelectedFile().getAbsolutePath();
                resourcePathTextField.setText(path);
            }
        }

        if (o == okButton) {
            installSource = resourcePathTextField.getText();
            // Disposing hides the modal dialog, which lets the blocked constructor return to its
            // caller.
            this.dispose();
        }

        if (o == cancelButton) {
            int selection = JOptionPane.showConfirmDialog(this, langpack.getString("installer.quit.message"), langpack.getString("installer.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Answering No leaves the dialog open; Yes shuts the program down through Housekeeper
            // with status 0.
            if (selection == JOptionPane.YES_OPTION) {
                Housekeeper.getInstance().shutDown(0);
            }
        }
    }

    public String getResourcePath() {
        return this.resourcePathTextField.getText();
    }

    public String getInstallSource() {
        return installSource;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    /**
     * Makes the focused button the root pane's default button, so Enter activates whichever button
     * has focus.
     */
    public void focusGained(FocusEvent e) {
        Object o = e.getSource();
        if (o == browseButton) {
            this.getRootPane().setDefaultButton(browseButton);
        }
        if (o == okButton) {
            this.getRootPane().setDefaultButton(okButton);
        }
        if (o == cancelButton) {
            this.getRootPane().setDefaultButton(cancelButton);
        }
    }

    public void focusLost(FocusEvent e) {

    }

}
