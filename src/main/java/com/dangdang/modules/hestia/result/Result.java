/*
 * Holds ret and msg with Lombok accessors, equality and both constructors, and implements
 * Serializable.
 */
package com.dangdang.modules.hestia.result;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询接口返回对象
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result implements Serializable {

    private boolean ret;
    private String msg;
}
