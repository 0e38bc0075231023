/*
 * Maps each nested key kind to its dotted field path, which getCode returns.
 */
package com.dangdang.modules.hestia.logger;

public enum ErrorInfoNestedKey {
    AttributeKey    ("attributes.key"),
    ParamsKey       ("params.key"),
    ;

    private String code;
    ErrorInfoNestedKey(String key){
        this.code = key;
    }

    public String getCode() {
        return code;
    }
}
