package common.util;

import java.util.Properties;

/**
 * 替换字符串中的变量 $NAME 或 ${NAME}; 未定义的变量保持原样
 */
public class VariableSubstitutor {
	private Properties variables;

	public VariableSubstitutor(Properties variables) {
		this.variables = variables;
	}

	/** type is the kind of file the text comes from; every kind is substituted alike */
	public String substitute(String str, String type) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			// A '$' as the last character is copied as is.
			if (c != '$' || i + 1 == str.length()) {
				sb.append(c);
				i++;
				continue;
			}
			int start, end, next;
			// For ${...} the name runs to the next '}'. With no '}', end is -1, so end > start
			// fails and the '$' is copied.
			if (str.charAt(i + 1) == '{') {
				start = i + 2;
				end = str.indexOf('}', start);
				next = end + 1;
			} else {
				start = i + 1;
				end = start;
				// A bare name is the longest run of letters, digits and '_', so with NAME=x,
				// "$NAME.txt" gives "x.txt".
				while (end < str.length()
						&& (Character.isLetterOrDigit(str.charAt(end)) || str.charAt(end) == '_'))
					end++;
				next = end;
			}
			String value = end > start ? variables.getProperty(str.substring(start, end)) : null;
			// An unknown name copies only the '$' and moves on by one. The name's characters are
			// copied on the following passes.
			if (value == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(value);
				i = next;
			}
		}
		return sb.toString();
	}
}
