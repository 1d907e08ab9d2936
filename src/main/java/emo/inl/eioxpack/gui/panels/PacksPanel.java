/*
 * Builds the pack-selection screen with absolute positioning on top of a full-size background
 * image label. createNormalLayout drives the build: it creates backgroundLabel first, then adds
 * the info and tip texts. It then calls createPacksTable and createTextArea, which attach their
 * components to that label. Those two methods therefore depend on backgroundLabel already being
 * set. The table, the description and dependency areas, and the space labels are stored in fields
 * from PacksPanelBase. Each row's x positions change when the default locale is Japanese.
 */
package emo.inl.eioxpack.gui.panels;

import common.data.GUIDisposeData;
import common.ui.LabelFactory;
import common.ui.ResourceManager;
import common.ui.TextAreaFactory;
import common.util.IoHelper;

import emo.inl.eioxpack.gui.DisposerFrame;
import emo.inl.eioxpack.gui.PacksPanelBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PacksPanel extends PacksPanelBase
{

  /**
   * Parent container for every other component on this panel. createPacksTable and createTextArea
   * add to it directly, so it must be assigned before they run.
   */
  JLabel backgroundLabel;

  public PacksPanel(DisposerFrame parent, GUIDisposeData idata)
  {
    super(parent, idata);
  }

  protected void createNormalLayout()
  {

    // Only the exact strings "ja" and "ja_JP" select the Japanese layout. A locale string such as
    // "ja_JP_JP" falls through to the default positions.
    String locale = Locale.getDefault().toString();
    setLayout(null);
    setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
    ImageIcon insImg5 = null;
    try
    {
      ResourceManager rm = ResourceManager.getInstance();
      try
      {
        // Tries the resource key with a .png suffix first and retries without the suffix if that
        // lookup throws.
        insImg5 = rm.getImageIconResource("Installer.image.5.png");
      }
      catch(Exception e)
      {
        // 有可能是GIF, 需要去除.png后缀
        insImg5 = rm.getImageIconResource("Installer.image.5");
      }

    }
    catch(Exception e)
    {
      // If both lookups fail, insImg5 stays null and the panel is still built with that value.
      e.printStackTrace();
    }
    backgroundLabel = LabelFactory.create(insImg5);
    backgroundLabel.setBounds(0, 0, parent.getFrameWidth(), parent.getInsPanelHeight());
    add(backgroundLabel);

    JLabel infoLabel = LabelFactory.create(
            parent.langpack.getString("PacksPanel.info"), JLabel.TRAILING);
    // The Japanese layout starts the caption at x 10 instead of 40, matching the table's left edge
    // in createPacksTable.
    if(locale.equals("ja") || locale.equals("ja_JP"))
    {
      infoLabel.setBounds(10, 160, 280, 30);
    }
    else
    {
      infoLabel.setBounds(40, 160, 280, 30);
    }
    infoLabel.setFocusable(false);
    backgroundLabel.add(infoLabel);
    
    
    /* 增加备注项 */
    infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
    // The tip text sits to the right of the caption at x 340, in a read-only, transparent,
    // word-wrapping area.
    String str = parent.langpack.getString("PacksPanel.tip");
    JTextArea infoArea = TextAreaFactory.create(str);
    infoArea.setLineWrap(true);
    infoArea.setOpaque(false);
    infoArea.setEditable(false);
    infoArea.setWrapStyleWord(true);
    infoArea.setFocusable(false);
    infoArea.setBounds(340, 160, 250, 30);
    backgroundLabel.add(infoArea);

    tableScroller = new JScrollPane();
    // The width argument is not used for sizing, because createPacksTable applies fixed bounds.
    // The null layout and constraints skip GridBag registration.
    packsTable = createPacksTable(300, tableScroller, null, null);
    if (dependenciesExist)
    {
      // Built only when the base class reports dependencies. createTextArea places every area at y
      // 250, so this one is then moved down to y 320.
      dependencyArea = createTextArea(
            "PacksPanel.dependencyList", null, null, null);
      // below the description area, which keeps the bounds createTextArea gives
      dependencyArea.setBounds(330, 320, 250, 60);
    }
    // Keeps createTextArea's fixed bounds (330, 250, 250, 60), directly under the space rows.
    descriptionArea = createTextArea(
            "PacksPanel.description", null, null, null);

    JLabel leftSpaceLabel = LabelFactory.create(
            parent.langpack.getString("PacksPanel.space"));
    spaceLabel = new JLabel();
    // Required-space row at y 190. Japanese uses a 200-wide caption at x 330 with the value at x
    // 530. Otherwise the caption is 150 wide at x 340 with the value at x 490.
    if(locale.equals("ja") || locale.equals("ja_JP"))
    {
      leftSpaceLabel.setBounds(330, 190, 200, 30);
      spaceLabel.setBounds(530, 190, 150, 30);
    }
    else
    {
      leftSpaceLabel.setBounds(340, 190, 150, 30);
      spaceLabel.setBounds(490, 190, 150, 30);
    }
    leftSpaceLabel.setHorizontalAlignment(SwingConstants.LEFT);
    backgroundLabel.add(leftSpaceLabel);
    backgroundLabel.add(spaceLabel);

    // The free-space row is added only when IoHelper reports getFreeSpace support. It sits at y
    // 210, just under the required-space row, with the same locale-dependent x positions.
    if (IoHelper.supported("getFreeSpace"))
    {
      add(Box.createRigidArea(new Dimension(0, 3)));


      JLabel leftFreeSpaceLabel = LabelFactory.create(
              parent.langpack.getString("PacksPanel.freespace"));
      freeSpaceLabel = new JLabel();
      if(locale.equals("ja") || locale.equals("ja_JP"))
      {
        leftFreeSpaceLabel.setBounds(330, 210, 200, 30);
        freeSpaceLabel.setBounds(530, 210, 150, 30);
      }
      else
      {
        leftFreeSpaceLabel.setBounds(340, 210, 150, 30);
        freeSpaceLabel.setBounds(490, 210, 150, 30);
      }
      leftFreeSpaceLabel.setHorizontalAlignment(SwingConstants.LEFT);
      backgroundLabel.add(leftFreeSpaceLabel);
      backgroundLabel.add(freeSpaceLabel);
    }

  }

  /**
   * Creates a grid-less, single-selection white table and places it in the given scroller. The
   * scroller gets fixed, locale-dependent bounds and is added to backgroundLabel.
   */
  protected JTable createPacksTable(int width, JScrollPane scroller, GridBagLayout layout, GridBagConstraints constraints)
  {
    String locale = Locale.getDefault().toString();
    JTable table = new JTable();
    table.setIntercellSpacing(new Dimension(0, 0));
    table.setBackground(Color.white);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // This panel receives row-selection changes, so the base class handles updates when the user
    // picks a pack.
    table.getSelectionModel().addListSelectionListener(this);
    table.setShowGrid(false);
    scroller.setViewportView(table);
    scroller.setAlignmentX(LEFT_ALIGNMENT);
    scroller.getViewport().setBackground(Color.white);
    if ((layout != null) && (constraints != null))
    {
      layout.addLayoutComponent(scroller, constraints);
    }
    scroller.setBorder(BorderFactory.createLineBorder(Color.gray));
    if(locale.equals("ja") || locale.equals("ja_JP"))
    {
      scroller.setBounds(10, 190, 310, 120);
    }
    else
    {
      scroller.setBounds(40, 190, 270, 120);
    }

    backgroundLabel.add(scroller);
    // While the table has focus, Tab moves focus to the frame's Previous button instead of
    // stepping between cells.
    table.registerKeyboardAction(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        Object o = evt.getSource();
        if (o instanceof JTable)
        {
          parent.getPrevButton().requestFocus();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), JComponent.WHEN_FOCUSED);

    // While the table has focus, Enter advances to the next panel instead of moving the row
    // selection.
    table.registerKeyboardAction(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        Object o = evt.getSource();
        if (o instanceof JTable)
        {

          parent.navigateNext();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    return table;
  }

  /**
   * Builds a read-only, transparent, word-wrapping area whose gray titled border reads the
   * langpack text for msgid. Every area gets the same fixed bounds, and callers move it if it
   * needs another place. When a scroller is given, the area becomes its view and the scroller is
   * added to backgroundLabel instead of the area. GridBag registration happens only when both
   * layout and constraints are non-null.
   */
  protected JTextArea createTextArea(String msgid, JScrollPane scroller, GridBagLayout layout, GridBagConstraints constraints)
  {
    JTextArea area = new JTextArea();
    area.setMargin(new Insets(2, 2, 2, 2));
    area.setAlignmentX(LEFT_ALIGNMENT);
    // Setting the caret to 0 on the still-empty area keeps the view at the top once text is later
    // set.
    area.setCaretPosition(0);
    area.setEditable(false);
    area.setOpaque(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    Border lineBorder = BorderFactory.createLineBorder(Color.gray);
    TitledBorder description = BorderFactory.createTitledBorder(lineBorder, parent.langpack.getString(msgid));
    area.setBorder(description);


    area.setBounds(330, 250, 250, 60);
    if ((layout != null) && (constraints != null))
    {
      if (scroller != null)
      {
        layout.addLayoutComponent(scroller, constraints);
      }
      else
      {
        layout.addLayoutComponent(area, constraints);
      }
    }
    if (scroller != null)
    {
      scroller.setViewportView(area);
      backgroundLabel.add(scroller);
    }
    else
    {
      backgroundLabel.add(area);
    }


    return area;
  }
}
