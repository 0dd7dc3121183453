/*
 * Empty marker interface: it declares no methods, so implementing it adds no behavior.
 */
package com.dorrovan.mmm.annotation;

public interface PlatformVersion {}
