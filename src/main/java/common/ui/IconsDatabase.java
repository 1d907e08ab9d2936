/*
 * A sorted map from string keys to icons, read back with a cast.
 */
package common.ui;

import java.util.TreeMap;

import javax.swing.ImageIcon;

public class IconsDatabase extends TreeMap {
	
	public ImageIcon getImageIcon(String key) {
		return (ImageIcon) get(key);
	}

}
