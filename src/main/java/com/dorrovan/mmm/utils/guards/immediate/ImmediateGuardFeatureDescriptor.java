package com.dorrovan.mmm.utils.guards.immediate;

/**
 * Features that tag orders, each with its own safe-zone suspender.
 */
public enum ImmediateGuardFeatureDescriptor {
    DeepHunter_Hunt,
    
    General_Quote
}
