/*
 * Reads an ini file into a map of section names, each a map of key to value, and answers lookups.
 * readIniFile must run before getValue, which gives an empty string until then.
 */
package common.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取ini文件: [section] 下的 key=value
 */
public class ParseIniFile {
	private String fileName;

	private Map sections = new HashMap();

	/** flag: every caller passes "1", the one way of reading there is */
	public ParseIniFile(String fileName, String flag) {
		this.fileName = fileName;
	}

	public void readIniFile() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			Map section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// A header starts a new section map. A repeated header replaces the earlier
				// section's map.
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap();
					sections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && line.indexOf('=') > 0 && !line.startsWith(";")) {
					int pos = line.indexOf('=');
					section.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			Log.writelog(e);
		}
	}

	/** "" when the section or the key is absent */
	public String getValue(String section, String key) {
		Map values = (Map) sections.get(section);
		String value = values == null ? null : (String) values.get(key);
		return value == null ? "" : value;
	}
}
