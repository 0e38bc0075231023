package com.dangdang.modules.cxcommons.entity;

/**
 * 具备创建人的实体
 * <p/>
 * <p/>
 */
public interface Creatorable {
	/**
	 * @return 创建人id
	 */
	int getCreatorId();
}
