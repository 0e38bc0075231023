package com.dangdang.modules.cxcommons.entity;

import java.sql.Timestamp;

/**
 * 具备最近更新时间的实体
 * <p/>
 * <p/>
 */
public interface UpdatedTimeable {
	/**
	 * @return 最后更新时间
	 */
	Timestamp getUpdatedTime();
}
