/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.dorrovan.mmm.api.ukraine.model;

public class WorkingTimeInfo
{
}
