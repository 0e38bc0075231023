package com.dangdang.modules.hestia.logger;

/**
 * The AttributeKey.
 */

public enum AttributeKey {
    /**
     * Constant names serve as the key strings, so renaming one changes the key.
     */
    status              // status from remote status converted!!!! use "status" as the key instead of the original one.
    ,result             // result from remote status converted!!!! use "result" as the key instead of the original one.
}
