/*
 * A modal dialog that shows progress while an AutoUninstallerThread removes the installed copy,
 * and returns when that thread ends. autoUninstaller starts the thread with the dialog as its
 * progress handler. A Swing timer then polls the thread every 200 ms and disposes the dialog once
 * it has died. Because the dialog is modal, setVisible blocks the caller until then. The handler
 * methods post their bar and label updates to the event thread.
 */
package emo.inl.eioxpack.dispose;

import common.data.DisposeData;
import common.ui.AbstractUIProgressHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 自动卸载对话框: 显示AutoUninstallerThread删除已安装版本的进度, 删除结束后返回
 */
public class AutoUninstallerDialog extends JDialog implements AbstractUIProgressHandler {
	private DisposeData disposedata;

	private JProgressBar progressBar = new JProgressBar();

	private JLabel fileLabel = new JLabel(" ");

	public AutoUninstallerDialog(DisposeData disposedata) {
		this.disposedata = disposedata;
		setModal(true);
		setTitle(disposedata.langpackMap.getString("installer.title"));
		// The close button is ignored, so the dialog stays up until the removal thread ends.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.add(new JLabel(disposedata.langpackMap.getString("AutoUninstall.info")), BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		panel.add(fileLabel, BorderLayout.SOUTH);
		getContentPane().add(panel);
		setSize(450, 140);
		setLocationRelativeTo(null);
	}

	/** removes the installed copy; returns when that is done */
	public void autoUninstaller() {
		final Thread uninstaller = new AutoUninstallerThread(this, disposedata.langpackMap, disposedata);
		// The thread and timer start before setVisible, which blocks for a modal dialog. The timer
		// still fires on the event thread meanwhile.
		uninstaller.start();
		final Timer timer = new Timer(200, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!uninstaller.isAlive()) {
					timer.stop();
					dispose();
				}
			}
		});
		timer.start();
		// Returns only after the timer has disposed the dialog.
		setVisible(true);
	}

	public void startAction(String name, final int max) {
		// Posted to the event thread because the caller may be another thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setMaximum(max);
			}
		});
	}

	public void stopAction() {
	}

	public void progress(final String msg, String pack) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Each call adds one, so the bar is full after max calls to progress.
				progressBar.setValue(progressBar.getValue() + 1);
				fileLabel.setText(msg);
			}
		});
	}

	public void nextStep(String packName, int stepno, int max) {
	}

	public void emitError(String title, String error) {
		// Shown directly, not through invokeLater, and blocks the caller until it is closed.
		JOptionPane.showMessageDialog(this, error, title, JOptionPane.ERROR_MESSAGE);
	}
}
