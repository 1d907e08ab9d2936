/*
 * Runs the wizard window that shows the panels of the current mode one at a time and moves between
 * them with Prev, Next and Quit. The panels are built by reflection from the mode's Panel list and
 * stored in idata.panels. idata.curPanelNumber always holds the index of the shown panel. Next
 * asks the shown panel's isValidated first, and skipPanelFlag, which a panel may set, makes both
 * directions pass over the packs panel. Once install starts a GUIPacksDisposer thread, Quit only
 * raises its static cancel flag. The thread then calls showQuitDialog, which can roll back the
 * files and end the program.
 */
package emo.inl.eioxpack.gui;

import common.data.GUIDisposeData;
import common.data.I18nResource;
import common.data.PacksPanelInterface;
import common.data.Panel;
import common.system.Housekeeper;
import common.ui.AbstractUIProgressHandler;
import common.ui.ButtonFactory;
import common.ui.IconsDatabase;
import common.ui.ResourceManager;
import common.util.IoHelper;
import common.util.Log;
import common.util.OsConstraint;

import emo.inl.eioxpack.dispose.GUIPacksDisposer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 安装向导窗口: 依次显示当前模式(新安装或修改/修复/删除)的面板
 */
public class DisposerFrame extends JFrame {

	public I18nResource langpack;

	public IconsDatabase icons = new IconsDatabase();

	public String installTitle;

	/** while true, Next and Prev pass over the packs panel */
	public boolean skipPanelFlag = false;

	private GUIDisposeData idata;

	private JPanel panelsContainer;

	private JButton prevButton;

	private JButton nextButton;

	private JButton quitButton;

	private GUIPacksDisposer disposer;

	/**
	 * The order matters: buildGUI creates the buttons and container that switchPanel uses, and
	 * loadPanels must fill idata.panels before switchPanel(0) reads index 0.
	 */
	public DisposerFrame(String title, GUIDisposeData idata) throws Exception {
		super(title);
		this.installTitle = title;
		this.idata = idata;
		this.langpack = idata.langpackMap;
		try {
			// A missing icon is only logged, so the frame still opens without it.
			icons.put("information", ResourceManager.getInstance().getImageIconResource("information.png"));
		} catch (Exception e) {
			Log.writelog(e.getMessage());
		}
		buildGUI();
		loadPanels();
		switchPanel(0);
		setVisible(true);
	}

