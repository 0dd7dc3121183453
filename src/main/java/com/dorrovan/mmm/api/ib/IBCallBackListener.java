/*
 * Callbacks that signal the end of execution details, open orders, account download and tick
 * snapshot streams.
 */
package com.dorrovan.mmm.api.ib;

public interface IBCallBackListener {

	void ExecDetailsEnd(Integer reqId);

	void openOrderEnd();

	void accountDownloadEnd(String accountName);

	void tickSnapshotEnd(int tickerId);
}
