package com.dangdang.modules.cxcommons.entity;

import java.sql.Timestamp;

/**
 * 具备创建时间的实体
 * <p/>
 * <p/>
 */
public interface CreatedTimeable {
	/**
	 * @return 创建时间
	 */
	Timestamp getCreatedTime();
}
