/*
 * Six constants naming reactions: error, warning, fatal, login, info, relogin.
 */
package com.dorrovan.mmm.api.ib;

public enum ErrorCodeReaction
{
    ERROR,
    WARNING,
    FATAL,
    LOGIN,
    INFO,
    RELOGIN
    
}
