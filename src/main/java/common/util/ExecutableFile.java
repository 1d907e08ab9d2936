/*
 * Serializable record of a program to run after install. FileExecutor puts argList after path to
 * form the command.
 */
package common.util;

import java.io.Serializable;
import java.util.List;

/**
 * 安装后需要执行的文件
 */
public class ExecutableFile implements Serializable {
	private static final long serialVersionUID = 4175489415984990405L;

	public String path;

	/** arguments, may hold variables */
	public List argList;

	public ExecutableFile(String path, List argList) {
		this.path = path;
		this.argList = argList;
	}
}
