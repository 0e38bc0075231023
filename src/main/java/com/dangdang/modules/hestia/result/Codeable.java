/*
 * Contract for result objects that expose a serializable status code.
 */
package com.dangdang.modules.hestia.result;

import java.io.Serializable;

/**
 * 带有CODE的返回结果接口
 */
public interface Codeable<C extends Serializable> {

    C getCode();
}
