/*
 * Declares a single index type constant, error_info, with no fields.
 */
package com.dangdang.modules.hestia.constants;

public enum IndexTypes
{
    error_info()
}
