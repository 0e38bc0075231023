package com.dangdang.modules.cxcommons.entity;

/**
 * 常态化的可以定义状态的实体
 * <p/>
 * <p/>
 */
public interface Statusable {
	/**
	 * @return <code>0&lt;status</code> - 启用状态, <code>status=0</code> - 刚创建, <code>status<0</code> - 非可显示状态
	 */
	short getStatus();
}
