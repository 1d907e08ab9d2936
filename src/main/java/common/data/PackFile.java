package common.data;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 包流中一个文件的描述; 文件的字节紧跟在此对象之后(back reference 和 loose 包除外)
 */
public class PackFile implements Serializable {
	private static final long serialVersionUID = -834377078706854909L;

	/** target path, e.g. $INSTALL_PATH/lib/a.jar */
	private String targetPath;

	/** the folder that must exist unless needCreateDir, e.g. $INSTALL_PATH/lib */
	private String parentTargetDir;

	private boolean needCreateDir;

	private boolean isDirectory;

	private long length;

	private long mtime;

	/** an existing file: 0 is kept, 1 deleted first, 4 overwritten when older, else overwritten */
	private int override;

	private List osConstraints;

	/** pack number of the pack holding the bytes, -1 when they follow this object */
	public int previousPackNumber = -1;

	public long offsetInPreviousPack = -1;

	/** where the bytes of a loose pack's file are */
	public String sourcePath;

	public PackFile(File src, String targetPath, String parentTargetDir, boolean needCreateDir,
			List osConstraints, int override) {
		this.targetPath = targetPath;
		this.parentTargetDir = parentTargetDir;
		this.needCreateDir = needCreateDir;
		this.osConstraints = osConstraints;
		this.override = override;
		isDirectory = src.isDirectory();
		length = isDirectory ? 0 : src.length();
		mtime = src.lastModified();
		sourcePath = src.getPath();
	}

	public String getTargetPath() {
		return targetPath;
	}

	public String getParentTargetDir() {
		return parentTargetDir;
	}

	public boolean isNeedCreateDir() {
		return needCreateDir;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public boolean isBackReference() {
		return previousPackNumber >= 0;
	}

	public long length() {
		return length;
	}

	public long lastModified() {
		return mtime;
	}

	public int override() {
		return override;
	}

	public List osConstraints() {
		return osConstraints;
	}
}
