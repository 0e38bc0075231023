package com.dangdang.modules.cxcommons.entity;

/**
 * 具备懒加载内容的实体
 * <p/>
 * <p/>
 */
public interface Lazyable {
	/**
	 * 加载lazy数据
	 */
	void loadLazyData();
}
