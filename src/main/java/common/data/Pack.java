package common.data;

import java.io.Serializable;
import java.util.List;

/**
 * 一个安装包(Pack)的描述, 保存在instdata.info中; 它的文件在instdata/<id>中
 */
public class Pack implements Serializable {
	private static final long serialVersionUID = -6391592347816574011L;

	public String id;

	public String sid;

	public String name;

	public String description;

	/** 解包后的字节数 */
	public long nbytes;

	/** 最小安装时安装 */
	public boolean minimum;

	/** 典型安装时安装 */
	public boolean typical;

	public boolean preselected;

	/** 文件不在包流中, 而在sourcePath处 */
	public boolean loose;

	/** list of OsConstraint, null for every system */
	public List osConstraints;
}
