/*
 * Contract for entities that expose a display name as a string.
 */
package com.dangdang.modules.cxcommons.entity;

/**
 * 具备显示名字的实体
 *
 */
public interface DisplayNameable {
	String getDisplayName();
}
