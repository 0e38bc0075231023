/*
 * Gate on an input, with a test-only method and an acting method.
 */
package com.dangdang.modules.hestia.common.threshhold;

public interface ThreshHolder<E>
{
    boolean checkCanDo(E input);

    boolean canDo(E input);
}
