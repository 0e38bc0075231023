/*
 * Status values a CheckResponse carries; success is its default.
 */
package com.dangdang.modules.hestia.healthcheck.response;

public enum  CheckResponseStatus {
    success,
    exception,
    /**
     * 探测失败
     */
    fail,
    ;
}
