package common.ui;

/**
 * Receives the progress of an install or uninstall run.
 */
public interface AbstractUIProgressHandler {

	/** an action of max steps begins */
	public void startAction(String name, int max);

	public void stopAction();

	/** one step: msg is the file, pack the pack's name */
	public void progress(String msg, String pack);

	public void nextStep(String packName, int stepno, int max);

	public void emitError(String title, String error);
}
