package emo.inl.eioxpack.dispose;

import common.ui.AbstractUIProgressHandler;

/**
 * A custom action class named in CustomData: an installer listener (type 0) or an uninstaller
 * listener (type 1). PacksDisposer calls it with these action codes.
 */
public interface DisposeListener {
	/* installer actions */
	public static final int BEFORE_FILE = 1;

	public static final int AFTER_FILE = 2;

	public static final int BEFORE_DIR = 3;

	public static final int AFTER_DIR = 4;

	public static final int BEFORE_PACK = 5;

	public static final int AFTER_PACK = 6;

	public static final int BEFORE_PACKS = 7;

	public static final int AFTER_PACKS = 8;

	/* uninstaller actions */
	public static final int BEFORE_DELETION = 1;

	public static final int AFTER_DELETION = 2;

	public static final int BEFORE_DELETE = 3;

	public static final int AFTER_DELETE = 4;

	public void handle(int action, Object first, Object second, AbstractUIProgressHandler handler)
			throws Exception;

	/** true when it wants the file and folder actions too */
	public boolean isFileListener();
}
