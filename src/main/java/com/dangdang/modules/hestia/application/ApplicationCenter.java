/*
 * Deprecated handler for command and config-change events; both handlers do nothing.
 */
package com.dangdang.modules.hestia.application;

@Deprecated
public class ApplicationCenter {

    public void onCommand(CommandEvent event) {
    }

    public void onConfigChange(ConfigChangeEvent event) {
    }
}
