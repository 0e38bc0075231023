/*
 * Deprecated set of the five module kinds that the deprecated events refer to.
 */
package com.dangdang.modules.hestia.application;

@Deprecated
public enum ApplicationModules {

    ConfigCenter, AuthorizationCenter, Monitor, Log, ResourceCenter

}
