/*
 * Matches the running system against a family and an os.name prefix, either of which may be null
 * to mean any. It can also test a list of constraints where any one match is enough.
 */
package common.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 操作系统限制: family (unix, windows, mac) 和/或 os.name 的开头; null表示任意
 */
public class OsConstraint implements Serializable {
	private static final long serialVersionUID = 6413850219623151741L;

	private String family;

	private String name;

	public OsConstraint(String family, String name) {
		this.family = family;
		this.name = name;
	}

	/**
	 * A family other than unix, windows or mac never matches. The name is checked only after the
	 * family passes, as a case-insensitive prefix, e.g. "Win" matches an OS_NAME of "Windows XP".
	 */
	public boolean matchCurrentSystem() {
		boolean match = true;
		if (family != null) {
			if (family.equals("unix"))
				match = OsVersion.IS_UNIX;
			else if (family.equals("windows"))
				match = OsVersion.IS_WINDOWS;
			else if (family.equals("mac"))
				match = OsVersion.IS_OSX;
			else
				match = false;
		}
		if (match && name != null)
			match = OsVersion.OS_NAME.toLowerCase().startsWith(name.toLowerCase());
		return match;
	}

	/** true for a null or empty list, else when one constraint matches */
	public static boolean oneMatchesCurrentSystem(List constraints) {
		// No constraints means the item applies on every system.
		if (constraints == null || constraints.isEmpty())
			return true;
		for (Iterator it = constraints.iterator(); it.hasNext();) {
			if (((OsConstraint) it.next()).matchCurrentSystem())
				return true;
		}
		return false;
	}
}
