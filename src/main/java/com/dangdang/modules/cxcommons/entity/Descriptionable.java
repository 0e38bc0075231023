package com.dangdang.modules.cxcommons.entity;

/**
 * 具备描述的实体
 * <p/>
 * <p/>
 */
public interface Descriptionable {
	/**
	 * Text description of the entity. Callers should handle null.
	 */
	String getDescription();
}
