/*
 * Read-only view of three integer alert thresholds labelled P1, P2 and P3.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

public interface ThresholdLevel
{
    int getThresholdP1();
    
    int getThresholdP2();
    
    int getThresholdP3();
}
