/*
 * Has no fields; deserializing one only needs the class to exist.
 */
package common.util;

import java.io.Serializable;

/**
 * 包流末尾的更新检查项; 读入后不再使用
 */
public class UpdateCheck implements Serializable {
	private static final long serialVersionUID = 1484305573540736484L;
}
