/*
 * Narrows Codeable to an Integer code and adds an accessor for the next URL.
 */
package com.dangdang.modules.hestia.result;

public interface MoreResultable extends Codeable<Integer> {

    Integer getCode();

    String getNextUrl();
}
