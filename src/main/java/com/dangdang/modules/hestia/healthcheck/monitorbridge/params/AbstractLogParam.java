/*
 * Holds the module and sub-module that one check log applies to, on top of the CheckLogParam
 * fields, with Lombok-generated accessors.
 */
package com.dangdang.modules.hestia.healthcheck.monitorbridge.params;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Single-module counterpart of AbstractBatchLogParam; callSuper makes equality include the
 * CheckLogParam fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AbstractLogParam extends CheckLogParam
{
    
    private String module;
    
    private String subModule;
}
