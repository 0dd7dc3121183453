/*
 * Kinds of contract a Contract can describe: call, put or future.
 */
package com.dorrovan.mmm.api.gen.util.options.fixdata;

public enum ContractType {
	Call,
	Put,
	Future,
}