	private void buildGUI() {
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Closing the window acts exactly like Quit, and does nothing while Quit is disabled.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (quitButton.isEnabled())
					quitButton.doClick();
			}
		});
		// Uses a null layout, so each panel places itself with its own setBounds.
		panelsContainer = new JPanel(null);
		panelsContainer.setPreferredSize(new Dimension(getFrameWidth(), getInsPanelHeight()));
		getContentPane().add(panelsContainer, BorderLayout.CENTER);

		JPanel navPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 8));
		prevButton = ButtonFactory.createButton(langpack.getString("installer.prev"), idata.getButtonsHColor());
		nextButton = ButtonFactory.createButton(langpack.getString("installer.next"), idata.getButtonsHColor());
		quitButton = ButtonFactory.createButton(langpack.getString("installer.quit"), idata.getButtonsHColor());
		navPanel.add(prevButton);
		navPanel.add(nextButton);
		navPanel.add(quitButton);
		getContentPane().add(navPanel, BorderLayout.SOUTH);
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				navigatePrevious();
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				navigateNext();
			}
		});
		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quit();
			}
		});
		setResizable(idata.getGuiPrefs().resizable);
		pack();
		setLocationRelativeTo(null);
	}

	/** one panel for each Panel of the mode's list that fits this system */
	private void loadPanels() throws Exception {
		List panelList = idata.isNewInstallMode() ? idata.newInsTypePanelList : idata.repModDelTypePanelList;
		for (Iterator it = panelList.iterator(); it.hasNext();) {
			Panel p = (Panel) it.next();
			if (!OsConstraint.oneMatchesCurrentSystem(p.osConstraints))
				continue;
			// Each panel class must live in the panels package and have a public (DisposerFrame,
			// GUIDisposeData) constructor; otherwise the frame's constructor throws.
			Class panelClass = Class.forName("emo.inl.eioxpack.gui.panels.".concat(p.className));
			// Panels are added in list order, so an index in idata.panels is also the wizard's
			// step number.
			idata.panels.add(panelClass.getConstructor(new Class[] { DisposerFrame.class, GUIDisposeData.class })
					.newInstance(new Object[] { this, idata }));
		}
	}

	private void switchPanel(int index) {
		EioxPanel panel = (EioxPanel) idata.panels.get(index);
		idata.curPanelNumber = index;
		panelsContainer.removeAll();
		panelsContainer.add(panel);
		// once the install has begun there is no way back
		prevButton.setEnabled(index > 0 && !idata.isBeingDispose);
		// Next is disabled and hidden on the last panel, where that panel's own controls end the
		// wizard.
		nextButton.setEnabled(index < idata.panels.size() - 1);
		nextButton.setVisible(index < idata.panels.size() - 1);
		quitButton.setEnabled(true);
		getRootPane().setDefaultButton(nextButton);
		panelsContainer.revalidate();
		panelsContainer.repaint();
		// Called after the panel is in the container, so panelActivate can rely on the panel being
		// shown.
		panel.panelActivate();
	}

	private boolean skipped(int index) {
		// Only panels implementing PacksPanelInterface are passed over, and only while the flag is
		// set.
		return skipPanelFlag && idata.panels.get(index) instanceof PacksPanelInterface;
	}

	public void navigateNext() {
		// An invalid panel keeps the user where they are; the panel is expected to explain why.
		if (!((EioxPanel) idata.panels.get(idata.curPanelNumber)).isValidated())
			return;
		int next = idata.curPanelNumber + 1;
		// The loop never goes past the last index, so the last panel is never skipped. With panels
		// 0..4, the packs panel at 2 and the flag set, Next from 1 lands on 3.
		while (next < idata.panels.size() - 1 && skipped(next))
			next++;
		if (next < idata.panels.size())
			switchPanel(next);
	}

	private void navigatePrevious() {
		int prev = idata.curPanelNumber - 1;
		// Stops at index 0, so the first panel is shown even if it is a packs panel.
		while (prev > 0 && skipped(prev))
			prev--;
		if (prev >= 0)
			switchPanel(prev);
	}

	/** Quit: during the install it asks the install thread to stop; on the last panel that panel's own listener ends */
	private void quit() {
		// While bCanClose is false, Quit and closing the window do nothing.
		if (!idata.bCanClose)
			return;
		if (disposer != null && disposer.isAlive()) {
			// The running thread is expected to see this flag and call showQuitDialog; the frame
			// does not wait for it.
			GUIPacksDisposer.cancelWhenInstalling = true;
			return;
		}
		if (confirmQuit())
			Housekeeper.getInstance().shutDown(0);
	}

	private boolean confirmQuit() {
		return JOptionPane.showConfirmDialog(this, langpack.getString("installer.quit.message"),
				langpack.getString("installer.warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Asked by the install thread after Quit. On yes the files written so far (packsFilesList, the
	 * pack being installed; "delJre" while the JRE is unpacked) are removed and the program ends.
	 */
	public void showQuitDialog(List packsFilesList, String flag) {
		if (!confirmQuit())
			return;
		// A null list leaves the disposer's own list of files in place for the rollback.
		if (packsFilesList != null)
			disposer.installingPackFilesList = packsFilesList;
		if ("delJre".equals(flag))
			IoHelper.deltree(new File(idata.getInstallPath(), "Jre"), null);
		// Runs after the optional JRE removal and before shutDown, so shutting down comes last.
		disposer.rollbackInstalledFiles();
		Housekeeper.getInstance().shutDown(0);
	}

	/** starts the install, uninstall, modify or repair of the chosen mode */
	public void install(AbstractUIProgressHandler handler) {
		disposer = new GUIPacksDisposer(this, idata, handler);
		disposer.start();
	}

	public int getFrameWidth() {
		return idata.getGuiPrefs().width;
	}

	/** the panels' height: the frame's less the buttons' row */
	public int getInsPanelHeight() {
		// A preferred height of 600 gives panels 520, leaving 80 for the buttons' row.
		return idata.getGuiPrefs().height - 80;
	}

	public Dimension getPanelsContainerSize() {
		return panelsContainer.getSize();
	}

	public JButton getNextButton() {
		return nextButton;
	}

	public JButton getPrevButton() {
		return prevButton;
	}

	public JButton getQuitButton() {
		return quitButton;
	}

	public void lockNextButton() {
		nextButton.setEnabled(false);
	}

	public void unlockNextButton() {
		nextButton.setEnabled(true);
	}

	public void lockPrevButton() {
		prevButton.setEnabled(false);
	}

	/** the install has begun: Prev is of no more use */
	public void hideButton() {
		prevButton.setVisible(false);
	}

	public void setQuitButtonText(String text) {
		quitButton.setText(text);
	}
}
