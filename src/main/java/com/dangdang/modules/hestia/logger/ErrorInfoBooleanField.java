package com.dangdang.modules.hestia.logger;

/**
 * boolean fields per log record
 */
public enum ErrorInfoBooleanField {
    /**
     * The only boolean field so far. New boolean record fields belong here.
     */
    alertAtOnce         // whether alerted at once or just ignore
}
