package com.dangdang.modules.hestia.logger;

/**
 * text fields per error info
 */
public enum ErrorInfoTextField {
    /**
     * Text-valued fields, kept apart from the term fields in ErrorInfoTermField.
     */
    exception,
    message
}
