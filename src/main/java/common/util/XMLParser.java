/*
 * Parses XML with NanoXML, from a file path or a given stream. It rejects a document whose root
 * element has another name.
 */
package common.util;

import java.io.FileInputStream;
import java.io.InputStream;

import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;

/**
 * 解析一个XML文件(例如disposelog.xml)
 */
public class XMLParser {
	private String path;

	public XMLParser(String path) {
		this.path = path;
	}

	/** the root element, which must be named rootName */
	public XMLElement getXMLTree(String rootName) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			return parse(in, rootName);
		} finally {
			in.close();
		}
	}

	public static XMLElement parse(InputStream in, String rootName) throws Exception {
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
		parser.setReader(new StdXMLReader(in));
		XMLElement root = (XMLElement) parser.parse();
		// A mismatch throws with both names, e.g. root "foo" when "langpack" is wanted.
		if (!root.getName().equals(rootName))
			throw new Exception("root element is " + root.getName() + ", not " + rootName);
		return root;
	}
}
