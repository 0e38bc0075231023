/*
 * Result that also carries a next URL and an integer code, and exposes both through
 * MoreResultable.
 */
package com.dangdang.modules.hestia.result;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 多级查询接口返回对象
 */
@EqualsAndHashCode(callSuper = false)
@ToString
public class MoreResult extends Result implements MoreResultable, Serializable {
    @Getter
    @Setter
    private String nextUrl;
    @Getter
    @Setter
    private Integer code;

    public MoreResult(){}

    /**
     * Copies only the status and message through Result's two-argument constructor, so nextUrl and
     * code stay null.
     */
    public MoreResult(Result ret) {
        super(ret.isRet(), ret.getMsg());
    }
}
