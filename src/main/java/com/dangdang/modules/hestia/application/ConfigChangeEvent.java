/*
 * Deprecated config-change event with an event type, a target module, key-value data and a string
 * list.
 */
package com.dangdang.modules.hestia.application;

import java.util.Collection;
import java.util.Map;

@Deprecated
public class ConfigChangeEvent {
    private int eventType;
    ApplicationModules applicationModule;
    private Map<String, String> data;
    private Collection<String> listData;

}
