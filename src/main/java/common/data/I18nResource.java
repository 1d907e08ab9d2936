/*
 * Parses a langpack XML stream into a map of id to txt, then looks strings up with the key itself
 * as the fallback.
 */
package common.data;

import common.util.XMLParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.n3.nanoxml.XMLElement;

/**
 * 语言包: &lt;langpack&gt;&lt;str id="..." txt="..."/&gt;&lt;/langpack&gt;
 */
public class I18nResource {
	private Map strings = new HashMap();

	public I18nResource(InputStream in) throws Exception {
		XMLElement root = XMLParser.parse(in, "langpack");
		for (Iterator it = root.getChildrenNamed("str").iterator(); it.hasNext();) {
			XMLElement str = (XMLElement) it.next();
			// A repeated id keeps the last txt. A str with no txt maps to null, so getString
			// returns its key.
			strings.put(str.getAttribute("id"), str.getAttribute("txt"));
		}
	}

	/** the key itself when the langpack has no such string */
	public String getString(String key) {
		String value = (String) strings.get(key);
		return value == null ? key : value;
	}
}
