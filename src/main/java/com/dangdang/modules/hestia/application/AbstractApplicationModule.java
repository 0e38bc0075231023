/*
 * Deprecated base for modules that must be able to reload themselves.
 */
package com.dangdang.modules.hestia.application;

@Deprecated
public abstract class AbstractApplicationModule {
    /**
     * 重新加载本模块
     */
    public abstract void reload() throws Exception;


}
