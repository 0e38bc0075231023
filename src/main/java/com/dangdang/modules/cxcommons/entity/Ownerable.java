package com.dangdang.modules.cxcommons.entity;

/**
 * 具备owner的实体
 * <p/>
 * <p/>
 */
public interface Ownerable {
	/**
	 * @return 所有者id
	 */
	int getOwnerId();
}
