package com.dangdang.modules.hestia.logger;

/**
 * number field per error info
 */
public enum ErrorInfoNumberField {
    lineNumber,
    /**
     * If this holds an ordinal, reordering ErrorLevel changes the stored values.
     */
    errorLevel //value = ErrorLevel.ordinal()
}
