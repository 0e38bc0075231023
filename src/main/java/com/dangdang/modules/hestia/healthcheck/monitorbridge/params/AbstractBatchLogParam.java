/*
 * Check-log parameters extended with lists of module and submodule names. Lombok generates
 * accessors and equality that include inherited fields.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AbstractBatchLogParam extends CheckLogParam
{
    
    private List<String> moduleList;
    
    private List<String> subModuleList;
}
