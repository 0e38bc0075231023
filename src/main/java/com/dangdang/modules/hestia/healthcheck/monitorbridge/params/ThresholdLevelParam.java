/*
 * Plain ThresholdLevel holder. Lombok supplies a no-arg constructor, an all-args constructor
 * taking P1, P2 and P3 in that order, accessors and equality.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class ThresholdLevelParam implements ThresholdLevel
{
    
    private int thresholdP1;
    
    private int thresholdP2;
    
    private int thresholdP3;
}
