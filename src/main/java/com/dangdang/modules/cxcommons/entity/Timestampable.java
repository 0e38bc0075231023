/*
 * Contract for entities whose created and updated times can be touched, with or without given
 * milliseconds.
 */
package com.dangdang.modules.cxcommons.entity;

/**
 * 具备时间戳功能的实体
 * <p/>
 * <p/>
 */
public interface Timestampable {
	
	void touchCreatedTime();
	
	void touchCreatedTime( long millis );
	
	void touchUpdatedTime();
	
	void touchUpdatedTime( long millis );
	
}
