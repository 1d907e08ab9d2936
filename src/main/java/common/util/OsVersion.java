/*
 * Classifies the operating system from the os.name property when the class loads, and identifies
 * the Linux distribution on demand. getReleaseName scans /etc/issue, read through getFileContent,
 * for known distribution names. It then falls back to marker files under /etc and records the
 * result both as a one-letter code and as a public is_ flag. The result is cached in static state
 * after the first scan, so initRelease and later calls do not rescan, and the is_ flags stay false
 * until a scan has run. isRedFlag5 separately reads a given file and checks a version digit.
 */
package common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class OsVersion {
	/**
	 * Read once at class load and may be null, which the prefix helpers treat as no match.
	 */
	public static final String OS_NAME = System.getProperty("os.name");

	public static final boolean IS_FREEBSD = startsWithIgnoreCase(OS_NAME, "FreeBSD");

	public static final boolean IS_LINUX = startsWithIgnoreCase(OS_NAME, "Linux");

	public static final boolean IS_HPUX = startsWithIgnoreCase(OS_NAME, "HP-UX");

	public static final boolean IS_AIX = startsWithIgnoreCase(OS_NAME, "AIX");

	public static final boolean IS_SUNOS = startsWithIgnoreCase(OS_NAME, "SunOS");

	public static final boolean IS_OS2 = startsWith(OS_NAME, "OS/2");

	/**
	 * True for names such as "Mac OS X"; for a null name startsWith returns false first, so
	 * endsWith is never reached.
	 */
	public static final boolean IS_OSX = startsWith(OS_NAME, "Mac") && OS_NAME.endsWith("X");


	public static final boolean IS_WINDOWS = startsWith(OS_NAME, "Windows");

	/**
	 * Derived by exclusion: any system that is neither OS/2 nor Windows counts as Unix, including
	 * macOS and a null name.
	 */
	public static final boolean IS_UNIX = !IS_OS2 && !IS_WINDOWS;

	/**
	 * Lower-case fragments matched against lower-cased /etc/issue lines; both spellings of Red Hat
	 * are accepted.
	 */
	public static final String REDHAT = "redhat";
	public static final String RED_HAT = "red hat";
	public static final String REDFLAG = "red flag";
	public static final String SUSE = "suse";
	public static final String MANDRIVA = "mandriva";
	public static final String MANDRAKE = "mandrake";
	public static final String FEDORA = "fedora";
	public static final String DEBIAN = "debian";
	public static final String UBUNTU = "ubuntu";
	public static final String KYLIN = "kylin";
	public static final String NEOSHINE = "neoshine";

	/**
	 * These flags stay false until getReleaseName sets the one for the detected distribution.
	 */
	public static boolean is_ubuntu = false;
	public static boolean is_fedora = false;
	public static boolean is_redhat = false;
	public static boolean is_mandrake = false;
	public static boolean is_mandriva = false;
	public static boolean is_suse = false;
	public static boolean is_debian = false;
	public static boolean is_redflag = false;
	public static boolean is_kylin = false;
	public static boolean is_neoshine = false;
	public static boolean is_redflag5 = false;

	private static boolean startsWith(String str, String prefix) {
		if(str != null && str.startsWith(prefix)) {
			return true;
		}

		return false;
	}

	private static boolean startsWithIgnoreCase(String str, String prefix) {
		// Both sides are upper-cased, so "linux" and "LINUX" both match the prefix "Linux".
		if(str != null && str.toUpperCase().startsWith(prefix.toUpperCase())) {
			return true;
		}

		return false;
	}
	/**
	 * Cache for getReleaseName: "n" is the undetected value, and inited records that a scan has
	 * finished.
	 */
	private static boolean inited = false;
	private static String linuxV ="n";

	/**
	 * Returns true at the first line containing the search string whose character before the first
	 * dot is a digit below 6, e.g. "red flag linux release 5.0" gives 5 and true. A matching line
	 * with no dot, or with a digit of 6 or more, does not stop the scan. An unreadable file gives
	 * an empty list and false.
	 */
	public static boolean isRedFlag5(String aFileName, String aSearchString, boolean caseInSensitiveSearch) {
		boolean result = false;
		String searchString = caseInSensitiveSearch ? aSearchString.toLowerCase() : aSearchString;
		Iterator linesIter;
		String currentline;
		ArrayList fileContent = new ArrayList();
		try {
			fileContent = getFileContent(aFileName);
		} catch (IOException e) {
			Log.writelog("judge redflag5 version, occur exception.");
		}
		linesIter = fileContent.iterator();
        while (linesIter.hasNext()) {
            currentline = (String)linesIter.next();
            if (caseInSensitiveSearch) {
                currentline = currentline.toLowerCase();
            }
            if (currentline.indexOf(searchString) > -1) {
				// the digit right before the first dot is taken as the major version
				int pos =currentline.indexOf(".");
                try {
                	if (pos > -1 && Integer.parseInt(currentline.substring(pos-1,pos)) < 6) {
                	    result = true;
                	    break;
                	}
                }  catch (NumberFormatException e) {
                	// A non-digit before the dot ends the scan with false, even if a later line
                	// would qualify.
                	return false;
                }
            }
        }
        return result;
	}

	private static String getReleaseFileName() {
		String result = "";
		File [] etcList = (new File("/etc")).listFiles();
		if (etcList != null) {
			for (File etcEntry : etcList) {
				if (etcEntry.isFile() && etcEntry.getName().endsWith("-release")) {
					result = etcEntry.toString();
					break;
				}
			}
		}
		return result;
	}

	public static void initRelease() {
		// Runs the scan only once, to fill linuxV and the is_ flags.
		if( inited == false ){
			getReleaseName();
		}
	}

	public static String getReleaseName() {
		if( inited ) {
			return linuxV;
		}
		Iterator linesIter;
		String currentline;

		ArrayList fileContent = new ArrayList();
		try {
			fileContent = getFileContent("/etc/issue");
		} catch (IOException e) {
			Log.writelog(e);
		}
		linesIter = fileContent.iterator();
        // The first line mentioning any known name decides, and the checks run in a fixed order: a
        // line holding both "ubuntu" and "debian" counts as Ubuntu, and "red flag" is checked
        // before "red hat".
        while (linesIter.hasNext()) {
            currentline = (String)linesIter.next();
            currentline = currentline.toLowerCase();
            if (currentline.indexOf(UBUNTU) > -1) {
            	linuxV = "U";
            	is_ubuntu = true;
                break;
            }else if (currentline.indexOf(FEDORA) > -1) {
            	linuxV = "F";
            	is_fedora = true;
                break;
            }else if (currentline.indexOf(DEBIAN) > -1) {
			    linuxV = "D";
			    is_debian = true;
				break;
			}else if (currentline.indexOf(REDFLAG) > -1) {
			    linuxV = "R";
			    is_redflag = true;
				break;
			}else if (currentline.indexOf(SUSE) > -1) {
				linuxV = "S";
				is_suse = true;
				break;
			}else if (currentline.indexOf(KYLIN) > -1) {
				linuxV = "K";
				is_kylin = true;
				break;
			}else if (currentline.indexOf(MANDRAKE) > -1) {
                linuxV = "M";
                is_mandrake = true;
                break;
            }else if (currentline.indexOf(MANDRIVA) > -1) {
                linuxV = "m";
                is_mandriva = true;
                break;
            }else if (currentline.indexOf(REDHAT) > -1 || currentline.indexOf(RED_HAT) > -1) {
                linuxV = "r";
                is_redhat = true;
                break;
			}else if (currentline.indexOf(NEOSHINE) > -1) {
				linuxV = "N";
				is_neoshine = true;
				break;
			}

        }
        // Runs when the code equals "n" ignoring case, which covers the undetected value; the
        // marker files are tried in the order below and the first that exists wins.
        if (linuxV.equalsIgnoreCase("n")) {
        	if (new File("/etc/debian_version").exists()) {
        		linuxV = "D";
        		is_debian = true;
        	} else if (new File("/etc/SuSE-release").exists()) {
        		linuxV = "S";
        		is_suse = true;
        	} else if (new File("/etc/redflag-release").exists()) {
        		linuxV = "R";
        		is_redflag = true;
        	} else if (new File("/etc/neoshine-release").exists()) {
        		linuxV = "N";
        		is_neoshine = true;
        	} else if (new File("/etc/redhat-release").exists()) {
        		linuxV = "r";
        		is_redhat = true;
        	}
        }
        // Marked done even when nothing matched, so later calls return "n" without rescanning.
        inited = true;
		return linuxV;
	}

    /**
     * Returns the file's lines, each with "\n" appended, or an empty list when the path is not a
     * regular file or cannot be opened; a read error after opening propagates as IOException.
     */
    private static ArrayList getFileContent(String fileName)
        throws IOException
    {
    	ArrayList result = new ArrayList();

    	File    aFile;
        aFile = new File(fileName);
        if (!aFile.isFile()) {
        	return result;
        }
        BufferedReader reader;
        try {
        	reader = new BufferedReader(new FileReader(aFile));
        } catch (FileNotFoundException e) {
        	Log.writelog(e);
        	return result;
        }
        String line;
        while ((line = reader.readLine()) != null) {
        	result.add(line + "\n");
        }
        reader.close();

    	return result;
    }

}
