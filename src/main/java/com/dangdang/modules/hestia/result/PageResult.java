/*
 * Adds one page of items, the page number, the page size and the total count to Result's ret and
 * msg.
 */
package com.dangdang.modules.hestia.result;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分页查询接口返回对象
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PageResult<T> extends Result {

    private List<T> data;
    private int page;
    private int pageSize;
    private long total;
}
