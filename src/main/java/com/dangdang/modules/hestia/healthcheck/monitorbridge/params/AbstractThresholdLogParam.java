/*
 * Single log-check parameters that extend AbstractLogParam with P1 to P3 integer thresholds. Their
 * Lombok getters fulfil ThresholdLevel.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AbstractThresholdLogParam extends AbstractLogParam implements ThresholdLevel
{
    private int thresholdP1;
    
    private int thresholdP2;
    
    private int thresholdP3;
}
