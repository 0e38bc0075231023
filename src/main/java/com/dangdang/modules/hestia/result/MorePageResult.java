/*
 * Page result that also carries a next URL and an integer code, and exposes both through
 * MoreResultable.
 */
package com.dangdang.modules.hestia.result;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 多级分页查询接口返回对象
 */
@Deprecated
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
public class MorePageResult<T> extends PageResult<T> implements MoreResultable, Serializable {

    private String nextUrl;
    private Integer code;

    public MorePageResult() {

    }

    /**
     * Copies the message, data, page number, page size, status and total from an existing page
     * result. nextUrl and code stay null until they are set.
     */
    public MorePageResult(PageResult<T> pageResult) {
        this.setMsg(pageResult.getMsg());
        this.setData(pageResult.getData());
        this.setPage(pageResult.getPage());
        this.setPageSize(pageResult.getPageSize());
        this.setRet(pageResult.isRet());
        this.setTotal(pageResult.getTotal());
    }
}
