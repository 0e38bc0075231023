package com.dangdang.modules.cxcommons.entity;

/**
 * 具备树状关系的实体
 * <p/>
 * <p/>
 */
public interface Hierarchicalable<T> {
	/**
	 * @return 父节点
	 */
	T getParent();
	
	/**
	 * Replaces the parent. Passing null makes this node a root.
	 */
	void setParent( T parent );
}
