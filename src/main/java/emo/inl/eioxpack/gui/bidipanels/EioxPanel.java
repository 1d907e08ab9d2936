package emo.inl.eioxpack.gui.bidipanels;

import common.data.GUIDisposeData;

import emo.inl.eioxpack.gui.DisposerFrame;

import java.awt.ComponentOrientation;

/**
 * The right-to-left form of the panel base, for right-to-left language packs.
 */
public class EioxPanel extends emo.inl.eioxpack.gui.EioxPanel {

	public EioxPanel(DisposerFrame parent, GUIDisposeData idata) {
		super(parent, idata);
		setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	}
}
