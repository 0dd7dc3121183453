package com.dorrovan.mmm.orders;

/**
 * marker interface
 */
public interface ExecutionTypeExt
{
}
