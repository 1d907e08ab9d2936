/*
 * Singleton that loads images from /res/ on the class path. create must run before getInstance,
 * which returns null until then, and each create replaces the instance.
 */
package common.ui;

import common.data.DisposeData;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * 读取 dispose.jar 中 /res/ 下的资源
 */
public class ResourceManager {
	private static ResourceManager instance;

	private DisposeData idata;

	private ResourceManager(DisposeData idata) {
		this.idata = idata;
	}

	public static void create(DisposeData idata) {
		instance = new ResourceManager(idata);
	}

	public static ResourceManager getInstance() {
		return instance;
	}

	/** throws when /res/name is absent */
	public ImageIcon getImageIconResource(String name) throws Exception {
		URL url = ResourceManager.class.getResource("/res/".concat(name));
		// Throwing here names the missing path instead of building an icon from a null URL.
		if (url == null)
			throw new Exception("resource not found: /res/".concat(name));
		return new ImageIcon(url);
	}
}
