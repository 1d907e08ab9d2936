/*
 * Shows a two-column table of idata.availablePacks, a check box and a name in each row. Ticking a
 * box adds the pack to idata.selectedPacks, and unticking removes it. The table is rebuilt each
 * time the panel is shown. After each change the size label is refreshed, and the free-space label
 * is refreshed on each showing. Subclasses build the widgets in createNormalLayout, which runs
 * inside this constructor, so their own field initialisers have not run yet at that point.
 */
package emo.inl.eioxpack.gui;

import common.data.GUIDisposeData;
import common.data.I18nResource;
import common.data.Pack;
import common.data.PacksPanelInterface;
import common.util.IoHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * 选择安装包的面板: 每个可用的包一行, 勾选的包即idata.selectedPacks
 */
public abstract class PacksPanelBase extends EioxPanel implements PacksPanelInterface, ListSelectionListener {

	protected JTable packsTable;

	protected JScrollPane tableScroller;

	protected JTextArea descriptionArea;

	protected JTextArea dependencyArea;

	/** packs here name no dependencies, so the dependency area is not shown */
	protected boolean dependenciesExist = false;

	protected JLabel spaceLabel;

	protected JLabel freeSpaceLabel;

	private int bytes;

	public PacksPanelBase(DisposerFrame parent, GUIDisposeData idata) {
		super(parent, idata);
		createNormalLayout();
	}

	/** creates the table, the areas and the labels */
	protected abstract void createNormalLayout();

	public void panelActivate() {
		// A fresh model on each showing picks up any change to the available or selected packs
		// since the last visit.
		packsTable.setModel(new PacksModel());
		packsTable.setTableHeader(null);
		tableScroller.setColumnHeaderView(null);
		// Column 0 holds only the check box, so its width is capped at 30 pixels.
		packsTable.getColumnModel().getColumn(0).setMaxWidth(30);
		if (packsTable.getRowCount() > 0)
			packsTable.setRowSelectionInterval(0, 0);
		showSpaceNeeded();
		showFreeSpace();
	}

	public void valueChanged(ListSelectionEvent e) {
		int row = packsTable.getSelectedRow();
		// Table rows match availablePacks one to one, so the selected row indexes that list
		// directly.
		if (row >= 0)
			descriptionArea.setText(((Pack) idata.availablePacks.get(row)).description);
	}

	public I18nResource getLangpack() {
		return parent.langpack;
	}

	public int getBytes() {
		return bytes;
	}

	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

	public void showSpaceNeeded() {
		long sum = 0;
		for (Iterator it = idata.selectedPacks.iterator(); it.hasNext();)
			sum += ((Pack) it.next()).nbytes;
		// The sum is kept as a long; bytes is clamped to Integer.MAX_VALUE so it does not wrap
		// negative, but the label shows the full sum.
		setBytes((int) Math.min(sum, Integer.MAX_VALUE));
		spaceLabel.setText(formatBytes(sum));
	}

	public void showFreeSpace() {
		File existing = IoHelper.existingParent(new File(idata.getInstallPath()));
		// Does nothing if the label was not created or no part of the install path exists yet.
		if (freeSpaceLabel != null && existing != null)
			freeSpaceLabel.setText(formatBytes(existing.getUsableSpace()));
	}

	private static String formatBytes(long n) {
		String[] units = { " B", " KB", " MB", " GB", " TB" };
		double size = n;
		int unit = 0;
		// 1536 bytes gives 1.5 then " KB", and 1048576 gives "1 MB". Values beyond the TB range
		// stay in TB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("0.##").format(size).concat(units[unit]);
	}

	/** a check box and the name of each available pack */
	private class PacksModel extends AbstractTableModel {

		public int getRowCount() {
			return idata.availablePacks.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Class getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		public Object getValueAt(int row, int column) {
			Pack pack = (Pack) idata.availablePacks.get(row);
			return column == 0 ? Boolean.valueOf(idata.selectedPacks.contains(pack)) : pack.name;
		}

		/** keeps selectedPacks in the order of availablePacks */
		public void setValueAt(Object value, int row, int column) {
			Pack pack = (Pack) idata.availablePacks.get(row);
			// Removing first means a ticked pack is never listed twice, and an untick simply
			// leaves it out.
			idata.selectedPacks.remove(pack);
			if (((Boolean) value).booleanValue()) {
				int at = 0;
				// Counts the selected packs that come before this row. If rows 0 and 2 are
				// selected and row 3 is ticked, the pack goes in at index 2, after them.
				for (int i = 0; i < row; i++) {
					if (idata.selectedPacks.contains(idata.availablePacks.get(i)))
						at++;
				}
				idata.selectedPacks.add(at, pack);
			}
			fireTableCellUpdated(row, column);
			showSpaceNeeded();
		}
	}
}
