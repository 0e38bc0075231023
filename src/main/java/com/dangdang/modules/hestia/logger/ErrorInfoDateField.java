package com.dangdang.modules.hestia.logger;

/**
 * date time fields per error info
 */
public enum ErrorInfoDateField {
    /**
     * Two separate date fields, not aliases of each other.
     */
    createdTime,
    timestamp
}
