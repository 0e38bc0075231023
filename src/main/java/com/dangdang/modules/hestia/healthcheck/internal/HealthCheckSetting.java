/*
 * Static entry point for registering a health check URL; the call keeps no state.
 */
package com.dangdang.modules.hestia.healthcheck.internal;

public class HealthCheckSetting
{
    public static void registerHealthCheckUrl(String url)
    {
    }
}
