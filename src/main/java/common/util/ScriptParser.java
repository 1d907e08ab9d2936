/*
 * Rewrites each parsable file in place, with its variables replaced by the VariableSubstitutor,
 * one file after another.
 */
package common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * 替换已安装的可解析文件中的变量
 */
public class ScriptParser {
	private List parsables;

	private VariableSubstitutor vs;

	public ScriptParser(List parsables, VariableSubstitutor vs) {
		this.parsables = parsables;
		this.vs = vs;
	}

	/**
	 * An exception stops the loop, so the files after the failing one stay unchanged.
	 */
	public void parseFiles() throws Exception {
		for (Iterator it = parsables.iterator(); it.hasNext();) {
			File file = new File(((ParsableFile) it.next()).path);
			StringBuffer sb = new StringBuffer();
			// The whole file is read before FileOutputStream truncates it. Both directions use the
			// platform default charset.
			Reader in = new InputStreamReader(new FileInputStream(file));
			char[] buffer = new char[5120];
			int n;
			while ((n = in.read(buffer)) != -1)
				sb.append(buffer, 0, n);
			in.close();
			Writer out = new OutputStreamWriter(new FileOutputStream(file));
			out.write(vs.substitute(sb.toString(), null));
			out.close();
		}
	}
}
