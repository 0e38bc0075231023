package com.dangdang.modules.cxcommons.entity;

import java.sql.Timestamp;

/**
 * 可以产生触动时间的实体
 *
 * <p/>
 */
public interface TouchedTimeable {
	/**
	 * @return 最近触动时间
	 */
	Timestamp getTouchedTime();
}
