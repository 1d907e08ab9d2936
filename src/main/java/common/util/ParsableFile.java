/*
 * Serializable record of one installed file, by path, whose variables ScriptParser replaces.
 */
package common.util;

import java.io.Serializable;

/**
 * 安装后需要替换其中变量的文件
 */
public class ParsableFile implements Serializable {
	private static final long serialVersionUID = -7761309341843715721L;

	/** the file, e.g. $INSTALL_PATH/bin/start.sh */
	public String path;

	public ParsableFile(String path) {
		this.path = path;
	}
}
