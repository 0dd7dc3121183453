/*
 * Enumerates management error kinds, each carrying a fixed integer code from 10 to 14.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

public enum ManagementErrorCode
{
	SnapshotError(10)
	,DeltaError(11)
	,GeneralError(12)
	,Shutdown(13)
	,Resolved(14)
	;

	public final int code;

	ManagementErrorCode(int code)
	{
		this.code = code;
	}
}
