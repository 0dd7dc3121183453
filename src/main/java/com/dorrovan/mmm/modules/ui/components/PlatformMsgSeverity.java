/*
 * Four message severity levels, declared from Fatal down to Information.
 */
package com.dorrovan.mmm.modules.ui.components;

public enum PlatformMsgSeverity {
	Fatal,
	Recoverable,
	Warning,
	Information;
}
