package com.dangdang.modules.cxcommons.entity;

/**
 * 具备更新人的实体
 * <p/>
 * <p/>
 */
public interface Updatorable {
	/**
	 * @return 更新人id
	 */
	int getUpdatorId();
}
