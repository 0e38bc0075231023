/*
 * Maps each nested value kind to its dotted field path and marks whether that field holds a
 * number; only the two longValue paths are numeric.
 */
package com.dangdang.modules.hestia.logger;

public enum ErrorInfoNestedValue {
    AttributeValue          ("attributes.value"),
    AttributeLongValue      ("attributes.longValue", true),

    ParamsValue             ("params.value"),
    ParamsLongValue         ("params.longValue", true),
    ;

    private String code;
    private boolean number;
    /**
     * Constants declared with one argument are non-numeric.
     */
    ErrorInfoNestedValue(String value){
        this (value, false);
    }
    ErrorInfoNestedValue(String value, boolean isNumber){
        this.code = value;
        this.number = isNumber;
    }


    public String getCode() {
        return this.code;
    }

    public boolean isNumber(){
        return this.number;
    }
}
