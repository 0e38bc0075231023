package com.dangdang.modules.cxcommons.entity;

/**
 * 具备值的实体
 * <p/>
 * <p/>
 */
public interface Valueable<T> {
	/**
	 * @return 值, 如果是实体可能需要断开关系
	 */
	T getValue();
}
