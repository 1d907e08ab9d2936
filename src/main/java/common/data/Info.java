/*
 * Serializable holder of the package's product name, version, serial id and Java version, plus a
 * map of install record files. It has only plain getters and setters.
 */
package common.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 安装包的基本信息(产品名,版本,序列号,安装记录文件), 保存在dispose.info中
 */
public class Info implements Serializable {
	/**
	 * Fixed so that an Info written to dispose.info still deserializes after this class is
	 * rebuilt, as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 3186468412365428730L;

	private String appName;

	private String appVersion;

	private String serialId;

	private String javaVersion;

	/** 安装记录文件, 例如 "1.31Linux" -> /etc/Evermore/EIOffice/installinfo.cfg */
	private HashMap installInfoMap = new HashMap();

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	/**
	 * Returns the map itself, so callers fill and change it in place.
	 */
	public HashMap getInstallInfoMap() {
		return installInfoMap;
	}
}
