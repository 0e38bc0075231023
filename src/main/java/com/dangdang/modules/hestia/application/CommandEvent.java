/*
 * Deprecated command event with an integer event type and a target module.
 */
package com.dangdang.modules.hestia.application;

@Deprecated
public class CommandEvent {
    private int eventType;
    ApplicationModules applicationModule;

}
