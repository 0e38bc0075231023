/*
 * Deprecated holder for the version and group of a set of modules.
 */
package com.dangdang.modules.hestia.application;

@Deprecated
public class ApplicationModuleInstance {

    /**
     * 这组模块使用的版本号
     */
    private String version;

    private String group;
}
