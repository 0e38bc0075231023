/*
 * Batch check-log parameters plus three integer thresholds, P1 to P3. Their Lombok getters satisfy
 * ThresholdLevel, and equality includes superclass fields.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AbstractThresholdBatchLogParam extends AbstractBatchLogParam implements ThresholdLevel
{
    private int thresholdP1;
    
    private int thresholdP2;
    
    private int thresholdP3;
}
